/*
 * Shows a looping frame animation while it deletes stale cached content files. It then loads the
 * main content file and hands it to the views handler, or opens the country list when no country
 * and language code is set. onResume starts the animation and then either the cache cleanup, whose
 * completion calls startProgram, or a short delayed finish after a child screen has returned. A
 * successful download is held back until at least ANIM_DURATION has passed since onResume, and a
 * failed one falls back to the stored copy through a dialog. onPause stops the animation and
 * cancels or dismisses pending work, so each onResume starts the sequence afresh.
 */
package org.fenneto.movement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.fenneto.movement.helper.AlertDlg;
import org.fenneto.movement.helper.Const;
import org.fenneto.movement.helper.Logger;
import org.fenneto.movement.net.AsyncDownloaderString;
import org.fenneto.movement.net.OnDownloaderStringListener;

public class SplashScreenView extends ContentParserActivity {
	private final Handler mAnimHandler = new Handler();
	
	/**
	 * Minimum time in milliseconds the splash stays up, counted from onResume, before the main
	 * menu is parsed.
	 */
	private static final long ANIM_DURATION = 3000;
	private static final int ANIM_FRAME_DELAY_MS = 40;
	/**
	 * Number of animation frames: the counter runs from 0 to MAX_ANIM_FRAME - 1 and is added to
	 * the first frame's resource id.
	 */
	private static final int MAX_ANIM_FRAME = 419;

	/**
	 * Set in each onResume; the download listener measures elapsed loading time from it.
	 */
	private long mStartProgTimeMillis;
	
	/**
	 * Static, so it outlives this activity instance. It is set when a child screen returns any
	 * result but RESULT_BACK_TO_SPLASH_SCREEN, and the next onResume then closes the splash
	 * instead of loading again.
	 */
	private static boolean mIsGoToFinish = false;
	
	private Handler mFinishTaskHandler;
	
	private Handler mWaitingHandler;
	private int mAnimCounter;
	private ImageView mImageView;
	
