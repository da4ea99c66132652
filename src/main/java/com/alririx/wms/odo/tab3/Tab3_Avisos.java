/*
 * Avisos tab inside the tab group; unlike the calendar, it downloads on every onCreate. The static
 * DescargaCompleta parses both lists and collects every id for BaseDatos. It then reads each
 * aviso's read state while the database is open, builds ClaseAvisos lists and shows the chosen
 * one. A tap stores the list and position in AlmacenDatos and opens Tab3_AvisosDetalle as a child
 * of the tab group.
 */
package com.alririx.wms.odo.tab3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solvalio.android.eMMa;
import com.alririx.wms.alertas.AlertasAndroid;
import com.alririx.wms.obtenerDatosPhp.Descarga;
import com.alririx.wms.odo.Login;
import com.alririx.wms.odo.R;
import com.alririx.wms.odo.TabGroupActivity;
import com.alririx.wms.odo.almacen.AlmacenDatos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Avisos: descarga los avisos del Consejo y del colegio del colegiado, guarda sus ids en la base
 * de datos (visto 0 los nuevos) y lista los del botón elegido marcando los no leídos; al pulsar uno
 * abre su detalle, que lo marca como leído.
 */
public class Tab3_Avisos extends Activity {
	ImageView BotonSalir;
	static Button Consejo;
	static Button Colegio;
	static ListView Lista=null;
	/**
	 * contexto is the parent activity, for alerts; contexto2 is this activity, for the adapters.
	 */
	static Context contexto,contexto2;

