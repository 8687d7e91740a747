/*
 * Downloads a text file by name on an AsyncTask, saves it to the content store and reports to an
 * OnDownloaderStringListener. It follows the same pattern as the bitmap downloader, with two
 * differences: it never reads the store before downloading, and the one-argument execute shows the
 * waiting dialog. The inner task does not clear mAsyncDownloader when it finishes, so the
 * reference stays until cancel() or the next execute.
 */
package org.fenneto.movement.net;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import org.fenneto.movement.App;
import org.fenneto.movement.helper.WaitingDlg;

public class AsyncDownloaderString {

	public AsyncDownloaderString(Context context, OnDownloaderStringListener listener)
	{
		this.mContext = context;
		this.mOnListener = listener;
	}

	public void execute(final String filePath, boolean showWaitingDlg)
	{
		this.mShowWaitingDlg = showWaitingDlg;
		this.mAsyncDownloader = new AsyncDownloader();
		this.mAsyncDownloader.execute(filePath);
	}

	/**
	 * Shorthand that always shows the waiting dialog.
	 */
	public void execute(final String filePath)
	{
		execute(filePath, true);
	}

	public void cancel()
	{
		if (this.mAsyncDownloader != null)
		{
			this.mAsyncDownloader.cancel(true);
			this.mAsyncDownloader = null;
		}
	}
	
	private class AsyncDownloader extends AsyncTask<String, Void, String>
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
		protected String doInBackground(String... params)
		{
			String text = null;
			
			// With no argument, text stays null and the listener gets the error callback.
			if (params.length > 0)
			{
				String filePath = params[0];

				Downloader downloader = new Downloader();
				text = downloader.downloadStringContent(filePath);
				// Only a non-null download is saved, under the same path that was requested.
				if (text != null)
				{
					App.getContentStore().save(filePath, text);
				}
			}
			
			return text;
		}

		@Override
		protected void onPostExecute(String text)
		{
			WaitingDlg.hide();
			if (mOnListener != null)
			{
				if (text != null)
				{
					mOnListener.onAsyncDownloadStringSuccess(text);
				}
				else
				{
					mOnListener.onAsyncDownloadStringError();
				}
			}
		}

		@Override
		protected void onCancelled()
		{
			WaitingDlg.hide();
			if (mOnListener != null)
			{
				mOnListener.onAsyncDownloadStringCancelled();
			}
		}
	}

	private final Context mContext;
	private final OnDownloaderStringListener mOnListener;
	/**
	 * The default matches the one-argument execute; every execute call overwrites it.
	 */
	private boolean mShowWaitingDlg = true;
	private AsyncDownloader mAsyncDownloader;

	/**
	 * Cancels the running task when the user dismisses the dialog; onCancelled then reports it.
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
