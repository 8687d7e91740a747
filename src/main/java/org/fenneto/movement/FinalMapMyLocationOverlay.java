/*
 * Extends the map's my-location overlay so each new fix first goes through the overlay's own
 * handling, then to the listener given at construction.
 */
package org.fenneto.movement;

import android.content.Context;
import android.location.Location;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * The user's position on the map. Each fix is handed on to the listener.
 */
public class FinalMapMyLocationOverlay extends MyLocationOverlay
{
	public interface FinalMapMyLocOverlayListener
	{
		void onLocationChanged(Location location);
	}
	
	private final FinalMapMyLocOverlayListener mListener;
	
	public FinalMapMyLocationOverlay(Context context, MapView mapView, FinalMapMyLocOverlayListener listener)
	{
		super(context, mapView);
		mListener = listener;
	}
	
	@Override
	public void onLocationChanged(Location location)
	{
		super.onLocationChanged(location);
		// The listener is called with no null check, so it must be non-null; it runs after the
		// overlay has taken the fix.
		mListener.onLocationChanged(location);
	}
}
