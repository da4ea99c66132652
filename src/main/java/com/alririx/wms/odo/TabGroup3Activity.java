/*
 * Hosts Tab3_Avisos as the root screen of the third tab and forwards each completed download
 * result to that class's static DescargaCompleta.
 */
package com.alririx.wms.odo;

import android.content.Intent;
import android.os.Bundle;

import com.alririx.wms.obtenerDatosPhp.AsyncTaskEscuchaCompletada;
import com.alririx.wms.odo.tab3.Tab3_Avisos;

public class TabGroup3Activity extends TabGroupActivity  implements AsyncTaskEscuchaCompletada{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Pushes "Tab3" onto the group's stack as its root entry, so Back from here runs the exit
		// flow.
		startChildActivity("Tab3", new Intent(this,Tab3_Avisos.class));
	}

	@Override
	public void DescargaCompleta(String[] result) {
		
		Tab3_Avisos.DescargaCompleta(result);
		
	}
	
}
