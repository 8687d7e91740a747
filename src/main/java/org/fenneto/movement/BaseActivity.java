/*
 * Base activity that binds the shared top-bar views, reapplies orientation-dependent layout, and
 * adds a settings menu entry. It records the time of the last user interaction in a static field
 * shared by all its instances and kept in saved state. When an activity resumes after longer than
 * the limit without interaction, it finishes with RESULT_BACK_TO_SPLASH_SCREEN, and
 * onActivityResult passes that result on up the chain.
 */
package org.fenneto.movement;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.fenneto.movement.helper.Const;

public class BaseActivity extends ContentParserActivity {
	/**
	 * 5*60*60*1000 = 18,000,000 ms.
	 */
	private static final long MAX_BKG_TIME_FOR_UPDATE_MS = 5*60*60*1000; // Default value is 5 hours
	private static final String SAVED_STATE_BKG_TIME_STAMP = "org.fenneto.movement.BaseActivity.mBkgTimeStamp";
	/**
	 * Static, so one timestamp serves every activity of this class; 0 means no interaction
	 * recorded yet, which turns the timeout check off.
	 */
	private static long mBkgTimeStamp = 0;
	protected App mApp;
	protected ImageView mImgViewBkg;
	protected ProgressBar mProgBarTopBar;
	protected ImageView mImgViewTopLogo;
	protected TextView mTextViewNavi;
	protected LinearLayout mLinLayRootContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved timestamp replaces the static value, for example after the process was
		// recreated; with no saved state the static value is kept.
		loadInstanceState(savedInstanceState);
		mApp = (App)getApplication();
		mImgViewBkg = (ImageView)findViewById(R.id.ImgViewBkg);
		mProgBarTopBar = (ProgressBar)findViewById(R.id.ProgBarTopBar);
		mImgViewTopLogo = (ImageView)findViewById(R.id.ImgViewTopLogo);
		mTextViewNavi = (TextView)findViewById(R.id.TextViewNavi);
		mLinLayRootContent = (LinearLayout)findViewById(R.id.LinLayoutRootContent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so the timeout survives the process being recreated.
		outState.putLong(SAVED_STATE_BKG_TIME_STAMP, mBkgTimeStamp);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		loadInstanceState(savedInstanceState);
	}
	
	private void loadInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			mBkgTimeStamp = savedInstanceState.getLong(SAVED_STATE_BKG_TIME_STAMP, 0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, so the handler always holds the activity resumed most recently.
		mApp.getViewsHandler().setActivity(this, this);
		setLayout();
		// elapsedRealtime also counts time spent asleep. RESULT_BACK_TO_SPLASH_SCREEN makes each
		// parent screen finish the same way in onActivityResult, unwinding the stack to the splash
		// screen. The clock is reset first so this happens only once.
		if(mBkgTimeStamp > 0 && SystemClock.elapsedRealtime()-mBkgTimeStamp > MAX_BKG_TIME_FOR_UPDATE_MS) {
			// Let update only menu content
			mBkgTimeStamp = 0;
			finishWithBackToSplashScreen();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setLayout();
	}

	private void setLayout() {
		// Rerun on each resume and configuration change, so logo visibility and top padding follow
		// rotation.
		mImgViewBkg.setImageDrawable(getResources().getDrawable(R.drawable.bkg));
		mApp.setViewVisibleAccordingToOrientation(mImgViewTopLogo);
		mApp.setTopPanelPaddingAccordingToOrientation(mTextViewNavi, mLinLayRootContent);
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_view_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch(item.getItemId()) {
			case R.id.MenuItemSettings:
				mApp.getViewsHandler().runCountriesListView(CountriesListView.MODE_RUN_SETTINGS);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case ViewsHandler.SHOW_SUBACTIVITY_COUNTRY_LIST:
				// If no country language code is set once the list closes, this activity finishes
				// with its default result.
				if(mApp.getSettings().isCountryLangCode()) {
					// RESULT_BACK_TO_SPLASH_SCREEN asks to go back to the splash screen
					if(resultCode == Const.RESULT_BACK_TO_SPLASH_SCREEN) {
						finishWithBackToSplashScreen();
					}
				}
				else {
					finish();
				}
				break;
			case ViewsHandler.SHOW_SUBACTIVITY_ANY_CONTENT_VIEW:
				if(resultCode == Const.RESULT_BACK_TO_SPLASH_SCREEN) {
					finishWithBackToSplashScreen();
				}
				break;
		}
	}
	
	private void finishWithBackToSplashScreen() {
		Intent result = new Intent();
		setResult(Const.RESULT_BACK_TO_SPLASH_SCREEN, result);
		finish();
	}
	
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Each touch or key press restarts the idle timer that onResume checks.
		mBkgTimeStamp = SystemClock.elapsedRealtime();
	}
}
