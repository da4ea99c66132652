/*
 * Newsletter tab, run inside the tab group like the calendar. onCreate either downloads the news
 * once per session or lists what is stored. The static DescargaCompleta fills four parallel arrays
 * in AlmacenDatos, and MostrarNewsletter and the item click both index them by list position. It
 * reaches the list and contexts through the static fields set in onCreate.
 */
package com.alririx.wms.odo.tab2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvalio.android.eMMa;
import com.alririx.wms.alertas.AlertasAndroid;
import com.alririx.wms.obtenerDatosPhp.Descarga;
import com.alririx.wms.odo.Login;
import com.alririx.wms.odo.R;
import com.alririx.wms.odo.almacen.AlmacenDatos;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Newsletter: descarga una vez por sesión las noticias (titular, fecha, fuente y url) y al
 * pulsar una abre su url.
 */
public class Tab2_Newsletter extends Activity {
	ImageView BotonSalir;
	static ListView Lista=null;
	/**
	 * contexto is the parent activity, for alerts; contexto2 is this activity, for the adapter and
	 * inflating cells.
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
				JSONArray newsletterJSONARRAY=object.getJSONArray("Newsletter");

				int longitud=newsletterJSONARRAY.length();
				// All four arrays are recreated with the same length, so any position valid for
				// titles is valid for url, date and source.
				AlmacenDatos.ArrayUrl=new String[longitud];
				AlmacenDatos.ArrayTitular=new String[longitud];
				AlmacenDatos.ArrayFecha=new String[longitud];
				AlmacenDatos.ArrayFuente=new String[longitud];
				for (int i = 0; i < longitud; i++) {
					JSONObject noticia = newsletterJSONARRAY.getJSONObject(i);
					AlmacenDatos.ArrayUrl[i]=noticia.getString("url");
					AlmacenDatos.ArrayTitular[i]=noticia.getString("titular");
					AlmacenDatos.ArrayFecha[i]=noticia.getString("fecha");
					AlmacenDatos.ArrayFuente[i]=noticia.getString("fuente");
				}
				AlmacenDatos.LongitudNewsletter=longitud;
				// Set only after every item parsed. A JSONException on any item leaves the flag at
				// 0, so the next onCreate downloads again.
				AlmacenDatos.DatosNewsletter=1;
				MostrarNewsletter();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			AlertasAndroid.MostrarAlerta(contexto, "Servidor no está disponible, intentelo de nuevo", "Newsletter", "Aceptar",null,1);
			break;
		case 2:
			AlertasAndroid.MostrarAlerta(contexto, "Tiempo de espera de la conexión exedido.", "Newsletter", "Aceptar",null,1);
			break;
		case 3:
			AlertasAndroid.MostrarAlerta(contexto, "Sin Conexión de datos.", "Newsletter", "Aceptar",null,1);
			break;
		case 4:
			AlertasAndroid.MostrarAlerta(contexto, "Tiempo de espera de la conexión exedido.", "Newsletter", "Aceptar",null,1);
			break;
		}
	}

	/** Lista titular, fecha y fuente de cada noticia */
	static void MostrarNewsletter(){
		// The titles array only sets the row count; getView fills each cell from all four arrays
		// at the same position.
		Lista.setAdapter(new ArrayAdapter<String>(contexto2, R.layout.celda_newsletter, AlmacenDatos.ArrayTitular){
			public View getView(int posicion, View convertView, ViewGroup parent) {
				View celda=LayoutInflater.from(contexto2).inflate(R.layout.celda_newsletter, null);

				//Tamaño de la fuente de la celda
				double tamanioTextoTitular=AlmacenDatos.AnchoPantalla/23;
				double tamanioTextoFecha=AlmacenDatos.AnchoPantalla/29;
				// For example, width 667 gives 29 and 23 px, then halved to 14.5 and 11.5 because
				// 667 is over 640.
				if (AlmacenDatos.AnchoPantalla>640){
					tamanioTextoTitular=tamanioTextoTitular/2;
					tamanioTextoFecha=tamanioTextoFecha/2;
				}

				TextView TextoTitulo=(TextView)celda.findViewById(R.id.TextoTitulo);
				TextView TextoFecha=(TextView)celda.findViewById(R.id.TextoFecha);
				TextView TextoFuente=(TextView)celda.findViewById(R.id.TextoFuente);
				// Sizes are in pixels because they come straight from the pixel width.
				TextoTitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)tamanioTextoTitular);
				TextoFecha.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)tamanioTextoFecha);
				TextoFuente.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)tamanioTextoFecha);
				TextoTitulo.setText(AlmacenDatos.ArrayTitular[posicion]);
				TextoFecha.setText(AlmacenDatos.ArrayFecha[posicion]);
				TextoFuente.setText(AlmacenDatos.ArrayFuente[posicion]);
				return celda;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tab2_newsletter);

		contexto=getParent();
		contexto2=this;

		Lista=(ListView)findViewById(R.id.Lista);
		BotonSalir=(ImageView)findViewById(R.id.BotonSalir);

		// reajustes para la pantalla
		double tamanioMargenListado=AlmacenDatos.AltoPantalla/18;
		if(AlmacenDatos.AnchoPantalla > 768){
			tamanioMargenListado=tamanioMargenListado/2;
		}
		LinearLayout.LayoutParams lp_lista=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0, 1.0f);
		lp_lista.setMargins((int)tamanioMargenListado, (int)tamanioMargenListado, (int)tamanioMargenListado, (int)tamanioMargenListado);
		Lista.setLayoutParams(lp_lista);

		// Abre la noticia pulsada
		Lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> acceso, View view, int position, long id){
				// ACTION_VIEW lets whatever app handles the URL open it. An item without a valid
				// URL may leave no app to handle it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AlmacenDatos.ArrayUrl[position])));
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
						eMMa.trackEvent(Tab2_Newsletter.this, "3c18bfc7781b29bae5916acae7a0ba7d");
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

		// Una descarga por sesión; después se lista lo guardado
		if(AlmacenDatos.DatosNewsletter==0){
			ObtenerNewsletter();
		}else{
			MostrarNewsletter();
		}
	}

	public void ObtenerNewsletter() {
		String urlNewsletter = getParent().getString(R.string.Url_Newsletter);
		// No parameters: unlike calendar and avisos, the newsletter does not depend on the
		// colegiado.
		String parametrosNewsletter[][]=null;

		Descarga descargaNewsletter = new Descarga(getParent(), "Descargando...",30000,"get",urlNewsletter);
		descargaNewsletter.execute(parametrosNewsletter);
	}
}
