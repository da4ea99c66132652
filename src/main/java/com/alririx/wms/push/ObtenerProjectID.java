/*
 * Asks the push server for an app's GCM sender ID with one synchronous POST. It returns the
 * trimmed body, or "" for any status other than "0".
 */
package com.alririx.wms.push;

import android.content.Context;

import com.alririx.wms.obtenerDatosPhp.MetodoPost;

public class ObtenerProjectID {

	/**
	 * Pide al servidor de registro push el project ID (sender ID de GCM) de una aplicacion.
	 * Se llama desde el hilo de AlririxPush.
	 *
	 * @param contexto contexto desde el cual se invoca el metodo
	 * @param IDAPP ID de la aplicacion
	 * @return el project ID, o "" si el servidor no lo tiene o no responde
	 */
	public static String ObtenerID(Context contexto, String IDAPP){

		// The resource is looked up by name. If Url_ProjectIDPush is missing, getIdentifier
		// returns 0 and getString throws Resources.NotFoundException.
		String url = contexto.getString(contexto.getResources().getIdentifier("Url_ProjectIDPush", "string", contexto.getPackageName()));

		String[][] Parametros = {{"idApp", IDAPP}};
		// Blocks the calling thread for up to the 30000 ms timeout.
		String[] resultado = MetodoPost.getStringPost(contexto, Parametros, url, 30000);

		// Solo el estado "0" trae el cuerpo de la respuesta.
		if(resultado[0].equals("0")){
			return resultado[1].trim();
		}
		return "";
	}

}
