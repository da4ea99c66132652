/*
 * Hosts Tab2_Newsletter as the root screen of the second tab and forwards each completed download
 * result to that class's static DescargaCompleta.
 */
package com.alririx.wms.odo;

import android.content.Intent;
import android.os.Bundle;

import com.alririx.wms.obtenerDatosPhp.AsyncTaskEscuchaCompletada;
import com.alririx.wms.odo.tab2.Tab2_Newsletter;

public class TabGroup2Activity extends TabGroupActivity implements AsyncTaskEscuchaCompletada {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Pushes "Tab2" onto the group's stack as its root entry, so Back from here runs the exit
		// flow.
		startChildActivity("Tab2", new Intent(this,Tab2_Newsletter.class));
	}

	@Override
	public void DescargaCompleta(String[] result) {
		
		Tab2_Newsletter.DescargaCompleta(result);
		
	}
}
