/*
 * Map of requests keyed by request id. put with an existing id replaces that request's details.
 */
package com.solvalio.android;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Peticiones pendientes de respuesta, por id de petición. Se guarda entera en pending.plist para
 * repetirlas si la app se cierra antes de que el servidor conteste.
 */
class eMMaPendingRequests implements Serializable {

	/**
	 * Changing this value makes pending.plist data saved earlier unreadable on deserialisation.
	 */
	private static final long serialVersionUID = 1L;

	private HashMap<String, eMMaRequestDetails> peticiones = new HashMap<String, eMMaRequestDetails>();

	void put(String id, eMMaRequestDetails details) {
		peticiones.put(id, details);
	}

	boolean containsKey(String id) {
		return peticiones.containsKey(id);
	}

	void removeKey(String id) {
		peticiones.remove(id);
	}

	/** Copia de las peticiones guardadas: se puede vaciar el mapa mientras se recorren. */
	ArrayList<eMMaRequestDetails> requests() {
		// The list is a copy, but the details objects in it are shared, so changes made through
		// them reach the stored requests.
		return new ArrayList<eMMaRequestDetails>(peticiones.values());
	}

	void clear() {
		peticiones.clear();
	}
}
