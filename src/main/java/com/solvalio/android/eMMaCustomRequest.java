/*
 * Runs as an AsyncTask. doInBackground encodes details.parameters into one UTF-8 form body, posts
 * it and reads the whole reply into memory. onPostExecute then reports on the main thread. The
 * request details and userInfo stay on the task, so the eMMa callbacks receive the task itself and
 * read details.response, details.idws and userInfo from it. Any exception and any status of 400 or
 * more both give the same false result.
 */
package com.solvalio.android;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Una llamada al servidor de eMMa: envía por POST (form-urlencoded) los parámetros de details a la
 * dirección del recurso string "emma_url", guarda el cuerpo de la respuesta en details.response y
 * avisa a eMMa.onRemoteCallComplete, o a eMMa.onRemoteCallFailed si no hay conexión o el servidor
 * contesta con un error HTTP. userInfo viaja con la petición para tratar la respuesta.
 */
class eMMaCustomRequest extends AsyncTask<Void, Void, Boolean> {

	eMMaRequestDetails details;
	Map<String, Object> userInfo;

	private final Context context;

	eMMaCustomRequest(eMMaRequestDetails details, Map<String, Object> userInfo) {
		this.details = details;
		this.userInfo = userInfo;
		// The context is taken from eMMa.context when the task is built, so eMMa must be set up
		// first. A null context fails only later, inside doInBackground, where it is reported as a
		// failed call.
		this.context = eMMa.context;
	}

	@Override
	protected Boolean doInBackground(Void... nada) {
		try {
			StringBuilder formulario = new StringBuilder();
			for (Entry<String, String> e : details.parameters.entrySet()) {
				// Null values are left out completely, key included. For {a=1, b=null, c="x y"}
				// the body is "a=1&c=x+y", in the order the map iterates.
				if (e.getValue() != null) {
					if (formulario.length() > 0)
						formulario.append('&');
					formulario.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
			// The body is encoded once, so the same byte count goes to setFixedLengthStreamingMode
			// and to the stream. The two must match or the write fails.
			byte[] cuerpo = formulario.toString().getBytes("UTF-8");

			HttpURLConnection conexion = (HttpURLConnection) new URL(urlServidor()).openConnection();
			conexion.setConnectTimeout(15000);
			conexion.setReadTimeout(30000);
			conexion.setDoOutput(true);
			conexion.setRequestMethod("POST");
			conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conexion.setFixedLengthStreamingMode(cuerpo.length);
			OutputStream os = conexion.getOutputStream();
			os.write(cuerpo);
			os.close();

			int codigo = conexion.getResponseCode();
			// 4xx and 5xx codes end the call without reading the body. Any code below 400 counts
			// as success and its body is read.
			if (codigo >= 400) {
				eMMa.Log("HTTP error " + codigo + " forID:" + details.idws);
				conexion.disconnect();
				return false;
			}
			InputStream in = conexion.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// read returns -1 at the end of the stream. The 4096-byte buffer only sets the chunk
			// size; it does not limit the size of the reply.
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			in.close();
			conexion.disconnect();
			details.response = out.toString("UTF-8");
			return true;
		} catch (Exception e) {
			eMMa.Log("Connection failed forID:" + details.idws + " " + e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean correcta) {
		// onPostExecute runs on the main thread, so both eMMa callbacks do too.
		if (correcta)
			eMMa.onRemoteCallComplete(this);
		else
			eMMa.onRemoteCallFailed(this);
	}

	/** Dirección del servidor de eMMa: recurso string "emma_url" de la app, leído por nombre. */
	private String urlServidor() {
		// getIdentifier returns 0 when emma_url is absent. getString then throws, and
		// doInBackground turns that into a failed call.
		return context.getResources().getString(
				context.getResources().getIdentifier("emma_url", "string", context.getPackageName()));
	}
}
