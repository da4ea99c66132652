package com.alririx.wms.obtenerDatosPhp;

/**
 * Activities that want to implement asynchronous behavior with AsyncTask
 * must implement this interface. It's then possible to have a common function
 * to know in the Activity that the asynchronous method of AsyncTask has completed.
 *
 */
public interface AsyncTaskEscuchaCompletada {

    /**
     * Receives the status code at index 0 and the body or "null" at index 1.
     */
    public void DescargaCompleta(String[] resultado);

}
