/*
 * Drives country choice with the device locale set to fr-FR, which leads to the country list on
 * first start; some tests switch to en-US, which maps straight to us_en. Each check reads the code
 * that Settings stored. A tap on a row saves that row's code and loads its main menu, while a
 * mapped locale skips the list entirely. Search matches the typed text regardless of case, and a
 * search with no match says so and saves nothing. The settings menu reopens the list to change
 * country and reload. A screen resumed after more than five idle hours restarts from the splash.
 */
package org.fenneto.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Choosing the country, searching it, settings and the return after idling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class CountryTest {
	/**
	 * A one-row menu whose window title is filled in with String.format, so each test can tell
	 * which country's menu loaded.
	 */
	private static final String MENU = "<list><window_title>%s</window_title><item><title>News</title><action>x.xml</action></item></list>";

	/**
	 * A fresh Settings is loaded each time, so the result is whatever load finds rather than an
	 * in-memory copy.
	 */
	private static String savedCode() {
		Settings settings = new Settings(RuntimeEnvironment.getApplication());
		settings.load();
		return settings.getCountryLangCode();
	}

	@Test
	public void firstStartListsCountriesAndTheTapLoadsThatCountry() throws Exception {
		try (ContentServer server = new ContentServer()) {
			server.content("pl_pl/main.xml", String.format(MENU, "Poland"));
			Host host = Host.launch();
			CountriesListView countries = host.waitFor(CountriesListView.class);
			// On first start the intro text is visible and the title bar is hidden.
			assertEquals(View.VISIBLE, countries.findViewById(R.id.TextView01).getVisibility());
			assertEquals(View.GONE, countries.mTextViewNavi.getVisibility());
			// Row 2 of the list is Poland, saved as pl_pl.
			Host.tap(countries.findViewById(R.id.ListView), 2);
			assertEquals("pl_pl", savedCode());
			assertEquals("Poland", host.waitFor(ListMenuView.class).mTextViewNavi.getText().toString());
		}
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void aListedDeviceLocaleSkipsTheList() throws Exception {
		try (ContentServer server = new ContentServer()) {
			server.content("us_en/main.xml", String.format(MENU, "United States"));
			List<Activity> opened = new ArrayList<>();
			Host host = new Host(opened::add).start();
			host.waitFor(ListMenuView.class);
			assertEquals("us_en", savedCode());
			// Only two activities open, the launch activity and the menu, with no country list
			// between them.
			assertEquals(2, opened.size());
		}
	}

	@Test
	public void searchListsMatchesAndTheTapSavesThatCountry() throws Exception {
		try (ContentServer server = new ContentServer()) {
			server.content("us_en/main.xml", String.format(MENU, "United States"));
			Host host = Host.launch();
			CountriesListView countries = host.waitFor(CountriesListView.class);
			// The search item must be handled. The search intent is then sent by hand with request
			// code -1, so no result returns to the list.
			assertTrue(shadowOf(countries).clickMenuItem(R.id.MenuItemSearch));
			// the system's search box hands the typed text to the searchable activity
			host.open(new Intent(Intent.ACTION_SEARCH).setClass(countries, SearchableCountriesListView.class)
					.putExtra(SearchManager.QUERY, "UNITED"), -1);
			SearchableCountriesListView search = (SearchableCountriesListView) host.top();
			// The matches for UNITED are United Kingdom at row 0 and United States at row 1, which
			// the tap below picks.
			assertEquals("United Kingdom", search.<android.widget.ListView>findViewById(R.id.ListView).getAdapter().getItem(0));
			Host.tap(search.findViewById(R.id.ListView), 1);
			assertEquals("United States", host.waitFor(ListMenuView.class).mTextViewNavi.getText().toString());
			assertEquals("us_en", savedCode());
		}
	}

	@Test
	public void searchWithoutMatchSaysSo() {
		// No server is needed, because no row is tapped and so no download starts.
		Host host = Host.launch();
		CountriesListView countries = host.waitFor(CountriesListView.class);
		host.open(new Intent(Intent.ACTION_SEARCH).setClass(countries, SearchableCountriesListView.class)
				.putExtra(SearchManager.QUERY, "atlantis"), -1);
		SearchableCountriesListView search = (SearchableCountriesListView) host.top();
		String noResult = search.getString(R.string.search_no_result);
		// No match puts the no-result text in both the title bar and a toast.
		assertEquals(noResult, search.mTextViewNavi.getText().toString());
		assertEquals(noResult, ShadowToast.getTextOfLatestToast());
		// Nothing was chosen, so no country code is saved.
		assertEquals("", savedCode());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void settingsChangeTheCountryAndReload() throws Exception {
		try (ContentServer server = new ContentServer()) {
			server.content("us_en/main.xml", String.format(MENU, "United States"));
			server.content("ca_en/main.xml", String.format(MENU, "Canada"));
			Host host = Host.launch();
			assertTrue(shadowOf(host.waitFor(ListMenuView.class)).clickMenuItem(R.id.MenuItemSettings));
			CountriesListView countries = host.waitFor(CountriesListView.class);
			// settle lets the list finish setting up before its views are checked.
			host.settle();
			// When opened from settings, the intro text is hidden and the title bar asks the user
			// to select a country.
			assertEquals(View.GONE, countries.findViewById(R.id.TextView01).getVisibility());
			assertEquals(countries.getString(R.string.country_list_view_select_country), countries.mTextViewNavi.getText().toString());
			// Row 0 is Canada, saved as ca_en; the app then reloads and shows Canada's menu.
			Host.tap(countries.findViewById(R.id.ListView), 0);
			host.until(() -> host.top() instanceof ListMenuView && "Canada".equals(((ListMenuView) host.top()).mTextViewNavi.getText().toString()));
			assertEquals("ca_en", savedCode());
		}
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void aScreenResumedAfterFiveIdleHoursGoesBackToTheSplash() throws Exception {
		try (ContentServer server = new ContentServer()) {
			server.content("us_en/main.xml", String.format(MENU, "United States"));
			Host host = Host.launch();
			ListMenuView menu = host.waitFor(ListMenuView.class);
			long now = SystemClock.uptimeMillis();
			// The touch records user activity before the clock moves, so the idle spans below are
			// measured from it.
			menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
			// Four hours away is under the limit, so the same menu resumes.
			host.leaveAndReturn(Duration.ofHours(4));
			assertFalse(menu.isFinishing());
			// Five hours and one minute is over the limit, so the menu finishes and a new launch
			// reaches a different menu instance.
			host.leaveAndReturn(Duration.ofHours(5).plusMinutes(1));
			assertTrue(menu.isFinishing());
			assertNotSame(menu, host.waitFor(ListMenuView.class));
		}
	}
}
