/*
 * Drives Login, Principal and the tab screens under Robolectric against a local test server
 * started for each test on port 8089. Results arrive from background threads, so tests poll with
 * esperar, which also runs the main looper. pantalla reaches the screens nested inside each tab's
 * TabGroupActivity. AlmacenDatos holds the app's shared state in static fields; they are reset
 * before each test and read by the assertions. The last test checks the timeout status of the
 * three HTTP helpers against a socket that never answers.
 */
package com.alririx.wms.odo;

import servidor.Servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alririx.wms.obtenerDatosPhp.MetodoGet;
import com.alririx.wms.obtenerDatosPhp.MetodoPost;
import com.alririx.wms.obtenerDatosPhp.MetodoPostImagen;
import com.alririx.wms.odo.almacen.AlmacenDatos;
import com.alririx.wms.odo.tab3.Tab3_AvisosDetalle;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import servidor.Servidor;

/** Entrar, Calendario, Newsletter, Avisos y Salir/Desconectar contra el servidor de pruebas. */
@RunWith(RobolectricTestRunner.class)
public class AccesoTest {

	Servidor servidor;

	@Before
	public void antes() throws Exception {
		// Started fresh for every test and stopped in despues, so the port is free again for the
		// next test.
		servidor = Servidor.arrancar(8089);
		// Static fields outlive a test, so without this reset one test's tab choice or loaded
		// avisos would carry into the next. ArrayclaseAvisosConsejo must start null because tests
		// wait for it to become non-null.
		AlmacenDatos.OpcionCalendarioSeleccionada = 0;
		AlmacenDatos.OpcionAvisosSeleccionada = 0;
		AlmacenDatos.ArrayclaseAvisosConsejo = null;
	}

