/*
 * Stand-in (no es la librería real): receptor del cliente GCM de Google (gcm.jar). Recibe los intents
 * REGISTRATION y RECEIVE y entrega una copia al intent service que nombra getGCMIntentServiceClassName
 * (copia: todos los receptores GCM de la app reciben el mismo intent).
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent servicio = new Intent(intent);
		servicio.setClassName(context, getGCMIntentServiceClassName(context));
		// gcm.jar starts the service through GCMBaseIntentService.runIntentInService while holding
		// a wake lock; this stub starts it directly.
		context.startService(servicio);
	}

	/** Nombre del intent service; por defecto paquete-de-la-app + ".GCMIntentService". */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
