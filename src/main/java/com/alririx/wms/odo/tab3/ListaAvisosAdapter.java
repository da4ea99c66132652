package com.alririx.wms.odo.tab3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alririx.wms.odo.R;
import com.alririx.wms.odo.almacen.AlmacenDatos;

import java.util.ArrayList;

public class ListaAvisosAdapter extends BaseAdapter {
 
  TextView texto_descripcion = null;
  int numeroDeLineas = 4;

  // Lista de calendario colegios
  ArrayList<String[]> Lista;
  private LayoutInflater mInflater;
  
  public ListaAvisosAdapter (Context context, ArrayList<String[]> listaCalendarioColegios) {
      super();
      // passing data from activity to Adapter
      Lista = listaCalendarioColegios;
      mInflater = LayoutInflater.from(context);
  }

  public int getCount() {
      return Lista.size();
  } 

  public Object getItem(int position) {
      return null;
  } 
 
  public long getItemId(int position) {
      return 0;
  }

  public View getView(int posicion, View convertView, ViewGroup parent) {
	  // inflate the layout for each list row
	  convertView = mInflater.inflate(R.layout.celdaavisoscalendario, null);
	     
	  //Dimesiones de celda
	  double tamanioAlturaCelda=AlmacenDatos.AltoPantalla/11;
	  
	  //Tamaño de la fuente de la celda
	  double tamanioTextoMensaje=AlmacenDatos.AnchoPantalla/23;
	  double tamanioTextoFecha=AlmacenDatos.AnchoPantalla/29;
	  
	  if (AlmacenDatos.AnchoPantalla>640){
		  tamanioAlturaCelda=tamanioAlturaCelda/1.5;
		  tamanioTextoMensaje=tamanioTextoMensaje/2;
		  tamanioTextoFecha=tamanioTextoFecha/2;
	  }
	  
	  LinearLayout Fondo_Item=(LinearLayout)convertView.findViewById(R.id.celda_general);
	  LinearLayout Fondo_Aviso=(LinearLayout)convertView.findViewById(R.id.Fondo_Aviso);
	  
	  Fondo_Item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int)tamanioAlturaCelda));
	  TextView TextoMensaje=(TextView)convertView.findViewById(R.id.TextoMensaje);
	  TextView TextoFecha=(TextView)convertView.findViewById(R.id.TextoFecha);
	     
	  TextoMensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)tamanioTextoMensaje);
	  TextoFecha.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)tamanioTextoFecha);
	     
	  TextoMensaje.setText(Lista.get(posicion)[2]);
	  TextoFecha.setText(Lista.get(posicion)[3]);
	  
	  //Compruebo el estado de la entrada según la base de datos
	  String leido;
	  BaseDatos ManejoBaseDatos=new BaseDatos();
      ManejoBaseDatos.abrirBD();
	  leido=ManejoBaseDatos.leerBD(Lista.get(posicion)[0]);
	  ManejoBaseDatos.CerrarBD();
	  
	  if (leido.equals("0")){
  	   if (posicion==0){
  		 if (posicion==Lista.size()-1){
  	      Fondo_Aviso.setBackgroundResource(R.drawable.focosolounaviso);
  		  }else{
  			Fondo_Aviso.setBackgroundResource(R.drawable.focoavisosinleer);
  		  }
  	   }else if (posicion==Lista.size()-1){
  		    Fondo_Aviso.setBackgroundResource(R.drawable.focoavisosinleerbajo);
  		  }else{
  			Fondo_Aviso.setBackgroundResource(R.drawable.list_selector_sinleer);
  			LinearLayout.LayoutParams params20 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
  			params20.setMargins(1, 0, 1, 0);
  		    Fondo_Aviso.setLayoutParams(params20);
  		  }
	  }else if (leido.equals("1")){
		  Fondo_Aviso.setBackgroundColor(Color.TRANSPARENT);
		  Fondo_Item.setBackgroundResource(R.drawable.list_selector);
		  TextoMensaje.setTypeface(null, Typeface.NORMAL);
		  if (posicion==0){
			  if (posicion==Lista.size()-1){	  
			   Fondo_Item.setBackgroundResource(R.drawable.focosolounavisoleido);
			  }else{
				Fondo_Item.setBackgroundResource(R.drawable.focoleidoprimero);
			  }  
			  }else if (posicion==Lista.size()-1){
		    		 Fondo_Item.setBackgroundResource(R.drawable.focoleidoultimo);
			  }else{   
				Fondo_Item.setBackgroundResource(R.drawable.list_selector);
			  }
	  }
	  
	  return convertView;
  }
}
