/*
 * Feeds the query list from the shared AlmacenDatos.ConsultasAlmacenadasTemporal, building each
 * row from the celdaconsultas layout. getView reuses a recycled view when one is given, then sets
 * every size, text and visibility explicitly, because that view may carry the state of the other
 * row kind. When AlmacenDatos.BotonMasConsultasActivo is 1, the last position becomes a "show
 * more" row. Every other row shows a query's title, author, date, answer count and optional image,
 * with a background chosen by its place in the list.
 */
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alririx.wms.odo.R;
import com.alririx.wms.odo.almacen.AlmacenDatos;

import java.util.ArrayList;

public class LazyAdapter extends BaseAdapter {
    
    private Context contexto;
    private String[] data;
    private LayoutInflater inflater=null;
    /**
     * Built with the application context rather than the passed one; getView hands it image paths
     * to draw into each row's ImageView.
     */
    public ImageLoader4 imageLoader; 
    
    public LazyAdapter(Context context)
    {
        contexto = context;
        
        // The inflater comes from the passed context and is reused for every row.
        inflater = (LayoutInflater)contexto.
        		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        imageLoader=new ImageLoader4(context.getApplicationContext());
    }

    public int getCount() {
        // Reads the shared list size on each call. When the "show more" row is active it occupies
        // the list's last entry rather than adding one.
        return AlmacenDatos.ConsultasAlmacenadasTemporal.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the query; callers index the shared list for the data.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }      
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Only a null convertView is inflated. A recycled row is reused as it is, so each branch
        // below resets everything it depends on.
        if(convertView==null)
            vi = inflater.inflate(R.layout.celdaconsultas, null);
        
