/*
 * Shows a list of consultations with their replies in a tab hosted by a TabGroupActivity, fetches
 * them as JSON, pages them in steps of ten and refreshes them every 30 seconds. The list data and
 * paging state live in AlmacenDatos and in static fields, so the static methods
 * ActualizarContenido and DescargaCompleta can redraw the list once onCreate has set Lista,
 * contexto, contexto2 and the two alert layouts. onCreate either starts a download through
 * ObtenerConsultas or, when a shown subset is already cached, rebuilds the list from it and starts
 * the refresh timer itself. DescargaCompleta turns a code-plus-body result into Consultas and
 * Respuestas objects or shows an error alert, then restarts the timer. The detail,
 * new-consultation, logout and destroy paths all stop the timer first through
 * PararHebraActualizar.
 */
package com.alririx.wms.odo.tab4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvalio.android.eMMa;
import com.mopub.mobileads.MoPubView;
import com.alririx.wms.alertas.AlertasAndroid;
import com.alririx.wms.obtenerDatosPhp.Descarga;
import com.alririx.wms.odo.Actualizar;
import com.alririx.wms.odo.Login;
import com.alririx.wms.odo.R;
import com.alririx.wms.odo.TabGroupActivity;
import com.alririx.wms.odo.almacen.AlmacenDatos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields are assigned in onCreate, so code running without an instance, such as the refresh
 * task and the download callback, works on whichever instance was created last.
 */
