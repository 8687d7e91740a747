/*
 * Application subclass that sets up shared state once per process and gives the activities helper
 * methods. onCreate reads the version and debuggable flag from the package manager, loads Settings
 * and creates the ContentStore. It then picks a country language code from the device locale when
 * none is saved, and turns on offline assets when a top-level asset has that code's name. It also
 * caches display density. Most of this state lives in static fields read by static getters, so
 * callers see it only after onCreate has run. The other methods handle orientation-dependent
 * layout, image export, wallpaper, and date, colour and airplane-mode queries.
 */
package org.fenneto.movement;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.fenneto.movement.helper.AlertDlg;
import org.fenneto.movement.helper.Logger;
import org.fenneto.movement.helper.RssForum;
import org.fenneto.movement.helper.Store;

public class App extends Application {
	/**
	 * Filled in onCreate; until then the static getters return the static block's defaults (empty
	 * name, code 0, false flags) or null.
	 */
	private static String mVersionNameOfApp;
	private static int mVersionCodeOfApp;
	private static boolean mIsDebuggable;
	private static boolean mIsUseAssetsOffLine;
	private static int mDensityDpi;
	private static float mDensityScale;
	private static Resources mResources;
	private static SimpleDateFormat mInternetDateFormat;
	private static Context mContext;
	private Settings mSettings;
	private ViewsHandler mViewsHandler;
	private static ContentStore mContentStore;
	private RssForum mRssForumHelper;
	
