/*
 * Full-screen viewer that steps through a gallery one image at a time. It uses a two-page
 * ViewFlipper, so the next image is put on the hidden page before that page slides in. Horizontal
 * flings and the left and right D-pad keys move the static index, which wraps around at both ends.
 * Each image comes from the content store or from an asynchronous download. setImage then applies
 * it, sets the requested orientation and shows the image's description for five seconds. A single
 * tap shows the description again, and the options menu acts on the current image.
 */
package org.fenneto.movement;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.fenneto.movement.helper.Const;
import org.fenneto.movement.helper.Logger;
import org.fenneto.movement.net.AsyncDownloaderBitmap;
import org.fenneto.movement.net.ImageDownloadData;
import org.fenneto.movement.net.OnDownloaderBitmapListener;

public class FinalGalleryImageView extends Activity {
	
	private static final int ANIM_DURATION_MS = 500;
	private static final int DECISION_FLING_HORIZONTAL = 100;
	private static final int DESCRIPTION_TIMEOUT = 5000;
	private FinalGalleryInfo mGalleryInfo;
	// kept across activity instances; reset to -1 in finish()
	private static int mIndex = -1;
	private Handler mTimerHandler;
	private static final int VIEW_FLIPPER_1 = 0;
	private static final int VIEW_FLIPPER_2 = 1;
	/**
	 * Step count whose parity picks the flipper page: even values use page 0 and odd values use
	 * page 1. It can go negative; -1 % 2 is -1 in Java, which still selects page 1.
	 */
	private int mCounterIndex = 0;
	/**
	 * Direction of the last step, +1 or -1. The initial -2 matches neither branch of
	 * switchFlipperNext, so nothing slides before the first step.
	 */
	private int mGoToNextImageIndexSign = -2;
	private ViewFlipper mFlipper;
	/**
	 * Page that the image being loaded targets; the description timer hides the text on this page.
	 */
	private int mIdViewFlipper = VIEW_FLIPPER_1;
	private App mApp;
	private GestureDetector mGestureDetector;
	private FrameLayout mFrameLayoutGesture;
	
	private final FlipperSingleContent[] FLIPPER_CONTENTS = 
		new FlipperSingleContent[] {new FlipperSingleContent(), new FlipperSingleContent()};
	
