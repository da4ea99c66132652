/*
 * Shows one selected query with its author, date, description, up to two images and its answers,
 * and lets the user post a new answer. onCreate copies the chosen query from
 * AlmacenDatos.ConsultasAlmacenadasTemporal into static fields, sizes every view from the screen's
 * pixel counts, renders the answers as an HTML page in a WebView, and schedules a refresh task for
 * 30 s later. The refresh task calls Actualizar.ActualizarConsultas. ActualizarContenido re-reads
 * the query by its ID from AlmacenDatos.ConsultasAlmacendas, redraws it and schedules the next
 * run. Sending an answer stops the refresh and posts through Descarga, and DescargaCompleta turns
 * the result codes into alerts. The views and query fields are static, so the static methods act
 * on the views of the most recently created instance.
 */
package com.alririx.wms.odo.tab4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvalio.android.eMMa;
import com.alririx.wms.alertas.AlertasAndroid;
import com.alririx.wms.obtenerDatosPhp.Descarga;
import com.alririx.wms.odo.Actualizar;
import com.alririx.wms.odo.Login;
import com.alririx.wms.odo.R;
import com.alririx.wms.odo.almacen.AlmacenDatos;
import com.alririx.wms.odo.imagenes.ImageLoader;

import java.util.ArrayList;

public class Tab4_DetalleConsulta extends Activity {
	ImageView BotonSalir,BotonVolver,ImagenUNO,ImagenDOS;
	TextView TituloPantalla;
	/**
	 * Static so that the static ActualizarContenido and DescargaCompleta can reach them; each
	 * onCreate rebinds them to its own layout.
	 */
	static TextView TextoDescripcion,TextoEnviarConsulta,TextoTitulo,TextoAutor,TextoRespuestasTitulo;
	static Context contexto;
	static EditText TextoResponder;
	/**
	 * Sizes in pixels, derived in onCreate as fractions of the screen width or height; the text
	 * and cell sizes are halved on screens wider than 640 px.
	 */
	double TamanioTituloPantalla,tamanioAlturaCelda, MargenLateralListadoEventos, MargenInferiorListadoEventos,TamanioImagenDetalle;
	double tamanioTextoTitulo,tamanioTextoAutor,tamanioTextoDescripcion,TamanioTextoRespuestasTitulo,MargenImagenDetalle;
	double MargenInferiorCabecera;
	LinearLayout ContenedorCabecera,ContenedorContenido,ContenedorDescripcion,ContenedorResponder,ContenedorRespuestas;
	LinearLayout ContenedorEnviarConsulta,ContenedorTextoRespuestas,ContenedorTextoTitulo;
	static WebView WebRespuestas;
	/**
	 * Answers of the shown query. Null means the query was not found or has no list, and in that
	 * case the answers title is hidden.
	 */
	static ArrayList<Respuestas> RespuestasAlmacenadas=null;
	static StringBuilder sb;
	/**
	 * HTML font size written into the answer page: 4, or 5 on screens wider than 640 px. Being a
	 * double, it is printed into the markup as 4.0 or 5.0.
	 */
	static double tamanioletraweb;
	/**
	 * ID of the shown query; ActualizarContenido matches stored queries against it, and
	 * EnviarRespuesta sends it as id_consulta.
	 */
	static String ID_Consulta="";
	static String Titulo_Consulta="";
	static String Descripcion_Consulta="";
	static String Autor_Consulta="";
	/**
	 * Image paths; onCreate loads an image only when its path has at least four characters and
	 * otherwise collapses its view.
	 */
	static String RutaImagen1="";
	static String RutaImagen2="";
	static String FechaCreacion="";
	ImageLoader imageLoader,imageLoader2;
	

	
	/**
	 * One handler shared by all instances, created when the class loads and bound to that thread's
	 * looper; it runs tareaActualizar on that thread.
	 */
	static Handler ActualizarHebra = new Handler();
	static Runnable tareaActualizar = new Runnable() {
		public void run() {
			// Refresca periódicamente las consultas desde el servidor
			Actualizar.ActualizarConsultas();
		}
	};
	
