package com.alririx.wms.obtenerDatosPhp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.alririx.wms.odo.Actualizar;
import com.alririx.wms.odo.almacen.AlmacenDatos;

/*
* tarea asincrona que se encarga de ir mediante el metodo ir a un metodo get o post
* */
public class DescargaActivity extends AsyncTask<String[][],Long,String[]> {

    Context contextoApp;
    String MensajeLoading;
    ProgressDialog mDialog;
    String Result =  null;
    int TiempoEspera = 30000;
    String MetodoHttp;
    private AsyncTaskEscuchaCompletada callback;
    String url;
    Actualizar actualizar;


    /*
    * Constructor de la clase
    * */
    public DescargaActivity(int Tiempo, String Metodo, String url){
        // No context is stored. Requests use AlmacenDatos.contextGeneral, which must be set before
        // execute.
        MetodoHttp = Metodo;
        TiempoEspera = Tiempo;
        this.url = url;
    }

    /**
     * Metodo que se ejecuta antes de realizar la tarea.
     * */
    @Override
    protected void onPreExecute(){

    }

    /**
     * Metodo que se ejecuta despues de realizar la tarea.
     * */
    @Override
    protected void onPostExecute(String result[]) {
        super.onPostExecute(result);
        // Each result goes to a new Actualizar instance, not to whoever started the task.
        actualizar = new Actualizar();
        actualizar.DescargaCompleta(result);

    }

    /**
     * Metodo en que se realiza la tarea. Decide entre get, post y post imagen
     * */
    @Override
    protected String[] doInBackground(String[][]... params) {

        String Parametros[][] = null;

        if (params != null) {
            Parametros = params[0];
        }

        // result[0] = 0 = El estado es correcto y se devuelve la informacion.
        // result[0] = 1 = El estado no es correcto
        // result[0] = 2 = El metodo Http no es correcto
        // result[0] = 3 = El estado de la red no es correcto
        // result[0] = 4 = Error en la funcion asyntask

        String[]  result = new String[2];
        result[0] = "4";
        result[1] = "null";

        // Same method names and status codes as Descarga, but no loading dialog is shown.
        if (MetodoHttp.equals("post")) {
            result = MetodoPost.getStringPost(AlmacenDatos.contextGeneral, params[0],url,TiempoEspera);
        } else if (MetodoHttp.equals("postimagen")) {
            result =  MetodoPostImagen.getStringPost(AlmacenDatos.contextGeneral, params[0],url,TiempoEspera);
        } else if(MetodoHttp.equals("get")) {
            result = MetodoGet.getStringGet(AlmacenDatos.contextGeneral, url,TiempoEspera);
        } else {
            result[0] = "2";
            result[1] = null;
        }
        return result;
    }
}
