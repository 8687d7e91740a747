/*
 * Runs one image fetch on an AsyncTask and reports the result to an OnDownloaderBitmapListener on
 * the UI thread. execute stores the dialog flag and starts a new inner task. That task may first
 * read the content store, falls back to Downloader, and then posts either the bitmap or an error.
 * cancel(), or dismissing the waiting dialog, cancels the task, so onCancelled runs instead of
 * onPostExecute. The outer mAsyncDownloader field is shared with the inner task, which clears it
 * when it finishes.
 */
package org.fenneto.movement.net;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import org.fenneto.movement.App;
import org.fenneto.movement.helper.Logger;
import org.fenneto.movement.helper.WaitingDlg;

public class AsyncDownloaderBitmap {

	public AsyncDownloaderBitmap(Context context, OnDownloaderBitmapListener listener)
	{
		this.mContext = context;
		this.mOnListener = listener;
	}

	/**
	 * Each call builds a fresh task, because an AsyncTask instance can run only once.
	 */
	public void execute(final ImageDownloadData data, boolean showWaitingDlg)
	{
		this.mShowWaitingDlg = showWaitingDlg;
		this.mAsyncDownloader = new AsyncDownloader();
		this.mAsyncDownloader.execute(data);
	}

	/**
	 * cancel(true) also interrupts the worker thread, which cuts short Downloader's retry sleep.
	 * Clearing the field makes a second cancel do nothing.
	 */
	public void cancel()
	{
		if (this.mAsyncDownloader != null)
		{
			this.mAsyncDownloader.cancel(true);
			this.mAsyncDownloader = null;
		}
	}
	
	private class AsyncDownloader extends AsyncTask<ImageDownloadData, Void, Bitmap>
	{
		@Override
		protected void onPreExecute()
		{
			if (mShowWaitingDlg)
			{
				WaitingDlg.show(mContext, mOnCancelWaitingDlg);
			}
		}

		@Override
		protected Bitmap doInBackground(ImageDownloadData... data)
		{
			Bitmap bitmap = null;
			
			try
			{
				// Only the first argument is used. It is kept on the task so that onPostExecute
				// can hand it back to the listener.
				this.mData = data[0];
				if (this.mData.mIsCheckCache)
				{
					bitmap = App.getContentStore().loadImage(this.mData.mFileName, this.mData.mBmpOptions);
				}

				// Null here means either a cache miss or that the cache check was off.
				if (bitmap == null)
				{
					Downloader downloader = new Downloader();
					bitmap = downloader.downloadImageContent(this.mData.mFileName, this.mData.mBmpOptions);
				}
			}
			catch (Throwable ex)
			{
				// Any failure, decoding included, is only logged and leaves bitmap null, which
				// onPostExecute reports as an error.
				Logger.e(new Exception(), ex.toString());
			}
			
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			// hide runs even when no dialog was shown, so the flag does not need checking here.
			WaitingDlg.hide();
			if (mOnListener != null)
			{
				if (bitmap != null)
				{
					mOnListener.onAsyncDownloadBitmapSuccess(this.mData, bitmap);
				}
				else
				{
					mOnListener.onAsyncDownloadBitmapError(this.mData);
				}
			}
			// Clearing the outer reference makes later cancel() calls do nothing.
			mAsyncDownloader = null;
		}

		@Override
		protected void onCancelled()
		{
			WaitingDlg.hide();
			if (mOnListener != null)
			{
				mOnListener.onAsyncDownloadBitmapCancelled();
			}
			mAsyncDownloader = null;
		}

		private ImageDownloadData mData;
	}

	private final Context mContext;
	private final OnDownloaderBitmapListener mOnListener;
	private boolean mShowWaitingDlg = false;
	private AsyncDownloader mAsyncDownloader;

	/**
	 * Dismissing the dialog only cancels the task; onCancelled then clears mAsyncDownloader.
	 */
	private final DialogInterface.OnCancelListener mOnCancelWaitingDlg = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dlg)
		{
			if (mAsyncDownloader != null)
			{
				mAsyncDownloader.cancel(true);
			}
		}
	};
}
