/*
 * Stand-in for MoPub's interstitial ad (MoPub is an ad service: plain stand-in, no ad network).
 * load() loads an empty ad and reports it on the main thread through the listener, as the real one
 * does; show() reports it shown.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialClicked(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	Activity activity;
	String adUnitId;
	InterstitialAdListener listener;
	boolean listo;
	boolean mostrado;
	boolean destruido;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Requests nothing and never calls onInterstitialFailed: unless destroy() ran first, every
	 * load reports success on the main thread, whereas the SDK fetches an ad over the network and
	 * can fail.
	 */
	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (destruido) {
					return;
				}
				listo = true;
				if (listener != null) {
					listener.onInterstitialLoaded(MoPubInterstitial.this);
				}
			}
		});
	}

	public boolean isReady() {
		return listo;
	}

	public void show() {
		if (listo && listener != null) {
			mostrado = true;
			listener.onInterstitialShown(this);
		}
	}

	public void destroy() {
		destruido = true;
		listo = false;
		listener = null;
	}
}
