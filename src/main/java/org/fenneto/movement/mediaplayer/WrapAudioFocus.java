/*
 * Wraps AudioManager audio focus behind an app-level listener and its own constants, and refuses
 * to load below API level 8 through a static check. A caller requests focus with its listener. The
 * wrapped system listener maps each focus-change code to the class's own constants before
 * forwarding it. Abandoning passes the same system listener instance, so the system can match it
 * to the earlier request.
 */
package org.fenneto.movement.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class WrapAudioFocus {

	private final static int ANDROID_SDK_VERSION = Build.VERSION.SDK_INT;
	// Audio focus requires API level 8; loading this class fails on older systems
	static {
		if(ANDROID_SDK_VERSION < Build.VERSION_CODES.FROYO)
			throw new RuntimeException();
	}
	
	/**
	 * These are the codes passed to the wrapped listener; the switch below maps system codes onto
	 * them rather than forwarding the system values.
	 */
	public static final int AUDIOFOCUS_GAIN = 1;
	public static final int AUDIOFOCUS_LOSS = 2;
	public static final int AUDIOFOCUS_LOSS_TRANSIENT = 3;
	public static final int AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK = 4;
	
	public static final int AUDIOFOCUS_REQUEST_FAILED = 0;
	public static final int AUDIOFOCUS_REQUEST_GRANTED = 1;
	
    public interface OnAudioFocusChangeListenerWrap {
        void onAudioFocusChange(int focusChange);
    }
	
	private final AudioManager mAudioManager;
    /**
     * This is set by requestAudioFocus; until then it is null, and focus changes are dropped.
     */
    private OnAudioFocusChangeListenerWrap mOnAudioFocusChangeListenerWrap;
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Codes other than the four listed are ignored.
            switch (focusChange) {
	            case AudioManager.AUDIOFOCUS_GAIN:
	            	if(mOnAudioFocusChangeListenerWrap != null)
	            		mOnAudioFocusChangeListenerWrap.onAudioFocusChange(AUDIOFOCUS_GAIN);
	            	break;
	            case AudioManager.AUDIOFOCUS_LOSS:
	            	if(mOnAudioFocusChangeListenerWrap != null)
	            		mOnAudioFocusChangeListenerWrap.onAudioFocusChange(AUDIOFOCUS_LOSS);
	            	break;
	            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	            	if(mOnAudioFocusChangeListenerWrap != null)
	            		mOnAudioFocusChangeListenerWrap.onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT);
	            	break;
	            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	            	if(mOnAudioFocusChangeListenerWrap != null)
	            		mOnAudioFocusChangeListenerWrap.onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
	            	break;
            }
        }
    };
	
    // Calling this loads the class and so runs the API level check
    public static void checkAvailable(){
    };
    
	/**
	 * Constructing an instance requires the class to load, so it fails below API level 8.
	 */
	public WrapAudioFocus(Context context){
		mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public boolean requestAudioFocus(OnAudioFocusChangeListenerWrap listener){
		mOnAudioFocusChangeListenerWrap = listener;
		
		// Requests lasting focus on the music stream. The listener is stored first so that a
		// change delivered right after the request finds it.
		int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, 
				AudioManager.AUDIOFOCUS_GAIN);
		return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	}

	public boolean abandonAudioFocus(){
		// The same listener instance given at request time identifies which request the system
		// drops.
		int result = mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
		return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	}

	
}
