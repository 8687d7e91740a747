/*
 * Shows one RSS item passed in the launching intent: a clickable title, its publication date, the
 * HTML description in a WebView, and one tappable row per enclosure. onCreate reads the item,
 * fills the views, loads the description and then calls buildEnclosure, which stores each row with
 * its enclosure in mEnclosureMap. The click listener looks the row up in that map.
 * getIndexMimeTypeForEnclosure maps the enclosure type to an index in the mime_types array, and
 * both the row icon and the click action switch on that index. MyWebViewClient shows the inherited
 * top-bar progress bar while the description page loads.
 */
package org.fenneto.movement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.fenneto.movement.helper.Const;
import org.fenneto.movement.mediaplayer.PlayerAudioActivity;

public class FinalRssView extends BaseActivity {
	/**
	 * Set once for the class in the static block, and read in onCreate to choose how plugins are
	 * enabled.
	 */
	private static final boolean mIsWrapWebSettings;
	
	private WrapWebSettings mWrapWebSettings;
	
	private String mWindowTitle;
	private String [] mMimeTypesArray;
	
	private LinearLayout mLinLayContent;
	
	private TextView mTextViewTitle;
	private TextView mTextViewPubDate;
	private WebView mWebView;
	
	/**
	 * Filled by buildEnclosure, then used by the click listener to find the enclosure behind a
	 * tapped row view.
	 */
	private final Map<LinearLayout, RssTagEnclosure> mEnclosureMap = new HashMap<LinearLayout, RssTagEnclosure>(1);
	
	/**
	 * Index into the mime_types string array, so the first entry of that array is the type handled
	 * as MPEG audio.
	 */
	private static final int MIME_TYPE_AUDIO_MPEG = 0;
	
	static {
		boolean b;
	    // Any Throwable from the availability check, including class-loading errors, counts as
	    // unavailable, and onCreate then falls back to webSettings.setPluginsEnabled.
	    try {
	        WrapWebSettings.checkAvailable();
	        b = true;
	    } catch (Throwable e) {
	        b = false;
	    }
	    mIsWrapWebSettings = b;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.final_rss_view);
		// The layout is set before the base class onCreate runs.
		super.onCreate(savedInstanceState);
		
		mMimeTypesArray = getResources().getStringArray(R.array.mime_types);
		
		mLinLayContent = (LinearLayout)findViewById(R.id.LinLayoutContent);
		mTextViewTitle = (TextView)findViewById(R.id.TextViewTitle);
		mTextViewPubDate = (TextView)findViewById(R.id.TextViewPubDate);
		mWebView = (WebView)findViewById(R.id.WebViewDesc);
		
		Intent intent = getIntent();
		mWindowTitle = intent.getStringExtra(Const.EXTRA_PARAM_WINDOW_TITLE);
		RssTagItem tagItem = (RssTagItem)intent.getSerializableExtra(Const.EXTRA_PARAM_RSS_ITEM);
		
		// The title and link are put into an anchor tag, and the LinkMovementMethod on the next
		// line is what makes the rendered link respond to taps.
		mTextViewTitle.setText(Html.fromHtml("<a href=\"" + tagItem.getLink() + "\">" + tagItem.getTitle() + "</a>"));
		mTextViewTitle.setMovementMethod(LinkMovementMethod.getInstance());
		mTextViewPubDate.setText(tagItem.getPubDate());

		// An alpha of zero makes the WebView transparent, so the background behind it shows around
		// the description.
		mWebView.setBackgroundColor(0x00000000); /* Color ARGB */
		mWebView.setWebViewClient(new MyWebViewClient());
		final WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		if(mIsWrapWebSettings) {
			mWrapWebSettings = new WrapWebSettings();
			mWrapWebSettings.setPluginState(webSettings, WrapWebSettings.PLUGIN_STATE_ON_DEMAND);
		} else {
			webSettings.setPluginsEnabled(true);
		}
		
		String data = tagItem.getDescription();
		String strColorText = App.getResColorAsString(R.color.text);
		String strColorLink = App.getResColorAsString(R.color.link_color);
		
		// An empty or null description is replaced with the no_description string, so the page is
		// never blank.
		if(TextUtils.isEmpty(data)) {
			data = getString(R.string.no_description);
		}
	
