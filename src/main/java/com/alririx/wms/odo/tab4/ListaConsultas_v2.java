package com.alririx.wms.odo.tab4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alririx.wms.odo.R;
import com.alririx.wms.odo.almacen.AlmacenDatos;

import java.util.ArrayList;

/**
 * Adapter over the caller's list, kept by reference, so clearData empties it. Rows are recycled,
 * and sizes come from the layout instead of being computed from the screen.
 */
public class ListaConsultas_v2 extends BaseAdapter {
	
	TextView texto_descripcion = null;
	int numeroDeLineas = 4;
	
	ArrayList<Consultas> Lista =null;
	private LayoutInflater inflater=null;	
			
	private Context contexto;
	public ImageLoader4 imageLoader;
	
	public ListaConsultas_v2(Context context,ArrayList<Consultas> listaConsultas) {
		Lista = listaConsultas;
		contexto = context;
		 inflater = (LayoutInflater)contexto
                 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // Built once per adapter on the application context and shared by all of its rows.
         imageLoader = new ImageLoader4(contexto.getApplicationContext());
	}
	
	public int getCount() {
		return Lista.size();
	}
	
	public void clearData() {
        Lista.clear();
    }
	
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Both row kinds share the celdaconsultas layout, so a recycled view may come from either one.
	 * Each branch must reset every view the other branch changes.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
    	CacheConsultas cacheActual;
        if(convertView==null){
        	vi = inflater.inflate(R.layout.celdaconsultas, null); 
        	// Creamos la instancia de convertView a partir de la definicion de celdaconsultas.xml
        	
        	// El objeto cache es el que tiene las referencias a las "subvistas"
        	// Y se la asignamos como tag a la vista
        	cacheActual = new CacheConsultas(vi);
        	vi.setTag(cacheActual);
        }
        else{
        	cacheActual = (CacheConsultas)vi.getTag();
        }
      
        // Miramos a ver que tipo de celda necesitamos
        if(AlmacenDatos.BotonMasConsultasActivo==1 && position==Lista.size()-1){//es la ultima celda, que tiene el boton, colocamos sus valores correctos
        	
        	cacheActual.getFondo_Item(R.layout.celdaconsultas).setBackgroundResource(R.drawable.focoleidoultimo);

            TextView TextoMasConsultas = cacheActual.getTextoMasConsultas(R.layout.celdaconsultas);  
            TextoMasConsultas.setText("Mostrar más consultas");
            
            // Blank the texts that a recycled query row may still carry.
            TextView TextoTitulo = cacheActual.getTextoTitulo(R.layout.celdaconsultas);
            TextView TextoAutor = cacheActual.getTextoAutor(R.layout.celdaconsultas);
            TextoTitulo.setText("");
            TextoAutor.setText("");

        	LinearLayout LayoutCirculo = cacheActual.getLayoutCirculo(R.layout.celdaconsultas);
        	// INVISIBLE keeps the view's space in the layout, unlike GONE.
        	LayoutCirculo.setVisibility(View.INVISIBLE);
        	
        	RelativeLayout LagoutFlecha = cacheActual.getLagoutFlecha(R.layout.celdaconsultas);
        	LagoutFlecha.setVisibility(View.INVISIBLE);
        	
        	ImageView ImagenConsulta = cacheActual.getImagenConsulta(R.layout.celdaconsultas);
        	ImagenConsulta.setVisibility(View.INVISIBLE);
            
        }
        else{//es una celda normal con una consulta
        	
        	LinearLayout Fondo_Item = cacheActual.getFondo_Item(R.layout.celdaconsultas);      
            TextView TextoMasConsultas = cacheActual.getTextoMasConsultas(R.layout.celdaconsultas);  
            // Clears the label left behind by a recycled button row.
            TextoMasConsultas.setText("");
            
            
            TextView TextoTitulo = cacheActual.getTextoTitulo(R.layout.celdaconsultas); 
            TextView TextoAutor = cacheActual.getTextoAutor(R.layout.celdaconsultas); 
            TextView NumeroDeRespuestas = cacheActual.getTextoNumeroDeRespuestas(R.layout.celdaconsultas);
            
            LinearLayout LayoutCirculo = cacheActual.getLayoutCirculo(R.layout.celdaconsultas);
            RelativeLayout LagoutFlecha = cacheActual.getLagoutFlecha(R.layout.celdaconsultas);
            
            // The button branch hides the arrow, so every query row shows it again.
            LagoutFlecha.setVisibility(View.VISIBLE);
			
            TextoTitulo.setText(Lista.get(position).getTitulo());        		
            TextoAutor.setText("Por "+Lista.get(position).getAutor());
            
            ImageView ImagenConsulta = cacheActual.getImagenConsulta(R.layout.celdaconsultas);
            // la celda reciclada puede venir de la del boton, que oculta la imagen
            ImagenConsulta.setVisibility(View.VISIBLE);
            
            //Añadimos la imagen obtenido desde la ruta
            if(Lista.get(position).getRutaImagenUNO().length()>=4){//la ruta de la imagen debe ser igual o superior a 4 caracteres para considerarla correcta
            	// Only paths of 4 or more characters get here, and getRutaImagenUNO() must not be
            	// null. The size comes back in case this recycled row was collapsed below.
            	LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int)cacheActual.tamanioCirculo, (int)cacheActual.tamanioCirculo);
            	lp2.setMargins(0, 0, (int)cacheActual.MargenLateral, 0);
            	ImagenConsulta.setLayoutParams(lp2);
            	imageLoader.DisplayImage(Lista.get(position).getRutaImagenUNO(), ImagenConsulta);
            }	
            else{//La ruta de la imagen es muy corta para ser correcta, apañamos la imagen a 0 de anchura para que no se muestre 
            	// A 0x0 size hides the image without removing it from the row; the branch above
            	// restores it.
            	LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(0, 0);
            	ImagenConsulta.setLayoutParams(lp9);
            }	
            
            
            ArrayList<Respuestas> respuesta = Lista.get(position).getRespuestas();
			
			// Circle visibility is set on every query bind, which also undoes the button branch
			// hiding it. A null list hides the circle; an empty one shows "0" with the circle
			// visible.
			if(respuesta==null){
				NumeroDeRespuestas.setText("0");
        		LayoutCirculo.setVisibility(LinearLayout.INVISIBLE);//hacemos invisible el circulo verde
			}        			
			else{
				int numeroRespuestas = respuesta.size();
				NumeroDeRespuestas.setText(""+numeroRespuestas);		
        		LayoutCirculo.setVisibility(LinearLayout.VISIBLE);//restablecemos el circulo verde
			}				
			
			
        	// Default background, replaced below for the first and last positions.
        	Fondo_Item.setBackgroundResource(R.drawable.list_selector);
        	
        	//Comprobamos si tiene que tener algun estilo especial, ejemplo primero, ultimo, etc
        	if(position==0){//es el primero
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
        	
        }//fin de mostrar una consulta normal

        return vi;
    }
	
	}