	static {
		mVersionNameOfApp = "";
		mVersionCodeOfApp = 0;
		mIsDebuggable = false;
		mIsUseAssetsOffLine = false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		checkVersionsFromManifest();
		checkDebuggableFlagFromManifest();
		// Settings must be loaded before setLocalizationByCountry and checkAssets, since both read
		// the saved country language code.
		mSettings = new Settings(this);
		mSettings.load();
		mContentStore = new ContentStore(this);
		setLocalizationByCountry();
		// Runs after setLocalizationByCountry so that a code just chosen from the device locale
		// can already switch on offline assets.
		checkAssets();
		WrapDisplayMetrics wrapMetrics = new WrapDisplayMetrics(this);
		mDensityScale = wrapMetrics.getDensity();
		mDensityDpi = wrapMetrics.getDensityDpi();
		mViewsHandler = new ViewsHandler();
		mResources = getResources();
		// The empty pattern is only a placeholder: getLocalDateFromInternetDate applies each
		// template before parsing. Locale.US keeps English day and month names parseable whatever
		// the device locale.
		mInternetDateFormat = new SimpleDateFormat("", Locale.US);
		mRssForumHelper = new RssForum(this);
		// Kept so the static isAirplaneModeOn can reach a content resolver.
		mContext = this;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	private void setLocalizationByCountry() {
		// When get last settings then check it of country is committed
		String countryLangCode = mSettings.getCountryLangCode();
		if(countryLangCode.length() == 0) {
			// When last settings is empty
			// then try to set language automatically by your current language from device
			Locale locale = getResources().getConfiguration().locale;
			// Country comes first: a device locale with language "en" and country "US" gives
			// "us_en".
			countryLangCode = locale.getCountry().toLowerCase() + "_" + locale.getLanguage().toLowerCase(); 
			String[] locales = getResources().getStringArray(R.array.countries_code_array);
			// The derived code is saved only if it appears in countries_code_array; otherwise the
			// setting stays empty.
			for(String str : locales) {
				if(str.equals(countryLangCode)) {
					mSettings.setCountryLangCode(countryLangCode);
					break;
				}
			}
		}
	}
	
	public static String getVersionOfApp() {
		return mVersionNameOfApp;
	}
	
	public static int getVersionCodeOfApp() {
		return mVersionCodeOfApp;
	}
	
	public static boolean isDebuggable() {
		return mIsDebuggable;
	}

	private void checkVersionsFromManifest() {
		try {
			// On NameNotFoundException the static block's defaults of empty name and code 0 stay
			// in place.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			mVersionNameOfApp = pinfo.versionName;
			mVersionCodeOfApp = pinfo.versionCode;
		} catch(PackageManager.NameNotFoundException ex) {
			Logger.e(new Exception(), ex.toString());
		}
	}
	
	private void checkDebuggableFlagFromManifest() {
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo("org.fenneto.movement", 0);
			// Tests the single FLAG_DEBUGGABLE bit; any exception leaves the flag false.
			mIsDebuggable = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch(Throwable th) {
			Logger.e(new Exception(), th.toString());
		}
	}
	
	private void checkAssets() {
		String[] assets;
		try {
			// list("") returns the top-level asset names; a name equal to the saved code, such as
			// a "us_en" entry, turns on offline mode. Any exception leaves the mode off.
			assets = getAssets().list("");
			for(String str : assets) {
				// When not error then this parameter will be instruction for use inner assets
				if(str.equals(mSettings.getCountryLangCode())) {
					mIsUseAssetsOffLine = true;
					break;
				}
			}
		} catch(Throwable th) {
			Logger.e(new Exception(), th.toString());
		}
	}

	public Settings getSettings() {
		return mSettings;
	}
	
	public RssForum getRssForumHelper() {
		return mRssForumHelper;
	}
	
	public static ContentStore getContentStore() {
		return mContentStore;
	}
	
	public static boolean isUseAssetsOffLine() {
		return mIsUseAssetsOffLine;
	}
	
	public static int dip2Pixels(int dips) {
	    // The cast truncates: with a scale of 1.5, 7 dips gives 10.5 and returns 10. The scale is
	    // 0 until onCreate sets it.
	    return (int)(dips * mDensityScale);
	}
	
	public static int pixels2Dip(int pixs) {
	    // With a scale of 1.5, 15 pixels gives 10 dips; fractions are truncated.
	    return (int)(pixs / mDensityScale);
	}
	
	public String getWindowTitle(String windowTitle) {
		// Null or empty titles fall back to the app name.
		return TextUtils.isEmpty(windowTitle) ? getString(R.string.app_name) : windowTitle;
	}
	
	public void setViewVisibleAccordingToOrientation(View view) {
		int orientation = getResources().getConfiguration().orientation;
    	switch(orientation) {
			// A landscape phone gets GONE and breaks out. A landscape tablet skips the break and
			// falls through to default, so the view stays visible there as in portrait.
			case Configuration.ORIENTATION_LANDSCAPE:
				if(!isTabResolution()) {
					view.setVisibility(View.GONE);
					break;
				}
			default:
				view.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	public void setTopPanelPaddingAccordingToOrientation(TextView naviTxtView, View contentView) {
		// Portrait margins are the default; only landscape on a non-tablet switches both to the
		// landscape dimens, while the tablet case falls through unchanged.
		int resDimenIdTopMarginNaviTxt = R.dimen.top_margin_text_navi_portarait;
		int resDimenIdTopMarginContent = R.dimen.top_margin_content_layout_portrait;
		int orientation = getResources().getConfiguration().orientation;
    	switch(orientation) {
    		case Configuration.ORIENTATION_LANDSCAPE:
				if(!isTabResolution()) {
					resDimenIdTopMarginNaviTxt = R.dimen.top_margin_text_navi_landscape;
					resDimenIdTopMarginContent = R.dimen.top_margin_content_layout_landscape;
					break;
				}
			default:
				break;
    	}
    	naviTxtView.setPadding(0, getResources().getDimensionPixelSize(resDimenIdTopMarginNaviTxt), 0, 0);
    	contentView.setPadding(0, getResources().getDimensionPixelSize(resDimenIdTopMarginContent), 0, 0);
	}
	
	private boolean isTabResolution() {
		final int minHeightForTablet = 600;
		// heightPixels is the current vertical size in raw pixels, so in landscape it is the short
		// side. An 800x480 screen turned sideways gives 480, below 600, and counts as not a
		// tablet.
		return (getResources().getDisplayMetrics().heightPixels >= minHeightForTablet);
	}
	
	public int getDensityDpi() {
		return mDensityDpi;
	}
	
	public float getDensityScale() {
		return mDensityScale;
	}
	
	public ViewsHandler getViewsHandler() {
		return mViewsHandler;
	}
	
	public static boolean isExternalStorageMounted() {
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public void imageExportToSD(Activity activity, FinalGalleryItem itemGallery) {
		String absolutePath;
		try {
			// Without mounted storage a toast is shown and no dialog appears.
			if(!isExternalStorageMounted()) {
				CharSequence text = getString(R.string.cannot_export_sd_card_unmounted);
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(this, text, duration);
				toast.show();
				return;
			}
			// In offline mode the image is copied out of the assets into the external directory.
			// Otherwise nothing is copied here, and the dialog only reports the path
			// Store.generateStoreFileName gives for the image.
			if( mIsUseAssetsOffLine) {
				File path = Store.getPathToExternalStorage();
				if(!path.exists()) {
					path.mkdir();
				}
				AssetManager assetManager = getAssets();
				InputStream is = assetManager.open(itemGallery.getImgFileName());
				
				String fileName = itemGallery.getImgFileName();
				// Keeps the part after the last slash, so "us_en/gallery/a.jpg" becomes "a.jpg";
				// with no slash the index is -1 and the whole name is kept.
				int index = fileName.lastIndexOf('/');
				fileName = fileName.substring(index + 1);
				File file = new File(path, fileName);
				absolutePath = file.getAbsolutePath();
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[1024];
						int len;
						// Copies in 1 KB chunks until read returns -1 at the end of the stream.
						while((len = is.read(buffer)) > 0) {
							out.write(buffer, 0, len);
						}
						out.flush();
					}
					finally {
						// The nested finally blocks close the output before the input, and still
						// close the input if the output file cannot be opened.
						out.close();
					}
				}
				finally {
					is.close();
				}
			}
			else {
				absolutePath = Store.getPathToExternalStorage().getAbsolutePath() + "/" + Store.generateStoreFileName(itemGallery.getImgFileName());
			}
			// The dialog is shown only when every step succeeds; any exception is logged and the
			// user gets no message.
			AlertDlg.show(activity, getString(R.string.exported_images_to), absolutePath, getString(R.string.ok), null, null, null);
		}
		catch(Throwable th) {
			Logger.e(new Exception(), th.toString());
		}
	}
	
	public void setImageAsWallpaper(Activity activity, FinalGalleryItem itemGallery) {
		try {
			InputStream is = getContentStore().getImageInputStream(itemGallery.getImgFileName());
			try {
				WrapWallpaperManager wallpaperManagerWrapper = new WrapWallpaperManager(this);
				// Falls back to Context.setWallpaper when the wrapper is unavailable or throws; after
				// a throw the image is opened again, since the wrapper may have read part of it.
				boolean isMayUseOldApi = false;
	        	if(wallpaperManagerWrapper.isAvailable()) {
	        		try {
	        			wallpaperManagerWrapper.setStream(is);
	        		} catch(Throwable th) {
	        			Logger.w(new Exception(), th.toString());
	        			isMayUseOldApi = true; 
	        			is.close();
	        			is = getContentStore().getImageInputStream(itemGallery.getImgFileName());
	        		}
	        	}
	        	else {
	        		isMayUseOldApi = true;
	        	}
	        	// Context.setWallpaper gets either the untouched stream or the reopened one.
	        	if(isMayUseOldApi) {
	        		setWallpaper(is);
	        	}
			}
			finally {
				// Closes the stream currently held in is, which after a wrapper failure is the
				// reopened one.
				is.close();
			}
			CharSequence text = getString(R.string.wallpaper_set);
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
			// After success the home screen is launched so the new wallpaper is visible.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			activity.startActivity(intent);
		}
        catch(Throwable th) {
        	// Any failure ends here with a failure toast and no launch of the home screen,
        	// including failure to open the image.
        	Logger.e(new Exception(), th.toString());
        	CharSequence text = getString(R.string.wallpaper_set_failed);
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
        }
	}
	
	/**
	 * The templates vary in three ways: with or without seconds, Z (numeric offset) or z (zone
	 * name), and with or without a space after the comma.
	 */
	private final static String INTERNET_DATE_TEMPLATES[] = {
		"EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm Z", "EEE, dd MMM yyyy HH:mm z", "EEE, dd MMM yyyy HH:mm:ss z",
		"EEE,dd MMM yyyy HH:mm:ss Z", "EEE,dd MMM yyyy HH:mm Z", "EEE,dd MMM yyyy HH:mm z", "EEE,dd MMM yyyy HH:mm:ss z"
	};
	
	public static String getLocalDateFromInternetDate(String strDate) {
		String result = null;
		Date internetDate;
		DateFormat localDateFormat = DateFormat.getDateTimeInstance();
		// The loop has no exit on success, so every template is tried. result keeps the output of
		// the last template that parsed, each failure logs a warning, and null is returned when
		// none parse.
		for(String internetDateTemplate : INTERNET_DATE_TEMPLATES ) {
			try {
				mInternetDateFormat.applyPattern(internetDateTemplate);
				internetDate = mInternetDateFormat.parse(strDate);
				result = localDateFormat.format(internetDate);
			} catch( Throwable th ) {
				Logger.w(new Exception(), th.toString());
			}
		}
		return result;
	}
	
	public static String getResColorAsString(int resId) {
		int colorLink = mResources.getColor(resId);
		// Get removing the transparent code
		String strColorLink = String.format("#%X", colorLink);
		if(strColorLink.length() == 9) {
			strColorLink = "#" + strColorLink.substring(3);
		}
		return strColorLink;
	}
	
	public static boolean isAirplaneModeOn() {
        // Reads the global AIRPLANE_MODE_ON setting, with 0 when absent; mContext must already be
        // set by onCreate.
        return android.provider.Settings.System.getInt(mContext.getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }
}