	@After
	public void despues() throws Exception {
		servidor.parar();
	}

	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s in all. Each round runs the main looper's queued
		// tasks so results posted from worker threads get delivered. The final assert fails the
		// test if the condition never holds.
		for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condicion.getAsBoolean());
	}

	static String mensaje() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A ProgressDialog on top maps to a fixed word, so polling keeps going while data
		// downloads. Any other dialog is read as an AlertDialog message.
		return d instanceof ProgressDialog ? "descargando" : shadowOf((AlertDialog) d).getMessage().toString();
	}

	static Intent siguiente() {
		// Each call removes the intent it returns, so two calls give two different starts. It
		// returns null when nothing was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Login pulsarEntrar(String usuario, String contrasenia) {
		// A new Login is built on every call, so repeated calls never share field contents.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.TextoUsuario)).setText(usuario);
		((EditText) login.findViewById(R.id.TextoContrasenia)).setText(contrasenia);
		login.findViewById(R.id.BotonEntrar).performClick();
		return login;
	}

	/** Entra como el colegiado de Madrid y abre Principal con el intent que Login arrancó. */
	static Principal entrar() throws InterruptedException {
		Login login = pulsarEntrar("mgarcia", "sonrisa28");
		// Login finishing is the sign that the server accepted the credentials.
		esperar(login::isFinishing);
		Intent principal = siguiente();
		assertEquals(Principal.class.getName(), principal.getComponent().getClassName());
		// Principal is built with the intent Login sent, so it sees the same extras.
		return Robolectric.buildActivity(Principal.class, principal).setup().get();
	}

	/** La pantalla raíz (o la indicada) de la pestaña con esa etiqueta. */
	static Activity pantalla(Principal p, String pestania, String id) {
		// Two levels: Principal's LocalActivityManager holds one TabGroupActivity per tab tag, and
		// each group holds its screens by ID, such as "Tab1" or "AvisoDetalle".
		TabGroupActivity grupo = (TabGroupActivity) p.getLocalActivityManager().getActivity(pestania);
		return grupo.getLocalActivityManager().getActivity(id);
	}

	static ListView lista(Activity a) {
		return (ListView) a.findViewById(R.id.Lista);
	}

	static TextView celda(ListView l, int posicion, int id) {
		// getView with a null convertView builds a new row from the adapter's current data,
		// whatever is drawn on screen.
		return (TextView) l.getAdapter().getView(posicion, null, l).findViewById(id);
	}

	@Test
	public void entraYGuardaElColegiado() throws Exception {
		Principal p = entrar();
		assertEquals("28-1043", AlmacenDatos.NumeroColegiado);
		assertEquals("C0281043", AlmacenDatos.CodigoColegiado);
		assertEquals("María", AlmacenDatos.NombreColegiado);
		assertEquals("García Ruiz", AlmacenDatos.ApellidosColegiado);
		assertEquals("50123456K", AlmacenDatos.NifColegiado);
		assertEquals("Odontólogo", AlmacenDatos.TipoColegiado);
		assertEquals(0, AlmacenDatos.AbandonarSesion);
		// A delta of 0 requires an exact match with the screen width.
		assertEquals(AlmacenDatos.metrics.widthPixels, AlmacenDatos.AnchoPantalla, 0);
		assertTrue(AlmacenDatos.AltoPantalla > 0);
		assertEquals(RuntimeEnvironment.getApplication(), AlmacenDatos.contextGeneral);
		assertFalse(p.isFinishing());

		// A second Login checks that the reminder link opens RecordarContrasenia.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.RecordarContrasenia).performClick();
		assertEquals(RecordarContrasenia.class.getName(), siguiente().getComponent().getClassName());
	}

	@Test
	public void rechazaCampoVacioSinEnviarYCredencialesErroneas() throws Exception {
		Login login = pulsarEntrar("mgarcia", "");
		// Checked right after the click with no wait, because the empty field is rejected before
		// any request is made.
		assertEquals("Introduzca usuario y contraseña.", mensaje());
		// A user name made only of blanks also counts as empty.
		login = pulsarEntrar("  ", "sonrisa28");
		assertEquals("Introduzca usuario y contraseña.", mensaje());

		login = pulsarEntrar("mgarcia", "otra");
		// Wrong credentials need a server reply, so the message is polled for.
		esperar(() -> mensaje().equals("Usuario o contraseña incorrectos."));
		assertFalse(login.isFinishing());
		assertNull(siguiente());
	}

	@Test
	public void calendarioDelConsejoYDelColegio() throws Exception {
		Principal p = entrar();
		// Selecting the tab creates its TabGroupActivity and its first screen.
		p.getTabHost().setCurrentTab(0);
		Activity calendario = pantalla(p, "Calendario", "Tab1");
		esperar(() -> AlmacenDatos.DatosCalendario == 1);
		ListView l = lista(calendario);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("Congreso nacional de odontología", celda(l, 0, R.id.TextoMensaje).getText().toString());
		assertEquals("14/03/2014", celda(l, 0, R.id.TextoFecha).getText().toString());
		// 3 matches the 2 Consejo rows shown here plus the 1 Colegio row checked below.
		assertEquals(3, AlmacenDatos.LongitudCalendario);

		// Switching to Colegio changes the same ListView's content at once, with no new download.
		calendario.findViewById(R.id.Colegio).performClick();
		assertEquals(1, AlmacenDatos.OpcionCalendarioSeleccionada);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("Curso de implantología básica", celda(l, 0, R.id.TextoMensaje).getText().toString());
		assertEquals("Madrid", AlmacenDatos.ListaCalendarioColegios.get(0)[1]);
	}

	@Test
	public void newsletterListaYAbreLaNoticia() throws Exception {
		Principal p = entrar();
		p.getTabHost().setCurrentTab(1);
		Activity newsletter = pantalla(p, "Newsletter", "Tab2");
		esperar(() -> AlmacenDatos.DatosNewsletter == 1);
		ListView l = lista(newsletter);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals(2, AlmacenDatos.LongitudNewsletter);
		assertEquals("Nuevas normas para la publicidad sanitaria", celda(l, 1, R.id.TextoTitulo).getText().toString());
		assertEquals("07/03/2014", celda(l, 1, R.id.TextoFecha).getText().toString());
		assertEquals("Diario Sanitario", celda(l, 1, R.id.TextoFuente).getText().toString());

		// Clicking position 1 opens that news item's link through an ACTION_VIEW intent.
		l.performItemClick(null, 1, 0);
		Intent abrir = siguiente();
		assertEquals(Intent.ACTION_VIEW, abrir.getAction());
		assertEquals("http://www.example.org/noticias/2", abrir.getDataString());
	}

	@Test
	public void avisoAbiertoQuedaLeido() throws Exception {
		Principal p = entrar();
		Activity avisos = pantalla(p, "Avisos", "Tab3");
		esperar(() -> AlmacenDatos.ArrayclaseAvisosConsejo != null);
		ListView l = lista(avisos);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("Renovación del seguro de responsabilidad civil", celda(l, 0, R.id.TextoMensaje).getText().toString());

		avisos.findViewById(R.id.Colegio).performClick();
		assertEquals(1, l.getAdapter().getCount());
		TextView titulo = celda(l, 0, R.id.TextoMensaje);
		assertEquals("Cuota colegial del primer trimestre", titulo.getText().toString());
		// "0" marks an aviso as unread, and unread rows are drawn bold.
		assertEquals("0", AlmacenDatos.ArrayclaseAvisosColegio.get(0).getLeido());
		assertEquals(Typeface.BOLD, titulo.getTypeface().getStyle());

		l.performItemClick(null, 0, 0);
		Activity detalle = pantalla(p, "Avisos", "AvisoDetalle");
		assertTrue(detalle instanceof Tab3_AvisosDetalle);
		assertEquals("El cargo de la cuota se hará el día 15.", ((TextView) detalle.findViewById(R.id.TextoDescripcion)).getText().toString());

		detalle.findViewById(R.id.BotonVolver).performClick();
		// Volver marks the aviso as read asynchronously, so the test waits for "1" before checking
		// the row again.
		esperar(() -> "1".equals(AlmacenDatos.ArrayclaseAvisosColegio.get(0).getLeido()));
		Activity otraVez = pantalla(p, "Avisos", "Tab3");
		titulo = celda(lista(otraVez), 0, R.id.TextoMensaje);
		assertEquals("Cuota colegial del primer trimestre", titulo.getText().toString());
		// A row that is not bold may have no typeface at all, so null also passes.
		assertTrue(titulo.getTypeface() == null || titulo.getTypeface().getStyle() == Typeface.NORMAL);
	}

	@Test
	public void salirPreguntaYDesconectarVuelveALogin() throws Exception {
		Principal p = entrar();
		p.getTabHost().setCurrentTab(0);
		TabGroupActivity grupo = (TabGroupActivity) p.getLocalActivityManager().getActivity("Calendario");
		esperar(() -> AlmacenDatos.DatosCalendario == 1);
		// The back key goes to the tab group, which asks before leaving.
		grupo.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("¿Desea salir de la aplicación?", mensaje());
		// The negative button keeps the app open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(p.isFinishing());

		View salir = pantalla(p, "Calendario", "Tab1").findViewById(R.id.BotonSalir);
		salir.performClick();
		assertEquals("¿Desea abandonar la sesión?", mensaje());
		// The positive button ends the session: AbandonarSesion becomes 1, Login is started and
		// Principal finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, AlmacenDatos.AbandonarSesion);
		assertEquals(Login.class.getName(), siguiente().getComponent().getClassName());
		assertTrue(p.isFinishing());
		// No other dialog appeared after the confirmation.
		assertEquals("¿Desea abandonar la sesión?", mensaje());
	}

	@Test
	public void desconectarDesdeElDetalleCierraLasPestanias() throws Exception {
		Principal p = entrar();
		esperar(() -> AlmacenDatos.ArrayclaseAvisosConsejo != null);
		lista(pantalla(p, "Avisos", "Tab3")).performItemClick(null, 1, 0);
		// Salir on the detail screen closes all of Principal, not just the Avisos tab.
		pantalla(p, "Avisos", "AvisoDetalle").findViewById(R.id.BotonSalir).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Login.class.getName(), siguiente().getComponent().getClassName());
		assertTrue(p.isFinishing());
		assertEquals("¿Desea abandonar la sesión?", mensaje());
	}

	@Test
	public void servidorQueNoRespondeDaTiempoExcedido() throws Exception {
		// Acepta la conexión y nunca contesta.
		ExecutorService hilo = Executors.newSingleThreadExecutor();
		// Port 0 picks a free port. The backlog lets the connection complete even though accept is
		// never called, so the client connects and then waits for a reply that never comes.
		try (ServerSocket mudo = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			String url = "http://127.0.0.1:" + mudo.getLocalPort() + "/consultas";
			String[][] campos = { { "num_colegiado", "28-1043", "0" } };
			for (Callable<String[]> peticion : List.<Callable<String[]>>of(
					() -> MetodoGet.getStringGet(RuntimeEnvironment.getApplication(), url, 1000),
					() -> MetodoPost.getStringPost(RuntimeEnvironment.getApplication(), campos, url, 1000),
					() -> MetodoPostImagen.getStringPost(RuntimeEnvironment.getApplication(), campos, url, 1000))) {
				// Each helper gets a 1000 ms timeout and must return status "4". The 10 s bound on
				// get only guards against a helper that does not honour its timeout.
				assertEquals("4", hilo.submit(peticion).get(10, TimeUnit.SECONDS)[0]);
			}
		} finally {
			// shutdownNow interrupts any call still stuck, so its thread does not outlive the
			// test.
			hilo.shutdownNow();
		}
	}
}
