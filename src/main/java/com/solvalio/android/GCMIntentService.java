/*
 * Forwards each GCM callback to eMMa after logging it. Registration and unregistration pass the
 * registration id, messages pass their five string extras, and errors are only logged.
 */
package com.solvalio.android;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * GCM intent service of the eMMa push system (eMMaGCMReceiver routes to it). The sender id comes
 * from the eMMa server, so none is given here.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super();
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		eMMa.Log("GCM registered: "+registrationId);
		eMMa.onDeviceRegistered(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		eMMa.Log("GCM unregistered: "+registrationId);
		eMMa.unregistereMMaPush(context, registrationId);
	}

	/**
	 * The push carries the same fields as the eMMa last push: text, id, productId, url and
	 * richPicture.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		eMMa.Log("GCM message received");
		// Each extra is read by name and is null when the push lacks it. All five are passed on
		// unchecked, so onMessageReceived has to cope with nulls.
		eMMa.onMessageReceived(context, intent.getStringExtra("text"), intent.getStringExtra("id"),
				intent.getStringExtra("productId"), intent.getStringExtra("url"), intent.getStringExtra("richPicture"));
	}

	@Override
	protected void onError(Context context, String errorId) {
		eMMa.Log("GCM error: "+errorId);
	}
}
