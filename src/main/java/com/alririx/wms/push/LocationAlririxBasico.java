package com.alririx.wms.push;

import android.content.Context;
import android.provider.Settings;

public class LocationAlririxBasico {

	static String[] ArrayDatos;// Incluye : registrationID , deviceId, ID del colegio
	public static final String TAG = "LocationAlririxBasico";
	static String deviceId = "";// incluye el Android ID
	static String IDcolegio ="";


	public static String[] ObtenerLocationDatos(final Context context){

		// Rebuilt on every call. Slot 0 stays empty for the caller's registration ID, slot 1 is
		// the Android ID, slot 2 the stored colegio ID.
		ArrayDatos = new String[3];
		
		for(int i=0; i<ArrayDatos.length; i++){
			ArrayDatos[i] = "";
		}

		// Obtiene el Android ID
		String android_ID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		
		deviceId = android_ID;//Colocamos el DeviceId (Android id) en el arreglo
		ArrayDatos[1] = deviceId;//Desde la posicion 1 
		// Empty unless setIdColegio ran before this call.
		ArrayDatos[2] = IDcolegio;//Colocamos el ID del colegio


		return ArrayDatos;

	}
	public static void setIdColegio(String idColegio){
		
		IDcolegio = idColegio;
		
	}
	

}
