/*
 * Shared names for the XML content format: strings for tags, attributes and attribute values, plus
 * the integer IDs that the parser code switches on. Two lookups turn a tag name into an ID. One
 * covers the root tags that choose the kind of screen, and the other covers the tags inside them.
 * A name that neither lookup knows gives ID_TAG_NONE. getResIdImage maps a predefined image name
 * to a drawable.
 */
package org.fenneto.movement;

public class ContentDefs {
	// Type of list menu item
	public static final String VAL_TYPE_TEXT = "text";
	/**
	 * Some strings appear in more than one group: "image" and "text" are both item types and tag
	 * names, so their meaning depends on where they appear.
	 */
	public static final String VAL_TYPE_IMAGE = "image";
	public static final String VAL_TYPE_BUTTON = "button";
	// Gravity of text and image
	public static final String VAL_ATTR_GRAVITY_LEFT = "left";
	public static final String VAL_ATTR_GRAVITY_CENTER = "center";
	public static final String VAL_ATTR_GRAVITY_RIGHT = "right";
	// Orientation of screen
	public static final String VAL_ATTR_ORIENTATION_PORTRAIT = "portrait";
	public static final String VAL_ATTR_ORIENTATION_LANDSCAPE = "landscape";
	// Tags attributes
	public static final String TAG_ATTR_ALL_DAY = "all_day";
	public static final String TAG_ATTR_FORMAT_VERSION = "format_version";
	public static final String TAG_ATTR_IS_FORUM = "forum";
	public static final String TAG_ATTR_BOLD = "bold";
	public static final String TAG_ATTR_SIZE = "size";
	public static final String TAG_ATTR_LABEL = "label";
	public static final String TAG_ATTR_ORIENTATION = "orientation";
	public static final String TAG_ATTR_GRAVITY = "gravity";
	public static final String TAG_ATTR_SCALE = "scale";
	/**
	 * TAG_ATTR_LINK and TAG_LINK share the value "link", as TAG_ATTR_DESCRIPTION and TAG_DESC
	 * share "desc".
	 */
	public static final String TAG_ATTR_LINK = "link";
	public static final String TAG_ATTR_PHONE = "phone";
	public static final String TAG_ATTR_EMAIL = "email";
	public static final String TAG_ATTR_DESCRIPTION = "desc";
	public static final String TAG_ATTR_LNG = "lng";
	// Tags Final items
	public static final String TAG_FINAL_GALLERY = "final_gallery";
	public static final String TAG_FINAL_TEXT = "final_text";
	public static final String TAG_FINAL_MAP = "final_map";
	public static final String TAG_FINAL_VIDEO = "final_video";
	public static final String TAG_FINAL_RSS = "final_rss";
	/**
	 * Unlike the other root tags, this name has no final_ prefix.
	 */
	public static final String TAG_FINAL_CAL_EVENT = "calendar_event";
	// Tags items
	public static final String IMG_DEF_TZM_LOGO = "def_tzm";
	public static final String TAG_LIST = "list";
	public static final String TAG_ITEM = "item";
	public static final String TAG_TYPE = "type";
	public static final String TAG_ACTION = "action";
	public static final String TAG_TITLE = "title";
	public static final String TAG_IMAGE = "image";
	public static final String TAG_WINDOW_TITLE = "window_title";
	public static final String TAG_TEXT = "text";
	public static final String TAG_LOCATION = "location";
	public static final String TAG_GEO_POINT = "geo_point";
	public static final String TAG_LATITUDE = "lat";
	public static final String TAG_LONGITUDE = "lon";
	public static final String TAG_MESSAGE = "message";
	public static final String TAG_CONTROLS = "controls";
	public static final String TAG_ZOOM = "zoom";
	public static final String TAG_VIDEO_ID = "video_id";
	public static final String TAG_BUTTON = "button";
	public static final String TAG_LINK = "link"; 
	public static final String TAG_START_DATE = "start_date";
	public static final String TAG_END_DATE = "end_date";
	public static final String TAG_DESC = "desc";
	public static final String TAG_FREQ = "freq";
	public static final String TAG_YEAR = "year";
	public static final String TAG_MONTH = "month";
	public static final String TAG_DAY = "day";
	public static final String TAG_HOUR = "hour";
	public static final String TAG_MINUTE = "minute";
	/**
	 * TAG_CONTROLS and TAG_CONTENT have no branch in convertTagNameToId, so that lookup returns
	 * ID_TAG_NONE for them.
	 */
	public static final String TAG_CONTENT = "content";
	// Identificators from xml content
	public static final int ID_TAG_NONE = 0;
	/**
	 * Root IDs use 1 to 7 and inner-tag IDs 10 to 34, so the two ranges never overlap; 0 means no
	 * match.
	 */
	public static final int ID_TAG_LIST_MENU = 1;
	public static final int ID_TAG_FINAL_TEXT = 2;
	public static final int ID_TAG_FINAL_MAP = 3;
	public static final int ID_TAG_FINAL_GALLERY = 4;
	public static final int ID_TAG_FINAL_VIDEO = 5;
	public static final int ID_TAG_FINAL_RSS = 6;
	public static final int ID_TAG_FINAL_CAL_EVENT = 7;
	public static final int ID_TAG_WINDOW_TITLE = 10;
	public static final int ID_TAG_ITEM = 11;
	public static final int ID_TAG_TITLE = 13;
	public static final int ID_TAG_ACTION = 14;
	public static final int ID_TAG_IMAGE = 15;
	public static final int ID_TAG_TEXT = 16;
	public static final int ID_TAG_GEO_POINT = 17;
	public static final int ID_TAG_LATITUDE = 18;
	public static final int ID_TAG_LONGITUDE = 19;
	public static final int ID_TAG_MESSAGE = 20;
	public static final int ID_TAG_ZOOM = 21;
	public static final int ID_TAG_VIDEO_ID = 22;
	public static final int ID_TAG_BUTTON = 23;
	public static final int ID_TAG_LINK = 24;
	public static final int ID_TAG_START_DATE = 25;
	/**
	 * Values here are not in declaration order (location 26, desc 27, end_date 28), yet each ID in
	 * the group is distinct.
	 */
	public static final int ID_TAG_END_DATE = 28;
	public static final int ID_TAG_LOCATION = 26;
	public static final int ID_TAG_DESC = 27;
	public static final int ID_TAG_FREQ = 29;
	public static final int ID_TAG_YEAR = 30;
	public static final int ID_TAG_MONTH = 31;
	public static final int ID_TAG_DAY = 32;
	public static final int ID_TAG_HOUR = 33;
	public static final int ID_TAG_MINUTE = 34;
	
