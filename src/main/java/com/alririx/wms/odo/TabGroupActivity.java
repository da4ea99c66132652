package com.alririx.wms.odo;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.alririx.wms.alertas.AlertasAndroid;
import com.alririx.wms.odo.almacen.AlmacenDatos;

import java.util.Stack;

/**
 * Hosts a stack of child activities, keyed by id, inside one tab window. Back and finish from a
 * child both pop the stack, and popping the root child starts the exit flow.
 */
public class TabGroupActivity extends ActivityGroup {
	
	private Stack<String> stack;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			if(stack == null)
				stack = new Stack<String>();
	
	}
	
	 // Al llamar a finish() desde la actividad hija le hago hacer pop() a la del grupo

	@Override
	public void finishFromChild(Activity child)
	{
		pop();
	}
	
	
	public void startChildActivity(String Id, Intent intent) {
	    Window window = getLocalActivityManager().startActivity(Id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	    if (window != null) {
	       // The id is pushed only when a window came back, so the stack matches what has been
	       // shown.
	       stack.push(Id);
	        setContentView(window.getDecorView());
	    }
	}
	
	public void pop(){
	    // With only the root left, popping would leave the tab empty, so the exit flow runs
	    // instead; so it does after "Desconectar" (AbandonarSesion 1) from a deeper screen, which
	    // closes the tabs as the root screens do.
	    if(stack.size() == 1 || AlmacenDatos.AbandonarSesion==1){       
	       salirdelaAplicacion();
	    }else{
	        LocalActivityManager manager = getLocalActivityManager();
	        // The top child is destroyed, and the child below it is restarted with its original
	        // intent and shown again.
	        manager.destroyActivity(stack.pop(), true);
	     
	        System.gc();
	        System.gc();
	        if (stack.size() > 0) {
	            Intent lastIntent =
	               manager.getActivity(stack.peek()).getIntent();
	            Window newWindow =
	               manager.startActivity(stack.peek(), lastIntent);
	            setContentView(newWindow.getDecorView());
	        }
	    }
	}
	
	
	
	public  void  salirdelaAplicacion()
	 {
		 //Condiciones de parada
    	AlmacenDatos.ImagenUNOcargada=0; // para que vuelva a cargar desde 0 la imagen
    	AlmacenDatos.ImagenDOScargada=0; // para que vuelva a cargar desde 0 la imagen
    	AlmacenDatos.ImagenUNOMostrada=1;
    	AlmacenDatos.ImagenDOSMostrada=0;
    	
    	AlmacenDatos.OpcionAvisosSeleccionada=0;
    	AlmacenDatos.OpcionCalendarioSeleccionada=0;
    	
    	AlmacenDatos.BotonMasConsultasActivo=0; //Desactivo el botón de mas consultas
    	AlmacenDatos.ContadorMostradas=10; //Valor numérico del número de consultas mostradas, donde muestro inicialmente 10
    	AlmacenDatos.ConsultasAlmacenadasTemporal=null; 
    	//Fin de Condiciones de parada
		 
 
		 if(AlmacenDatos.AbandonarSesion==0)
		 {
			 
			     // The exit confirmation uses code 2 and is shown only while AbandonarSesion is 0;
			     // otherwise the group finishes at once.
			     Log.d("ODO", "MOSTRANDO ALERTA SALIR");
			            
			   
			    AlertasAndroid.MostrarAlerta(this, "¿Desea salir de la aplicación?", "Aviso","Si", "No", 2);
		 }   
		 else
		 {
			    this.finish();
		 }	 
		 
	 }
	 
	 @Override
	 public boolean onKeyDown (int keyCode, KeyEvent key) {
	 // Back is consumed on key down and acted on only at key up, so each press pops once.
	 if (keyCode == KeyEvent.KEYCODE_BACK) {
		 return true;
        }
		 return super.onKeyDown(keyCode, key);
	 }
	 
	 @Override
	 public boolean onKeyUp (int keyCode, KeyEvent key) {
	 	
		 if (keyCode == KeyEvent.KEYCODE_BACK) {

			onBackPressed();
			return true;
            
		 }
		 return super.onKeyUp(keyCode, key);
	 }
	 
	 @Override
		public void onBackPressed(){
			
			 pop();

			return;
		}

}
