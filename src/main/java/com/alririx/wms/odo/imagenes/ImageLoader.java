/*
 * DisplayImage first records the URL each view wants and returns a cached bitmap immediately when
 * it has one. Otherwise it queues DescargarImagen on the shared pool and posts the result back
 * through a Handler on the main looper. There the view is updated only if it still asks for that
 * URL.
 */
package com.alririx.wms.odo.imagenes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Carga de imagenes por URL para los listados y el detalle de las consultas (tab4.ImageLoader4 es
 * el mismo cargador con otro nombre). Descarga fuera de la hebra principal, guarda cada imagen en
 * memoria por su URL y la pone en la vista solo si esta sigue pidiendo esa URL (las celdas de las
 * listas se reciclan).
 */
public class ImageLoader {
	
	/**
	 * Estaticos: los adaptadores crean un cargador nuevo en cada refresco de la lista, y asi no se
	 * vuelve a descargar lo ya descargado ni se abren hebras nuevas cada vez.
	 */
	static Map<String, Bitmap> cacheMemoria = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * At most three downloads run at once; further requests wait in the pool's queue.
	 */
	static ExecutorService hebrasDescarga = Executors.newFixedThreadPool(3);
	
	/** URL que pide ahora cada vista */
	Map<ImageView, String> vistasImagen = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * The view may only be touched on the main thread, hence a Handler bound to the main looper.
	 */
	Handler hebraPrincipal = new Handler(Looper.getMainLooper());
	Context contexto;
	
	public ImageLoader(Context context){
		contexto = context;
	}
	
	public void DisplayImage(final String url, final ImageView imageView){
		// The URL is recorded before the cache check, so a pending download for an earlier URL on
		// the same view is discarded when it finishes.
		vistasImagen.put(imageView, url);
		
		Bitmap bitmap = cacheMemoria.get(url);
		if(bitmap != null){
			imageView.setImageBitmap(bitmap);
			return;
		}
		
		hebrasDescarga.submit(new Runnable() {
			public void run() {
				final Bitmap descargada = DescargarImagen(url);
				// Failures are not cached, so the next DisplayImage for the same URL tries again;
				// the view keeps whatever image it had.
				if(descargada == null){
					return;
				}
				cacheMemoria.put(url, descargada);
				hebraPrincipal.post(new Runnable() {
					public void run() {
						// la celda puede haberse reciclado para otra consulta mientras tanto
						if(url.equals(vistasImagen.get(imageView))){
							imageView.setImageBitmap(descargada);
						}
					}
				});
			}
		});
	}
	
	/** Devuelve null si la imagen no se puede descargar o leer */
	Bitmap DescargarImagen(String url){
		HttpURLConnection conexion = null;
		try {
			// Only spaces are escaped; any other character in the URL is passed as is.
			conexion = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
			conexion.setConnectTimeout(30000);
			conexion.setReadTimeout(30000);
			InputStream entrada = conexion.getInputStream();
			try {
				// decodeStream returns null when the data is not a decodable image, which
				// DisplayImage treats like a failed download.
				return BitmapFactory.decodeStream(entrada);
			} finally {
				entrada.close();
			}
		} catch (IOException e) {
			Log.d("ODO", "IMAGEN NO DISPONIBLE: "+url);
			return null;
		} finally {
			if(conexion != null){
				conexion.disconnect();
			}
		}
	}
}
