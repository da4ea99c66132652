/*
 * Builds the app's main screen as a tab host with four activity-group tabs and a promotions tab
 * handed to the eMMa library. It also starts an eMMa session, registers the device for push and
 * loads a MoPub interstitial. onCreate does all setup in order: it adds the tabs, shares the
 * static tabHost through AlmacenDatos, then sets up the promotions tab, the tab-change listener
 * and finally the ad. Tab changes are reported to eMMa, and for tabs 0 to 2 they also stop the
 * update threads of the consultation screens. The interstitial is shown as soon as it reports
 * ready and is destroyed with the activity.
 */
package com.alririx.wms.odo;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvalio.android.eMMa;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.alririx.wms.odo.almacen.AlmacenDatos;
import com.alririx.wms.odo.emma.eMMaBack;
import com.alririx.wms.odo.tab1.Tab1_Calendario;
import com.alririx.wms.odo.tab2.Tab2_Newsletter;
import com.alririx.wms.odo.tab3.Tab3_Avisos;
import com.alririx.wms.odo.tab4.Tab4_DetalleConsulta;
import com.alririx.wms.odo.tab4.Tab4_Interconsulta;
import com.alririx.wms.push.OdontologiaPush;

public class Principal extends TabActivity implements MoPubInterstitial.InterstitialAdListener{
	
	/** Añade una pestaña con icono y texto, cuyo contenido es el grupo de actividades indicado por control */
	private void addActivityTab(View logo,String label, int drawableId, Intent intent, int control) {
	 // Only the control value picks the content: 0 to 3 map to TabGroup1Activity through
	 // TabGroup4Activity, the label names the tab spec, and any other value adds no tab.
	 switch (control) {
	 case 0:
		View tabview1 = createTabView(tabHost.getContext(), label,drawableId);
	  tabHost.addTab(tabHost.newTabSpec(label).setIndicator(tabview1).setContent(new Intent(this,TabGroup1Activity.class)));
	  break;
	  case 1:
	  View tabview2 = createTabView(tabHost.getContext(), label,drawableId);
	  tabHost.addTab(tabHost.newTabSpec(label).setIndicator(tabview2).setContent(new Intent(this,TabGroup2Activity.class)));
	  break;
	  case 2:
	  View tabview3 = createTabView(tabHost.getContext(), label,drawableId);
	  tabHost.addTab(tabHost.newTabSpec(label).setIndicator(tabview3).setContent(new Intent(this,TabGroup3Activity.class)));
	  break;
	  case 3:
	  View tabview4 = createTabView(tabHost.getContext(), label,drawableId);
	  tabHost.addTab(tabHost.newTabSpec(label).setIndicator(tabview4).setContent(new Intent(this,TabGroup4Activity.class)));
	  break;
	 }
	}
	 
