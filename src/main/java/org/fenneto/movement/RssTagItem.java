/*
 * Describes a single feed entry: text fields, optional categories and enclosures, and a flag for
 * whether the user has read it. The two lists stay null until their first add, so the count and
 * lookup methods check for null first. Each item is serialized as part of its channel's item list.
 */
package org.fenneto.movement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RssTagItem implements Serializable {

    private static final long serialVersionUID = -175559933308604322L;
    private String mTitle;
    private String mDescription;
    private String mLink;
    private String mPubDate;
    private List<String> mCategoryArray;
    private List<RssTagEnclosure> mEnclosureArray;

    // whether the item was read
    private boolean mWasRead = false;

    /**
     * Overloads rather than overrides Object.equals, so it runs only when the argument's static
     * type is RssTagItem. It compares title, description, link and stored date, and needs all four
     * of this item's fields to be non-null.
     */
    public boolean equals(final RssTagItem rssTagItem) {
        return mTitle.equals(rssTagItem.getTitle()) && mDescription.equals(rssTagItem.getDescription())
                && mLink.equals(rssTagItem.getLink()) && mPubDate.equals(rssTagItem.getPubDate());
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(final String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setLink(final String link) {
        mLink = link;
    }

    public String getLink() {
        return mLink;
    }

    /**
     * Stores the converted result of App.getLocalDateFromInternetDate instead of the raw feed
     * string, so getPubDate returns that converted text.
     */
    public void setPubDate(final String pubDate) {
        mPubDate = App.getLocalDateFromInternetDate(pubDate);
    }

    public String getPubDate() {
        return mPubDate;
    }

    public void addCategory(final String category) {
        if (mCategoryArray == null) {
            mCategoryArray = new ArrayList<String>();
        }
        mCategoryArray.add(category);
    }

    public boolean isEnclosure() {
        return mEnclosureArray != null && mEnclosureArray.size() > 0;
    }

    public void addEnclosure(final RssTagEnclosure enclosure) {
        if (mEnclosureArray == null) {
            // Sized for two because an item usually carries few enclosures.
            mEnclosureArray = new ArrayList<RssTagEnclosure>(2);
        }
        mEnclosureArray.add(enclosure);
    }

    public int getEnclosureCount() {
        return mEnclosureArray != null ? mEnclosureArray.size() : 0;
    }

    /**
     * Returns null when no enclosure was ever added; once the list exists, an out-of-range index
     * throws.
     */
    public RssTagEnclosure getEnclosure(final int index) {
        return mEnclosureArray != null ? mEnclosureArray.get(index) : null;
    }

    public void setWasRead(final boolean wasRead) {
        mWasRead = wasRead;
    }

    public boolean wasRead() {
        return mWasRead;
    }
}
