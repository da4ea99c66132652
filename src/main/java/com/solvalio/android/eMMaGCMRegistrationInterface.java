package com.solvalio.android;

/**
 * Custom actions after the GCM registration: the Activity given to eMMa.startPushSystem
 * implements it.
 */
public interface eMMaGCMRegistrationInterface {

	/**
	 * @param registrationId GCM registration id of the device
	 */
	void onGCMRegister(String registrationId);
}
