/*
 * Keeps a list of map markers for an ItemizedOverlay. addOverlay appends a marker and calls
 * populate, and the overlay then reads the items back by index through size and createItem. A tap
 * looks up the same index and opens an alert dialog, built on the stored context, showing the
 * item's title and snippet.
 */
package org.fenneto.movement;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's markers, all drawn with one drawable. A tap on a marker shows its title and message.
 */
public class FinalMapItemizedOverlay extends ItemizedOverlay<OverlayItem>
{
	private final List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private final Context mContext;
	
	public FinalMapItemizedOverlay(Drawable defaultMarker, Context context)
	{
		// boundCenterBottom sets the drawable's bounds so the bottom centre of the image sits on
		// the marker's point.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
	}
	
	public void addOverlay(OverlayItem overlay)
	{
		mOverlays.add(overlay);
		// populate must follow every change to the list so the overlay re-reads size and
		// createItem; without it the new marker is neither drawn nor tappable.
		populate();
	}
	
	@Override
	protected OverlayItem createItem(int i)
	{
		return mOverlays.get(i);
	}
	
	@Override
	public int size()
	{
		return mOverlays.size();
	}
	
	@Override
	protected boolean onTap(int index)
	{
		OverlayItem item = mOverlays.get(index);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(item.getTitle());
		dialog.setMessage(item.getSnippet());
		dialog.show();
		// Returning true marks the tap as handled.
		return true;
	}
}
