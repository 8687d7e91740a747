package org.fenneto.movement;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;
import org.fenneto.movement.helper.Logger;

/**
 * SAX handler that fills the given channel. Text is collected per element and assigned when the
 * element closes. A tag counts as a channel field only while no item is open.
 */
public class RssParser extends DefaultHandler {

    // use when parsing to get the value of the xml-tag
    private final StringBuilder mValueBuilder = new StringBuilder();
    // the current element
    private String mActualElementName;
    // channel object, where all items & info will be put
    private final RssTagChannel mRssTagChannel;
    // the current item
    private RssTagItem mRssTagItem;
    // enclosure of item
    private RssTagEnclosure mEnclosure;

    public RssParser(final RssTagChannel rssTagChannel) {
        mRssTagChannel = rssTagChannel;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        // Every callback catches Throwable and only logs it, so one bad element never aborts the
        // whole parse.
        try {
            super.startElement(uri, localName, qName, attributes);
            // save new local name
            mActualElementName = !TextUtils.isEmpty(qName) ? qName : localName;
            // new item element
            if (mActualElementName.equals("item")) {
                // create new item
                mRssTagItem = new RssTagItem();
            } else if (mActualElementName.equals("enclosure")) {
                // create new enclosure
                mEnclosure = new RssTagEnclosure();
                final int count = attributes.getLength();
                for (int i = 0; i < count; i++) {
                    final String name = attributes.getLocalName(i);
                    final String value = attributes.getValue(i);

                    // Attributes other than url, length and type are ignored.
                    if (name.equals("url")) {
                        mEnclosure.setUrl(value);
                    } else if (name.equals("length")) {
                        // A non-numeric length is logged and left unset; the attributes after it
                        // are still read.
                        try {
                            final long length = Long.parseLong(value);
                            mEnclosure.setLength(length);
                        } catch (final NumberFormatException ex) {
                            Logger.e(new Exception(), ex.toString());
                        }
                    } else if (name.equals("type")) {
                        mEnclosure.setType(value);
                    }
                }
            }
        } catch (final Throwable ex) {
            Logger.e(new Exception(), ex.toString());
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        try {
            super.characters(ch, start, length);

            // Text is only kept while an element is open. Text after a child closes and before the
            // next start tag is dropped.
            if (mActualElementName != null) {
                // SAX may split one text node into several chunks, so they are joined as they
                // come and the whole value is trimmed when the element closes.
                mValueBuilder.append(ch, start, length);
            }
        } catch (final Throwable ex) {
            Logger.e(new Exception(), ex.toString());
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) {
        try {
            super.endElement(uri, localName, qName);

            final String name = !TextUtils.isEmpty(qName) ? qName : localName;

            // no tag name
            if (name == null) {
                return;
            }

            // the currently open tag is closed
            if (mActualElementName != null && mActualElementName.equals(name)) {
                mActualElementName = null;
            }

            // collected value of current tag
            final String value = mValueBuilder.toString().trim();
            // clear builder
            mValueBuilder.setLength(0);
            // reduce capacity of builder
            mValueBuilder.trimToSize();

            // channel
            if (mRssTagItem == null) {
                if (name.equals("title")) {
                    mRssTagChannel.setTitle(value);
                } else if (name.equals("link")) {
                    mRssTagChannel.setLink(value);
                } else if (name.equals("description")) {
                    mRssTagChannel.setDescription(value);
                } else if (name.equals("lastBuildDate")) {
                    mRssTagChannel.setLastBuildDate(value);
                } else if (name.equals("docs")) {
                    mRssTagChannel.setDocs(value);
                } else if (name.equals("language")) {
                    mRssTagChannel.setLanguage(value);
                }
            } else {// item
                if (name.equals("title")) {
                    mRssTagItem.setTitle(value);
                } else if (name.equals("description")) {
                    mRssTagItem.setDescription(value);
                } else if (name.equals("link")) {
                    mRssTagItem.setLink(value);
                } else if (name.equals("pubDate")) {
                    mRssTagItem.setPubDate(value);
                } else if (name.equals("category")) {
                    mRssTagItem.addCategory(value);
                } else if (name.equals("enclosure")) {
                    // Attaches the enclosure built in startElement, then drops the reference so it
                    // is attached once.
                    mRssTagItem.addEnclosure(mEnclosure);
                    mEnclosure = null;
                }

                if (name.equals("item")) {
                    // Items with an empty or missing title are dropped and never reach the
                    // channel.
                    if (!TextUtils.isEmpty(mRssTagItem.getTitle())) {
                        mRssTagChannel.addItem(mRssTagItem);
                    }
                    mRssTagItem = null;
                }
            }
        } catch (final Throwable ex) {
            Logger.e(new Exception(), ex.toString());
        }
    }
}
