/*
 * Start screen that checks the user's credentials against the server. Tapping the button validates
 * the fields and posts them through Descarga, which shows a progress dialog. The answer comes back
 * to DescargaCompleta, the AsyncTaskEscuchaCompletada callback. On acceptance it fills
 * AlmacenDatos with the colegiado's data, the screen metrics and the application context, and
 * resets the per-session flags. It then opens Principal and closes itself, so the back key does
 * not return to this screen.
 */
package com.alririx.wms.odo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alririx.wms.alertas.AlertasAndroid;
import com.alririx.wms.obtenerDatosPhp.AsyncTaskEscuchaCompletada;
import com.alririx.wms.obtenerDatosPhp.Descarga;
import com.alririx.wms.odo.almacen.AlmacenDatos;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pantalla de entrada (la de arranque): envía usuario y contraseña a Url_Login y, si el servidor
 * los acepta, guarda los datos del colegiado en AlmacenDatos y abre Principal.
 */
public class Login extends Activity implements AsyncTaskEscuchaCompletada {

	EditText TextoUsuario;
	EditText TextoContrasenia;
	Button BotonEntrar;
	TextView RecordarContrasenia;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.login);

		TextoUsuario=(EditText)findViewById(R.id.TextoUsuario);
		TextoContrasenia=(EditText)findViewById(R.id.TextoContrasenia);
		BotonEntrar=(Button)findViewById(R.id.BotonEntrar);
		RecordarContrasenia=(TextView)findViewById(R.id.RecordarContrasenia);

		BotonEntrar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The user name is trimmed but the password is not, so leading or trailing spaces
				// in the password are sent as typed.
				String usuario=TextoUsuario.getText().toString().trim();
				String contrasenia=TextoContrasenia.getText().toString();

				// Sin usuario o sin contraseña no se envía nada
				if(usuario.length()==0 || contrasenia.length()==0){
					AlertasAndroid.MostrarAlerta(Login.this, "Introduzca usuario y contraseña.", "Login", "Aceptar",null,1);
				}else{
					// Each inner pair is {field name, value} for the POST body.
					String parametrosLogin[][]={{"usuario",usuario},{"contrasenia",contrasenia}};
					Descarga descargaLogin = new Descarga(Login.this, "Descargando...",30000,"post",getString(R.string.Url_Login));
					descargaLogin.execute(parametrosLogin);
				}
			}});

		RecordarContrasenia.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Login.this,RecordarContrasenia.class));
			}});
	}

	/**
	 * result[0] como en Tab4_Interconsulta: 0 trae el JSON en result[1] ("Login" 1 con los datos
	 * del colegiado, o 0 si el servidor rechaza las credenciales), 1 a 4 son errores de conexión.
	 */
	public void DescargaCompleta(String[] result) {

		int tipo=Integer.parseInt(result[0]);

		switch(tipo){

		case 0:
			try {
				JSONObject object = new JSONObject(result[1]);

				// "Login" is compared as the string "1"; any other value shows the rejection
				// alert. A missing key throws JSONException, which is only printed, so the user
				// then sees no message.
				if(object.getString("Login").equals("1")){
					AlmacenDatos.NumeroColegiado=object.getString("num_colegiado");
					AlmacenDatos.CodigoColegiado=object.getString("codigo_colegiado");
					AlmacenDatos.NombreColegiado=object.getString("nombre");
					AlmacenDatos.ApellidosColegiado=object.getString("apellidos");
					AlmacenDatos.NifColegiado=object.getString("nif");
					AlmacenDatos.TipoColegiado=object.getString("tipo");

					// Screen size is stored once per session, and the tabs derive margins and text
					// sizes from it, for example AltoPantalla/18 for list margins.
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					AlmacenDatos.metrics=metrics;
					AlmacenDatos.AltoPantalla= metrics.heightPixels;
					AlmacenDatos.AnchoPantalla= metrics.widthPixels;

					// The application context is stored instead of this Activity, which finishes a
					// few lines below. Actualizar reads resources through it later.
					AlmacenDatos.contextGeneral=getApplicationContext();
					// The tabs set this to 1 when the user logs out; a new login clears it.
					AlmacenDatos.AbandonarSesion=0;
					// El calendario y la newsletter se descargan una vez por sesión
					AlmacenDatos.DatosCalendario=0;
					AlmacenDatos.DatosNewsletter=0;

					startActivity(new Intent(this,Principal.class));
					// Removes Login from the back stack once Principal is started.
					finish();
				}else{
					AlertasAndroid.MostrarAlerta(this, "Usuario o contraseña incorrectos.", "Login", "Aceptar",null,1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case 1:
			AlertasAndroid.MostrarAlerta(this, "Servidor no está disponible, intentelo de nuevo", "Login", "Aceptar",null,1);
			break;

		case 2:
			AlertasAndroid.MostrarAlerta(this, "Tiempo de espera de la conexión exedido.", "Login", "Aceptar",null,1);
			break;

		case 3:
			AlertasAndroid.MostrarAlerta(this, "Sin Conexión de datos.", "Login", "Aceptar",null,1);
			break;

		// Codes 2 and 4 show the same timeout message.
		case 4:
			AlertasAndroid.MostrarAlerta(this, "Tiempo de espera de la conexión exedido.", "Login", "Aceptar",null,1);
			break;
		}
	}
}