	/**
	 * Escapes a value for HTML. String.valueOf turns null into the text null, so a missing author
	 * or date shows as that word instead of throwing.
	 */
	private static String textoHtml(Object valor){
		return TextUtils.htmlEncode(String.valueOf(valor));
	}
	
	/**
	 * Removes every pending run of tareaActualizar; it is called before leaving the screen and
	 * before sending an answer.
	 */
	public static void PararHebraActualizar(){
		if(ActualizarHebra!=null){
			ActualizarHebra.removeCallbacks (tareaActualizar);
		}
    }
	
	/**
	 * Takes the first stored query whose ID equals ID_Consulta, copies its fields into the static
	 * fields, and rebuilds the answers page and header texts. It always ends by scheduling another
	 * run in 30 s, so each call keeps the cycle going; a call made while a run is already pending
	 * adds a second one.
	 */
	public static void ActualizarContenido(){
		Log.d("ODO","ACTUALIZANDO DETALLE");
		// Reset so that a query no longer in the list leaves this null and hides the answers
		// title. The other static fields keep their old values in that case.
		RespuestasAlmacenadas=null;
		for (int ac = 0; ac < AlmacenDatos.ConsultasAlmacendas.size(); ac++) {// longitud de resultados
			Log.d("ODO","logintudddd: "+AlmacenDatos.ConsultasAlmacendas.size());
			if(AlmacenDatos.ConsultasAlmacendas.get(ac).getIdConsultas().equals(ID_Consulta)){
				Log.d("ODO","RESPUESTA ENCONTRADA");
				RespuestasAlmacenadas=AlmacenDatos.ConsultasAlmacendas.get(ac).getRespuestas();
				ID_Consulta=AlmacenDatos.ConsultasAlmacendas.get(ac).getIdConsultas();
				Titulo_Consulta=AlmacenDatos.ConsultasAlmacendas.get(ac).getTitulo();
				Descripcion_Consulta=AlmacenDatos.ConsultasAlmacendas.get(ac).getDescripcion();
				Autor_Consulta=AlmacenDatos.ConsultasAlmacendas.get(ac).getAutor();
				RutaImagen1=AlmacenDatos.ConsultasAlmacendas.get(ac).getRutaImagenUNO();
				RutaImagen2=AlmacenDatos.ConsultasAlmacendas.get(ac).getRutaImagenDOS();
				FechaCreacion=AlmacenDatos.ConsultasAlmacendas.get(ac).getFecha();
				break;
			}
		}
		// An empty answer list still counts as found: the title shows and the page holds only the
		// closing tags.
		if(RespuestasAlmacenadas!=null){
			int longitud=RespuestasAlmacenadas.size();
			Log.d("ODO","LONGITUD DE LAS RESPUESTAS ES: "+longitud);
			sb  = new StringBuilder();
	        for(int i=0;i<longitud;i++){
	            // Encoding happens before the newline replacement so that the inserted <br /> tags
	            // are not escaped; for example, a<b followed by a newline becomes a&lt;b<br />.
	            String respuesta=TextUtils.htmlEncode(RespuestasAlmacenadas.get(i).getDescripcion()).replace("\n", "<br />");
	            Log.d("ODO","SALTOS DE LINEA"+respuesta);
	            // Each answer appends a block with author | date in a fechaevento span and the
	            // encoded text in a paragraph.
	            sb.append("<HTML><HEAD><LINK href=\"estilos.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body><font size="+tamanioletraweb+" color='#9C3023'></font>"+"<div class='respuesta'><span class='fechaevento'>"+textoHtml(RespuestasAlmacenadas.get(i).getAutor())+" | "+textoHtml(RespuestasAlmacenadas.get(i).getFecha())+"</span>"+"<font size="+tamanioletraweb+"></font>"+"<p>"+respuesta+"</p></div>");
	        }
	        sb.append("</body></HTML>");
	        // The asset base URL lets the relative estilos.css link load from the app's assets
	        // folder.
	        WebRespuestas.loadDataWithBaseURL("file:///android_asset/", sb.toString(), "text/html", "utf-8", sb.toString());
	        WebRespuestas.setFocusableInTouchMode(false);
	        // La consulta pudo abrirse sin respuestas, con el titulo oculto
	        TextoRespuestasTitulo.setVisibility(View.VISIBLE);
	        TextoTitulo.setText(Titulo_Consulta);
			TextoAutor.setText("Por "+Autor_Consulta +" | "+FechaCreacion);
			TextoDescripcion.setText(Descripcion_Consulta);
		}else{
			TextoRespuestasTitulo.setVisibility(View.INVISIBLE);
		}
		
		ActualizarHebra.postDelayed(tareaActualizar, 30000);
	}
	
