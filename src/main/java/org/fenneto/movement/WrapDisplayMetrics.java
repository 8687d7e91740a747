/*
 * Reads the default display's metrics once, at construction, and exposes density, density dpi and
 * height in pixels. densityDpi is read by reflection, so a platform without that field yields
 * DENSITY_DEFAULT (160) and a logged warning instead of a failure.
 */
package org.fenneto.movement;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;

import org.fenneto.movement.helper.Logger;

public class WrapDisplayMetrics {
	private final DisplayMetrics mDisplayMetrics;
	
	private int mDensityDpi;

	public WrapDisplayMetrics(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mDisplayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		try {
			final Field field_densityDpi = Class.forName("android.util.DisplayMetrics").getField("densityDpi");
			mDensityDpi = field_densityDpi.getInt(mDisplayMetrics);
		} catch (Throwable th) {
			mDensityDpi = DisplayMetrics.DENSITY_DEFAULT;
			Logger.w(new Exception(), th.toString());
		}
	}
	
	public int getDensityDpi() {
		return mDensityDpi;
	}
	
	public float getDensity() {
		return mDisplayMetrics.density;
	}
	
	public int getHeightPixels() {
		return mDisplayMetrics.heightPixels;
	}
}
