package com.alririx.wms.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Implementation of GCMBroadcastReceiver that hard-codes the intent service to be used.
 * <p>
 * The GCM Intent Service must have the same name defined on the method {@link #getGCMIntentServiceClassName(Context)}.
 */
public class GCMReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) 
	{
	
		// Must equal the service class's fully qualified name; renaming or moving that class
		// breaks this string silently.
		return "com.alririx.wms.push.GCMService";
		
	}
	 

}
