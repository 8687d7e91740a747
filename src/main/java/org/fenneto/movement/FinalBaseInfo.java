/*
 * Holds a serializable content entry tagged with one of the TYPE_ constants fixed at construction,
 * plus a window title that stays null until set.
 */
package org.fenneto.movement;

import java.io.Serializable;

public class FinalBaseInfo extends FinalBase implements Serializable {
	
	public static final int TYPE_UNDEFINED = 0;
	public static final int TYPE_LIST_MENU = 1;
	public static final int TYPE_FINAL_MAP = 2;
	public static final int TYPE_FINAL_GALLERY = 3;
	public static final int TYPE_FINAL_TEXT = 4;
	public static final int TYPE_FINAL_VIDEO = 5;
	public static final int TYPE_FINAL_RSS = 6;
	public static final int TYPE_FINAL_CAL_EVENT = 7;
	
	/**
	 * Set once in the constructor; subclasses pass their own TYPE_ constant, so getType tells
	 * callers which kind they hold.
	 */
	private final int mType;
	private static final long serialVersionUID = 5295996971142875716L;
	private String mWindowTitle;
	
	public FinalBaseInfo(int type) {
		super();
		mType = type;
	}
	
	public int getType() {
		return mType;
	}
	
	public void setWindowTitle(String title) {
		mWindowTitle = title;
	}
	
	public String getWindowTitle() {
		return mWindowTitle;
	}
	
}