		// The description is wrapped in a body whose text and link colours come from the app's
		// colour resources, so it matches the native views.
		data = "<HTML><BODY text=\"" + strColorText + "\" link=\"" + strColorLink + "\">" + data + "</BODY></HTML>";
		mWebView.loadDataWithBaseURL("about:blank", data, "text/html", "utf-8", null);
		
		buildEnclosure(tagItem);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mTextViewNavi.setText(mApp.getWindowTitle(mWindowTitle));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Loads an empty page into the WebView when the activity is destroyed, replacing the
		// description that was shown.
		mWebView.loadData("", "text/html", "utf-8");
	}
	
	@Override
	public boolean onSearchRequested() {
		// Returning false turns down the search request on this screen.
		return false;
	}
	
	/**
	 * Does nothing when the item has no enclosures. Otherwise it inflates one rss_enclosure row
	 * per enclosure, sets its icon from the enclosure type and shows its URL. Every row shares one
	 * click listener, which tells the rows apart through mEnclosureMap.
	 */
	private void buildEnclosure(RssTagItem tagItem) {
		if(tagItem.isEnclosure()) {
			final LayoutInflater layInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			final int length = tagItem.getEnclosureCount();
			
			for(int index = 0; index < length; index++) { 
				final RssTagEnclosure enclosure = tagItem.getEnclosure(index);
				final LinearLayout linLayoutEnclosure = (LinearLayout)layInflater.inflate(R.layout.rss_enclosure, null);
				final ImageView img = (ImageView)linLayoutEnclosure.findViewById(R.id.ImgViewEnclouser);
				final TextView url = (TextView)linLayoutEnclosure.findViewById(R.id.TextViewEnclouser);
				
				img.setImageResource(getImgResIdForEnclosure(enclosure));
				url.setText(enclosure.getUrl());
				linLayoutEnclosure.setOnClickListener(mOnClickEnclosureListener);
				
				mLinLayContent.addView(linLayoutEnclosure);
				mEnclosureMap.put(linLayoutEnclosure, enclosure);
			}
		}
	}
	
	private final View.OnClickListener mOnClickEnclosureListener = new View.OnClickListener() {
		public void onClick(View v) {
			final LinearLayout linLayoutEnclosure = (LinearLayout)v;
			final RssTagEnclosure enclosure = mEnclosureMap.get(linLayoutEnclosure);
			
			// An index of -1 (no match) or any index other than MIME_TYPE_AUDIO_MPEG shows a "not
			// supported" toast. A match starts PlayerAudioActivity with the enclosure URL.
			switch(getIndexMimeTypeForEnclosure(enclosure)) {
		    case MIME_TYPE_AUDIO_MPEG:
				final Intent intent = new Intent(FinalRssView.this, PlayerAudioActivity.class);
				
				intent.putExtra(Const.EXTRA_PARAM_AUDIO_URL, enclosure.getUrl());
				
				startActivity(intent);
		    	break;
		    default:
		    	Toast.makeText(getBaseContext(), getText(R.string.enclouser_mimetype_not_supported), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Uses the same type index as the click listener, so the icon shown for a row always agrees
	 * with what a tap on it will do.
	 */
	private int getImgResIdForEnclosure(RssTagEnclosure enclosure) {
		int imgResId;
		
		switch(getIndexMimeTypeForEnclosure(enclosure)) {
	    case MIME_TYPE_AUDIO_MPEG:
			imgResId = R.drawable.mime_audio_mpeg;
	    	break;
	    default:
	    	imgResId = R.drawable.mime_not_supported;
			break;
		}
		
		return imgResId;
	}
	
	/**
	 * Linear search for an exact, case-sensitive match. For example, with a two-entry array where
	 * the type equals the second entry, the result is 1, which both callers treat as unsupported.
	 * A type with no match returns -1.
	 */
	private int getIndexMimeTypeForEnclosure(RssTagEnclosure enclosure) {
		final int length = mMimeTypesArray.length;
		int index = -1;
		
		for(int i = 0; i < length; i++) {
			if(enclosure.getType().equals(mMimeTypesArray[i])) {
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	/* Subclass of WebViewClient */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    mProgBarTopBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
		    mProgBarTopBar.setVisibility(View.INVISIBLE);
		}
	}
}
