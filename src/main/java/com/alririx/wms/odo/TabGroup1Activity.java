/*
 * Hosts Tab1_Calendario as the root screen of the first tab and forwards each completed download
 * result to that class's static DescargaCompleta.
 */
package com.alririx.wms.odo;

import android.content.Intent;
import android.os.Bundle;

import com.alririx.wms.obtenerDatosPhp.AsyncTaskEscuchaCompletada;
import com.alririx.wms.odo.tab1.Tab1_Calendario;

public class TabGroup1Activity extends TabGroupActivity implements AsyncTaskEscuchaCompletada {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Pushes "Tab1" onto the group's stack as its only entry, so Back here runs the exit flow.
		startChildActivity("Tab1", new Intent(this,Tab1_Calendario.class));
	}

	@Override
	public void DescargaCompleta(String[] result) {
		
		Tab1_Calendario.DescargaCompleta(result);
		
	}
	

}
