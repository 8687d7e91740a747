/*
 * Immutable request record passed to AsyncDownloaderBitmap and handed back in its callbacks, so a
 * listener can tell which image a result belongs to. The constructors differ in which of index,
 * layout and cache check they set; the unset ones stay at -1, null and false. Only the second
 * constructor can turn on the cache check.
 */
package org.fenneto.movement.net;

import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

public class ImageDownloadData {

	public ImageDownloadData(String fileName, FrameLayout layout, BitmapFactory.Options bmpOpt)
	{
		this.mIndex = -1;
		this.mFileName =fileName;
		this.mBmpOptions = bmpOpt;
		this.mLayout = layout;
		this.mIsCheckCache = false;
	}

	public ImageDownloadData(int index, String fileName, BitmapFactory.Options bmpOpt, boolean isCheckCache)
	{
		this.mIndex = index;
		this.mFileName =fileName;
		this.mBmpOptions = bmpOpt;
		this.mLayout = null;
		this.mIsCheckCache = isCheckCache;
	}

	public ImageDownloadData(String fileName, BitmapFactory.Options bmpOpt)
	{
		this.mIndex = -1;
		this.mFileName =fileName;
		this.mBmpOptions = bmpOpt;
		this.mLayout = null;
		this.mIsCheckCache = false;
	}

	public final int mIndex;
	public final String mFileName;
	public final BitmapFactory.Options mBmpOptions;
	public final FrameLayout mLayout;
	public final boolean mIsCheckCache;
}
