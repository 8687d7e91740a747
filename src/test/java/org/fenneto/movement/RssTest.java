/*
 * Exercises the RSS screens end to end against a ContentServer. Each test serves a menu entry and
 * a feed built by the helpers, opens the entry through Host.fromMenu, and then checks one of four
 * things: the list, forum grouping, the item page with its audio player, or error handling.
 * Host.until and settle pace the asynchronous loads. server.mRequests counts fetches, so a test
 * can tell whether a stored channel was reused or downloaded again. A stored channel is written
 * beforehand through RssStorage, under the file name Store derives from the feed link.
 */
package org.fenneto.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import org.fenneto.movement.helper.Store;
import org.fenneto.movement.mediaplayer.PlayerAudioActivity;

/** The feed list, forum groups, the feed item and its audio player. */
@RunWith(RobolectricTestRunner.class)
public class RssTest {
	/**
	 * The pubDate of every item; the item test expects the page to show it converted by
	 * App.getLocalDateFromInternetDate.
	 */
	private static final String DATE = "Mon, 01 Mar 2027 10:00:00 +0000";

	private static String item(String title, String enclosures) {
		return "<item><title>" + title + "</title><link>http://localhost/" + title.length() + "</link>"
				+ "<description>About " + title + "</description><pubDate>" + DATE + "</pubDate>" + enclosures + "</item>";
	}

