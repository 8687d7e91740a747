/*
 * Routes navigation for whichever activity was last passed to setActivity. It loads content files
 * from the content store or, failing that, downloads them, then hands the text to the parser
 * manager and starts the screen for each kind of parsed content. setActivity must come before any
 * other call, since every method uses the stored activity. List item clicks feed back into
 * download, using the item's action as the file name. Screens are started for result with one of
 * two request codes, so the starting activity's onActivityResult can tell the country list apart
 * from all other content.
 */
package org.fenneto.movement;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import org.fenneto.movement.helper.AlertDlg;
import org.fenneto.movement.helper.CalendarEvent;
import org.fenneto.movement.helper.Const;
import org.fenneto.movement.helper.Logger;
import org.fenneto.movement.net.AsyncDownloaderString;
import org.fenneto.movement.net.OnDownloaderStringListener;

public class ViewsHandler {
	
	/**
	 * Request codes: the country list uses 1, and every other started screen uses 2.
	 */
	public static final int SHOW_SUBACTIVITY_COUNTRY_LIST = 1;
	public static final int SHOW_SUBACTIVITY_ANY_CONTENT_VIEW = 2;
	
	private Activity mActivity;
	
	/**
	 * File name of the download in flight, read when it succeeds; a second download started before
	 * the first returns overwrites it.
	 */
	private String mDownloadFileName;
	
	/**
	 * One parser manager for the lifetime of this object; each setActivity replaces its listener.
	 */
	private final ContentParserManager mContentParserManager = new ContentParserManager();
	
	public void setActivity(Activity activity, ContentParserListener listener) {
		mActivity = activity;
		mContentParserManager.setListener(listener);
	}
	
	public void parse(String fileName, String content) {
		mContentParserManager.parse(mActivity, fileName, content);
	}
	
	public void download(String fileName) {

		String content = App.getContentStore().load(fileName);

		// A stored copy is parsed at once without network access; only a miss starts a download.
		if (content == null) {

			mDownloadFileName = fileName;
			
			AsyncDownloaderString asyncContentDownloader = new AsyncDownloaderString(mActivity, mAsyncDownloaderListener);
	
			asyncContentDownloader.execute(fileName);
		} else {
			parse(fileName, content);
		}
	}
	
	private final OnDownloaderStringListener mAsyncDownloaderListener = new OnDownloaderStringListener() {
	
		@Override
		public void onAsyncDownloadStringSuccess(String content) {
			mContentParserManager.parse(mActivity, mDownloadFileName, content);	
		}
		
		@Override
		public void onAsyncDownloadStringError() {
			// No stored copy is tried here, since download reaches the network only after the
			// store lookup has missed.
			AlertDlg.show(mActivity, mActivity.getString(R.string.error), mActivity.getString(R.string.download_data_failed), mActivity.getString(R.string.ok), null, null, null);
		}
	
		
		@Override
		public void onAsyncDownloadStringCancelled() {}
	};
	
	public final AdapterView.OnItemClickListener mOnListItemClickListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Any failure, such as an adapter that isn't a ListMenuAdapter, is logged and the
			// click is ignored.
			try {
				ListMenuAdapter adapter = (ListMenuAdapter) parent.getAdapter();
				
				ListItem item = (ListItem) adapter.getItem(position);
				
				String action = item.getAction();
				
				// Items without an action do nothing; for the others, the action names the next
				// content file to load.
				if (action != null) {
					download(action);
				}
			} catch (Throwable th) {
				Logger.e(new Exception(), th.toString());
			}
		}
	};
	
	public void runListMenuView(ListMenuInfo listMenuInfo) {
	
		Intent intent = new Intent(mActivity, ListMenuView.class);
		intent.putExtra(Const.EXTRA_PARAM_LIST_MENU_INFO, listMenuInfo);
	
		mActivity.startActivityForResult(intent, SHOW_SUBACTIVITY_ANY_CONTENT_VIEW);
	}
	
	public void runTextFinalView(FinalTextInfo finalInfo) {
		
		Intent intent = new Intent(mActivity, FinalTextView.class);
		intent.putExtra(Const.EXTRA_PARAM_FINAL_INFO, finalInfo);
	
		mActivity.startActivityForResult(intent, SHOW_SUBACTIVITY_ANY_CONTENT_VIEW);
	}
	
	public void runMapsView(FinalMapInfo mapInfo) {
		
		Intent intent = new Intent(mActivity, FinalMapView.class);
		intent.putExtra(Const.EXTRA_PARAM_MAP_INFO, mapInfo);
	
		mActivity.startActivityForResult(intent, SHOW_SUBACTIVITY_ANY_CONTENT_VIEW);
	}
	
	public void runGalleryView(FinalGalleryInfo galleryInfo) {
		
		Intent intent = new Intent(mActivity, FinalGalleryView1.class);
		intent.putExtra(Const.EXTRA_PARAM_GALLERY_INFO, galleryInfo);
	
		mActivity.startActivityForResult(intent, SHOW_SUBACTIVITY_ANY_CONTENT_VIEW);
	}
	
	public void runVideo(FinalVideoInfo videoInfo) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// Builds a YouTube watch URL from the video id for whichever app handles ACTION_VIEW for
		// it.
		intent.setData(Uri.parse("http://www.youtube.com/watch?v=" +videoInfo.getVideoId() + "&feature=youtube_gdata_player"));
		
		mActivity.startActivityForResult(intent, SHOW_SUBACTIVITY_ANY_CONTENT_VIEW);
	}

	public void runRssView(FinalRssInfo rssInfo) {
		
		Intent intent = new Intent(mActivity, FinalRssListView.class);
		intent.putExtra(Const.EXTRA_PARAM_RSS_INFO, rssInfo);
	
		mActivity.startActivityForResult(intent, SHOW_SUBACTIVITY_ANY_CONTENT_VIEW);
	}
	
	public void runCalendarEvent(FinalCalEventInfo calEventInfo) {
		
		// Adds the event directly instead of starting a screen, so no activity result follows.
		CalendarEvent.addToCalendar(mActivity, calEventInfo.getWindowTitle(),
			    calEventInfo.getLocation(),
			    calEventInfo.getDesc(),
			    calEventInfo.getStartTime(),
			    calEventInfo.getEndTime(),
			    calEventInfo.getFreq(),
			    calEventInfo.isAllDay());
	}
	
	public void runCountriesListView(int runMode) {

		Intent intent = new Intent(mActivity, CountriesListView.class);
		intent.putExtra(Const.EXTRA_PARAM_MODE_RUN, runMode);
	
		mActivity.startActivityForResult(intent, SHOW_SUBACTIVITY_COUNTRY_LIST);
	
    }
	
}