	/**
	 * Handles the result of sending an answer. result[0] is a status code parsed with
	 * Integer.parseInt, which throws on non-numeric text. Only code 0 reads result[1], where "0"
	 * means the answer was stored.
	 */
	public static void DescargaCompleta(String[] result) {
		int tipo = Integer.parseInt(result[0]);

		switch (tipo) {
		case 0:
			// On success it clears the input and asks Actualizar for fresh queries; any other
			// value keeps the typed text so the user can retry.
			if(result[1].equals("0")){
				AlertasAndroid.MostrarAlerta(contexto,"Gracias por enviar tu respuesta", "Consulta","Aceptar",null,1);
				TextoResponder.setText("");
				Actualizar.ActualizarConsultas();
			}else{
				AlertasAndroid.MostrarAlerta(contexto,"Error al insertar la respuesta, intentelo de nuevo", "Consulta","Aceptar",null,1);
			}

			break;
		// Codes 1 to 4 show connection alerts; 2 and 4 show the same text, and any other code
		// shows nothing.
		case 1:
			AlertasAndroid.MostrarAlerta(contexto,"Servidor no está disponible, intentelo de nuevo", "Consulta","Aceptar",null,1);
	        break;
		case 2:
			AlertasAndroid.MostrarAlerta(contexto,"Tiempo de espera de la conexión exedido.", "Consulta","Aceptar",null,1);
			break;
		case 3:
			AlertasAndroid.MostrarAlerta(contexto,"Sin Conexión de datos.", "Consulta","Aceptar",null,1);
			break;
		case 4:
			AlertasAndroid.MostrarAlerta(contexto,"Tiempo de espera de la conexión exedido.", "Consulta","Aceptar",null,1);
			break;
		default:
			break;
		}
		// EnviarRespuesta stopped the refresh. A stored answer restarts it through Actualizar;
		// otherwise it resumes its 30 s cycle here.
		if(tipo!=0 || !result[1].equals("0")){
			ActualizarHebra.postDelayed(tareaActualizar, 30000);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tab4_detalleconsulta);
		
		
		AlmacenDatos.Pantalla4=2;
		DisplayMetrics metrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stored globally in AlmacenDatos; every size below is a fraction of these pixel counts.
		AlmacenDatos.metrics=metrics;
		AlmacenDatos.AltoPantalla= metrics.heightPixels;
		AlmacenDatos.AnchoPantalla= metrics.widthPixels;
		BotonSalir=(ImageView)findViewById(R.id.BotonSalir);
		TituloPantalla=(TextView)findViewById(R.id.TituloPantalla);
		ContenedorCabecera=(LinearLayout)findViewById(R.id.ContenedorCabecera);
		ContenedorContenido=(LinearLayout)findViewById(R.id.ContenedorContenido);
		ContenedorDescripcion=(LinearLayout)findViewById(R.id.ContenedorDescripcion);
		TextoDescripcion=(TextView)findViewById(R.id.TextoDescripcion);
		TextoTitulo=(TextView)findViewById(R.id.TextoTitulo);
		TextoAutor=(TextView)findViewById(R.id.TextoAutor);
		ContenedorTextoRespuestas=(LinearLayout)findViewById(R.id.ContenedorTextoRespuestas);
		ContenedorRespuestas=(LinearLayout)findViewById(R.id.ContenedorCabecera);
		ContenedorResponder=(LinearLayout)findViewById(R.id.ContenedorResponder);
		TextoResponder=(EditText)findViewById(R.id.TextoResponder);
		TextoRespuestasTitulo=(TextView)findViewById(R.id.TextoRespuestasTitulo);
		ImagenUNO=(ImageView)findViewById(R.id.ImagenUNO);
		ImagenDOS=(ImageView)findViewById(R.id.Im);
		ContenedorEnviarConsulta=(LinearLayout)findViewById(R.id.ContenedorEnviarConsulta);
		TextoEnviarConsulta=(TextView)findViewById(R.id.TextoEnviarConsulta);
		ContenedorTextoTitulo=(LinearLayout)findViewById(R.id.ContenedorTextoTitulo);
		

		// For a 720 px wide screen the title is about 720/14 = 51 px, and it is halved below to
		// about 25 px because 720 > 640.
		TamanioTituloPantalla=AlmacenDatos.AnchoPantalla/14;
		
		//Tamaño y la posición de cada objeto de la Celda del Evento
		 TamanioTextoRespuestasTitulo=AlmacenDatos.AnchoPantalla/19;
		
		
		 tamanioAlturaCelda=AlmacenDatos.AltoPantalla/11;
		 MargenLateralListadoEventos=AlmacenDatos.AnchoPantalla/12;
		 MargenInferiorListadoEventos=AlmacenDatos.AltoPantalla/18;
		 MargenInferiorCabecera=AlmacenDatos.AltoPantalla/30;
		 TamanioImagenDetalle=AlmacenDatos.AnchoPantalla/10;
		 // Derived from the cell height before the halving below, so the image margin keeps its
		 // full size even on wide screens.
		 MargenImagenDetalle=tamanioAlturaCelda/10;
		 
		 tamanioTextoTitulo=AlmacenDatos.AnchoPantalla/20;
		 tamanioTextoAutor=AlmacenDatos.AnchoPantalla/24;
		 tamanioTextoDescripcion=AlmacenDatos.AnchoPantalla/22;
		double tamanioEnviarConsulta=AlmacenDatos.AltoPantalla/24;
		 
		//Asignamos los datos de la consulta seleccionada
		 
		Log.d("ODO","POSICION ACTUAL DE LA CONSULTA ES: "+AlmacenDatos.PosicionConsulta);
		// AlmacenDatos.PosicionConsulta must be a valid index into ConsultasAlmacenadasTemporal,
		// or get throws.
		ID_Consulta=AlmacenDatos.ConsultasAlmacenadasTemporal.get(AlmacenDatos.PosicionConsulta).getIdConsultas();
		Titulo_Consulta=AlmacenDatos.ConsultasAlmacenadasTemporal.get(AlmacenDatos.PosicionConsulta).getTitulo();
		Descripcion_Consulta=AlmacenDatos.ConsultasAlmacenadasTemporal.get(AlmacenDatos.PosicionConsulta).getDescripcion();
		Autor_Consulta=AlmacenDatos.ConsultasAlmacenadasTemporal.get(AlmacenDatos.PosicionConsulta).getAutor();
		RespuestasAlmacenadas=AlmacenDatos.ConsultasAlmacenadasTemporal.get(AlmacenDatos.PosicionConsulta).getRespuestas();
		RutaImagen1=AlmacenDatos.ConsultasAlmacenadasTemporal.get(AlmacenDatos.PosicionConsulta).getRutaImagenUNO();
		RutaImagen2=AlmacenDatos.ConsultasAlmacenadasTemporal.get(AlmacenDatos.PosicionConsulta).getRutaImagenDOS();
		FechaCreacion=AlmacenDatos.ConsultasAlmacenadasTemporal.get(AlmacenDatos.PosicionConsulta).getFecha();
		
		 
		 tamanioletraweb=4;
	        // Screens wider than 640 px halve the text, cell and image sizes but not the side and
	        // bottom margins, and raise the web font to 5.
	        if(AlmacenDatos.AnchoPantalla>640){
		    	TamanioTituloPantalla=TamanioTituloPantalla/2;
		    	tamanioAlturaCelda=tamanioAlturaCelda/2;
		    	tamanioTextoTitulo=tamanioTextoTitulo/2;
		    	tamanioTextoAutor=tamanioTextoAutor/2;
		    	tamanioTextoDescripcion=tamanioTextoDescripcion/2;
		    	TamanioImagenDetalle=TamanioImagenDetalle/2;
		    	tamanioEnviarConsulta=tamanioEnviarConsulta/2;
		    	TamanioTextoRespuestasTitulo=TamanioTextoRespuestasTitulo/2;
		    	tamanioletraweb=5;
		    }
	        TextoEnviarConsulta.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) tamanioEnviarConsulta);
	        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,(int)tamanioAlturaCelda);
	        lp3.setMargins((int)MargenLateralListadoEventos, (int)MargenLateralListadoEventos, (int)MargenLateralListadoEventos, (int)MargenInferiorCabecera);
	        ContenedorCabecera.setLayoutParams(lp3);
	        
	        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	        lp4.setMargins((int)MargenLateralListadoEventos, 0, (int)MargenLateralListadoEventos, (int)MargenInferiorListadoEventos);
	        ContenedorContenido.setLayoutParams(lp4);
	        
	        LinearLayout.LayoutParams lp30 = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	        // The cast applies before the division: a 1280 px tall screen gives about 71 for the
	        // bottom margin, cast to 71, then 35 in integer math.
	        lp30.setMargins(0, 0, 0, (int)MargenInferiorListadoEventos/2);
	        ContenedorTextoTitulo.setLayoutParams(lp30);
	        
	        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	        ContenedorDescripcion.setLayoutParams(lp5);
	        
	        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	        lp6.setMargins(0, (int)MargenLateralListadoEventos, 0, 0);
	        ContenedorResponder.setLayoutParams(lp6);
	        // Here too the cast comes first and the doubling second: a 1280 px tall screen gives a
	        // 116 px cell and a 232 px minimum height.
	        ContenedorResponder.setMinimumHeight((int) tamanioAlturaCelda*2);
	        
	        LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	        lp7.setMargins(0, (int)MargenLateralListadoEventos/2, 0, (int)MargenLateralListadoEventos/2);
	        ContenedorTextoRespuestas.setLayoutParams(lp7);
	      
	        
	        LinearLayout.LayoutParams lp11= new LinearLayout.LayoutParams((int)TamanioImagenDetalle,(int)TamanioImagenDetalle);
	        lp11.setMargins(0, (int)MargenImagenDetalle, (int)MargenImagenDetalle, (int)MargenImagenDetalle);
	        ImagenUNO.setLayoutParams(lp11);
	        
	        LinearLayout.LayoutParams lp12= new LinearLayout.LayoutParams((int)TamanioImagenDetalle,(int)TamanioImagenDetalle);
	        lp12.setMargins(0, (int)MargenImagenDetalle, (int)MargenImagenDetalle, (int)MargenImagenDetalle);
	        ImagenDOS.setLayoutParams(lp12);     
            
            
            LinearLayout.LayoutParams lp15 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)tamanioAlturaCelda);
	        lp15.setMargins((int)MargenImagenDetalle, (int)MargenLateralListadoEventos, (int)MargenImagenDetalle, (int)MargenImagenDetalle);
	        ContenedorEnviarConsulta.setLayoutParams(lp15);
	        
	        // Alerts, dialogs, image loaders and the network task use the parent activity as their
	        // context. getParent() is null unless this activity is embedded in another, so the
	        // screen depends on being embedded.
	        contexto=this.getParent();
	        
	        BotonVolver=(ImageView)findViewById(R.id.BotonVolver);
			BotonVolver.setOnClickListener(new OnClickListener(){ 
	        	public void onClick(View v) {       
	        		// Stops the refresh first so no pending run fires after the screen closes.
	        		PararHebraActualizar();
					finish();
	        	}
	        });
			WebRespuestas=(WebView) findViewById(R.id.WebRespuestas);
			
			WebRespuestas.setBackgroundColor(Color.TRANSPARENT);
            
            // Builds the same page as ActualizarContenido; here the header texts are set further
            // down instead.
            if(RespuestasAlmacenadas!=null){
            	int longitud=RespuestasAlmacenadas.size();
    			Log.d("ODO","LONGITUD DE LAS RESPUESTAS ES: "+longitud);
    			sb  = new StringBuilder();
    	        for(int i=0;i<longitud;i++){
    	            String respuesta=TextUtils.htmlEncode(RespuestasAlmacenadas.get(i).getDescripcion()).replace("\n", "<br />");
    	            Log.d("ODO","SALTOS DE LINEA"+respuesta);
    	            sb.append("<HTML><HEAD><LINK href=\"estilos.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body><font size="+tamanioletraweb+" color='#9C3023'></font>"+"<div class='respuesta'><span class='fechaevento'>"+textoHtml(RespuestasAlmacenadas.get(i).getAutor())+" | "+textoHtml(RespuestasAlmacenadas.get(i).getFecha())+"</span>"+"<font size="+tamanioletraweb+"></font>"+"<p>"+respuesta+"</p></div>");
    	        }
    	        sb.append("</body></HTML>");
    	        WebRespuestas.loadDataWithBaseURL("file:///android_asset/", sb.toString(), "text/html", "utf-8", sb.toString());
    	        WebRespuestas.setFocusableInTouchMode(false);
            }else{
            	TextoRespuestasTitulo.setVisibility(View.INVISIBLE);
            }
           
	        
	        
			ContenedorEnviarConsulta.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    				alertaConfirmacion();	
	    			}
	    	});
			ImagenUNO.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				// Takes the bitmap currently shown in the view and passes it to the image
    				// alert.
    				Bitmap bitmapUNO= ((BitmapDrawable)ImagenUNO.getDrawable()).getBitmap();
    				AlertasAndroid.MostrarAlertaImagen(Tab4_DetalleConsulta.this.getParent(), "",bitmapUNO);	
    			}
    		});
            ImagenDOS.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {	
    				Bitmap bitmapDOS= ((BitmapDrawable)ImagenDOS.getDrawable()).getBitmap();
    				AlertasAndroid.MostrarAlertaImagen(Tab4_DetalleConsulta.this.getParent(), "",bitmapDOS);	
    			}
    		});
            
            BotonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// Yes sets AbandonarSesion to 1, opens Login from the parent context and
                	// finishes this screen; No only sets the flag to 0.
                	AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(Tab4_DetalleConsulta.this.getParent());
                    dlgAlert.setMessage("¿Desea abandonar la sesión?");
                    dlgAlert.setTitle("Desconectar");
                    dlgAlert.setPositiveButton("Si", new DialogInterface.OnClickListener() { 
                        public void onClick(DialogInterface dialog, int which) {
                        	eMMa.trackEvent(Tab4_DetalleConsulta.this,"YOUR_EMMA_EVENT_TOKEN");
                        	AlmacenDatos.AbandonarSesion=1;
                        	startActivity(new Intent(Tab4_DetalleConsulta.this.getParent(),Login.class));
                			finish();
                        }
                    });
                    dlgAlert.setNegativeButton("No", new DialogInterface.OnClickListener() { 
                        public void onClick(DialogInterface dialog, int which) {
                        	AlmacenDatos.AbandonarSesion=0;
                        }
                    });
                    dlgAlert.show();
                }
            });
            
          //Cargamos la imagenes de la consulta
            if(RutaImagen1.length()>=4){
                 imageLoader = new ImageLoader(Tab4_DetalleConsulta.this.getParent());
                 imageLoader.DisplayImage(RutaImagen1, ImagenUNO);
            }else{
            	LinearLayout.LayoutParams lp9= new LinearLayout.LayoutParams(0,0);
     	        ImagenUNO.setLayoutParams(lp9);
            }
            if(RutaImagen2.length()>=4){
                imageLoader = new ImageLoader(Tab4_DetalleConsulta.this.getParent());
                imageLoader.DisplayImage(RutaImagen2, ImagenDOS);
           }else{
           	LinearLayout.LayoutParams lp10= new LinearLayout.LayoutParams(0,0);
    	        ImagenDOS.setLayoutParams(lp10);
           }
            
		 // Text sizes are set in raw pixels so that they follow the screen-derived values and not
		 // the user's font scale.
		 TituloPantalla.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TamanioTituloPantalla);
		 TextoAutor.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) tamanioTextoAutor);
	     TextoDescripcion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) tamanioTextoDescripcion);
	     TextoTitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) tamanioTextoTitulo);
	     TextoRespuestasTitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TamanioTextoRespuestasTitulo);
	     // The reply box reuses the author text size.
	     TextoResponder.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) tamanioTextoAutor);
	     
	     
	     TituloPantalla.setText("Consultas");
		 TextoTitulo.setText(Titulo_Consulta);
		 TextoAutor.setText("Por "+Autor_Consulta +" | "+FechaCreacion);
		 TextoDescripcion.setText(Descripcion_Consulta);
    
         // The first refresh run comes 30 s after the screen opens.
         ActualizarHebra.postDelayed(tareaActualizar, 30000);

	}
    
	
	 /**
	  * The positive button is labelled Cancelar and only dismisses; the negative button, labelled
	  * Confirmar, sends the answer. Back or an outside tap also dismisses, since the dialog is
	  * cancelable.
	  */
	 public void alertaConfirmacion() {
	    	
	    		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this.getParent());
	        	dlgAlert.setMessage("¿Desea enviar esta respuesta?");
	            dlgAlert.setTitle("Confirmación");
	            dlgAlert.setPositiveButton("Cancelar", new DialogInterface.OnClickListener() { 
	                public void onClick(DialogInterface dialog, int which) {
	                	dialog.dismiss();
	                }
	            });
	            dlgAlert.setNegativeButton("Confirmar", new DialogInterface.OnClickListener() { 
	                public void onClick(DialogInterface dialog, int which) {
	                	EnviarRespuesta();
	                }
	            });
	            dlgAlert.setCancelable(true);
	            dlgAlert.create().show();
	    }
	 
	    /**
	     * Rejects an empty reply with an alert. Text made only of spaces has a nonzero length and
	     * is sent.
	     */
	    public void EnviarRespuesta(){
	    	String url= this.getParent().getString(R.string.Url_InsertarRespuesta);
	    	
	    	if(TextoResponder.getText().toString().length()==0){
	    		AlertasAndroid.MostrarAlerta(this.getParent(),"Por favor, rellene la respuesta" , "Consulta","Aceptar",null,1);
	    	}else{
	    			// With the refresh stopped, a timed run cannot redraw the screen while the
	    			// answer is being posted.
	    			PararHebraActualizar();
	    			AlmacenDatos.Pantalla4=2;
					// Five name/value pairs for the POST.
					String[][] Parametros= new String[5][2];
					Parametros[0][0]="id_consulta";
					Parametros[0][1]=ID_Consulta;
					Parametros[1][0]="num_colegiado";
					Parametros[1][1]=AlmacenDatos.NumeroColegiado;
					Parametros[2][0]="titulo_res";
					Parametros[2][1]=Titulo_Consulta;
					Parametros[3][0]="autor_res";
					// The author is the first name and the surnames joined by one space.
					Parametros[3][1]=AlmacenDatos.NombreColegiado+" "+AlmacenDatos.ApellidosColegiado;
					Parametros[4][0]="descripcion_res";
					Parametros[4][1]=TextoResponder.getText().toString();
					Descarga descargaRespuesta= new Descarga(this.getParent(),"Enviando respuesta...", 30000,"post",url);
			        descargaRespuesta.execute(Parametros);
	    	}
	    }
	    
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        PararHebraActualizar();
	    	System.gc(); 

	    }
}
