/*
 * Shows a gallery as a grid of thumbnails that fill in as they download. When the device is off
 * Wi-Fi and fewer than three quarters of the images are already stored, it first asks whether to
 * download over mobile data. onCreate fills a list with one null slot per gallery item and hands
 * that same list to the grid adapter, and onResume either shows the warning or starts the
 * downloads. Up to Const.MAX_ASYNC_TASKS downloads start at once, and each success or error
 * callback fills its slot and starts the next index not yet begun. A tap opens the full-image
 * screen, and a long press offers wallpaper and export actions.
 */
package org.fenneto.movement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.fenneto.movement.helper.AlertDlg;
import org.fenneto.movement.helper.Const;
import org.fenneto.movement.helper.Logger;
import org.fenneto.movement.helper.Store;
import org.fenneto.movement.net.AsyncDownloaderBitmap;
import org.fenneto.movement.net.ImageDownloadData;
import org.fenneto.movement.net.OnDownloaderBitmapListener;

public class FinalGalleryView1 extends BaseActivity
{
	private FinalGalleryInfo mGalleryInfo;
	private GridView mGridView;
	private FinalGalleryAdapter1 mAdapter;
	/**
	 * Shared with the adapter: one slot per gallery item, in gallery order; a slot holds null
	 * until its image or the fallback image arrives.
	 */
	private final List<Bitmap> mBitmapsArray = new ArrayList<Bitmap>();
	/**
	 * Indexes whose download has been started, in start order; because indexes start in sequence
	 * from 0, its size is the next index to start.
	 */
	private final List<Integer> mDownloadImageList = new ArrayList<Integer>(); 
	private AlertDialog mAlertDlg;
	/**
	 * Static, so every instance shares one sample size; onCreate sets it from the screen density,
	 * and it is passed with each download request.
	 */
	private static final BitmapFactory.Options mBmpOptions = new BitmapFactory.Options();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.final_gallery_view_v1);
		super.onCreate(savedInstanceState);
		// Restore Gallery Info
		mGalleryInfo = (FinalGalleryInfo)this.getIntent().getSerializableExtra(Const.EXTRA_PARAM_GALLERY_INFO);
		// Set Adapter
		mGridView = (GridView)findViewById(R.id.GridView);
		// Pre-sizing the list lets callbacks replace slots by index in whatever order downloads
		// finish.
		int count = mGalleryInfo.size();
		for(int i = 0; i < count; i++)
		{
			mBitmapsArray.add(null);
		}
		mAdapter = new FinalGalleryAdapter1(this, mBitmapsArray);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(mOnGridViewClickListener);
		registerForContextMenu(mGridView);
		setBitmapOptions();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Set Gallery Title
		mTextViewNavi.setText( mApp.getWindowTitle(mGalleryInfo.getWindowTitle()));
		// This runs on every resume, so coming back to the screen either restarts the downloads
		// from index 0 or shows the warning again.
		if(isNeedToShowWarningDownload())
		{
			mAlertDlg = AlertDlg.show(this, getString(R.string.warning), getString(R.string.download_big_data_warning), getString(R.string.yes), getString(R.string.no), mOnClickYesDownloadByMobile, mOnClickNoDownloadByMobile);			
		}
		else
		{
			startDownloadImages();
		}
	}
	
	@Override
	protected void onPause()
	{		
		super.onPause();
		// Dismissing here keeps the dialog from outliving the window; onResume shows it again if
		// it is still needed.
		if(mAlertDlg != null)
		{
			mAlertDlg.dismiss();
			mAlertDlg = null;
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterForContextMenu(mGridView);
	}

	/**
	 * Returns true only when Wi-Fi is neither connected nor connecting and one of these holds:
	 * external storage is not mounted, the store folder does not exist, or under 75% of the
	 * gallery's images are found there under their generated store file names.
	 */
	private boolean isNeedToShowWarningDownload()
	{
		boolean result = false;
		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		if(!isWifi)
		{
			// Now we need to check the external storage
			if(App.isExternalStorageMounted())
			{
				File path = Store.getPathToExternalStorage();
				if(path.exists())
				{
					// Only image files directly in the store folder pass the filter, so other
					// files never count toward the stored share.
					String[] files = path.list(mFilenameFilter);
					int count = mGalleryInfo.size();
					int fileCounter = 0;
					for(int i = 0; i < count; i++)
					{
						FinalGalleryItem item = mGalleryInfo.getItem(i);
						String storeFileName = Store.generateStoreFileName(item.getImgFileName());
						// The break makes each gallery item count at most once.
						for(String file : files)
						{
							if(file.equals(storeFileName))
							{
								fileCounter++;
								break;
							}
						}
					}
					// For example, 7 of 10 stored is under 75%, so the warning shows; 8 of 10 is
					// not, and neither is a gallery with no items.
					if(fileCounter*100 < count*75) // if less than 75% is already stored => show the warning
					{
						result = true;
					}
				}
				else
				{
					result = true;
				}
			}
			else
			{
				result = true;
			}
		}
		return result;
	}

	private void setBitmapOptions()
	{
		switch(mApp.getDensityDpi())
		{
			case DisplayMetrics.DENSITY_LOW:
				// BitmapFactory shrinks each dimension by the sample size, so 8 decodes one eighth
				// of the width and height, against one quarter for 4.
				mBmpOptions.inSampleSize = 8;
				break;
			default:
				mBmpOptions.inSampleSize = 4;
				break;
		}
		
	}
	
	private void startDownloadImages()
	{
		// Clearing first makes every call restart the chain from index 0.
		mDownloadImageList.clear();
		int count = mGalleryInfo.size();
		//XXX: needs to check java.lang.OutOfMemoryError
		if(count > Const.MAX_ASYNC_TASKS)
		{
			count = Const.MAX_ASYNC_TASKS;
		}
		// Only the first batch starts here; with a cap of 5 and 20 items, indexes 0 to 4 start now
		// and each completion starts the next, 5 through 19.
		for( int i = 0; i < count; i++)
		{
			executeDownloadImage(i);
		}
	}
		
	/**
	 * The index is recorded only after execute returns; if creating or executing the task throws,
	 * it stays unrecorded and the next completion tries the same index again.
	 */
	private void executeDownloadImage(int index)
	{
		try
		{
			FinalGalleryItem galleryItem = mGalleryInfo.getItem(index);
			AsyncDownloaderBitmap asyncDownloaderBitmap  = new AsyncDownloaderBitmap(this, mOnDownloaderBitmapListener);
			asyncDownloaderBitmap.execute(new ImageDownloadData(index, galleryItem.getImgFileName(), mBmpOptions, true), false);
			mDownloadImageList.add(index);
		}
		catch(Throwable th)
		{
			Logger.e(new Exception(), th.toString());
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.gallery_image_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		boolean result = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();		
		int index = info.position; // index in the List
		// The menu position is the grid position, and the grid's list holds one slot per gallery
		// item in the same order, so it selects the matching gallery item.
		switch(item.getItemId()) {
			case R.id.MenuItemSetAsWallpaper:
				mApp.setImageAsWallpaper(this, mGalleryInfo.getItem(index));
				break;
			case R.id.MenuItemExportImageToSD:
				mApp.imageExportToSD(this, mGalleryInfo.getItem(index));
				break;
			default:
				result = super.onContextItemSelected(item);								
		}
		return result;
	}
	
	/**
	 * Yes accepts mobile data and starts the downloads; No closes the screen.
	 */
	private final DialogInterface.OnClickListener mOnClickYesDownloadByMobile = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			startDownloadImages();
		}
	};
	
	private final DialogInterface.OnClickListener mOnClickNoDownloadByMobile = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			finish();
		}
	};
	
	private final FilenameFilter mFilenameFilter = new FilenameFilter() 
	{
		@Override
		public boolean accept(File dir, String filename) 
		{
			boolean result = false;
			// The folder check compares absolute paths, and the extension test is
			// case-insensitive, so PHOTO.JPG counts.
			if(dir.getAbsolutePath().equals(Store.getPathToExternalStorage().getAbsolutePath()))
			{
				String fname = filename.toLowerCase();
				if(fname.endsWith(".jpg") || fname.endsWith(".jpeg") || fname.endsWith(".png"))
				{
					result = true;
				}
			}	
			return result;
		}		
	};
	
	private final AdapterView.OnItemClickListener mOnGridViewClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// The image screen gets the whole gallery plus the tapped position, not a single item.
			Intent cI = new Intent(FinalGalleryView1.this,FinalGalleryImageView.class);
			cI.putExtra(Const.EXTRA_PARAM_GALLERY_INFO, mGalleryInfo);
			cI.putExtra(Const.EXTRA_PARAM_INDEX, position);
			startActivity(cI);
		}
	};

	private final OnDownloaderBitmapListener mOnDownloaderBitmapListener = new OnDownloaderBitmapListener()
	{
		@Override
		public void onAsyncDownloadBitmapSuccess(ImageDownloadData data, Bitmap bmp)
		{
			// Once the screen is finishing, results are dropped and no further download starts,
			// which ends the chain.
			if(!FinalGalleryView1.this.isFinishing())
			{
				try
				{
					if(bmp == null)
					{
						// A null bitmap is replaced by the no_image drawable so the cell still
						// shows something.
						bmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
					}
				}
				catch (Throwable th)
				{
					Logger.e(new Exception(), th.toString());
				}
				if(bmp != null)
				{
					//XXX: needs to use temporary cache
					mBitmapsArray.remove(data.mIndex);
					mBitmapsArray.add(data.mIndex, bmp);
					mAdapter.notifyDataSetChanged();
				}
				// Download next image
				int count = mDownloadImageList.size();
				// Starts the next unstarted index; in a 10-item gallery, once 10 indexes have
				// started, nothing more runs.
				if(count < mGalleryInfo.size()) 
				{
					executeDownloadImage(count);
				}
			}
		}

		@Override
		public void onAsyncDownloadBitmapError(ImageDownloadData data)
		{
			if(!FinalGalleryView1.this.isFinishing())
			{
				// An error takes the same path as a null success: the slot gets the no_image
				// drawable and the chain moves on.
				Bitmap bmp = null;
				try
				{
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
				}
				catch (Throwable th)
				{
					Logger.e(new Exception(), th.toString());
				}
				if(bmp != null)
				{
					//XXX: needs to use temporary cache
					mBitmapsArray.remove(data.mIndex);
					mBitmapsArray.add(data.mIndex, bmp);
					mAdapter.notifyDataSetChanged();
				}
				// Download next image
				int count = mDownloadImageList.size();
				if(count < mGalleryInfo.size()) 
				{
					executeDownloadImage(count);
				}
			}
		}// onAsyncDownloadBitmapError()

		// A cancelled download neither fills its slot nor starts another, so that slot stays
		// empty.
		@Override
		public void onAsyncDownloadBitmapCancelled()
		{
		}
	};
		
	@Override
	public boolean onSearchRequested()
	{
	    // Returning false stops the search key from opening search on this screen.
	    return false;
	}
}
