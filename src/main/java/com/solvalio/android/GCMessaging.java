/*
 * Thin wrapper over GCMRegistrar. register validates the setup before sending its request, and
 * results arrive later at GCMIntentService, not as return values.
 */
package com.solvalio.android;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registration of the device for push with GCM
 */
class GCMessaging {

	/**
	 * Registers the device with GCM for the given sender id. The registration id arrives at
	 * GCMIntentService.
	 */
	static void register(Context c, String senderId){
		// checkDevice and checkManifest throw when the device lacks GCM support or the manifest is
		// not set up, so register fails before any request is sent.
		GCMRegistrar.checkDevice(c);
		GCMRegistrar.checkManifest(c);
		GCMRegistrar.register(c, senderId);
	}
	
	/**
	 * @return the GCM registration id of the device, "" when it has none
	 */
	static String getRegistrationId(Context c){
		return GCMRegistrar.getRegistrationId(c);
	}
	
	/**
	 * Unregisters the device from GCM. GCMIntentService is told when it is done.
	 */
	static void unregister(Context c){
		GCMRegistrar.unregister(c);
	}
}
