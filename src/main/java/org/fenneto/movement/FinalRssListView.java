/*
 * Shows the items of one RSS feed in a list, first from the stored copy and then from the network
 * when a refresh is forced, nothing is stored, or the stored copy is more than four hours old. A
 * chain of AsyncTasks moves the data: the loader reads the stored channel; the downloader fetches
 * the feed and SAX-parses it into a second channel; the saver copies read flags from stored items
 * onto downloaded ones, stamps the download time, writes the channel and then shows it. For forum
 * feeds, items with the same pure title form one row, and tapping a group of several opens a
 * sub-list. Opening an item marks it read and saves the shown channel in the background.
 */
package org.fenneto.movement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;
import org.fenneto.movement.helper.AlertDlg;
import org.fenneto.movement.helper.Const;
import org.fenneto.movement.helper.Logger;
import org.fenneto.movement.helper.Store;
import org.fenneto.movement.helper.WaitingDlg;
import org.fenneto.movement.net.Downloader;

public class FinalRssListView extends BaseActivity {
	private ListView mListView;
	private FinalRssAdapter mAdapter;
	/**
	 * Backing list handed to the adapter once; it is cleared and refilled in place so the adapter
	 * keeps seeing the same list object.
	 */
	private final List<RssTagItem> mItemsList = new ArrayList<RssTagItem>();
	/**
	 * Insertion order matters: the nth entry is the group behind the nth row, and the item click
	 * handler counts entries to find it.
	 */
	private final Map<String, List<RssTagItem>> mMapRssTagItemGrouped = new LinkedHashMap<String, List<RssTagItem>>();
	private FinalRssInfo mFinalRssInfo;
	private AsyncRssLoader mAsyncRssLoader;
	private AsyncRssDownloader mAsyncRssDownloader;
	private AsyncRssSaver mAsyncRssSaver;
	/**
	 * Channel read from storage, kept after the download so its read flags and item count can
	 * still be used.
	 */
	private RssTagChannel mRssTagChannelLoaded;
	/**
	 * Channel parsed from the network by parseRssXml.
	 */
	private RssTagChannel mRssTagChannelDownloaded;
	/**
	 * Channel currently on screen; showFinalRssView changes its items and it is what
	 * AsyncRssSaveChannel writes.
	 */
	private RssTagChannel mRssTagChannel;
	private boolean mIsForumRss;
	private AlertDialog mAlertDlg;
	private RssStorage mRssStorage;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		setContentView(R.layout.final_rss_list_view);
		super.onCreate(savedInstanceState);
		
		mListView = (ListView) findViewById(R.id.ListView);
        mFinalRssInfo = (FinalRssInfo)getIntent().getSerializableExtra(Const.EXTRA_PARAM_RSS_INFO);
        mAdapter = new FinalRssAdapter(this, mItemsList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnListItemClickListener);
        mRssStorage = new RssStorage(this);
        
