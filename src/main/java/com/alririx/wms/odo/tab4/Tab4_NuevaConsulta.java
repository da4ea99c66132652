/*
 * Builds a screen for writing a new consultation (a title, a description and up to two images) and
 * posts it to a URL read from string resources. The two image slots are containers whose shown and
 * loaded state lives in static AlmacenDatos flags. Those flags are shared by the close-icon
 * handlers, the image click handlers and rotarImagen, which loads a picked image into the slot
 * recorded in ImagenSeleccionadaConsulta. Sending goes through alertaConfirmacion and then
 * EnviarConsulta, which hands a parameter table to Descarga. The static DescargaCompleta reports
 * the outcome and, on success, resets views and flags to their starting state. It uses views that
 * onCreate stores in static fields, so onCreate must have run first.
 */
package com.alririx.wms.odo.tab4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvalio.android.eMMa;
import com.alririx.wms.alertas.AlertasAndroid;
import com.alririx.wms.obtenerDatosPhp.Descarga;
import com.alririx.wms.odo.Actualizar;
import com.alririx.wms.odo.Login;
import com.alririx.wms.odo.R;
import com.alririx.wms.odo.almacen.AlmacenDatos;

import java.io.File;
import java.io.IOException;

public class Tab4_NuevaConsulta extends Activity {
	ImageView BotonVolver;
	ImageView BotonSalir;
	/**
	 * Static so that the static DescargaCompleta can reset these views; onCreate assigns them from
	 * the layout.
	 */
	static ImageView ImagenUNO;
	static ImageView ImagenDOS;
	static ImageView ImagenCerrarUNO;
	static ImageView ImagenCerrarDOS;
	static EditText TextoTitulo;
	TextView TituloPantalla;
	TextView TextoEnviarConsulta;
	TextView TextoImagenes;
	LinearLayout ContenedorEnviarConsulta;
	LinearLayout ContenedorTituloConsulta;
	LinearLayout ContenedorDescripcionConsulta;
	LinearLayout ContenedorTituloTextoImagenes;
	LinearLayout ContenedorImagenes;
	static RelativeLayout ContenedorImagenFondoUNO;
	static RelativeLayout ContenedorImagenFondoDOS;
	static EditText TextoDescripcion;
	/**
	 * Request code passed to the image chooser; onActivityResult acts only when it gets this code
	 * back.
	 */
	private static final int SELECT_PICTURE = 1;
	private String selectedImagePath;
	private String filemanagerstring;
	/**
	 * Bitmap decoded at reduced size by rotarImagen, before the EXIF rotation is applied.
	 */
	Bitmap ImagenAcargar;
	
	/**
	 * Parent activity captured in onCreate; the static DescargaCompleta and the out-of-memory
	 * alert use it to show dialogs.
	 */
	static Context contexto;
	static Context contextolocal;
	
	/**
	 * Pixel margin set to AnchoPantalla/22 in onCreate, e.g. a width of 720 gives 32.7, used as 32
	 * after int casts.
	 */
	static double MargenImput;
	double tamanioImagenMas;
	/**
	 * Height of the image row, AltoPantalla/5 (times 1.2 when wider than 768), e.g. 1280/5 = 256;
	 * slot containers are this minus MargenImput wide (256 - 32 = 224).
	 */
	static double tamanioAlturaImagenes;

