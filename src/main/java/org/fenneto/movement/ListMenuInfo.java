/*
 * TYPE_LIST_MENU data that holds ordered ListItem rows and a file name.
 */
package org.fenneto.movement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListMenuInfo extends FinalBaseInfo implements Serializable {
	private static final long serialVersionUID = 3167276427380276029L;
	
	private final List<ListItem> mItemsList = new ArrayList<ListItem>();
	private String mFileName;
	
	public ListMenuInfo(String fileName) {
		super(FinalBaseInfo.TYPE_LIST_MENU);
		mFileName = fileName;
	}
	
	public void addListItem(ListItem item) {
		mItemsList.add(item);
	}
	
	/**
	 * Returns the most recently added row, or null when the list is empty.
	 */
	public ListItem getLastItemFromList() {
		if(mItemsList.size() > 0) {
			return mItemsList.get(mItemsList.size() - 1);
		}
		
		return null;
	}
	
	/**
	 * Returns the internal list itself, so changes made by callers go straight into this object.
	 */
	public List<ListItem> getItemsListArray() {
		return mItemsList;
	}
	
	public void setFileName(String fileName) {
		mFileName = fileName;
	}
	
	public String getFileName() {
		return mFileName;
	}
}
