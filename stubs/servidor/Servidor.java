/*
 * Stand-in server (not the real services): one JDK-only HTTP server that replaces the three servers
 * the app talks to — the association's backend (Url_* settings), the push-registration server and
 * the eMMa marketing server. It keeps what it is sent in memory and reads its members, events,
 * newsletter items, notices, sender ids and promos from datos.txt beside it.
 * Run: java stubs/servidor/Servidor.java [puerto]   (8089 by default)
 * Tests (stubs/servidor is a test source root): import servidor.Servidor;
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Servidor {

	HttpServer http;
	/** Filas de datos.txt: tipo|campo|campo... */
	List<String[]> datos = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException {
		arrancar(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Servidor en http://127.0.0.1:" + (args.length > 0 ? args[0] : "8089"));
	}

	public static Servidor arrancar(int puerto) throws IOException {
		Servidor s = new Servidor();
		Path fichero = Paths.get("stubs/servidor/datos.txt");
		for (String linea : Files.readAllLines(fichero, StandardCharsets.UTF_8)) {
			if (!linea.trim().isEmpty() && !linea.startsWith("#")) {
				s.datos.add(linea.split("\\|", -1));
			}
		}
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		s.contextosBackend();
		s.contextosPush();
		s.contextoseMMa();
		s.http.start();
		return s;
	}

	public void parar() {
		http.stop(0);
	}

	/** Filas de datos.txt de un tipo, sin la columna del tipo. */
	List<String[]> filas(String tipo) {
		List<String[]> lista = new ArrayList<String[]>();
		for (String[] fila : datos) {
			if (fila[0].equals(tipo)) {
				String[] resto = new String[fila.length - 1];
				System.arraycopy(fila, 1, resto, 0, resto.length);
				lista.add(resto);
			}
		}
		return lista;
	}

	static byte[] cuerpo(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/** Parámetros de un formulario urlencoded (cuerpo) y de la query. */
	static Map<String, String> formulario(HttpExchange ex) throws IOException {
		Map<String, String> campos = new LinkedHashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String texto = new String(cuerpo(ex), StandardCharsets.UTF_8);
		for (String parte : ((query == null ? "" : query) + "&" + texto).split("&")) {
			int igual = parte.indexOf('=');
			if (igual > 0) {
				campos.put(URLDecoder.decode(parte.substring(0, igual), "UTF-8"),
						URLDecoder.decode(parte.substring(igual + 1), "UTF-8"));
			}
		}
		return campos;
	}

	static void responder(HttpExchange ex, int codigo, String tipo, byte[] contenido) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, contenido.length);
		OutputStream os = ex.getResponseBody();
		os.write(contenido);
		os.close();
	}

	static void responder(HttpExchange ex, String texto) throws IOException {
		responder(ex, 200, "text/plain; charset=utf-8", texto.getBytes(StandardCharsets.UTF_8));
	}

	/** Cadena JSON entre comillas. */
	static String json(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < ' ') {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	// ---------------------------------------------------------------------------------------
	// Backend de la asociación (Url_*)
	// ---------------------------------------------------------------------------------------

	void contextosBackend() {
		// /login: usuario y contrasenia (POST) -> datos del colegiado, o {"Login":"0"} si no coinciden
		http.createContext("/login", ex -> {
			Map<String, String> f = formulario(ex);
			String[] c = null;
			for (String[] fila : filas("colegiado")) {
				if (fila[0].equals(f.get("usuario")) && fila[1].equals(f.get("contrasenia"))) {
					c = fila;
				}
			}
			responder(ex, c == null ? "{\"Login\":\"0\"}"
					: "{\"Login\":\"1\",\"num_colegiado\":" + json(c[2]) + ",\"codigo_colegiado\":" + json(c[3])
							+ ",\"nombre\":" + json(c[4]) + ",\"apellidos\":" + json(c[5]) + ",\"nif\":" + json(c[6])
							+ ",\"tipo\":" + json(c[7]) + "}");
		});
		// /calendario y /avisos: num_colegiado -> los del Consejo y los del colegio de ese colegiado
		http.createContext("/calendario", ex -> responder(ex, consejoYColegio("evento", formulario(ex).get("num_colegiado"))));
		http.createContext("/avisos", ex -> responder(ex, consejoYColegio("aviso", formulario(ex).get("num_colegiado"))));
		// /newsletter: todas las noticias
		http.createContext("/newsletter", ex -> {
			StringBuilder b = new StringBuilder("{\"Newsletter\":[");
			for (String[] n : filas("noticia")) {
				b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append("{\"url\":").append(json(n[0]))
						.append(",\"titular\":").append(json(n[1])).append(",\"fecha\":").append(json(n[2]))
						.append(",\"fuente\":").append(json(n[3])).append("}");
			}
			responder(ex, b.append("]}").toString());
		});
		// /consultas, /insertarconsulta, /insertarrespuesta e /imagenes/N: interconsulta (tab 4)
		cargarConsultas();
		http.createContext("/consultas", ex -> responder(ex, consultasJson()));
		http.createContext("/insertarconsulta", ex -> responder(ex, insertarConsulta(partes(ex))));
		http.createContext("/insertarrespuesta", ex -> responder(ex, insertarRespuesta(formulario(ex))));
		http.createContext("/imagenes/", ex -> {
			String n = ex.getRequestURI().getPath().substring("/imagenes/".length());
			int i = n.matches("\\d{1,9}") ? Integer.parseInt(n) - 1 : -1;
			if (i >= 0 && i < imagenes.size()) {
				responder(ex, 200, tiposImagen.get(i), imagenes.get(i));
			} else {
				responder(ex, 404, "text/plain; charset=utf-8", "no existe".getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/** Colegio del colegiado de ese número, según sus filas "colegiado". */
	String colegioDe(String numColegiado) {
		for (String[] c : filas("colegiado")) {
			if (c[2].equals(numColegiado)) {
				return c[8];
			}
		}
		return null;
	}

	/** Filas de un tipo (id|colegio|titulo|fecha|descripcion) del Consejo y del colegio del colegiado. */
	String consejoYColegio(String tipo, String numColegiado) {
		String colegio = colegioDe(numColegiado);
		StringBuilder consejo = new StringBuilder();
		StringBuilder suyo = new StringBuilder();
		for (String[] f : filas(tipo)) {
			StringBuilder b = f[1].equals(CONSEJO) ? consejo : f[1].equals(colegio) ? suyo : null;
			if (b != null) {
				b.append(b.length() == 0 ? "" : ",").append("{\"id\":").append(json(f[0])).append(",\"colegio\":")
						.append(json(f[1])).append(",\"titulo\":").append(json(f[2])).append(",\"fecha\":")
						.append(json(f[3])).append(",\"descripcion\":").append(json(f[4])).append("}");
			}
		}
		return "{\"Consejo\":[" + consejo + "],\"Colegio\":[" + suyo + "]}";
	}

	/** Valor de la columna colegio de las filas del Consejo. */
	static final String CONSEJO = "Consejo";

	// --- interconsulta: consultas y respuestas (estado en memoria) ---

	/** Consultas y respuestas con las claves del JSON de /consultas, en orden de llegada. */
	List<Map<String, String>> consultas = new ArrayList<Map<String, String>>();
	List<Map<String, String>> respuestas = new ArrayList<Map<String, String>>();
	/** Imágenes recibidas (o generadas para las filas de datos.txt), servidas en /imagenes/N. */
	List<byte[]> imagenes = new ArrayList<byte[]>();
	List<String> tiposImagen = new ArrayList<String>();

	static final String[] CAMPOS_CONSULTA = { "id_consulta", "num_colegiado", "titulo", "autor", "descripcion", "img1",
			"img2", "fechaCreacion" };
	static final String[] CAMPOS_RESPUESTA = { "id_consulta", "id_respuesta", "num_colegiado", "titulo", "autor",
			"descripcion", "fechaCreacion" };

	/** Filas "consulta" y "respuesta" de datos.txt; las imágenes de prueba son PNG de un color. */
	void cargarConsultas() {
		for (String[] f : filas("consulta")) {
			consultas.add(registro(CAMPOS_CONSULTA, f[0], f[1], f[2], f[3], f[4], imagenDePrueba(f[5]),
					imagenDePrueba(f[6]), f[7]));
		}
		for (String[] f : filas("respuesta")) {
			Map<String, String> c = consulta(f[0]);
			respuestas.add(registro(CAMPOS_RESPUESTA, f[0], f[1], f[2], c == null ? "" : c.get("titulo"), f[3], f[4], f[5]));
		}
	}

	static Map<String, String> registro(String[] claves, String... valores) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (int i = 0; i < claves.length; i++) {
			r.put(claves[i], valores[i]);
		}
		return r;
	}

	String imagenDePrueba(String color) {
		if (color.isEmpty()) {
			return "";
		}
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 160; x++) {
			for (int y = 0; y < 120; y++) {
				img.setRGB(x, y, Integer.parseInt(color, 16));
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(img, "png", png);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		return guardarImagen(png.toByteArray(), "image/png");
	}

	/** Guarda la imagen y devuelve su URL. */
	synchronized String guardarImagen(byte[] datos, String tipo) {
		imagenes.add(datos);
		tiposImagen.add(tipo);
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/imagenes/" + imagenes.size();
	}

	synchronized Map<String, String> consulta(String id) {
		for (Map<String, String> c : consultas) {
			if (c.get("id_consulta").equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** {"Consultas":[{..., "respuesta":[...]}]}, la más nueva (id mayor) primero; respuestas por orden de llegada. */
	synchronized String consultasJson() {
		List<Map<String, String>> orden = new ArrayList<Map<String, String>>(consultas);
		orden.sort((a, b) -> Integer.parseInt(b.get("id_consulta")) - Integer.parseInt(a.get("id_consulta")));
		StringBuilder b = new StringBuilder("{\"Consultas\":[");
		for (Map<String, String> c : orden) {
			b.append(b.charAt(b.length() - 1) == '[' ? "{" : ",{");
			for (String k : CAMPOS_CONSULTA) {
				b.append(json(k)).append(':').append(json(c.get(k))).append(',');
			}
			b.append("\"respuesta\":[");
			String coma = "";
			for (Map<String, String> r : respuestas) {
				if (r.get("id_consulta").equals(c.get("id_consulta"))) {
					b.append(coma).append('{');
					for (String k : CAMPOS_RESPUESTA) {
						b.append(k.equals("id_consulta") ? "" : ",").append(json(k)).append(':').append(json(r.get(k)));
					}
					b.append('}');
					coma = ",";
				}
			}
			b.append("]}");
		}
		return b.append("]}").toString();
	}

	static String ahora() {
		return new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date());
	}

	static int siguienteId(List<Map<String, String>> lista, String clave) {
		int max = 0;
		for (Map<String, String> r : lista) {
			max = Math.max(max, Integer.parseInt(r.get(clave)));
		}
		return max + 1;
	}

	/**
	 * Formulario multipart de Tab4_NuevaConsulta: num_colegiado, titulo_con, autor_con,
	 * descripcion_con, prioridad_con y los ficheros userfile/userfile2 (vacíos como texto si no hay
	 * imagen). "0" si se guarda, "1" si falta un campo.
	 */
	synchronized String insertarConsulta(Map<String, Object[]> p) {
		String[] v = new String[4];
		String[] nombres = { "num_colegiado", "titulo_con", "autor_con", "descripcion_con" };
		for (int i = 0; i < nombres.length; i++) {
			Object[] parte = p.get(nombres[i]);
			v[i] = parte == null ? "" : new String((byte[]) parte[2], StandardCharsets.UTF_8);
			if (v[i].trim().isEmpty()) {
				return "1";
			}
		}
		String[] img = { "", "" };
		String[] ficheros = { "userfile", "userfile2" };
		for (int i = 0; i < 2; i++) {
			Object[] parte = p.get(ficheros[i]);
			if (parte != null && parte[0] != null && ((byte[]) parte[2]).length > 0) {
				img[i] = guardarImagen((byte[]) parte[2], (String) parte[1]);
			}
		}
		consultas.add(registro(CAMPOS_CONSULTA, "" + siguienteId(consultas, "id_consulta"), v[0], v[1], v[2], v[3], img[0],
				img[1], ahora()));
		return "0";
	}

	/** Formulario de Tab4_DetalleConsulta.EnviarRespuesta. "0" si se guarda, "1" si falta un campo o la consulta. */
	synchronized String insertarRespuesta(Map<String, String> f) {
		String[] nombres = { "id_consulta", "num_colegiado", "titulo_res", "autor_res", "descripcion_res" };
		for (String n : nombres) {
			if (f.get(n) == null || f.get(n).trim().isEmpty()) {
				return "1";
			}
		}
		if (consulta(f.get("id_consulta")) == null) {
			return "1";
		}
		respuestas.add(registro(CAMPOS_RESPUESTA, f.get("id_consulta"), "" + siguienteId(respuestas, "id_respuesta"),
				f.get("num_colegiado"), f.get("titulo_res"), f.get("autor_res"), f.get("descripcion_res"), ahora()));
		return "0";
	}

	/**
	 * Partes de un multipart/form-data: nombre -> {nombre del fichero (null en los campos de texto),
	 * tipo, bytes}. Si un nombre se repite vale la primera parte.
	 */
	static Map<String, Object[]> partes(HttpExchange ex) throws IOException {
		Map<String, Object[]> partes = new LinkedHashMap<String, Object[]>();
		String tipo = ex.getRequestHeaders().getFirst("Content-Type");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("boundary=\"?([^\";]+)").matcher(tipo == null ? "" : tipo);
		byte[] c = cuerpo(ex);
		if (!m.find()) {
			return partes;
		}
		byte[] separador = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		// el primer separador no lleva CRLF delante
		int pos = buscar(c, java.util.Arrays.copyOfRange(separador, 2, separador.length), 0) - 2;
		while (pos >= -2) {
			int inicio = pos + separador.length;
			if (inicio + 2 > c.length || c[inicio] == '-') {
				break;
			}
			inicio += 2;
			int finCabeceras = buscar(c, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), inicio);
			int siguiente = finCabeceras < 0 ? -1 : buscar(c, separador, finCabeceras);
			if (siguiente < 0) {
				break;
			}
			String cabeceras = new String(c, inicio, finCabeceras - inicio, StandardCharsets.UTF_8);
			java.util.regex.Matcher nombre = java.util.regex.Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(cabeceras);
			java.util.regex.Matcher fichero = java.util.regex.Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(cabeceras);
			java.util.regex.Matcher tipoParte = java.util.regex.Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(cabeceras);
			if (nombre.find()) {
				partes.putIfAbsent(nombre.group(1), new Object[] { fichero.find() ? fichero.group(1) : null,
						tipoParte.find() ? tipoParte.group(1).trim() : "application/octet-stream",
						java.util.Arrays.copyOfRange(c, finCabeceras + 4, siguiente) });
			}
			pos = siguiente;
		}
		return partes;
	}

	static int buscar(byte[] datos, byte[] patron, int desde) {
		for (int i = Math.max(desde, 0); i <= datos.length - patron.length; i++) {
			int j = 0;
			while (j < patron.length && datos[i + j] == patron[j]) {
				j++;
			}
			if (j == patron.length) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------------------------------
	// Servidor de registro push
	// ---------------------------------------------------------------------------------------

	void contextosPush() {
		// Registro de un dispositivo (EnviarRegistroBDAlririxBasico): regId, deviceId, idColegio.
		http.createContext("/push/registro", ex -> {
			Map<String, String> f = formulario(ex);
			String[] registro = { f.get("regId"), f.get("deviceId"), f.get("idColegio") };
			registrosPush.put(registro[1], registro);
			responder(ex, "1");
		});
		// Sender id (project ID de GCM) de una app (ObtenerProjectID): filas pushapp|idApp|senderId.
		http.createContext("/push/proyecto", ex -> {
			String idApp = formulario(ex).get("idApp");
			String senderId = "";
			for (String[] fila : filas("pushapp")) {
				if (fila[0].equals(idApp)) {
					senderId = fila[1];
				}
			}
			responder(ex, senderId);
		});
	}

	/** Registros push por device id: {regId, deviceId, idColegio}. */
	public Map<String, String[]> registrosPush = java.util.Collections.synchronizedMap(new LinkedHashMap<String, String[]>());

	// ---------------------------------------------------------------------------------------
	// Servidor de marketing eMMa
	// ---------------------------------------------------------------------------------------

	void contextoseMMa() {
		operacioneseMMa.put("newuser", this::eMMaUsuario);
		operacioneseMMa.put("updateuser", this::eMMaUsuario);
		operacioneseMMa.put("trackevent", (ex, campos, json) -> {
			eventoseMMa.add(json);
			responder(ex, "200");
		});
		operacioneseMMa.put("firstlogin", this::eMMaLogin);
		operacioneseMMa.put("newregister", this::eMMaLogin);
		operacioneseMMa.put("addpurchase", (ex, campos, json) -> {
			pedidoseMMa.put(String.valueOf(json.get("orderid")), json);
			responder(ex, "200");
		});
		operacioneseMMa.put("updatepurchase", (ex, campos, json) -> {
			Map<String, Object> pedido = pedidoseMMa.get(String.valueOf(json.get("orderid")));
			if (pedido == null) {
				responder(ex, "404");
				return;
			}
			pedido.put("estado", json.get("estado"));
			responder(ex, "200");
		});
		// El informe de errores del SDK no lleva "operation": solo el campo "error".
		operacioneseMMa.put("error", (ex, campos, json) -> {
			erroreseMMa.add(campos.get("error"));
			responder(ex, "200");
		});

		operacionesPromoseMMa();
		http.createContext("/emma", ex -> {
			Map<String, String> campos = formulario(ex);
			peticioneseMMa.add(campos);
			String operacion = campos.containsKey("operation") ? campos.get("operation") : "error";
			ManejadoreMMa manejador = operacioneseMMa.get(operacion);
			if (manejador == null) {
				responder(ex, 404, "text/plain; charset=utf-8", new byte[0]);
				return;
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> json = campos.containsKey("json") ? (Map<String, Object>) leerJson(campos.get("json"))
					: new LinkedHashMap<String, Object>();
			manejador.atender(ex, campos, json);
		});
	}

	/** Un manejador de una operación de /emma: campos del formulario y su parámetro "json" ya leído. */
	interface ManejadoreMMa {
		void atender(HttpExchange ex, Map<String, String> campos, Map<String, Object> json) throws IOException;
	}

	/** operation → manejador (la sección de promociones añade los suyos). */
	Map<String, ManejadoreMMa> operacioneseMMa = new LinkedHashMap<String, ManejadoreMMa>();
	/** Todas las peticiones recibidas en /emma, en orden. */
	List<Map<String, String>> peticioneseMMa = new ArrayList<Map<String, String>>();
	/** Usuarios eMMa: id interno (ideMMaUser) → datos guardados del usuario. */
	Map<Integer, Map<String, Object>> usuarioseMMa = new LinkedHashMap<Integer, Map<String, Object>>();
	List<Map<String, Object>> eventoseMMa = new ArrayList<Map<String, Object>>();
	/** firstlogin y newregister recibidos (con su "operation"). */
	List<Map<String, Object>> loginseMMa = new ArrayList<Map<String, Object>>();
	/** Pedidos por orderid. */
	Map<String, Map<String, Object>> pedidoseMMa = new LinkedHashMap<String, Map<String, Object>>();
	List<String> erroreseMMa = new ArrayList<String>();
	int ultimoUsuarioeMMa = 0;

	/** Usuario de una petición: por eMMaUserID y, si no, por udid; null si no se conoce. */
	Integer usuarioeMMa(Map<String, String> campos, Map<String, Object> json) {
		String id = campos.get("eMMaUserID");
		if (id != null && usuarioseMMa.containsKey(Integer.valueOf(id))) {
			return Integer.valueOf(id);
		}
		for (Map.Entry<Integer, Map<String, Object>> u : usuarioseMMa.entrySet()) {
			if (json.get("udid") != null && json.get("udid").equals(u.getValue().get("udid"))) {
				return u.getKey();
			}
		}
		return null;
	}

	/** newuser (id nuevo) y updateuser: guarda los datos y, con emma_retrieve, los devuelve. */
	void eMMaUsuario(HttpExchange ex, Map<String, String> campos, Map<String, Object> json) throws IOException {
		Integer id = campos.get("operation").equals("newuser") ? null : usuarioeMMa(campos, json);
		if (id == null) {
			id = ++ultimoUsuarioeMMa;
			usuarioseMMa.put(id, new LinkedHashMap<String, Object>());
		}
		Map<String, Object> usuario = usuarioseMMa.get(id);
		for (Map.Entry<String, Object> e : json.entrySet()) {
			if (!e.getKey().equals("emma_retrieve") && !e.getKey().equals("emma_timestamp")) {
				usuario.put(e.getKey(), e.getValue());
			}
		}
		if ("yes".equals(json.get("emma_retrieve"))) {
			responder(ex, "{\"error\":\"0\",\"response\":{\"ideMMaUser\":" + id + ",\"info\":"
					+ escribirJson(usuario) + "}}");
		} else {
			responder(ex, "200");
		}
	}

	/** firstlogin / newregister: se guardan y el usuario queda con su customerid y email. */
	void eMMaLogin(HttpExchange ex, Map<String, String> campos, Map<String, Object> json) throws IOException {
		Map<String, Object> login = new LinkedHashMap<String, Object>(json);
		login.put("operation", campos.get("operation"));
		loginseMMa.add(login);
		Integer id = usuarioeMMa(campos, json);
		if (id != null) {
			usuarioseMMa.get(id).put("customerid", json.get("customerid"));
			usuarioseMMa.get(id).put("email", json.get("email"));
		}
		responder(ex, "200");
	}

	/** JSON → Map / List / String / Double / Boolean / null (lo justo para lo que envía el SDK). */
	static Object leerJson(String texto) {
		int[] pos = { 0 };
		return leerJson(texto, pos);
	}

	static Object leerJson(String t, int[] p) {
		while (Character.isWhitespace(t.charAt(p[0]))) {
			p[0]++;
		}
		char c = t.charAt(p[0]);
		if (c == '{' || c == '[') {
			Map<String, Object> objeto = new LinkedHashMap<String, Object>();
			List<Object> lista = new ArrayList<Object>();
			p[0]++;
			while (true) {
				while (Character.isWhitespace(t.charAt(p[0])) || t.charAt(p[0]) == ',') {
					p[0]++;
				}
				if (t.charAt(p[0]) == '}' || t.charAt(p[0]) == ']') {
					p[0]++;
					return c == '{' ? objeto : lista;
				}
				Object valor = leerJson(t, p);
				if (c == '{') {
					while (t.charAt(p[0]) != ':') {
						p[0]++;
					}
					p[0]++;
					objeto.put((String) valor, leerJson(t, p));
				} else {
					lista.add(valor);
				}
				while (Character.isWhitespace(t.charAt(p[0]))) {
					p[0]++;
				}
			}
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (p[0]++; t.charAt(p[0]) != '"'; p[0]++) {
				char d = t.charAt(p[0]);
				if (d == '\\') {
					d = t.charAt(++p[0]);
					if (d == 'u') {
						d = (char) Integer.parseInt(t.substring(p[0] + 1, p[0] + 5), 16);
						p[0] += 4;
					} else if (d == 'n') {
						d = '\n';
					} else if (d == 't') {
						d = '\t';
					} else if (d == 'r') {
						d = '\r';
					} else if (d == 'b') {
						d = '\b';
					} else if (d == 'f') {
						d = '\f';
					}
				}
				b.append(d);
			}
			p[0]++;
			return b.toString();
		}
		int inicio = p[0];
		while (p[0] < t.length() && ",}] \t\r\n".indexOf(t.charAt(p[0])) < 0) {
			p[0]++;
		}
		String palabra = t.substring(inicio, p[0]);
		if (palabra.equals("null")) {
			return null;
		}
		if (palabra.equals("true") || palabra.equals("false")) {
			return Boolean.valueOf(palabra);
		}
		return Double.valueOf(palabra);
	}

	/** Map / List / String / número / Boolean / null → JSON. */
	static String escribirJson(Object valor) {
		if (valor instanceof Map) {
			StringBuilder b = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) valor).entrySet()) {
				b.append(b.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':')
						.append(escribirJson(e.getValue()));
			}
			return b.append('}').toString();
		}
		if (valor instanceof List) {
			StringBuilder b = new StringBuilder("[");
			for (Object o : (List<?>) valor) {
				b.append(b.length() > 1 ? "," : "").append(escribirJson(o));
			}
			return b.append(']').toString();
		}
		if (valor == null || valor instanceof Number || valor instanceof Boolean) {
			return String.valueOf(valor);
		}
		return json(valor.toString());
	}

	// --- eMMa promos y push ---

	/** Pushes vistas (setviewed): eMMaUserID + "|" + id de la push. */
	java.util.Set<String> pushesVistaseMMa = new java.util.HashSet<String>();

	/**
	 * Promos (checkwebview, checktabbar), sender id de GCM por apiUser y pushes de eMMa, de las
	 * filas promoemma, gcmemma y pusheMMa de datos.txt; deletetoken quita el token del usuario que
	 * lo tenía (updateuser lo guarda con sus datos).
	 */
	void operacionesPromoseMMa() {
		// Páginas de las promos (filas paginaemma|ruta|html)
		http.createContext("/promociones/", ex -> {
			for (String[] f : filas("paginaemma")) {
				if (f[0].equals(ex.getRequestURI().getPath())) {
					responder(ex, 200, "text/html; charset=utf-8", f[1].getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			responder(ex, 404, "text/plain; charset=utf-8", new byte[0]);
		});
		operacioneseMMa.put("checkwebview", (ex, campos, json) -> responder(ex, promoeMMa("webview", json.get("emma_webview_label"))));
		operacioneseMMa.put("checktabbar", (ex, campos, json) -> responder(ex, promoeMMa("tabbar", null)));
		operacioneseMMa.put("getgcmprojectid", (ex, campos, json) -> {
			for (String[] f : filas("gcmemma")) {
				if (f[0].equals(campos.get("apiUser"))) {
					responder(ex, "{\"error\":\"0\",\"response\":" + json(f[1]) + "}");
					return;
				}
			}
			responder(ex, "{\"error\":\"1\"}");
		});
		// La última push que este usuario no ha visto.
		operacioneseMMa.put("getlastpushnotification", (ex, campos, json) -> {
			List<String[]> pushes = filas("pusheMMa");
			for (int i = pushes.size() - 1; i >= 0; i--) {
				String[] f = pushes.get(i);
				if (!pushesVistaseMMa.contains(campos.get("eMMaUserID") + "|" + f[0])) {
					responder(ex, "{\"error\":\"0\",\"response\":{\"id\":" + json(f[0]) + ",\"productId\":" + json(f[1])
							+ ",\"text\":" + json(f[2]) + (f[3].isEmpty() ? "" : ",\"url\":" + json(f[3]))
							+ (f[4].isEmpty() ? "" : ",\"richPicture\":" + json(f[4])) + "}}");
					return;
				}
			}
			responder(ex, "{\"error\":\"1\"}");
		});
		operacioneseMMa.put("setviewed", (ex, campos, json) -> {
			pushesVistaseMMa.add(campos.get("eMMaUserID") + "|" + json.get("pushId"));
			responder(ex, "200");
		});
		operacioneseMMa.put("deletetoken", (ex, campos, json) -> {
			boolean borrado = false;
			for (Map<String, Object> usuario : usuarioseMMa.values()) {
				if (json.get("token") != null && json.get("token").equals(usuario.get("token"))) {
					usuario.remove("token");
					usuario.put("gcmenabled", "0");
					borrado = true;
				}
			}
			responder(ex, borrado ? "200" : "404");
		});
	}

	/**
	 * La primera promo de ese tipo y etiqueta (la de checkwebview; "" sin etiqueta), con sus
	 * filtros en FILTER_INFO; error "1" si no hay.
	 * promoemma|tipo|etiqueta|id|URL|canClose|times|tab_name|tab_image|FILTER_INFO
	 */
	String promoeMMa(String tipo, Object etiqueta) {
		for (String[] f : filas("promoemma")) {
			if (f[0].equals(tipo) && f[1].equals(etiqueta == null ? "" : etiqueta)) {
				String respuesta = "{\"id\":" + json(f[2]) + ",\"URL\":" + json(f[3]) + ",\"canClose\":" + f[4]
						+ ",\"times\":" + json(f[5]) + ",\"tab_name\":" + json(f[6]) + ",\"tab_image\":" + json(f[7]) + "}";
				return "{\"error\":\"0\",\"response\":" + respuesta + (f[8].isEmpty() ? "" : ",\"FILTER_INFO\":" + f[8]) + "}";
			}
		}
		return "{\"error\":\"1\"}";
	}
}
