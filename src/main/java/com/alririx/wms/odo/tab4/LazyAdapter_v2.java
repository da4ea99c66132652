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

import java.util.ArrayList;

/**
 * Rows come from the shared static list AlmacenDatos.ConsultasAlmacenadasTemporal rather than from
 * a list of its own, so the count and every row read that list at draw time.
 */
public class LazyAdapter_v2 extends BaseAdapter {

	private Context contexto;
	private String[] data;
	private LayoutInflater inflater=null;
	public ImageLoader4 imageLoader;
	
	
    public LazyAdapter_v2(Context c) {
    	contexto = c;
    	 inflater = (LayoutInflater)contexto
                 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	imageLoader = new ImageLoader4(contexto.getApplicationContext());
    }

    public int getCount() {
        return AlmacenDatos.ConsultasAlmacenadasTemporal.size();
    }

    /**
     * Returns the position itself, not the query; callers must look the row up in the shared list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Rows are recycled. One layout, celdaconsultas, serves both the button row and the query
     * rows, and its CacheConsultas is attached as tag only when the view is first inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        View vi=null;
        if(convertView==null){
        	// En este caso aun no hay ningun registro
        	// Creamos la instancia de convertView a partir de la definicion de celdaconsultas.xml
        	vi= inflater.inflate(R.layout.celdaconsultas, null);
        	
        	// El objeto cache es el que tiene las referencias a las "subvistas"
        	// Y se la asignamos como tag a la vista
        	CacheConsultas cache = new CacheConsultas(vi);
        	vi.setTag(cache);
        }
        else{
        	vi=convertView;
        	
        }
        
        // Miramos a ver que tipo de celda necesitamos
        if(AlmacenDatos.BotonMasConsultasActivo==1 && position==AlmacenDatos.ConsultasAlmacenadasTemporal.size()-1){//es la ultima celda, que tiene el boton, colocamos sus valores correctos
        	
        	// Only reached when the button flag is 1 and this is the last position; that entry's
        	// query data is never read. Sizes are pixel fractions of the screen, e.g. height
        	// 1100/11 = 100.
        	double tamanioAlturaCelda = AlmacenDatos.AltoPantalla/11;
        	double tamanioTextoMensaje = AlmacenDatos.AnchoPantalla/18;
        	
        	// The test is strictly above 640 px, so a 640 px wide screen keeps full sizes.
        	// Example: width 720 gives text 720/18 = 40 px, halved to 20; a height of 100 becomes
        	// 100/1.5 = 66.67, cast to 66.
        	if(AlmacenDatos.AnchoPantalla>640){
        		tamanioAlturaCelda = tamanioAlturaCelda/1.5;
        		tamanioTextoMensaje = tamanioTextoMensaje/2;
        	}
            
        	LinearLayout Fondo_Item = (LinearLayout) vi.findViewById(R.id.celda_general);      
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)tamanioAlturaCelda);
            Fondo_Item.setLayoutParams(lp3);
            Fondo_Item.setBackgroundResource(R.drawable.focoleidoultimo);
            
            TextView TextoMasConsultas = (TextView)vi.findViewById(R.id.TextoMasConsultas);  
            // COMPLEX_UNIT_PX sets raw pixels, so the size is not scaled by density or by the
            // user's font setting.
            TextoMasConsultas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoMensaje);
            TextoMasConsultas.setText("Mostrar más consultas");
            
            // Blank what a recycled query row may still show.
            ((TextView)vi.findViewById(R.id.TextoTitulo)).setText("");
            ((TextView)vi.findViewById(R.id.TextoAutor)).setText("");
            vi.findViewById(R.id.LayoutCirculo).setVisibility(View.INVISIBLE);
            vi.findViewById(R.id.ImagenConsulta).setVisibility(View.INVISIBLE);
        }
        else{//es una celda normal con una consulta
        	LinearLayout.LayoutParams lp2;
      
        	double tamanioAlturaCelda = AlmacenDatos.AltoPantalla/11;
        	double tamanioTextoMensaje = AlmacenDatos.AnchoPantalla/23;
        	double tamanioTextoAutor = AlmacenDatos.AnchoPantalla/29;
        	double tamanioCirculo = AlmacenDatos.AnchoPantalla/11.2;
        	double tamanioTextoNumero = AlmacenDatos.AnchoPantalla/22;
        	double MargenLateral = AlmacenDatos.AnchoPantalla/22;
        	
        	// Same 640 px threshold. Every size is halved except the row height, which is divided
        	// by 1.5.
        	if(AlmacenDatos.AnchoPantalla>640){//se trata de una pantalla grande, reducimos el tamaño de todo
        		
        		tamanioAlturaCelda = tamanioAlturaCelda/1.5;
        		tamanioTextoMensaje = tamanioTextoMensaje/2;
        		tamanioTextoAutor = tamanioTextoAutor/2;
        		tamanioCirculo = tamanioCirculo/2;
        		tamanioTextoNumero = tamanioTextoNumero/2;
        		MargenLateral = MargenLateral/2;
        	}
        	
        	LinearLayout Fondo_Item = (LinearLayout) vi.findViewById(R.id.celda_general);      
            lp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)tamanioAlturaCelda);
            Fondo_Item.setLayoutParams(lp2);        
            
            LinearLayout LayoutCirculo = (LinearLayout) vi.findViewById(R.id.LayoutCirculo);      
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams((int)tamanioCirculo, (int)tamanioCirculo);
            LayoutCirculo.setLayoutParams(lp4);        
            
            TextView TextoMensaje = (TextView) vi.findViewById(R.id.TextoTitulo); 
            TextView TextoAutor = (TextView) vi.findViewById(R.id.TextoAutor); 
            
            TextView NumeroDeRespuestas = (TextView) vi.findViewById(R.id.NumeroDeRespuestas);
            
            ImageView ImagenConsulta = (ImageView)vi.findViewById(R.id.ImagenConsulta);
            // A recycled button row carries its label and a hidden image.
            ((TextView)vi.findViewById(R.id.TextoMasConsultas)).setText("");
            ImagenConsulta.setVisibility(View.VISIBLE);
    		// The full circle size is set on every bind before the path check, so a recycled row
    		// that was collapsed to 0x0 gets its image size back.
    		lp2 = new LinearLayout.LayoutParams((int)tamanioCirculo, (int)tamanioCirculo);
    		lp2.setMargins(0, 0, (int)MargenLateral, 0);            
            ImagenConsulta.setLayoutParams(lp2);
            
            //Añadimos la imagen obtenido desde la ruta
            if(AlmacenDatos.ConsultasAlmacenadasTemporal.get(position).getRutaImagenUNO().length()>=4){//la ruta de la imagen debe ser igual o superior a 4 caracteres para considerarla correcta
            	
            	// Only paths of 4 or more characters get here. getRutaImagenUNO() must not return
            	// null, since length() is called on it first.
            	imageLoader.DisplayImage(AlmacenDatos.ConsultasAlmacenadasTemporal.get(position).getRutaImagenUNO(), ImagenConsulta);
            }	
            else{//La ruta de la imagen es muy corta para ser correcta, apañamos la imagen a 0 de anchura para que no se muestre 
            	// A 0x0 size hides the image while keeping it in the layout; the next bind of this
            	// view restores the size.
            	LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(0, 0);
            	ImagenConsulta.setLayoutParams(lp9);
            }	
			
        	TextoMensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoMensaje);
        	TextoAutor.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoAutor);
        	NumeroDeRespuestas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoNumero);
        	
			TextoMensaje.setText(AlmacenDatos.ConsultasAlmacenadasTemporal.get(position).getTitulo());        		
			TextoAutor.setText("Por "+AlmacenDatos.ConsultasAlmacenadasTemporal.get(position).getAutor());
			
			ArrayList<Respuestas> respuesta = AlmacenDatos.ConsultasAlmacenadasTemporal.get(position).getRespuestas();
			
			// A null list shows "0" and hides the circle; an empty list also shows "0" but keeps
			// the circle visible.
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
        		// A single-entry list gets the one-item background. With the button active, no
        		// query row is ever at size()-1, because that position goes to the button branch.
        		// The last query row therefore gets the first or middle background.
        		if(position==AlmacenDatos.ConsultasAlmacenadasTemporal.size()-1){//es tamnbien el ultimo
        			Fondo_Item.setBackgroundResource(R.drawable.focosolounavisoleido);
        		}	
        		else//es el primero a secas
        			Fondo_Item.setBackgroundResource(R.drawable.focoleidoprimero);
        	}
        	else{
        		if(position==AlmacenDatos.ConsultasAlmacenadasTemporal.size()-1){//es el ultimo normal
        			Fondo_Item.setBackgroundResource(R.drawable.focoleidoultimo);
        		}	
        		else//es una celda por enmedio, cualquiera
        			Fondo_Item.setBackgroundResource(R.drawable.list_selector);
        	}									    	
			
			
		}

        return vi;
    }
}