        // Example: with 5 entries and the flag at 1, position 4 is drawn as the "show more" row
        // and its query data is never read.
        if(AlmacenDatos.BotonMasConsultasActivo == 1 && position == (AlmacenDatos.ConsultasAlmacenadasTemporal.size() - 1))
        {
        	// Estamos en la ultima posicion y hay que dibujar un elemento especial que de paso a las antiguas
        	
        	// Tamaño del layout (tamaño del item en general)
        	double tamanioAlturaCelda = AlmacenDatos.AltoPantalla/10;
        	
            // Tamaño de la fuente del mensaje
            double tamanioTextoMensaje = AlmacenDatos.AnchoPantalla/18;
            
            // Ajustamos para pantallas anchas
        	if(AlmacenDatos.AnchoPantalla > 640)
        	{
        		// AltoPantalla 1280 gives 1280/10 = 128 px, then 128/1.5 ≈ 85.3 on wide screens,
        		// applied as 85 px.
        		tamanioAlturaCelda = tamanioAlturaCelda/1.5;
        		tamanioTextoMensaje = tamanioTextoMensaje/2;
        	}
            
            // Ajustamos el LAYOUT de la celda
            LinearLayout Fondo_Item = (LinearLayout) vi.findViewById(R.id.celda_general);
            Fondo_Item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)tamanioAlturaCelda));
            Fondo_Item.setBackgroundResource(R.drawable.focoleidoultimo);
        	
            TextView TextoMasConsultas = (TextView) vi.findViewById(R.id.TextoMasConsultas);
            TextoMasConsultas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoMensaje);
            TextoMasConsultas.setText("Mostrar más consultas");
            TextoMasConsultas.setVisibility(View.VISIBLE);
            
            TextView TextoTitulo = (TextView) vi.findViewById(R.id.TextoTitulo);
            TextView TextoAutor = (TextView) vi.findViewById(R.id.TextoAutor);
            TextView TextoFecha = (TextView) vi.findViewById(R.id.TextoFecha);
            
            // Clears texts left from a recycled query row; the circle, arrow and image are hidden
            // below for the same reason.
            TextoTitulo.setText("");
            TextoAutor.setText("");
            TextoFecha.setText("");
            
            LinearLayout LayoutCirculo = (LinearLayout) vi.findViewById(R.id.LayoutCirculo);
            // INVISIBLE keeps the space these views take, so the row's layout matches a query row.
            LayoutCirculo.setVisibility(View.INVISIBLE);
            
            RelativeLayout LagoutFlecha = (RelativeLayout) vi.findViewById(R.id.LagoutFlecha);
            LagoutFlecha.setVisibility(View.INVISIBLE);
            
            ImageView ImagenConsulta = (ImageView) vi.findViewById(R.id.ImagenConsulta);
            ImagenConsulta.setVisibility(View.INVISIBLE);
        }
        else
        {  	 	
	        // Tamaño del layout (tamaño del item en general)
	        double tamanioAlturaCelda = AlmacenDatos.AltoPantalla/10;	
	        
	        // Tamaño de la fuente del mensaje
	        double tamanioTextoMensaje = AlmacenDatos.AnchoPantalla/23;
	        double tamanioTextoAutor = AlmacenDatos.AnchoPantalla/29;           
	        double tamanioCirculo = AlmacenDatos.AnchoPantalla/11.2;
	        double tamanioTextoNumero = AlmacenDatos.AnchoPantalla/22;
	        double MargenLateral = AlmacenDatos.AnchoPantalla/22;
	        
	        // Ajustamos para pantallas anchas
	    	if(AlmacenDatos.AnchoPantalla > 640)
	    	{
	    		tamanioAlturaCelda = tamanioAlturaCelda/1.5;
	    		tamanioTextoMensaje = tamanioTextoMensaje/2;
	    		tamanioTextoAutor = tamanioTextoAutor/2;
	    		tamanioCirculo = tamanioCirculo/2;
	    		tamanioTextoNumero = tamanioTextoNumero/2;
	    		MargenLateral = MargenLateral/2;
	    	}
	    	
	        // Ajustamos el LAYOUT de la celda
	        LinearLayout Fondo_Item = (LinearLayout) vi.findViewById(R.id.celda_general);
	        Fondo_Item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)tamanioAlturaCelda));
	    	
	        LinearLayout LayoutCirculo = (LinearLayout) vi.findViewById(R.id.LayoutCirculo);
	        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams((int)tamanioCirculo, (int)tamanioCirculo);
	        LayoutCirculo.setLayoutParams(lp4);
	        LayoutCirculo.setVisibility(View.VISIBLE);
	        
	        RelativeLayout LagoutFlecha = (RelativeLayout) vi.findViewById(R.id.LagoutFlecha);
	        LagoutFlecha.setVisibility(View.VISIBLE);
	        
	        // Cogemos las vistas (textos e imagen)
	        TextView TextoMensaje = (TextView) vi.findViewById(R.id.TextoTitulo);
	        TextView TextoAutor = (TextView) vi.findViewById(R.id.TextoAutor);
	        TextView TextoFecha = (TextView) vi.findViewById(R.id.TextoFecha);
	        TextView NumeroDeRespuestas = (TextView) vi.findViewById(R.id.NumeroDeRespuestas);
	        TextView TextoMasConsultas = (TextView) vi.findViewById(R.id.TextoMasConsultas);
	        // Hidden because a recycled view may come from the "show more" row.
	        TextoMasConsultas.setVisibility(View.INVISIBLE);
	        
	        ImageView ImagenConsulta = (ImageView) vi.findViewById(R.id.ImagenConsulta);
	        ImagenConsulta.setVisibility(View.VISIBLE);
	        // The image is square at the circle's size. AnchoPantalla 1120 gives 1120/11.2 = 100
	        // px, or 50 px on wide screens, with a right margin of MargenLateral.
	        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int)tamanioCirculo, (int)tamanioCirculo);
	        lp2.setMargins(0, 0, (int)MargenLateral, 0);
	        ImagenConsulta.setLayoutParams(lp2);
	        // Cogemos la ruta de la primera imagen a mostrar
	        if(AlmacenDatos.ConsultasAlmacenadasTemporal.get(position).getRutaImagenUNO().length() >= 4)
	        {
	        	// Reached only for paths of at least 4 characters; shorter ones, including the
	        	// empty default from Consultas, take the else branch.
	        	imageLoader.DisplayImage(AlmacenDatos.ConsultasAlmacenadasTemporal.get(position).getRutaImagenUNO(), ImagenConsulta);
	        }
	        else
	        {
	        	// Sin imagen: la ocultamos dejándola a tamaño 0
	        	LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(0, 0);
	        	// A 0×0 size hides the image while it stays VISIBLE. The next call on this view
	        	// restores the size through lp2 before this check runs.
	        	ImagenConsulta.setLayoutParams(lp9);
	        }
	        
	        // Ajustamos el tamaño de las fuentes respecto al tamaño de la pantalla
	        TextoMensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoMensaje);
	        TextoAutor.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoAutor);
	        TextoFecha.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoAutor);
	        NumeroDeRespuestas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoNumero);
	        
	        //*********** Cargamos los textos
	        TextoMensaje.setText(AlmacenDatos.ConsultasAlmacenadasTemporal.get(position).getTitulo());
	        TextoAutor.setText("Por " + AlmacenDatos.ConsultasAlmacenadasTemporal.get(position).getAutor());
	        TextoFecha.setText(AlmacenDatos.ConsultasAlmacenadasTemporal.get(position).getFecha());
	        ArrayList<Respuestas> respuesta =AlmacenDatos.ConsultasAlmacenadasTemporal.get(position).getRespuestas(); 
	        // A null list shows 0 and hides the circle, while an empty non-null list shows 0 with
	        // the circle visible.
	        if(respuesta!=null)
	        {
	        	NumeroDeRespuestas.setText(respuesta.size()+"");
	        	LayoutCirculo.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	NumeroDeRespuestas.setText("0");
	        	LayoutCirculo.setVisibility(View.INVISIBLE);
	        }
	        
	        //************COLOCAMOS EL FOCO CORRESPONDIENTE
			Fondo_Item.setBackgroundResource(R.drawable.list_selector);

	        // list_selector is the default background. With one entry, position 0 gets
	        // focosolounavisoleido. With three, position 0 gets focoleidoprimero, 2 gets
	        // focoleidoultimo, and 1 keeps list_selector.
	        if(position==0)
	        {	        	
	        	if(position == (AlmacenDatos.ConsultasAlmacenadasTemporal.size() - 1))
		        {
		        	Fondo_Item.setBackgroundResource(R.drawable.focosolounavisoleido);
		        }
	        	else
	        	{
	        		Fondo_Item.setBackgroundResource(R.drawable.focoleidoprimero);
	        	}
	        }
	        else
	        {
		        if(position == (AlmacenDatos.ConsultasAlmacenadasTemporal.size() - 1))
		        {
		        	Fondo_Item.setBackgroundResource(R.drawable.focoleidoultimo);
		        }
		        else
		        {
		        	Fondo_Item.setBackgroundResource(R.drawable.list_selector);
		        }
	        }
        }
        
        return vi;
    }
}