public class Tab4_Interconsulta extends Activity {
	ImageView BotonSalir;
	LinearLayout ContenedorListado;
	LinearLayout ContenedorNuevaConsulta;
	/**
	 * Static so the static redraw methods can reach it; it must be assigned by onCreate before
	 * ActualizarContenido or DescargaCompleta touches the list.
	 */
	static ListView Lista=null;
	TextView TextoNuevaConsulta;
	/**
	 * contexto is the hosting parent activity and is used for alerts; contexto2 is this activity
	 * and is the context handed to each new LazyAdapter.
	 */
	static Context contexto,contexto2;
	/**
	 * Receives every parsed consultation; onCreate replaces it with an empty list before its first
	 * download, and DescargaCompleta only appends to it.
	 */
	static ArrayList<Consultas> ConsultasAlmacenadas=null;
	/**
	 * The subset currently shown; the item click handler compares its size with the tapped
	 * position to detect a tap on the last row.
	 */
	static ArrayList<Consultas> ConsultasAlmacenadasTemporal=null;
	static Consultas consultas;
	static ArrayList<Respuestas> RespuestasAlmacenadas=null;
	static Respuestas respuestas;
	static ListAdapter adapter;
	static LazyAdapter adapterLazy; 
	static Handler ActualizarHebra=new Handler();
	/**
	 * Self-rescheduling refresh: each run calls Actualizar.ActualizarConsultas and then posts
	 * itself again 30000 ms later, so the loop runs until removeCallbacks drops the pending post.
	 */
	static Runnable actualizarTarea=new Runnable(){

		public void run() {
  			Actualizar.ActualizarConsultas();
						
			ActualizarHebra.postDelayed(actualizarTarea,30000);			

		}
	  };
	LinearLayout BotonReintentar;	
	/**
	 * LayoutSinAlerta holds the normal content and LayoutAlerta the error panel with retry; every
	 * outcome handled in DescargaCompleta makes one of them visible and the other invisible.
	 */
	static LinearLayout LayoutSinAlerta;
	static LinearLayout LayoutAlerta;
	LinearLayout BotonSalirAlerta;
	LinearLayout LayoutFondoAlerta;
	TextView TextoSinConexion;
	TextView TextoSalir;
	TextView TextoReintentar;
	
    	
	private MoPubView madView;
	/**
	 * Uses the same width threshold of 768 as onCreate to choose between the tablet and phone ad
	 * unit IDs, then loads the ad; findViewById means it must run after setContentView.
	 */
	public void GestionPublicidad(){
				
		madView=(MoPubView)findViewById(R.id.adview);
		
		if(AlmacenDatos.AnchoPantalla > 768){
	    	madView.setAdUnitId(getString(R.string.Publicidad_ID_Mopub_Tablet));	
        }else{
        	madView.setAdUnitId(getString(R.string.Publicidad_ID_Mopub_SmartPhone));
        }
				
		madView.loadAd();

	}
	
		
	/**
	 * Rebuilds the list from AlmacenDatos.ConsultasAlmacendas with the current page size and keeps
	 * the user's scroll position; with no stored consultations it does nothing.
	 */
	public static void ActualizarContenido(){
		Log.d("ODO", "ACTUALIZANDO INTERCONSULTA");
		// Guarda la posicion de la hebra para actualizar posteriormente
		if(AlmacenDatos.ConsultasAlmacendas==null || AlmacenDatos.ConsultasAlmacendas.size()==0){
			// sin consultas almacenadas no hay nada que actualizar
		}else{
			// idx is the adapter position of the first visible row and pos is that row's top edge
			// in pixels, which is negative when the row is partly scrolled off; pos stays 0 when
			// no row is laid out.
			int idx=Lista.getFirstVisiblePosition();
			View vfirst = Lista.getChildAt(0);
	        int pos=0;
	        if(vfirst!=null){
	        	pos=vfirst.getTop();
	        }
	        
			ConsultasAlmacenadasTemporal=new ArrayList<Consultas>();
			
			// si la longitud de la lista es superior al contador de mostradas
			int longitudConsultas=AlmacenDatos.ConsultasAlmacendas.size();
			// Example: with 25 consultations and ContadorMostradas at 10 the first branch runs and
			// sets the more flag; with 8 consultations the whole list is shown and the flag is
			// cleared.
			if(longitudConsultas>AlmacenDatos.ContadorMostradas){
				
				AlmacenDatos.BotonMasConsultasActivo=1;
				
				// carga el listado temporal segun el contador de mostradas
				for(int j=0;j<=AlmacenDatos.ContadorMostradas;j++){
					ConsultasAlmacenadasTemporal.add(AlmacenDatos.ConsultasAlmacendas.get(j));
				}
					
				// The subset is published to AlmacenDatos before the adapter is built; the adapter
				// itself is given only the context.
				AlmacenDatos.ConsultasAlmacenadasTemporal=ConsultasAlmacenadasTemporal;
				// carga la lista de forma lazy
				adapterLazy = new LazyAdapter(contexto2);
		    	Lista.setAdapter(adapterLazy);
		    	
		    	// vuelve a la ultima posicion de la lista
		    	if(AlmacenDatos.ConsultasAlmacenadasTemporal.size()>=pos){
		    		// A freshly set adapter starts the list at the top, so the saved row and pixel
		    		// offset are reapplied here when the size check passes.
		    		Lista.setSelectionFromTop(idx, pos);
		    	}
			}else{
				// The shown subset becomes the same list object as the full list when everything
				// fits on one page.
				AlmacenDatos.ConsultasAlmacenadasTemporal=AlmacenDatos.ConsultasAlmacendas;
				AlmacenDatos.BotonMasConsultasActivo=0;
				// carga la lista de forma lazy
				adapterLazy = new LazyAdapter(contexto2);
				Lista.setAdapter(adapterLazy);
				
				// vuelve a la ultima posicion de la lista
				if(AlmacenDatos.ConsultasAlmacenadasTemporal.size()>=pos){
					Lista.setSelectionFromTop(idx, pos);
				}
			}
		}
			
	}
	
	/**
	 * Removes any pending post of actualizarTarea; when none is pending it has no effect.
	 */
	public static void PararHebraActualizar(){
		
		if(ActualizarHebra!=null){
		
		ActualizarHebra.removeCallbacks(actualizarTarea);
		}
	}
	
