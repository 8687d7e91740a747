/*
 * One gallery image entry, holding the file name that the adapters and the viewer use to find its
 * bitmap.
 */
package org.fenneto.movement;

import java.io.Serializable;

public class FinalGalleryItem extends FinalBase implements Serializable {
	
	private String mImgFileName;
	private static final long serialVersionUID = 2860069277445850386L;
	
	public FinalGalleryItem() {
		super();
	}
	
	public void setImgFileName(String imgFileName) {
		mImgFileName = imgFileName;
	}
	
	public String getImgFileName() {
		return mImgFileName;
	}

}
