/*
 * Reaches WallpaperManager and its setStream method by reflection, so this class loads on
 * platforms that lack them. Any failure during the lookup sets isAvailable to false and logs a
 * warning.
 */
package org.fenneto.movement;

import android.content.Context;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.fenneto.movement.helper.Logger;

public class WrapWallpaperManager {
	private Object mObject_WallpaperManager;
	private Method mMethod_setStream;
	private boolean mIsAvailable = true;
	
	public WrapWallpaperManager(Context context) {
		try {
			final Class<?> class_WallpaperManager = Class.forName("android.app.WallpaperManager");
			final Method method_getInstance = class_WallpaperManager.getMethod("getInstance", Context.class);
			
			mObject_WallpaperManager = method_getInstance.invoke(null, context);
			
			mMethod_setStream = mObject_WallpaperManager.getClass().getMethod("setStream", InputStream.class);
			
		} catch (Throwable th) {
			mIsAvailable = false;
			Logger.w(new Exception(), th.toString());
		}
	 }
	
	public boolean isAvailable() {
		return mIsAvailable;
	}
	
	/**
	 * Call only when isAvailable is true; otherwise the stored manager or method may be null, and
	 * the call throws NullPointerException.
	 */
	public void setStream(InputStream data) throws NullPointerException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		mMethod_setStream.invoke(mObject_WallpaperManager, data);
	}
}
