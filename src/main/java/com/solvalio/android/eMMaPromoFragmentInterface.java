package com.solvalio.android;

/**
 * Receives the promo tab found by eMMa.checkForPromoFragment, to be shown in a fragment.
 */
public interface eMMaPromoFragmentInterface {

	/**
	 * @param url URL of the promo page
	 * @param name name of the tab, or null
	 * @param urlImage URL of the tab image, or null
	 */
	void onAddeMMaTab(String url, String name, String urlImage);
}
