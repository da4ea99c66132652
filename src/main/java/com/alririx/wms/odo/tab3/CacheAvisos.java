package com.alririx.wms.odo.tab3;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alririx.wms.odo.R;
import com.alririx.wms.odo.almacen.AlmacenDatos;

public class CacheAvisos {
   
	private View baseView;
    private TextView TextoFecha;
    private TextView TextoMensaje;
    private LinearLayout Fondo_Item;
    private LinearLayout Fondo_Aviso;
    private String ID=null;
    int posicion=20000;
    int longitud=20000;
    
    double tamanioAlturaCelda=AlmacenDatos.AltoPantalla/11;
    
    public CacheAvisos(View base){
        baseView=base;
    }
    
    public View getViewBase(){
    	return baseView;
    }
	  
	 public TextView getTextMensaje(int resource){
		 if (TextoMensaje==null){
		    TextoMensaje=(TextView)baseView.findViewById(R.id.TextoMensaje);
		 }
		 return TextoMensaje;
	  }
	  
	  public TextView getTextFecha(int resource){
		 if (TextoFecha==null){
			TextoFecha=(TextView)baseView.findViewById(R.id.TextoFecha);
		 }
		 return TextoFecha;
	  }
	  
	  public LinearLayout getFondo_Item(int resource){
		 if(Fondo_Item==null){
		  if (AlmacenDatos.AnchoPantalla>640){
			  	tamanioAlturaCelda=tamanioAlturaCelda/1.5;
		  }
       	  Fondo_Item=(LinearLayout)baseView.findViewById(R.id.celda_general);
       	  Fondo_Item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int)tamanioAlturaCelda));
		 }
		 return Fondo_Item;   
	   }
	  
	  public LinearLayout getFondo_Aviso(int resource){
		 if(Fondo_Aviso==null){
		    Fondo_Aviso=(LinearLayout)baseView.findViewById(R.id.Fondo_Aviso);
		 }
		 return Fondo_Aviso;   
	   }
	  
	  public void setID(String id){
		  if (id!=null){
			this.ID=id;
		  }
	  }
	  
	  public void setPosicion(int pos){
		  if (pos!=20000){
			this.posicion=pos;
		  }
	  } 
	  
	  public void setLongitud(int lon){
		  if (lon!=20000){
			this.longitud=lon;
		  }
	  } 
}
