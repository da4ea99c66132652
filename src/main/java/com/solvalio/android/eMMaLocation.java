/*
 * setLocation is the one entry point for positions, whether they come from onLocationChanged or
 * straight from eMMa. It keeps the last position for reverseGeocoding. reverseGeocoding blocks its
 * caller while a worker thread fills the place fields, so after a timeout those fields can still
 * change.
 */
package com.solvalio.android;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

/**
 * Posición del usuario para eMMa: cada posición recibida pasa a eMMa.latitude/longitude, y
 * reverseGeocoding() busca con el Geocoder de la plataforma la ciudad, provincia y país de la
 * última posición (eMMa.city/state/country, y la dirección completa en eMMa.geolocation). La
 * búsqueda va en un hilo aparte y se espera como mucho tiempoMaximo ms.
 */
class eMMaLocation implements LocationListener {

	private int tiempoMaximo;
	private Location ultima;

	/** lm: el LocationManager en el que eMMa registra este listener. */
	eMMaLocation(LocationManager lm, int tiempoMaximo) {
		this.tiempoMaximo = tiempoMaximo;
	}

	/**
	 * eMMa.latitude and eMMa.longitude change at once, but the place fields change only on the
	 * next reverseGeocoding call. A null location throws NullPointerException.
	 */
	void setLocation(Location location) {
		ultima = location;
		eMMa.latitude = location.getLatitude();
		eMMa.longitude = location.getLongitude();
	}

	void reverseGeocoding() {
		// No position has arrived yet, so it returns without starting a thread and leaves the
		// place fields as they were.
		if (ultima == null)
			return;
		// The position is copied into a final local so the worker uses it even if setLocation
		// replaces ultima in the meantime.
		final Location location = ultima;
		Thread hilo = new Thread(new Runnable() {
			public void run() {
				try {
					List<Address> direcciones = new Geocoder(eMMa.context, Locale.getDefault())
							.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (direcciones != null && direcciones.size() > 0) {
						Address a = direcciones.get(0);
						eMMa.city = a.getLocality();
						eMMa.state = a.getAdminArea();
						eMMa.country = a.getCountryName();
						// getMaxAddressLineIndex is -1 when the address has no lines, and then
						// geolocation becomes null.
						eMMa.geolocation = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
					}
				} catch (Exception e) {
					eMMa.Log("Reverse geocoding failed: " + e);
				}
			}
		});
		hilo.start();
		try {
			// The wait lasts at most tiempoMaximo ms; a value of 0 waits without limit, as
			// Thread.join(0) does. After a timeout the thread keeps running and may still write
			// the eMMa fields. An interrupt also ends the wait early.
			hilo.join(tiempoMaximo);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		setLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
