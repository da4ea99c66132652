package com.alririx.wms.odo.tab4;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alririx.wms.odo.R;
import com.alririx.wms.odo.almacen.AlmacenDatos;
import com.alririx.wms.odo.imagenes.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter over the list given to the constructor. It keeps that reference, so changes made to the
 * list show up on the next redraw.
 */
public class ListaConsultas extends BaseAdapter {
	
	TextView texto_descripcion = null;
	int numeroDeLineas = 4;
	
	ArrayList<Consultas> Lista =null;
	private LayoutInflater mInflater = null;	
	
	/**
	 * Overwritten on every query-row bind, so these only hold the sizes and views of the most
	 * recently built row.
	 */
	double tamanioAlturaCelda, tamanioTextoMensaje, tamanioTextoFecha, tamanioCirculo, tamanioTextoNumero, MargenLateral;
	TextView TextoMensaje;
	TextView TextoFecha;
	TextView NumeroDeRespuestas;
	LinearLayout LayoutCirculo;
	LinearLayout Fondo_Item;
	ImageView ImagenConsulta;
	ImageLoader imageLoader;
	
	public ListaConsultas(Context context,ArrayList<Consultas> listaConsultas) {
		Lista = listaConsultas;
		mInflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return Lista.size();
	}
	
	/**
	 * Empties the caller's own list, since the adapter holds that same reference and not a copy.
	 */
	public void clearData() {
        Lista.clear();
    }
	