	/**
	 * result[0] holds a numeric outcome code and, for code 0, result[1] holds the JSON body; a
	 * non-numeric code makes parseInt throw NumberFormatException, and a code outside 0 to 4 only
	 * restarts the timer.
	 */
	public static void DescargaCompleta(String[] result){
		
		int tipo=Integer.parseInt(result[0]);
		
		switch(tipo){

		case 0:
			try {
				
				// Expects an object whose "Consultas" array holds items with the keys read below
				// plus a "respuesta" array; getString or getJSONArray throws JSONException on a
				// missing key, ending the loop at that item.
				JSONObject object = new JSONObject(result[1]);
				JSONArray consultasJSONARRAY=object.getJSONArray("Consultas");
				
				int longitudconsultasJSONARRAY=consultasJSONARRAY.length();
				for (int i = 0; i < longitudconsultasJSONARRAY; i++) {
					JSONObject datosParcialesConsultas = consultasJSONARRAY.getJSONObject(i);	
					
					consultas=new Consultas();
   					
         			String IdConsultas=datosParcialesConsultas.getString("id_consulta");
            		String NumColegiado=datosParcialesConsultas.getString("num_colegiado");
            		String Titulo=datosParcialesConsultas.getString("titulo");
            		String Autor=datosParcialesConsultas.getString("autor");
            		String Descripcion=datosParcialesConsultas.getString("descripcion");
            		String RutaImagenUNO=datosParcialesConsultas.getString("img1");
            		String RutaImagenDOS=datosParcialesConsultas.getString("img2");
            		String Fecha=datosParcialesConsultas.getString("fechaCreacion");
            		
            		consultas.setIdConsultas(IdConsultas);
            		consultas.setNumColegiado(NumColegiado);
            		consultas.setTitulo(Titulo);
            		consultas.setAutor(Autor);
            		consultas.setDescripcion(Descripcion);
            		consultas.setRutaImagenUNO(RutaImagenUNO);
            		consultas.setRutaImagenDOS(RutaImagenDOS);
            		consultas.setFecha(Fecha);

            		JSONArray respuestasJSONARRAY=datosParcialesConsultas.getJSONArray("respuesta");

            		// An empty reply array leaves the consultation with null instead of an empty
            		// list, so code reading its replies must check for null.
            		RespuestasAlmacenadas=new ArrayList<Respuestas>();
            		
            		int longitudrespuestasJSONARRAY=respuestasJSONARRAY.length();
            		if(longitudrespuestasJSONARRAY==0){
            			RespuestasAlmacenadas=null;
            		}else{
            			for (int j = 0; j < longitudrespuestasJSONARRAY; j++) {
            				JSONObject datosParcialesRespuestas = respuestasJSONARRAY.getJSONObject(j);
            				respuestas=new Respuestas();
            				
            				String IdConsultasR=datosParcialesRespuestas.getString("id_consulta");
            				String IdRespuestaR=datosParcialesRespuestas.getString("id_respuesta");
            				String NumColegiadoR=datosParcialesRespuestas.getString("num_colegiado");
            				String TituloR=datosParcialesRespuestas.getString("titulo");
            				String AutorR=datosParcialesRespuestas.getString("autor");
            				String DescripcionR=datosParcialesRespuestas.getString("descripcion");
            				String FechaR=datosParcialesRespuestas.getString("fechaCreacion");
            				
            				respuestas.setIdConsultas(IdConsultasR);
            				respuestas.setIdRespuesta(IdRespuestaR);
            				respuestas.setNumColegiado(NumColegiadoR);
            				respuestas.setTitulo(TituloR);
            				respuestas.setAutor(AutorR);
            				respuestas.setDescripcion(DescripcionR);
            				respuestas.setFecha(FechaR);
            				RespuestasAlmacenadas.add(respuestas);
            			}
            		}
            		consultas.setRespuestas(RespuestasAlmacenadas);
            		// Entries are appended, so a download made without going through onCreate adds
            		// to whatever the list already held.
            		ConsultasAlmacenadas.add(consultas);
        		}
				
				// On success the content panel replaces the error panel.
				LayoutAlerta.setVisibility(LinearLayout.INVISIBLE);
				LayoutSinAlerta.setVisibility(LinearLayout.VISIBLE);
								
				// Same paging as ActualizarContenido, but no scroll position is restored, so a
				// fresh download shows the list from its first row.
				AlmacenDatos.ConsultasAlmacendas=ConsultasAlmacenadas;
				ConsultasAlmacenadasTemporal=new ArrayList<Consultas>();
				
				// si la longitud de la lista es superior al contador de mostradas
				int longitudConsultas=AlmacenDatos.ConsultasAlmacendas.size();
				if(longitudConsultas>AlmacenDatos.ContadorMostradas){
					
					AlmacenDatos.BotonMasConsultasActivo=1;
					
					// carga el listado temporal segun el contador de mostradas
					for(int j=0;j<=AlmacenDatos.ContadorMostradas;j++){
						ConsultasAlmacenadasTemporal.add(AlmacenDatos.ConsultasAlmacendas.get(j));
					}
						
					AlmacenDatos.ConsultasAlmacenadasTemporal=ConsultasAlmacenadasTemporal;

					
				}else{
					AlmacenDatos.ConsultasAlmacenadasTemporal=AlmacenDatos.ConsultasAlmacendas;
					AlmacenDatos.BotonMasConsultasActivo=0;
				}
				adapterLazy = new LazyAdapter(contexto2);
				Lista.setAdapter(adapterLazy);
				
				
				
				break;
			} catch (JSONException e) {
				// Items parsed before the failure stay in ConsultasAlmacenadas, but the list is
				// not republished and neither panel changes visibility.
				e.printStackTrace();
				break;
			}
		// Codes 1 to 4 each show a modal alert on the parent context and switch to the error
		// panel; codes 2 and 4 show the same text.
		case 1:
			AlertasAndroid.MostrarAlerta(contexto, "Servidor no está disponible, intentelo de nuevo", "Consulta", "Aceptar",null,1);
			
			LayoutAlerta.setVisibility(LinearLayout.VISIBLE);
			LayoutSinAlerta.setVisibility(LinearLayout.INVISIBLE);
			break;

		case 2:
			
			AlertasAndroid.MostrarAlerta(contexto, "Tiempo de espera de la conexión exedido.", "Consulta", "Aceptar",null,1);
			
			LayoutAlerta.setVisibility(LinearLayout.VISIBLE);
			LayoutSinAlerta.setVisibility(LinearLayout.INVISIBLE);

			break;
		
		case 3:

			AlertasAndroid.MostrarAlerta(contexto, "Sin Conexión de datos.", "Consulta", "Aceptar",null,1);
			
			LayoutAlerta.setVisibility(LinearLayout.VISIBLE);
			LayoutSinAlerta.setVisibility(LinearLayout.INVISIBLE);

			break;
		case 4:
			AlertasAndroid.MostrarAlerta(contexto, "Tiempo de espera de la conexión exedido.", "Consulta", "Aceptar",null,1);
			
			LayoutAlerta.setVisibility(LinearLayout.VISIBLE);
			LayoutSinAlerta.setVisibility(LinearLayout.INVISIBLE);

			break;
		}
       	// Runs after every outcome, including errors and a JSONException caught in case 0, so the
       	// 30 s refresh keeps going even after a failed download. A refresh left pending by an
       	// earlier download (one that failed before a retry) is replaced, so only one runs.
       	PararHebraActualizar();
       	ActualizarHebra.postDelayed(actualizarTarea,30000);

		
	}
    @Override
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to come before setContentView, which throws if the order is
        // reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        setContentView(R.layout.tab4_interconsulta);

