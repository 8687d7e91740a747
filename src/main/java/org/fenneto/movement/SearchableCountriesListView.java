package org.fenneto.movement;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.fenneto.movement.helper.Logger;

/**
 * Shows the countries whose names contain the search text. A click stores the matching country
 * code and closes back to the country list.
 */
public class SearchableCountriesListView extends BaseActivity {
    // list items displayed to user
    private final List<String> mItemsListText = new ArrayList<String>();
    // list of indices of found items in the resource array
    private final List<Integer> mItemsListIndices = new ArrayList<Integer>();
    // main list view
    private ListView mListView;
    // main list adapter
    private ArrayAdapter<String> mAdapter;
    // true if the search found any items
    private boolean mIsSearchResult = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.countries_list_view);
        super.onCreate(savedInstanceState);

        mListView = (ListView) findViewById(R.id.ListView);

        // hide text views here
        final TextView textView1 = (TextView) findViewById(R.id.TextView01);
        final TextView textView2 = (TextView) findViewById(R.id.TextView02);
        final TextView textView3 = (TextView) findViewById(R.id.TextView03);

        textView1.setVisibility(View.GONE);
        textView2.setVisibility(View.GONE);
        textView3.setVisibility(View.GONE);

        // The adapter and click handler are set only when something matched; otherwise the list
        // stays empty.
        mIsSearchResult = false;
        final Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // retrieves search text
            final String query = intent.getStringExtra(SearchManager.QUERY);
            // An empty query matches every country, because contains("") is always true.
            if (query != null) {
                // search and if result found, return true
                mIsSearchResult = doSearch(query.toLowerCase());
            }
        }

        if (mIsSearchResult) {
            // create the adapter
            mAdapter = new ArrayAdapter<String>(this, R.layout.list_item_countries, mItemsListText);
            // set the adapter
            mListView.setAdapter(mAdapter);
            // set the handler for selecting a list item
            mListView.setOnItemClickListener(mOnListItemClickListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // set navigation text depending on search result
        if (mIsSearchResult) {
            mTextViewNavi.setText(R.string.search_navi_text);
        } else {
            mTextViewNavi.setText(R.string.search_no_result);
        }
    }

    // search implementation
    private boolean doSearch(final String query) {
        // get items list from resources
        final String[] itemsList = getResources().getStringArray(R.array.countries_name_array);
        final int count = itemsList.length;
        for (int i = 0; i < count; i++) {
            // convert current element to lower case
            final String itemLowerCase = itemsList[i].toLowerCase();
            final boolean isContain = itemLowerCase.contains(query);
            if (isContain) {
                // current element has found
                // save found item
                mItemsListText.add(itemsList[i]);
                mItemsListIndices.add(Integer.valueOf(i));
            }
        }
        // if no one element was found
        final boolean isFound = mItemsListText.size() > 0;
        if (!isFound) {
            // show toast
            Toast.makeText(getBaseContext(), getText(R.string.search_no_result), Toast.LENGTH_LONG).show();
        }
        return isFound;
    }

    // main list event handler
    private final AdapterView.OnItemClickListener mOnListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            try {
                // get the real country code
                final String[] countriesCode = getResources().getStringArray(R.array.countries_code_array);
                // Maps the clicked position back to its resource index. countries_code_array must
                // use the same order as countries_name_array, or the wrong code is saved.
                final String countryLangCode = countriesCode[mItemsListIndices.get(position)];

                // save the country language code
                mApp.getSettings().setCountryLangCode(countryLangCode);

                // return to main view
                finishWithOk();
            } catch (final Throwable th) {
                Logger.e(new Exception(), th.toString());
            }
        }
    };

    private void finishWithOk() {
        // need for main activity 'onResume'
        CountriesListView.mCloseFromSearchable = true;
        // return to main view
        finish();
    }
}
