package com.solvalio.android;

/**
 * Custom actions after an eMMa notification is opened: the Activity given to
 * eMMa.startPushSystem implements it.
 */
public interface eMMaNotificationInterface {

	/**
	 * @param tag product id (tag name) associated to the push
	 */
	void pushTag(String tag);
}
