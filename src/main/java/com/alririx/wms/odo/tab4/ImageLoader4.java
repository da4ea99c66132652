/*
 * Subclass that adds nothing to ImageLoader; its constructor only passes the Context to the parent
 * constructor.
 */
package com.alririx.wms.odo.tab4;

import android.content.Context;

import com.alririx.wms.odo.imagenes.ImageLoader;

/**
 * El mismo cargador de imagenes que imagenes.ImageLoader, con el nombre que usan los adaptadores
 * de tab4.
 */
public class ImageLoader4 extends ImageLoader {
	
	public ImageLoader4(Context context){
		super(context);
	}
}
