/*
 * Stand-in for MoPub's banner view (MoPub is an ad service: plain stand-in, no ad network). It
 * keeps its ad unit and loads an empty ad: the view stays empty.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	String adUnitId;

	public MoPubView(Context context) {
		super(context);
	}

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** Anuncio vacío: no hay nada que mostrar. */
	public void loadAd() {
		// Fetches nothing, unlike the SDK's loadAd, which requests a banner for the ad unit set
		// before.
		removeAllViews();
	}

	public void destroy() {
		removeAllViews();
	}
}
