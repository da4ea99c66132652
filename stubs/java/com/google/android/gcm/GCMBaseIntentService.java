/*
 * Stand-in (no es la librería real): intent service base del cliente GCM de Google (gcm.jar).
 * Reparte los intents que le pasa GCMBroadcastReceiver: REGISTRATION guarda o borra el registration id
 * y avisa con onRegistered / onUnregistered (u onError), RECEIVE llega a onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String accion = intent.getAction();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(accion)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
				onUnregistered(context, GCMRegistrar.clearRegistrationId(context));
			} else {
				onError(context, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
			}
		} else if (GCMRegistrar.INTENT_RECEIVE.equals(accion)) {
			onMessage(context, intent);
		}
	}
}