        AlmacenDatos.Pantalla4=0;
        // The parent is the hosting TabGroupActivity, cast as such when child screens are started;
        // alerts and the logout dialog are built on it.
        contexto=getParent();
        contexto2=this;
        AlmacenDatos.contextInterconsulta=contexto;

        Lista=(ListView)findViewById(R.id.Lista);
        BotonSalir=(ImageView)findViewById(R.id.BotonSalir);
        ContenedorListado=(LinearLayout)findViewById(R.id.ContenedorListado);
        ContenedorNuevaConsulta=(LinearLayout)findViewById(R.id.ContenedorNuevaConsulta);
    	Lista=(ListView)findViewById(R.id.Lista);
    	TextoNuevaConsulta=(TextView)findViewById(R.id.TextoNuevaConsulta);
    	
    	BotonReintentar=(LinearLayout)findViewById(R.id.BotonReintentar);
    	LayoutSinAlerta=(LinearLayout)findViewById(R.id.LayoutSinAlerta);
    	LayoutAlerta=(LinearLayout)findViewById(R.id.LayoutAlerta);
    	TextoSinConexion=(TextView)findViewById(R.id.TextoSinConexion);
		TextoSalir=(TextView)findViewById(R.id.TextoSalir);
		TextoReintentar=(TextView)findViewById(R.id.TextoReintentar);
		BotonSalirAlerta=(LinearLayout)findViewById(R.id.BotonSalirAlerta);
    	LayoutFondoAlerta=(LinearLayout)findViewById(R.id.LayoutFondoAlerta);
    	
