/*
 * Drives the content screens that a menu entry can open: a text page, a YouTube video, a calendar
 * event, and the image gallery with its viewer and long-press menu. Each test serves XML or JSON
 * through a ContentServer and opens it with Host.fromMenu. Images are generated PNGs, served under
 * /release/1.0/ or placed on the SD card beforehand with storeImage. Every test starts with
 * storage mounted and Wi-Fi connected, and the shadow WallpaperManager records the wallpaper that
 * the long-press menu sets. Tests tell images apart by their pixel width.
 */
package org.fenneto.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import org.fenneto.movement.helper.Store;

/** Text page, gallery, image viewer, wallpaper and export, video, calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperManagerSdk35.class)
public class ScreensTest {
	/**
	 * Individual tests then switch Wi-Fi off or unmount storage to reach their branch.
	 */
	@Before
	public void mountStorageOnWifi() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setWifi(true);
	}

	/**
	 * Registers a Wi-Fi NetworkInfo on the shadow ConnectivityManager, connected or disconnected;
	 * the mobile-data warning test relies on the disconnected state.
	 */
	private static void setWifi(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * Makes a square width-by-width image of one colour, compressed losslessly, so its decoded
	 * width identifies it later.
	 */
	private static byte[] png(int width, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** An image that an earlier visit stored on the SD card. */
	private static void storeImage(String name, byte[] data) throws Exception {
		// The directory is created first so the write cannot fail on a missing folder.
		File folder = Store.getPathToExternalStorage();
		folder.mkdirs();
		// The file name comes from Store.generateStoreFileName of the content path; the export
		// test expects "us_en/0.png" to become "us_en_0.png".
		try (FileOutputStream out = new FileOutputStream(new File(folder, Store.generateStoreFileName(name)))) {
			out.write(data);
		}
	}

	/**
	 * With no arguments this gives a gallery with a title and no images.
	 */
	private static String gallery(String... images) {
		StringBuilder xml = new StringBuilder("<final_gallery><window_title>Photos</window_title>");
		for (String image : images) {
			xml.append(image);
		}
		return xml.append("</final_gallery>").toString();
	}

	@Test
	public void theTextPageShowsItsItemsAndButtons() throws Exception {
		try (ContentServer server = new ContentServer()) {
			// One image is only on the SD card and one only on the server, so both sources are
			// exercised.
			storeImage("us_en/stored.png", png(40, Color.RED));
			// The image path and the expected "Version 1.0" line both use 1.0.
			server.put("/release/1.0/us_en/new.png", png(40, Color.BLUE));
			server.content("us_en/about.xml", "<final_text><window_title>About</window_title>"
					+ "<text bold=\"true\" size=\"22\" gravity=\"center\">Who we are</text>"
					+ "<text link=\"true\" email=\"true\">Web https://fenneto.org mail info@fenneto.org</text>"
					+ "<text format_version=\"true\" gravity=\"right\">Version %s</text>"
					+ "<image>def_tzm</image><image scale=\"2\">us_en/stored.png</image><image>us_en/new.png</image>"
					+ "<button gravity=\"center\" label=\"Web\">https://fenneto.org</button>"
					+ "<button label=\"More\">us_en/more.xml</button></final_text>");
			server.content("us_en/more.xml", "<final_text><window_title>More</window_title><text>Hi</text></final_text>");
			Host host = Host.fromMenu(server, "us_en/about.xml");
			FinalTextView page = host.waitFor(FinalTextView.class);
			LinearLayout content = page.findViewById(R.id.LinLayoutContent);
			TextView title = (TextView) content.getChildAt(0);
			// The bold, size and gravity attributes of the first text must reach the TextView.
			assertEquals(Typeface.DEFAULT_BOLD, title.getTypeface());
			assertEquals(22f, title.getTextSize(), 0.01);
			assertEquals(Gravity.CENTER, title.getGravity());
			// The range 0 to 100 covers the whole line; the link and email flags each yield one
			// URLSpan.
			URLSpan[] links = ((Spanned) ((TextView) content.getChildAt(1)).getText()).getSpans(0, 100, URLSpan.class);
			assertEquals(2, links.length);
			// The format_version flag fills %s in the text.
			assertEquals("Version 1.0", ((TextView) content.getChildAt(2)).getText().toString());
			// Children 3 to 5 are the three image rows; each row's ImageView must become visible
			// with a drawable once its image loads.
			for (int i = 3; i <= 5; i++) {
				ImageView image = content.getChildAt(i).findViewById(R.id.ImageView);
				host.until(() -> image.getVisibility() == View.VISIBLE);
				assertNotNull(image.getDrawable());
			}
			// The image fetched from the server is saved to the SD card, with "us_en/new.png"
			// stored as "us_en_new.png".
			assertTrue(new File(Store.getPathToExternalStorage(), "us_en_new.png").exists());

			((ViewGroup) content.getChildAt(6)).getChildAt(0).performClick();
			// The Web button hands its address to another app instead of opening a screen.
			host.until(() -> !host.mOtherApps.isEmpty());
			assertEquals("https://fenneto.org", host.mOtherApps.get(0).getDataString());
			// Each button sits inside its own row layout, so the Button is the row's first child.
			Button more = (Button) ((ViewGroup) content.getChildAt(7)).getChildAt(0);
			assertEquals("More", more.getText().toString());
			more.performClick();
			// More opens a new text page whose title comes from the other XML.
			host.until(() -> host.top() != page);
			assertEquals("More", ((FinalTextView) host.top()).mTextViewNavi.getText().toString());
		}
	}

	@Test
	public void aVideoOpensItsYouTubeLink() throws Exception {
		try (ContentServer server = new ContentServer()) {
			// The video_id goes into a YouTube watch URL with a fixed feature parameter and is
			// sent to another app as ACTION_VIEW.
			server.content("us_en/video.json", "{\"final_video\": {\"video_id\": \"abc123\"}}");
			Host host = Host.fromMenu(server, "us_en/video.json");
			host.until(() -> !host.mOtherApps.isEmpty());
			Intent intent = host.mOtherApps.get(0);
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("http://www.youtube.com/watch?v=abc123&feature=youtube_gdata_player", intent.getDataString());
		}
	}

	@Test
	public void aCalendarEventGoesToTheCalendarApp() throws Exception {
		try (ContentServer server = new ContentServer()) {
			// Month 3 in the XML is expected to become Calendar.MARCH, whose value is 2, so months
			// are read as 1-based.
			server.content("us_en/meeting.xml", "<calendar_event><title>Meeting</title><location>Town hall</location>"
					+ "<desc>Open to all</desc><freq>FREQ=WEEKLY</freq>"
					+ "<start_date all_day=\"true\"><year>2027</year><month>3</month><day>15</day><hour>18</hour><minute>30</minute></start_date>"
					+ "<end_date><year>2027</year><month>3</month><day>15</day><hour>20</hour><minute>0</minute></end_date></calendar_event>");
			Host host = Host.fromMenu(server, "us_en/meeting.xml");
			host.until(() -> !host.mOtherApps.isEmpty());
			Intent intent = host.mOtherApps.get(0);
			assertEquals(Intent.ACTION_INSERT, intent.getAction());
			assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
			assertEquals("Meeting", intent.getStringExtra(CalendarContract.Events.TITLE));
			assertEquals("Town hall", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
			assertEquals("Open to all", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
			assertEquals("FREQ=WEEKLY", intent.getStringExtra(CalendarContract.Events.RRULE));
			// all_day on start_date sets the all-day extra even though hours and minutes are
			// given.
			assertTrue(intent.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
			Calendar start = Calendar.getInstance();
			// clear zeroes seconds and milliseconds, so the expected time matches the event time
			// exactly.
			start.clear();
			start.set(2027, Calendar.MARCH, 15, 18, 30);
			assertEquals(start.getTimeInMillis(), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
			// 20:00 is 90 minutes after 18:30, that is 5,400,000 ms.
			assertEquals(start.getTimeInMillis() + 90 * 60 * 1000, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		}
	}

	@Test
	public void theGridFillsFromStorageAndServerTenAtOnceThenOneByOne() throws Exception {
		try (ContentServer server = new ContentServer()) {
			// Twelve entries: the server has all except 1 and 2, image 2 is only on the SD card,
			// and image 1 is nowhere.
			String[] images = new String[12];
			for (int i = 0; i < images.length; i++) {
				images[i] = "<image>us_en/" + i + ".png</image>";
				if (i != 1 && i != 2) {
					server.put("/release/1.0/us_en/" + i + ".png", png(40, Color.GREEN));
				}
			}
			storeImage("us_en/2.png", png(40, Color.RED));
			server.content("us_en/photos.xml", gallery(images));
			Host host = Host.fromMenu(server, "us_en/photos.xml");
			FinalGalleryView1 grid = host.waitFor(FinalGalleryView1.class);
			GridView view = grid.findViewById(R.id.GridView);
			// The test waits until the last cell has its bitmap.
			host.until(() -> view.getAdapter().getItem(11) != null);
			// The 40-pixel images, whether from the server (0) or the SD card (2), come out 10
			// pixels wide, while the missing image 1 yields a 64-pixel bitmap.
			assertEquals(10, ((Bitmap) view.getAdapter().getItem(0)).getWidth());
			assertEquals(64, ((Bitmap) view.getAdapter().getItem(1)).getWidth());
			assertEquals(10, ((Bitmap) view.getAdapter().getItem(2)).getWidth());
			// Tapping a cell opens the full-screen viewer.
			Host.tap(view, 3);
			host.waitFor(FinalGalleryImageView.class);
			host.back();
		}
	}

	@Test
	public void onMobileDataTheWarningComesFirstAndNoOrBackCloses() throws Exception {
		// Without Wi-Fi the gallery must ask before downloading.
		setWifi(false);
		try (ContentServer server = new ContentServer()) {
			server.content("us_en/photos.xml", gallery("<image>us_en/0.png</image>"));
			Host host = Host.fromMenu(server, "us_en/photos.xml");
			FinalGalleryView1 grid = host.waitFor(FinalGalleryView1.class);
			host.settle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(grid.getString(R.string.download_big_data_warning), shadowOf(dialog).getMessage().toString());
			// The request count stays at 2 while the warning shows, so no image has been fetched
			// before the answer.
			assertEquals(2, server.mRequests);
			// Answering No closes the gallery.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			host.until(grid::isFinishing);

			Host.tap(host.waitFor(ListMenuView.class).mListView, 0);
			FinalGalleryView1 again = host.waitFor(FinalGalleryView1.class);
			AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
			// Opening the gallery again brings up a new warning, not the old dialog.
			assertNotSame(dialog, warning);
			// Back dismisses the warning and closes the gallery as well.
			warning.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(warning.isShowing());
			host.until(again::isFinishing);

			// A gallery with no items needs no download, even with the SD folder there.
			Store.getPathToExternalStorage().mkdirs();
			// The gallery has no images, so there is nothing to warn about.
			server.content("us_en/empty.xml", gallery());
			Host.fromMenu(server, "us_en/empty.xml").waitFor(FinalGalleryView1.class);
			// The latest dialog is still the dismissed warning, so "not showing" means no new
			// warning opened.
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
	}

	/**
	 * The description is the second child of the current flipper page; a hidden description counts
	 * as empty, so a test can wait for it to disappear.
	 */
	private static String shownDescription(FinalGalleryImageView viewer) {
		ViewFlipper flipper = viewer.findViewById(R.id.FlipperLayout);
		TextView description = (TextView) ((ViewGroup) flipper.getCurrentView()).getChildAt(1);
		return description.getVisibility() == View.VISIBLE ? description.getText().toString() : "";
	}

	/** The width of the image on the page that the viewer shows, 0 for none. */
	private static int shownWidth(FinalGalleryImageView viewer) {
		// The image is the first child of the current flipper page.
		ViewFlipper flipper = viewer.findViewById(R.id.FlipperLayout);
		BitmapDrawable image = (BitmapDrawable) ((ImageView) ((ViewGroup) flipper.getCurrentView()).getChildAt(0)).getDrawable();
		return image == null ? 0 : image.getBitmap().getWidth();
	}

	/**
	 * Calls onKeyDown directly, without going through view focus or key dispatch.
	 */
	private static void stepRight(FinalGalleryImageView viewer) {
		viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
	}

	@Test
	public void theViewerKeepsTheCurrentImageOnAResumeAndAfterQuickSteps() throws Exception {
		try (ContentServer server = new ContentServer()) {
			for (int i = 0; i < 3; i++) {
				// Widths 20, 30 and 40 identify images 0, 1 and 2.
				server.put("/release/1.0/us_en/" + i + ".png", png(20 + 10 * i, Color.GREEN));
			}
			server.content("us_en/photos.xml", gallery("<image>us_en/0.png</image>", "<image>us_en/1.png</image>", "<image>us_en/2.png</image>"));
			Host host = Host.fromMenu(server, "us_en/photos.xml");
			Host.tap(host.waitFor(FinalGalleryView1.class).findViewById(R.id.GridView), 0);
			FinalGalleryImageView viewer = host.waitFor(FinalGalleryImageView.class);
			host.until(() -> shownWidth(viewer) == 20);
			stepRight(viewer);
			host.until(() -> shownWidth(viewer) == 30);
			stepRight(viewer);
			host.until(() -> shownWidth(viewer) == 40);
			// Leaving and returning after a minute must keep image 2 on screen.
			host.leaveAndReturn(Duration.ofMinutes(1));
			host.settle();
			assertEquals(40, shownWidth(viewer));

			// Two quick steps, each image to download: image 0 arrives when the user is already on
			// image 1, whose download fails.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
			// Removing image 1 from the server makes its download fail.
			server.put("/release/1.0/us_en/1.png", null);
			int requests = server.mRequests;
			// From image 2, the first step wraps to image 0 and the second lands on image 1.
			stepRight(viewer);
			stepRight(viewer);
			// Both images are requested, one per step.
			host.until(() -> server.mRequests == requests + 2);
			host.settle();
			// The page still shows width 40: neither image 0 (20 pixels) arriving late nor the
			// failed image 1 replaces it.
			assertEquals(40, shownWidth(viewer));
			host.back();
		}
	}

	@Test
	public void theViewerStepsWithWrapAroundShowsDescriptionsAndOrientation() throws Exception {
		try (ContentServer server = new ContentServer()) {
			for (int i = 0; i < 3; i++) {
				server.put("/release/1.0/us_en/" + i + ".png", png(40, Color.GREEN));
			}
			// Image 0 has no orientation attribute; images 1 and 2 ask for landscape and portrait.
			server.content("us_en/photos.xml", gallery("<image desc=\"First\">us_en/0.png</image>",
					"<image desc=\"Second\" orientation=\"landscape\">us_en/1.png</image>",
					"<image desc=\"Third\" orientation=\"portrait\">us_en/2.png</image>"));
			Host host = Host.fromMenu(server, "us_en/photos.xml");
			Host.tap(host.waitFor(FinalGalleryView1.class).findViewById(R.id.GridView), 0);
			FinalGalleryImageView viewer = host.waitFor(FinalGalleryImageView.class);
			host.until(() -> shownDescription(viewer).equals("First"));

			// Left from the first image wraps round to the third.
			viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
			host.until(() -> shownDescription(viewer).equals("Third"));
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.getRequestedOrientation());

			View gesture = viewer.findViewById(R.id.FrameLayoutGesture);
			long now = SystemClock.uptimeMillis();
			// A swipe of 300 pixels from right to left within 40 ms moves forward, here wrapping
			// from the third image to the first.
			gesture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 100, 0));
			gesture.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
			gesture.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100, 100, 0));
			host.until(() -> shownDescription(viewer).equals("First"));

			viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			host.until(() -> shownDescription(viewer).equals("Second"));
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());

			// The description hides by itself after a while without input.
			host.until(() -> shownDescription(viewer).isEmpty());
			now = SystemClock.uptimeMillis();
			// A tap, down and up at one spot 10 ms apart, brings the description back.
			gesture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
			gesture.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 100, 100, 0));
			host.until(() -> shownDescription(viewer).equals("Second"));
			host.back();
		}
	}

	/**
	 * The menu info reports the given position as both position and id, with no target view, so
	 * onContextItemSelected reads the cell as it would after a real long press.
	 */
	private static RoboMenuItem longPressMenuItem(int id, int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	@Test
	public void theLongPressMenuSetsTheWallpaperAndReportsTheExport() throws Exception {
		try (ContentServer server = new ContentServer()) {
			// The image exists only on the SD card; the server serves nothing for it.
			storeImage("us_en/0.png", png(40, Color.RED));
			server.content("us_en/photos.xml", gallery("<image>us_en/0.png</image>"));
			Host host = Host.fromMenu(server, "us_en/photos.xml");
			FinalGalleryView1 grid = host.waitFor(FinalGalleryView1.class);

			// The shadow decodes the stream it receives, so a width of 40 shows that the stored
			// image became the wallpaper.
			grid.onContextItemSelected(longPressMenuItem(R.id.MenuItemSetAsWallpaper, 0));
			assertEquals(40, ShadowWallpaperManagerSdk35.sWallpaper.getWidth());
			assertEquals(grid.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());

			// Export reports the absolute path of the stored file in a dialog.
			grid.onContextItemSelected(longPressMenuItem(R.id.MenuItemExportImageToSD, 0));
			assertEquals(new File(Store.getPathToExternalStorage(), "us_en_0.png").getAbsolutePath(),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
			// With the card unmounted, export gives a toast instead of the dialog.
			grid.onContextItemSelected(longPressMenuItem(R.id.MenuItemExportImageToSD, 0));
			assertEquals(grid.getString(R.string.cannot_export_sd_card_unmounted), ShadowToast.getTextOfLatestToast());
		}
	}
}
