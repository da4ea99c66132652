package com.alririx.wms.obtenerDatosPhp;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * One form-encoded POST per call, returning the status/body pair used by Descarga.
 */
public class MetodoPost {


    /**
     * Funcion que hace una peticion POST con la url que le envie.
     * @param contexto Para poder comprobar la conexion y pasar las demas funciones necesitamos el contexto
     * @param Parametros Parametros que le queremos enviar a la pagina.
     * @param url direccion del metodo post que ejecuta la shell.
     * @return Array de String de dos elementos. El primero representa si se ha podido realizar la tarea o si ha aparecido algun error y el segundo almacena la informacion de la hoja en el caso de que todo sea correcto.
     * En el caso de que no sea correcto sera igual a "null".
     */
    public static String[] getStringPost(Context contexto, String[][] Parametros, String url, int tiempo){

        String[] result = new String[2];
        // "4" remains when building the entity, executing or reading throws, because the catch
        // blocks leave result unchanged.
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
            // Only spaces are escaped; other reserved characters must already be encoded in url.
            String urlArreglado = url.replace(" ", "%20");
            HttpPost post = new HttpPost(urlArreglado);

            /*
             * Incluir lo devuelto por la shell en la hoja.
             * */
            try {

                // A null Parametros sends a POST with no body. Each row needs a name at index 0
                // and a value at index 1; shorter rows throw an uncaught
                // ArrayIndexOutOfBoundsException. Repeated names are all sent, in order.
                if (Parametros != null) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(Parametros.length);
                    for(int i = 0; i < Parametros.length; i++){
                        nameValuePairs.add(new BasicNameValuePair(Parametros[i][0], Parametros[i][1]));
                    }
                    // Encoded as UTF-8 form data, so name "a" with value "b c" is sent as a=b+c.
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
                }

                HttpResponse response = httpClient.execute(post);
                StatusLine statusLine = response.getStatusLine();

                // Only 200 counts as success; every other status gives "1".
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){

                    byte[] Bresult = EntityUtils.toByteArray(response.getEntity());
                    result[0] = "0";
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
            // "3" means no active network; nothing is sent.
            result[0] = "3";
            result[1] = "null";
        }
        return result;
    }

}
