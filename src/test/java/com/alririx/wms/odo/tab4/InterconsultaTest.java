/*
 * Drives Principal's fourth tab against a fresh test Servidor. antes sets the static user and
 * screen state, opens tab index 3 and waits for the first load. Each test then works the list,
 * detail and new-consultation screens through the TabGroupActivity's LocalActivityManager. Helpers
 * build list rows straight from the adapter, read the latest alert or the HTML loaded into the
 * answers WebView, and feed a fake gallery result. Background work is waited for by polling with
 * the main looper drained, and despues stops both static refresh handlers.
 */
package com.alririx.wms.odo.tab4;

import servidor.Servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alririx.wms.obtenerDatosPhp.MetodoPost;
import com.alririx.wms.obtenerDatosPhp.MetodoPostImagen;
import com.alririx.wms.odo.Principal;
import com.alririx.wms.odo.R;
import com.alririx.wms.odo.TabGroupActivity;
import com.alririx.wms.odo.almacen.AlmacenDatos;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** La pestaña Interconsulta de Principal contra el servidor de pruebas (22 consultas en datos.txt). */
@RunWith(RobolectricTestRunner.class)
public class InterconsultaTest {

	Servidor servidor;
	Application app;
	Principal principal;
	TabGroupActivity grupo;

	@Before
	public void antes() throws Exception {
		servidor = Servidor.arrancar(8089);
		app = RuntimeEnvironment.getApplication();
		// lo que Login deja puesto
		AlmacenDatos.contextGeneral = app;
		AlmacenDatos.CodigoColegiado = "C0281043";
		AlmacenDatos.NumeroColegiado = "28-1043";
		AlmacenDatos.NombreColegiado = "María";
		AlmacenDatos.ApellidosColegiado = "García Ruiz";
		DisplayMetrics m = app.getResources().getDisplayMetrics();
		AlmacenDatos.metrics = m;
		AlmacenDatos.AnchoPantalla = m.widthPixels;
		AlmacenDatos.AltoPantalla = m.heightPixels;
		// estado estático que deja una prueba anterior (como salirdelaAplicacion)
		AlmacenDatos.ConsultasAlmacenadasTemporal = null;
		AlmacenDatos.ContadorMostradas = 10;
		AlmacenDatos.ImagenRutaImagen1 = "";
		AlmacenDatos.ImagenUNOcargada = 0;

		principal = Robolectric.buildActivity(Principal.class).setup().get();
		// Index 3 selects the fourth tab, whose content is the group registered under the id
		// Interconsulta.
		principal.getTabHost().setCurrentTab(3);
		grupo = (TabGroupActivity) principal.getLocalActivityManager().getActivity("Interconsulta");
		esperar(() -> AlmacenDatos.ConsultasAlmacenadasTemporal != null);
	}

	@After
	public void despues() {
		// Both refresh handlers are static, so their pending tasks would otherwise survive into
		// the next test's Principal.
		Tab4_Interconsulta.PararHebraActualizar();
		Tab4_DetalleConsulta.PararHebraActualizar();
		// servidor can be null here, because
		// unRefrescoFallidoDejaLasConsultasYElDetalleSigueRefrescando stops and clears it itself.
		if (servidor != null) {
			servidor.parar();
		}
	}