	 	/**
	 	 * Inflates tabs_layout without a parent and fills its tabsText and tabsIcon views, so
	 	 * every indicator built here, including the promotions one, shares the same look.
	 	 */
	 	private static View createTabView(final Context context, final String text, final int drawableId) {
	 	View view = LayoutInflater.from(context).inflate(R.layout.tabs_layout, null);
	 	TextView tv = (TextView) view.findViewById(R.id.tabsText);
	 	tv.setText(text);
	 	ImageView icon = (ImageView) view.findViewById(R.id.tabsIcon);
	 	icon.setImageResource(drawableId);
	 	return view; 
	 }

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		/* Metodo empleado para gestionar el cambio de orientación sin reiniciar las actividades. */
	    super.onConfigurationChanged(newConfig);
	    return;
	}

	
	
	//Dentro de la siguiente variable almaceno el objeto tabHost, para poderlo referenciar desde cualquier punto de la aplicación
		static TabHost tabHost;
		/**
		 * Spec for the promotions tab; it only gets its indicator here and is then passed to
		 * eMMa.checkForPromoOnTabHost together with tabHost.
		 */
		TabHost.TabSpec ventanaEmma;
		MoPubInterstitial mInterstitial;

		
		/**
		 * Handler and Runnable that switch to tab index 4, the position after the four fixed tabs.
		 */
		Handler CargarPestaniaEmma = new Handler();
		Runnable pemma = new Runnable() {
			public void run() {				
					 tabHost.setCurrentTab(4);	
				}
		};
	 
	 
	@Override
	protected void onDestroy() {	
			// Releases the interstitial before the activity itself is torn down.
			mInterstitial.destroy();
		super.onDestroy();

	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 //Dibujo la aplicacion en pantalla completa y sin título
	 requestWindowFeature(Window.FEATURE_NO_TITLE);
	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	 // Comes after requestWindowFeature, which the platform accepts only before content is set.
	 setContentView(R.layout.tab);
	 tabHost = (TabHost)findViewById(android.R.id.tabhost);
	 tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
	
	 // Add the tabs  
	 addActivityTab(new TextView(this), "Calendario", R.drawable.calendario, new Intent(this,Tab1_Calendario.class),0);
	 addActivityTab(new TextView(this), "Newsletter", R.drawable.newsletter, new Intent(this,Tab2_Newsletter.class),1);
	 addActivityTab(new TextView(this), "Avisos", R.drawable.avisos, new Intent(this,Tab3_Avisos.class),2);
	 addActivityTab(new TextView(this), "Interconsulta", R.drawable.interconsulta, new Intent(this,Tab4_Interconsulta.class),3);

	 // Publishes the tab host through AlmacenDatos so other screens can reach it; tab 2, Avisos,
	 // is then the one shown first.
	 AlmacenDatos.tabhost=getTabHost();
	 tabHost.setCurrentTab(2); 

	 // The session is started before any trackEvent call made by the listener below.
	 eMMa.starteMMaSession(this, getString(R.string.emmaid));
	 eMMa.setDebuggerOutput(true);
      
    //  Habilita el tracking en webviews
      eMMa.checkForWebview(this);

   // Pestaña de promociones Emma
   ventanaEmma = tabHost.newTabSpec("Promociones");
   View tabvieweMMa = createTabView(tabHost.getContext(), "Promociones", R.drawable.tabbarview);
   ventanaEmma.setIndicator(tabvieweMMa);
   
   // Hands eMMa the host, the promotions spec, an eMMaBack callback and the titulo layout.
   eMMa.checkForPromoOnTabHost(this, tabHost, ventanaEmma, new eMMaBack(),
			R.layout.titulo);

    //Registramos el dispositivo para recibir notificaciones push
     OdontologiaPush.RegistrarDispositivo(this, AlmacenDatos.CodigoColegiado);
     // Registered after the initial setCurrentTab(2), so that first selection is not tracked.
     tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {			
 		@Override
 		public void onTabChanged(String tabId) {
 			
 			// Switches on the current index, not on the tabId string. Indexes 0 to 2 each send
 			// their own event key and ask Tab4_Interconsulta and Tab4_DetalleConsulta to stop
 			// their update threads; index 3 only tracks, leaving those threads running.
 			switch (tabHost.getCurrentTab()) {
 			case 0:	 

 				//Enviamos un TAG Emma internamente para realizar una medición en Emma
 				eMMa.trackEvent(Principal.this, "ec33542efb795186a9ae31a2ab9fc1f1"); // Calendario
 				//Pedimos parar el hilo.
 				Tab4_Interconsulta.PararHebraActualizar();
 				Tab4_DetalleConsulta.PararHebraActualizar();
 				break;
 				
 			case 1:
 				
 				eMMa.trackEvent(Principal.this, "bd49be0f177041740eddb3e54ac05e2c"); //Newsletter
 				
 				//Pedimos parar el hilo.
 				Tab4_Interconsulta.PararHebraActualizar();
 				Tab4_DetalleConsulta.PararHebraActualizar();
 				break; 	

	 			
 			case 2:

 				eMMa.trackEvent(Principal.this, "bb62ba997bc5aef34486ae4359335233"); //Avisos
	 			//Pedimos parar el hilo.
	 			Tab4_Interconsulta.PararHebraActualizar();
	 			Tab4_DetalleConsulta.PararHebraActualizar();
	 			
	 			break;
 				
 			case 3:

    			eMMa.trackEvent(Principal.this, "785e4eb940c89103bc4f98438ad24b76"); // Interconsulta

	 			break;
			// Index 4 is the promotions position; any index above 4 matches no case and does
			// nothing.
			case 4:
 				eMMa.trackEvent(Principal.this, "7645504f096e5b0d613715eed8c360ee"); // ver promociones

 			}
 		}
     }); 
     
     // A width strictly above 768 selects the tablet ad unit: 800 gives the tablet ID, while
     // exactly 768 still gives the phone ID.
     double dAnchoPantalla = AlmacenDatos.AnchoPantalla;
     if (dAnchoPantalla > 768.0)
     {

         Log.d("Odontologia", "EL ID ES DE TABLET");
         mInterstitial = new MoPubInterstitial(this, getString(R.string.Publicidad_ID_Mopub_Tablet_intertitial));
     }
     else
     {
         Log.d("Odontologia", "EL ID ES DE MOVIL");
         mInterstitial = new MoPubInterstitial(this, getString(R.string.Publicidad_ID_Mopub_SmartPhone_intertitial));
     }
     
     // The listener is set before load so that onInterstitialLoaded receives the result.
     mInterstitial.setInterstitialAdListener(this);
     mInterstitial.load();
    
	
	}
	
	
	
	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		// Shows the ad right after it loads, but only when isReady confirms it can be displayed.
		if (interstitial.isReady()) {
            mInterstitial.show();
          }
	}
	


	/**
	 * Failure, show, click and dismiss events are all ignored, so a failed load leaves the tabs as
	 * they are with no retry.
	 */
	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) {
		
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		
	}
	
}
