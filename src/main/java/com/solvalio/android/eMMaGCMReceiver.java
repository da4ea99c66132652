/*
 * Overrides only the service class name, so GCM intents reach GCMIntentService in this package
 * rather than GCMBroadcastReceiver's default service class.
 */
package com.solvalio.android;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * GCM receiver of the eMMa push system: hands the GCM intents to the eMMa GCM intent service.
 */
public class eMMaGCMReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		// Must equal the fully qualified name of the service class
		return "com.solvalio.android.GCMIntentService";
	}
}
