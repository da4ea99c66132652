package com.alririx.wms.push;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

public class OdontologiaPush {
	
	/**
	 * Registra el dispositivo en un hilo aparte.
	 *
	 * @param contexto contexto desde el cual se invoca el metodo
	 * @param IDColegio ID para registrar en el servidor
	 */
	public static void RegistrarDispositivo(final Context contexto, final String IDColegio)
	{

		// Runs on a new thread so the checks and registration stay off the caller's thread.
		new Thread(){		
			public void run(){
				registrarDispositivo(contexto,IDColegio);
			}
		}.start();

	}
	

	/**
	 * 
	 *  Metodo para inscribir al usuario en GCM
	 *
	 * @param contexto contexto desde la activity donde es invocado el metodo
	 * @param IDCOLEGIO ID identificador para el servidor 
	 * 
	 */

	public static void registrarDispositivo(final Context contexto, String IDCOLEGIO){

		// Both checks throw if the device or manifest cannot use GCM, ending registration here.
		GCMRegistrar.checkDevice(contexto);
		GCMRegistrar.checkManifest(contexto);
		

		//Se pide el IDColegio(Funcion para establecerlo) para el metodo LocationAlririxBasico
		LocationAlririxBasico.setIdColegio(IDCOLEGIO);
		

		//Obtenemos el registration ID o su cadena vacia
		String regID = GCMRegistrar.getRegistrationId(contexto);


		// Not registered yet: only request registration; nothing goes to the server on this path.
		if(regID.equals("")){//Si no lo tiene guardado

			//SENDER_ID
			String IDProyecto = "YOUR_GCM_SENDER_ID";


			if(IDProyecto.length()!= 0 ){

				//Enviamos el registrado con la id leida
				GCMRegistrar.register(contexto, IDProyecto);

			}

		}else{


			//Guardamos solo si tenemos conexion a internet
			if (ComprobarConexion.Conexion(contexto)) {

				// Must come after setIdColegio so slot 2 carries this IDCOLEGIO.
				String[] DatosAenviar = LocationAlririxBasico.ObtenerLocationDatos(contexto);

				//Ahora en la primera posicion guardamos el registration ID
				DatosAenviar[0]=regID;

				// Slot 0 now holds regID; skipped without a network and not retried.
				EnviarRegistroBDAlririxBasico.registrarDispositivo(DatosAenviar, contexto);
			}

		}

		


	}
	

}
