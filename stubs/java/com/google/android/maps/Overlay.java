// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: only
// the members that the app's map code calls. It draws no map and asks no Google service.
package com.google.android.maps;

/** Something drawn over the map that may take taps. */
public abstract class Overlay {
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
