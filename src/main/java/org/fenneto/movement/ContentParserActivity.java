/*
 * Base activity that receives a parsed content result and hands it to the application's
 * ViewsHandler, choosing the view by the result's type.
 */
package org.fenneto.movement;

import android.app.Activity;

public class ContentParserActivity extends Activity implements ContentParserListener {

	@Override
	public void onResultParse(FinalBaseInfo finalBaseInfo) {
		// Open the view matching the parsed content type
		switch(finalBaseInfo.getType()) {
			// Each type constant must arrive with its matching subclass, otherwise the cast throws
			// ClassCastException.
			case FinalBaseInfo.TYPE_LIST_MENU:
				((App)getApplication()).getViewsHandler().runListMenuView((ListMenuInfo)finalBaseInfo);
				break;
			case FinalBaseInfo.TYPE_FINAL_MAP:
				((App)getApplication()).getViewsHandler().runMapsView((FinalMapInfo)finalBaseInfo);
				break;
			case FinalBaseInfo.TYPE_FINAL_GALLERY:
				((App)getApplication()).getViewsHandler().runGalleryView((FinalGalleryInfo)finalBaseInfo);
				break;
			case FinalBaseInfo.TYPE_FINAL_TEXT:
				((App)getApplication()).getViewsHandler().runTextFinalView((FinalTextInfo)finalBaseInfo);
				break;
			case FinalBaseInfo.TYPE_FINAL_VIDEO:
				((App)getApplication()).getViewsHandler().runVideo((FinalVideoInfo)finalBaseInfo);
				break;
			case FinalBaseInfo.TYPE_FINAL_RSS:
				((App)getApplication()).getViewsHandler().runRssView((FinalRssInfo)finalBaseInfo);
				break;
			case FinalBaseInfo.TYPE_FINAL_CAL_EVENT:
				((App)getApplication()).getViewsHandler().runCalendarEvent((FinalCalEventInfo)finalBaseInfo);
				break;
			// Unknown types are ignored and no view opens.
			default:
				break;
		}
	}
}
