/*
 * Handles the back key on the eMMa promotions tab by showing the same two-button exit question
 * used elsewhere.
 */
package com.alririx.wms.odo.emma;

import android.app.Activity;

import com.alririx.wms.alertas.AlertasAndroid;
import com.solvalio.android.eMMaOnBackInterface;

/**
 * Tecla atrás en la pestaña de promociones de eMMa: pregunta si se sale de la aplicación, como la
 * primera pantalla de las demás pestañas.
 */
public class eMMaBack implements eMMaOnBackInterface {

	private static final long serialVersionUID = 1L;

	@Override
	public void onBack(Activity activity) {
		AlertasAndroid.MostrarAlerta(activity, "¿Desea salir de la aplicación?", "Aviso", "Si", "No", 2);
	}
}
