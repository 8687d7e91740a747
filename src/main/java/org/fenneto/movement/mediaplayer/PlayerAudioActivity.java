/*
 * Streams audio from a URL. onCreate shows the URL, wires a MediaController to this activity as
 * its MediaPlayerControl, asks for audio focus where the wrapper is available, and starts
 * preparing a MediaPlayer asynchronously. Playback starts only in the prepared callback. After
 * that, the controller's buttons call start, pause, seekTo and the getters here, which all forward
 * to the same player. A loss of focus pauses playback, and player errors are logged and shown as a
 * toast. onDestroy gives up focus and then releases the player.
 */
package org.fenneto.movement.mediaplayer;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import org.fenneto.movement.R;
import org.fenneto.movement.helper.Const;
import org.fenneto.movement.helper.Logger;

/**
 * Plays the audio enclosure whose URL comes in the extra {@link Const#EXTRA_PARAM_AUDIO_URL}, with
 * the player's controls under the URL.
 */
public class PlayerAudioActivity extends Activity implements MediaController.MediaPlayerControl {
	/**
	 * Set once at class load. It is true only if WrapAudioFocus.checkAvailable completed without
	 * throwing, so the focus wrapper is used only where it loads.
	 */
	private static final boolean mIsWrapAudioFocus;
	
	private MediaPlayer mMediaPlayer;
	private MediaController mMediaController;
	private WrapAudioFocus mWrapAudioFocus;
	
	static {
		boolean b;
		// Any Throwable, including a linkage error, counts as unavailable.
		try {
			WrapAudioFocus.checkAvailable();
			b = true;
		} catch (Throwable e) {
			b = false;
		}
		mIsWrapAudioFocus = b;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_video_view);
		
		final String url = getIntent().getStringExtra(Const.EXTRA_PARAM_AUDIO_URL);
		((TextView)findViewById(R.id.TxtViewUrl)).setText(url);
		
		mMediaController = new MediaController(this);
		mMediaController.setMediaPlayer(this);
		// The controls attach to the main layout of player_video_view.
		mMediaController.setAnchorView(findViewById(R.id.LinLayoutMainPlayer));
		
		if(mIsWrapAudioFocus) {
			mWrapAudioFocus = new WrapAudioFocus(this);
			mWrapAudioFocus.requestAudioFocus(mOnAudioFocusChangeListener);
		}
		
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
		mMediaPlayer.setOnErrorListener(mOnErrorListener);
		try {
			mMediaPlayer.setDataSource(url);
			// prepareAsync returns at once; playback begins only when mOnPreparedListener runs
			// after the stream is ready.
			mMediaPlayer.prepareAsync();
		} catch(Throwable th) {
			Logger.e(new Exception(), th.toString());
			Toast.makeText(getBaseContext(), getText(R.string.mediaplayer_failed), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mWrapAudioFocus != null) {
			mWrapAudioFocus.abandonAudioFocus();
		}
		// The player is released last, after focus is given up; no method here may touch it
		// afterwards.
		mMediaPlayer.release();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mMediaController.show();
		// Any touch shows the controls; returning false leaves the event unconsumed.
		return false;
	}
	
	private final MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			mp.start();
			mMediaController.show();
		}
	};
	
	private final MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Logger.e(new Exception(), "MediaPlayer error " + what + ", " + extra);
			Toast.makeText(getBaseContext(), getText(R.string.mediaplayer_error), Toast.LENGTH_LONG).show();
			// Returning true tells MediaPlayer the error is handled, so it does not go on to call
			// a completion listener.
			return true;
		}
	};
	
	private final WrapAudioFocus.OnAudioFocusChangeListenerWrap mOnAudioFocusChangeListener = new WrapAudioFocus.OnAudioFocusChangeListenerWrap() {
		public void onAudioFocusChange(int focusChange) {
			// Any change other than a gain, whether a transient or a permanent loss, pauses
			// playback; regaining focus does not resume it.
			if(focusChange != WrapAudioFocus.AUDIOFOCUS_GAIN && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		}
	};
	
	public void start() {
		mMediaPlayer.start();
	}
	
	public void pause() {
		mMediaPlayer.pause();
	}
	
	public int getDuration() {
		return mMediaPlayer.getDuration();
	}
	
	public int getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}
	
	public void seekTo(int pos) {
		mMediaPlayer.seekTo(pos);
	}
	
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}
	
	public int getBufferPercentage() {
		// Buffering is not tracked, so the controller shows no buffered part.
		return 0;
	}
	
	/**
	 * The controller offers pause and both seek directions for any stream.
	 */
	public boolean canPause() {
		return true;
	}
	
	public boolean canSeekBackward() {
		return true;
	}
	
	public boolean canSeekForward() {
		return true;
	}
	
	public int getAudioSessionId() {
		return mMediaPlayer.getAudioSessionId();
	}
}
