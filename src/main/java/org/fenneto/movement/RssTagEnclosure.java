/*
 * A serializable holder for an RSS enclosure's URL, byte length and MIME type, filled through
 * setters; the URL and type have getters, the length only a setter.
 */
package org.fenneto.movement;

import java.io.Serializable;

/**
 * An item's enclosure: the attached file's link, its length in bytes and its MIME type. It is
 * stored with the channel.
 */
public class RssTagEnclosure implements Serializable {

    private static final long serialVersionUID = -2650183452934113877L;
    private String mUrl;
    /**
     * Stays 0 until setLength is called.
     */
    private long mLength;
    private String mType;

    public void setUrl(final String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setLength(final long length) {
        mLength = length;
    }

    public void setType(final String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }
}
