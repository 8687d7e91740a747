/*
 * Results of AsyncDownloaderString, called on the UI thread after each task.
 */
package org.fenneto.movement.net;

public interface OnDownloaderStringListener {
	void onAsyncDownloadStringSuccess(String text);
	void onAsyncDownloadStringError();
	void onAsyncDownloadStringCancelled();
}
