/*
 * Builds and immediately shows alert dialogs for an activity, each with the app icon, a title and
 * a message. Both methods attach a key listener that consumes the Search key on key-down. They
 * differ in what Back does: the one-button variant dismisses the dialog and finishes the activity,
 * while the two-button variant hands Back to the negative listener when one is given.
 */
package org.fenneto.movement.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.fenneto.movement.R;

public class AlertDlg {

	/**
	 * Shows a one-button dialog. Pressing the button or Back closes it and finishes the activity,
	 * and the Search key is swallowed.
	 */
	public static AlertDialog showWithFinish(final Activity act, String title, String msg, String btnText) {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				act.finish();
			}
		};
	
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
				// Only key-down is handled here; key-up and other actions return false and are
				// left to the dialog.
				switch(event.getAction()){
					case KeyEvent.ACTION_DOWN:
						switch (keyCode){
							case KeyEvent.KEYCODE_SEARCH:
								return true;
							case KeyEvent.KEYCODE_BACK:
								dialog.dismiss();
								act.finish();
								return true;
						}
						break;
				}
				return false;
			}
		};
	
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(title)
		.setMessage(msg)
		.setIcon(R.drawable.icon)
		.setPositiveButton(btnText, onClickListener)
		.setOnKeyListener(onKeyListener);
		
		// show() creates and displays the dialog in one call, and the returned instance lets the
		// caller dismiss it later.
		return builder.show();
	}

	/**
	 * Shows a two-button dialog. Both listeners go straight to the builder, and the dialog closes
	 * after either button is pressed.
	 */
	public static AlertDialog show(Activity act, String title, String msg, String btnTextPos, String btnTextNeg, 
			final DialogInterface.OnClickListener btnPosListener,
			final DialogInterface.OnClickListener btnNegListener) {
		
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
				switch(event.getAction()){
					case KeyEvent.ACTION_DOWN:
						switch (keyCode){
							case KeyEvent.KEYCODE_SEARCH:
								return true;
							case KeyEvent.KEYCODE_BACK:
								if(btnNegListener != null) {
									// Closes the dialog as the negative button does. The listener
									// receives a null dialog and which 0, not
									// DialogInterface.BUTTON_NEGATIVE (-2), so it must not depend
									// on either argument.
									dialog.dismiss();
									btnNegListener.onClick(null, 0);
									return true;
								}
								// With no negative listener, Back is not consumed here, so the
								// dialog's own Back handling applies.
								break;
						}
						break;
				}
				return false;
			}
		};
	
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(title)
		.setMessage(msg)
		.setIcon(R.drawable.icon)
		.setPositiveButton(btnTextPos, btnPosListener)
		.setNegativeButton(btnTextNeg, btnNegListener)
		.setOnKeyListener(onKeyListener);
		
		return builder.show();
	}

}
