/*
 * Shows a full-screen in-app browser opened on a fixed password page, with back and forward arrows
 * and a loading animation. onCreate sets up the WebView and its clients. The WebViewClient's
 * onPageStarted starts the animation through Starter, and onPageFinished stops it and refreshes
 * both arrow icons from the WebView history. The arrows' click listeners move through that
 * history, so their icons change only once the resulting page finishes loading.
 */
package com.alririx.wms.odo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class RecordarContrasenia extends Activity {

	
	
	/***Variables Globales***/
	ImageView FlechaAtras;
	ImageView FlechaAdelante;
	ImageView loading;
	AnimationDrawable loadAnimation;
	
	
	WebView Web;
    TextView TextoContrasenia;
    
	/***Variables Globales***/
    
   
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The title and fullscreen window features have to be requested before setContentView,
		// since Android rejects feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.recordarcontrasenia);
		
		
		// Views are looked up only after setContentView, because findViewById cannot find them
		// before the layout is inflated.
		Web=(WebView)findViewById(R.id.Web);
		FlechaAtras=(ImageView)findViewById(R.id.FlechaAtras);
		FlechaAdelante=(ImageView)findViewById(R.id.FlechaAdelante);
		loading=(ImageView)findViewById(R.id.loading);
		TextoContrasenia=(TextView)findViewById(R.id.TextoContrasenia);
		
		Web.getSettings().setJavaScriptEnabled(true);
		Web.getSettings().setPluginState(WebSettings.PluginState.ON);
		Web.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
	    Web.getSettings().setBuiltInZoomControls(true);
	    Web.getSettings().setDomStorageEnabled(true);
		

	    WebChromeClient cliente = new WebChromeClient() {
	  	  
             public void onProgressChanged(WebView view, int progress) 
               
             { 

                    
             } 
       }; 
         
         Web.setWebChromeClient(cliente); 
         
         Web.setWebViewClient(new WebViewClient(){ 
             public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
             { 
                 

             } 
       }); 
         
         Web.setWebViewClient(new WebViewClient()
    	   {
    		@Override
    		public void onPageStarted(WebView view, String url, Bitmap favicon)
    		{
    			loading.setBackgroundResource(R.drawable.loadingweb);
 	    	    // loadAnimation is shared with Starter and onPageFinished; it is posted rather
 	    	    // than started here so the start runs from the UI thread's queue after the new
 	    	    // background is in place.
 	    	    loadAnimation=(AnimationDrawable)loading.getBackground();
 	    	    loading.post(new Starter());
    		}
    		public void onPageFinished(WebView  view, String url)
    		{
    		 	// Relies on loadAnimation having been set by an earlier onPageStarted; swapping in
    		 	// the transparent drawable then hides the spinner.
    		 	loadAnimation.stop();
    	    	loading.setBackgroundResource(R.drawable.transparente);
    	    	
    	    	
    	    	// Each arrow shows its active or disabled icon according to whether the history
    	    	// allows moving that way from the page just loaded.
    	    	if(Web.canGoBack())
    	    	{
    	    		FlechaAtras.setImageResource(R.drawable.atras);
    	    	}
    	    	else
    	    	{
    	    		FlechaAtras.setImageResource(R.drawable.atras_desactivado);
    	    	}
    	    	
    	    	if(Web.canGoForward())
    	    	{
    	    		FlechaAdelante.setImageResource(R.drawable.avanzar);
    	    	}
    	    	else
    	    	{
    	    		FlechaAdelante.setImageResource(R.drawable.avanzar_desactivado);
    	    	}
    	    	
    	    	
    	    	
    	    	
    		}
    			
    	});
         Web.loadUrl("https://www.portal.example/perfiles/passw/");
 		// Together with overview mode and the wide viewport, a scale of 1 lets the page open
 		// zoomed out to its full width.
 		Web.setInitialScale(1);
        Web.getSettings().setLoadWithOverviewMode(true);
        Web.getSettings().setUseWideViewPort(true);
        Web.getSettings().setJavaScriptEnabled(true);
    	
		
		
		FlechaAtras.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view){
    			
    			Web.goBack();
    			
    		}
    	});
		
		FlechaAdelante.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view){
    			
    			Web.goForward();
    	    	
    		}
    	});
		
		
	}
	

	/**
	 * Posted to the loading view, so the animation starts from the UI thread's message queue.
	 */
	class Starter implements Runnable
	{
	    public void run()
	    {
	        loadAnimation.start();
	    }
	}
}
