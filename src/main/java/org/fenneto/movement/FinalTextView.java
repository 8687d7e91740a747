/*
 * Builds a scrolling screen from the FinalTextInfo in the launching intent. It adds a text view,
 * an image frame or a button for each item, in list order. Images come from the content store or
 * from resources when possible; otherwise they are queued in mImagesDownloadList. onResume hands
 * each queued image to AsyncDownloaderBitmap, whose listener scales the result and puts it into
 * its frame. Button actions are kept in mButtonsActionMap: web URLs open in a browser intent, and
 * other strings go to the app's views handler for download.
 */
package org.fenneto.movement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenneto.movement.helper.Const;
import org.fenneto.movement.helper.Logger;
import org.fenneto.movement.net.AsyncDownloaderBitmap;
import org.fenneto.movement.net.ImageDownloadData;
import org.fenneto.movement.net.OnDownloaderBitmapListener;

public class FinalTextView extends BaseActivity {
	/**
	 * Five density-independent pixels converted to pixels once, then used as padding on every text
	 * item.
	 */
	private static final int mPadding5 = App.dip2Pixels(5);
	
	private FinalTextInfo mFinalInfo;
	
	private LinearLayout mLinLayContent;
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Maps each generated button to its action string, because the single shared listener needs to
	 * know which action a tap belongs to.
	 */
	private final Map<Button, String> mButtonsActionMap = new HashMap<Button, String>();
	/**
	 * Filled only in onCreate by addImage, for images the content store did not have.
	 */
	private final List<ImageDownloadData> mImagesDownloadList = new ArrayList<ImageDownloadData>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.final_text_view);
		super.onCreate(savedInstanceState);
		
		mLinLayContent = (LinearLayout)findViewById(R.id.LinLayoutContent);
		
		mLayoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		final Intent intent = getIntent();
		mFinalInfo = (FinalTextInfo)intent.getSerializableExtra(Const.EXTRA_PARAM_FINAL_INFO);
		
		for(int i = 0, finalInfoSize = mFinalInfo.size(); i < finalInfoSize; i++) {
			final FinalTextItem itemFinal = mFinalInfo.getItem(i);
			
			// Items with an unknown type are logged and skipped, so the remaining items still
			// appear.
			switch(itemFinal.getType()) {
			case FinalTextItem.TYPE_TEXT:
				addText(itemFinal);
				break;
			case FinalTextItem.TYPE_IMAGE:
				addImage(itemFinal);
				break;
			case FinalTextItem.TYPE_BUTTON:
				addButton(itemFinal);
				break;
			default:
				Logger.w(new Exception(), "Unknown type of element to add to view");
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		mTextViewNavi.setText(mApp.getWindowTitle(mFinalInfo.getWindowTitle()));
		
		// Starts a download for every queued entry each time the activity resumes.
		for(ImageDownloadData imgDownData : mImagesDownloadList) {
			new AsyncDownloaderBitmap(FinalTextView.this, mOnDownloaderBitmapListener).execute(imgDownData, false);
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	/**
	 * Builds a styled TextView from the item's optional attributes. Missing attributes keep the
	 * defaults. Any exception is logged and the item is left out.
	 */
	private void addText(FinalTextItem finalItem) {
		try {
			String text = finalItem.getContentText();
			TextView txtView = new TextView(this);
			txtView.setPadding(mPadding5, mPadding5, mPadding5, mPadding5);
			txtView.setTextColor(getResources().getColor(R.color.text));
			txtView.setLinkTextColor(getResources().getColor(R.color.link_color));
			txtView.setShadowLayer(1.2f, -1.5f, 1.5f, getResources().getColor(R.color.text_shadow));
			
			Boolean formatVersion = (Boolean)finalItem.getAttrValue(ContentDefs.TAG_ATTR_FORMAT_VERSION);
			if(formatVersion != null && formatVersion == true) {
				// The item text is used as a format string, with the app version as its only
				// argument.
				text = String.format(text, App.getVersionOfApp());
			}
			
			Boolean isBold = (Boolean)finalItem.getAttrValue(ContentDefs.TAG_ATTR_BOLD);
			if(isBold != null && isBold == true) {
				txtView.setTypeface(Typeface.DEFAULT_BOLD);
			}
			
			Integer size = (Integer)finalItem.getAttrValue(ContentDefs.TAG_ATTR_SIZE);
			// Only positive sizes are applied, in scaled pixels, so zero or a negative value keeps
			// the default text size.
			if(size != null && size > 0) {
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			}
			
			String gravity = (String)finalItem.getAttrValue(ContentDefs.TAG_ATTR_GRAVITY);
			if(gravity != null) {
				// A gravity value matching none of the three constants leaves the default gravity.
				if(gravity.equals(ContentDefs.VAL_ATTR_GRAVITY_CENTER)) {
					txtView.setGravity(Gravity.CENTER);
				} else if(gravity.equals(ContentDefs.VAL_ATTR_GRAVITY_LEFT)) {
					txtView.setGravity(Gravity.LEFT);
				} else if(gravity.equals(ContentDefs.VAL_ATTR_GRAVITY_RIGHT)) {
					txtView.setGravity(Gravity.RIGHT);
				}
			}
			
			txtView.setText(text);
			
			int linkMask = 0;
			
			Boolean link = (Boolean)finalItem.getAttrValue(ContentDefs.TAG_ATTR_LINK); 
			if(link != null && link == true) {
				// The enabled attributes combine into one mask; for example, link and email both
				// set give WEB_URLS | EMAIL_ADDRESSES. A mask of zero skips Linkify altogether.
				linkMask = linkMask | Linkify.WEB_URLS;
			}
			
			Boolean email = (Boolean)finalItem.getAttrValue(ContentDefs.TAG_ATTR_EMAIL);
			if(email != null && email == true) {
				linkMask = linkMask | Linkify.EMAIL_ADDRESSES;
			}
			
			Boolean phone = (Boolean)finalItem.getAttrValue(ContentDefs.TAG_ATTR_PHONE);
			if(phone != null && phone == true) {
				linkMask = linkMask | Linkify.PHONE_NUMBERS;
			}
			
			if(linkMask > 0) {
				Linkify.addLinks(txtView, linkMask);
			}
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mLinLayContent.addView(txtView, layoutParams);
		} catch(Throwable t) {
			Logger.e(new Exception(), t.toString());
		}
	}
	
	/**
	 * The frame, with its progress bar, is added before any loading, so an image that fails or is
	 * still downloading keeps its place in the order.
	 */
	private void addImage(FinalTextItem finalItem) {
		try {
			FrameLayout frameLayout = (FrameLayout)mLayoutInflater.inflate(R.layout.image_download, null);
			mLinLayContent.addView(frameLayout);
			
			String contentInfo = finalItem.getContentText();
			Bitmap bitmap = null;
			BitmapFactory.Options options = null;
			
			int imageResId = finalItem.getImageResId();
			
			if(contentInfo != null || imageResId > 0) {
				Integer scale = (Integer)finalItem.getAttrValue(ContentDefs.TAG_ATTR_SCALE);
				
				// Only positive even scales become the decode sample size. For example, 4 decodes
				// at a quarter of the width and height, while 3 or 0 decode at full size.
				if(scale != null && scale > 0 && scale % 2 == 0) {
					options = new BitmapFactory.Options();
					options.inSampleSize = scale;
				}
				
				// A content string takes priority over a resource id. When the store returns null,
				// the frame and decode options are queued so onResume can download the image into
				// this frame.
				if(contentInfo != null) {
					bitmap = App.getContentStore().loadImage(contentInfo, options);
					
					if(bitmap == null) {
						ImageDownloadData data = new ImageDownloadData(contentInfo, frameLayout, options);
						mImagesDownloadList.add(data);
					}
				} else if(imageResId > 0) {
					bitmap = BitmapFactory.decodeResource(getResources(), imageResId, options);
				}
				
				if(bitmap != null) {
					// The second argument is true only for content-store images, so resource
					// images are never scaled here.
					bitmap = resizeBitmap(bitmap, contentInfo != null);
					putImageToLayout(frameLayout, bitmap);
				}
			}
		} catch(Throwable t) {
			Logger.e(new Exception(), t.toString());
		}
	}
	
	/**
	 * Scales by the app's density factor, unless the image is a resource or the factor is exactly
	 * 1. For example, with a factor of 1.5, a 100x80 bitmap becomes 150x120.
	 */
	private Bitmap resizeBitmap(Bitmap srcBitmap, boolean isNoResImage) {
		if(isNoResImage && mApp.getDensityScale() != 1) {
			final Matrix matrix = new Matrix();
			matrix.postScale(mApp.getDensityScale(), mApp.getDensityScale());
			srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
		}
		
		return srcBitmap;
	}
	
	/**
	 * Shows the image view and hides the frame's progress bar. A null bitmap shows the no_image
	 * drawable instead.
	 */
	private void putImageToLayout(FrameLayout frameLayout, Bitmap bitmap) {
		try {
			ImageView imageView = (ImageView)frameLayout.findViewById(R.id.ImageView);
			View progressBar = frameLayout.findViewById(R.id.ProgressBar);
			
			imageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			
			if(bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.no_image);
			}
		} catch(Throwable t) {
			Logger.e(new Exception(), t.toString());
		}
	}
	
	private void addButton(FinalTextItem finalItem) {
		try {
			// The content text is the button's action, not its caption; the caption comes from the
			// label attribute, and without one the button has no text.
			final String strButton = finalItem.getContentText();
			
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			Button button = new Button(this);
			
			String label = (String)finalItem.getAttrValue(ContentDefs.TAG_ATTR_LABEL);
			
			if(label != null) {
				button.setText(label);
			}
			
			mButtonsActionMap.put(button, strButton);
			button.setOnClickListener(mButtonsListener);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			String gravity = (String)finalItem.getAttrValue(ContentDefs.TAG_ATTR_GRAVITY);
			if(gravity != null) {
				if(gravity.equals(ContentDefs.VAL_ATTR_GRAVITY_CENTER)) {
					linearLayout.setGravity(Gravity.CENTER);
				} else if(gravity.equals(ContentDefs.VAL_ATTR_GRAVITY_LEFT)) {
					linearLayout.setGravity(Gravity.LEFT);
				} else if(gravity.equals(ContentDefs.VAL_ATTR_GRAVITY_RIGHT)) {
					linearLayout.setGravity(Gravity.RIGHT);
				}
			} else {
				linearLayout.setGravity(Gravity.LEFT);
			}
			
			linearLayout.addView(button, layoutParams);
			mLinLayContent.addView(linearLayout);
			
		} catch(Throwable t) {
			// Failures are logged and also shown to the user in a long toast.
			String msg = t.toString();
			if(msg != null) {
				Logger.e(new Exception(), msg);
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private final View.OnClickListener mButtonsListener = new View.OnClickListener() {
		public void onClick(View v) {
			onClickButton(v);
		}
	};
	
	private void onClickButton(View v) {
		final Button button = (Button)v;
		final String strButton = mButtonsActionMap.get(button);
		
		if(strButton.startsWith("http://") || strButton.startsWith("https://")) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(strButton));
			startActivity(i);
		} else {
			// The views handler is given this activity before download is called.
			mApp.getViewsHandler().setActivity(this, this);
			mApp.getViewsHandler().download(strButton);
		}
	}
	
	private final OnDownloaderBitmapListener mOnDownloaderBitmapListener = new OnDownloaderBitmapListener() {
		// Errors and cancellations do nothing, so that frame keeps showing its progress bar.
		public void onAsyncDownloadBitmapError(ImageDownloadData imgDownData) {}
		
		public void onAsyncDownloadBitmapSuccess(ImageDownloadData imgDownData, Bitmap bitmap) {
			// Downloaded images always count as non-resource images and are scaled by the density
			// factor.
			bitmap = resizeBitmap(bitmap, true);
			putImageToLayout(imgDownData.mLayout, bitmap);
		}
		
		public void onAsyncDownloadBitmapCancelled() {}
	};
}
