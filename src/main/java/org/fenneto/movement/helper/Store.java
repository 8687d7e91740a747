/*
 * Turns content keys into flat file names and gives the external-storage folder for exported
 * images.
 */
package org.fenneto.movement.helper;

import android.os.Environment;

import java.io.File;

/**
 * Names under which content, images and feeds are stored, in app storage and on the SD card.
 */
public class Store {

	/**
	 * The flat file name for a content key, image path or feed link: every character that cannot
	 * stand in a file name becomes '_', so "us_en/main_v2.xml" is stored as "us_en_main_v2.xml".
	 * The key's ending is kept, which the cache cleanup and the gallery's image count rely on.
	 */
	public static String generateStoreFileName(String key) {
		return key.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	public static File getPathToExternalStorage() {
		// The folder path is the external storage root's absolute path with
		// Const.FOLDER_IMAGES_SD_CARD appended as a plain string, so the constant supplies any
		// separator.
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Const.FOLDER_IMAGES_SD_CARD);
	}
}