    	// All sizes are pixel values taken from the screen size and applied with COMPLEX_UNIT_PX,
    	// so text scales with the screen rather than with density.
    	double tamanioTextoActualizacion=AlmacenDatos.AnchoPantalla/24;
    	double tamanioMargenAlertaAltura=AlmacenDatos.AltoPantalla/15;
    	double tamanioMargenAlertaAnchura=AlmacenDatos.AnchoPantalla/5;
    	double tamanioTextoAlerta=AlmacenDatos.AnchoPantalla/22;
    	double tamanioMargenListado=AlmacenDatos.AltoPantalla/18;
        
        
    	// MODIFICA LOS MARGENES INFERIORES SI ESTA EN TABLET GRANDE O PEQUEÑA
    	if(AlmacenDatos.AnchoPantalla > 768){
    		
    		// TAMAÑO DEL TEXTO DE FECHA DE ACTUALIZACION
    		tamanioTextoActualizacion=tamanioTextoActualizacion/1.8;

    		// On screens wider than 768 the alert panel is inset by a fifth of the width at the
    		// sides and a fifteenth of the height at top and bottom; for 800 by 1280 that is 160
    		// and 85 pixels.
    		LinearLayout.LayoutParams lpFondoAlerta=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    		lpFondoAlerta.setMargins((int)tamanioMargenAlertaAnchura,(int)tamanioMargenAlertaAltura,(int)tamanioMargenAlertaAnchura,(int)tamanioMargenAlertaAltura);
    		LayoutFondoAlerta.setLayoutParams(lpFondoAlerta);
    		
    		
    		// Alert text and list margins are halved on wide screens; a width of 800 gives 800/22,
    		// about 36 pixels, then 18.
    		tamanioTextoAlerta=tamanioTextoAlerta/2;
    		tamanioMargenListado=tamanioMargenListado/2;

    	}
    	