	private AsyncCacheGarbageCollector mAsyncCacheGarbageCollector;
	private AsyncDownloaderString mAsyncContentDownloader;
	/**
	 * Content from a download that finished early, held until mWaitingTask parses it.
	 */
	private String mDownloadedContent;
	/**
	 * Stored copy of the main file, loaded after a failed download and parsed if the user picks
	 * the offline option.
	 */
	private String mOffLineMainContent;
	private AlertDialog mAlertDlg;
	private App mApp;
	/**
	 * Main content file name, set by startProgram and reused by runMainMenu and by the offline
	 * lookup.
	 */
	private String mMainFileName;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_view);
        
        mApp = (App) getApplication();
        
        mImageView = (ImageView) findViewById(R.id.ImageViewAnim);
        
        // Starts at a random frame from 0 to 417, so the animation doesn't always begin on the
        // same image.
        mAnimCounter = new Random().nextInt(MAX_ANIM_FRAME - 1);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// Starts the self-reposting frame loop, which onPause removes.
		drawAnimFrame();
		
		mStartProgTimeMillis = System.currentTimeMillis();
		
		if (mIsGoToFinish) {
			mFinishTaskHandler = new Handler();
			// 250 ms later mFinishTask clears the flag and closes the splash.
			mFinishTaskHandler.postDelayed(mFinishTask, 250);	
		}else{
			mAsyncCacheGarbageCollector = new AsyncCacheGarbageCollector();
		
			// onPostExecute then calls startProgram; if onPause cancels the task first,
			// onPostExecute doesn't run and the next onResume starts a new task.
			mAsyncCacheGarbageCollector.execute();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		mAnimHandler.removeCallbacks(mAnimTask);
		
		if (mAsyncCacheGarbageCollector != null) {
			mAsyncCacheGarbageCollector.cancel(false);
			mAsyncCacheGarbageCollector = null;
		}
		
		if (mAsyncContentDownloader != null) {
			mAsyncContentDownloader.cancel();
			mAsyncContentDownloader = null;
		}

		if (mAlertDlg != null) {
			mAlertDlg.dismiss();
			mAlertDlg = null;
		}
		
		if (mWaitingHandler != null) {
			mWaitingHandler.removeCallbacks(mWaitingTask);
		}
	}
	
	private void startProgram(){
		// With a saved code the main file is downloaded; otherwise the country list opens in
		// first-run mode, and its result arrives in onActivityResult under
		// SHOW_SUBACTIVITY_COUNTRY_LIST.
		if (mApp.getSettings().isCountryLangCode()) {
			
			mMainFileName = mApp.getSettings().getCountryLangCode() + Const.CONTENT_FILE_NAME_MAIN;
			
			mAsyncContentDownloader = new AsyncDownloaderString(this, mAsyncDownloaderListener);
			mAsyncContentDownloader.execute(mMainFileName, false);
		
		}else{
		
			mApp.getViewsHandler().setActivity(this, this);
			mApp.getViewsHandler().runCountriesListView(CountriesListView.MODE_RUN_FIRST);
		}

	}
	
	private void runMainMenu(String content){
		
		// Registers this activity both as the one that starts the next screens and as the parser
		// listener, so activity results and parse callbacks come back here.
		mApp.getViewsHandler().setActivity(this, this);
		mApp.getViewsHandler().parse(mMainFileName, content);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ViewsHandler.SHOW_SUBACTIVITY_COUNTRY_LIST:
		case ViewsHandler.SHOW_SUBACTIVITY_ANY_CONTENT_VIEW:
			// RESULT_BACK_TO_SPLASH_SCREEN keeps the splash screen alive so the program restarts
			if (resultCode != Const.RESULT_BACK_TO_SPLASH_SCREEN) {
				mIsGoToFinish = true;
			}
			break;
		default:
			mIsGoToFinish = true;
			break;
		}
	}
	
	private final OnDownloaderStringListener mAsyncDownloaderListener = new OnDownloaderStringListener() {

		@Override
		public void onAsyncDownloadStringSuccess(String content) {

			long loadingDuration = System.currentTimeMillis() - mStartProgTimeMillis;
			
			// Example: content arriving 1200 ms after onResume is stored and parsed by
			// mWaitingTask 1800 ms later, while content arriving after 3500 ms is parsed at once.
			if (loadingDuration > ANIM_DURATION) {
				runMainMenu(content);
			} else {
				mDownloadedContent = content;
				mWaitingHandler = new Handler();
				mWaitingHandler.postDelayed(mWaitingTask, ANIM_DURATION - loadingDuration);
			}
		}
		
		@Override
		public void onAsyncDownloadStringError() {
			// Falls back to a copy in the content store; without one, the only choice is a dialog
			// that closes the activity.
			mOffLineMainContent = App.getContentStore().load(mMainFileName);
			
			if (mOffLineMainContent == null) {
				mAlertDlg = AlertDlg.showWithFinish(SplashScreenView.this, getString(R.string.error), getString(R.string.download_data_failed), getString(R.string.ok));
			}
			else {
				mAlertDlg = AlertDlg.show(SplashScreenView.this, getString(R.string.error), getString(R.string.download_data_failed_go_to_offline),
						getString(R.string.ok), getString(R.string.exit),
						mOnClickGoToOfflineListener, mOnClickExitListener);
			}
		}

		
		@Override
		public void onAsyncDownloadStringCancelled() {
			// A cancelled download closes the splash.
			finish();
		}
	};
	
	private final DialogInterface.OnClickListener mOnClickGoToOfflineListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			runMainMenu(mOffLineMainContent);
		}
	};
	
	private final DialogInterface.OnClickListener mOnClickExitListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};
	
	/**
	 * Groups files named "<name>_v<digits>.xml" by name and deletes every version but the highest.
	 * From a_v3.xml and a_v7.xml, only a_v3.xml is deleted. Files without "_v", or without digits
	 * after it that make an int, are left alone.
	 */
	private class AsyncCacheGarbageCollector extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... args) {

			Map<String, List<Integer>> fileMap = new HashMap<String, List<Integer>>();
			
			// fileList() names the files in the app's private files directory.
			String[] cacheFilesList = fileList();
			
			for (String file : cacheFilesList) {
				
				final int len = file.length();
				
				if (!file.endsWith(".xml")) {
					continue;
				}
					
				final String fileWithoutExtension = file.substring(0, len - ".xml".length());
					
				// Splitting at the last "_v" means "a_v_v2.xml" is grouped under "a_v" with
				// version 2.
				final int vIndex = fileWithoutExtension.lastIndexOf("_v");
					
				if (vIndex < 0) {
					continue;
				}
					
				final String fileNameWithoutVersion = fileWithoutExtension.substring(0, vIndex);
					
				final String strVersion = fileWithoutExtension.substring(vIndex + "_v".length());
					
				// Rejects anything but digits, such as "-3" or "+3", which parseInt would
				// otherwise accept.
				if (!TextUtils.isDigitsOnly(strVersion)) {
					continue;
				}
					
				final int version;
				try {
					version = Integer.parseInt(strVersion);
				} catch (NumberFormatException ex) {
					// Nothing after "_v", or a number too long for an int.
					continue;
				}
					
				List<Integer> listVersion = fileMap.get(fileNameWithoutVersion);
							
				if (listVersion == null) {
					listVersion = new ArrayList<Integer>();
					listVersion.add(version);
					fileMap.put(fileNameWithoutVersion, listVersion);
				} else {
					listVersion.add(version);
				}
			}
					
					
			List<String> fileListToDelete = new ArrayList<String>();
					
			
			for (Map.Entry<String, List<Integer>> entry : fileMap.entrySet()) {
				final String fileName = entry.getKey();
				final List<Integer> listVersion = entry.getValue();
						
				// A name with a single version keeps it; when there are several, each version
				// below the maximum is queued, its file name rebuilt from the name and the number.
				if (listVersion.size() > 1) {
					// -1 lies below every parsed version, since only digit strings get this far.
					int maxVersion = -1;
						
					for (int item : listVersion) {
						if (item > maxVersion) {
							maxVersion = item;
						}
					}
						
					for (int item : listVersion) {
						if (item != maxVersion) {
							fileListToDelete.add(fileName + "_v" + String.valueOf(item) + ".xml");
						}
					}
				}
			}
			
			
			for (String file : fileListToDelete) {
				
				if (deleteFile(file)) {
					Logger.i(new Exception(), "Deleted catche file: " + file);
					
				} else {
					Logger.e(new Exception(), "Error during deleting catche file: " + file);	
				}
			}
			
			// The result is always true, and onPostExecute ignores it.
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread after the cleanup, so the content download starts only once
			// stale files are gone.
			startProgram();
		}
	};
	
	private final Runnable mAnimTask = new Runnable() {
		public void run() {
			drawAnimFrame();
		}
	};

	private final Runnable mWaitingTask = new Runnable() {
		public void run() {

			// Parses the content from the early download once the remaining wait has passed.
			runMainMenu(mDownloadedContent);
			
			mWaitingHandler.removeCallbacks(mWaitingTask);
		}
	};
	
	private final Runnable mFinishTask = new Runnable() {
		public void run() {

			mFinishTaskHandler.removeCallbacks(mFinishTask);
			
			// Cleared before finishing, so a later launch of the splash loads content again
			// instead of closing at once.
			mIsGoToFinish = false;
			
			finish();
		}
	};
	

	private void drawAnimFrame(){
		mAnimCounter++;
		
		if (mAnimCounter >= MAX_ANIM_FRAME) {
			mAnimCounter = 0;
		}
		
		// Relies on the frame drawables having consecutive resource ids starting at
		// frame00001.
		mImageView.setImageResource(R.drawable.frame00001 + mAnimCounter);
		
		// Reposts itself every 40 ms, about 25 frames a second, until onPause removes mAnimTask.
		mAnimHandler.postDelayed(mAnimTask, ANIM_FRAME_DELAY_MS);
	} 
}
