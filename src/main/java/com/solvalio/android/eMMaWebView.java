/*
 * Static factory only. getWebView returns the view before the page has finished loading, so it can
 * be added to a layout straight away.
 */
package com.solvalio.android;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for the eMMa promos and rich pushes
 */
public class eMMaWebView {

	/**
	 * Creates a WebView with JavaScript enabled that keeps the navigation inside itself, and loads
	 * the url
	 * 
	 * @param c context of the app
	 * @param url page to load
	 * @return the WebView loading the page
	 */
	static WebView getWebView(Context c, String url){
		WebView webview = new WebView(c);
		webview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webview.getSettings().setJavaScriptEnabled(true);
		
		//Links are opened in the same WebView, not in the browser
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// Every link, whatever its scheme, is loaded into this view. Returning true stops
				// the system from handing the link to another app.
				view.loadUrl(link);
				return true;
			}
		});
		
		webview.loadUrl(url);
		return webview;
	}
}
