/*
 * Checks push registration and delivery under Robolectric, with a fresh test Servidor and a fixed
 * ANDROID_ID in each test. ejecutarGCMService stands in for the system: it pulls the GCMService
 * intent off the application's started-service queue and runs onHandleIntent by hand.
 * registroGCMPedido tells whether a GCM registration request went out by scanning recorded
 * broadcasts. The registration tests assert on the server's registrosPush map, keyed by device id,
 * and poll it through esperar.
 */
package com.alririx.wms.push;

import servidor.Servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.alririx.wms.odo.Principal;
import com.alririx.wms.odo.almacen.AlmacenDatos;
import com.google.android.gcm.GCMRegistrar;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import servidor.Servidor;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Action of the broadcast that asks GCM for a registration id; registroGCMPedido looks for it
	 * among the recorded broadcasts.
	 */
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	Application app;
	Servidor servidor;

	@Before
	public void antes() throws Exception {
		servidor = Servidor.arrancar(8089);
		app = RuntimeEnvironment.getApplication();
		// disp1 serves as the device id: the server keys registrosPush by it, and the expected
		// registration ids end with it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "disp1");
	}

	@After
	public void despues() throws Exception {
		if (servidor != null) {
			servidor.parar();
		}
	}

	/**
	 * Up to 200 rounds of draining the main looper and sleeping 50 ms, about 10 seconds, followed
	 * by a hard assert.
	 */
	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condicion.getAsBoolean());
	}

	/** Lo que haría el sistema: ejecuta en GCMService el intent que GCMReceiver le arrancó. */
	void ejecutarGCMService() throws InterruptedException {
		Intent[] intent = new Intent[1];
		esperar(() -> {
			// Drains the started-service queue, discarding other services, until a GCMService
			// intent turns up. getNextStartedService consumes each intent, so a later call will
			// not see it again.
			for (Intent i; intent[0] == null && (i = shadowOf(app).getNextStartedService()) != null;) {
				if (GCMService.class.getName().equals(i.getComponent().getClassName())) {
					intent[0] = i;
				}
			}
			return intent[0] != null;
		});
		// create() alone runs no work, so onHandleIntent is called directly on the test thread
		// with the captured intent.
		Robolectric.buildIntentService(GCMService.class, intent[0]).create().get().onHandleIntent(intent[0]);
	}

	boolean registroGCMPedido() {
		// Idles first so any work posted to the main looper has run before the recorded broadcasts
		// are scanned.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (REGISTRATION.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void primerArranqueRegistraEnGCMYElServidorGuardaElRegistro() throws Exception {
		AlmacenDatos.contextGeneral = app;
		AlmacenDatos.metrics = app.getResources().getDisplayMetrics();
		AlmacenDatos.AnchoPantalla = AlmacenDatos.metrics.widthPixels;
		AlmacenDatos.AltoPantalla = AlmacenDatos.metrics.heightPixels;
		AlmacenDatos.CodigoColegiado = "28";
		// The registration asserted below follows from building Principal with these statics; the
		// test then runs the service it started.
		Robolectric.buildActivity(Principal.class).setup();

		ejecutarGCMService();

		String regId = GCMRegistrar.getRegistrationId(app);
		assertEquals("APA91-YOUR_GCM_SENDER_ID-disp1", regId);
		esperar(() -> servidor.registrosPush.containsKey("disp1"));
		String[] registro = servidor.registrosPush.get("disp1");
		// registro[0] holds the registration id and registro[2] the colegiado code passed in;
		// index 1 is not checked.
		assertEquals(regId, registro[0]);
		assertEquals("28", registro[2]);
	}

	@Test
	public void arranquePosteriorReenviaElRegistroYSinRedNoEnviaNada() throws Exception {
		// A regId already stored in the GCM preferences makes this a later start, so the saved id
		// is sent again without a new GCM request.
		app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", "APA91-guardado").commit();

		// Sin red: ni registro en GCM ni envío.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		// With a null active network nothing must be sent; the 300 ms sleep gives any background
		// send time to reach the server before the empty check.
		shadowOf(cm).setActiveNetworkInfo(null);
		OdontologiaPush.registrarDispositivo(app, "28");
		Thread.sleep(300);
		assertTrue(servidor.registrosPush.isEmpty());

		shadowOf(cm).setActiveNetworkInfo(red);
		OdontologiaPush.RegistrarDispositivo(app, "28");
		esperar(() -> servidor.registrosPush.containsKey("disp1"));
		assertEquals("APA91-guardado", servidor.registrosPush.get("disp1")[0]);
		assertEquals("28", servidor.registrosPush.get("disp1")[2]);
		// No REGISTRATION broadcast went out, because the stored id was reused.
		assertTrue(!registroGCMPedido());
	}

	@Test
	public void mensajePushMuestraNotificacionConSuTexto() throws Exception {
		// Addressed to this package, with the package name as its category and the text under the
		// message extra.
		Intent mensaje = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("message", "Nueva circular del colegio");
		app.sendBroadcast(mensaje);

		ejecutarGCMService();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Nueva circular del colegio", n.extras.getString(Notification.EXTRA_TEXT));
		Intent abre = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification opens the manifest's launcher activity.
		assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), abre.getComponent());
	}

	@Test
	public void alririxPushRegistraConElSenderIdDelServidorYSoloSiLoConoce() throws Exception {
		// Desconocido para el servidor, o servidor caído: no se registra.
		AlririxPush.registrarDispositivo(app, "desconocida");
		// Neither a name the server does not know nor, next, a stopped server leads to a
		// registration request.
		assertTrue(!registroGCMPedido());
		servidor.parar();
		AlririxPush.registrarDispositivo(app, "odontologia");
		assertTrue(!registroGCMPedido());
		servidor = Servidor.arrancar(8089);

		AlririxPush.RegistrarDispositivo(app, "odontologia");
		ejecutarGCMService();
		// The registration id carries the sender id obtained from the server.
		assertEquals("APA91-826471039521-disp1", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void tipoDeConexionSinRedMovilNiWifi() {
		// Una tableta solo Wi-Fi, con el Wi-Fi sin servicio: no hay red móvil que consultar.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// There is no mobile network info at all, and Wi-Fi is disconnected. Both
		// ComprobarConexion classes must return the same code, 3, without failing on the missing
		// mobile entry.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		assertEquals(3, (int) ComprobarConexion.getTipoConexion(app));
		assertEquals(3, (int) com.alririx.wms.obtenerDatosPhp.ComprobarConexion.getTipoConexion(app));
	}
}
