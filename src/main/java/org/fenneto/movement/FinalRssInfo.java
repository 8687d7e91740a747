/*
 * Carries the link for an RSS screen, tagged with the RSS type in the shared base info.
 */
package org.fenneto.movement;

import java.io.Serializable;

public class FinalRssInfo extends FinalBaseInfo implements Serializable
{
	private static final long serialVersionUID = -175559933308604322L;
	private String mLink;
	
	public FinalRssInfo()
	{
		super(FinalBaseInfo.TYPE_FINAL_RSS);
	}
	
	public void setLink(String link)
	{
		mLink = link;
	}
	
	public String getLink()
	{
		return mLink;
	}
}