	/**
	 * Returns the position, not the Consultas entry.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is ignored and a fresh view is inflated on every call. No state from an earlier
	 * row (0x0 image, hidden circle, background) can carry over, at the cost of one inflate per
	 * row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=null;		        
		LinearLayout.LayoutParams lp2;
		
		
		//Miramos a ver que tipo de celda necesitamos
		if(AlmacenDatos.BotonMasConsultasActivo==1 && position==Lista.size()-1){//es la ultima celda, que tiene el boton, colocamos sus valores correctos
        	// The button row has its own layout, celdamasconsultas, separate from
        	// celdainterconsulta.
        	vi=mInflater.inflate(R.layout.celdamasconsultas, null);      	
        	
        	// These locals shadow the size fields, which this branch leaves untouched. Example:
        	// width 720 passes the >640 test, so the text is 720/18/2 = 20 px.
        	double tamanioAlturaCelda = AlmacenDatos.AltoPantalla/11;
        	double tamanioTextoMensaje = AlmacenDatos.AnchoPantalla/18;
        	
        	if(AlmacenDatos.AnchoPantalla>640){
        		tamanioAlturaCelda = tamanioAlturaCelda/1.5;
        		tamanioTextoMensaje = tamanioTextoMensaje/2;
        	}
            
        	LinearLayout Fondo_Item = (LinearLayout) vi.findViewById(R.id.celda_general);      
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)tamanioAlturaCelda);
            Fondo_Item.setLayoutParams(lp3);
            Fondo_Item.setBackgroundResource(R.drawable.focoleidoultimo);
            
            TextView TextoMasConsultas = (TextView)vi.findViewById(R.id.TextoMasConsultas);  
            TextoMasConsultas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoMensaje);
            TextoMasConsultas.setText("Mostrar más consultas");
            
        }
        else{// Es un celda normal
			
			vi = mInflater.inflate(R.layout.celdainterconsulta, null);
			
			tamanioAlturaCelda = AlmacenDatos.AltoPantalla/11;
			tamanioTextoMensaje = AlmacenDatos.AnchoPantalla/23;
			tamanioTextoFecha = AlmacenDatos.AnchoPantalla/29;
			tamanioCirculo = AlmacenDatos.AnchoPantalla/11.2;
			tamanioTextoNumero = AlmacenDatos.AnchoPantalla/22;
			MargenLateral = AlmacenDatos.AnchoPantalla/22;
			
			
			// Above 640 px wide every size is halved and the row height divided by 1.5, e.g.
			// 1100/11 = 100 becomes 66 after the int cast.
			if(AlmacenDatos.AnchoPantalla>640){//se trata de una pantalla grande, reducimos el tamaño de todo
        		
				tamanioAlturaCelda = tamanioAlturaCelda/1.5;
				tamanioTextoMensaje = tamanioTextoMensaje/2;
				tamanioTextoFecha = tamanioTextoFecha/2;
				tamanioCirculo = tamanioCirculo/2;
				tamanioTextoNumero = tamanioTextoNumero/2;
				MargenLateral = MargenLateral/2;
        	}
			
			Fondo_Item = (LinearLayout) vi.findViewById(R.id.celda_general);      
            lp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)tamanioAlturaCelda);
            Fondo_Item.setLayoutParams(lp2);        
            
            LayoutCirculo = (LinearLayout) vi.findViewById(R.id.LayoutCirculo);      
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams((int)tamanioCirculo, (int)tamanioCirculo);
            LayoutCirculo.setLayoutParams(lp4); 
			
            TextoMensaje = (TextView) vi.findViewById(R.id.TextoMensaje); 
            TextoFecha = (TextView) vi.findViewById(R.id.TextoFecha); 
            
            NumeroDeRespuestas = (TextView) vi.findViewById(R.id.NumeroDeRespuestas);
            
            ImagenConsulta = (ImageView)vi.findViewById(R.id.ImagenConsulta);
    		lp2 = new LinearLayout.LayoutParams((int)tamanioCirculo, (int)tamanioCirculo);
    		lp2.setMargins(0, 0, (int)MargenLateral, 0);
            ImagenConsulta.setLayoutParams(lp2);

            
            //Añadimos la imagen obtenido desde la ruta
            if(Lista.get(position).getRutaImagenUNO().length()>=4){//la ruta de la imagen debe ser igual o superior a 4 caracteres para considerarla correcta
            	//TODO ver si esto es lo correcto para ahorrarnos problemas
            	imageLoader = new ImageLoader(AlmacenDatos.contextGeneral);
            	// Only paths of 4 or more characters get here, and getRutaImagenUNO() must not be
            	// null. A new ImageLoader is built for every such row, on
            	// AlmacenDatos.contextGeneral rather than on the adapter's context.
            	imageLoader.DisplayImage(Lista.get(position).getRutaImagenUNO(), ImagenConsulta);
            }	
            else{//La ruta de la imagen es muy corta para ser correcta, apañamos la imagen a 0 de anchura para que no se muestre 
            	// The view is never reused, so this 0x0 size never needs undoing.
            	LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(0, 0);
            	ImagenConsulta.setLayoutParams(lp9);
            }				
			
			// Pixel units, not scaled by density or by the font setting.
			TextoMensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoMensaje);
        	TextoFecha.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoFecha);
        	NumeroDeRespuestas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoNumero);
        	
			TextoMensaje.setText(Lista.get(position).getTitulo());        		
			TextoFecha.setText("Por "+Lista.get(position).getAutor());
			
			ArrayList<Respuestas> respuesta = Lista.get(position).getRespuestas();
			
			// A null list hides the circle, while an empty list shows "0" with the circle visible.
			if(respuesta==null){
				NumeroDeRespuestas.setText("0");
        		LayoutCirculo.setVisibility(LinearLayout.INVISIBLE);//hacemos invisible el circulo verde
			}        			
			else{
				int numeroRespuestas = respuesta.size();
				NumeroDeRespuestas.setText(""+numeroRespuestas);		
        		LayoutCirculo.setVisibility(LinearLayout.VISIBLE);//restablecemos el circulo verde
			}	
          
			//PREPARAMOS EL ESTILO FINAL DE LA CELDA, EL NORMAL O ESPECIAL
        	Fondo_Item.setBackgroundResource(R.drawable.list_selector);
        	
        	//Comprobamos si tiene que tener algun estilo especial, ejemplo primero, ultimo, etc
        	if(position==0){//es el primero
        		// A single-entry list gets the one-item background. With the button active, the
        		// last position is taken by the button branch.
        		if(position==Lista.size()-1){//es tamnbien el ultimo
        			Fondo_Item.setBackgroundResource(R.drawable.focosolounavisoleido);
        		}	
        		else//es el primero a secas
        			Fondo_Item.setBackgroundResource(R.drawable.focoleidoprimero);
        	}
        	else{
        		if(position==Lista.size()-1){//es el ultimo normal
        			Fondo_Item.setBackgroundResource(R.drawable.focoleidoultimo);
        		}	
        		else//es una celda por enmedio, cualquiera
        			Fondo_Item.setBackgroundResource(R.drawable.list_selector);
        	}									    	
			
		}		
	
	return vi;
}
	
	}
