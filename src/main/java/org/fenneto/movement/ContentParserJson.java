/*
 * Turns a JSON content source into one parsed info object and hands it to the registered listener.
 * parse either uses the given string or loads the text from the application's content store, then
 * checks top-level keys in a fixed order: list, final text, map, gallery, video, rss. The first
 * key that is present and not null picks the builder, and any later keys are ignored. Builders
 * read required fields with org.json getters, which throw JSONException when a field is missing;
 * optional attributes go through the setFinalItemAttr helpers, which skip absent or null keys. An
 * unknown source type is logged and produces no callback.
 */
package org.fenneto.movement;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.fenneto.movement.helper.Logger;

/**
 * The class <code>ContentParserJson</code> parses a JSON content source into one of:<br>
 * * {@link ListMenuInfo}
 * * {@link FinalTextInfo}
 * * {@link FinalMapInfo}
 * * {@link FinalGalleryInfo}
 * * {@link FinalVideoInfo}
 * * {@link FinalRssInfo}
 *
 */
public class ContentParserJson {

	/**
	 * When parsing is complete, the {@link ContentParserListener#onResultParse(FinalBaseInfo)}
	 * callback method will be called on mListener.
	 */
	private ContentParserListener mListener;

	/**
	 * Replaces any earlier listener; with null, parse still builds the result but nobody receives
	 * it.
	 */
	public void setListener(ContentParserListener listener) {
		mListener = listener;
	}

	/**
	 * Parse json content loaded from the content store
	 */
	public void parse(Context context, String contentSourceName) throws Exception {
		// Passing null makes the three-argument overload load the content from the store by name.
		parse(context, contentSourceName, null);
	}

	/**
	 * Parse the given json string; if it is null, the content is loaded from the content store
	 */
	public void parse(Context context, String contentSourceName, String jsonStr) throws Exception {
		// Stays null when no known top-level key is found, which suppresses the callback below.
		FinalBaseInfo finalInfo = null;

		// A non-null jsonStr is used as is, even if empty, and the store is then not read at all.
		String str = jsonStr != null ? jsonStr : getJsonFileContent(context, contentSourceName);
		// Text that is not a JSON object throws JSONException here, and it propagates to the
		// caller.
		JSONObject jObject = new JSONObject(str);

		// Parsing source
		if (!jObject.isNull(ContentDefs.TAG_LIST))
			finalInfo = parseList(jObject, contentSourceName);
		else if (!jObject.isNull(ContentDefs.TAG_FINAL_TEXT))
			finalInfo = parseFinalText(jObject);
		else if (!jObject.isNull(ContentDefs.TAG_FINAL_MAP))
			finalInfo = parseFinalMap(jObject);
		else if (!jObject.isNull(ContentDefs.TAG_FINAL_GALLERY))
			finalInfo = parseFinalGallery(jObject);
		else if (!jObject.isNull(ContentDefs.TAG_FINAL_VIDEO))
			finalInfo = parseFinalVideo(jObject);
		else if (!jObject.isNull(ContentDefs.TAG_FINAL_RSS))
			finalInfo = parseFinalRss(jObject);
		else {
			// Only logged; parse then returns normally without calling the listener.
			Logger.e(new Exception(), "Undefined JSON type file");
		}

		// Calling back
		if (mListener != null && finalInfo != null) {
			// The callback runs synchronously on the calling thread, so exceptions thrown by the
			// listener escape from parse.
			mListener.onResultParse(finalInfo);
		}
	}

	// -----------------------------------------------------------------------------
	// Script content reading
	// JSON read
	private String getJsonFileContent(Context context, String jsonFile) throws Exception {
		// The context is not used; content is looked up in the store by name alone.
		return App.getContentStore().load(jsonFile);
	}

