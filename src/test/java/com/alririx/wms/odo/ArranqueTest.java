/*
 * Boots the app under Robolectric against a fresh test Servidor for each test. One test finds the
 * launcher activity through the package manager, builds it and dumps every visible text in its
 * view tree, then checks the login fields. The other fills the AlmacenDatos statics, builds
 * Principal, drains the main looper and reads the interstitial's private flag by reflection.
 */
package com.alririx.wms.odo;

import servidor.Servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alririx.wms.odo.almacen.AlmacenDatos;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * El arranque: la actividad de lanzamiento del manifiesto contra el servidor de pruebas (imprime lo
 * que muestra la pantalla: `mvn -B test -Dtest=ArranqueTest`), y Principal con sus pestañas.
 */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

	Servidor servidor;

	@Before
	public void arrancar() throws Exception {
		servidor = Servidor.arrancar(8089);
	}

	@After
	public void parar() {
		servidor.parar();
	}

	@Test
	public void laActividadDeLanzamientoAbreConSusCampos() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Resolves the activity the manifest marks as launcher, so the test follows the manifest
		// instead of a fixed class; null here means there is no launcher entry.
		Intent lanzar = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull(lanzar);
		// asSubclass fails at once with ClassCastException if the launcher component is not an
		// Activity.
		Class<? extends Activity> clase = Class.forName(lanzar.getComponent().getClassName()).asSubclass(Activity.class);
		Activity pantalla = Robolectric.buildActivity(clase, lanzar).setup().get();
		StringBuilder texto = new StringBuilder();
		imprimir(pantalla.getWindow().getDecorView(), texto);
		System.out.println(clase.getSimpleName() + ":\n" + texto);
		assertTrue(texto.toString().contains("Entrar"));
		assertNotNull(pantalla.findViewById(R.id.TextoUsuario));
		assertNotNull(pantalla.findViewById(R.id.TextoContrasenia));
	}

	/**
	 * Depth-first walk that appends one line per visible TextView, giving its text or, when the
	 * text is empty, its hint. The early return skips a hidden view's whole subtree, so children
	 * of an invisible or gone group never print.
	 */
	static void imprimir(View vista, StringBuilder texto) {
		if (vista.getVisibility() != View.VISIBLE) {
			return;
		}
		if (vista instanceof TextView) {
			TextView t = (TextView) vista;
			texto.append("  [").append(vista.getClass().getSimpleName()).append("] ")
					.append(t.getText().length() > 0 ? t.getText() : t.getHint()).append('\n');
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				imprimir(((ViewGroup) vista).getChildAt(i), texto);
			}
		}
	}

	@Test
	public void principalAbreConSusCuatroPestaniasYElIntersticial() throws Exception {
		DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// These are static fields shared across tests, so they must hold values before setup runs
		// onCreate in buildActivity.
		AlmacenDatos.metrics = metrics;
		AlmacenDatos.AnchoPantalla = metrics.widthPixels;
		AlmacenDatos.AltoPantalla = metrics.heightPixels;
		AlmacenDatos.contextGeneral = RuntimeEnvironment.getApplication();
		AlmacenDatos.CodigoColegiado = "28";
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		// Runs the tasks that setup posted to the main looper, so tab selection and the
		// interstitial settle before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(principal.getTabHost().getTabWidget().getTabCount() >= 4);
		assertEquals(2, principal.getTabHost().getCurrentTab());
		// Private fields are read by reflection: mInterstitial on Principal, then mostrado on
		// whatever class that object turns out to be.
		Field campo = Principal.class.getDeclaredField("mInterstitial");
		campo.setAccessible(true);
		Object intersticial = campo.get(principal);
		Field mostrado = intersticial.getClass().getDeclaredField("mostrado");
		mostrado.setAccessible(true);
		assertTrue(mostrado.getBoolean(intersticial));
	}
}
