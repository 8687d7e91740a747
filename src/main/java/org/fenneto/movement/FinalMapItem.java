/*
 * One map marker: an integer latitude and longitude, an optional zoom, and the title and message
 * shown for the marker.
 */
package org.fenneto.movement;

import java.io.Serializable;

public class FinalMapItem implements Serializable
{
	private static final long serialVersionUID = -6398613902638733168L;
	/**
	 * Held in millionths of a degree, the unit GeoPoint takes; FinalMapView multiplies degrees by
	 * 1E6 to fill it.
	 */
	private int mLatitude;
	private int mLongitude;
	/**
	 * -1 means no zoom is set, and FinalMapView then leaves the map's zoom unchanged.
	 */
	private int mZoom = -1;
	private String mTitle = "";
	private String mMessage = "";
	
	public void setLatitude(int lat)
	{
		mLatitude = lat;
	}
	
	public int getLatitude()
	{
		return mLatitude;
	}
	
	public void setLongitude(int lon)
	{
		mLongitude = lon;
	}
	
	public int getLongitude()
	{
		return mLongitude;
	}
	
	public void setZoom(int zoom) 
	{
		mZoom = zoom;
	}
	
	public int getZoom() 
	{
		return mZoom;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}
	
	public String getTitle()
	{
		return mTitle;
	}
	
	public void setMessage(String message)
	{
		mMessage = message;
	}
	
	public String getMessage()
	{
		return mMessage;
	}
}
