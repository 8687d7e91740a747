/*
 * Holds shared constants: the storage folder and content file paths, a custom activity result
 * code, the intent extra keys used to pass data between screens, and a limit on async tasks.
 */
package org.fenneto.movement.helper;

public class Const {

	/**
	 * Both paths begin with a slash, so they can be joined to a directory path without adding a
	 * separator.
	 */
	public static final String FOLDER_IMAGES_SD_CARD = "/TZM";
	public static final String CONTENT_FILE_NAME_MAIN = "/main.xml";
	
	/**
	 * The value -2 stays clear of Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_BACK_TO_SPLASH_SCREEN = -2;
	
	/**
	 * Each extra key uses the package name as a prefix.
	 */
	public static final String EXTRA_PARAM_MAP_INFO = "org.fenneto.movement.map_info";
	public static final String EXTRA_PARAM_LIST_MENU_INFO = "org.fenneto.movement.list_menu_info";
	public static final String EXTRA_PARAM_RSS_INFO = "org.fenneto.movement.rss_info";
	public static final String EXTRA_PARAM_GALLERY_INFO = "org.fenneto.movement.gallery_info";
	public static final String EXTRA_PARAM_FINAL_INFO = "org.fenneto.movement.final_info";

	public static final String EXTRA_PARAM_LIST = "org.fenneto.movement.list";
	public static final String EXTRA_PARAM_INDEX = "org.fenneto.movement.index";
	public static final String EXTRA_PARAM_WINDOW_TITLE = "org.fenneto.movement.window_title";
	public static final String EXTRA_PARAM_AUDIO_URL = "org.fenneto.movement.mediaplayer.audio_url";

	public static final String EXTRA_PARAM_RSS_ITEM = "org.fenneto.movement.rss_item";
	public static final String EXTRA_PARAM_TAG_CHANNEL = "org.fenneto.movement.tag_channel";

	public static final String EXTRA_PARAM_MODE_RUN = "org.fenneto.movement.mode_run";
	
	public static final int MAX_ASYNC_TASKS = 10;
	
}
