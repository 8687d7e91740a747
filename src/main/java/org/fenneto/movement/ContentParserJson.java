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

	public void setListener(ContentParserListener listener) {
		mListener = listener;
	}

	/**
	 * Parse json content loaded from the content store
	 */
	public void parse(Context context, String contentSourceName) throws Exception {
		parse(context, contentSourceName, null);
	}

	/**
	 * Parse the given json string; if it is null, the content is loaded from the content store
	 */
	public void parse(Context context, String contentSourceName, String jsonStr) throws Exception {
		// The first non-null key, in the order checked below, decides the type, so a source
		// holding both "list" and "final_text" is parsed as a list only.
		FinalBaseInfo finalInfo = null;

		// A null jsonStr means the content store is read by name; a non-null jsonStr is parsed as
		// given, and the name is then only used as the list's content name.
		String str = jsonStr != null ? jsonStr : getJsonFileContent(context, contentSourceName);
		// The text must hold a single JSON object, or a JSONException is thrown.
		JSONObject jObject = new JSONObject(str.toString());

		// Parsing source
		if (!jObject.isNull("list"))
			finalInfo = parseList(jObject, contentSourceName);
		else if (!jObject.isNull("final_text"))
			finalInfo = parseFinalText(jObject);
		else if (!jObject.isNull("final_map"))
			finalInfo = parseFinalMap(jObject);
		else if (!jObject.isNull("final_gallery"))
			finalInfo = parseFinalGallery(jObject);
		else if (!jObject.isNull("final_video"))
			finalInfo = parseFinalVideo(jObject);
		else if (!jObject.isNull("final_rss"))
			finalInfo = parseFinalRss(jObject);
		else {
			// An unknown type is only logged, and the listener is not called.
			Logger.e(new Exception(), "Undefined JSON type file");
		}

		// Calling back
		if (mListener != null && finalInfo != null) {
			// The callback runs on the calling thread before parse returns. With no listener set,
			// the parsed result is dropped.
			mListener.onResultParse(finalInfo);
		}
	}

	// -----------------------------------------------------------------------------
	// Script content reading
	// JSON read
	private String getJsonFileContent(Context context, String jsonFile) throws Exception {
		return App.getContentStore().load(jsonFile);
	}

	/**
	 * Parse and build object {@link ListMenuInfo}.
	 *
	 * @param jObject     the json object
	 * @param contentName the contentName of json file
	 */
	private FinalBaseInfo parseList(JSONObject jObject, String contentName) throws Exception {
		ListMenuInfo listMenuInfo = new ListMenuInfo(contentName);

		JSONObject jListObject = jObject.getJSONObject("list");
		String windowTitle = jListObject.getString("window_title");
		// "window_title" and "item" are required; if either is missing, an exception aborts the
		// whole parse.
		JSONArray jItemsArray = jListObject.getJSONArray("item");

		int count = jItemsArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject jItem = jItemsArray.getJSONObject(i);

			boolean isNullTitle = jItem.isNull("title");
			boolean isNullAction = jItem.isNull("action");

			// isNull is true for both a missing key and an explicit JSON null. Such an item is
			// logged and skipped, and the rest of the list is still parsed.
			if (!isNullTitle && !isNullAction) {
				String title = jItem.getString("title");
				String action = jItem.getString("action");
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

		JSONObject jFinalTextObject = jObject.getJSONObject("final_text");
		finalTextInfo.setWindowTitle(jFinalTextObject.getString("window_title"));

		JSONArray jControlsArray = jFinalTextObject.getJSONArray("controls");

		int count = jControlsArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject jContol = jControlsArray.getJSONObject(i);
			if (jContol.isNull("type")) {
				Logger.e(new Exception(), "The crucial \"type\" element is null");
			} else {
				// item types: 1 - text, 2 - image, 3 - button
				String type = jContol.getString("type");
				// Matching is case-sensitive, so "Text" is logged as undefined and skipped.
				if (type.equals("text"))
					parseFinalTextControl(1, jContol, finalTextInfo);
				else if (type.equals("image"))
					parseFinalTextControl(2, jContol, finalTextInfo);
				else if (type.equals("button"))
					parseFinalTextControl(3, jContol, finalTextInfo);
				else
					Logger.e(new Exception(), "Undefined control type in final_text");
			}
		}

		return finalTextInfo;
	}

	/**
	 * finalTextItemType must be 1, 2 or 3 as passed by parseFinalText; any other code adds an item
	 * with no attributes.
	 */
	private void parseFinalTextControl(int finalTextItemType, JSONObject jContol, FinalTextInfo finalTextInfo) throws Exception {
		FinalTextItem finalTextItem = new FinalTextItem(finalTextItemType);

		// Parse controls
		switch (finalTextItemType) {
			case 1:
				setFinalItemAttrBoolean(jContol, finalTextItem, "link");
				setFinalItemAttrBoolean(jContol, finalTextItem, "email");
				setFinalItemAttrBoolean(jContol, finalTextItem, "phone");
				setFinalItemAttrBoolean(jContol, finalTextItem, "format_version");
				setFinalItemAttrBoolean(jContol, finalTextItem, "bold");
				setFinalItemAttrInt(jContol, finalTextItem, "size");
				setFinalItemAttrString(jContol, finalTextItem, "gravity");
				break;
			case 2:
				setFinalItemAttrInt(jContol, finalTextItem, "scale");
				break;
			case 3:
				setFinalItemAttrString(jContol, finalTextItem, "gravity");
				setFinalItemAttrString(jContol, finalTextItem, "label");
				break;
		}

		// Parse content
		if (jContol.isNull("content")) {
			// A missing content becomes "" so every item carries some content text.
			finalTextItem.setContentText("");
		} else {
			String content = jContol.getString("content");
			if (finalTextItemType == 2) {
				// A resId above 0 means the name was found among the image resources. Otherwise
				// the raw name is kept as text.
				int resId = ContentDefs.getResIdImage(content);
				if (resId > 0)
					finalTextItem.setImageResId(resId);
				else
					finalTextItem.setContentText(content);	// image not found among resources
			} else
				finalTextItem.setContentText(content);
		}

		finalTextInfo.addItem(finalTextItem);
	}

	private void setFinalItemAttrString(JSONObject jObject, FinalBase finalItem, String attrName) throws JSONException {
		if (!jObject.isNull(attrName))
			finalItem.setAttr(attrName, jObject.getString(attrName));
	}

	/**
	 * The attribute is set only when present and non-null. A value that cannot be read as a
	 * boolean throws and aborts the parse.
	 */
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

		JSONObject jFinalMapObject = jObject.getJSONObject("final_map");
		finalMapInfo.setWindowTitle(jFinalMapObject .getString("window_title"));

		JSONArray jImagesArray = jFinalMapObject.getJSONArray("geo_point");

		int count = jImagesArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject jItem = jImagesArray.getJSONObject(i);

			FinalMapItem finalMapItem = new FinalMapItem();
			// Every field of a geo point is required, so one incomplete point aborts the whole map
			// and no callback follows.
			finalMapItem.setLatitude(getGeoCoordinate(jItem, "lat"));
			finalMapItem.setLongitude(getGeoCoordinate(jItem, "lon"));
			finalMapItem.setZoom(jItem.getInt("zoom"));
			finalMapItem.setTitle(jItem.getString("title"));
			finalMapItem.setMessage(jItem.getString("message"));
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
		double value = (double) (jObject.getDouble(param) * 1000000);
		// The cast truncates toward zero rather than rounding, e.g. 51.5 gives 51500000 and
		// -0.1278 gives -127800. Degrees within ±180 stay well inside the int range.
		return (int) value;
	}

	private FinalBaseInfo parseFinalGallery(JSONObject jObject) throws Exception {
		FinalGalleryInfo finalGalleryInfo = new FinalGalleryInfo();

		JSONObject jFinalGalleryObject = jObject.getJSONObject("final_gallery");
		finalGalleryInfo.setWindowTitle(jFinalGalleryObject.getString("window_title"));

		JSONArray jImagesArray = jFinalGalleryObject.getJSONArray("image");

		// Get all images
		int count = jImagesArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject jImage = jImagesArray.getJSONObject(i);
			// Images without content are logged and skipped, and the others are kept.
			if (jImage.isNull("content")) {
				Logger.e(new Exception(), "The crucial \"content\" element is null");
			} else {
				FinalGalleryItem finalGalleryItem = new FinalGalleryItem();
				finalGalleryItem.setImgFileName(jImage.getString("content"));
				setFinalItemAttrString(jImage, finalGalleryItem, "desc");
				setFinalItemAttrString(jImage, finalGalleryItem, "orientation");
				finalGalleryInfo.addItem(finalGalleryItem);
			}
		}

		return finalGalleryInfo;
	}

	private FinalBaseInfo parseFinalVideo(JSONObject jObject) throws Exception {
		FinalVideoInfo finalVideoInfo = new FinalVideoInfo();

		// Get video id
		JSONObject jFinalVideoObject = jObject.getJSONObject("final_video");
		// Only "video_id" is read and it is required; no window title is set for video.
		finalVideoInfo.setVideoId(jFinalVideoObject.getString("video_id"));

		return finalVideoInfo;
	}

	private FinalBaseInfo parseFinalRss(JSONObject jObject) throws Exception {
		FinalRssInfo finalRssInfo = new FinalRssInfo();

		JSONObject jFinalRssObject = jObject.getJSONObject("final_rss");
		finalRssInfo.setWindowTitle(jFinalRssObject.getString("window_title"));

		// Get link
		JSONObject jLink = jFinalRssObject.getJSONObject("link");
		// "forum" and "lng" are optional and stored as attributes on the info object itself.
		// "content" is required.
		setFinalItemAttrBoolean(jLink, finalRssInfo, "forum");
		setFinalItemAttrString(jLink, finalRssInfo, "lng");
		finalRssInfo.setLink(jLink.getString("content"));

		return finalRssInfo;
	}

}
