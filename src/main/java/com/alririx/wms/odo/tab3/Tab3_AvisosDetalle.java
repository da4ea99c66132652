/*
 * Shows one notice in full screen: the row at AlmacenDatos.PosicionAviso in
 * AlmacenDatos.ListaDetalleAvisos. It then marks that notice read in the database. onCreate binds
 * the views and wires two buttons. The back button closes the screen, and the exit button asks for
 * confirmation before opening Login. It then scales margins and fonts from the stored screen
 * dimensions, fills the texts from the selected row, and finally opens, updates and closes the
 * database. The shared AlmacenDatos values must already be set when this activity starts.
 */
package com.alririx.wms.odo.tab3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvalio.android.eMMa;
import com.alririx.wms.odo.Login;
import com.alririx.wms.odo.R;
import com.alririx.wms.odo.almacen.AlmacenDatos;

public class Tab3_AvisosDetalle extends Activity {
	
	LinearLayout layoutCabecera, layoutDescripcion, LogoEvento, InfoEvento;
	TextView TextoDescripcion, TextoTitulo, TextoFecha, TituloPantalla;
	ImageView BotonSalir, BotonVolver;
	
	public void onCreate(Bundle savedInstanceState) {  
    	super.onCreate(savedInstanceState);
    	
    	// Both window changes must come before setContentView, because requesting a window feature
    	// after content has been added throws an AndroidRuntimeException.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	setContentView(R.layout.tab3_avisos_detalle);  
    	
    	// Each lookup is cast to the view type used in tab3_avisos_detalle. A wrong id or type
    	// fails here or at the first use below.
    	this.layoutCabecera = (LinearLayout) findViewById(R.id.layoutCabecera);
    	this.layoutDescripcion = (LinearLayout) findViewById(R.id.layoutDescripcion);
    	this.TextoDescripcion = (TextView) findViewById(R.id.TextoDescripcion);
    	this.LogoEvento = (LinearLayout) findViewById(R.id.LogoEvento);
    	this.InfoEvento = (LinearLayout) findViewById(R.id.InfoEvento);
    	this.TextoTitulo = (TextView) findViewById(R.id.TextoTitulo);
    	this.TextoFecha = (TextView) findViewById(R.id.TextoFecha);
    	this.TituloPantalla = (TextView) findViewById(R.id.TituloPantalla);
    	this.BotonSalir = (ImageView) findViewById(R.id.BotonSalir);
    	this.BotonVolver = (ImageView) findViewById(R.id.BotonVolver);
    	
    	// Pulsar el botón volver
        this.BotonVolver.setOnClickListener
    	(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Tab3_AvisosDetalle.this.finish();
            }
    	});
        
        // Pulsar el botón salir
        this.BotonSalir.setOnClickListener
    	(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on getParent(), so this screen must be started inside a host
                // activity that getParent() returns.
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(Tab3_AvisosDetalle.this.getParent());
            	
            	dlgAlert.setMessage("¿Desea abandonar la sesión?");
            	dlgAlert.setTitle("Desconectar");
            	dlgAlert.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int which) {
            			// Records the exit through the tracking call with a fixed event key before
            			// the session flag is raised.
            			eMMa.trackEvent(Tab3_AvisosDetalle.this, "3c18bfc7781b29bae5916acae7a0ba7d");
            			
            			// Set to 1 before Login starts so code that reads the shared flag sees the
            			// exit; the No button resets it to 0.
            			AlmacenDatos.AbandonarSesion = 1;
            			
        				Intent ElIntent = new Intent(Tab3_AvisosDetalle.this.getParent(), Login.class);
    					Tab3_AvisosDetalle.this.startActivity(ElIntent);  
    					
    					// Finishing after startActivity takes this screen off the back stack, so
    					// going back from Login does not return here.
    					Tab3_AvisosDetalle.this.finish();
            		}
            	});
            	
            	dlgAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int which) {
            			AlmacenDatos.AbandonarSesion = 0;
            		}
            	});
            	
            	dlgAlert.show();
            }
    	});
    	
    	// Obtenemos todos los tamaños
        double AltoCabecera = AlmacenDatos.AltoPantalla/8.5;	
        
        // Sizes are fractions of the stored screen size. With AltoPantalla 1300 the vertical
        // margin is 1300/26 = 50 px, halved below to 25 px when the screen is wider than 640 px.
        double Margen = AlmacenDatos.AltoPantalla/26;			
        double MargenLateral = AlmacenDatos.AltoPantalla/18;			
        
        double TamanioDescripcion = AlmacenDatos.AnchoPantalla/18;
        double TamanioTitulo = AlmacenDatos.AnchoPantalla/18;  
        double TamanioFecha = AlmacenDatos.AnchoPantalla/19;           
        
        // Logo width example: AnchoPantalla 700 gives 700/7 = 100. Since 700 > 640 this becomes
        // 100/1.6 = 62.5, applied as 62 px.
        double AnchoLogoEvento = AlmacenDatos.AnchoPantalla/7;
        
        double MargenInfo = AlmacenDatos.AnchoPantalla/22;
        
        double TamanioTextoDia = AlmacenDatos.AnchoPantalla/14;
        double TamanioTituloPantalla = AlmacenDatos.AnchoPantalla/14;
    	
        // Ajustamos para pantallas anchas
        if(AlmacenDatos.AnchoPantalla > 640)
        {
        	// On screens wider than 640 px the header height and vertical margin shrink and the
        	// font sizes halve, while MargenLateral and MargenInfo keep their full values.
        	Margen = Margen/2;
        	AltoCabecera = AltoCabecera/1.5;
        	
        	TamanioDescripcion = TamanioDescripcion/2;			
        	AnchoLogoEvento = AnchoLogoEvento/1.6;
        	TamanioTitulo = TamanioTitulo/2;
        	TamanioFecha = TamanioFecha/2;
        	TamanioTextoDia = TamanioTextoDia/2;
        	TamanioTituloPantalla = TamanioTituloPantalla/2;
        }
        
        // The int casts truncate. AltoPantalla 1300 gives a header of 1300/8.5 ≈ 152.9, or ≈
        // 101.96 on wide screens, applied as 101 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)AltoCabecera);
        lp.setMargins((int)MargenLateral, (int)Margen, (int)MargenLateral, 0);	
        this.layoutCabecera.setLayoutParams(lp);
        
        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp6.setMargins((int)MargenLateral, (int)Margen, (int)MargenLateral, 0);	
        this.layoutDescripcion.setLayoutParams(lp6);
        
        LinearLayout.LayoutParams lp40 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp40.setMargins(0, 0, 0, (int)Margen);	
        this.TextoTitulo.setLayoutParams(lp40);
        
        
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int)AnchoLogoEvento, LayoutParams.MATCH_PARENT);
        this.LogoEvento.setLayoutParams(lp2);
        
        // InfoEvento shares the header height and gets only a left margin of MargenInfo.
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)AltoCabecera);
        lp3.setMargins((int)MargenInfo, 0, 0, 0);
        this.InfoEvento.setLayoutParams(lp3);
        
        
        // Sizes are set in raw pixels (COMPLEX_UNIT_PX), so they follow the screen fractions above
        // without density scaling.
        this.TextoDescripcion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)TamanioDescripcion);
        this.TextoTitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)TamanioTitulo);
        this.TextoFecha.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)TamanioFecha);
        this.TituloPantalla.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)TamanioTituloPantalla);
        
        // The selected row is a String array read by index: 4 is the description, 2 the title and
        // 3 the date. PosicionAviso must be a valid index, and the row needs at least five
        // elements.
        this.TextoDescripcion.setText(AlmacenDatos.ListaDetalleAvisos.get(AlmacenDatos.PosicionAviso)[4]);
        this.TextoTitulo.setText(AlmacenDatos.ListaDetalleAvisos.get(AlmacenDatos.PosicionAviso)[2]);
        this.TextoFecha.setText(AlmacenDatos.ListaDetalleAvisos.get(AlmacenDatos.PosicionAviso)[3]);
        this.TituloPantalla.setText("Avisos");
        
        // Marcamos el aviso como leido
        BaseDatos ManejoBaseDatos = new BaseDatos();            
        // Open, update and close run in this order. The update receives element 0 of the selected
        // row.
        ManejoBaseDatos.abrirBD();
        ManejoBaseDatos.ActualizarBD(AlmacenDatos.ListaDetalleAvisos.get(AlmacenDatos.PosicionAviso)[0]);
        ManejoBaseDatos.CerrarBD();
    }
}