	/**
	 * Respuesta[0] must parse as an int status code, otherwise parseInt throws; codes outside 0 to
	 * 4 fall through the switch with no message. For code 0, Respuesta[1] decides between success
	 * and failure.
	 */
	public static void DescargaCompleta(String Respuesta[])
	{
		 int tipo = Integer.parseInt(Respuesta[0]);
		 switch(tipo)
		 {
		 	case 0:
		 		// Only the exact reply "0" counts as success; any other text shows the error alert
		 		// and keeps the form as filled in.
		 		if(Respuesta[1].equals("0")==true)
		 		{
		 			AlertasAndroid.MostrarAlerta(contexto, "Gracias por enviar tu consulta", "Consulta", "Aceptar", null, 1);	
		 			
					// Puts both images back to the empty add-image drawable and shows only slot
					// one without close icons, the same layout onCreate starts with.
					ImagenUNO.setImageResource(R.drawable.anadir_imagen_entero);
					ImagenDOS.setImageResource(R.drawable.anadir_imagen_entero);
					ContenedorImagenFondoDOS.setVisibility(View.INVISIBLE);
					// Slot one may have been collapsed by its close handler.
					ContenedorImagenFondoUNO.setLayoutParams(new LinearLayout.LayoutParams((int)tamanioAlturaImagenes-(int)MargenImput, LayoutParams.MATCH_PARENT));
					ContenedorImagenFondoUNO.setVisibility(View.VISIBLE);
					ImagenCerrarUNO.setVisibility(View.INVISIBLE);
					ImagenCerrarDOS.setVisibility(View.INVISIBLE);
					TextoDescripcion.setText("");
					TextoTitulo.setText("");
					
					// Flags back to their starting values: no paths, nothing loaded, only slot one
					// shown. Pantalla4 returns to 0 after onCreate had set it to 1.
					AlmacenDatos.ImagenRutaImagen2 = "";
					AlmacenDatos.ImagenRutaImagen1 = "";
					AlmacenDatos.ImagenUNOcargada = 0;
					AlmacenDatos.ImagenDOScargada = 0;
					AlmacenDatos.ImagenUNOMostrada = 1;
					AlmacenDatos.ImagenDOSMostrada = 0;
					AlmacenDatos.Pantalla4 = 0;
		 			
		 			// Refreshes the consultations list so the new entry can appear.
		 			Actualizar.ActualizarConsultas();
		 		}
		 		else
		 		{
		 			AlertasAndroid.MostrarAlerta(contexto, "Error al enviar la consulta, por favor intentelo de nuevo", "Consulta", "Aceptar", null, 1);
		 		}
		 	break;
		 		
		 	case 1:
		 		AlertasAndroid.MostrarAlerta(contexto, "Servidor no está disponible, intentelo de nuevo", "Consulta", "Aceptar", null, 1);
		 		System.out.println("Error 1");
		 	break;
		 	
		 	case 2:
		 		AlertasAndroid.MostrarAlerta(contexto, "Tiempo de espera de la conexión exedido.", "Consulta", "Aceptar", null, 1);
		 		System.out.println("Error 2");
		 	break;
		 	
		 	case 3:
		 		AlertasAndroid.MostrarAlerta(contexto, "Sin Conexión de datos.", "Consulta", "Aceptar", null, 1);
		 		System.out.println("Error 3");
		 	break;
		 	
		 	case 4:
		 		AlertasAndroid.MostrarAlerta(contexto, "Tiempo de espera de la conexión exedido.", "Consulta", "Aceptar", null, 1);
		 		System.out.println("Error -1");
		 	break;
		 }
	}
	
	/**
	 * Dialog is built on the parent activity. The button labelled "Cancelar" only dismisses, while
	 * the one labelled "Confirmar" calls EnviarConsulta; being cancelable, back also closes it
	 * without sending.
	 */
	public void alertaConfirmacion()
    {
      AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getParent());
      
      dlgAlert.setMessage("¿Desea enviar esta Consulta?");
      dlgAlert.setTitle("Confirmación");
      dlgAlert.setPositiveButton("Cancelar", new DialogInterface.OnClickListener()
      {
          public void onClick(DialogInterface dialog, int which)
          {
              dialog.dismiss();
          }
      });
      dlgAlert.setNegativeButton("Confirmar",new DialogInterface.OnClickListener()
      {
    	  public void onClick(DialogInterface dialog, int which)
          {
    		//ENVIAR CONSULTA
    		  EnviarConsulta();
          }
      });
      
