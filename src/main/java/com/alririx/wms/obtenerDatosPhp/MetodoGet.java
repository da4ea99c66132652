package com.alririx.wms.obtenerDatosPhp;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * One GET per call, returning the status/body pair used by Descarga.
 */
public class MetodoGet {

    /**
     * Funcion que hace una peticion GET con la url que le envie.
     * @param contexto Para poder comprobar la conexion y pasar las demas funciones necesitamos el contexto
     * @param url direccion del metodo get que ejecuta la shell.
     * @return Array de String de dos elementos. El primero representa si se ha podido realizar la tarea o si ha aparecido algun error y el segundo almacena la informacion de la hoja en el caso de que todo sea correcto.
     * En el caso de que no sea correcto sera igual a "null".
     */
    public static String[] getStringGet(Context contexto, String url, int tiempo){

        String[] result = new String[2];
        // "4" remains when execute or reading the body throws, because the catch blocks leave
        // result unchanged.
        result[0] = "4";
        result[1] = "null";

        /*
        * Comprobar el estado de la red móvil o WIFI.
        * */

        Boolean Conexion = ComprobarConexion.Conexion(contexto);

        if (Conexion) {

            /*
            * definimos los variables para el envio de datos.
            * */
            HttpClient httpClient = new DefaultHttpClient();
            // tiempo is in milliseconds and limits both establishing the connection and each wait
            // for data from the server.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), tiempo); // Tiempo Respuesta
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), tiempo);
            // Only spaces are escaped, so "a b" becomes "a%20b". Other reserved characters must
            // already be encoded in url.
            String urlArreglado = url.replace(" ", "%20");
            HttpGet get = new HttpGet(urlArreglado);

            /*
            * Incluir lo devuelto por la shell en la hoja.
            * */
            try {

                HttpResponse response = httpClient.execute(get);
                StatusLine statusLine = response.getStatusLine();

                // Any status other than 200, including other 2xx codes, is reported as "1".
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){

                    byte[] Bresult = EntityUtils.toByteArray(response.getEntity());
                    result[0] = "0";
                    // The body is always decoded as UTF-8, whatever charset the server declares.
                    result[1] = new String(Bresult,"UTF-8");

                } else{
                    result[0] = "1";
                    result[1] = "null";
                }
            } catch(ClientProtocolException e) {
            } catch(IOException e) {
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

        } else {
            // "3" means no active network; no request is sent.
            result[0] = "3";
            result[1] = "null";
        }
        return result;
    }
}
