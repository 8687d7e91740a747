/*
 * Ordered list of FinalTextItem entries tagged TYPE_FINAL_TEXT, which FinalTextView reads by index
 * to build its screen top to bottom.
 */
package org.fenneto.movement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FinalTextInfo extends FinalBaseInfo implements Serializable {
	private static final long serialVersionUID = -5912940041473695588L;
	
	private final List<FinalTextItem> mItemsList = new ArrayList<FinalTextItem>();
	
	public FinalTextInfo() {
		super(FinalBaseInfo.TYPE_FINAL_TEXT);
	}
	
	public void addItem(FinalTextItem item) {
		mItemsList.add(item);
	}
	
	public FinalTextItem getItem(int index) {
		return mItemsList.get(index);
	}
	
	public int size() {
		return mItemsList.size();
	}
	
	/**
	 * Returns the most recently added item, or null when the list is empty.
	 */
	public FinalTextItem getLastItemFromList() {
		if(mItemsList.size() > 0) {
			return mItemsList.get(mItemsList.size() - 1);
		}
		
		return null;
	}
}
