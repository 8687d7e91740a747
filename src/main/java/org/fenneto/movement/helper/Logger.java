/*
 * Writes Android log entries under one tag, each prefixed by the class, method and source line
 * where the caller created the Exception it passes in.
 */
package org.fenneto.movement.helper;

import android.util.Log;

public class Logger {

	private final static String TAG = "TZM";

	private static String getMsgText(Exception exc, String msg) {
        StackTraceElement[] aStackTraceElement = exc.getStackTrace();
        StackTraceElement element = aStackTraceElement[0];
        return element.getClassName() + "/" + element.getMethodName() + "(" + element.getLineNumber() + ")" + ", " + 
        	(msg == null ? "" : msg);
	}

    public static void i(Exception exc, String msg) {
    	Log.i(TAG, getMsgText(exc, msg));
    }

    public static void w(Exception exc, String msg) {
    	Log.w(TAG, getMsgText(exc, msg));
    }

    public static void d(Exception exc, String msg) {
    	Log.d(TAG, getMsgText(exc, msg));
    }

    public static void e(Exception exc, String msg) {
    	Log.e(TAG, getMsgText(exc, msg));
    }

    public static void v(Exception exc, String msg) {
    	Log.v(TAG, getMsgText(exc, msg));
    }

    
}
