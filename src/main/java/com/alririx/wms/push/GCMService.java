/*
 * Handles GCM callbacks. On registration it collects device data, writes the registration ID into
 * its first slot and forwards it to EnviarRegistroBDAlririxBasico. On a message it posts a
 * notification that opens the app's launch Activity. Unregistration and errors are only logged.
 */
package com.alririx.wms.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Intent service de GCM de la app. GCMReceiver lo nombra en getGCMIntentServiceClassName.
 */
public class GCMService extends GCMBaseIntentService {

	public static final String TAG = "GCMService";
	/**
	 * Every message uses this one fixed ID, so each new push replaces the notification left by the
	 * previous one instead of adding another.
	 */
	static final int ID_NOTIFICACION = 1;

	public GCMService(){
		super();
	}

	/**
	 * El dispositivo ya tiene registration ID: se envia al servidor como hace OdontologiaPush
	 * cuando ya lo tenia guardado.
	 */
	@Override
	protected void onRegistered(Context contexto, String registrationId) {

		// Without a connection the registration is dropped. Nothing here keeps it for a later
		// attempt.
		if (ComprobarConexion.Conexion(contexto)) {

			// Slots 1 and 2 of this array are later posted as deviceId and idColegio. Slot 0 is
			// replaced next by the registration ID.
			String[] DatosAenviar = LocationAlririxBasico.ObtenerLocationDatos(contexto);

			//Ahora en la primera posicion guardamos el registration ID
			DatosAenviar[0]=registrationId;

			EnviarRegistroBDAlririxBasico.registrarDispositivo(DatosAenviar, contexto);
		}
	}

	@Override
	protected void onUnregistered(Context contexto, String registrationId) {
		Log.d(TAG, "Dispositivo dado de baja: " + registrationId);
	}

	/**
	 * Muestra una notificacion con el texto del mensaje que abre la app.
	 */
	@Override
	protected void onMessage(Context contexto, Intent intent) {

		// The notification text comes only from the "message" extra; any other extras of the push
		// are not read.
		String mensaje = intent.getStringExtra("message");

		Intent abrir = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across messages and
		// updates it, instead of creating a new one for each push.
		PendingIntent intentPendiente = PendingIntent.getActivity(contexto, 0, abrir, PendingIntent.FLAG_UPDATE_CURRENT);

		// The icon and title come from the app's own ApplicationInfo, so no resource of this
		// package is needed. setAutoCancel removes the notification once it is tapped.
		Notification notificacion = new Notification.Builder(contexto)
				.setSmallIcon(contexto.getApplicationInfo().icon)
				.setContentTitle(contexto.getApplicationInfo().loadLabel(contexto.getPackageManager()))
				.setContentText(mensaje)
				.setTicker(mensaje)
				.setContentIntent(intentPendiente)
				.setAutoCancel(true)
				.build();

		NotificationManager gestor = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
		gestor.notify(ID_NOTIFICACION, notificacion);
	}

	@Override
	protected void onError(Context contexto, String errorId) {
		Log.e(TAG, "Error de GCM: " + errorId);
	}

}