	/**
	 * Parse and build object {@link ListMenuInfo}.
	 *
	 * @param jObject     the json object
	 * @param contentName the contentName of json file
	 */
	private FinalBaseInfo parseList(JSONObject jObject, String contentName) throws Exception {
		// Only the list builder receives the source name, passed to the ListMenuInfo constructor.
		ListMenuInfo listMenuInfo = new ListMenuInfo(contentName);

		JSONObject jListObject = jObject.getJSONObject(ContentDefs.TAG_LIST);
		// The window title and item array are required; if either is missing, it throws before any
		// item is added.
		String windowTitle = jListObject.getString(ContentDefs.TAG_WINDOW_TITLE);
		JSONArray jItemsArray = jListObject.getJSONArray(ContentDefs.TAG_ITEM);

		int count = jItemsArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject jItem = jItemsArray.getJSONObject(i);

			// isNull is true both for a missing key and for an explicit JSON null.
			boolean isNullTitle = jItem.isNull(ContentDefs.TAG_TITLE);
			boolean isNullAction = jItem.isNull(ContentDefs.TAG_ACTION);

			// Items lacking a title or an action are skipped with a log, so the menu can end up
			// shorter than the array, or empty.
			if (!isNullTitle && !isNullAction) {
				String title = jItem.getString(ContentDefs.TAG_TITLE);
				String action = jItem.getString(ContentDefs.TAG_ACTION);
				listMenuInfo.addListItem(new ListItem(title, action));
			} else {
				Logger.e(new Exception(), "title isNull = " + isNullTitle + ", action isNull = " + isNullAction);
			}
		}
		listMenuInfo.setWindowTitle(windowTitle);
		return listMenuInfo;
	}

	private FinalBaseInfo parseFinalText(JSONObject jObject) throws Exception {
		FinalTextInfo finalTextInfo = new FinalTextInfo();

		JSONObject jFinalTextObject = jObject.getJSONObject(ContentDefs.TAG_FINAL_TEXT);
		finalTextInfo.setWindowTitle(jFinalTextObject.getString(ContentDefs.TAG_WINDOW_TITLE));

		// A missing controls array throws and aborts the whole parse.
		JSONArray jControlsArray = jFinalTextObject.getJSONArray(ContentDefs.TAG_CONTROLS);

		int count = jControlsArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject jControl = jControlsArray.getJSONObject(i);
			if (jControl.isNull(ContentDefs.TAG_TYPE)) {
				Logger.e(new Exception(), "The crucial \"type\" element is null");
			} else {
				// item types: 1 - text, 2 - image, 3 - button
				String type = jControl.getString(ContentDefs.TAG_TYPE);
				// Type values are compared as exact strings; unrecognised types are logged and
				// skipped, so only known controls are added, in array order.
				if (type.equals(ContentDefs.VAL_TYPE_TEXT))
					parseFinalTextControl(FinalTextItem.TYPE_TEXT, jControl, finalTextInfo);
				else if (type.equals(ContentDefs.VAL_TYPE_IMAGE))
					parseFinalTextControl(FinalTextItem.TYPE_IMAGE, jControl, finalTextInfo);
				else if (type.equals(ContentDefs.VAL_TYPE_BUTTON))
					parseFinalTextControl(FinalTextItem.TYPE_BUTTON, jControl, finalTextInfo);
				else
					Logger.e(new Exception(), "Undefined control type in final_text");
			}
		}

		return finalTextInfo;
	}

	/**
	 * finalTextItemType must be one of FinalTextItem's TYPE_TEXT, TYPE_IMAGE or TYPE_BUTTON, as
	 * passed by parseFinalText; any other code adds an item with no attributes.
	 */
	private void parseFinalTextControl(int finalTextItemType, JSONObject jControl, FinalTextInfo finalTextInfo) throws Exception {
		// The item is created with its type before any attributes are copied into it.
		FinalTextItem finalTextItem = new FinalTextItem(finalTextItemType);

		// Parse controls
		switch (finalTextItemType) {
			// Only the attributes listed for each type are read; for example, a size on an image
			// control is ignored.
			case FinalTextItem.TYPE_TEXT:
				setFinalItemAttrBoolean(jControl, finalTextItem, ContentDefs.TAG_ATTR_LINK);
				setFinalItemAttrBoolean(jControl, finalTextItem, ContentDefs.TAG_ATTR_EMAIL);
				setFinalItemAttrBoolean(jControl, finalTextItem, ContentDefs.TAG_ATTR_PHONE);
				setFinalItemAttrBoolean(jControl, finalTextItem, ContentDefs.TAG_ATTR_FORMAT_VERSION);
				setFinalItemAttrBoolean(jControl, finalTextItem, ContentDefs.TAG_ATTR_BOLD);
				setFinalItemAttrInt(jControl, finalTextItem, ContentDefs.TAG_ATTR_SIZE);
				setFinalItemAttrString(jControl, finalTextItem, ContentDefs.TAG_ATTR_GRAVITY);
				break;
			case FinalTextItem.TYPE_IMAGE:
				setFinalItemAttrInt(jControl, finalTextItem, ContentDefs.TAG_ATTR_SCALE);
				break;
			case FinalTextItem.TYPE_BUTTON:
				setFinalItemAttrString(jControl, finalTextItem, ContentDefs.TAG_ATTR_GRAVITY);
				setFinalItemAttrString(jControl, finalTextItem, ContentDefs.TAG_ATTR_LABEL);
				break;
		}

		// Parse content
		if (jControl.isNull(ContentDefs.TAG_CONTENT)) {
			// Missing or null content becomes empty text rather than staying unset.
			finalTextItem.setContentText("");
		} else {
			String content = jControl.getString(ContentDefs.TAG_CONTENT);
			if (finalTextItemType == FinalTextItem.TYPE_IMAGE) {
				// A positive id means the name matched an image resource; otherwise the name is
				// kept as text.
				int resId = ContentDefs.getResIdImage(content);
				if (resId > 0)
					finalTextItem.setImageResId(resId);
				else
					finalTextItem.setContentText(content);	// image not found among resources
			} else
				finalTextItem.setContentText(content);
		}

		// Items are appended in the order their controls appear in the array.
		finalTextInfo.addItem(finalTextItem);
	}

	/**
	 * An absent or null key leaves the attribute unset, but a value of the wrong type throws
	 * JSONException and aborts the whole parse.
	 */
	private void setFinalItemAttrString(JSONObject jObject, FinalBase finalItem, String attrName) throws JSONException {
		if (!jObject.isNull(attrName))
			finalItem.setAttr(attrName, jObject.getString(attrName));
	}

	private void setFinalItemAttrBoolean(JSONObject jObject, FinalBase finalItem, String attrName) throws JSONException {
		if (!jObject.isNull(attrName))
			finalItem.setAttr(attrName, jObject.getBoolean(attrName));
	}

	private void setFinalItemAttrInt(JSONObject jObject, FinalBase finalItem, String attrName) throws JSONException {
		if (!jObject.isNull(attrName))
			finalItem.setAttr(attrName, jObject.getInt(attrName));
	}

	private FinalBaseInfo parseFinalMap(JSONObject jObject) throws Exception {
		FinalMapInfo finalMapInfo = new FinalMapInfo();

		JSONObject jFinalMapObject = jObject.getJSONObject(ContentDefs.TAG_FINAL_MAP);
		finalMapInfo.setWindowTitle(jFinalMapObject .getString(ContentDefs.TAG_WINDOW_TITLE));

		// Each geo point is read in array order into one map item.
		JSONArray jImagesArray = jFinalMapObject.getJSONArray(ContentDefs.TAG_GEO_POINT);

		int count = jImagesArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject jItem = jImagesArray.getJSONObject(i);

			FinalMapItem finalMapItem = new FinalMapItem();
			// Coordinates are stored as integer microdegrees.
			finalMapItem.setLatitude(getGeoCoordinate(jItem, ContentDefs.TAG_LATITUDE));
			finalMapItem.setLongitude(getGeoCoordinate(jItem, ContentDefs.TAG_LONGITUDE));
			// Zoom, title and message are required; any one missing throws and aborts the whole
			// map.
			finalMapItem.setZoom(jItem.getInt(ContentDefs.TAG_ZOOM));
			finalMapItem.setTitle(jItem.getString(ContentDefs.TAG_TITLE));
			finalMapItem.setMessage(jItem.getString(ContentDefs.TAG_MESSAGE));
			finalMapInfo.addItem(finalMapItem);
		}

		return finalMapInfo;
	}

	/**
	 * Get value of a coordinate in int format (microdegrees).
	 * To get an int value, we need to convert a double value.
	 *
	 * @param jObject json oject where is is searching
	 * @param param  for example "lat" or "lon"
	 * @return int value of coordinate
	 */
	private int getGeoCoordinate(JSONObject jObject, String param) throws Exception {
		// degrees multiplied by 1E6
		double value = jObject.getDouble(param) * 1000000;
		// The cast truncates toward zero: 12.3456789 degrees gives 12345678.9 and then 12345678,
		// and -0.5000009 gives -500000. Valid degrees up to ±180 give at most ±180000000, which
		// fits in an int.
		return (int) value;
	}

	private FinalBaseInfo parseFinalGallery(JSONObject jObject) throws Exception {
		FinalGalleryInfo finalGalleryInfo = new FinalGalleryInfo();

		JSONObject jFinalGalleryObject = jObject.getJSONObject(ContentDefs.TAG_FINAL_GALLERY);
		finalGalleryInfo.setWindowTitle(jFinalGalleryObject.getString(ContentDefs.TAG_WINDOW_TITLE));

		JSONArray jImagesArray = jFinalGalleryObject.getJSONArray(ContentDefs.TAG_IMAGE);

		// Get all images
		int count = jImagesArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject jImage = jImagesArray.getJSONObject(i);
			// Images without content are logged and left out of the gallery.
			if (jImage.isNull(ContentDefs.TAG_CONTENT)) {
				Logger.e(new Exception(), "The crucial \"content\" element is null");
			} else {
				FinalGalleryItem finalGalleryItem = new FinalGalleryItem();
				finalGalleryItem.setImgFileName(jImage.getString(ContentDefs.TAG_CONTENT));
				// Description and orientation are optional and are copied only when present.
				setFinalItemAttrString(jImage, finalGalleryItem, ContentDefs.TAG_ATTR_DESCRIPTION);
				setFinalItemAttrString(jImage, finalGalleryItem, ContentDefs.TAG_ATTR_ORIENTATION);
				finalGalleryInfo.addItem(finalGalleryItem);
			}
		}

		return finalGalleryInfo;
	}

	private FinalBaseInfo parseFinalVideo(JSONObject jObject) throws Exception {
		FinalVideoInfo finalVideoInfo = new FinalVideoInfo();

		// Get video id
		JSONObject jFinalVideoObject = jObject.getJSONObject(ContentDefs.TAG_FINAL_VIDEO);
		// Only the video id is read; no window title is set for this type.
		finalVideoInfo.setVideoId(jFinalVideoObject.getString(ContentDefs.TAG_VIDEO_ID));

		return finalVideoInfo;
	}

	private FinalBaseInfo parseFinalRss(JSONObject jObject) throws Exception {
		FinalRssInfo finalRssInfo = new FinalRssInfo();

		JSONObject jFinalRssObject = jObject.getJSONObject(ContentDefs.TAG_FINAL_RSS);
		finalRssInfo.setWindowTitle(jFinalRssObject.getString(ContentDefs.TAG_WINDOW_TITLE));

		// Get link
		JSONObject jLink = jFinalRssObject.getJSONObject(ContentDefs.TAG_LINK);
		// The link object and its content are required, while the is-forum flag and the language
		// are optional attributes stored on the info itself.
		setFinalItemAttrBoolean(jLink, finalRssInfo, ContentDefs.TAG_ATTR_IS_FORUM);
		setFinalItemAttrString(jLink, finalRssInfo, ContentDefs.TAG_ATTR_LNG);
		finalRssInfo.setLink(jLink.getString(ContentDefs.TAG_CONTENT));

		return finalRssInfo;
	}

}
