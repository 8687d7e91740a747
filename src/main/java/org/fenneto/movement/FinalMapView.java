/*
 * Shows the points of a FinalMapInfo as markers on a map and frames them, optionally together with
 * the user's position. onCreate builds the overlays once. onResume and the menu call setViewPort
 * to center and zoom on the points. Turning on my location sets a flag so that the first fix
 * reported by the overlay reframes the map to include the user. The options menu toggles map or
 * satellite mode and my position, and before each display it retitles those items to name the
 * state they switch to.
 */
package org.fenneto.movement;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import org.fenneto.movement.helper.Const;

public class FinalMapView extends MapActivity	implements FinalMapMyLocationOverlay.FinalMapMyLocOverlayListener
{
	private static final int ZOOM_MIN = 1;
	/**
	 * Bounds applied to a single point's stored zoom.
	 */
	private static final int ZOOM_MAX = 21;
	private FinalMapInfo mFinalMapInfo;
	private MapView mMapView;
	private App mApp;
	private FinalMapMyLocationOverlay mMyLocOverlay;
	/**
	 * Set when the next location fix should reframe the map; the first fix clears it so later
	 * fixes do not move the map.
	 */
	private boolean mIsUserCallMyLocation = false;
	/**
	 * Static, so the my-location choice carries over to later instances of this screen in the same
	 * process.
	 */
	private static boolean mShouldShowMyLocation = false; 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_map_view);
		mApp = (App)getApplication();
		mMapView = (MapView)findViewById(R.id.MapView);
		// Restores the Maps Info 
		mFinalMapInfo = (FinalMapInfo)this.getIntent().getSerializableExtra(Const.EXTRA_PARAM_MAP_INFO);
		mMapView.setBuiltInZoomControls(true);
		// Sets MyLocation Overlay
		mMyLocOverlay = new FinalMapMyLocationOverlay(getApplicationContext(), mMapView, this);
		// Sets Map Overlays
		List<Overlay> mapOverlays = mMapView.getOverlays();
		// Clearing first puts the my-location overlay first and the markers second; the marker
		// overlay is added only when there are points.
		mapOverlays.clear();		
		mapOverlays.add(mMyLocOverlay);
		Drawable drawable = this.getResources().getDrawable(R.drawable.map_marker);
        FinalMapItemizedOverlay itemizedOverlay = new FinalMapItemizedOverlay(drawable, this);
        int count = mFinalMapInfo.size();
        for(int i = 0; i < count; i++)
        {
        	FinalMapItem item = mFinalMapInfo.getItem(i);
        	GeoPoint point = new GeoPoint(item.getLatitude(), item.getLongitude());
        	OverlayItem overlayitem = new OverlayItem(point, item.getTitle(), item.getMessage());
        	itemizedOverlay.addOverlay(overlayitem);
        }
        if(count > 0)
        {
        	mapOverlays.add(itemizedOverlay);
        }
        mMapView.invalidate();
	}
		
	@Override
	public void onResume()
	{
		super.onResume();
		getWindow().setTitle(mApp.getWindowTitle(mFinalMapInfo.getWindowTitle()));
		// Frames the map points first. If my location is on, the first fix then reframes to
		// include it.
		setViewPort(null);
		if(mShouldShowMyLocation)
		{
			// The flag makes the next fix reframe the map to include the user's position.
			mIsUserCallMyLocation = true;
			mMyLocOverlay.enableMyLocation();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Location updates stop while paused; onResume turns them back on if the user left them
		// on.
		mMyLocOverlay.disableMyLocation();
	}

	@Override
	protected boolean isRouteDisplayed()
	{
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.final_map_view_menu, menu);						
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		MenuItem item;
		
		item = menu.findItem(R.id.MenuItemSatelliteView);
		if(item != null)
		{

			// The title names the mode the item switches to, not the current one.
			item.setTitle((mMapView.isSatellite()) ? 
					getText(R.string.menu_map_item_map_view) : 
						getText(R.string.menu_map_item_satellite_view) );
		}
		item = menu.findItem(R.id.MenuItemShowMyPos);
		if(item != null)
		{
			item.setTitle(mMyLocOverlay.isMyLocationEnabled() ?
					getText(R.string.menu_map_item_hide_my_pos) :
						getText(R.string.menu_map_item_show_my_pos));
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch(item.getItemId())
		{
			case R.id.MenuItemSatelliteView:
				mMapView.setSatellite(!mMapView.isSatellite());
				break;
			case R.id.MenuItemShowMyPos:
			{
				boolean isEnabled = mMyLocOverlay.isMyLocationEnabled();
				if(isEnabled) 
				{
					mMyLocOverlay.disableMyLocation();
					// Turning my location off reframes the map to its points alone.
					setViewPort(null);
				}
				else
				{
					mMyLocOverlay.enableMyLocation(); 
				}								
				// Both flags follow the new state: enabling asks for a reframe on the first fix,
				// and onResume keeps the choice.
				mShouldShowMyLocation = !isEnabled;
				mIsUserCallMyLocation = !isEnabled;
			}
			break;				
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Only the first fix after a request reframes the map, so afterwards the user can pan
		// freely.
		if(mIsUserCallMyLocation)
		{
			mIsUserCallMyLocation = false;
			setViewPort(location);
		}
	}	
	
	/**
	 * Frames the map points, plus myLocation when given, by their bounding box. Two or more points
	 * center the map on the box and zoom to its span. A single point centers the map on it and
	 * applies its zoom if set. With no points the view stays as it is.
	 */
	private void setViewPort(Location myLocation)
	{
		int latMin = 0, latMax = 0;
		int lonMin = 0, lonMax = 0;		
		int zoom;
		GeoPoint geoPoint = null;
		zoom = -1; // -1 mean it is not set
		List<FinalMapItem> itemsList = new ArrayList<FinalMapItem>();
		int countGeoPoints = mFinalMapInfo.size();
		// Adds Geos points from FinalMapInfo
		for(int i = 0; i < countGeoPoints; i++)
		{
			itemsList.add(mFinalMapInfo.getItem(i));
		}
		// Adds My Location from My Location Overlay to the end
		if(myLocation != null)
		{
			FinalMapItem myLocItem = new FinalMapItem();
			// Degrees become integer microdegrees, truncated, so 12.5 becomes 12,500,000.
			myLocItem.setLatitude((int)(myLocation.getLatitude() * 1E6));
			myLocItem.setLongitude((int)(myLocation.getLongitude() * 1E6));
			itemsList.add(myLocItem);
		}
		int countItems = itemsList.size();		
		for(int i = 0; i < countItems; i++)
		{
			FinalMapItem item = itemsList.get(i);
			GeoPoint point = new GeoPoint(item.getLatitude(), item.getLongitude());
			if(i == 0)
			{
				latMin = latMax = item.getLatitude();
				lonMin = lonMax = item.getLongitude();
				geoPoint = point;
				// Only the first item's zoom is kept, and it is used only when that item is the
				// sole one; a lone my-location item has zoom -1, so the zoom stays as it is.
				zoom = item.getZoom();
			}
			else
			{
				if(latMin > item.getLatitude())
				{
					latMin = item.getLatitude();
				}
				if(latMax < item.getLatitude())
				{
					latMax = item.getLatitude();
				}
				if(lonMin > item.getLongitude())
				{
					lonMin = item.getLongitude();
				}
				if(lonMax < item.getLongitude())
				{
					lonMax = item.getLongitude();
				}
			}
		}
		// Calculates view port
		if(countItems > 1)
		{
			// For latitudes 10,000,000 and 10,500,000, the delta is 500,000, the center is
			// 10,250,000 and the requested span is 510,000; the added 10,000 microdegrees (0.01
			// degree) pads the edges.
			int latDelta = Math.abs(latMax - latMin);
			int lonDelta = Math.abs(lonMax - lonMin);			
			int latCenter = latMin + (latDelta/2);
			int lonCenter = lonMin + (lonDelta/2);
			GeoPoint center = new GeoPoint(latCenter, lonCenter);
			MapController mc = mMapView.getController();
			
			mc.animateTo(center);
			mc.zoomToSpan(latDelta + 10000, lonDelta + 10000);
		}
		else if(geoPoint != null)
		{
			MapController mc = mMapView.getController();
			mc.animateTo(geoPoint);
			// A zoom of -1 leaves the current zoom; any other value is clamped, so 25 becomes 21
			// and 0 becomes 1.
			if(zoom > -1)
			{
				if(zoom < ZOOM_MIN) { zoom = ZOOM_MIN;} 
				else if(zoom > ZOOM_MAX) { zoom = ZOOM_MAX; }
				mc.setZoom(zoom);
			}
		}
		mMapView.invalidate();
	}
		
	@Override
	public boolean onSearchRequested() 
	{
	    return false;
	}
}
