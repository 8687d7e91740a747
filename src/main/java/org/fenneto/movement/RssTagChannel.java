/*
 * Holds one feed channel as a serializable object: the channel's own text fields, a download
 * timestamp and an ordered list of items. The parser fills the text fields through the setters and
 * calls addItem for each finished item that has a title. The storage class writes the whole object
 * after an app version number. The list is created once with the object and never replaced, so
 * items are only ever added.
 */
package org.fenneto.movement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RssTagChannel implements Serializable {

    /**
     * Fixed so that serialized files keep matching while the class shape stays compatible; the
     * storage class separately rejects files written by another app version.
     */
    private static final long serialVersionUID = 5717113725566746686L;
    // items list
    private final List<RssTagItem> mTagItemList = new ArrayList<RssTagItem>();
    // link
    private String mLink;
    // title
    private String mTitle;
    // last build date
    private String mLastBuildDate;
    // docs
    private String mDocs;
    // language
    private String mLanguage;
    // description
    private String mDescription;
    // last run download rss
    private long mLastDownloadDate;

    public void setTitle(final String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setLink(final String link) {
        mLink = link;
    }

    public String getLink() {
        return mLink;
    }

    public void setDescription(final String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setLastBuildDate(final String lastBuildDate) {
        mLastBuildDate = lastBuildDate;
    }

    public String getLastBuildDate() {
        return mLastBuildDate;
    }

    public void setDocs(final String docs) {
        mDocs = docs;
    }

    public String getDocs() {
        return mDocs;
    }

    public void setLanguage(final String language) {
        mLanguage = language;
    }

    public String getLanguage() {
        return mLanguage;
    }

    /**
     * Not set by the parser, so it stays 0 until the caller records a download time.
     */
    public void setLastDownloadDate(final long lastDownloadDate) {
        mLastDownloadDate = lastDownloadDate;
    }

    public long getLastDownloadDate() {
        return mLastDownloadDate;
    }

    public void addItem(final RssTagItem tagItem) {
        mTagItemList.add(tagItem);
    }

    /**
     * Goes straight to the list, so any index outside 0 to getTagItemsCount() - 1 throws
     * IndexOutOfBoundsException.
     */
    public RssTagItem getTagItem(final int index) {
        return mTagItemList.get(index);
    }

    public int getTagItemsCount() {
        return mTagItemList.size();
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter this channel and
     * whatever is saved next.
     */
    public List<RssTagItem> getTagItemList() {
        return mTagItemList;
    }
}