      dlgAlert.setCancelable(true);
      dlgAlert.create().show();
    }
	
	/**
	 * Checks the title first, then the description, so with both empty only the title alert
	 * appears; nothing is sent unless both have text.
	 */
	public void EnviarConsulta()
	{
		String urlInsertarConsulta = getParent().getString(R.string.Url_InsertarConsulta);
		if(TextoTitulo.getText().length()!=0)
		{
			if(TextoDescripcion.getText().length()==0)
			{
				AlertasAndroid.MostrarAlerta(getParent(), "Debe escribir una descripción para la consulta", "Consulta", "Aceptar", null, 1);
			}
			else
			{
				String imagen1;
				String imagen2;
				
				// Si solo hay segunda imagen, se envía como primera
				if(AlmacenDatos.ImagenRutaImagen2.length()!=0 && AlmacenDatos.ImagenRutaImagen1.length()==0)
				{
					imagen1 = AlmacenDatos.ImagenRutaImagen2;
					imagen2 = "";
				}
				else
				{
					imagen1 = AlmacenDatos.ImagenRutaImagen1;
					imagen2 = AlmacenDatos.ImagenRutaImagen2;
				}
				
				// Seven rows of name, value and flag. The flag is "0" for the text fields and "1"
				// only for an image row that carries a path.
				int iParametros = 7;
				int kParametros = 3;
				String[][] Parametros = new String[iParametros][kParametros];
				
				// Example: with only slot two filled, imagen1 holds slot two's path and imagen2 is
				// empty. userfile then goes out with that path and flag "1", and userfile2 goes
				// out empty with flag "0".
				Parametros[0][0] = "num_colegiado";
	 			Parametros[0][1] = AlmacenDatos.NumeroColegiado;
	 			Parametros[0][2] = "0";
	 			
	 			Parametros[1][0] = "titulo_con";
	 			Parametros[1][1] = TextoTitulo.getText().toString();
	 			Parametros[1][2] = "0";
	 			
	 			Parametros[2][0] = "autor_con";
	 			// Author is the first name and surnames joined by one space.
	 			Parametros[2][1] = AlmacenDatos.NombreColegiado + " " + AlmacenDatos.ApellidosColegiado;
	 			Parametros[2][2] = "0";
	 			
	 			Parametros[3][0] = "descripcion_con";
	 			Parametros[3][1] = TextoDescripcion.getText().toString();
	 			Parametros[3][2] = "0";
	 			
	 			Parametros[4][0] = "prioridad_con";
	 			// Priority is always sent as "1".
	 			Parametros[4][1] = "1";
	 			Parametros[4][2] = "0";
	 			
	 			
	 			// An empty image still sends its field name, with an empty value and flag "0", so
	 			// userfile and userfile2 are present on every request.
	 			if(imagen1.equals(""))
	 			{
	 				Parametros[5][0] = "userfile";
	 	 			Parametros[5][1] = "";
	 	 			Parametros[5][2] = "0";
	 			}
	 			else
	 			{
	 				Parametros[5][0] = "userfile";
	 	 			Parametros[5][1] = imagen1;
	 	 			Parametros[5][2] = "1";
	 			}
	 			
	 			if(imagen2.equals(""))
	 			{
	 				Parametros[6][0] = "userfile2";
	 	 			Parametros[6][1] = "";
	 	 			Parametros[6][2] = "0";
	 			}
	 			else
	 			{
	 				Parametros[6][0] = "userfile2";
	 	 			Parametros[6][1] = imagen2;
	 	 			Parametros[6][2] = "1";
	 			}
				
				// Descarga gets the parent activity, a progress text, 90000, the "postimagen" mode
				// and the URL; the whole table goes as the single execute argument.
				Descarga descargaConsulta = new Descarga(getParent(), "Enviando consulta...", 90000, "postimagen", urlInsertarConsulta);
				descargaConsulta.execute(Parametros); 
			}
		}
		else
		{
			AlertasAndroid.MostrarAlerta(getParent(), "Debe escribir un título para la consulta", "Consulta", "Aceptar", null, 1);
		}
	}
	
	/**
	 * requestWindowFeature must come before setContentView, which is why the title bar is removed
	 * first. The rest of the method wires handlers and then sizes every container from the screen
	 * size stored in AlmacenDatos.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tab4_nuevaconsulta);
		
		BotonSalir = (ImageView) findViewById(R.id.BotonSalir);
		TituloPantalla = (TextView) findViewById(R.id.TituloPantalla);
		ContenedorEnviarConsulta = (LinearLayout) findViewById(R.id.ContenedorEnviarConsulta);
		ContenedorTituloConsulta = (LinearLayout) findViewById(R.id.ContenedorTituloConsulta);
		ContenedorDescripcionConsulta = (LinearLayout) findViewById(R.id.ContenedorDescripcionConsulta);
		TextoEnviarConsulta = (TextView) findViewById(R.id.TextoEnviarConsulta);
		TextoImagenes = (TextView) findViewById(R.id.TextoImagenes);
		ContenedorTituloTextoImagenes = (LinearLayout) findViewById(R.id.ContenedorTituloTextoImagenes);
		ContenedorImagenes = (LinearLayout) findViewById(R.id.ContenedorImagenes);
		ImagenUNO = (ImageView) findViewById(R.id.ImagenUNONueva);
		ImagenDOS = (ImageView) findViewById(R.id.ImagenDOSNueva);
		ImagenCerrarUNO = (ImageView) findViewById(R.id.ImagenCerrarUNO);
		ImagenCerrarDOS = (ImageView) findViewById(R.id.ImagenCerrarDOS);
		ContenedorImagenFondoUNO = (RelativeLayout) findViewById(R.id.ContenedorImagenFondoUNO);
		ContenedorImagenFondoDOS = (RelativeLayout) findViewById(R.id.ContenedorImagenFondoDOS);
		TextoDescripcion = (EditText) findViewById(R.id.TextoDescripcion);
		TextoTitulo = (EditText) findViewById(R.id.TextoTitulo);
		
		// Starting state: slot two hidden and both close icons hidden, matching the flag values
		// that DescargaCompleta restores.
		ContenedorImagenFondoDOS.setVisibility(View.INVISIBLE);
		ImagenCerrarUNO.setVisibility(View.INVISIBLE);
		ImagenCerrarDOS.setVisibility(View.INVISIBLE);
		contexto = this.getParent();
		
		// Set to 1 while this screen is open; it goes back to 0 only after a successful send.
		AlmacenDatos.Pantalla4 = 1;
		BotonVolver = (ImageView) findViewById(R.id.BotonVolver);
		BotonVolver.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
              { 
            	Tab4_NuevaConsulta.this.finish();	
              }
        });
		
		ContenedorEnviarConsulta.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
              { 
            	alertaConfirmacion();
              }
        });
		
		///PARA INICIO DE CARGAR IMAGEN
		ImagenCerrarUNO.setOnClickListener(new View.OnClickListener()
        {
            // Clears slot one's path and loaded flag. If slot two is shown but empty, slot one is
            // shrunk to 0x0 and hidden so only one empty slot stays. Slot two's image then gets
            // the standard size. Otherwise slot one just shows the add-image drawable again.
            // Example: slot one loaded and slot two empty means that after closing, only slot two
            // remains, empty.
            public void onClick(View v)
              {
            	AlmacenDatos.ImagenUNOcargada = 0;
            	AlmacenDatos.ImagenRutaImagen1 = "";
            	
            	
            	if(AlmacenDatos.ImagenDOSMostrada==1 && AlmacenDatos.ImagenDOScargada==0)
            	{
            		LinearLayout.LayoutParams lp20 = new LinearLayout.LayoutParams(0, 0);
        	 		ContenedorImagenFondoUNO.setLayoutParams(lp20);
        	 		AlmacenDatos.ImagenUNOMostrada = 0;
            		ContenedorImagenFondoUNO.setVisibility(View.INVISIBLE);
        	 		
            		RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams((int)tamanioAlturaImagenes, LayoutParams.MATCH_PARENT);
        	 		lp12.setMargins(0, (int)MargenImput, (int)MargenImput, (int)MargenImput);
        	 		ImagenDOS.setLayoutParams(lp12);
            	}
            	else
            	{
            		ImagenUNO.setImageResource(R.drawable.anadir_imagen_entero);
            	}
            	
            	
            	ImagenCerrarUNO.setVisibility(View.INVISIBLE);
              }
        });
		
		ImagenCerrarDOS.setOnClickListener(new View.OnClickListener()
        {
            // Mirror of the slot one handler: if slot one is shown but empty, slot two collapses
            // to 0x0; otherwise slot two goes back to the add-image drawable.
            public void onClick(View v)
            {
            	AlmacenDatos.ImagenDOScargada = 0;
            	AlmacenDatos.ImagenRutaImagen2 = "";
            	
            	if(AlmacenDatos.ImagenUNOMostrada==1 && AlmacenDatos.ImagenUNOcargada==0)
            	{
            		LinearLayout.LayoutParams lp21 = new LinearLayout.LayoutParams(0, 0);
        			ContenedorImagenFondoDOS.setLayoutParams(lp21);
        			AlmacenDatos.ImagenDOSMostrada = 0;
        			ContenedorImagenFondoDOS.setVisibility(View.INVISIBLE);
        			
        			RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams((int)tamanioAlturaImagenes, LayoutParams.MATCH_PARENT);
        			lp12.setMargins(0, (int)MargenImput, (int)MargenImput, (int)MargenImput);
        			ImagenUNO.setLayoutParams(lp12);
            	}
            	else
            	{
            		ImagenDOS.setImageResource(R.drawable.anadir_imagen_entero);
            	}
            	
            	ImagenCerrarDOS.setVisibility(View.INVISIBLE);
            }
        });
		
		ImagenUNO.setOnClickListener(new View.OnClickListener()
        {
            // A loaded slot opens a preview of its bitmap; the cast works because only rotarImagen
            // sets the loaded flag, right after installing a BitmapDrawable. An empty slot records
            // slot 0 in ImagenSeleccionadaConsulta and opens an image chooser from the parent
            // activity.
            public void onClick(View v)
            {
            	if(AlmacenDatos.ImagenUNOcargada==1)
            	{
            		Bitmap imagenUNO = ((BitmapDrawable) ImagenUNO.getDrawable()).getBitmap();
    				AlertasAndroid.MostrarAlertaImagen(getParent(), "", imagenUNO);
            	}
            	else if(AlmacenDatos.ImagenUNOcargada==0)
            	{
            		AlmacenDatos.ImagenSeleccionadaConsulta = 0;
            		Intent intent = new Intent();
	                intent.setType("image/*");
	                intent.setAction(Intent.ACTION_GET_CONTENT);
	                getParent().startActivityForResult(Intent.createChooser(intent,"Seleccione Imagen"), SELECT_PICTURE);
            	}
            }
        });
		
		ImagenDOS.setOnClickListener(new View.OnClickListener()
        {
            // Same as slot one, but it records 1 so that rotarImagen fills slot two.
            public void onClick(View v)
            {
            	if(AlmacenDatos.ImagenDOScargada==1)
            	{
            		Bitmap imagenDOS = ((BitmapDrawable) ImagenDOS.getDrawable()).getBitmap();
            		AlertasAndroid.MostrarAlertaImagen(getParent(), "", imagenDOS);
            	}
            	else if(AlmacenDatos.ImagenDOScargada==0)
            	{
            		AlmacenDatos.ImagenSeleccionadaConsulta = 1;
                	
            		Intent intent = new Intent();
	                intent.setType("image/*");
	                intent.setAction(Intent.ACTION_GET_CONTENT);
	                getParent().startActivityForResult(Intent.createChooser(intent,"Seleccione Imagen"), SELECT_PICTURE);
            	}
                
            }
        });
		
		BotonSalir.setOnClickListener(new View.OnClickListener()
        {
            // Asks before leaving the session. "Si" records a tracking event, sets AbandonarSesion
            // to 1, opens Login and finishes this screen; "No" only sets AbandonarSesion to 0.
            public void onClick(View v)
            {
            	AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getParent());
        		
        		dlgAlert.setMessage("¿Desea abandonar la sesión?");
        		dlgAlert.setTitle("Desconectar");
        		dlgAlert.setPositiveButton("Si", new DialogInterface.OnClickListener()
        		{
        			public void onClick(DialogInterface dialog, int which)
        			{
        				eMMa.trackEvent(Tab4_NuevaConsulta.this, "3c18bfc7781b29bae5916acae7a0ba7d");
        				AlmacenDatos.AbandonarSesion = 1;
        				startActivity(new Intent(getParent(), Login.class));
        				Tab4_NuevaConsulta.this.finish();
        			}	
        		});
        		dlgAlert.setNegativeButton("No", new DialogInterface.OnClickListener()
        		{
        			public void onClick(DialogInterface dialog, int which)
        			{
        				AlmacenDatos.AbandonarSesion = 0;
        				return;
        			}	
        		});
        		dlgAlert.show();
            }
        });
		
		// Text sizes in pixels taken as fractions of the screen, e.g. a width of 720 gives a title
		// of 720/14 = 51.4 px.
		double TamanioTituloPantalla = AlmacenDatos.AnchoPantalla/14.00;
		double TamanioTextoImagen = AlmacenDatos.AnchoPantalla/16.00;
		double tamanioEnviarConsulta = AlmacenDatos.AltoPantalla/24.00;
		double tamanioTituloDescripcion = AlmacenDatos.AnchoPantalla/20.00;
		
		
		 //////////////PARA TABLETS/////////////////////
        
        if(AlmacenDatos.AnchoPantalla > 768)
		{
        	TamanioTituloPantalla /=2;
        	tamanioEnviarConsulta /=2;
        	tamanioTituloDescripcion /=2;
        	TamanioTextoImagen /=2;
		}
		
		TituloPantalla.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TamanioTituloPantalla);
        TextoEnviarConsulta.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) tamanioEnviarConsulta);
        TextoImagenes.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TamanioTextoImagen);
        TituloPantalla.setText("Nueva Consulta");
        TextoTitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) tamanioTituloDescripcion);
        TextoDescripcion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) tamanioTituloDescripcion);
		
		// Every container size below is derived from the screen, e.g. a height of 1280 gives a
		// cell of 116, a description of 256, an image label of 128 and an image row of 256.
		double MargenLateralListadoEventos = AlmacenDatos.AnchoPantalla/12.00;
		double MargenInferiorListadoEventos = AlmacenDatos.AltoPantalla/18.00;
		
		double tamanioAlturaCelda = AlmacenDatos.AltoPantalla/11.00;
		double tamanioAlturaDescripcion = AlmacenDatos.AltoPantalla/5.00;
		double tamanioAlturaTextoImagen = AlmacenDatos.AltoPantalla/10.00;
		tamanioAlturaImagenes = AlmacenDatos.AltoPantalla/5.00;
		double tamanioImagenCerrar = AlmacenDatos.AnchoPantalla/11.00;
		tamanioImagenMas = AlmacenDatos.AnchoPantalla/9.00;
		MargenImput = AlmacenDatos.AnchoPantalla/22.00;
		
		 //////////////PARA TABLETS/////////////////////
        
        if(AlmacenDatos.AnchoPantalla > 768)
		{
        	tamanioAlturaCelda /=2;
        	tamanioAlturaImagenes *=1.2;
		}
		
		// Each later container's top margin adds up the heights above it. For 720x1280, the
		// description's top margin is 32*2 + 116 = 180 and the image label's is 64 + 116 + 256 =
		// 436. The image row's is 32 + 116 + 256 + 128 = 532.
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)tamanioAlturaCelda);
 		lp3.setMargins((int)MargenLateralListadoEventos, (int)MargenLateralListadoEventos, (int)MargenLateralListadoEventos, (int)MargenInferiorListadoEventos);
 		ContenedorEnviarConsulta.setLayoutParams(lp3);
 		
 		
 		lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)tamanioAlturaCelda);
 		lp3.setMargins((int)MargenImput, (int)MargenImput, (int)MargenImput, (int)MargenImput);
 		ContenedorTituloConsulta.setLayoutParams(lp3);
 		
 		lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)tamanioAlturaDescripcion);
 		lp3.setMargins((int)MargenImput, (int)MargenImput*2+(int)tamanioAlturaCelda, (int)MargenImput, (int)MargenImput);
 		ContenedorDescripcionConsulta.setLayoutParams(lp3);
 		
 		lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)tamanioAlturaTextoImagen);
 		lp3.setMargins((int)MargenLateralListadoEventos, (int)MargenImput*2+(int)tamanioAlturaCelda+(int)tamanioAlturaDescripcion, (int)MargenLateralListadoEventos, (int)MargenImput);
 		ContenedorTituloTextoImagenes.setLayoutParams(lp3);
 		
 		lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)tamanioAlturaImagenes);
 		lp3.setMargins((int)MargenLateralListadoEventos, (int)MargenImput+(int)tamanioAlturaCelda+(int)tamanioAlturaDescripcion+(int)tamanioAlturaTextoImagen, (int)MargenLateralListadoEventos, (int)MargenImput);
 		ContenedorImagenes.setLayoutParams(lp3);
 		
 		// Both slot containers start at the same size, image-row height minus margin; rotarImagen
 		// and DescargaCompleta restore this exact size after a close handler collapses a slot to
 		// 0x0.
 		lp3 = new LinearLayout.LayoutParams((int)tamanioAlturaImagenes-(int)MargenImput, LayoutParams.MATCH_PARENT);
 		lp3.setMargins(0, 0, 0, 0);
 		ContenedorImagenFondoUNO.setLayoutParams(lp3);
 		
 		lp3 = new LinearLayout.LayoutParams((int)tamanioAlturaImagenes-(int)MargenImput, LayoutParams.MATCH_PARENT);
 		lp3.setMargins(0, 0, 0, 0);
 		ContenedorImagenFondoDOS.setLayoutParams(lp3);
 		
 		
 		// One params object is shared by both close icons: a square of AnchoPantalla/11 pinned to
 		// the right edge of its slot.
 		RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams((int)tamanioImagenCerrar, (int)tamanioImagenCerrar);
 		lp10.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
 		ImagenCerrarUNO.setLayoutParams(lp10);
 		ImagenCerrarDOS.setLayoutParams(lp10);
 		
 		LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams((int)tamanioImagenMas, (int)tamanioImagenMas);
 		lp11.setMargins((int)tamanioAlturaImagenes/2-(int)MargenImput-(int)tamanioImagenMas/2, (int)tamanioAlturaImagenes/2-(int)tamanioImagenMas/2, 0, 0);
 		
 		
 		// Images are as wide as the row is tall, with top, right and bottom margins of
 		// MargenImput; the close handlers rebuild this same shape for the image that remains.
 		RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams((int)tamanioAlturaImagenes, LayoutParams.MATCH_PARENT);
 		lp12.setMargins(0, (int)MargenImput, (int)MargenImput, (int)MargenImput);
 		ImagenUNO.setLayoutParams(lp12);
 		ImagenDOS.setLayoutParams(lp12);
	}
	
	////////PARA CARGAR IMAGEN
	public void setBackground(ImageView v) {
        v.setBackgroundResource(R.drawable.anadir_imagen_bg);
    }
	
	/**
	 * Acts only on a non-null result with RESULT_OK for SELECT_PICTURE. If getPath finds no file
	 * path, rotarImagen is not called and the slot stays as it was.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null)
        {	
            if (resultCode == RESULT_OK) {
                if (requestCode == SELECT_PICTURE)
                {
                    Uri selectedImageUri = data.getData();
                    filemanagerstring = selectedImageUri.getPath();
                    selectedImagePath = getPath(selectedImageUri);
                    
                    if(selectedImagePath != null)
                    {
                        Log.d("","");
                        rotarImagen(selectedImagePath);
                    }
                    else
                    {
                        Log.d("","");
                    }
                    if(filemanagerstring != null)
                    {
                       Log.d("","");
                    }
                    else
                    {
                       Log.d("", "");
                    }
                    if(selectedImagePath != null)
                    {
                        Log.d("","");
                    }
                    else
                    {
                        Log.d("","");
                    }
                }
            }
        }
    }
	/**
	 * This resolves a content URI to a file path through the DATA column. It returns null when the
	 * query gives no cursor, no DATA column or no row.
	 */
	public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery leaves the cursor's lifecycle to the activity, which is why it is not
        // closed here.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if(cursor!=null && cursor.getColumnIndex(MediaStore.Images.Media.DATA)!=-1 && cursor.getCount()>0)
        {
            int column_index = cursor
            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read if the query returns more than one.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        else return null;
    }
	
	/**
	 * Decodes the file, rotates it to match its EXIF orientation and puts it in the slot chosen by
	 * ImagenSeleccionadaConsulta, updating the shared flags. Returns with no change when decoding
	 * fails, and prints the trace without touching the slot when reading EXIF throws IOException.
	 */
	public void rotarImagen(String path)
    {
    	File file = new File(path);
    	BitmapFactory.Options options = new BitmapFactory.Options();

    	// down sizing image as it throws OutOfMemory Exception for larger
    	// images

    	options.inSampleSize = 2;

    	// inSampleSize 2 halves each dimension, e.g. 4000x3000 decodes as 2000x1500, a quarter of
    	// the pixels.
    	ImagenAcargar = BitmapFactory.decodeFile(path, options);
    	// Un fichero que no se puede decodificar se ignora, como una imagen sin ruta
    	if(ImagenAcargar == null)
    		return;
    	
    	ExifInterface exif;
		try {
			exif = new ExifInterface(file.getCanonicalPath());
			// Imágenes sin datos EXIF de orientación se tratan como normales
			String valorOrientacion = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			int orientacion = valorOrientacion != null ? Integer.parseInt(valorOrientacion) : ExifInterface.ORIENTATION_NORMAL; 
			
			Matrix mtx = new Matrix();
			
			// Only the three rotation tags turn the image; every other value, flips included,
			// leaves the identity matrix. Example: ROTATE_90 turns a 2000x1500 bitmap into
			// 1500x2000.
			switch (orientacion)
			{    
		        case ExifInterface.ORIENTATION_ROTATE_90:    
		            mtx.postRotate(90);    
		            break;    
		        case ExifInterface.ORIENTATION_ROTATE_180:    
		        	mtx.postRotate(180);    
		            break;    
		        case ExifInterface.ORIENTATION_ROTATE_270:    
		        	mtx.postRotate(270); 
		            break;
		        case ExifInterface.ORIENTATION_NORMAL:    
		        	mtx.postRotate(0); 
		            break;
		        default:    
		        	mtx.postRotate(0); 
		    }   
			
			try
	    	{    	
		    	// The matrix is applied with filtering while copying the full bitmap.
		    	Bitmap rotatedBMP = Bitmap.createBitmap(ImagenAcargar,0,0,ImagenAcargar.getWidth(),ImagenAcargar.getHeight(),mtx,true);   	    	   	
				BitmapDrawable bmd=new BitmapDrawable(rotatedBMP);
				
				
				LinearLayout.LayoutParams lp;
				
				// Slot one takes the path and bitmap, is marked loaded and shown, shows its close
				// icon and gets its full size back in case a close handler had collapsed it. If
				// slot two is not shown, it appears as an empty placeholder so a second image can
				// still be added.
				if(AlmacenDatos.ImagenSeleccionadaConsulta==0)
	    		{
	    			AlmacenDatos.ImagenRutaImagen1 = path;
	    			ImagenUNO.setImageDrawable(bmd);
	    			
	    			AlmacenDatos.ImagenUNOcargada = 1;
	    				
		    		AlmacenDatos.ImagenUNOMostrada = 1;
		    		ImagenCerrarUNO.setVisibility(View.VISIBLE);
		    		lp = new LinearLayout.LayoutParams((int)tamanioAlturaImagenes-(int)MargenImput, LayoutParams.MATCH_PARENT);
			 		lp.setMargins(0, 0, 0, 0);
			 		ContenedorImagenFondoUNO.setLayoutParams(lp);
			 		
			 		ContenedorImagenFondoUNO.setVisibility(View.VISIBLE);
			 		
	    			if(AlmacenDatos.ImagenDOSMostrada==0)
		    		{	    				
	    				ImagenDOS.setImageResource(R.drawable.anadir_imagen_entero);
	    				
	    				lp = new LinearLayout.LayoutParams((int)tamanioAlturaImagenes-(int)MargenImput, LayoutParams.MATCH_PARENT);
	    		 		lp.setMargins(0, 0, 0, 0);
	    		 		ContenedorImagenFondoDOS.setLayoutParams(lp);
	    		 		
		    			AlmacenDatos.ImagenDOSMostrada = 1;
		    			ContenedorImagenFondoDOS.setVisibility(View.VISIBLE);
			    	}
	    		}
				else if(AlmacenDatos.ImagenSeleccionadaConsulta==1)
				{
					// Slot two is filled the same way. If slot one had been collapsed, it comes
					// back as an empty placeholder, so both slots are visible after loading either
					// one.
					AlmacenDatos.ImagenRutaImagen2 = path;
					ImagenDOS.setImageDrawable(bmd);
		    		     		
		    		AlmacenDatos.ImagenDOScargada = 1;
		    			    		
					AlmacenDatos.ImagenDOSMostrada = 1;
					
					lp = new LinearLayout.LayoutParams((int)tamanioAlturaImagenes-(int)MargenImput, LayoutParams.MATCH_PARENT);
			 		lp.setMargins(0, 0, 0, 0);
			 		ContenedorImagenFondoDOS.setLayoutParams(lp);
					
		    		ImagenCerrarDOS.setVisibility(View.VISIBLE);
		    		ContenedorImagenFondoDOS.setVisibility(View.VISIBLE);
		    		
		    		if(AlmacenDatos.ImagenUNOMostrada==0)
					{	 	
		    			ImagenUNO.setImageResource(R.drawable.anadir_imagen_entero);
		    			
		    			lp = new LinearLayout.LayoutParams((int)tamanioAlturaImagenes-(int)MargenImput, LayoutParams.MATCH_PARENT);
		    	 		lp.setMargins(0, 0, 0, 0);
		    	 		ContenedorImagenFondoUNO.setLayoutParams(lp);
		    	 		
			 			AlmacenDatos.ImagenUNOMostrada = 1;
			 			ContenedorImagenFondoUNO.setVisibility(View.VISIBLE);
					} 
				}
	    	}
			catch (IllegalArgumentException e)
	        {
	            
	        } 		
	    	catch(OutOfMemoryError e)
		    {
				// Out of memory while rotating shows an alert through contexto, and the slot is
				// not updated.
				AlertasAndroid.MostrarAlerta(contexto, "Memoria del Sistema completa." , "Consulta", "Aceptar", null, 1);
		    }
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}
    }	
}