	/**
	 * Polls up to 200 times, draining the main looper and sleeping 50 ms each round, so background
	 * work gets about 10 seconds. The final assert fails the test if the condition never became
	 * true.
	 */
	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condicion.getAsBoolean());
	}

	/**
	 * The activity on top of the tab's stack: the list, or a detail or new-consultation screen
	 * started inside the group.
	 */
	Activity actual() {
		return grupo.getLocalActivityManager().getCurrentActivity();
	}

	ListView lista() {
		// Always the Tab4 list activity, even while a detail screen sits on top of it.
		return (ListView) grupo.getLocalActivityManager().getActivity("Tab4").findViewById(R.id.Lista);
	}

	View fila(int posicion) {
		// Passing null as convertView inflates a fresh row on each call, so the checks do not
		// depend on the ListView having laid out any rows.
		return lista().getAdapter().getView(posicion, null, lista());
	}

	static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String mensaje() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** "Confirmar" es el botón negativo de las confirmaciones de envío. */
	static void pulsarYConfirmar(View boton) {
		boton.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs whatever the confirmation posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String respuestas(Activity detalle) {
		// Returns the HTML last passed to loadDataWithBaseURL on the answers WebView, or an empty
		// string when nothing has been loaded yet, so callers can safely poll it with contains.
		ShadowWebView.LoadDataWithBaseURL datos = shadowOf((WebView) detalle.findViewById(R.id.WebRespuestas))
				.getLastLoadDataWithBaseURL();
		return datos == null ? "" : datos.data;
	}

	@Test
	public void listaConsultasYMuestraDiezMas() throws Exception {
		ListView l = lista();
		// ContadorMostradas is reset to 10 in antes, so 10 consultations plus the Mostrar más
		// button row at index 10 make 11 rows.
		assertEquals(11, l.getAdapter().getCount());
		View primera = fila(0);
		assertEquals("Dolor tras endodoncia", texto(primera, R.id.TextoTitulo));
		assertEquals("Por Jordi Puig Serra", texto(primera, R.id.TextoAutor));
		assertEquals("15/02/2014 13:34", texto(primera, R.id.TextoFecha));
		assertEquals("2", texto(primera, R.id.NumeroDeRespuestas));
		assertEquals(View.INVISIBLE, fila(1).findViewById(R.id.LayoutCirculo).getVisibility());
		assertEquals("Mostrar más consultas", texto(fila(10), R.id.TextoMasConsultas));

		// Clicking the button row shows ten more: 20 consultations plus the button give 21 rows.
		l.performItemClick(fila(10), 10, 10);
		assertEquals(21, l.getAdapter().getCount());
		assertEquals("Lesión blanca en borde lingual", texto(fila(10), R.id.TextoTitulo));
		assertEquals("Mostrar más consultas", texto(fila(20), R.id.TextoMasConsultas));

		// Only 2 consultations remain, so the list grows to 22. The last row, index 21, is a
		// consultation whose TextoMasConsultas is hidden, so there is no button row.
		l.performItemClick(fila(20), 20, 20);
		assertEquals(22, l.getAdapter().getCount());
		assertEquals("Sensibilidad tras blanqueamiento", texto(fila(21), R.id.TextoTitulo));
		assertEquals(View.INVISIBLE, fila(21).findViewById(R.id.TextoMasConsultas).getVisibility());
	}

	@Test
	public void abreConsultaConSusImagenesYRespuestas() throws Exception {
		// The item click starts the detail inside the group, so actual() now returns it instead of
		// the list.
		lista().performItemClick(fila(0), 0, 0);
		Activity detalle = actual();
		assertTrue(detalle instanceof Tab4_DetalleConsulta);
		assertEquals("Dolor tras endodoncia", texto(detalle.getWindow().getDecorView(), R.id.TextoTitulo));
		assertEquals("Por Jordi Puig Serra | 15/02/2014 13:34", texto(detalle.getWindow().getDecorView(), R.id.TextoAutor));
		assertTrue(texto(detalle.getWindow().getDecorView(), R.id.TextoDescripcion).startsWith("Dolor a la percusión"));
		String html = respuestas(detalle);
		assertTrue(html, html.contains("<span class='fechaevento'>María García Ruiz | 15/02/2014 14:10</span>"));
		assertTrue(html, html.contains("<p>De acuerdo. Controla también si hay fisura: transiluminación.</p>"));

		ImageView uno = detalle.findViewById(R.id.ImagenUNO);
		ImageView dos = detalle.findViewById(R.id.Im);
		// Both images arrive in the background; the wait ends once each ImageView holds a
		// BitmapDrawable.
		esperar(() -> uno.getDrawable() instanceof BitmapDrawable && dos.getDrawable() instanceof BitmapDrawable);
		assertEquals(160, ((BitmapDrawable) uno.getDrawable()).getBitmap().getWidth());
		// Clicking the first image opens a dialog whose Imagen view holds a bitmap.
		uno.performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		assertTrue(dialogo.isShowing());
		assertTrue(((ImageView) dialogo.findViewById(R.id.Imagen)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void respondeUnaConsultaSinRespuestas() throws Exception {
		// Row 1 has no answers yet, so the answers heading starts hidden and must turn visible
		// once the first answer is shown.
		lista().performItemClick(fila(1), 1, 1);
		Activity detalle = actual();
		assertEquals("Fluorosis moderada", texto(detalle.getWindow().getDecorView(), R.id.TextoTitulo));
		View titulo = detalle.findViewById(R.id.TextoRespuestasTitulo);
		assertEquals(View.INVISIBLE, titulo.getVisibility());
		View responder = detalle.findViewById(R.id.ContenedorEnviarConsulta);
		// With the field still empty, this confirmation hits the empty-answer check.
		pulsarYConfirmar(responder);
		assertEquals("Por favor, rellene la respuesta", mensaje());

		EditText texto = detalle.findViewById(R.id.TextoResponder);
		texto.setText("Microabrasión primero y, si no basta, infiltración.");
		pulsarYConfirmar(responder);
		// After the send, the new answer reaches the WebView HTML, the thank-you alert shows, and
		// the field is cleared.
		esperar(() -> respuestas(detalle).contains("<p>Microabrasión primero y, si no basta, infiltración.</p>"));
		assertTrue(respuestas(detalle).contains("María García Ruiz | "));
		assertEquals("Gracias por enviar tu respuesta", mensaje());
		assertEquals("", texto.getText().toString());
		assertEquals(View.VISIBLE, titulo.getVisibility());
	}

	/** La galería y el MediaStore de prueba: la URI elegida da en DATA la ruta de la foto. */
	public static class Galeria extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; elegir writes it before
		 * each pick.
		 */
		static String ruta;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] proyeccion, String seleccion, String[] argumentos, String orden) {
			// The columns come from the caller's projection while the row holds one value, so the
			// projection must have exactly one column. A null ruta yields a cursor with no rows.
			MatrixCursor c = new MatrixCursor(proyeccion);
			if (ruta != null)
				c.addRow(new Object[] { ruta });
			return c;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues valores) {
			return null;
		}

		public int delete(Uri uri, String seleccion, String[] argumentos) {
			return 0;
		}

		public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
			return 0;
		}
	}

	/** Pulsa el hueco y devuelve, como la galería, la imagen de esa ruta (null: una URI sin fila). */
	void elegir(ImageView hueco, String ruta) {
		Galeria.ruta = ruta;
		hueco.performClick();
		// The chooser is recorded on the group rather than the child screen, and the result is
		// delivered back through the group as well.
		Intent eleccion = shadowOf((Activity) grupo).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, eleccion.getAction());
		// The URI's authority matches the one given to setupContentProvider, so resolving it
		// reaches Galeria.query; the trailing path segment is not read there.
		shadowOf((Activity) grupo).receiveResult(eleccion, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://galeria.prueba/imagenes/7")));
	}

	File foto(String nombre, int ancho) throws Exception {
		File foto = new File(app.getCacheDir(), nombre);
		// Writes a blank PNG that is ancho pixels wide and 100 high; later asserts compare the
		// width of a decoded bitmap against it.
		ImageIO.write(new BufferedImage(ancho, 100, BufferedImage.TYPE_INT_RGB), "png", foto);
		return foto;
	}

	@Test
	public void nuevaConsultaConImagenDeLaGaleria() throws Exception {
		actual().findViewById(R.id.ContenedorNuevaConsulta).performClick();
		Activity nueva = actual();
		assertTrue(nueva instanceof Tab4_NuevaConsulta);
		View enviar = nueva.findViewById(R.id.ContenedorEnviarConsulta);
		// Validation checks the title first and then the description; each confirmation shows the
		// message for the first missing field.
		pulsarYConfirmar(enviar);
		assertEquals("Debe escribir un título para la consulta", mensaje());
		((EditText) nueva.findViewById(R.id.TextoTitulo)).setText("Quiste radicular en premolar");
		pulsarYConfirmar(enviar);
		assertEquals("Debe escribir una descripción para la consulta", mensaje());
		((EditText) nueva.findViewById(R.id.TextoDescripcion)).setText("Imagen radiolúcida de 8 mm. ¿Quistectomía?");

		File foto = foto("foto.png", 200);
		// Registered under galeria.prueba so the URI that elegir returns resolves to Galeria.
		Robolectric.setupContentProvider(Galeria.class, "galeria.prueba");
		ImageView uno = nueva.findViewById(R.id.ImagenUNONueva);
		elegir(uno, foto.getAbsolutePath());
		assertTrue(uno.getDrawable() instanceof BitmapDrawable);
		// The chosen file path lands in the static AlmacenDatos field.
		assertEquals(foto.getAbsolutePath(), AlmacenDatos.ImagenRutaImagen1);

		pulsarYConfirmar(enviar);
		esperar(() -> mensaje().equals("Gracias por enviar tu consulta"));
		// Back returns to the list; the wait covers the reload that puts the new consultation at
		// index 0.
		grupo.onBackPressed();
		esperar(() -> "Quiste radicular en premolar".equals(texto(fila(0), R.id.TextoTitulo)));
		assertEquals("Imagen radiolúcida de 8 mm. ¿Quistectomía?", AlmacenDatos.ConsultasAlmacenadasTemporal.get(0).getDescripcion());
		assertEquals("Por María García Ruiz", texto(fila(0), R.id.TextoAutor));
		ImageView imagen = fila(0).findViewById(R.id.ImagenConsulta);
		esperar(() -> imagen.getDrawable() instanceof BitmapDrawable);
		// 200 is the width foto wrote, so the row shows the uploaded image decoded at its real
		// size.
		assertEquals(200, ((BitmapDrawable) imagen.getDrawable()).getBitmap().getWidth());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodifica de verdad: un fichero de texto no da imagen
	public void eleccionesSinImagenSeIgnoranYQuitarLaPrimeraDejaSitioTrasEnviar() throws Exception {
		actual().findViewById(R.id.ContenedorNuevaConsulta).performClick();
		Activity nueva = actual();
		Robolectric.setupContentProvider(Galeria.class, "galeria.prueba");
		ImageView uno = nueva.findViewById(R.id.ImagenUNONueva);
		// Una URI sin fila en la galería y un fichero que no es una imagen no cambian nada
		elegir(uno, null);
		File nota = new File(app.getCacheDir(), "nota.txt");
		Files.write(nota.toPath(), "no es una imagen".getBytes());
		elegir(uno, nota.getAbsolutePath());
		// Neither pick changes state: ImagenRutaImagen1 stays empty and ImagenUNOcargada stays 0.
		assertEquals("", AlmacenDatos.ImagenRutaImagen1);
		assertEquals(0, AlmacenDatos.ImagenUNOcargada);

		// Con la segunda vacía a la vista, quitar la primera la pliega
		elegir(uno, foto("foto.png", 200).getAbsolutePath());
		// Closing the first image while the empty second slot is showing collapses the first slot
		// to INVISIBLE.
		nueva.findViewById(R.id.ImagenCerrarUNO).performClick();
		View huecoUno = nueva.findViewById(R.id.ContenedorImagenFondoUNO);
		assertEquals(View.INVISIBLE, huecoUno.getVisibility());
		((EditText) nueva.findViewById(R.id.TextoTitulo)).setText("Movilidad tras reimplante");
		((EditText) nueva.findViewById(R.id.TextoDescripcion)).setText("Grado II a las dos semanas.");
		pulsarYConfirmar(nueva.findViewById(R.id.ContenedorEnviarConsulta));
		esperar(() -> mensaje().equals("Gracias por enviar tu consulta"));
		// el formulario vacío vuelve a ofrecer el primer hueco
		assertEquals(View.VISIBLE, huecoUno.getVisibility());
		// A positive width shows the slot was given room again, not only made visible.
		assertTrue(huecoUno.getLayoutParams().width > 0);
	}

	@Test
	public void reintentarTrasUnFalloDejaUnSoloRefresco() throws Exception {
		// An array so the lambda can increment it.
		int[] veces = { 0 };
		Runnable tarea = Tab4_Interconsulta.actualizarTarea;
		// Removes pending runs of the original task before the swap, so from here on only the
		// counting wrapper can be scheduled.
		Tab4_Interconsulta.PararHebraActualizar();
		Tab4_Interconsulta.actualizarTarea = () -> {
			veces[0]++;
			tarea.run();
		};
		try {
			View reintentar = grupo.getLocalActivityManager().getActivity("Tab4").findViewById(R.id.BotonReintentar);
			// With the server down the retry fails and the alert layout appears; after the restart
			// the second retry succeeds.
			servidor.parar();
			reintentar.performClick();
			esperar(() -> Tab4_Interconsulta.LayoutAlerta.getVisibility() == View.VISIBLE);
			servidor = Servidor.arrancar(8089);
			reintentar.performClick();
			esperar(() -> Tab4_Interconsulta.LayoutSinAlerta.getVisibility() == View.VISIBLE);
			// Advances the main looper clock by 30 seconds. Exactly one run means the failed retry
			// and the successful retry left a single scheduled refresh, not one each.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			assertEquals(1, veces[0]);
		} finally {
			Tab4_Interconsulta.PararHebraActualizar();
			// Restores the static task so later tests schedule the original.
			Tab4_Interconsulta.actualizarTarea = tarea;
		}
	}

	@Test
	public void adaptadoresV2LimpianLasFilasRecicladas() {
		ListView l = lista();
		// LazyAdapter_v2: la fila del botón (la última, 10) y una consulta se reciclan entre sí
		LazyAdapter_v2 lazy = new LazyAdapter_v2(principal);
		// Row 0 is inflated first and reused as convertView for row 10, the button row, which must
		// blank the title and hide the consultation image.
		View boton = lazy.getView(10, lazy.getView(0, null, l), l);
		assertEquals("", texto(boton, R.id.TextoTitulo));
		assertEquals(View.INVISIBLE, boton.findViewById(R.id.ImagenConsulta).getVisibility());
		// The reverse case: the button row reused for a consultation clears the button text and
		// shows the image again.
		View consulta = lazy.getView(0, boton, l);
		assertEquals("", texto(consulta, R.id.TextoMasConsultas));
		assertEquals(View.VISIBLE, consulta.findViewById(R.id.ImagenConsulta).getVisibility());

		// ListaConsultas_v2: la fila de una consulta sin imagen (1) reciclada para una con imagen (0)
		ListaConsultas_v2 v2 = new ListaConsultas_v2(principal, AlmacenDatos.ConsultasAlmacenadasTemporal);
		// Row 1 has no image; reused for row 0, which has one, the image view must get a positive
		// width back.
		View fila = v2.getView(0, v2.getView(1, null, l), l);
		assertTrue(fila.findViewById(R.id.ImagenConsulta).getLayoutParams().width > 0);
	}

	@Test
	public void refrescoCada30SegundosQueParaAlSalirDeLaPestania() throws Exception {
		// Inserts a consultation straight through the server, bypassing the app; the test expects
		// r[1] to be 0.
		String[] r = MetodoPostImagen.getStringPost(app, new String[][] { { "num_colegiado", "08-2210", "0" },
				{ "titulo_con", "Caries rampante en adolescente", "0" }, { "autor_con", "Jordi Puig Serra", "0" },
				{ "descripcion_con", "¿Sellado o flúor?", "0" } }, app.getString(R.string.Url_InsertarConsulta), 30000);
		assertEquals("0", r[1]);
		assertEquals("Dolor tras endodoncia", texto(fila(0), R.id.TextoTitulo));
		// Advancing 30 seconds fires the list's scheduled refresh, after which the new
		// consultation is listed first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		esperar(() -> "Caries rampante en adolescente".equals(texto(fila(0), R.id.TextoTitulo)));

		lista().performItemClick(fila(0), 0, 0);
		Activity detalle = actual();
		r = MetodoPost.getStringPost(app, new String[][] { { "id_consulta", "23" }, { "num_colegiado", "41-0567" },
				{ "titulo_res", "Caries rampante en adolescente" }, { "autor_res", "Lucía Romero Díaz" },
				{ "descripcion_res", "Barniz de flúor trimestral." } }, app.getString(R.string.Url_InsertarRespuesta), 30000);
		assertEquals("0", r[1]);
		// The detail screen has its own 30-second refresh, which picks up the answer posted above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		esperar(() -> respuestas(detalle).contains("Barniz de flúor trimestral."));

		grupo.onBackPressed();
		// Back on the list its refresh is still scheduled; switching to tab 2 must remove both
		// that task and the detail's.
		assertTrue(Tab4_Interconsulta.ActualizarHebra.hasCallbacks(Tab4_Interconsulta.actualizarTarea));
		principal.getTabHost().setCurrentTab(2);
		assertFalse(Tab4_Interconsulta.ActualizarHebra.hasCallbacks(Tab4_Interconsulta.actualizarTarea));
		assertFalse(Tab4_DetalleConsulta.ActualizarHebra.hasCallbacks(Tab4_DetalleConsulta.tareaActualizar));
	}

	@Test
	public void unRefrescoFallidoDejaLasConsultasYElDetalleSigueRefrescando() throws Exception {
		lista().performItemClick(fila(0), 0, 0);
		Activity detalle = actual();
		ArrayList<Consultas> antes = AlmacenDatos.ConsultasAlmacendas;
		servidor.parar();
		// Cleared so despues does not stop it a second time.
		servidor = null;
		// The refresh that fires now fails against the stopped server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		esperar(() -> Tab4_DetalleConsulta.ActualizarHebra.hasCallbacks(Tab4_DetalleConsulta.tareaActualizar));
		// The same list instance is still stored, so a failed refresh does not replace the
		// consultations. The detail keeps its last HTML and schedules itself again.
		assertSame(antes, AlmacenDatos.ConsultasAlmacendas);
		assertTrue(respuestas(detalle).contains("transiluminación"));
	}
}
