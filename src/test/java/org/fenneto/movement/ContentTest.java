/*
 * Runs the app under Robolectric against a ContentServer, with Host standing in for the system.
 * The first download of the us_en main menu must be shown and also stored under its key. When a
 * later download fails, the app offers the stored copy through a dialog. When the download fails
 * and no copy is stored, the error dialog closes the app. At startup, stored files that differ
 * only in a numeric _vN suffix are pruned to the newest. Taps on menu rows open a screen chosen by
 * the root tag of the fetched file, whether it is XML or JSON.
 */
package org.fenneto.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu from the server, the offline copy, cache cleanup and navigation. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
	/**
	 * Three rows, matched by index 0, 1 and 2 in the tap test: an XML text screen, a JSON submenu,
	 * and an XML file whose root tag is unknown.
	 */
	private static final String MAIN = "<list><window_title>Main</window_title>"
			+ "<item><title>About</title><action>us_en/about.xml</action></item>"
			+ "<item><title>More</title><action>us_en/more.json</action></item>"
			+ "<item><title>Broken</title><action>us_en/broken.xml</action></item></list>";

	@Test
	public void theMainMenuIsDownloadedStoredAndShown() throws Exception {
		try (ContentServer server = new ContentServer()) {
			server.content("us_en/main.xml", MAIN);
			ListMenuView menu = Host.launch().waitFor(ListMenuView.class);
			assertEquals("Main", menu.mTextViewNavi.getText().toString());
			assertEquals(3, menu.mListView.getAdapter().getCount());
			assertEquals("More", ((ListItem) menu.mListView.getAdapter().getItem(1)).getTitle());
			// The raw text is stored exactly as served, under the key it was requested by.
			assertEquals(MAIN, App.getContentStore().load("us_en/main.xml"));
		}
	}

	@Test
	public void withTheServerFailingTheStoredMenuIsOffered() throws Exception {
		try (ContentServer server = new ContentServer()) {
			server.content("us_en/main.xml", MAIN);
			// The first launch stores a copy; setting the file to null then makes the server
			// answer 404 on the second launch.
			Host.launch().waitFor(ListMenuView.class);
			server.content("us_en/main.xml", null);
			Host host = Host.launch();
			// The dialog must already be showing while the splash is still on top, so the offer
			// comes before any menu opens.
			host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
					&& host.top() instanceof SplashScreenView);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(host.top().getString(R.string.download_data_failed_go_to_offline),
					org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
			// Accepting the offer opens the stored menu, and its title shows it is the first run's
			// copy.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("Main", host.waitFor(ListMenuView.class).mTextViewNavi.getText().toString());
		}
	}

	@Test
	public void withTheServerFailingAndNoCopyTheErrorClosesTheApp() throws Exception {
		try (ContentServer server = new ContentServer()) {
			// The server holds no files, so the main menu request gets 404, and this test's fresh
			// storage holds no copy.
			Host host = Host.launch();
			host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			SplashScreenView splash = (SplashScreenView) host.top();
			assertEquals(splash.getString(R.string.download_data_failed),
					org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			host.until(splash::isFinishing);
			// With the splash finished the stack is empty, so no screen remains.
			assertEquals(null, host.top());
		}
	}

	@Test
	public void startDeletesOlderVersionsOfStoredFiles() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Among us_en_news, v1 and v3 are older than v12 and are deleted, which shows the number
		// is compared as a number; as text, v3 would sort above v12. map_v2 has no rival, and
		// about, notes_vx and draft_v carry no numeric version, so all of these stay.
		for (String name : new String[] {"us_en_news_v1.xml", "us_en_news_v12.xml", "us_en_news_v3.xml", "us_en_map_v2.xml", "us_en_about.xml", "us_en_notes_vx.xml", "us_en_draft_v.xml"}) {
			try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
				out.write(1);
			}
		}
		try (ContentServer server = new ContentServer()) {
			server.content("us_en/main.xml", MAIN);
			Host.launch().waitFor(ListMenuView.class);
		}
		// Downloading us_en/main.xml leaves us_en_main.xml, the flat name from
		// Store.generateStoreFileName.
		List<String> files = Arrays.asList(context.fileList());
		assertFalse(files.contains("us_en_news_v1.xml"));
		assertFalse(files.contains("us_en_news_v3.xml"));
		assertTrue(files.containsAll(Arrays.asList("us_en_news_v12.xml", "us_en_map_v2.xml", "us_en_about.xml", "us_en_notes_vx.xml", "us_en_draft_v.xml", "us_en_main.xml")));
	}

	@Test
	public void aTapOpensTheScreenOfTheFilesType() throws Exception {
		try (ContentServer server = new ContentServer()) {
			server.content("us_en/main.xml", MAIN);
			server.content("us_en/about.xml", "<final_text><window_title>About</window_title><text>Hello</text></final_text>");
			server.content("us_en/more.json", "{\"list\": {\"window_title\": \"More\", \"item\": [{\"title\": \"One\", \"action\": \"us_en/one.xml\"}]}}");
			server.content("us_en/broken.xml", "<bogus><window_title>No</window_title></bogus>");
			Host host = Host.launch();
			ListMenuView menu = host.waitFor(ListMenuView.class);

			// Row 0 is an XML final_text file, so FinalTextView opens, titled from its
			// window_title.
			Host.tap(menu.mListView, 0);
			assertEquals("About", host.waitFor(FinalTextView.class).mTextViewNavi.getText().toString());
			host.back();
			// Back finishes the text screen, and Host resumes the menu under it.
			host.until(() -> host.top() == menu);

			// Row 1 is a JSON file with a list root, shown as another ListMenuView.
			Host.tap(menu.mListView, 1);
			host.until(() -> host.top() != menu);
			ListMenuView more = (ListMenuView) host.top();
			assertEquals("More", more.mTextViewNavi.getText().toString());
			assertEquals("One", ((ListItem) more.mListView.getAdapter().getItem(0)).getTitle());
			host.back();
			host.until(() -> host.top() == menu);

			// Row 2's root tag bogus is unknown, so a toast names it and no screen opens.
			Host.tap(menu.mListView, 2);
			host.until(() -> ShadowToast.getTextOfLatestToast() != null);
			assertTrue(ShadowToast.getTextOfLatestToast().contains("Tag root name: bogus not found"));
			// settle runs about another second, so a late-opening screen would be on top before
			// the check.
			host.settle();
			assertSame(menu, host.top());
		}
	}
}
