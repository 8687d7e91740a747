/*
 * A single content element whose type (text, image or button) decides how FinalTextView renders
 * it. The meaning of the content text depends on that type.
 */
package org.fenneto.movement;

import java.io.Serializable;

public class FinalTextItem extends FinalBase implements Serializable {
	private static final long serialVersionUID = -4219114222660163645L;
	
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_BUTTON = 3;
	
	private int mType = TYPE_UNKNOWN;
	/**
	 * Holds the displayed text for text items, the image source for image items and the action
	 * string for button items.
	 */
	private String mContentText;
	/**
	 * Zero means no resource image; addImage uses a resource only when this is above zero.
	 */
	private int mImageResId = 0;
	
	public FinalTextItem(int type) {
		mType = type;
	}
	
	public int getType() {
		return mType;
	}
	
	public void setContentText(String text) {
		mContentText = text;
	}
	
	public String getContentText() {
		return mContentText;
	}
	
	public void setImageResId(int val) {
		mImageResId = val;
	}
	
	public int getImageResId() {
		return mImageResId;
	}
}