	/**
	 * Matches exact, case-sensitive names, and a null tagName throws NullPointerException from
	 * equals. For example, "final_map" gives 3, while "item" gives 0 because it is not a root tag.
	 */
	public static int convertRootTagNameToId(String tagName) {
		int id;
		if(tagName.equals(ContentDefs.TAG_LIST)) {
			id = ContentDefs.ID_TAG_LIST_MENU;
		}
		else if(tagName.equals(ContentDefs.TAG_FINAL_TEXT)) {
			id = ContentDefs.ID_TAG_FINAL_TEXT;
		}
		else if(tagName.equals(ContentDefs.TAG_FINAL_MAP)) {
			id = ContentDefs.ID_TAG_FINAL_MAP;
		}
		else if(tagName.equals(ContentDefs.TAG_FINAL_GALLERY)) {
			id = ContentDefs.ID_TAG_FINAL_GALLERY;
		}
		else if(tagName.equals(ContentDefs.TAG_FINAL_VIDEO)) {
			id = ContentDefs.ID_TAG_FINAL_VIDEO;
		}
		else if(tagName.equals(ContentDefs.TAG_FINAL_RSS)) {
			id = ContentDefs.ID_TAG_FINAL_RSS;
		}
		else if(tagName.equals(ContentDefs.TAG_FINAL_CAL_EVENT)) {
			id = ContentDefs.ID_TAG_FINAL_CAL_EVENT;
		}
		else {
			id = ContentDefs.ID_TAG_NONE;
		}
		return id;
	}
	
