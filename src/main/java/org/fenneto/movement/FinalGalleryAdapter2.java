/*
 * Decodes every gallery image from the app's assets once, in the constructor, at a quarter of each
 * dimension. It then serves them as fixed-size ImageViews for a Gallery widget. getCount reports
 * the gallery's size, not the decoded list's, so if loading stops early, getView's lookup fails
 * for the later positions and the error is only logged.
 */
package org.fenneto.movement;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.fenneto.movement.helper.Logger;

@Deprecated
public class FinalGalleryAdapter2 extends BaseAdapter {

	private final Context mContext;
	private final FinalGalleryInfo mGalleryInfo;
	private final int mGalleryItemBackground;
	private final List<Bitmap> mBitmapsArray;
	private static final int LAYOUT_PARAM_W = 200;
	private static final int mLayoutParamW = App.pixels2Dip(LAYOUT_PARAM_W);
	/**
	 * The height keeps a 3:2 width-to-height ratio; for example, a width of 300 gives a height of
	 * 200.
	 */
	private static final int mLayoutParamH = (int) (mLayoutParamW / 1.5);
	private static final BitmapFactory.Options mBmpOptions = new BitmapFactory.Options();

	public FinalGalleryAdapter2(Context ctx, FinalGalleryInfo galleryInfo) {
		super();
		mBitmapsArray = new ArrayList<Bitmap>();

		mContext = ctx;
		mGalleryInfo = galleryInfo;
		// inSampleSize 4 makes BitmapFactory decode at one quarter of the width and height. The
		// options object is static, so every instance shares it and sets it again.
		mBmpOptions.inSampleSize = 4;

		TypedArray typedArray = mContext.obtainStyledAttributes(R.styleable.GalleryStyle);
		mGalleryItemBackground = typedArray.getResourceId(0, 0);
		typedArray.recycle();

		loadImagesToBufferList();
	}

	private void loadImagesToBufferList() {
		try {

			AssetManager assetManager = mContext.getAssets();
			InputStream is;
			Bitmap bmp;
			FinalGalleryItem galleryItem;

			// Images are loaded in gallery order, so each list index matches its gallery position.
			// Any exception ends the whole loop and is only logged, and the bitmaps already
			// decoded are kept.
			for (int i = 0, imax = mGalleryInfo.size(); i < imax; i++) {
				galleryItem = mGalleryInfo.getItem(i);
				is = assetManager.open(galleryItem.getImgFileName());
				try {
					bmp = BitmapFactory.decodeStream(is, null, mBmpOptions);
				}
				finally {
					// Runs in finally, so the stream is closed even when decoding throws.
					is.close();
				}
				mBitmapsArray.add(bmp);
			}

		}
		catch (Throwable th) {
			Logger.e(new Exception(), th.toString());
		}
	}

	@Override
	public int getCount() {
		return mGalleryInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mGalleryInfo.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;

		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new Gallery.LayoutParams(mLayoutParamW, mLayoutParamH));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(mGalleryItemBackground);
		}
		else {
			imageView = (ImageView) convertView;
		}

		try {
			imageView.setImageBitmap(mBitmapsArray.get(position));
		}
		catch (Throwable th) {
			Logger.e(new Exception(), th.toString());
		}

		return imageView;
	}

}