        // The returned flag switches grouping in setCurrentRssTagChannel and the row lookup in the
        // click handler.
        mIsForumRss = mApp.getRssForumHelper().prepareRssForumVariables(mFinalRssInfo);
    }

	@Override
	public void onResume() {
		super.onResume();
		
		mTextViewNavi.setText(mApp.getWindowTitle(mFinalRssInfo.getWindowTitle()));
		// Runs on every resume because onPause cancels all tasks, so the stored copy is shown
		// again and the download check repeats.
		startLoadRssChannel(false);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancelling here keeps tasks from starting follow-up work after the screen is left;
		// onResume starts a fresh load.
		cancelAllAsyncTasks();
		WaitingDlg.hide();
		dismissAlertDlg();
	}

	private void dismissAlertDlg() {
		if(mAlertDlg!=null){
			mAlertDlg.dismiss();
			mAlertDlg = null;
		}
	}
	
    @Override
	public boolean onSearchRequested(){
  	  //Do nothing here!!!
  	  return false;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rss_list_view_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean bHandled = true;
	    switch(item.getItemId()){
	        case R.id.MenuItemRefresh:
	        	// Stops any running chain first, so a second loader and downloader do not write
	        	// the same fields at once.
	        	cancelAllAsyncTasks();
	        	startLoadRssChannel(true);
	            break;
        	default:
        		bHandled = super.onOptionsItemSelected(item);
	            break;
	    }
	    return bHandled;
	}

	private void startLoadRssChannel(boolean forceDownload) {
		mAsyncRssLoader = new AsyncRssLoader();
		mAsyncRssLoader.execute(forceDownload);
	}
	
	private void cancelAllAsyncTasks() {
		if(mAsyncRssLoader!=null)
			mAsyncRssLoader.cancel(true);
		
		if(mAsyncRssDownloader != null)
			mAsyncRssDownloader.cancel(true);
		
		if(mAsyncRssSaver != null)
			mAsyncRssSaver.cancel(true);
	}
	
	/**
	 * True only when now is strictly later than the last download plus four hours, e.g. downloaded
	 * at 10:00 gives true at 14:01 and false at 13:59 or exactly 14:00.
	 */
	private boolean isNeedDownload(long lastDownloadDate) {
		final Calendar calCurrent = GregorianCalendar.getInstance();
		final Calendar calLoaded = new GregorianCalendar();
		calLoaded.setTimeInMillis(lastDownloadDate);
		calLoaded.add(Calendar.HOUR_OF_DAY, 4);
		final long timeAddedMs = calLoaded.getTimeInMillis();
		final long timeCurrentMs = calCurrent.getTimeInMillis();
		if(timeCurrentMs>timeAddedMs)
			return true;
		else
			return false;
	}
	
	/**
	 * First step of the chain: reads the stored channel off the UI thread and decides whether to
	 * download.
	 */
	private class AsyncRssLoader extends AsyncTask<Boolean, Void, Boolean> {
		private boolean mIsForceDownload = false;
		
		@Override
		protected void onPreExecute() {
			WaitingDlg.show(FinalRssListView.this, mOnCancelWaitingDlg);
		}
		
		@Override
		protected Boolean doInBackground(Boolean... args) {
			final boolean result;
			if(args.length>0)
				mIsForceDownload = args[0];
			
			// The file name comes from the feed link, the same key used by every save in this
			// class.
			mRssTagChannelLoaded = mRssStorage.loadRss(Store.generateStoreFileName(mFinalRssInfo.getLink()));
			
			if(mRssTagChannelLoaded != null)
				result = true;
			else
				result = false;
			
			return result;
		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			boolean doDownload;
			if(result){
				// The list is replaced on the UI thread, just before the adapter is notified.
				setCurrentRssTagChannel(mRssTagChannelLoaded);
				mAdapter.notifyDataSetChanged();
				// A stored copy suppresses the download unless it is older than four hours.
				doDownload = isNeedDownload(mRssTagChannelLoaded.getLastDownloadDate());
			}else{
				doDownload = true;
			}
			
			// The waiting dialog is hidden in every case; if nothing was loaded the list is empty,
			// so it is shown again for the download, while an existing list only gets the top bar
			// progress.
			WaitingDlg.hide();
			
			// A forced refresh downloads even when the stored copy is fresh.
			if(mIsForceDownload || doDownload){
				if(!result){
					WaitingDlg.show(FinalRssListView.this, mOnCancelWaitingDlg);
				}
				
				mAsyncRssDownloader = new AsyncRssDownloader();
				mAsyncRssDownloader.execute();
			}
		}
	}

	/**
	 * Must run on the UI thread, since it refills the adapter's list; callers notify the adapter
	 * right after. For a forum feed with items whose pure titles are A, B, A, the map becomes
	 * A:[1st,3rd], B:[2nd] and the list shows the 1st and 2nd items.
	 */
	private void setCurrentRssTagChannel(final RssTagChannel currentRssTagChannel) {
		this.mRssTagChannel = currentRssTagChannel;
		final List<RssTagItem> finalList; 
		
		if(mIsForumRss){
			// group forum items by their title without the forum prefix
			mMapRssTagItemGrouped.clear();
			final List<RssTagItem> currentRssTagItems = this.mRssTagChannel.getTagItemList();
			if(currentRssTagItems!=null){
		        for(final RssTagItem rssTagItem : currentRssTagItems){
		        	final String title = rssTagItem.getTitle();
		        	
		        	final String pureTitle = mApp.getRssForumHelper().getRssForumPureTitle(title);
		        	List<RssTagItem> list = mMapRssTagItemGrouped.get(pureTitle);
		        	if(list == null){
		        		list = new ArrayList<RssTagItem>(1);
		        		list.add(rssTagItem);
		        		mMapRssTagItemGrouped.put(pureTitle, list);
		        	}else{
		        		list.add(rssTagItem);
		        	}
		        }
			}
	        
	        // One row per group, using the first item of each group as its representative.
	        finalList = new ArrayList<RssTagItem>(mMapRssTagItemGrouped.size());
	        for(final Map.Entry<String, List<RssTagItem>> entry : mMapRssTagItemGrouped.entrySet())
	        	finalList.add(entry.getValue().get(0));
		}else{
			finalList = this.mRssTagChannel.getTagItemList();
		}
		
	    this.mItemsList.clear();
	    this.mItemsList.addAll(finalList);
	}
	
	/**
	 * Second step: downloads and parses the feed; the outcome decides between saving, a toast or
	 * an error dialog.
	 */
	private class AsyncRssDownloader extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected void onPreExecute() {
			mProgBarTopBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(final Void... args) {
			Boolean result = false;
			final String link = mFinalRssInfo.getLink();
			// An empty link or a null download leaves the result false without parsing.
			if(!TextUtils.isEmpty(link)){
				final Downloader downloader = new Downloader();
				final String content = downloader.downloadStringLink(link);
				if(content !=null)
					result = parseRssXml(content);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			WaitingDlg.hide();
			
			mProgBarTopBar.setVisibility(View.INVISIBLE);
			// With a downloaded channel the saver runs next; otherwise a toast is enough if stored
			// items are already shown, and an error dialog is used only when nothing is on screen.
			if(result){
				mAsyncRssSaver = new AsyncRssSaver();
				mAsyncRssSaver.execute();
			} else if( (mRssTagChannelLoaded!=null) && (mRssTagChannelLoaded.getTagItemsCount()>0) ){
				Toast.makeText(getBaseContext(),
	    				getString(R.string.download_data_failed),
	    	    		Toast.LENGTH_SHORT).show();
			}else{
				// Any earlier dialog is dismissed first so mAlertDlg holds only the one now shown.
				dismissAlertDlg();
				mAlertDlg = AlertDlg.showWithFinish(FinalRssListView.this,
								getString(R.string.error),
								getString(R.string.download_data_failed),
								getString(R.string.ok));
			}
		}
		
		/**
		 * onPostExecute does not run after cancel, so the progress bar is hidden here.
		 */
		@Override
		protected void onCancelled() {
			mProgBarTopBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Third step: merges read flags, stamps the download time, writes the downloaded channel, then
	 * shows it.
	 */
	private class AsyncRssSaver extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(final Void... args) {
			Boolean result = false;
			try{
				int nCountItemsDownloaded = 0;
				int nCountItemsLoaded = 0;
				if(mRssTagChannelDownloaded != null)
					nCountItemsDownloaded = mRssTagChannelDownloaded.getTagItemsCount();
				if(mRssTagChannelLoaded != null)
					nCountItemsLoaded = mRssTagChannelLoaded.getTagItemsCount();
				
				// carry over the read state of items that were already stored
	    		for(int i=0; i<nCountItemsDownloaded;i++){
	    			final RssTagItem downloadedTagItem = mRssTagChannelDownloaded.getTagItem(i);
	    			for(int j=0; j<nCountItemsLoaded; j++){
		    			final RssTagItem loadedTagItem = mRssTagChannelLoaded.getTagItem(j);
		    			if( downloadedTagItem.equals(loadedTagItem) ) {
		    				downloadedTagItem.setWasRead(loadedTagItem.wasRead());
		    				break;
		    			}
	    			}
	    		}
			}catch(Throwable t){
				Logger.e(new Exception(), t.toString());
			}
			
			// A cancelled save is skipped, but onPostExecute is not reached in that case anyway.
			if(!isCancelled()){
			    final Calendar calCurrent = GregorianCalendar.getInstance();
			    final long lastDownloadDate = calCurrent.getTimeInMillis(); 
				mRssTagChannelDownloaded.setLastDownloadDate(lastDownloadDate);
				
				result = mRssStorage.saveRss(Store.generateStoreFileName(mFinalRssInfo.getLink()), mRssTagChannelDownloaded);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			// Runs whatever the save result was, so the fresh items are shown even if writing them
			// failed.
			setCurrentRssTagChannel(mRssTagChannelDownloaded);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Cancelling the waiting dialog stops all tasks and closes the screen, since there is nothing
	 * to show yet.
	 */
	private final DialogInterface.OnCancelListener mOnCancelWaitingDlg = new DialogInterface.OnCancelListener(){
		@Override
		public void onCancel(DialogInterface dialog) {
			cancelAllAsyncTasks();
			finish();
		}
	};

    private final AdapterView.OnItemClickListener mOnListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int nPosition, long id) {
			try{
				if(mIsForumRss){
					int i=0;
			        // Walks the groups in insertion order to the nPosition-th one, matching the
			        // row order built in setCurrentRssTagChannel.
			        for(final Map.Entry<String, List<RssTagItem>> entry : mMapRssTagItemGrouped.entrySet()){
			        	if(i==nPosition){
			        		final List<RssTagItem> list = entry.getValue();
			        		if(list.size()> 0){
			        			final RssTagItem rssItem = list.get(0);
			        			// A group of one opens the item directly; a larger group opens a
			        			// sub-list of its items.
			        			if(list.size()==1){
			        				showFinalRssView(rssItem);
			        			}else{
			        				showFinalRssSubListView(list); 
			        			}
			        		}
			        		break;
			        	}
			        	++i;
			        }
				}else {
				    // Without grouping the shown list is a copy of the channel's list, so the same
				    // position indexes both.
				    final RssTagItem rssItem = mRssTagChannel.getTagItemList().get(nPosition);
				    showFinalRssView(rssItem);
				}
			}catch(Throwable t){
				Logger.e(new Exception(), t.toString());
			}
		}
	};
	
	/**
	 * The item belongs to mRssTagChannel, so marking it read changes the channel that
	 * AsyncRssSaveChannel then writes; an already read item starts no save.
	 */
	private void showFinalRssView(final RssTagItem rssItem) {
	    if(!rssItem.wasRead()){
	    	rssItem.setWasRead(true);
	    	
	    	final AsyncRssSaveChannel asyncRssSaveChannel = new AsyncRssSaveChannel();
	    	asyncRssSaveChannel.execute();
	    }
	    
		// The window title is the item title with the forum prefix removed.
		final String title = mApp.getRssForumHelper().getRssForumPureTitle(rssItem.getTitle());
	    final Intent intent = new Intent(FinalRssListView.this, FinalRssView.class);
    	intent.putExtra(Const.EXTRA_PARAM_WINDOW_TITLE, title);
    	intent.putExtra(Const.EXTRA_PARAM_RSS_ITEM, rssItem);
    	startActivity(intent);
	}
	
	private void showFinalRssSubListView(final List<RssTagItem> list) {
		final Intent intent = new Intent(FinalRssListView.this, FinalRssSubListView.class);
    	intent.putExtra(Const.EXTRA_PARAM_RSS_INFO, mFinalRssInfo);
    	// The whole channel goes along so the sub-list can mark the matching item read and save
    	// it.
    	intent.putExtra(Const.EXTRA_PARAM_LIST, (Serializable)list);
    	intent.putExtra(Const.EXTRA_PARAM_TAG_CHANNEL, mRssTagChannel);
    	startActivity(intent);
	}
	
	/**
	 * Returns false only when parsing throws before any item was read; an exception after at least
	 * one item keeps the partial channel and still returns true.
	 */
	private boolean parseRssXml(final String content) {
		boolean result = true;
		try{
			mRssTagChannelDownloaded = new RssTagChannel();
            
            //fix scripting data
			final String fixedContent0 = content.replace("// <![CDATA[","");
			final String fixedContent1 = fixedContent0.replace("// ]]>","");
			//fix color for black theme
			final String colorString = App.getResColorAsString(R.color.text);
			// Inline black text colour is replaced with the app's text colour resource.
			final String fixedContent = fixedContent1.replace("style=\"color: #000000;\"", "style=\"color: "+colorString+";\"");

			// The fixed string is parsed from its UTF-8 bytes.
			final InputStream is = new ByteArrayInputStream( fixedContent.getBytes("UTF-8") );
			
			final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// do not resolve external entities from downloaded content
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final SAXParser parser = parserFactory.newSAXParser();
			final DefaultHandler parseHandler = new RssParser(mRssTagChannelDownloaded);
			parser.parse(is, parseHandler);
			is.close();
		}catch(Throwable t){
			Logger.e(new Exception(), t.toString());
			if( (mRssTagChannelDownloaded!=null) && (mRssTagChannelDownloaded.getTagItemsCount()==0) )
				result = false;
		}
		
		return result;
	}
	
	/**
	 * Writes the shown channel under the same feed-link file name the loader reads, so read flags
	 * persist.
	 */
	private class AsyncRssSaveChannel extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(final Void... args) {
			return mRssStorage.saveRss(Store.generateStoreFileName(mFinalRssInfo.getLink()), mRssTagChannel);
		}
	}
	
}
