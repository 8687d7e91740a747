/*
 * Feeds a list of bitmaps to an AdapterView as square image cells, showing a progress bar in any
 * cell whose bitmap is still null. The cell size is chosen once from the screen density. Views are
 * recycled through a holder stored in the view's tag, so the findViewById lookups run only when a
 * cell is inflated.
 */
package org.fenneto.movement;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.List;

public class FinalGalleryAdapter1 extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater mLayoutInflater;
	private final List<Bitmap> mBitmapsArray;
	/**
	 * Side of each square cell's layout params; the constructor replaces this default based on
	 * density.
	 */
	private int mLayoutParam = App.pixels2Dip(85);

	private static class HolderView {

		public ImageView mImageView;
		private ProgressBar mProgressBar;

	}

	public FinalGalleryAdapter1(Context ctx, List<Bitmap> bitmapsArray) {
		super();
		mContext = ctx;
		mBitmapsArray = bitmapsArray;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Low density gets 50, medium gets 85, and every other density gets 170, each passed
		// through App.pixels2Dip.
		switch (((App)mContext.getApplicationContext()).getDensityDpi()) {
		case DisplayMetrics.DENSITY_LOW:
			mLayoutParam = App.pixels2Dip(50);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			mLayoutParam = App.pixels2Dip(85);
			break;
		default:
			mLayoutParam = App.pixels2Dip(170);
			break;	
		}

		
	}

	@Override
	public int getCount() {
		return mBitmapsArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mBitmapsArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			// The view is inflated without a parent, so the next line sets its layout params by
			// hand to the density-based square size.
			convertView = mLayoutInflater.inflate(R.layout.image_download, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(mLayoutParam, mLayoutParam));
			holderView = new HolderView();
			holderView.mImageView = (ImageView)convertView.findViewById(R.id.ImageView);
			holderView.mProgressBar = (ProgressBar)convertView.findViewById(R.id.ProgressBar);
			holderView.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(holderView);
		}
		else {
			holderView = (HolderView)convertView.getTag();
		}

		Bitmap bitmap = mBitmapsArray.get(position);

		// A null entry means the bitmap is not yet available. Both visibilities are set on every
		// call, so a recycled cell never keeps the state of the previous item.
		if (bitmap == null) {
			holderView.mImageView.setVisibility(View.INVISIBLE);
			holderView.mProgressBar.setVisibility(View.VISIBLE);
		}
		else {
			holderView.mImageView.setImageBitmap(bitmap);
			holderView.mImageView.setVisibility(View.VISIBLE);
			holderView.mProgressBar.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

}
