/*
 * Reports the network state through static helpers: whether the system has an active network, and
 * a code for which adapter is available (1 Wi‑Fi, 2 mobile, 3 neither).
 */
package com.alririx.wms.obtenerDatosPhp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
* Clase que comprueba el estado de la red móvil o del WIFI.
* */
public class ComprobarConexion {

    public ComprobarConexion(){
        super();
    }

    public static boolean Conexion(Context contexto) {

        ConnectivityManager connectivityManager = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // Only checks that an active network entry exists; it does not test whether that network
        // is connected.
        return activeNetworkInfo != null;
    }


    public static Integer getTipoConexion(Context contexto) {

        int Tipo = 0;

        ConnectivityManager connMgr = (ConnectivityManager)   contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Wi‑Fi is checked first, so when both adapters are available the result is 1. The mobile
        // entry is null-checked because a device may have no mobile network.
        if (wifi.isAvailable())
        {
            // WiFi adapter is ON
            Tipo = 1;
        }

        else if (mobile != null && mobile.isAvailable())
        {
            // WiFi adapter is OFF
            Tipo = 2;
        }

        else
        {
            // WiFi adapter is OFF
            Tipo = 3;
        }

        return Tipo;

    }

}
