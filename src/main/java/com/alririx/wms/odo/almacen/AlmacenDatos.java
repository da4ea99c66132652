package com.alririx.wms.odo.almacen;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TabHost;

import com.alririx.wms.odo.tab3.ClaseAvisos;
import com.alririx.wms.odo.tab4.Consultas;

import java.util.ArrayList;

/**
 * Static state shared by all screens for the life of the process. salirdelaAplicacion puts several
 * of these fields back to the start values set here.
 */
public class AlmacenDatos {
	
	/**Almacenar información cuando se abre la aplicación**/
	
	public static Context contextInterconsulta; //Contexto de la pestaña interconsultas
	public static Context contextGeneral; //Contexto general
	public static int DatosNewsletter=0; //0 no hay 1 ya hay
	public static int LongitudNewsletter=0;
	public static int DatosCalendario=0;//0 no hay 1 ya hay
	public static int LongitudCalendario=0;
	
	public static int ImagenSeleccionadaConsulta=0; // indica que imagen se selecciono en el favorito para lanzar esa imagen en la nueva activity
	public static int ImagenUNOcargada=0; // Si es 0 no esta cargada y si es 1 esta cargada
	public static int ImagenDOScargada=0;
	/**
	 * Images one and two start at 1 and 0; the exit reset in TabGroupActivity must use the same
	 * values.
	 */
	public static int ImagenUNOMostrada=1;
	public static int ImagenDOSMostrada=0;
	
	public static int OpcionAvisosSeleccionada=0; // 0 es el concejo, 1 es el colegio //para marcar el botón pulsado
	public static int OpcionCalendarioSeleccionada=0; 
	
	public static ArrayList<String[]> ListaCalendarioConsejo=null; //Los datos del calendario del consejo
	public static ArrayList<String[]> ListaCalendarioColegios=null; //Los datos del calendario de los colegios
	
	public static ArrayList<String[]> ListaDetalle=null;
	public static ArrayList<String[]> ListaDetalleAvisos=null;
	
	public static String ImagenRutaImagen1="";
	public static String ImagenRutaImagen2="";
	

	public static ArrayList<Consultas> ConsultasAlmacendas=null; //los datos de consulta almacenadas
	
	public static ArrayList<String> ArrayIDsAvisos=null; //me permite almacenar los ids de los avisos con focus en boton marcado
	

	public static String NumeroColegiado="";
	public static String CodigoColegiado="";
	public static String NombreColegiado="";
	public static String ApellidosColegiado="";
	public static String NifColegiado="";
	public static String TipoColegiado="";
	
	
	public static int AbandonarSesion=0; //Si es 0 no abandona la sesión
	
	
	public static DisplayMetrics metrics;
	
	
	public static double AnchoPantalla=0;
	public static double AltoPantalla=0;
	
	
	/**
	 * TabGroup4Activity routes download results by this value, so it must be updated whenever the
	 * tab 4 screen changes.
	 */
	public static int Pantalla4=0; //permite localizar en que pantalla esta el usuario 0 Interconsulta // 1 Nueva // 2 Detalle
	
	public static int PosicionEvento=0; //Posicion del evento seleccionado
	
	public static int PosicionAviso=0; //Posicion del aviso seleccionado
	
	public static int PosicionConsulta=0; //Posicion de la consulta seleccionada
	
	public static TabHost tabhost;
	
	public static TabHost.TabSpec firstTabSpec;
	public static View mensajes;
	
	public static String[] ArrayUrl;
	public static String[] ArrayTitular;
	public static String[] ArrayFecha;
	public static String[] ArrayFuente;
	
	
	public static ArrayList<ClaseAvisos> ArrayclaseAvisosConsejo=null;
	public static ArrayList<ClaseAvisos> ArrayclaseAvisosColegio=null; 
	
	public static ArrayList<String[]> ListaAvisosColegios=null; //Los datos de los avisos de los colegios
	public static ArrayList<String[]> ListaAvisosConsejo=null; //Los datos de los avisos del consejo
	
	
	/**
	 * Cleared to null on exit, so code that reads it must accept null.
	 */
	public static ArrayList<Consultas> ConsultasAlmacenadasTemporal=null; 
	
	public static int BotonMasConsultasActivo=0; //Desactivo el botón de mas consultas
	/**
	 * The exit reset restores this to 10 as well, so the two values should be changed together.
	 */
	public static int ContadorMostradas=10; //Valor numérico del número de consultas mostradas, donde muestro inicialmente 10
	
	
}
