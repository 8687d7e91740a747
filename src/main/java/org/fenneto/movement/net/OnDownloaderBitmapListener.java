/*
 * Results of AsyncDownloaderBitmap, called on the UI thread; a started task gets one of the three
 * callbacks.
 */
package org.fenneto.movement.net;

import android.graphics.Bitmap;

public interface OnDownloaderBitmapListener {
	void onAsyncDownloadBitmapSuccess(ImageDownloadData data, Bitmap bitmap);
	void onAsyncDownloadBitmapError(ImageDownloadData data);
	void onAsyncDownloadBitmapCancelled();
}
