/*
 * Shows a gallery in a horizontal Gallery widget whose adapter is built straight from the gallery
 * info; a tap opens the full-image screen with the gallery and the tapped position.
 */
package org.fenneto.movement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import org.fenneto.movement.helper.Const;

@Deprecated
public class FinalGalleryView2 extends BaseActivity
{
	private FinalGalleryInfo mGalleryInfo;
	private Gallery mGalleryView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.final_gallery_view_v2);
		super.onCreate(savedInstanceState);
		// Restore Gallery Info
		mGalleryInfo = (FinalGalleryInfo)this.getIntent().getSerializableExtra(Const.EXTRA_PARAM_GALLERY_INFO);
		// Set Adapter
		mGalleryView = (Gallery)findViewById(R.id.GalleryView);
		// No downloads start here; the adapter receives the gallery info itself instead of a list
		// of bitmaps.
		mGalleryView.setAdapter(new FinalGalleryAdapter2(this, mGalleryInfo));		
		mGalleryView.setOnItemClickListener(mGalleryCliclListener);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Set Title
		mTextViewNavi.setText( mApp.getWindowTitle(mGalleryInfo.getWindowTitle()));
	}
	
	private final AdapterView.OnItemClickListener mGalleryCliclListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			Intent cI = new Intent(FinalGalleryView2.this,FinalGalleryImageView.class);
			cI.putExtra(Const.EXTRA_PARAM_GALLERY_INFO, mGalleryInfo);
			cI.putExtra(Const.EXTRA_PARAM_INDEX, position);
			startActivity(cI);
		}
	};
	
	@Override
	public boolean onSearchRequested()
	{
	    // Returning false stops the search key from opening search here.
	    return false;
	}
}
