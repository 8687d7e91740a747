/*
 * Shows one group of forum items passed in the Intent, together with the whole channel they came
 * from. Tapping an item marks it read in the passed list, looks up the equal item in the channel
 * with equals rather than by reference, and if that one was still unread marks it and saves the
 * channel under the feed link's file name. The item view then opens with the group's pure title,
 * or the channel title when the list is empty.
 */
package org.fenneto.movement;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import org.fenneto.movement.helper.Const;
import org.fenneto.movement.helper.Logger;
import org.fenneto.movement.helper.Store;
import org.fenneto.movement.helper.WaitingDlg;

public class FinalRssSubListView extends BaseActivity {
	private ListView mListView;
	private FinalRssAdapter mAdapter;
	private List<RssTagItem> mItemsList;
	private FinalRssInfo mFinalRssInfo;
	private String mTitle;
	private RssStorage mRssStorage;
	/**
	 * The whole channel from the parent screen; it is the object saved, not the shown sublist.
	 */
	private RssTagChannel mRssTagChannel;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.final_rss_list_view);
		super.onCreate(savedInstanceState);
		
		mListView = (ListView) findViewById(R.id.ListView);
    
        final Intent intent = getIntent();
        mFinalRssInfo = (FinalRssInfo)intent.getSerializableExtra(Const.EXTRA_PARAM_RSS_INFO);
        mItemsList = (List<RssTagItem>)intent.getSerializableExtra(Const.EXTRA_PARAM_LIST);
        mRssTagChannel = (RssTagChannel)intent.getSerializableExtra(Const.EXTRA_PARAM_TAG_CHANNEL);
        mAdapter = new FinalRssAdapter(this, mItemsList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnListItemClickListener);
        
        mRssStorage = new RssStorage(this);
        
        // mTitle stays null for an empty list, and onResume and showFinalRssView then fall back to
        // other titles.
        if(mItemsList.size()>0){
			final String title = mItemsList.get(0).getTitle();
        	mTitle = mApp.getRssForumHelper().getRssForumPureTitle(title);
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		
		mTextViewNavi.setText(mApp.getWindowTitle(mTitle!=null ? mTitle : mFinalRssInfo.getWindowTitle()));
	}

	@Override
	public void onPause() {
		super.onPause();
		
		WaitingDlg.hide();
	}
	
    @Override
	public boolean onSearchRequested(){
  	  //Do nothing here!!!
  	  return false;
    }
	
    private final AdapterView.OnItemClickListener mOnListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int nPosition, final long id) {
			try{
				final RssTagItem rssItem = mItemsList.get(nPosition);
				if(!rssItem.wasRead()){
					rssItem.setWasRead(true);
					// Redraws the row so the new read state shows at once.
					mAdapter.notifyDataSetChanged();
				}

				// mark the matching item of the whole channel as read and store it
		        final List<RssTagItem> currentRssTagItems = mRssTagChannel.getTagItemList();
		        for(final RssTagItem originalRssItem : currentRssTagItems){
		        	if(originalRssItem.equals(rssItem)){
		        		// Only an unread channel item triggers a save; the break stops at the
		        		// first equal item.
		        		if( !originalRssItem.wasRead()) {
		        			originalRssItem.setWasRead(true);
		    		
		        			final AsyncRssSaveChannel asyncRssSaveChannel = new AsyncRssSaveChannel();
		        			asyncRssSaveChannel.execute();
		        		}
		        		break;
		        	}
		        }
				
			    showFinalRssView(rssItem);
			}catch(Throwable t){
				Logger.e(new Exception(), t.toString());
			}
		}
	};
	
	private void showFinalRssView(final RssTagItem rssItem) {
		final Intent intent = new Intent(FinalRssSubListView.this, FinalRssView.class);
    	intent.putExtra(Const.EXTRA_PARAM_WINDOW_TITLE, mTitle!=null ? mTitle : mRssTagChannel.getTitle());
    	intent.putExtra(Const.EXTRA_PARAM_RSS_ITEM, rssItem);
    	startActivity(intent);
	}
	
	private class AsyncRssSaveChannel extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(final Void... args) {
			return mRssStorage.saveRss(Store.generateStoreFileName(mFinalRssInfo.getLink()), mRssTagChannel);
		}
	}

}
