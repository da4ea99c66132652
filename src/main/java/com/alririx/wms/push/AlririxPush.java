package com.alririx.wms.push;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

public class AlririxPush{

	/**
	 * Metodo para inscribir al usuario en GCM
	 * @param contexto contexto: la activity desde la cual se invoco al metodo
	 * @param IDAPP ID de la aplicacion, usado para obtener el project ID
	 * 
	 */
	
	public static void RegistrarDispositivo(final Context contexto, final String IDAPP){
		// Runs on a new thread so project lookup and registration stay off the caller's thread.
		new Thread(){
			public void run(){
				registrarDispositivo(contexto, IDAPP);
			}
		}.start();
	}

	public static void registrarDispositivo(final Context contexto, String IDAPP){

		GCMRegistrar.checkDevice(contexto);
		GCMRegistrar.checkManifest(contexto);

		//Obtenemos el registration ID o su cadena vacia
		String regID = GCMRegistrar.getRegistrationId(contexto);


		if(regID.equals("")){//Si no lo tiene guardado



			//Obtenemos el project ID 
			String IDProyecto = ObtenerProjectID.ObtenerID(contexto,IDAPP);

			// An empty project ID skips registration, leaving the device unregistered until the
			// next call.
			if(IDProyecto.length()!= 0 ){

				//Enviamos el registrado con la id leida
				GCMRegistrar.register(contexto, IDProyecto);

			}

		}else{

			// Without an active network the server update is skipped, not queued.
			if (ComprobarConexion.Conexion(contexto)) {

				// Slot 0 is overwritten with regID before sending.
				String[] DatosAenviar = LocationAlririxBasico.ObtenerLocationDatos(contexto);

				//Ahora en la primera posicion guardamos el registration ID
				DatosAenviar[0]=regID;

				EnviarRegistroBDAlririxBasico.registrarDispositivo(DatosAenviar, contexto);
			}

		}




	}


}
