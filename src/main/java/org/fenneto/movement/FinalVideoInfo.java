/*
 * Final-screen data of type TYPE_FINAL_VIDEO that carries a single video id.
 */
package org.fenneto.movement;

import java.io.Serializable;

public class FinalVideoInfo extends FinalBaseInfo implements Serializable {
	private static final long serialVersionUID = 4019870440995253308L;
	
	private String mVideoId;
	
	public FinalVideoInfo() {
		super(FinalBaseInfo.TYPE_FINAL_VIDEO);
	}
	
	public void setVideoId(String videoId) {
		mVideoId = videoId;
	}
	
	public String getVideoId() {
		return mVideoId;
	}
}
