package com.solvalio.android;

import android.app.Activity;

import java.io.Serializable;

/**
 * Back key handler for the promo tab (eMMaTabWebView). It travels in the tab's Intent, so it is
 * Serializable.
 */
public interface eMMaOnBackInterface extends Serializable {

	/**
	 * Called when the back key is pressed on the promo tab
	 * 
	 * @param activity the eMMaTabWebView showing the promo
	 */
	void onBack(Activity activity);
}
