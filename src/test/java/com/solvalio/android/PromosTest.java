/*
 * Drives the app's promotion features and push handling against a local test server on port 8089.
 * Each test builds an activity, triggers the promo or push calls, then drains the work they start.
 * Draining has two halves: AsyncTask work held in a paused executor, and the main-looper callbacks
 * that handle the replies. Results are checked in two places, the resulting views and dialogs, and
 * the server's own private records, read by reflection through campo. Every test depends on
 * arrancar having run first, so that the server is up and AsyncTask is redirected.
 */
package com.solvalio.android;

import servidor.Servidor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alririx.wms.odo.Principal;
import com.alririx.wms.odo.R;
import com.alririx.wms.odo.almacen.AlmacenDatos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import servidor.Servidor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Promos de eMMa (webview, pestaña, fragment) y push de eMMa, contra el servidor de pruebas. */
@RunWith(RobolectricTestRunner.class)
public class PromosTest {

	Servidor servidor;
	/**
	 * AsyncTask work queued here does not run until runAll is called, so a test decides exactly
	 * when background requests go out.
	 */
	PausedExecutorService tareas = new PausedExecutorService();

	@Before
	public void arrancar() throws Exception {
		servidor = Servidor.arrancar(8089);
		// Routes every AsyncTask in the test through tareas instead of Robolectric's default
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(tareas);
	}

	@After
	public void parar() throws Exception {
		// The override is cleared before the server stops, so later tests are not left with this
		// test's paused executor.
		ShadowPausedAsyncTask.overrideExecutor(null);
		servidor.parar();
	}

