/*
 * Removes language-specific forum decorations from RSS item titles. The constructor loads
 * per-language string arrays from resources, keyed by language code. prepareRssForumVariables
 * reads the forum flag and the language from the feed info and caches that language's two prefixes
 * and its postfix, and getRssForumPureTitle then strips them from each title. So prepare must run
 * before titles are cleaned; until then, or for a non-forum feed, the fields are null and titles
 * are only trimmed.
 */
package org.fenneto.movement.helper;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.fenneto.movement.ContentDefs;
import org.fenneto.movement.FinalRssInfo;
import org.fenneto.movement.R;

public class RssForum {

	private String mTitlePostFix;
	private String mTitlePreFix1;
	private String mTitlePreFix2;
	
	private final Context mContext;
	/**
	 * Keys are the language codes expected in the feed's language attribute; each array holds
	 * prefix 1, prefix 2 and the postfix, in that order.
	 */
	private final Map<String, String[]> RSS_FORUM_LNG_TITLE_PRE_POST_FIXES = new HashMap<String, String[]>(2);

	public RssForum(Context context) {
		mContext = context;
		
		buildRssForumLngTitlePrePostFixes();
	}
	
	private void buildRssForumLngTitlePrePostFixes() {
		RSS_FORUM_LNG_TITLE_PRE_POST_FIXES.put("ca_en", mContext.getResources().getStringArray(R.array.rss_forum_title_prepostfix_ca_en));
		RSS_FORUM_LNG_TITLE_PRE_POST_FIXES.put("nl", mContext.getResources().getStringArray(R.array.rss_forum_title_prepostfix_nl));
		RSS_FORUM_LNG_TITLE_PRE_POST_FIXES.put("pl", mContext.getResources().getStringArray(R.array.rss_forum_title_prepostfix_pl));
	}
	
	/**
	 * Returns null and logs an error when the language is missing or its array has no element at
	 * the index. For example, an array of length 2 gives null for the postfix at index 2.
	 */
	private String getRssForumTitleFromIndex(String key, int index) {
		String prePostFix = null;
		String[] prePostFixes = RSS_FORUM_LNG_TITLE_PRE_POST_FIXES.get(key);
		
		if((prePostFixes != null) && (prePostFixes.length > index))
			prePostFix = prePostFixes[index];
		else
			Logger.e(new Exception(), "Language: " + key + " not found");
		
		return prePostFix;
	}
	
	private String getRssForumTitlePreFix1(String key) {
		return getRssForumTitleFromIndex(key, 0);
	}
	
	private String getRssForumTitlePreFix2(String key) {
		return getRssForumTitleFromIndex(key, 1);
	}
	
	private String getRssForumTitlePostFix(String key) {
		return getRssForumTitleFromIndex(key, 2);
	}
	
	public boolean prepareRssForumVariables(FinalRssInfo finalRssInfo) {
		boolean isForum = false;
		
	    Boolean forum = (Boolean) finalRssInfo.getAttrValue(ContentDefs.TAG_ATTR_IS_FORUM);
	    String lng = (String) finalRssInfo.getAttrValue(ContentDefs.TAG_ATTR_LNG);

	    // A missing or false forum flag, or an empty language, counts as not a forum.
	    isForum = ((forum != null) && forum && (!TextUtils.isEmpty(lng)));
	    
	    if(isForum) {
	    	mTitlePreFix1 = getRssForumTitlePreFix1(lng);
	    	mTitlePreFix2 = getRssForumTitlePreFix2(lng);
	    	mTitlePostFix = getRssForumTitlePostFix(lng);
	    } else {
	    	// The fields are cleared so that a title from a non-forum feed is not stripped with an
	    	// earlier feed's fixes.
	    	mTitlePreFix1 = null;
	    	mTitlePreFix2 = null;
	    	mTitlePostFix = null;
	    }
	    
		return isForum;
	}
	
	/**
	 * Strips the forum title prefix and postfix of the prepared language from the title.
	 *   
	 * @param fullTitle full title
	 */
	public String getRssForumPureTitle(String fullTitle) {
		String pureTitle = fullTitle;
		boolean isFoundPreFix1 = false;
		if(!TextUtils.isEmpty(mTitlePreFix1)) {
	    	if(pureTitle.startsWith(mTitlePreFix1)) {
	    		pureTitle = pureTitle.substring(mTitlePreFix1.length());
	    		isFoundPreFix1 = true;
	    	}
		}
		
	    // The second prefix is tried only when the first did not match, so at most one prefix is
	    // removed.
	    if(!isFoundPreFix1)
	    	if(!TextUtils.isEmpty(mTitlePreFix2))
	    		if(pureTitle.startsWith(mTitlePreFix2))
	    			pureTitle = pureTitle.substring(mTitlePreFix2.length());

	    if(!TextUtils.isEmpty(mTitlePostFix)) {
	    	// Cutting at the last occurrence also drops everything after it. For example, with
	    	// postfix " - X" the title "A - X (2)" becomes "A".
	    	int index = pureTitle.lastIndexOf(mTitlePostFix);
	    	if(index > -1)
	    		pureTitle = pureTitle.substring(0, index);
	    }
	    
	    // Trimming removes the spaces left around the stripped fixes.
	    return pureTitle.trim();
	}
	
}
