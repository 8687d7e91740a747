package org.fenneto.movement;

import android.app.Activity;

/**
 * Routes a finished parse to the screen for its type through the app's ViewsHandler.
 */
public class ContentParserActivity extends Activity implements ContentParserListener {

	@Override
	public void onResultParse(FinalBaseInfo finalBaseInfo) {
		// Open the view matching the parsed content type
		switch(finalBaseInfo.getTye()) {
			// Each cast must match the class built for that type code, or a ClassCastException is
			// thrown.
			case 1:
				((App)getApplication()).getViewsHandler().runListMenuView((ListMenuInfo)finalBaseInfo);
				break;
			case 2:
				((App)getApplication()).getViewsHandler().runMapsView((FinalMapInfo)finalBaseInfo);
				break;
			case 3:
				((App)getApplication()).getViewsHandler().runGalleryView((FinalGalleryInfo)finalBaseInfo);
				break;
			case 4:
				((App)getApplication()).getViewsHandler().runTextFinalView((FinalTextInfo)finalBaseInfo);
				break;
			case 5: 
				((App)getApplication()).getViewsHandler().runVideo((FinalVideoInfo)finalBaseInfo);
				break;
			case 6:
				((App)getApplication()).getViewsHandler().runRssView((FinalRssInfo)finalBaseInfo);
				break;
			case 7:
				((App)getApplication()).getViewsHandler().runCalendarEvent((FinalCalEventInfo)finalBaseInfo);
				break;
			// Unknown type codes open nothing.
			default:
				break;
		}
	}
}
