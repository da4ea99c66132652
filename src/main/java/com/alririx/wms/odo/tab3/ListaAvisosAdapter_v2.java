package com.alririx.wms.odo.tab3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alririx.wms.odo.R;
import com.alririx.wms.odo.almacen.AlmacenDatos;

import java.util.ArrayList;

public class ListaAvisosAdapter_v2 extends ArrayAdapter<ClaseAvisos> {

	private Context context;
    private int resource;
    private LayoutInflater mInflater;
   
    public ListaAvisosAdapter_v2(Context context, int resource, ArrayList<ClaseAvisos> objects){
       super(context,resource,objects);
       this.resource=resource;
       this.context=context;
       this.mInflater = LayoutInflater.from(context);
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
     LinearLayout Cache;
     CacheAvisos viewCache;
     ClaseAvisos Avisos = getItem(position);
    
    if(convertView==null){
          // inflate the layout for each list row
    	  Cache = (LinearLayout)mInflater.inflate(resource, null);
          viewCache=new CacheAvisos(Cache);
          Cache.setTag(viewCache);
    }else{
          Cache=(LinearLayout)convertView;
          viewCache=(CacheAvisos)Cache.getTag();
    }
    
	  //Tamaño de la fuente de la celda
	  double tamanioTextoMensaje=AlmacenDatos.AnchoPantalla/23;
	  double tamanioTextoFecha=AlmacenDatos.AnchoPantalla/29;
	  
	  if (AlmacenDatos.AnchoPantalla>640){
		  tamanioTextoMensaje=tamanioTextoMensaje/2;
		  tamanioTextoFecha=tamanioTextoFecha/2;
	  }
	  
	  TextView TextoMensaje=viewCache.getTextMensaje(resource);
	  TextView TextoFecha=viewCache.getTextFecha(resource);
	     
	  TextoMensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)tamanioTextoMensaje);
	     
	  TextoMensaje.setText(Avisos.getTitulo());
	  
	  TextoFecha.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)tamanioTextoFecha);
	  TextoFecha.setText(Avisos.getFecha());
	  
	  LinearLayout Fondo_Item=viewCache.getFondo_Item(resource);
	  LinearLayout Fondo_Aviso=viewCache.getFondo_Aviso(resource);

	  String leido;
	  leido=Avisos.getLeido();
	  
	  
	  if (leido.equals("0")){
		   Fondo_Item.setBackgroundResource(0);
		   TextoMensaje.setTypeface(null, Typeface.BOLD);
	    	if (position==0){
	    		if (position==getCount()-1){
	    		  Fondo_Aviso.setBackgroundResource(R.drawable.focosolounaviso);
	    		}else{
	    		  Fondo_Aviso.setBackgroundResource(R.drawable.focoavisosinleer);
	    		}
	    	}else if (position==getCount()-1){
	    	     Fondo_Aviso.setBackgroundResource(R.drawable.focoavisosinleerbajo);
	    	 }else{
	             Fondo_Aviso.setBackgroundResource(R.drawable.list_selector_sinleer);
	    		 LinearLayout.LayoutParams params20 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    		 params20.setMargins(1, 0, 1, 0);
	    		 Fondo_Aviso.setLayoutParams(params20);
	    	 }
   }else if (leido.equals("1")){
  	TextoMensaje.setTypeface(null, Typeface.NORMAL);
    Fondo_Aviso.setBackgroundColor(Color.TRANSPARENT);
	Fondo_Item.setBackgroundResource(R.drawable.list_selector);
	if (position==0){
		if (position==getCount()-1){	  
			Fondo_Item.setBackgroundResource(R.drawable.focosolounavisoleido);
		}else{
			Fondo_Item.setBackgroundResource(R.drawable.focoleidoprimero);
	    }  
	}else if (position==getCount()-1){
	    Fondo_Item.setBackgroundResource(R.drawable.focoleidoultimo);
	}else{   
		Fondo_Item.setBackgroundResource(R.drawable.list_selector);
	}
  }

    return Cache;
   }
}
