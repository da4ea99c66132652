/*
 * Exercises the eMMa SDK against a local server on port 8089: sessions, users, orders, retries,
 * timers, location and install referrer. The SDK sends requests on real threads. Tests therefore
 * poll with real sleeps while idling the main looper (esperar, calma) rather than draining a
 * paused executor. eMMa keeps most of its state in static fields, so nuevoProceso resets them
 * around each test, and also partway through a test to imitate an app restart. Results come from
 * the server's private records, read by reflection, and from the SDK's shared preferences and
 * pending-request file.
 */
package com.solvalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import servidor.Servidor;

/** El SDK eMMa contra el servidor de pruebas (stubs/servidor, sección contextoseMMa). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = eMMaTest.GeocoderFijo.class)
public class eMMaTest {

	/** Geocoder con la dirección que pone el test (el de Robolectric se configura por instancia). */
	@Implements(Geocoder.class)
	public static class GeocoderFijo {
		/**
		 * Static, so an address set by one test is still returned in later tests in the same JVM.
		 */
		static List<Address> direcciones = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitud, double longitud, int max) {
			// Ignores the coordinates and max and always returns the list the test set.
			return direcciones;
		}
	}

	Application app;
	String clave;
	Servidor servidor;
	SharedPreferences sp;

	@Before
	public void antes() throws Exception {
		app = RuntimeEnvironment.getApplication();
		clave = app.getString(com.alririx.wms.odo.R.string.emmaid);
		// Uses the same preferences file name as eMMa, so the test sees what the SDK stores.
		sp = app.getSharedPreferences(eMMa.keMMaFilesName, Context.MODE_PRIVATE);
		// The SDK's statics are reset before the server starts, so no timer or session from an
		// earlier test sends requests to it.
		nuevoProceso();
		arrancar();
	}

	@After
	public void despues() throws Exception {
		nuevoProceso();
		// servidor can be null if arrancar threw during setup.
		if (servidor != null)
			servidor.parar();
	}

	void arrancar() throws Exception {
		servidor = Servidor.arrancar(8089);
	}

	/** Deja el estado estático de eMMa como en un proceso nuevo (y para su temporizador). */
	static void nuevoProceso() throws Exception {
		// Only static, non-final fields are reset, and reservedStrings is kept. Booleans become
		// false, except trackLocation, which becomes true. int, long and double become zero, and
		// every other type becomes null. A live Timer is cancelled first so its thread stops
		// instead of just losing its reference.
		for (Field f : eMMa.class.getDeclaredFields()) {
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getName().equals("reservedStrings"))
				continue;
			f.setAccessible(true);
			Class<?> t = f.getType();
			if (f.get(null) instanceof Timer)
				((Timer) f.get(null)).cancel();
			f.set(null, t == boolean.class ? (Object) f.getName().equals("trackLocation")
					: t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : t == double.class ? (Object) 0d : null);
		}
	}

	@SuppressWarnings("unchecked")
	<T> T enServidor(String campo) throws Exception {
		Field f = servidor.getClass().getDeclaredField(campo);
		f.setAccessible(true);
		return (T) f.get(servidor);
	}

	List<Map<String, Object>> eventos() throws Exception {
		return enServidor("eventoseMMa");
	}

	List<Map<String, String>> peticiones(String operacion) throws Exception {
		List<Map<String, String>> lista = new ArrayList<Map<String, String>>();
		// Keeps the requests whose "operation" parameter equals the given name, in arrival order.
		for (Map<String, String> p : this.<List<Map<String, String>>>enServidor("peticioneseMMa"))
			if (operacion.equals(p.get("operation")))
				lista.add(p);
		return lista;
	}

	/** Procesa el hilo principal hasta que se cumple la condición (10 s como mucho). */
	static void esperar(Callable<Boolean> condicion) throws Exception {
		// Polls with real sleeps because the SDK's requests run on their own threads. After 10 s
		// the condition is checked one last time and the test fails if it is still false.
		long fin = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < fin) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.call())
				return;
			Thread.sleep(30);
		}
		assertTrue("no se cumplió a tiempo", condicion.call());
	}

	/** Deja acabar las peticiones en marcha y procesa sus respuestas. */
	static void calma() throws Exception {
		// About 300 ms of idling and sleeping, so late requests have time to arrive before a test
		// asserts that a count did not grow.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
	}

	void sesionIniciada() throws Exception {
		eMMa.starteMMaSession(app, clave);
		// Waits for both the started flag and the first event, emma_start_session, on the server.
		esperar(() -> sp.getBoolean("eMMa_Already_Started", false) && eventos().size() == 1);
	}

	static class Receptor extends ContextWrapper implements eMMaUserInfoInterface {
		/**
		 * Synchronized because the callbacks can come from request threads while the test reads
		 * the list.
		 */
		List<Object> respuestas = Collections.synchronizedList(new ArrayList<Object>());

		Receptor(Context base) {
			super(base);
		}

		public void OnGetUserID(int id) {
			respuestas.add(id);
		}

		public void OnGetUserInfo(JSONObject info) {
			respuestas.add(info);
		}
	}

	// 1. Sesión: newuser en la primera instalación, updateuser después; eventos.
	@Test
	public void sesionYEventos() throws Exception {
		eMMa.setDebuggerOutput(true);
		sesionIniciada();
		Map<Integer, Map<String, Object>> usuarios = enServidor("usuarioseMMa");
		assertEquals(1, usuarios.size());
		assertEquals(1, peticiones("newuser").size());
		assertEquals(1, sp.getInt("eMMa_Internal_ID", 0));
		assertEquals("emma_start_session", eventos().get(0).get("eventName"));
		// The event carries the same udid the server stored for user 1.
		assertEquals(usuarios.get(1).get("udid"), eventos().get(0).get("udid"));

		StringBuilder largo = new StringBuilder();
		// 300 characters cycling a to z; only the first 255 are expected on the server.
		for (int i = 0; i < 300; i++)
			largo.append((char) ('a' + i % 26));
		eMMa.trackEvent(app, largo.toString());
		// An empty name is expected never to reach the server, so the count stays at 2: the start
		// event plus the long one.
		eMMa.trackEvent(app, "");
		esperar(() -> eventos().size() == 2);
		calma();
		assertEquals(2, eventos().size());
		assertEquals(largo.substring(0, 255), eventos().get(1).get("eventName"));
		// Request index 1 is the long event, sent with the stored internal id 1.
		assertEquals("1", peticiones("trackevent").get(1).get("eMMaUserID"));

		// Nuevo arranque de la app: la sesión ya empezada manda updateuser con el id guardado.
		nuevoProceso();
		eMMa.starteMMaSession(app, clave);
		// Three events: the first start, the long event and the second start.
		esperar(() -> peticiones("updateuser").size() == 1 && eventos().size() == 3);
		calma();
		assertEquals(1, peticiones("newuser").size());
		assertEquals("1", peticiones("updateuser").get(0).get("eMMaUserID"));
		// The restart updates the existing user instead of creating another.
		assertEquals(1, usuarios.size());
		assertEquals("colegiados-", peticiones("updateuser").get(0).get("apiUser"));
		assertEquals("emma-0001", peticiones("updateuser").get(0).get("apiKey"));
	}

	// 2. Usuarios: registro y login se guardan cuando el servidor los acepta; getUserID/getUserInfo.
	@Test
	public void usuarios() throws Exception {
		Receptor receptor = new Receptor(app);
		eMMa.starteMMaSession(app, clave);
		// Sin nada guardado, las respuestas esperan a la de newuser.
		eMMa.getUserID(receptor);
		eMMa.getUserInfo(receptor);
		// With nothing stored, both callbacks wait for the newuser reply, so nothing has arrived
		// yet.
		assertTrue(receptor.respuestas.isEmpty());
		esperar(() -> receptor.respuestas.size() == 2);
		// The info callback is expected before the id callback.
		assertEquals("12", ((JSONObject) receptor.respuestas.get(0)).getString("emma_build"));
		assertEquals(1, receptor.respuestas.get(1));

		Map<String, String> extras = new HashMap<String, String>();
		extras.put("colegio", "Madrid");
		eMMa.registerUserID(app, "c123", "ana@correo.es", extras);
		// The user id is only stored once the server accepts the registration, so straight after
		// the call it is still the default.
		assertEquals("Undefined", sp.getString("eMMa_UserID", "Undefined"));
		esperar(() -> "c123".equals(sp.getString("eMMa_UserID", null)));
		Map<Integer, Map<String, Object>> usuarios = enServidor("usuarioseMMa");
		esperar(() -> "Madrid".equals(usuarios.get(1).get("colegio")));
		assertEquals("ana@correo.es", usuarios.get(1).get("email"));

		// Una clave reservada en los extras cancela el login.
		Map<String, String> reservada = new HashMap<String, String>();
		reservada.put("email", "otro@correo.es");
		// Rejected on the client because of the reserved "email" extra. The server therefore
		// records only two logins: the earlier register and this c456 login.
		eMMa.loginUserID(app, "c999", "otro@correo.es", reservada);
		eMMa.loginUserID(app, "c456", "luis@correo.es");
		esperar(() -> "c456".equals(sp.getString("eMMa_UserID", null)));
		List<Map<String, Object>> logins = enServidor("loginseMMa");
		assertEquals(2, logins.size());
		assertEquals("newregister", logins.get(0).get("operation"));
		assertEquals("firstlogin", logins.get(1).get("operation"));
		assertEquals("luis@correo.es", sp.getString("eMMa_User_Mail", null));

		// Con el id guardado la respuesta es inmediata; getUserInfo da los datos del servidor.
		receptor.respuestas.clear();
		eMMa.getUserID(receptor);
		// Now answered synchronously from the stored id, with no wait.
		assertEquals(1, receptor.respuestas.get(0));
		eMMa.getUserInfo(receptor);
		assertEquals("Madrid", ((JSONObject) receptor.respuestas.get(1)).getString("colegio"));
	}

	// 3. Pedidos.
	@Test
	public void pedidos() throws Exception {
		sesionIniciada();
		// Sin cliente (ni pasado ni guardado) no hay pedido.
		eMMa.startOrder(app, "P0", 10f);
		// No customer is known yet, so this order is never sent; the server ends up with P1 alone.
		eMMa.addProduct("x", "Nada", 1, 10f);
		eMMa.loginUserID(app, "c77", "eva@correo.es");
		esperar(() -> "c77".equals(sp.getString("eMMa_UserID", null)));

		Map<String, String> extras = new HashMap<String, String>();
		extras.put("tienda", "web");
		eMMa.startOrder(app, "P1", 59.5f, "VERANO", extras);
		eMMa.addProduct("m1", "Mascarillas", 2, 10.5f);
		eMMa.addProduct("g2", "Guantes", 1, 38.5f);
		eMMa.trackOrder(app);
		Map<String, Map<String, Object>> pedidos = enServidor("pedidoseMMa");
		esperar(() -> pedidos.containsKey("P1"));
		Map<String, Object> p1 = pedidos.get("P1");
		assertEquals(1, pedidos.size());
		assertEquals("c77", p1.get("customerid"));
		// Values arrive as strings: the price as "59.5" and a float quantity of 2 as "2.0".
		assertEquals("59.5", p1.get("price"));
		assertEquals("VERANO", p1.get("cupon"));
		assertEquals("web", p1.get("tienda"));
		List<?> productos = (List<?>) p1.get("products");
		assertEquals(2, productos.size());
		assertEquals("Guantes", ((Map<?, ?>) productos.get(1)).get("product_name"));
		assertEquals("2.0", ((Map<?, ?>) productos.get(0)).get("quantity"));

		eMMa.cancelOrder(app, "P1");
		// Cancelling marks the stored order with estado "1".
		esperar(() -> "1".equals(p1.get("estado")));
	}

	eMMaPendingRequests pendientes() throws Exception {
		// pending.plist holds a Java-serialized eMMaPendingRequests; a missing file throws, which
		// fails the test.
		FileInputStream fis = app.openFileInput("pending.plist");
		ObjectInputStream is = new ObjectInputStream(fis);
		eMMaPendingRequests p = (eMMaPendingRequests) is.readObject();
		is.close();
		return p;
	}

	@SuppressWarnings("unchecked")
	static List<eMMaCustomRequest> fallidas() throws Exception {
		List<eMMaCustomRequest> lista = new ArrayList<eMMaCustomRequest>();
		// Merges both of the SDK's static lists of failed requests.
		for (String nombre : new String[] { "failedRequests", "temporalFailedRequests" }) {
			Field f = eMMa.class.getDeclaredField(nombre);
			f.setAccessible(true);
			lista.addAll((List<eMMaCustomRequest>) f.get(null));
		}
		return lista;
	}

	// 4. Reintentos con el servidor caído.
	@Test
	public void reintentos() throws Exception {
		// Stopped before the session starts, so every request fails.
		servidor.parar();
		eMMa.starteMMaSession(app, clave);
		eMMa.trackEvent(app, "sin_red");
		eMMaRequestDetails[] sinRed = new eMMaRequestDetails[1];
		// A one-element array holds the match, because the lambda can only capture effectively
		// final locals.
		esperar(() -> {
			for (eMMaCustomRequest r : fallidas())
				if (r.details.parameters.get("json").contains("sin_red"))
					sinRed[0] = r.details;
			return sinRed[0] != null;
		});
		// Las peticiones de estado (los dos eventos) quedan en pending.plist; newuser (JSON) no.
		List<String> guardadas = new ArrayList<String>();
		for (eMMaRequestDetails d : pendientes().requests())
			guardadas.add(d.parameters.get("operation"));
		// Two trackevent entries, the session-start event and sin_red, are kept; newuser is not.
		assertEquals(Collections.nCopies(2, "trackevent"), guardadas);

		// El temporizador la repite tres veces y luego la deja.
		esperar(() -> sinRed[0].numError == 3 && fallidas().isEmpty());
		// Waits a further 1.5 s to show that no fourth attempt follows.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, sinRed[0].numError);
		// los dos eventos y el informe de su error
		assertEquals(3, pendientes().requests().size());

		// Siguiente arranque con el servidor en marcha: se reenvían y salen de pending.plist.
		nuevoProceso();
		// A new Servidor starts with empty records, so the three expected events are the resent
		// start, sin_red and the new start.
		arrancar();
		eMMa.starteMMaSession(app, clave);
		esperar(() -> eventos().size() == 3 && pendientes().requests().isEmpty()
				&& sp.getBoolean("eMMa_Already_Started", false));
		List<Object> nombres = new ArrayList<Object>();
		for (Map<String, Object> e : eventos())
			nombres.add(e.get("eventName"));
		assertTrue(nombres.toString(), nombres.contains("sin_red"));
		// Two starts in all: the resent one from the failed run and the new one.
		assertEquals(2, Collections.frequency(nombres, "emma_start_session"));
	}

	static int temporizadores() {
		// Counts every live thread whose name starts with "Timer-", java.util.Timer's default
		// thread name. Other timers in the JVM count too, hence the comparison with a baseline.
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-") && t.isAlive())
				n++;
		return n;
	}

	// Cada arranque de sesión sustituye el temporizador de reintentos del anterior.
	@Test
	public void arranquesSeguidosDejanUnSoloTemporizador() throws Exception {
		int antes = temporizadores();
		for (int i = 0; i < 3; i++)
			eMMa.starteMMaSession(app, clave);
		calma();
		// Three starts may leave at most one timer thread more than before.
		esperar(() -> temporizadores() - antes <= 1);
	}

	// 5. Localización (con permiso) y referrer de la instalación.
	@Test
	public void localizacionYReferrer() throws Exception {
		// The referrer broadcast goes out before the session, so the newuser request can carry it.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=web&utm_campaign=C77&utm_term=dientes&utm_content=banner"));
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location madrid = new Location(LocationManager.GPS_PROVIDER);
		madrid.setLatitude(40.4168);
		madrid.setLongitude(-3.7038);
		madrid.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, madrid);
		Address direccion = new Address(new Locale("es", "ES"));
		direccion.setLocality("Madrid");
		direccion.setAdminArea("Comunidad de Madrid");
		direccion.setCountryName("España");
		direccion.setAddressLine(0, "Calle Mayor 1, Madrid");
		// GeocoderFijo returns this address for any coordinates, including the ones below.
		GeocoderFijo.direcciones = Collections.singletonList(direccion);

		sesionIniciada();
		JSONObject nuevo = new JSONObject(peticiones("newuser").get(0).get("json"));
		assertEquals("C77", nuevo.getString("emma_referrer_id"));
		assertEquals("dientes", nuevo.getString("emma_utm_term"));
		assertEquals("banner", nuevo.getString("emma_utm_content"));
		Map<String, Object> evento = eventos().get(0);
		// Coordinates arrive on the server as strings.
		assertEquals("40.4168", evento.get("latitude"));
		assertEquals("-3.7038", evento.get("longitude"));
		assertEquals("Madrid", evento.get("emma_city"));
		assertEquals("España", evento.get("emma_country"));
		assertEquals("Comunidad de Madrid", evento.get("emma_state"));
		assertEquals("Calle Mayor 1, Madrid", evento.get("emma_geolocation"));

		// Una posición nueva va con el siguiente evento.
		Location sevilla = new Location(LocationManager.GPS_PROVIDER);
		sevilla.setLatitude(37.3891);
		sevilla.setLongitude(-5.9845);
		sevilla.setTime(System.currentTimeMillis());
		// simulateLocation delivers the fix to registered listeners, so the next event carries the
		// new latitude.
		shadowOf(lm).simulateLocation(sevilla);
		shadowOf(Looper.getMainLooper()).idle();
		eMMa.trackEvent(app, "tras_mover");
		esperar(() -> eventos().size() == 2);
		assertEquals("37.3891", eventos().get(1).get("latitude"));
	}
}
