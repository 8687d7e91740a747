// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: only
// the members that the app's map code calls. It draws no map and asks no Google service.
package com.google.android.maps;

/** A marker's point, title and message. */
public class OverlayItem {
	private final GeoPoint mPoint;
	private final String mTitle;
	private final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