    	// TAMAÑO DE LOS TEXTOS EN LA ALERTA
    			TextoSinConexion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoAlerta);
    			TextoSalir.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoAlerta);
    			TextoReintentar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoAlerta);
    			
    			BotonSalirAlerta.setOnClickListener(new OnClickListener() {
    	      			public void onClick(View v) {           
    	    				// Closing the error panel behaves like the back key.
    	    				onBackPressed();
    	    			}});
    			
    			BotonReintentar.setOnClickListener(new OnClickListener() {
    	      			public void onClick(View v) {
    	      				// Only the error panel is hidden here; the content panel becomes
    	      				// visible again only when a later download succeeds.
    	      				LayoutAlerta.setVisibility(LinearLayout.INVISIBLE);
    	      				ObtenerConsultas();
    	    			}});
    			
    	// A tap on the last row while the more flag is 1 shows ten more consultations; any other
    	// tap opens that consultation's detail.
    	Lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> acceso, View view, int position, long id){
    			Log.d("ODO", "LISTA MAS, longitud temporal:"+ConsultasAlmacenadasTemporal.size()+"position: "+position);
				// si el boton de mas consultas esta activo y se pulsa el ultimo elemento
				if (AlmacenDatos.BotonMasConsultasActivo == 1 && (ConsultasAlmacenadasTemporal.size() - 1) == position) {		
					Log.d("ODO", "DENTRO DE LA FUNCION");
					// The timer is stopped before the rebuild and posted again after it, so only
					// one refresh stays pending.
					PararHebraActualizar();

					ConsultasAlmacenadasTemporal = new ArrayList<Consultas>();
					
					// aumenta el contador de mostradas
					AlmacenDatos.ContadorMostradas = AlmacenDatos.ContadorMostradas + 10;
					
					// si la longitud de la lista es superior al contador de mostradas
					int longitudConsultas = AlmacenDatos.ConsultasAlmacendas.size();
					if (longitudConsultas > AlmacenDatos.ContadorMostradas) {
			
						AlmacenDatos.BotonMasConsultasActivo = 1;
						// carga el listado temporal segun el contador de mostradas
						for (int j = 0; j <= AlmacenDatos.ContadorMostradas; j++) {
							ConsultasAlmacenadasTemporal.add(AlmacenDatos.ConsultasAlmacendas.get(j));
						}
						AlmacenDatos.ConsultasAlmacenadasTemporal=ConsultasAlmacenadasTemporal;
						
						// Guarda la posicion de la hebra para actualizar
						// posteriormente
						int idx = Lista.getFirstVisiblePosition();
						View vfirst = Lista.getChildAt(0);
						int pos = 0;
						if (vfirst != null) {
							pos = vfirst.getTop();
						}

						// carga la lista de forma lazy
						adapterLazy = new LazyAdapter(contexto2);
						Lista.setAdapter(adapterLazy);
						// desplaza la lista a la posicion de actualización de la
						// hebra
						if (AlmacenDatos.ConsultasAlmacenadasTemporal.size() >= pos) {
							Lista.setSelectionFromTop(idx, pos);
						}
						
						
					} else {
						AlmacenDatos.BotonMasConsultasActivo = 0;

						AlmacenDatos.ConsultasAlmacenadasTemporal = AlmacenDatos.ConsultasAlmacendas;

						// Guarda la posicion de la hebra para actualizar
						// posteriormente
						int idx = Lista.getFirstVisiblePosition();
						View vfirst = Lista.getChildAt(0);
						int pos = 0;
						if (vfirst != null) {
							pos = vfirst.getTop();
						}

						// carga la lista de forma lazy
						adapterLazy = new LazyAdapter(contexto2);
						Lista.setAdapter(adapterLazy);
						// desplaza la lista a la posicion de actualización de la
						// hebra
						if (AlmacenDatos.ConsultasAlmacenadasTemporal.size() >= pos) {
							Lista.setSelectionFromTop(idx, pos);
						}
					}
	       			ActualizarHebra.postDelayed(actualizarTarea,30000);

				} else { // abre el detalle
					// Leaving the list stops the refresh; the tapped position is stored in
					// AlmacenDatos before the detail screen starts.
					PararHebraActualizar();
					AlmacenDatos.PosicionConsulta=position;
					
					// Started as a child of the TabGroupActivity under the key "ConsultaDetalle",
					// so the detail stays inside the tab; FLAG_ACTIVITY_CLEAR_TOP is set on the
					// intent.
					Intent ConsultaDetalle = new Intent(getParent(),Tab4_DetalleConsulta.class);
					ConsultaDetalle.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((TabGroupActivity) getParent()).startChildActivity("ConsultaDetalle", ConsultaDetalle);
				}
         		  		}
         		  	});
    	
	    ContenedorNuevaConsulta.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				// Stops the refresh, records an analytics event and opens the new-consultation
  				// screen as a child of the tab host.
  				PararHebraActualizar();
  				
  				eMMa.trackEvent(Tab4_Interconsulta.this, "05a20f5bb8b6fc8491953d2c5a5e6f3f");
		    	
  				Intent NuevaConsulta = new Intent(getParent(),Tab4_NuevaConsulta.class);
    	        NuevaConsulta.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	        ((TabGroupActivity)getParent()).startChildActivity("NuevaConsulta", NuevaConsulta);
    	        	
    	    }});
    	
         // Asks for confirmation before logging out: Yes stops the refresh, sets AbandonarSesion
         // to 1, starts Login and finishes this activity; No sets AbandonarSesion to 0.
         BotonSalir.setOnClickListener(new OnClickListener() {
   			public void onClick(View v) {
   				Builder dlgAlert; 
   			       
   		         dlgAlert = new AlertDialog.Builder(getParent());
   		         dlgAlert.setMessage("¿Desea abandonar la sesión?");
   		         dlgAlert.setTitle("Desconectar");
   		         dlgAlert.setPositiveButton("Si",  new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					PararHebraActualizar();
 					AlmacenDatos.AbandonarSesion=1;
 					eMMa.trackEvent(Tab4_Interconsulta.this, "3c18bfc7781b29bae5916acae7a0ba7d");
 					startActivity(new Intent (getParent(),Login.class));
					finish();
					}});
   		         dlgAlert.setNegativeButton("No",  new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						AlmacenDatos.AbandonarSesion=0;						
					}
				});
   		       
   		         dlgAlert.show();
   	    	
    }});

         
         // reajustes para la pantalla   
         	double MargenLateralListadoEventos=AlmacenDatos.AnchoPantalla/12;
       		double margenInferiorListado=AlmacenDatos.AltoPantalla/18;
       		double alturaListado=(AlmacenDatos.AltoPantalla/1.2)-(MargenLateralListadoEventos*2)-100;
       		double alturaCabecera=AlmacenDatos.AltoPantalla/8;
       		double tamanioAlturaCelda=AlmacenDatos.AltoPantalla/11;
       		double tamanioNuevaConsulta=AlmacenDatos.AltoPantalla/24;
       		
       		
       		
     	
            	
            	
            	// Wide screens halve the button height and its text; a height of 1280 gives
            	// 1280/11, about 116 pixels, then 58.
            	if(AlmacenDatos.AnchoPantalla > 768){
        			tamanioAlturaCelda=tamanioAlturaCelda/2;
        			tamanioNuevaConsulta=tamanioNuevaConsulta/2;
        		}
            	
        		TextoNuevaConsulta.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioNuevaConsulta);

        		

        		
        		// A height of 0 with weight 1 lets the parent layout give the list the space left
        		// over, with tamanioMargenListado on every side, for example 1280/18, about 71
        		// pixels, on a 1280-pixel-high phone.
        		LinearLayout.LayoutParams lp_lista=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0, 1.0f);
        		lp_lista.setMargins((int)tamanioMargenListado, (int)(tamanioMargenListado), (int)(tamanioMargenListado), (int)(tamanioMargenListado));
        		Lista.setLayoutParams(lp_lista);

        		
        		// The new-consultation button gets the computed cell height and the same weight,
        		// with no top margin.
        		LinearLayout.LayoutParams lpNuevaConsulta=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int)tamanioAlturaCelda, 1.0f);
        		lpNuevaConsulta.setMargins((int)tamanioMargenListado, 0, (int)tamanioMargenListado, (int)(tamanioMargenListado));
        		ContenedorNuevaConsulta.setLayoutParams(lpNuevaConsulta);
        		
                // A null or empty cached subset triggers a download into a new list, and
                // DescargaCompleta later starts the timer; otherwise the list is rebuilt from the
                // cache with the current page counter and the timer is started here.
                if(AlmacenDatos.ConsultasAlmacenadasTemporal==null){
                		ConsultasAlmacenadas=new ArrayList<Consultas>();
                		ObtenerConsultas();
                }else if(AlmacenDatos.ConsultasAlmacenadasTemporal.size()==0){
                	ConsultasAlmacenadas=new ArrayList<Consultas>();
                	ObtenerConsultas();
                }else{
                	Log.d("ODO", "ACTUALIZANDO CONSULTASSSSSSSSSS "+AlmacenDatos.ConsultasAlmacendas.get(0).getTitulo());
                	ConsultasAlmacenadasTemporal=new ArrayList<Consultas>();
    				
    				// si la longitud de la lista es superior al contador de mostradas
    				int longitudConsultas=AlmacenDatos.ConsultasAlmacendas.size();
    				if(longitudConsultas>AlmacenDatos.ContadorMostradas){
    					
    					AlmacenDatos.BotonMasConsultasActivo=1;
    					
    					// carga el listado temporal segun el contador de mostradas
    					for(int j=0;j<=AlmacenDatos.ContadorMostradas;j++){
    						ConsultasAlmacenadasTemporal.add(AlmacenDatos.ConsultasAlmacendas.get(j));
    					}
    						
    					AlmacenDatos.ConsultasAlmacenadasTemporal=ConsultasAlmacenadasTemporal;
    					// carga la lista de forma lazy
    					adapterLazy = new LazyAdapter(contexto2);
    			    	Lista.setAdapter(adapterLazy);
    			    	

    				}else{
    					AlmacenDatos.ConsultasAlmacenadasTemporal=AlmacenDatos.ConsultasAlmacendas;
    					AlmacenDatos.BotonMasConsultasActivo=0;
    					// carga la lista de forma lazy
    					adapterLazy = new LazyAdapter(contexto2);
    					Lista.setAdapter(adapterLazy);

    				}
          			// Only this cached path posts the refresh task from onCreate.
          			ActualizarHebra.postDelayed(actualizarTarea,30000);
                }
                
                /* ****************** GESTION DE LA PULICIDAD ******************/
       		 	GestionPublicidad();
	}
	
	/**
	 * Reads the URL from the parent's resources and runs a Descarga built with the parent context,
	 * a progress text, 30000, "get" and that URL, passing a null parameter array.
	 */
	public void ObtenerConsultas() {
		String urlConsultas = getParent().getString(R.string.Url_Consultas);
    	
	    String parametrosConsultas[][]=null;
	
		Descarga descargaConsultas = new Descarga(getParent(), "Descargando...",30000,"get",urlConsultas);
		descargaConsultas.execute(parametrosConsultas);
	}
	
	@Override
	protected void onDestroy() {
	    // Destroys the ad view and removes the pending refresh, because the static handler would
	    // otherwise keep running the task after this activity is gone; System.gc only asks the VM
	    // to collect.
	    super.onDestroy();

	    if (madView != null) {
	        madView.destroy();
	    }
	  
	    PararHebraActualizar();
	    System.gc();

	    
	}
 
   
}