	private final View.OnTouchListener mOnTouchGestureListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}
	};

	private final View.OnLongClickListener mOnLongClickGestureListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};

	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			showImageDescription();
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float x1 = e1.getX();
			float x2 = e2.getX();
			// Horizontal travel is divided by 100 with integer truncation, so the swipe must cover
			// at least 100 pixels. Example: x going from 400 to 250 gives 150 / 100 = 1, the next
			// image; from 250 to 400 gives -1, the previous image; a 90-pixel swipe gives 0 and
			// does nothing.
			int movement = ((int) (x1 - x2)) / DECISION_FLING_HORIZONTAL;
			if (movement > 0) {
				goToNextImage(1);
			}
			else if (movement < 0)	 {
				goToNextImage(-1);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
	};
	
	/**
	 * Posted by showImageDescription five seconds after it shows text, and removed in onPause.
	 */
	private final Runnable mTimerTask = new Runnable() {
		@Override
		public void run() {
			FLIPPER_CONTENTS[mIdViewFlipper].mTxtViewDesc.setVisibility(View.INVISIBLE);
		}
	};
	
	private final OnDownloaderBitmapListener mOnDownloaderBitmapListener = new OnDownloaderBitmapListener() {
		
		@Override
		public void onAsyncDownloadBitmapSuccess(ImageDownloadData downloadData, Bitmap bitmap) {
			// Drops results that arrive after finish() has reset mIndex to -1, and results for an
			// image that the user has already stepped past.
			if ((bitmap != null) && (mIndex > -1) && downloadData.mFileName.equals(mGalleryInfo.getItem(mIndex).getImgFileName())) setImage(bitmap);
		}
		
		@Override
		public void onAsyncDownloadBitmapError(ImageDownloadData downloadData) {
			
		}
		
		// A cancelled download closes the viewer.
		@Override
		public void onAsyncDownloadBitmapCancelled() {
			finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_gallery_img_view);
		
		mApp = (App)getApplication();
		
		Intent intent = getIntent();
		mGalleryInfo = (FinalGalleryInfo)intent.getSerializableExtra(Const.EXTRA_PARAM_GALLERY_INFO);
		// The intent index is read only while the static index is unset. A re-created activity,
		// for example after a requested orientation change, therefore keeps the image the user had
		// reached.
		if (mIndex == -1) {
			mIndex = intent.getIntExtra(Const.EXTRA_PARAM_INDEX, -1);
			if (mIndex == -1) {
				Logger.e(new Exception(), "mIndex = -1");
				finish();
			}
		}

		mFrameLayoutGesture = (FrameLayout)findViewById(R.id.FrameLayoutGesture);
		
		mFlipper = (ViewFlipper)findViewById(R.id.FlipperLayout);
		FLIPPER_CONTENTS[VIEW_FLIPPER_1].mImageView = (ImageView)findViewById(R.id.ImgGalleryView1);
		FLIPPER_CONTENTS[VIEW_FLIPPER_1].mTxtViewDesc = (TextView)findViewById(R.id.ImgGalleryDesc1);
		FLIPPER_CONTENTS[VIEW_FLIPPER_2].mImageView = (ImageView)findViewById(R.id.ImgGalleryView2);
		FLIPPER_CONTENTS[VIEW_FLIPPER_2].mTxtViewDesc = (TextView)findViewById(R.id.ImgGalleryDesc2);
		
		FLIPPER_CONTENTS[VIEW_FLIPPER_1].mTxtViewDesc.setVisibility(View.INVISIBLE);
		FLIPPER_CONTENTS[VIEW_FLIPPER_2].mTxtViewDesc.setVisibility(View.INVISIBLE);

		mTimerHandler = new Handler();
		mGestureDetector = new GestureDetector(this, mGestureListener);
		mFrameLayoutGesture.setOnTouchListener(mOnTouchGestureListener);
		mFrameLayoutGesture.setOnLongClickListener(mOnLongClickGestureListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting the parity counter makes every resume load into page 0.
		mCounterIndex = 0;
		loadImage(mCounterIndex);
	}

	@Override
	public void onPause() {
		super.onPause();
		mTimerHandler.removeCallbacks(mTimerTask);
		
	}

	@Override
	public void finish() {
		super.finish();
		mIndex = -1;
	}

	/**
	 * The target page is recorded first, because setImage and showImageDescription read
	 * mIdViewFlipper. A cached bitmap is applied at once. Otherwise a download starts, and the
	 * listener applies the result later, but only if the index still names the same file.
	 */
	private void loadImage(int idViewFlipper) {
		try {
			mIdViewFlipper = idViewFlipper;
			
			FinalGalleryItem galleryItem = mGalleryInfo.getItem(mIndex);
			Bitmap bitmap = App.getContentStore().loadImage(galleryItem.getImgFileName(), null);
			
			if (bitmap == null) {
				AsyncDownloaderBitmap asyncDownloaderBitmap = new AsyncDownloaderBitmap(this, mOnDownloaderBitmapListener);
				asyncDownloaderBitmap.execute(new ImageDownloadData(galleryItem.getImgFileName(), null), true);
			}
			else {
				setImage(bitmap);
			}

		}
		catch (Throwable th) {
			Logger.e(new Exception(), th.toString());
		}
	}
	
	/**
	 * The order matters: the bitmap is set on the target page first, then orientation and
	 * description are applied, and then the flip brings that page in, unless it is already shown.
	 */
	private void setImage(Bitmap bitmap) {
		FLIPPER_CONTENTS[mIdViewFlipper].mImageView.setImageBitmap(bitmap);
		
		setImageOrientation();
		showImageDescription();
		// Nothing slides when the target page is already showing, as on the first load into page
		// 0.
		if (mFlipper.getDisplayedChild() != mIdViewFlipper) switchFlipperNext(mGoToNextImageIndexSign);
	}

	private void setImageOrientation() {
		// Any orientation value other than the two known ones leaves the requested orientation
		// unchanged.
		String screenOrientation = (String)mGalleryInfo.getItem(mIndex).getAttrValue(ContentDefs.TAG_ATTR_ORIENTATION);
		if (screenOrientation != null) {
			if (screenOrientation.equals(ContentDefs.VAL_ATTR_ORIENTATION_PORTRAIT)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else if (screenOrientation.equals(ContentDefs.VAL_ATTR_ORIENTATION_LANDSCAPE)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
	
	/**
	 * A missing or empty description hides the text at once. Otherwise the text is shown and the
	 * hide timer restarts, so repeated taps keep it visible until 5000 ms after the last tap.
	 */
	private void showImageDescription() {
		String description  = (String)mGalleryInfo.getItem(mIndex).getAttrValue(ContentDefs.TAG_ATTR_DESCRIPTION);
		if (description != null) {
			int length = description.length();
			if (length > 0) {

				FLIPPER_CONTENTS[mIdViewFlipper].mTxtViewDesc.setText(description);
				FLIPPER_CONTENTS[mIdViewFlipper].mTxtViewDesc.setVisibility(View.VISIBLE);

				mTimerHandler.removeCallbacks(mTimerTask);
				mTimerHandler.postDelayed(mTimerTask, DESCRIPTION_TIMEOUT);

				return;
			}
		}
		
		FLIPPER_CONTENTS[mIdViewFlipper].mTxtViewDesc.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.gallery_image_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean on_item_selected_result = true; 

		// Both menu actions work on the image at the current static index.
		switch (item.getItemId()) {
			case R.id.MenuItemExportImageToSD:
				mApp.imageExportToSD(this, mGalleryInfo.getItem(mIndex));
				break;

			case R.id.MenuItemSetAsWallpaper:
				mApp.setImageAsWallpaper(this, mGalleryInfo.getItem(mIndex));
				break;
				
			default:
				on_item_selected_result = super.onOptionsItemSelected(item);
				break;
		}

		return on_item_selected_result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDownResult = true;
		
		switch(keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				goToNextImage(-1);
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				goToNextImage(1);
				break;

			default:
				onKeyDownResult = super.onKeyDown(keyCode, event);
				break;
		}
		
		return onKeyDownResult;
	}

	private void goToNextImage(int indexSign) {			
		if ((indexSign == 0) || (indexSign < -1) || (indexSign > 1)) {
			Logger.e(new Exception(), "goToNextImage, wrong value of indexSign (" + indexSign + ")");
		}

		mGoToNextImageIndexSign = indexSign;
		
		mIndex += indexSign;
		
		// Wraps at both ends. Example with 5 images: going forward from index 4 gives 5, which
		// becomes 0; going back from 0 gives -1, which becomes 4.
		if (mIndex < 0) {
			mIndex = mGalleryInfo.size() - 1;
		}
		else if (mIndex >= mGalleryInfo.size()) {
			mIndex = 0;
		}
		
		mCounterIndex += indexSign;
		
		// Consecutive steps alternate pages, so the new image always goes to the hidden page.
		if (mCounterIndex % 2 == 0) {
			loadImage(VIEW_FLIPPER_1);
		}
		else {
			loadImage(VIEW_FLIPPER_2);
		}
	}
	
	/**
	 * Only the slide directions differ between the two branches. With two children, showNext flips
	 * to the other page whichever way the user moved. Any sign other than 1 or -1 does nothing.
	 */
	private void switchFlipperNext(int indexSign) {
		if (indexSign == 1) {
			mFlipper.setInAnimation(inFromRightAnimation());
			mFlipper.setOutAnimation(outToLeftAnimation());
			mFlipper.showNext();
		}
		else if (indexSign == -1) {
			mFlipper.setInAnimation(inFromLeftAnimation());
			mFlipper.setOutAnimation(outToRightAnimation());
			mFlipper.showNext();
		}
	}

	/**
	 * The four slide animations move by whole parent widths along x only. On a forward step the
	 * new page enters from the right and the old page leaves to the left; a backward step mirrors
	 * this.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		
		inFromRight.setDuration(ANIM_DURATION_MS);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToLeftAnimation() {
		Animation outToLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		);
		
		outToLeft.setDuration(ANIM_DURATION_MS);
		outToLeft.setInterpolator(new AccelerateInterpolator());
		return outToLeft;
	}

	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f				
		);
		
		inFromLeft.setDuration(ANIM_DURATION_MS);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		Animation outToRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		);
		
		outToRight.setDuration(ANIM_DURATION_MS);
		outToRight.setInterpolator(new AccelerateInterpolator());
		return outToRight;
	}
	
	/**
	 * Image and description views for one flipper page, filled in onCreate and indexed by
	 * VIEW_FLIPPER_1 or VIEW_FLIPPER_2.
	 */
	private class FlipperSingleContent {
		public ImageView mImageView;
		public TextView mTxtViewDesc;
	}

}
