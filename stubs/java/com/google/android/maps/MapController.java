// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: only
// the members that the app's map code calls. It draws no map and asks no Google service.
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
	}

	public int setZoom(int zoomLevel) {
		// Stored as given; the real controller clamps it to valid zoom levels.
		mMapView.mZoomLevel = zoomLevel;
		return zoomLevel;
	}

	/** Shows at least these spans around the centre. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mMapView.mLatitudeSpan = latSpanE6;
		mMapView.mLongitudeSpan = lonSpanE6;
	}
}
