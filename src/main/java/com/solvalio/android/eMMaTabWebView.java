/*
 * Reads three optional extras in onCreate. "onBack" is kept for onBackPressed, "topBar" is
 * inflated at the top, and "url" goes to eMMaWebView. The layout is built in code rather than from
 * XML.
 */
package com.solvalio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * Content of the promo tab added by eMMa.checkForPromoOnTabHost: the promo page (intent extra
 * "url") under the layout given as "topBar", when there is one. The back key goes to the "onBack"
 * handler, when one was given.
 */
public class eMMaTabWebView extends Activity {
	
	private eMMaOnBackInterface onBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// A missing extra gives null and keeps the default back behaviour. An extra of another
		// type throws ClassCastException.
		onBack = (eMMaOnBackInterface) intent.getSerializableExtra("onBack");
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// Checked with hasExtra because getIntExtra falls back to 0, which is not a valid layout
		// ID.
		if(intent.hasExtra("topBar"))
			layout.addView(LayoutInflater.from(this).inflate(intent.getIntExtra("topBar", 0), layout, false));
		
		WebView webview = eMMaWebView.getWebView(this, intent.getStringExtra("url"));
		// Height 0 with weight 1 gives the WebView all the height left below the top bar.
		layout.addView(webview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		
		setContentView(layout);
	}
	
	@Override
	public void onBackPressed() {
		if(onBack!=null)
			onBack.onBack(this);
		else
			super.onBackPressed();
	}
}
