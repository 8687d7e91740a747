/*
 * Builds final_map XML from geo points, serves it, and opens it from the main menu through
 * Host.fromMenu. With one point, the map centres on it in micro-degrees and clamps the requested
 * zoom, and a tap on its marker shows the point's message. With several points, the map frames
 * their spread. The my-position menu item reframes the map once, on the first fix after it is
 * turned on; turning it off restores the points' frame.
 */
package org.fenneto.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The map's markers, viewport, satellite view and my position. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private static String map(String... points) {
		StringBuilder xml = new StringBuilder("<final_map><window_title>Offices</window_title>");
		for (String point : points) {
			xml.append(point);
		}
		return xml.append("</final_map>").toString();
	}

	/**
	 * Each point's message is its title plus " office", which the tap check relies on.
	 */
	private static String point(String title, String lat, String lon, int zoom) {
		return "<geo_point><title>" + title + "</title><lat>" + lat + "</lat><lon>" + lon + "</lon><message>" + title
				+ " office</message><zoom>" + zoom + "</zoom></geo_point>";
	}

	/**
	 * MapView works in micro-degrees, so 40.5 degrees is 40500000.
	 */
	private static void assertCenter(MapView view, int latitudeE6, int longitudeE6) {
		assertEquals(latitudeE6, view.getMapCenter().getLatitudeE6());
		assertEquals(longitudeE6, view.getMapCenter().getLongitudeE6());
	}

	@Test
	public void onePointIsCentredAtItsClampedZoomAndItsMarkerTells() throws Exception {
		try (ContentServer server = new ContentServer()) {
			server.content("us_en/map.xml", map(point("York", "40.5", "-74.25", 30)));
			FinalMapView map = Host.fromMenu(server, "us_en/map.xml").waitFor(FinalMapView.class);
			MapView view = map.findViewById(R.id.MapView);
			assertEquals("Offices", shadowOf(map.getWindow()).getTitle().toString());
			assertCenter(view, 40500000, -74250000);
			// The requested zoom of 30 is clamped to 21.
			assertEquals(21, view.getZoomLevel());

			// Overlay 1 holds the markers; the tap lands on York's point.
			view.getOverlays().get(1).onTap(new GeoPoint(40500000, -74250000), view);
			assertEquals("York office", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}

	@Test
	public void severalPointsAreFramedAndTheFirstFixOfMyPositionReframes() throws Exception {
		try (ContentServer server = new ContentServer()) {
			server.content("us_en/map.xml", map(point("A", "10", "20", 5), point("B", "12", "26", 5)));
			FinalMapView map = Host.fromMenu(server, "us_en/map.xml").waitFor(FinalMapView.class);
			MapView view = map.findViewById(R.id.MapView);
			// The centre is the midpoint of the points: latitude (10+12)/2 = 11, longitude
			// (20+26)/2 = 23 degrees.
			assertCenter(view, 11000000, 23000000);
			// Both points share one marker overlay, so there are two overlays in all.
			assertEquals(2, view.getOverlays().size());
			// Each span is the points' spread plus 10000 micro-degrees: 2 degrees of latitude
			// gives 2010000, and 6 degrees of longitude gives 6010000.
			assertEquals(2010000, view.getLatitudeSpan());
			assertEquals(6010000, view.getLongitudeSpan());

			assertTrue(shadowOf(map).clickMenuItem(R.id.MenuItemSatelliteView));
			assertTrue(view.isSatellite());

			assertTrue(shadowOf(map).clickMenuItem(R.id.MenuItemShowMyPos));
			LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
			fix(locations, 20, 30);
			// The result agrees with framing the points and the fix together: latitudes 10 to 20
			// and longitudes 20 to 30 give a centre of 15, 25.
			assertCenter(view, 15000000, 25000000);
			fix(locations, 40, 60);
			// A second fix leaves the map where it is.
			assertCenter(view, 15000000, 25000000);

			assertTrue(shadowOf(map).clickMenuItem(R.id.MenuItemShowMyPos));
			// Turning my position off restores the points' centre, and later fixes are ignored.
			assertCenter(view, 11000000, 23000000);
			fix(locations, 40, 60);
			assertCenter(view, 11000000, 23000000);
		}
	}

	/** A fix from the location service, delivered on the main looper. */
	private static void fix(LocationManager locations, double latitude, double longitude) {
		shadowOf(locations).simulateLocation(location(latitude, longitude));
		// Without running the looper, the centre would be read before the listener sees the fix.
		ShadowLooper.idleMainLooper();
	}

	private static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
}
