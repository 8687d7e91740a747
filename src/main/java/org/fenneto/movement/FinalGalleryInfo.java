/*
 * Gallery content entry that keeps its items in insertion order, with access by index and a way to
 * get the last item that returns null on an empty list.
 */
package org.fenneto.movement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FinalGalleryInfo extends FinalBaseInfo implements Serializable {
	
	private final List<FinalGalleryItem> mItemsList;
	private static final long serialVersionUID = -4084536152966575161L;
	
	public FinalGalleryInfo() {
		super(FinalBaseInfo.TYPE_FINAL_GALLERY);
		mItemsList = new ArrayList<FinalGalleryItem>();
	}
	
	public void addItem(FinalGalleryItem item) {
		mItemsList.add(item);		
	}
	
	public FinalGalleryItem getItem(int index) {
		return mItemsList.get(index);
	}
	
	public int size() {
		return mItemsList.size();
	}
	
	/**
	 * Returns null for an empty gallery instead of throwing.
	 */
	public FinalGalleryItem getLastItemFromList() {
		return (mItemsList.size() > 0) ? mItemsList.get(mItemsList.size() - 1) : null; 
	}

}
