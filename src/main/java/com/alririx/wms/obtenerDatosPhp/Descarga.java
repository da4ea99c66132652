package com.alririx.wms.obtenerDatosPhp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/*
* tarea asincrona que se encarga de ir mediante el metodo ir a un metodo get o post
* */
public class Descarga extends AsyncTask<String[][],Long,String[]> {

    Context contextoApp;
    String MensajeLoading;
    ProgressDialog mDialog;
    String Result =  null;
    int TiempoEspera = 30000;
    String MetodoHttp;
    private AsyncTaskEscuchaCompletada callback;
    String url;

    /*
    * Constructor de la clase
    * */
    public Descarga(Context contexto, String Mensaje, int Tiempo, String Metodo, String url){
        contextoApp = contexto;
        MensajeLoading = Mensaje;
        MetodoHttp = Metodo;
        TiempoEspera = Tiempo;
        // contexto must implement AsyncTaskEscuchaCompletada, or construction throws
        // ClassCastException.
        callback = (AsyncTaskEscuchaCompletada)contexto;
        this.url = url;
    }

    /**
     * Metodo que se ejecuta antes de realizar la tarea.
     * */
    @Override
    protected void onPreExecute(){

        mDialog = new ProgressDialog(contextoApp);
        mDialog.setMessage(MensajeLoading);
        mDialog.setIndeterminate(true);
        // The user cannot close the loading dialog while the request runs.
        mDialog.setCancelable(false);
        mDialog.show();

    }

    /**
     * Metodo que se ejecuta despues de realizar la tarea.
     * */
    @Override
    protected void onPostExecute(String result[]) {
        super.onPostExecute(result);
        // Runs on the main thread and hands the status/body pair to the context given in the
        // constructor.
        callback.DescargaCompleta(result);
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



        // Method names are case-sensitive: "post", "postimagen" or "get". Anything else returns
        // "2" with a null body, and a null MetodoHttp throws.
        if (MetodoHttp.equals("post")) {

            // The helpers return their own arrays, so the "4" default above is replaced here. The
            // rows in params[0] are ignored for "get".
            result = MetodoPost.getStringPost(contextoApp, params[0],url,TiempoEspera);

        } else if (MetodoHttp.equals("postimagen")) {

            result = MetodoPostImagen.getStringPost(contextoApp, params[0],url,TiempoEspera);

        } else if(MetodoHttp.equals("get")) {

            result = MetodoGet.getStringGet(contextoApp, url,TiempoEspera);

        } else {
            result[0] = "2";
            result[1] = null;
        }

        if ((mDialog!= null) && (mDialog.isShowing())){
            mDialog.dismiss();
        }
        return result;
    }
}
