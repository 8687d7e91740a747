// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: only
// the members that the app's map code calls. It draws no map and asks no Google service.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** Keeps the centre, zoom, spans, satellite flag and overlays it is given. */
public class MapView extends FrameLayout {
	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private boolean mIsSatellite;
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoomLevel = 1;
	/**
	 * Zero until zoomToSpan; the real view computes spans from size and zoom.
	 */
	int mLatitudeSpan;
	int mLongitudeSpan;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/**
	 * Empty here; the real view adds zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public boolean isSatellite() {
		return mIsSatellite;
	}

	public void setSatellite(boolean on) {
		mIsSatellite = on;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	public int getLatitudeSpan() {
		return mLatitudeSpan;
	}

	public int getLongitudeSpan() {
		return mLongitudeSpan;
	}
}
