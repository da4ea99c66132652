/*
 * Stand-in (no es la librería real): sustituye al cliente GCM de Google (gcm.jar, com.google.android.gcm),
 * que ninguna registry sirve. Hace a la vez de cliente y de servicio GCM del dispositivo: register()
 * contesta con un intent REGISTRATION cuyo registration id se forma con el sender id y el ANDROID_ID,
 * enviado por broadcast a los receptores GCM de la app, que lo pasan al intent service que nombran.
 * El registration id se guarda en las preferencias de la app como hace la librería real.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public final class GCMRegistrar {

	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCIAS = "com.google.android.gcm";
	private static final String CLAVE_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Lanza UnsupportedOperationException si el dispositivo no puede usar GCM (API menor que 8). */
	public static void checkDevice(Context context) {
		// The real checkDevice also throws IllegalStateException when the com.google.android.gsf
		// package is missing; this stub checks only the API level.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Lanza IllegalStateException si el manifiesto no declara el permiso paquete.permission.C2D_MESSAGE
	 * o si ningún receptor de la app atiende REGISTRATION y RECEIVE.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String paquete = context.getPackageName();
		String permiso = paquete + ".permission.C2D_MESSAGE";
		try {
			pm.getPermissionInfo(permiso, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permiso);
		}
		for (String accion : new String[] { INTENT_REGISTRATION, INTENT_RECEIVE }) {
			if (pm.queryBroadcastReceivers(new Intent(accion).setPackage(paquete), 0).isEmpty()) {
				throw new IllegalStateException("No receivers for action " + accion);
			}
		}
	}

	/** El registration id guardado, o "" si no hay. */
	public static String getRegistrationId(Context context) {
		// gcm.jar also returns "" when the app version has changed since registration; this stub
		// ignores the app version.
		return preferencias(context).getString(CLAVE_REG_ID, "");
	}

	/** Registra la app con esos sender ids; la respuesta llega como intent REGISTRATION. */
	public static void register(Context context, String... senderIds) {
		Intent respuesta = intentRespuesta(context);
		String remitentes = TextUtils.join(",", senderIds);
		if (remitentes.length() == 0) {
			respuesta.putExtra(EXTRA_ERROR, "INVALID_SENDER");
		} else {
			String dispositivo = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			respuesta.putExtra(EXTRA_REGISTRATION_ID, "APA91-" + remitentes + "-" + dispositivo);
		}
		context.sendBroadcast(respuesta);
	}

	/** Da de baja la app; la respuesta llega como intent REGISTRATION con "unregistered". */
	public static void unregister(Context context) {
		Intent respuesta = intentRespuesta(context);
		respuesta.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
		context.sendBroadcast(respuesta);
	}

	static void setRegistrationId(Context context, String regId) {
		// gcm.jar also stores the app version alongside the id; this stub stores only the id.
		preferencias(context).edit().putString(CLAVE_REG_ID, regId).commit();
	}

	/** Borra el registration id y devuelve el que había. */
	static String clearRegistrationId(Context context) {
		String anterior = getRegistrationId(context);
		setRegistrationId(context, "");
		return anterior;
	}

	private static Intent intentRespuesta(Context context) {
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		return intent;
	}

	private static SharedPreferences preferencias(Context context) {
		return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
	}
}
