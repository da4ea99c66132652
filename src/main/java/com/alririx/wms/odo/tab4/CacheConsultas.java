/*
 * Holds the views of one list cell found under a base view, looking each one up on first request
 * and returning the cached reference afterwards. The size fields are computed once, from the
 * stored screen dimensions, when the holder is built. The getter that first fetches a view also
 * applies its pixel size, halving it when the screen is wider than 640 px. Because each adjustment
 * sits inside the null check, repeated calls never shrink a size twice.
 */
package com.alririx.wms.odo.tab4;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alririx.wms.odo.R;
import com.alririx.wms.odo.almacen.AlmacenDatos;

public class CacheConsultas {

	private View baseView;
	
	private LinearLayout Fondo_Item;
	private TextView TextoMasConsultas;
	private TextView TextoTitulo;
	private TextView NumeroDeRespuestas;
	private TextView TextoAutor;
	private LinearLayout LayoutCirculo;
	private RelativeLayout LagoutFlecha;
	private ImageView ImagenConsulta;
	private LinearLayout ItemNormal;
	private LinearLayout ItemMas;
	
	// Tamaño de la celda, de las fuentes y del círculo
    double tamanioAlturaCelda = AlmacenDatos.AltoPantalla/11.0;
	
    /**
     * As field initialisers these read AlmacenDatos at construction time. AnchoPantalla 720 gives
     * a message font of 720/18 = 40 px, or 20 px once halved.
     */
    double tamanioTextoMensaje = AlmacenDatos.AnchoPantalla/18.0;
    double tamanioTextoTitulo = AlmacenDatos.AnchoPantalla/23.0;
    double tamanioTextoAutor = AlmacenDatos.AnchoPantalla/29.0;
    double tamanioTextoNumero = AlmacenDatos.AnchoPantalla/22.0;
    
    double MargenLateral = AlmacenDatos.AnchoPantalla/22.0;
    double tamanioCirculo = AlmacenDatos.AnchoPantalla/11.2;
	
	/**
	 * base is the inflated cell; every getter searches inside it, so it must contain the ids used
	 * below.
	 */
	public CacheConsultas(View base)	// En el constructor le pasamos en qué layout está la celda que estamos viendo (para localizar los elementos)
	{
		baseView = base;
	}
	
	public View getViewBase()
	{
		return baseView;
	}
	
	public TextView getTextoMasConsultas(int tipoLayout)
	{
		// The halving happens only in the first-lookup branch, so each holder divides its stored
		// size at most once.
		if(TextoMasConsultas == null)
		{
			TextoMasConsultas = (TextView) baseView.findViewById(R.id.TextoMasConsultas);
			if(AlmacenDatos.AnchoPantalla > 640)
	        {
    			tamanioTextoMensaje = tamanioTextoMensaje/2;
    		}
			TextoMasConsultas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoMensaje);
		}
		return TextoMasConsultas;
	}
	
	public TextView getTextoTitulo(int tipoLayout)
	{
		if(TextoTitulo == null)
		{
			TextoTitulo = (TextView) baseView.findViewById(R.id.TextoTitulo);
			if(AlmacenDatos.AnchoPantalla > 640)
	        {
    			tamanioTextoTitulo = tamanioTextoTitulo/2;
    		}
			TextoTitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoTitulo);
		}
		return TextoTitulo;
	}
	
	public TextView getTextoNumeroDeRespuestas(int tipoLayout)
	{
		if(NumeroDeRespuestas == null)
		{
			NumeroDeRespuestas = (TextView) baseView.findViewById(R.id.NumeroDeRespuestas);
			if(AlmacenDatos.AnchoPantalla > 640)
	        {
    			tamanioTextoNumero = tamanioTextoNumero/2;
    		}
			NumeroDeRespuestas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoNumero);
		}
		return NumeroDeRespuestas;
	}
	
	public TextView getTextoAutor(int tipoLayout)
	{
		if(TextoAutor == null)
		{
			TextoAutor = (TextView) baseView.findViewById(R.id.TextoAutor);
			if(AlmacenDatos.AnchoPantalla > 640)
	        {
    			tamanioTextoAutor = tamanioTextoAutor/2;
    		}
			TextoAutor.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tamanioTextoAutor);
		}
		return TextoAutor;
	}
	
	// Layout de la celda
	public LinearLayout getFondo_Item(int tipoLayout)
	{
		if(Fondo_Item == null)
		{
			// Ajustamos para pantallas anchas
        	if(AlmacenDatos.AnchoPantalla > 640)
        	{
        		// Row height example: AltoPantalla 1100 gives 1100/11.0 = 100 px, then 100/1.5 ≈
        		// 66.7 on wide screens, applied as 66 px.
        		tamanioAlturaCelda = tamanioAlturaCelda/1.5;
        	}
			Fondo_Item = (LinearLayout) baseView.findViewById(R.id.celda_general);
			Fondo_Item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)tamanioAlturaCelda));
		}
		return Fondo_Item;
	}
	
	public LinearLayout getLayoutCirculo(int tipoLayout)
	{
		if(LayoutCirculo == null)
		{
			// Ajustamos para pantallas anchas
        	if(AlmacenDatos.AnchoPantalla > 640)
        	{
        		// This halves the shared tamanioCirculo field, which getImagenConsulta also reads.
        		tamanioCirculo = tamanioCirculo/2;
        	}
        	
			LayoutCirculo = (LinearLayout) baseView.findViewById(R.id.LayoutCirculo);
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams((int)tamanioCirculo, (int)tamanioCirculo);
	        LayoutCirculo.setLayoutParams(lp4);
		}
		return LayoutCirculo;
	}
	
	public RelativeLayout getLagoutFlecha(int tipoLayout)
	{
		if(LagoutFlecha == null)
		{
			LagoutFlecha = (RelativeLayout) baseView.findViewById(R.id.LagoutFlecha);
		}
		return LagoutFlecha;
	}
	
	public ImageView getImagenConsulta(int tipoLayout)
	{
		if(ImagenConsulta == null)
		{
			ImagenConsulta = (ImageView) baseView.findViewById(R.id.ImagenConsulta);
			// The image takes tamanioCirculo as it stands now. On a wide screen it is halved only
			// if getLayoutCirculo ran first, so call that getter first to keep the circle and the
			// image the same size. MargenLateral is applied unhalved.
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int)tamanioCirculo, (int)tamanioCirculo);
	        lp2.setMargins(0, 0, (int)MargenLateral, 0);
	        ImagenConsulta.setLayoutParams(lp2);
		}
		return ImagenConsulta;
	}
}
