/*
 * Shows the rows of the ListMenuInfo from the launching intent. The adapter is bound in onCreate
 * to the initially empty mItemsList; onResume copies the info's rows into that same list and
 * notifies the adapter. Item clicks go to the views handler's shared listener.
 */
package org.fenneto.movement;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.fenneto.movement.helper.Const;

public class ListMenuView extends BaseActivity {
	protected final List<ListItem> mItemsList = new ArrayList<ListItem>();
	
	protected ListMenuAdapter mAdapter;
	protected ListView mListView;
	
	private ListMenuInfo mListMenuInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.list_menu_view);
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		mListMenuInfo = (ListMenuInfo)intent.getSerializableExtra(Const.EXTRA_PARAM_LIST_MENU_INFO);
		
		mListView = (ListView)findViewById(R.id.ListView);
		
		// The adapter keeps mItemsList itself, so onResume must refill this same list instance.
		mAdapter = new ListMenuAdapter(this, mItemsList);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(mApp.getViewsHandler().mOnListItemClickListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Without a ListMenuInfo extra, the list stays empty and the navigation title is not set.
		if(mListMenuInfo != null) {
			// Clearing before adding stops rows being duplicated on every resume.
			mItemsList.clear();
			mItemsList.addAll(mListMenuInfo.getItemsListArray());
			mAdapter.notifyDataSetChanged();
			mTextViewNavi.setText(mApp.getWindowTitle(mListMenuInfo.getWindowTitle()));
		}
	}
}
