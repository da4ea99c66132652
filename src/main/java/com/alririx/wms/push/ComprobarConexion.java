/*
 * Reports network state for the push registration code, which sends data only when Conexion
 * returns true; getTipoConexion instead maps availability to 1 for Wi-Fi, 2 for mobile and 3 for
 * neither.
 */
package com.alririx.wms.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ComprobarConexion {
	
	public static boolean Conexion(Context contexto){
		ConnectivityManager connectivityManager =(ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		// Any active network counts, whatever its type.
		if(networkinfo !=null){
			return true;
		}else{
			return false;
		}
	}
	
	public static Integer getTipoConexion(final Context contexto){
		ConnectivityManager connMgr = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    NetworkInfo	mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		int tipoConexion;
		// Wi-Fi is tested first, so when both are available the result is 1.
		if(wifi.isAvailable()){
			tipoConexion = 1;
		}else if(mobile!=null && mobile.isAvailable()){
			tipoConexion = 2;
		}else {
			//No internet
			tipoConexion = 3;
		}
		
		return tipoConexion;
	}

}
