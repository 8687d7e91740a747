/*
 * Serializable pair of a display title and an action string, used as one row of a list menu.
 */
package org.fenneto.movement;

import java.io.Serializable;

public class ListItem implements Serializable {
	private static final long serialVersionUID = -3859328104025322481L;
	
	private String mTitle;
	private String mAction;

	/**
	 * Empty constructor for building an item field by field with the setters.
	 */
	public ListItem() {
	}
	
	public ListItem(String title, String action) {
		mTitle = title;
		mAction = action;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setAction(String action) {
		mAction = action;
	}
	
	public String getAction() {
		return mAction;
	}
}
