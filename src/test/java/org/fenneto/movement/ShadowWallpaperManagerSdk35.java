/*
 * Shadows WallpaperManager so that getInstance returns a new instance each time and setStream
 * decodes the stream into the static sWallpaper, which tests read back.
 */
package org.fenneto.movement;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow needs a class of Android 16, so WallpaperManager
 * cannot load on SDK 35. This one keeps the image that is set as the wallpaper.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManagerSdk35 {
	/**
	 * Static, so the bitmap set through any instance is visible to tests; it is null until a
	 * wallpaper is set and holds only the latest one.
	 */
	static Bitmap sWallpaper;

	@Implementation
	protected static WallpaperManager getInstance(Context context) {
		return Shadow.newInstanceOf(WallpaperManager.class);
	}

	@Implementation
	protected void setStream(InputStream data) {
		sWallpaper = BitmapFactory.decodeStream(data);
	}
}