	/**
	 * result[0] como en Tab4_Interconsulta: 0 trae el JSON en result[1], 1 servidor no disponible,
	 * 2 y 4 tiempo de espera, 3 sin conexión.
	 */
	public static void DescargaCompleta(String[] result){

		int tipo=Integer.parseInt(result[0]);

		switch(tipo){

		case 0:
			try {
				JSONObject object = new JSONObject(result[1]);
				// A missing key throws JSONException and stops processing. The Consejo list may
				// already be replaced while the read states are not.
				AlmacenDatos.ListaAvisosConsejo=Avisos(object.getJSONArray("Consejo"));
				AlmacenDatos.ListaAvisosColegios=Avisos(object.getJSONArray("Colegio"));

				// Guarda los ids de los avisos (los nuevos sin leer)
				AlmacenDatos.ArrayIDsAvisos=new ArrayList<String>();
				for(String[] aviso : AlmacenDatos.ListaAvisosConsejo){
					AlmacenDatos.ArrayIDsAvisos.add(aviso[0]);
				}
				for(String[] aviso : AlmacenDatos.ListaAvisosColegios){
					AlmacenDatos.ArrayIDsAvisos.add(aviso[0]);
				}
				BaseDatos ManejoBaseDatos=new BaseDatos();
				ManejoBaseDatos.InsertarBD();

				// Lee si cada aviso está leído
				ManejoBaseDatos.abrirBD();
				AlmacenDatos.ArrayclaseAvisosConsejo=ClasesAvisos(ManejoBaseDatos, AlmacenDatos.ListaAvisosConsejo);
				AlmacenDatos.ArrayclaseAvisosColegio=ClasesAvisos(ManejoBaseDatos, AlmacenDatos.ListaAvisosColegios);
				ManejoBaseDatos.CerrarBD();

				MostrarAvisos();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			AlertasAndroid.MostrarAlerta(contexto, "Servidor no está disponible, intentelo de nuevo", "Avisos", "Aceptar",null,1);
			break;
		case 2:
			AlertasAndroid.MostrarAlerta(contexto, "Tiempo de espera de la conexión exedido.", "Avisos", "Aceptar",null,1);
			break;
		case 3:
			AlertasAndroid.MostrarAlerta(contexto, "Sin Conexión de datos.", "Avisos", "Aceptar",null,1);
			break;
		case 4:
			AlertasAndroid.MostrarAlerta(contexto, "Tiempo de espera de la conexión exedido.", "Avisos", "Aceptar",null,1);
			break;
		}
	}

	/**
	 * Filas 0 id, 1 colegio, 2 título, 3 fecha, 4 descripción, como las lee Tab3_AvisosDetalle (los
	 * eventos del calendario tienen las mismas)
	 */
	public static ArrayList<String[]> Avisos(JSONArray avisosJSONARRAY) throws JSONException{
		// Every aviso needs all five keys; a missing one throws to the caller.
		ArrayList<String[]> avisos=new ArrayList<String[]>();
		for (int i = 0; i < avisosJSONARRAY.length(); i++) {
			JSONObject aviso = avisosJSONARRAY.getJSONObject(i);
			avisos.add(new String[]{aviso.getString("id"),aviso.getString("colegio"),aviso.getString("titulo"),aviso.getString("fecha"),aviso.getString("descripcion")});
		}
		return avisos;
	}

	static ArrayList<ClaseAvisos> ClasesAvisos(BaseDatos ManejoBaseDatos, ArrayList<String[]> avisos){
		ArrayList<ClaseAvisos> clases=new ArrayList<ClaseAvisos>();
		for(String[] aviso : avisos){
			// The sixth argument is what leerBD returns for that id, the read state
			// ListaAvisosAdapter_v2 uses to mark unread rows.
			clases.add(new ClaseAvisos(aviso[0],aviso[1],aviso[2],aviso[3],aviso[4],ManejoBaseDatos.leerBD(aviso[0])));
		}
		return clases;
	}

	/** Lista los avisos del botón elegido y lo marca */
	static void MostrarAvisos(){
		Consejo.setBackgroundResource(AlmacenDatos.OpcionAvisosSeleccionada==0 ? R.color.rojo : R.color.gris);
		Colegio.setBackgroundResource(AlmacenDatos.OpcionAvisosSeleccionada==1 ? R.color.rojo : R.color.gris);
		// Null until the first successful download, so the buttons only change colour until then.
		if(AlmacenDatos.ArrayclaseAvisosConsejo!=null){
			if(AlmacenDatos.OpcionAvisosSeleccionada==0){
				Lista.setAdapter(new ListaAvisosAdapter_v2(contexto2, R.layout.celdaavisoscalendario, AlmacenDatos.ArrayclaseAvisosConsejo));
			}else{
				Lista.setAdapter(new ListaAvisosAdapter_v2(contexto2, R.layout.celdaavisoscalendario, AlmacenDatos.ArrayclaseAvisosColegio));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tab3_avisos);

		contexto=getParent();
		contexto2=this;

		Lista=(ListView)findViewById(R.id.Lista);
		BotonSalir=(ImageView)findViewById(R.id.BotonSalir);
		Consejo=(Button)findViewById(R.id.Consejo);
		Colegio=(Button)findViewById(R.id.Colegio);

		// reajustes para la pantalla
		double tamanioMargenListado=AlmacenDatos.AltoPantalla/18;
		if(AlmacenDatos.AnchoPantalla > 768){
			tamanioMargenListado=tamanioMargenListado/2;
		}
		LinearLayout.LayoutParams lp_lista=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0, 1.0f);
		lp_lista.setMargins((int)tamanioMargenListado, (int)tamanioMargenListado, (int)tamanioMargenListado, (int)tamanioMargenListado);
		Lista.setLayoutParams(lp_lista);

		Consejo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlmacenDatos.OpcionAvisosSeleccionada=0;
				MostrarAvisos();
			}});

		Colegio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlmacenDatos.OpcionAvisosSeleccionada=1;
				MostrarAvisos();
			}});

		// Abre el detalle del aviso pulsado
		Lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> acceso, View view, int position, long id){
				if(AlmacenDatos.OpcionAvisosSeleccionada==0){
					// The detail screen reads ListaDetalleAvisos at PosicionAviso. The position
					// matches because the shown ClaseAvisos list was built from this same list in
					// the same order.
					AlmacenDatos.ListaDetalleAvisos=AlmacenDatos.ListaAvisosConsejo;
				}else{
					AlmacenDatos.ListaDetalleAvisos=AlmacenDatos.ListaAvisosColegios;
				}
				AlmacenDatos.PosicionAviso=position;

				Intent AvisoDetalle = new Intent(getParent(),Tab3_AvisosDetalle.class);
				// startChildActivity keeps the detail inside the tab. getParent must be a
				// TabGroupActivity or the cast fails.
				AvisoDetalle.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((TabGroupActivity) getParent()).startChildActivity("AvisoDetalle", AvisoDetalle);
			}});

		BotonSalir.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Builder dlgAlert = new AlertDialog.Builder(getParent());
				dlgAlert.setMessage("¿Desea abandonar la sesión?");
				dlgAlert.setTitle("Desconectar");
				dlgAlert.setPositiveButton("Si",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Same logout flow as the other tabs: the flag is set, the event is
						// tracked through eMMa, then Login starts from the parent and this tab
						// finishes.
						AlmacenDatos.AbandonarSesion=1;
						eMMa.trackEvent(Tab3_Avisos.this, "3c18bfc7781b29bae5916acae7a0ba7d");
						startActivity(new Intent (getParent(),Login.class));
						finish();
					}});
				dlgAlert.setNegativeButton("No",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling keeps the session.
						AlmacenDatos.AbandonarSesion=0;
					}});
				dlgAlert.show();
			}});

		// No per-session flag here, so each visit refreshes both the avisos and their read states.
		ObtenerAvisos();
	}

	public void ObtenerAvisos() {
		String urlAvisos = getParent().getString(R.string.Url_Avisos);
		// Requires Login to have set NumeroColegiado.
		String parametrosAvisos[][]={{"num_colegiado",AlmacenDatos.NumeroColegiado}};

		Descarga descargaAvisos = new Descarga(getParent(), "Descargando...",30000,"post",urlAvisos);
		descargaAvisos.execute(parametrosAvisos);
	}
}