	/** Ejecuta las tareas pendientes y lo que dejan en el hilo principal, hasta que no quede nada. */
	void pasar() {
		// Eight fixed rounds, because a background task can post main-thread work that queues
		// another task, and the reverse; a chain deeper than eight hops would stay pending.
		for (int i = 0; i < 8; i++) {
			tareas.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Reads a private field of the running Servidor by reflection; an unknown name throws
	 * NoSuchFieldException, which fails the test.
	 */
	Object campo(String nombre) throws Exception {
		Field f = Servidor.class.getDeclaredField(nombre);
		f.setAccessible(true);
		return f.get(servidor);
	}

	Principal abrirPrincipal() {
		Context app = RuntimeEnvironment.getApplication();
		// The static screen metrics, code and context are set before the activity is built, so
		// they are already in place when its setup runs.
		AlmacenDatos.metrics = app.getResources().getDisplayMetrics();
		AlmacenDatos.AnchoPantalla = AlmacenDatos.metrics.widthPixels;
		AlmacenDatos.AltoPantalla = AlmacenDatos.metrics.heightPixels;
		AlmacenDatos.CodigoColegiado = "28";
		AlmacenDatos.contextGeneral = app;
		// setup() runs the create, start and resume callbacks; pasar() then finishes the requests
		// those callbacks started.
		Principal p = Robolectric.buildActivity(Principal.class).setup().get();
		pasar();
		return p;
	}

	/** Capas de promo (RelativeLayout con su WebView) sobre el contenido. */
	static List<RelativeLayout> promos(Activity a) {
		List<RelativeLayout> capas = new ArrayList<RelativeLayout>();
		ViewGroup contenido = (ViewGroup) a.findViewById(android.R.id.content);
		for (int i = 0; i < contenido.getChildCount(); i++) {
			View v = contenido.getChildAt(i);
			// Only a RelativeLayout whose first child is a WebView counts as a promo layer;
			// visibility is not checked, so a hidden layer would still be counted.
			if (v instanceof RelativeLayout && ((RelativeLayout) v).getChildAt(0) instanceof WebView)
				capas.add((RelativeLayout) v);
		}
		return capas;
	}

	@Test
	public void promoWebviewEnPrincipalConCerrarTimesYFiltro() throws Exception {
		Principal p = abrirPrincipal();
		List<RelativeLayout> capas = promos(p);
		// Exactly one promo layer is expected straight after startup.
		assertEquals(1, capas.size());
		RelativeLayout capa = capas.get(0);
		WebView web = (WebView) capa.getChildAt(0);
		assertEquals("http://127.0.0.1:8089/promociones/congreso.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// canClose 1: el botón cierra la promo
		capa.getChildAt(1).performClick();
		// The layer is both hidden and gone from the content view, since promos() ignores
		// visibility and finds none.
		assertEquals(View.GONE, capa.getVisibility());
		assertEquals(0, promos(p).size());

		// times 2: se muestra una segunda vez y no una tercera
		eMMa.checkForWebview(p);
		pasar();
		// The second showing adds one layer, so the count goes from 0 to 1.
		assertEquals(1, promos(p).size());
		eMMa.checkForWebview(p);
		pasar();
		// The count stays at 1 after the third check because no new layer is added; the layer from
		// the second showing is still there.
		assertEquals(1, promos(p).size());

		// Filtro que no casa (OS_VERSION, COUNTRY): el servidor la envía y no se muestra
		eMMa.checkForWebview(p, "filtro");
		pasar();
		// Still 1, the layer left by the second showing; the filtered promo adds nothing even
		// though the server sends it.
		assertEquals(1, promos(p).size());
		@SuppressWarnings("unchecked")
		List<Map<String, String>> peticiones = (List<Map<String, String>>) campo("peticioneseMMa");
		// This confirms the filtered request did reach the server, so the missing layer comes from
		// the client-side filter.
		assertTrue(peticiones.stream().anyMatch(c -> String.valueOf(c.get("json")).contains("\"emma_webview_label\":\"filtro\"")));
	}

	@Test
	public void pestaniaDePromocionesEnPrincipal() throws Exception {
		Principal p = abrirPrincipal();
		TabHost tabHost = p.getTabHost();
		// The fifth tab, at index 4, is the promotions tab added by the app.
		assertEquals(5, tabHost.getTabWidget().getTabCount());

		tabHost.setCurrentTab(4);
		pasar();
		// The tab's activity is looked up by its tag in the host's LocalActivityManager.
		Activity promo = p.getLocalActivityManager().getActivity("Promociones");
		assertTrue(promo instanceof eMMaTabWebView);
		assertEquals(p.getString(R.string.app_name), ((TextView) promo.findViewById(R.id.TituloPantalla)).getText().toString());
		ViewGroup raiz = (ViewGroup) promo.findViewById(R.id.layoutTituloAplicacion).getParent();
		// The title bar must be the root's first child; the WebView is expected right after it, at
		// index 1.
		assertEquals(0, raiz.indexOfChild(promo.findViewById(R.id.layoutTituloAplicacion)));
		WebView web = (WebView) raiz.getChildAt(1);
		assertEquals("http://127.0.0.1:8089/promociones/ofertas.html", shadowOf(web).getLastLoadedUrl());

		// Evento "ver promociones"
		boolean enviado = false;
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> eventos = (List<Map<String, Object>>) campo("eventoseMMa");
		for (Map<String, Object> e : eventos)
			enviado |= "7645504f096e5b0d613715eed8c360ee".equals(e.get("eventName"));
		assertTrue(enviado);

		// Atrás pregunta si se sale, y "Si" cierra la aplicación
		promo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both halves of the key press are sent, as the system would deliver them.
		promo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("¿Desea salir de la aplicación?", shadowOf(alerta).getMessage().toString());
		// Showing the dialog alone must not finish the activity.
		assertFalse(p.isFinishing());
		alerta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pasar();
		// The check is on the host Principal, not the tab activity: confirming finishes the whole
		// application screen.
		assertTrue(p.isFinishing());
	}

	@Test
	public void pestaniaConImagenQueSeDescargaFueraDelHiloPrincipal() throws Exception {
		Principal p = abrirPrincipal();
		@SuppressWarnings("unchecked")
		List<String[]> datos = (List<String[]>) campo("datos");
		// Adds a tab promo row to the server's data before the client asks for tab promos.
		datos.add(0, new String[] { "promoemma", "tabbar", "", "4", "http://127.0.0.1:8089/promociones/ofertas.html", "0", "0", "",
				"http://127.0.0.1:8089/imagenes/1", "" });
		TabHost tabHost = p.getTabHost();
		eMMa.checkForPromoOnTabHost(p, tabHost);
		// Runs only the background request; its reply is then handled on the main thread by the
		// idle below.
		tareas.runAll();
		// La respuesta se trata en el hilo principal, sin descargar allí la imagen
		shadowOf(Looper.getMainLooper()).idle();
		// Still five tabs after handling the reply on the main thread: the new tab waits for an
		// image download that runs as a further background task.
		assertEquals(5, tabHost.getTabWidget().getTabCount());
		pasar();
		// After the download task and its callback run, the sixth tab exists at index 5.
		assertEquals(6, tabHost.getTabWidget().getTabCount());
		ImageView icono = tabHost.getTabWidget().getChildTabViewAt(5).findViewById(android.R.id.icon);
		// A BitmapDrawable icon shows that the downloaded image was set on the tab.
		assertTrue(icono.getDrawable() instanceof BitmapDrawable);
	}

	/** Pantalla con fragment de promociones. */
	public static class ConFragment extends Activity implements eMMaPromoFragmentInterface {
		/**
		 * Stays null until the library calls onAddeMMaTab.
		 */
		String[] recibido;

		@Override
		public void onAddeMMaTab(String url, String name, String urlImage) {
			recibido = new String[] { url, name, urlImage };
		}
	}

	@Test
	public void promoParaFragment() {
		ConFragment a = Robolectric.buildActivity(ConFragment.class).setup().get();
		eMMa.starteMMaSession(a, a.getString(R.string.emmaid));
		eMMa.checkForPromoFragment(a);
		pasar();
		// La promo de pestaña del servidor no tiene nombre ni imagen
		assertArrayEquals(new String[] { "http://127.0.0.1:8089/promociones/ofertas.html", null, null }, a.recibido);
	}

	/** Pantalla principal de una app con push de eMMa. */
	public static class ConPush extends Activity implements eMMaNotificationInterface, eMMaGCMRegistrationInterface {
		String registro;
		String etiqueta;

		@Override
		public void onGCMRegister(String registrationId) {
			registro = registrationId;
		}

		@Override
		public void pushTag(String tag) {
			etiqueta = tag;
		}
	}

	/** Ejecuta, como el sistema, el servicio GCM de eMMa que arrancó su receptor. */
	void ejecutarServicioGCM() {
		// Idling first delivers pending broadcasts, so GCM receivers can start their service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent servicio;
		// Drains every started service. Only GCMIntentService is built and run, synchronously
		// through handleIntent; any other started service is skipped.
		while ((servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (servicio.getComponent().getClassName().equals(GCMIntentService.class.getName()))
				Robolectric.buildIntentService(GCMIntentService.class, servicio).create().handleIntent();
		}
		// The service may have sent requests, such as updateuser, whose replies pasar() then
		// handles.
		pasar();
	}

	@SuppressWarnings("unchecked")
	Object tokenEnServidor() throws Exception {
		Object token = null;
		// Keeps the last non-null token seen across all users and gives null when no user has one.
		// With several tokens, the result depends on the map's iteration order.
		for (Map<String, Object> u : ((Map<Integer, Map<String, Object>>) campo("usuarioseMMa")).values())
			token = u.get("token") != null ? u.get("token") : token;
		return token;
	}

	@Test
	public void pushDeeMMa() throws Exception {
		ConPush a = Robolectric.buildActivity(ConPush.class).setup().get();
		eMMa.starteMMaSession(a, a.getString(R.string.emmaid));
		pasar();

		// Sender id del servidor, registro en GCM y token enviado con updateuser
		eMMa.startPushSystem(a);
		pasar();
		ejecutarServicioGCM();
		assertNotNull(a.registro);
		assertEquals(a.registro, GCMessaging.getRegistrationId(a));
		assertEquals(a.registro, tokenEnServidor());
		// The library also records in its own preferences that the token reached the server.
		assertTrue(a.getSharedPreferences(eMMa.keMMaFilesName, Context.MODE_PRIVATE).getBoolean("eMMa_Push_Token_Registered", false));

		// Un mensaje muestra una notificación que abre esta pantalla
		a.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(a.getPackageName())
				.putExtra("text", "Abierta la inscripción al congreso").putExtra("id", "71").putExtra("productId", "congreso2014"));
		// The RECEIVE broadcast reaches the GCM receiver, which starts GCMIntentService;
		// ejecutarServicioGCM then runs it.
		ejecutarServicioGCM();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// getSavedIntent reads back the Intent wrapped in the notification's PendingIntent.
		Intent abre = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ConPush.class.getName(), abre.getComponent().getClassName());

		// onNewNotification muestra el texto, avisa del tag y marca la push como vista
		eMMa.onNewNotification(a, abre);
		pasar();
		assertEquals("Abierta la inscripción al congreso", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("congreso2014", a.etiqueta);
		// Opening the push cancels its notification.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// Exactly one push id is now recorded as seen on the server.
		assertEquals(1, ((java.util.Set<?>) campo("pushesVistaseMMa")).size());

		// Darse de baja borra el token en el servidor
		eMMa.unregisterPushService(a);
		ejecutarServicioGCM();
		// Unregistering goes through the GCM receiver and service too, and ends with no user
		// holding a token.
		assertNull(tokenEnServidor());
	}
}
