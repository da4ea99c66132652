/*
 * Calendar tab, run as a child of a tab group reached through getParent. onCreate wires the
 * buttons, then either downloads the events once per session or shows the stored lists. The
 * download result comes to the static DescargaCompleta, which uses the static views and contexts
 * set in onCreate, so onCreate must have run first. Events are parsed with Tab3_Avisos.Avisos, so
 * rows share the avisos format and are shown with ListaAvisosAdapter.
 */
package com.alririx.wms.odo.tab1;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solvalio.android.eMMa;
import com.alririx.wms.alertas.AlertasAndroid;
import com.alririx.wms.obtenerDatosPhp.Descarga;
import com.alririx.wms.odo.Login;
import com.alririx.wms.odo.R;
import com.alririx.wms.odo.almacen.AlmacenDatos;
import com.alririx.wms.odo.tab3.ListaAvisosAdapter;
import com.alririx.wms.odo.tab3.Tab3_Avisos;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calendario: descarga una vez por sesión los eventos del Consejo y del colegio del colegiado y
 * lista los del botón elegido (Consejo o Colegio).
 */
public class Tab1_Calendario extends Activity {
	ImageView BotonSalir;
	/**
	 * Views and contexts are static so the static callback and MostrarCalendario can reach them;
	 * each onCreate overwrites them.
	 */
	static Button Consejo;
	static Button Colegio;
	static ListView Lista=null;
	/**
	 * contexto is the parent activity, used for alerts; contexto2 is this activity, used for the
	 * list adapters.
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
				// If "Consejo" or "Colegio" is missing, JSONException leaves DatosCalendario at 0,
				// so the next onCreate downloads again. The Consejo list may already be replaced
				// by then.
				AlmacenDatos.ListaCalendarioConsejo=Tab3_Avisos.Avisos(object.getJSONArray("Consejo"));
				AlmacenDatos.ListaCalendarioColegios=Tab3_Avisos.Avisos(object.getJSONArray("Colegio"));
				// For example, 3 Consejo events and 5 Colegio events give 8.
				AlmacenDatos.LongitudCalendario=AlmacenDatos.ListaCalendarioConsejo.size()+AlmacenDatos.ListaCalendarioColegios.size();
				// The flag is set only after both lists parsed, which stops further downloads this
				// session.
				AlmacenDatos.DatosCalendario=1;
				MostrarCalendario();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			AlertasAndroid.MostrarAlerta(contexto, "Servidor no está disponible, intentelo de nuevo", "Calendario", "Aceptar",null,1);
			break;
		case 2:
			AlertasAndroid.MostrarAlerta(contexto, "Tiempo de espera de la conexión exedido.", "Calendario", "Aceptar",null,1);
			break;
		case 3:
			AlertasAndroid.MostrarAlerta(contexto, "Sin Conexión de datos.", "Calendario", "Aceptar",null,1);
			break;
		case 4:
			AlertasAndroid.MostrarAlerta(contexto, "Tiempo de espera de la conexión exedido.", "Calendario", "Aceptar",null,1);
			break;
		}
	}

	/** Lista los eventos del botón elegido y lo marca */
	static void MostrarCalendario(){
		// The chosen button turns red and the other grey. The choice lives in AlmacenDatos, so it
		// survives the activity being recreated.
		Consejo.setBackgroundResource(AlmacenDatos.OpcionCalendarioSeleccionada==0 ? R.color.rojo : R.color.gris);
		Colegio.setBackgroundResource(AlmacenDatos.OpcionCalendarioSeleccionada==1 ? R.color.rojo : R.color.gris);
		// Before the data arrives, the buttons still switch colour but the list is left empty.
		if(AlmacenDatos.DatosCalendario==1){
			if(AlmacenDatos.OpcionCalendarioSeleccionada==0){
				Lista.setAdapter(new ListaAvisosAdapter(contexto2, AlmacenDatos.ListaCalendarioConsejo));
			}else{
				Lista.setAdapter(new ListaAvisosAdapter(contexto2, AlmacenDatos.ListaCalendarioColegios));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tab1_calendario);

		// Alerts and the exit dialog are built on the parent activity rather than this child.
		contexto=getParent();
		contexto2=this;

		Lista=(ListView)findViewById(R.id.Lista);
		BotonSalir=(ImageView)findViewById(R.id.BotonSalir);
		Consejo=(Button)findViewById(R.id.Consejo);
		Colegio=(Button)findViewById(R.id.Colegio);

		// reajustes para la pantalla
		double tamanioMargenListado=AlmacenDatos.AltoPantalla/18;
		// With AltoPantalla 1800 the margin is 100 px, or 50 px when the width is over 768.
		if(AlmacenDatos.AnchoPantalla > 768){
			tamanioMargenListado=tamanioMargenListado/2;
		}
		// Height 0 with weight 1 makes the list fill the space the other views leave.
		LinearLayout.LayoutParams lp_lista=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0, 1.0f);
		lp_lista.setMargins((int)tamanioMargenListado, (int)tamanioMargenListado, (int)tamanioMargenListado, (int)tamanioMargenListado);
		Lista.setLayoutParams(lp_lista);

		Consejo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlmacenDatos.OpcionCalendarioSeleccionada=0;
				MostrarCalendario();
			}});

		Colegio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlmacenDatos.OpcionCalendarioSeleccionada=1;
				MostrarCalendario();
			}});

		BotonSalir.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Builder dlgAlert = new AlertDialog.Builder(getParent());
				dlgAlert.setMessage("¿Desea abandonar la sesión?");
				dlgAlert.setTitle("Desconectar");
				dlgAlert.setPositiveButton("Si",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Marks the logout; Login clears the flag again on the next successful
						// login.
						AlmacenDatos.AbandonarSesion=1;
						eMMa.trackEvent(Tab1_Calendario.this, "3c18bfc7781b29bae5916acae7a0ba7d");
						// Login is started from the parent and this tab finishes. Login refills
						// AlmacenDatos and resets DatosCalendario, so the next session downloads
						// again.
						startActivity(new Intent (getParent(),Login.class));
						finish();
					}});
				dlgAlert.setNegativeButton("No",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling keeps the session, setting the flag back to 0.
						AlmacenDatos.AbandonarSesion=0;
					}});
				dlgAlert.show();
			}});

		// Una descarga por sesión; después se lista lo guardado
		if(AlmacenDatos.DatosCalendario==0){
			ObtenerCalendario();
		}else{
			MostrarCalendario();
		}
	}

	public void ObtenerCalendario() {
		String urlCalendario = getParent().getString(R.string.Url_Calendario);
		// Requires Login to have set NumeroColegiado; the events returned are for that colegiado's
		// colegio.
		String parametrosCalendario[][]={{"num_colegiado",AlmacenDatos.NumeroColegiado}};

		Descarga descargaCalendario = new Descarga(getParent(), "Descargando...",30000,"post",urlCalendario);
		descargaCalendario.execute(parametrosCalendario);
	}
}
