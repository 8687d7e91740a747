/*
 * Backs a list of RSS entries. Each row shows a title and, when present, a publication date, both
 * in the read color once the entry has been read. Rows are recycled through a holder kept in the
 * view's tag, so child views are looked up only when a row is first inflated.
 */
package org.fenneto.movement;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.fenneto.movement.helper.Logger;

public class FinalRssAdapter extends BaseAdapter
{
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final List<RssTagItem> mItemsList;
	private final int mColorTextRead;
	private final int mColorTextNorm;
	
	public FinalRssAdapter(Context context, List<RssTagItem> itemsList)
	{
		mContext = context;
		mItemsList = itemsList;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both colors are resolved once here rather than for each row.
		mColorTextRead = mContext.getResources().getColor(R.color.text_read);
		mColorTextNorm = mContext.getResources().getColor(R.color.text);
	}
	
	@Override
	public int getCount()
	{
		return mItemsList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mItemsList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HolderView holder;
		try
		{
			RssTagItem tagItem = mItemsList.get(position);
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.rss_item_view, null);
				holder = new HolderView();
				holder.mTitle = (TextView)convertView.findViewById(R.id.ItemLabelTitle);
				holder.mPubDate = (TextView)convertView.findViewById(R.id.ItemLabelPubDate);
				convertView.setTag(holder);
			}
			else
			{
				// A recycled row carries the holder that was stored when it was inflated above.
				holder = (HolderView)convertView.getTag();
			}
			holder.mTitle.setText(tagItem.getTitle());
			int txtColor = (tagItem.wasRead()) ? mColorTextRead : mColorTextNorm;			
			holder.mTitle.setTextColor(txtColor);
			holder.mPubDate.setTextColor(txtColor);
			String strPubDate = tagItem.getPubDate();
			// An empty or null date hides the date view with GONE so the row collapses; a recycled
			// row that later gets a date is made visible again.
			if(!TextUtils.isEmpty(strPubDate))
			{
				holder.mPubDate.setVisibility(View.VISIBLE);
				holder.mPubDate.setText(strPubDate);			
			}			
			else
			{
				holder.mPubDate.setVisibility(View.GONE);
			}
		}
		catch (Throwable th)
		{
			Logger.e(new Exception(), th.toString());
		}
		return convertView;
	}

	static class HolderView 
	{
		public TextView mTitle;
		public TextView mPubDate;		
	}

}
