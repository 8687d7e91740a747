/*
 * Keeps at most one app-wide loading dialog in a static field. show first dismisses any current
 * dialog, then opens an indeterminate, cancelable progress dialog with the loading text; hide
 * dismisses it and clears the field.
 */
package org.fenneto.movement.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.fenneto.movement.R;

public class WaitingDlg {

	private static ProgressDialog mWaitingDialog;
	
	/**
	 * Consumes Search on key-down. Back is left to the cancelable dialog, so Back runs the cancel
	 * listener.
	 */
	private static final DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener(){
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
			switch(event.getAction()){
				case KeyEvent.ACTION_DOWN:
					switch (keyCode){
						case KeyEvent.KEYCODE_SEARCH: return true;
					}
					break;
			}
			return false;
		}
	};
	
	public static void show(Context context, DialogInterface.OnCancelListener cancelListener){
		hide();
		
		// The two true arguments make the dialog indeterminate and cancelable.
		mWaitingDialog = ProgressDialog.show(context, "", context.getText(R.string.loading), true, true, cancelListener);
		mWaitingDialog.setOnKeyListener(mOnKeyListener);
	}
	
	public static void hide(){
		if(mWaitingDialog != null){
			mWaitingDialog.dismiss();
			mWaitingDialog = null;
		}
	}
	
}
