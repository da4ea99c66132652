/*
 * Sends a device's push registration to the server named by the Url_RegistroPush string resource.
 * The post runs on a new thread, so callers such as GCMService.onRegistered return at once, and
 * the outcome is only logged.
 */
package com.alririx.wms.push;

import android.content.Context;
import android.util.Log;

import com.alririx.wms.obtenerDatosPhp.MetodoPost;

public class EnviarRegistroBDAlririxBasico {

	public static final String TAG = "EnviarRegistroBDAlririxBasico";

	/**
	 * Envia el registro del dispositivo al servidor de registro push en un hilo aparte.
	 *
	 * @param datos registration ID, device ID (Android ID) e ID del colegio, en ese orden
	 * @param contexto contexto desde el cual se invoca el metodo
	 */
	public static void registrarDispositivo(final String[] datos, final Context contexto){

		// La url se lee por nombre: este paquete es una libreria y no conoce el R de la app.
		final String url = contexto.getString(contexto.getResources().getIdentifier("Url_RegistroPush", "string", contexto.getPackageName()));

		// The POST can block for up to its 30000 ms timeout, so it runs off the caller's thread.
		// Nothing waits for the result or reports it back.
		new Thread(){
			public void run(){
				// datos must have at least three entries. A shorter array fails inside the thread
				// with ArrayIndexOutOfBoundsException, not in the caller.
				String[][] Parametros = {{"regId", datos[0]}, {"deviceId", datos[1]}, {"idColegio", datos[2]}};
				String[] resultado = MetodoPost.getStringPost(contexto, Parametros, url, 30000);
				// Only resultado[0] is read here. In ObtenerProjectID, a value of "0" means the
				// server answered with a body.
				Log.d(TAG, "Registro enviado, estado " + resultado[0]);
			}
		}.start();
	}

}
