/*
 * Picks the XML or JSON parser from the suffix of the source name and gives both parsers the same
 * listener. A name that ends in neither suffix is silently ignored. Anything thrown while parsing,
 * including errors from the listener callback, is caught, logged and shown as a long toast instead
 * of reaching the caller.
 */
package org.fenneto.movement;

import android.content.Context;
import android.widget.Toast;

import org.fenneto.movement.helper.Logger;

public class ContentParserManager {

	private final ContentParserXml mContentParserXml = new ContentParserXml();
	private final ContentParserJson mContentParserJson = new ContentParserJson();

	/**
	 * Call this before parse; both parsers get the listener, so the result arrives at the same
	 * place whichever format runs.
	 */
	public void setListener(ContentParserListener listener) {
		mContentParserXml.setListener(listener);
		mContentParserJson.setListener(listener);
	}

	/**
	 * Parse content source by name, choosing the parser by file extension
	 */
	public void parse(Context context, String contentSourceName) {
		try {
			// The suffix match is case-sensitive, so a name ending in .JSON matches neither
			// branch.
			if(contentSourceName.endsWith(".xml")) {
				mContentParserXml.parse(context, contentSourceName);
			} else if(contentSourceName.endsWith(".json")) {
				mContentParserJson.parse(context, contentSourceName);
			}
		} catch(Throwable e) {
			String msg = e.toString();
			Logger.e(new Exception(), msg);
			if (msg != null) {
				Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Parse the given content string, choosing the parser by file extension
	 */
	public void parse(Context context, String contentSourceName, String content) {
		try {
			if(contentSourceName.endsWith(".xml")){
				mContentParserXml.parse(context, contentSourceName, content);
			} else if(contentSourceName.endsWith(".json")){
				// A null content string makes the JSON parser load the source from the store
				// instead.
				mContentParserJson.parse(context, contentSourceName, content);
			}
		} catch(Throwable e) {
			String msg = e.toString();
			Logger.e(new Exception(), msg);
			if (msg != null) {
				Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		}
	}

}
