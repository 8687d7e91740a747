/*
 * Makes one pass through the first screens. Host starts the app and hands each screen that opens
 * to print; the test finds the chosen country's row by its position in countries_code_array; the
 * run ends once the main menu appears.
 */
package org.fenneto.movement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: the app launched from its manifest under Robolectric, with Host doing Android's part.
 * It prints each screen that opens. A new user (device locale fr-FR, which no chapter serves) gets
 * the country list and picks the code given as -Dcountry (us_en by default); the main menu then
 * comes from the content server that -Dorg.fenneto.movement.link points at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class Start {
	@Test
	public void start() {
		Host host = new Host(Start::print).start();
		CountriesListView countries = host.waitFor(CountriesListView.class);
		String[] codes = countries.getResources().getStringArray(R.array.countries_code_array);
		// The row index is taken as the code's position in the array, so the list rows are assumed
		// to follow that array's order.
		Host.tap(countries.findViewById(R.id.ListView), Arrays.asList(codes).indexOf(System.getProperty("country", "us_en")));
		host.waitFor(ListMenuView.class);
	}

	/**
	 * Uses the TextViewNavi text as the heading when the screen has one, and the window title
	 * otherwise. It then prints each row of a ListView, using the title for ListItem rows and
	 * toString for other rows; a screen without a list prints only its heading.
	 */
	static void print(Activity activity) {
		TextView navi = activity.findViewById(R.id.TextViewNavi);
		System.out.println("== " + activity.getClass().getSimpleName() + ": "
				+ (navi != null ? navi.getText() : shadowOf(activity.getWindow()).getTitle()));
		ListView list = activity.findViewById(R.id.ListView);
		ListAdapter adapter = list != null ? list.getAdapter() : null;
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			System.out.println("   " + i + ". " + (item instanceof ListItem ? ((ListItem) item).getTitle() : item));
		}
	}
}
