/*
 * Maps three int plugin states to and from WebSettings.PluginState, so callers don't reference the
 * enum directly. The static check throws while the class initializes on older platforms, so any
 * first use fails there.
 */
package org.fenneto.movement;

import android.os.Build;
import android.webkit.WebSettings;

public class WrapWebSettings {
	static {
		// Check Android version, WebSettings.setPluginState() available starting with Android 2.2.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new RuntimeException();
		}
	}
	
	/**
	 * Has no body; calling it only forces class initialization, so a caller can catch the
	 * resulting error to learn whether plugin state is supported.
	 */
	public static void checkAvailable() {}

	public static final int PLUGIN_STATE_OFF = 0;
	public static final int PLUGIN_STATE_ON = 1;
	public static final int PLUGIN_STATE_ON_DEMAND = 2;

	public void setPluginState(WebSettings webSettings, int wrapState) {
		webSettings.setPluginState(wrapStateToNativeState(wrapState));
	}
	
	public int getPluginState(WebSettings webSettings) {
		return nativeStateToWrapState(webSettings.getPluginState());
	}
	
	/**
	 * Any int other than PLUGIN_STATE_ON or PLUGIN_STATE_ON_DEMAND maps to OFF.
	 */
	private WebSettings.PluginState wrapStateToNativeState(int wrapState) {

		WebSettings.PluginState ret = null;
		
		switch (wrapState) {
		case PLUGIN_STATE_ON:
			ret = WebSettings.PluginState.ON;
			break;
		case PLUGIN_STATE_ON_DEMAND:
			ret = WebSettings.PluginState.ON_DEMAND;
			break;
		default:
			ret = WebSettings.PluginState.OFF; // Default state
		}
		
		return ret;
	}
	
	private int nativeStateToWrapState(WebSettings.PluginState nativeState) {
		
		int ret = 0;
		
		switch (nativeState) {
		case ON:
			ret = PLUGIN_STATE_ON;
			break;
		case ON_DEMAND:
			ret = PLUGIN_STATE_ON_DEMAND;
			break;
		default:
			ret = PLUGIN_STATE_OFF; // Default state
		}
		
		return ret;
	}
}
