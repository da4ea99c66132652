/*
 * Mutable record shared between eMMaCustomRequest and eMMa and written to disk through
 * eMMaPendingRequests. Its fields are package-visible and are changed in place. Because it is
 * Serializable, the Map given as parameters must also be serializable or saving fails.
 */
package com.solvalio.android;

import java.io.Serializable;
import java.util.Map;

/**
 * Datos de una petición al servidor de eMMa: lo que se envía, cómo se lee la respuesta y su estado
 * de reintentos. Se guarda en pending.plist dentro de eMMaPendingRequests.
 */
class eMMaRequestDetails implements Serializable {

	/**
	 * Changing this makes pending.plist entries saved earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	Map<String, String> parameters; //Parámetros del formulario (operation, apiUser, apiKey, json...)
	int responseType; //eMMa.eMMaJSONResponse o eMMa.eMMaStatusResponse
	int idws; //Id del webservice (kNewUser, kTrackEvent...)
	int tag; //Id de la petición: clave en pending.plist
	long timestamp; //Momento en que se guardó la petición
	int numError; //Reintentos hechos
	int errorType; //Último error (código de estado, o keMMaErrorJSONInvalid / keMMaErrorHTTP)
	String response; //Cuerpo de la respuesta del servidor
	boolean needToRepeat; //Hay que repetir la petición

	/**
	 * timestamp, numError, errorType, response and needToRepeat start at 0, null and false.
	 */
	eMMaRequestDetails(Map<String, String> parameters, int responseType, int idws, int tag) {
		this.parameters = parameters;
		this.responseType = responseType;
		this.idws = idws;
		this.tag = tag;
	}
}
