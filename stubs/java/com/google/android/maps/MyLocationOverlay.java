// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: only
// the members that the app's map code calls. It draws no map and asks no Google service.
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/** Takes fixes from Android's LocationManager while enabled. */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager mLocationManager;
	private boolean mIsEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		for (String provider : mLocationManager.getProviders(true)) {
			mLocationManager.requestLocationUpdates(provider, 0, 0, this);
		}
		mIsEnabled = true;
		// Always true here; the real overlay returns false when no provider is available.
		return true;
	}

	public void disableMyLocation() {
		mLocationManager.removeUpdates(this);
		mIsEnabled = false;
	}

	public boolean isMyLocationEnabled() {
		return mIsEnabled;
	}

	/**
	 * Ignored here; the real overlay draws each fix.
	 */
	public void onLocationChanged(Location location) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