	/**
	 * Uses the same exact matching for tags inside a root, so root names such as "list" give
	 * ID_TAG_NONE here. For example, "lat" gives 18.
	 */
	public static int convertTagNameToId(String tagName) {
		int id;
		if(tagName.equals(ContentDefs.TAG_WINDOW_TITLE)) {
			id = ContentDefs.ID_TAG_WINDOW_TITLE;
		}
		else if(tagName.equals(ContentDefs.TAG_ITEM)) {
			id = ContentDefs.ID_TAG_ITEM;
		}
		else if(tagName.equals(ContentDefs.TAG_TITLE)) {
			id = ContentDefs.ID_TAG_TITLE;
		}
		else if(tagName.equals(ContentDefs.TAG_ACTION)) {
			id = ContentDefs.ID_TAG_ACTION;
		}
		else if(tagName.equals(ContentDefs.TAG_IMAGE)) {
			id = ContentDefs.ID_TAG_IMAGE;
		}
		else if(tagName.equals(ContentDefs.TAG_TEXT)) {
			id = ContentDefs.ID_TAG_TEXT;
		}
		else if(tagName.equals(ContentDefs.TAG_GEO_POINT)) {
			id = ContentDefs.ID_TAG_GEO_POINT;
		}
		else if(tagName.equals(ContentDefs.TAG_LATITUDE)) {
			id = ContentDefs.ID_TAG_LATITUDE;
		}
		else if(tagName.equals(ContentDefs.TAG_LONGITUDE)) {
			id = ContentDefs.ID_TAG_LONGITUDE;
		}
		else if(tagName.equals(ContentDefs.TAG_MESSAGE)) {
			id = ContentDefs.ID_TAG_MESSAGE;
		}
		else if(tagName.equals(ContentDefs.TAG_ZOOM)) {
			id = ContentDefs.ID_TAG_ZOOM;
		}
		else if(tagName.equals(ContentDefs.TAG_VIDEO_ID)) {
			id = ContentDefs.ID_TAG_VIDEO_ID;
		}
		else if(tagName.equals(ContentDefs.TAG_BUTTON)) {
			id = ContentDefs.ID_TAG_BUTTON;
		}
		else if(tagName.equals(ContentDefs.TAG_LINK)) {
			id = ContentDefs.ID_TAG_LINK;
		}
		else if(tagName.equals(ContentDefs.TAG_START_DATE)) {
			id = ContentDefs.ID_TAG_START_DATE;
		}
		else if(tagName.equals(ContentDefs.TAG_END_DATE)) {
			id = ContentDefs.ID_TAG_END_DATE;
		}
		else if(tagName.equals(ContentDefs.TAG_LOCATION)) {
			id = ContentDefs.ID_TAG_LOCATION;
		}
		else if(tagName.equals(ContentDefs.TAG_DESC)) {
			id = ContentDefs.ID_TAG_DESC;
		}
		else if(tagName.equals(ContentDefs.TAG_FREQ)) {
			id = ContentDefs.ID_TAG_FREQ;
		}
		else if(tagName.equals(ContentDefs.TAG_YEAR)) {
			id = ContentDefs.ID_TAG_YEAR;
		}
		else if(tagName.equals(ContentDefs.TAG_MONTH)) {
			id = ContentDefs.ID_TAG_MONTH;
		}
		else if(tagName.equals(ContentDefs.TAG_DAY)) {
			id = ContentDefs.ID_TAG_DAY;
		}
		else if(tagName.equals(ContentDefs.TAG_HOUR)) {
			id = ContentDefs.ID_TAG_HOUR;
		}
		else if(tagName.equals(ContentDefs.TAG_MINUTE)) {
			id = ContentDefs.ID_TAG_MINUTE;
		}
		else {
			id = ContentDefs.ID_TAG_NONE;
		}
		return id;
	}
	
	public static int getResIdImage(String imgDefined) {
		// Only "def_tzm" is known; any other name returns 0, which is never a valid resource ID.
		return imgDefined.equals(IMG_DEF_TZM_LOGO) ? R.drawable.tzm : 0;
	}
}
