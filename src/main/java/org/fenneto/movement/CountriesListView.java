/*
 * Shows the list of countries. A tap saves the country's language code to the settings and
 * finishes with RESULT_BACK_TO_SPLASH_SCREEN. The intent's mode extra chooses between two layouts:
 * first-run mode keeps the intro texts and hides the navigation title, while settings mode hides
 * the intro texts and shows a titled navigation bar. Typing or the search menu item starts a local
 * search. The static mCloseFromSearchable flag lets the activity close itself on resume, and
 * onCreate and onDestroy clear it.
 */
package org.fenneto.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.fenneto.movement.helper.Const;
import org.fenneto.movement.helper.Logger;

/**
 * @class CountriesListView - List of countries. Stores the language code of the selected
 * country in settings and returns to the caller activity.
 *
 */
public class CountriesListView extends BaseActivity {
    public  static String        mSelectedCountryLangCode;

    public  static final int     MODE_RUN_FIRST    = 1;
    public  static final int     MODE_RUN_SETTINGS = 2;

    public static boolean mCloseFromSearchable = false;

    private ArrayAdapter<String> mAdapter;
    private ListView             mListView;
    private int                  mModeRun = MODE_RUN_FIRST;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with these
        // views already in place.
        setContentView(R.layout.countries_list_view);

        super.onCreate(savedInstanceState);

        // A missing extra means first-run mode.
        mModeRun = getIntent().getIntExtra(Const.EXTRA_PARAM_MODE_RUN, MODE_RUN_FIRST);

        mListView = (ListView) findViewById(R.id.ListView);

        // From settings the three intro texts are hidden, so only the list remains.
        if(mModeRun == MODE_RUN_SETTINGS) {
            TextView textView1 = (TextView) findViewById(R.id.TextView01);
            TextView textView2 = (TextView) findViewById(R.id.TextView02);
            TextView textView3 = (TextView) findViewById(R.id.TextView03);
            textView1.setVisibility(View.GONE);
            textView2.setVisibility(View.GONE);
            textView3.setVisibility(View.GONE);
        }

        String[] itemsList = getResources().getStringArray(R.array.countries_name_array);
            
        mAdapter = new ArrayAdapter<String>(this, R.layout.list_item_countries, itemsList);
            
        mListView.setAdapter(mAdapter);
            
        mListView.setOnItemClickListener(mOnListItemClickListener);
        // Typed keys start a local search, the same as the search menu item does.
        setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
        mCloseFromSearchable = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        switch(mModeRun) {
            case MODE_RUN_FIRST:
                mTextViewNavi.setVisibility(View.GONE);
                break;
            case MODE_RUN_SETTINGS:
                mTextViewNavi.setText(mApp.getWindowTitle(getString(R.string.country_list_view_select_country)));
                break;
        }

        // Checked after the title is set up. A set flag ends the activity at once with the same
        // result as a selection.
        if(CountriesListView.mCloseFromSearchable) {
            finishWithBackToSplashScreen();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a later instance does not close itself on its first resume.
        mCloseFromSearchable = false;
    }

    private final AdapterView.OnItemClickListener mOnListItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                 // The codes array must line up with the names array by position: tapping row 3
                 // takes the fourth code. A shorter codes array throws, which is caught and
                 // logged, and the activity stays open.
                 String[] countriesCode = getResources().getStringArray(R.array.countries_code_array);
                 String countryLangCode = countriesCode[position];
                 
                 mApp.getSettings().setCountryLangCode(countryLangCode);
                 
                 finishWithBackToSplashScreen();
            } 
            catch (Throwable t) {
                Logger.e(new Exception(), t.toString());
            }
        }
    };

    private void finishWithBackToSplashScreen() {
            Intent result = new Intent();
            // The caller receives RESULT_BACK_TO_SPLASH_SCREEN both for a selection and for a close
            // on resume. After a selection, the country code has already been saved.
            setResult(Const.RESULT_BACK_TO_SPLASH_SCREEN, result);
            finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.countries_list_view_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.MenuItemSearch:
                onSearchRequested();
                break;
            default:
                // Items other than search go to the base class, and its answer is returned.
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

}
