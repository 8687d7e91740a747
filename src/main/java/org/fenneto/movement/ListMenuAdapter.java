/*
 * Adapter that shows ListItem titles in a list_item_view row. It uses a view holder so that
 * recycled rows skip findViewById.
 */
package org.fenneto.movement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.fenneto.movement.helper.Logger;

public class ListMenuAdapter extends BaseAdapter {
	private final Context mContext;
	
	private final List<ListItem> mItemsList;
	private final LayoutInflater mInflater;
	
	public ListMenuAdapter(Context context, List<ListItem> itemsList) {
		mContext = context;
		// The adapter keeps the caller's list itself, without copying it, so the caller must call
		// notifyDataSetChanged after changing that list.
		mItemsList = itemsList;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return mItemsList.size();
	}
	
	public Object getItem(int position) {
		return mItemsList.get(position);
	}
	
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final ListItem listItem = mItemsList.get(position);
			final HolderView holderView;
			
			// A new row is inflated only when there is no view to recycle, and its holder is
			// stored as the view's tag for later reuse.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_view, null);
				holderView = new HolderView();
				holderView.mLabel = (TextView)convertView.findViewById(R.id.ItemLabel);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView)convertView.getTag();
			}
			
			holderView.mLabel.setText(listItem.getTitle());
		} catch(Throwable t) {
			// Exceptions are logged and the current convertView is returned.
			Logger.e(new Exception(), t.toString());
		}
		
		return convertView;
	}
	
	private static class HolderView {
		public TextView mLabel;
	}
}
