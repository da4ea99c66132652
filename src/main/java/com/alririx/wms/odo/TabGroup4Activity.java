/*
 * Hosts the fourth tab, starting with Tab4_Interconsulta, and routes each download result to
 * whichever of its three screens AlmacenDatos.Pantalla4 marks as current. Activity results are
 * passed on to the child that is currently shown.
 */
package com.alririx.wms.odo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alririx.wms.obtenerDatosPhp.AsyncTaskEscuchaCompletada;
import com.alririx.wms.odo.almacen.AlmacenDatos;
import com.alririx.wms.odo.tab4.Tab4_DetalleConsulta;
import com.alririx.wms.odo.tab4.Tab4_Interconsulta;
import com.alririx.wms.odo.tab4.Tab4_NuevaConsulta;

public class TabGroup4Activity extends TabGroupActivity implements AsyncTaskEscuchaCompletada {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startChildActivity("Tab4", new Intent(this, Tab4_Interconsulta.class));
	}

	@Override
	public void DescargaCompleta(String[] result) {
		
		// Pantalla4 values 0, 1 and 2 pick Interconsulta, NuevaConsulta and DetalleConsulta; any
		// other value drops the result.
		if(AlmacenDatos.Pantalla4==0)
		{
			Tab4_Interconsulta.DescargaCompleta(result);
		}
		else if(AlmacenDatos.Pantalla4==1)
		{
			Tab4_NuevaConsulta.DescargaCompleta(result);
		}
		else if(AlmacenDatos.Pantalla4==2)
		{
			Tab4_DetalleConsulta.DescargaCompleta(result);
		}
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Se reenvía el resultado a la actividad hija actual
        if(data != null){
            // The current child is cast to Tab4_NuevaConsulta, so results carrying data are
            // expected only while that screen is showing.
            Activity active = getLocalActivityManager().getCurrentActivity();
            ((Tab4_NuevaConsulta) active).onActivityResult(requestCode, resultCode, data);
        }
        
    }

}
