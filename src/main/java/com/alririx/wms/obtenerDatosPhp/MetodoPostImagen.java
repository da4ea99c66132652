package com.alririx.wms.obtenerDatosPhp;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * One multipart POST per call, mixing file and text parts, returning the same status/body pair.
 */
public class MetodoPostImagen {


    /**
     * Funcion que hace una peticion POST multipart con la url que le envie.
     * @param contexto Para poder comprobar la conexion y pasar las demas funciones necesitamos el contexto
     * @param ParametrosDatos Cada fila contiene nombre, valor y tipo. Si el tipo es "1" el valor es la ruta
     *                        de un archivo que se envia; en otro caso se envia el valor como texto.
     * @param url direccion del metodo post que ejecuta la shell.
     * @return Array de String de dos elementos. El primero representa si se ha podido realizar la tarea o si ha aparecido algun error y el segundo almacena la informacion de la hoja en el caso de que todo sea correcto.
     * En el caso de que no sea correcto sera igual a "null".
     */
    public static String[] getStringPost(Context contexto, String[][] ParametrosDatos, String url, int tiempo){

        String[] result = new String[2];
        result[0] = "4";
        // "4" remains when execute or reading throws, for example when a file part cannot be read.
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
            String urlArreglado = url.replace(" ", "%20");
            HttpPost post = new HttpPost(urlArreglado);

            /*
             * Incluir lo devuelto por la shell en la hoja.
             * */
            try {

                // A null ParametrosDatos sends a POST with no entity.
                if (ParametrosDatos != null) {

                    MultipartEntity multi = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                    for(int i = 0; i < ParametrosDatos.length; i++){

                            // Every row needs three entries. The type is compared as the text "1",
                            // so any other value, including "0", sends the value as text. A null
                            // type throws.
                            if (ParametrosDatos[i][2].equals("1")) {

                                // The path is not checked here. A missing file only fails when
                                // execute streams it, and that IOException is swallowed, leaving
                                // "4".
                                File file = new File(ParametrosDatos[i][1]);

                                multi.addPart(ParametrosDatos[i][0], new FileBody(file));

                            } else {

                               Charset chars = Charset.forName("UTF-8");
                               // Text parts declared as UTF-8.
                               StringBody cuerpoTexto = new StringBody( ParametrosDatos[i][1], chars );

                               multi.addPart(ParametrosDatos[i][0], cuerpoTexto);

                            }
                    }
                    post.setEntity(multi);
                }

                HttpResponse response = httpClient.execute(post);
                StatusLine statusLine = response.getStatusLine();

                // Only 200 counts as success; every other status gives "1".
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
            // "3" means no active network; nothing is sent.
            result[0] = "3";
            result[1] = "null";
        }
        return result;
    }

}
