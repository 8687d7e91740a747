// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: only
// the members that the app's map code calls. It draws no map and asks no Google service.
package com.google.android.maps;

import android.app.Activity;

/** The activity that hosts a MapView. */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
