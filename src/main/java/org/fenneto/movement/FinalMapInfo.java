/*
 * Holds the ordered map points for a map screen, tagged with the map type, and travels between
 * screens as a serialized extra.
 */
package org.fenneto.movement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FinalMapInfo extends FinalBaseInfo implements Serializable
{
	private static final long serialVersionUID = -7202033047625291898L;
	private final List<FinalMapItem> mItemsList = new ArrayList<FinalMapItem>();
	
	public FinalMapInfo()
	{
		super(FinalBaseInfo.TYPE_FINAL_MAP);
	}
	
	public void addItem(FinalMapItem item)
	{
		mItemsList.add(item);
	}
	
	public FinalMapItem getItem(int index)
	{
		return mItemsList.get(index);
	}
	
	public int size()
	{
		return mItemsList.size();
	}

	/**
	 * Returns the item added most recently, or null when the list is empty.
	 */
	public FinalMapItem getLastItemFromList()
	{
		FinalMapItem result = null;
		if(mItemsList.size() > 0)
		{
			result = mItemsList.get(mItemsList.size() -1);
		}
		return result;
	}
}