	/**
	 * Wraps the items in an RSS 2.0 channel titled Feed and encodes it as UTF-8, the bytes the
	 * server hands out.
	 */
	private static byte[] feed(String... items) {
		return ("<rss version=\"2.0\"><channel><title>Feed</title>" + String.join("", items) + "</channel></rss>")
				.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The cast assumes the list adapter holds RssTagItem rows.
	 */
	private static RssTagItem row(ListView list, int position) {
		return (RssTagItem) list.getAdapter().getItem(position);
	}

	/** A channel that an earlier visit stored, downloaded the given hours ago. */
	private static void storeChannel(String link, int hoursAgo) {
		// The stored channel has a single item titled Stored, which sets it apart from anything
		// the server sends.
		RssTagChannel channel = new RssTagChannel();
		RssTagItem item = new RssTagItem();
		item.setTitle("Stored");
		channel.addItem(item);
		// The long literal keeps the product in long arithmetic; 3 hours gives a download time
		// 10,800,000 ms before now.
		channel.setLastDownloadDate(System.currentTimeMillis() - hoursAgo * 3600000L);
		// The store name comes from the same link the menu entry points at, so the list screen can
		// find this channel.
		new RssStorage(RuntimeEnvironment.getApplication()).saveRss(Store.generateStoreFileName(link), channel);
	}

	@Test
	public void theListShowsTheStoredChannelDownloadsWhenOldOrAskedAndKeepsReadFlags() throws Exception {
		try (ContentServer server = new ContentServer()) {
			server.put("/feed.xml", feed(item("Spring", ""), item("Chapter", "")));
			String link = server.url("/feed.xml");
			// At three hours old, the stored copy is expected to show as it is, with no download
			// on opening.
			storeChannel(link, 3);
			server.content("us_en/news.xml", "<final_rss><window_title>News</window_title><link>" + link + "</link></final_rss>");
			Host host = Host.fromMenu(server, "us_en/news.xml");
			FinalRssListView screen = host.waitFor(FinalRssListView.class);
			ListView list = screen.findViewById(R.id.ListView);
			// Only the stored single row is expected, not the two served items.
			host.until(() -> list.getAdapter().getCount() == 1);
			assertEquals("Stored", row(list, 0).getTitle());
			// After everything settles there is still one row, so opening the list did not replace
			// the stored copy; the request count is read only after this.
			host.settle();
			assertEquals(1, list.getAdapter().getCount());
			int requests = server.mRequests;

			// The refresh menu item downloads even though the stored copy is recent.
			assertTrue(shadowOf(screen).clickMenuItem(R.id.MenuItemRefresh));
			host.until(() -> list.getAdapter().getCount() == 2);
			assertEquals("Spring", row(list, 0).getTitle());
			// Opening row 0 is what marks it read.
			Host.tap(list, 0);
			host.waitFor(FinalRssView.class);
			host.back();
			host.until(() -> host.top() == screen);
			assertTrue(shadowOf(screen).clickMenuItem(R.id.MenuItemRefresh));
			// Two more requests, one per refresh; opening the item and coming back fetch nothing.
			host.until(() -> server.mRequests == requests + 2);
			host.settle();
			// The read flag of row 0 survives the second download, while the unopened row stays
			// unread.
			assertTrue(row(list, 0).wasRead());
			assertFalse(row(list, 1).wasRead());

			host.back();
			ListMenuView menu = host.waitFor(ListMenuView.class);
			// At five hours old the copy must count as stale, so tapping the menu entry again
			// makes a third fetch where three hours made none.
			storeChannel(link, 5);
			Host.tap(menu.mListView, 0);
			host.until(() -> server.mRequests == requests + 3);
		}
	}

	@Test
	public void aForumGroupsItemsByTheirPureTitle() throws Exception {
		try (ContentServer server = new ContentServer()) {
			// The first two titles differ only by a leading "Re: ", so they form one group, while
			// Bike stands alone.
			server.put("/feed.xml", feed(item("Garden - Forum", ""), item("Re: Garden - Forum", ""), item("Bike - Forum", "")));
			server.content("us_en/forum.xml", "<final_rss><window_title>Forum</window_title><link forum=\"true\" lng=\"ca_en\">"
					+ server.url("/feed.xml") + "</link></final_rss>");
			Host host = Host.fromMenu(server, "us_en/forum.xml");
			ListView list = host.waitFor(FinalRssListView.class).findViewById(R.id.ListView);
			// Two rows are expected: the Garden group and the single Bike item.
			host.until(() -> list.getAdapter().getCount() == 2);
			// An item alone in its group keeps its full title.
			assertEquals("Bike - Forum", row(list, 1).getTitle());
			Host.tap(list, 0);
			FinalRssSubListView group = host.waitFor(FinalRssSubListView.class);
			// The group screen is titled "Garden", without the " - Forum" ending.
			assertEquals("Garden", group.mTextViewNavi.getText().toString());
			assertEquals(2, group.<ListView>findViewById(R.id.ListView).getAdapter().getCount());
		}
	}

	@Test
	public void anItemShowsItsTextAndPlaysItsAudio() throws Exception {
		String audio = "http://localhost/spring.mp3";
		String broken = "http://localhost/broken.mp3";
		// Registers the playable source with a 60,000 ms duration and no preparation delay, and
		// makes setDataSource throw for the broken one; both must be set before any player is
		// created.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("no such file"));
		List<MediaPlayer> players = new ArrayList<>();
		// Collects every MediaPlayer as it is made, so the test can inspect the one the player
		// screen creates.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		try (ContentServer server = new ContentServer()) {
			// The escaped ampersand must come out as "&" in the title; the three enclosures are a
			// playable audio file, a broken audio file and a PDF, in that order.
			server.put("/feed.xml", feed(item("Spring &amp; Summer", "<enclosure url=\"" + audio + "\" length=\"10\" type=\"audio/mpeg\"/>"
					+ "<enclosure url=\"" + broken + "\" length=\"10\" type=\"audio/mpeg\"/>"
					+ "<enclosure url=\"http://localhost/a.pdf\" length=\"10\" type=\"application/pdf\"/>")));
			server.content("us_en/news.xml", "<final_rss><window_title>News</window_title><link>" + server.url("/feed.xml") + "</link></final_rss>");
			Host host = Host.fromMenu(server, "us_en/news.xml");
			ListView list = host.waitFor(FinalRssListView.class).findViewById(R.id.ListView);
			host.until(() -> list.getAdapter().getCount() == 1);
			Host.tap(list, 0);
			FinalRssView item = host.waitFor(FinalRssView.class);
			assertEquals("Spring & Summer", item.<TextView>findViewById(R.id.TextViewTitle).getText().toString());
			assertEquals(App.getLocalDateFromInternetDate(DATE), item.<TextView>findViewById(R.id.TextViewPubDate).getText().toString());
			assertTrue(shadowOf(item.<WebView>findViewById(R.id.WebViewDesc)).getLastLoadDataWithBaseURL().data.contains("About Spring & Summer"));

			// Children 3, 4 and 5 of the content layout are taken to be the three enclosures in
			// feed order.
			LinearLayout content = item.findViewById(R.id.LinLayoutContent);
			// The PDF's MIME type gets the not-supported toast instead of a player.
			content.getChildAt(5).performClick();
			assertEquals(item.getString(R.string.enclouser_mimetype_not_supported), ShadowToast.getTextOfLatestToast());

			content.getChildAt(3).performClick();
			PlayerAudioActivity player = host.waitFor(PlayerAudioActivity.class);
			assertEquals(audio, player.<TextView>findViewById(R.id.TxtViewUrl).getText().toString());
			// Playback starts without any further tap.
			host.until(() -> players.get(0).isPlaying());
			AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
			// Audio focus is requested for the music stream.
			assertEquals(AudioManager.STREAM_MUSIC, shadowOf(audioManager).getLastAudioFocusRequest().streamType);
			// A permanent focus loss delivered through the registered listener must stop playback
			// at once.
			shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
			assertFalse(players.get(0).isPlaying());
			host.back();
			host.until(() -> host.top() == item);
			// Leaving the player screen releases the player, leaving it in the END state, and
			// abandons audio focus.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
			assertTrue(shadowOf(audioManager).getLastAbandonedAudioFocusListener() != null);

			// The broken source still opens the player screen, which then reports the failure as a
			// toast.
			content.getChildAt(4).performClick();
			host.waitFor(PlayerAudioActivity.class);
			assertEquals(item.getString(R.string.mediaplayer_failed), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aFeedThatCannotBeFetchedGivesTheErrorOrAToast() throws Exception {
		// Nothing is served at /feed.xml yet, so the first fetch fails.
		try (ContentServer server = new ContentServer()) {
			server.content("us_en/news.xml", "<final_rss><window_title>News</window_title><link>" + server.url("/feed.xml") + "</link></final_rss>");
			Host host = Host.fromMenu(server, "us_en/news.xml");
			FinalRssListView empty = host.waitFor(FinalRssListView.class);
			// With no stored channel, the failure is shown as an alert dialog.
			host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals(empty.getString(R.string.download_data_failed),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// Confirming the dialog closes the empty list and returns to the menu.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			host.until(() -> host.top() instanceof ListMenuView);

			server.put("/feed.xml", feed(item("Spring", "")));
			Host.tap(((ListMenuView) host.top()).mListView, 0);
			FinalRssListView screen = host.waitFor(FinalRssListView.class);
			ListView list = screen.findViewById(R.id.ListView);
			host.until(() -> list.getAdapter().getCount() == 1);
			// Putting null removes the feed again, so the next refresh fails.
			server.put("/feed.xml", null);
			assertTrue(shadowOf(screen).clickMenuItem(R.id.MenuItemRefresh));
			// With a list already shown, a failure is only a toast, and the row already loaded
			// stays.
			host.until(() -> screen.getString(R.string.download_data_failed).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(1, list.getAdapter().getCount());
		}
	}
}
