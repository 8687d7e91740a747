/*
 * Builds a FinalBaseInfo tree from one XML content document and passes it to the listener. parse()
 * pulls events in a loop and sends start tags, end tags and text to eventStartTag, eventEndTag and
 * eventText, skipping all other event kinds. The first start tag picks which FinalBaseInfo
 * subclass is built. Later start tags add items or set attributes on it, and text fills the fields
 * of the newest item. Three fields carry state from one event to the next: mXmlType holds the root
 * kind, mCurrentTagId the tag whose text is expected, and mPreviousTagId the item that text
 * belongs to. parse() resets them at the start, so one instance can parse several documents in
 * turn, but two parses on the same instance must not overlap.
 */
package org.fenneto.movement;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * ContentParserXml converts a content xml-file into the matching
 * FinalBaseInfo structure and passes it to the listener.
 */
public class ContentParserXml {
    /**
     * Stream over the UTF-8 bytes of the document being parsed. getParser(String) sets it, and
     * parse() closes it after the event loop.
     */
    private InputStream         mInputStream;
    
    /**
     * ID_TAG_NONE means the root tag has not been seen yet. The first START_TAG sets this from the
     * root tag name, and every later tag is treated as a child.
     */
    private int                 mXmlType = ContentDefs.ID_TAG_NONE;
    /**
     * Id of the innermost open tag. Every END_TAG sets it back to ID_TAG_NONE, so text that
     * follows a closing tag matches no case in eventText().
     */
    private int                 mCurrentTagId = ContentDefs.ID_TAG_NONE;
    /**
     * Id of the last item-opening tag (item, geo_point, start_date, end_date), or
     * ID_TAG_FINAL_CAL_EVENT after a calendar root. Unlike mCurrentTagId, it survives end tags, so
     * child text tags can tell which item they belong to.
     */
    private int                 mPreviousTagId = ContentDefs.ID_TAG_NONE;
    /**
     * Result of the current parse. It is null until the root tag creates it, and it is handed to
     * the listener at the end.
     */
    private FinalBaseInfo               mFinalBaseInfo;
    /**
     * Receives the result. When it is null, parse() still runs and the result is dropped.
     */
    private ContentParserListener              mListener;

    public ContentParserXml() {}
    
    /**
     * Must be set before parse() for that parse's result to be delivered.
     */
    public void setListener(ContentParserListener listener) {
        mListener = listener;
    }

    /**
     * Clears all per-document state so that nothing from an earlier parse carries into the next
     * one. parse() calls it first.
     */
    private void resetParseVariables() {
        mXmlType = ContentDefs.ID_TAG_NONE;
        mCurrentTagId = ContentDefs.ID_TAG_NONE;
        mPreviousTagId = ContentDefs.ID_TAG_NONE;
        mFinalBaseInfo = null;
    }

    /**
     * Loads the document text stored under xmlFile through the app's content store, then builds a
     * parser over that text.
     */
    private XmlPullParser getParser(Context context, String xmlFile) throws Exception {
        String content = App.getContentStore().load(xmlFile);
        return getParser(content);
    }

    /**
     * Encodes the text as UTF-8 and parses those bytes with the same encoding, so non-ASCII
     * characters come through unchanged. Namespace awareness makes getName() return the local tag
     * name without any prefix, and that local name is what the tag-name lookups in eventStartTag()
     * receive.
     */
    private XmlPullParser getParser(String content) throws Exception {
        mInputStream = new ByteArrayInputStream(content.getBytes("UTF-8"));

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);

        XmlPullParser parser = factory.newPullParser();
        parser.setInput(mInputStream, "UTF-8");
        return parser;
    }

    /**
     * Parses the document stored under xmlFile, with no inline content.
     */
    public void parse(Context context, String xmlFile) throws Exception {
        parse(context, xmlFile, null);
    }

    /**
     * Uses xmlContent when it is non-null and otherwise loads the stored file. xmlFile is passed
     * on in both cases because a list-menu root is built with it. Exceptions from the parser, from
     * unknown tag names or from number parsing propagate to the caller, and then the listener is
     * not called.
     */
    public void parse(Context context, String xmlFile, String xmlContent) throws Exception {
        resetParseVariables();

        XmlPullParser parser;
        if(xmlContent != null) {
            parser = getParser(xmlContent);
        }
        else {
            parser = getParser(context, xmlFile);
        }

        // The first event is START_DOCUMENT, which falls to the default case. The loop stops at
        // END_DOCUMENT, so each event in between is handled once.
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
          switch (eventType) {
            case XmlPullParser.START_TAG:
              eventStartTag(parser, xmlFile);
              break;
            case XmlPullParser.END_TAG:
              eventEndTag(parser);
              break;
            case XmlPullParser.TEXT:
              eventText(parser);
              break;
            default:
                break;
          }
          eventType = parser.next();
        }
        
        // The listener is called only after the whole document has been read. If the document had
        // no start tag, it receives null, because resetParseVariables() cleared the result.
        if(mInputStream != null) mInputStream.close();
        if(mListener != null) {
            mListener.onResultParse(mFinalBaseInfo);
        }
    }

    /**
     * Handles one start tag. The first start tag of a document is the root and decides the result
     * type, and an unknown root name throws. Each later tag is mapped through convertTagNameToId,
     * and an unknown name there throws too, so any unrecognised tag stops the parse.
     */
    private void eventStartTag(XmlPullParser parser, String xmlFile) throws Exception {
              String tagName = parser.getName();
              if(mXmlType == ContentDefs.ID_TAG_NONE) {
                  // Try convert tag name to xml file type.
                  // If not found throw exception
                  mXmlType = ContentDefs.convertRootTagNameToId(tagName);
                  switch (mXmlType) {
                      case ContentDefs.ID_TAG_NONE:
                          throw new Exception("Tag root name: " + tagName + " not found");
                      case ContentDefs.ID_TAG_LIST_MENU:
                          // The list menu keeps the file name it was parsed from. No other root
                          // type in this switch receives it.
                          mFinalBaseInfo = new ListMenuInfo(xmlFile);
                          break;
                      case ContentDefs.ID_TAG_FINAL_TEXT:
                          mFinalBaseInfo = new FinalTextInfo();
                          break;
                      case ContentDefs.ID_TAG_FINAL_MAP:
                          mFinalBaseInfo = new FinalMapInfo();
                          break;
                      case ContentDefs.ID_TAG_FINAL_GALLERY:
                          mFinalBaseInfo = new FinalGalleryInfo();
                          break;
                      case ContentDefs.ID_TAG_FINAL_VIDEO:
                          mFinalBaseInfo = new FinalVideoInfo();
                          break;
                      case ContentDefs.ID_TAG_FINAL_RSS:
                          mFinalBaseInfo = new FinalRssInfo();
                          break;
                      case ContentDefs.ID_TAG_FINAL_CAL_EVENT:
                          // Lets a title tag directly under a calendar root set the event title
                          // (see ID_TAG_TITLE in eventText()).
                          mPreviousTagId = mXmlType;
                          mFinalBaseInfo = new FinalCalEventInfo();
                          break;
                  }
              }
              else {
                  // Child tags overwrite the current tag id, so text that directly follows this
                  // tag is matched against it.
                  mCurrentTagId = ContentDefs.convertTagNameToId(tagName);
                  switch (mCurrentTagId) {
                      case ContentDefs.ID_TAG_NONE:
                          throw new Exception("Tag name: " + tagName + " not found");
                      case ContentDefs.ID_TAG_ITEM:
                          // Remembers that a list item is open, so that later title and action
                          // text goes to it.
                          mPreviousTagId = mCurrentTagId;
                          // Under any root other than a list menu, an item tag only changes
                          // mPreviousTagId and adds nothing.
                          switch (mFinalBaseInfo.getType()) {
                              case FinalBaseInfo.TYPE_LIST_MENU:
                                  // Add List Item
                                  ((ListMenuInfo)mFinalBaseInfo).addListItem(new ListItem());
                                  break;
                          }
                          
                          break;
                      // Add Map Item
                      case ContentDefs.ID_TAG_GEO_POINT:
                          // Later title, latitude, longitude, message and zoom text goes to the
                          // map item added here.
                          mPreviousTagId = mCurrentTagId;
                          switch (mFinalBaseInfo.getType()) {
                              case FinalBaseInfo.TYPE_FINAL_MAP:
                                  ((FinalMapInfo)mFinalBaseInfo).addItem(new FinalMapItem());
                                  break;
                          }
                          break;

                      // Add Gallery Item or image Text Item
                      case ContentDefs.ID_TAG_IMAGE:
                          // An image tag does not update mPreviousTagId. Its text handler chooses
                          // by info type instead.
                          switch (mFinalBaseInfo.getType()) {
                              // Gallery image attributes are copied as strings. The image file
                              // name comes later, from the tag's text.
                              case FinalBaseInfo.TYPE_FINAL_GALLERY:
                                  FinalGalleryItem galItem = new FinalGalleryItem();
                                  int attrsCnt = parser.getAttributeCount();
                                  for(int i=0; i<attrsCnt; i++) {
                                      String attrName = parser.getAttributeName(i);
                                      String attrVal = parser.getAttributeValue(i);
                                      galItem.setAttr(attrName, attrVal);
                                  }
                                  ((FinalGalleryInfo)mFinalBaseInfo).addItem(galItem);
                                  break;
                                  
                              case FinalBaseInfo.TYPE_FINAL_TEXT:
                                  // In a text document an image becomes a text item whose
                                  // attributes must all be integers. A value such as "120" is
                                  // stored as 120, while a non-numeric value throws
                                  // NumberFormatException out of parse().
                                  FinalTextItem txtItem = new FinalTextItem(FinalTextItem.TYPE_IMAGE);
                                  int attrsCntTxt = parser.getAttributeCount();
                                  for(int i=0; i<attrsCntTxt; i++) {
                                      String attrName = parser.getAttributeName(i);
                                      String attrVal = parser.getAttributeValue(i);
                                      int intVal = Integer.parseInt(attrVal);
                                      txtItem.setAttr(attrName, intVal);
                                  }
                                  ((FinalTextInfo)mFinalBaseInfo).addItem(txtItem);
                                  break;
                          }
                          break;
                      case ContentDefs.ID_TAG_TEXT:
                          // Outside a text document a text tag adds nothing, and its text is
                          // dropped later as well.
                          switch (mFinalBaseInfo.getType()) {
                              // Add Text Item
                              case FinalBaseInfo.TYPE_FINAL_TEXT:
                                  FinalTextItem item = new FinalTextItem(FinalTextItem.TYPE_TEXT);
                                  int attrsCnt = parser.getAttributeCount();
                                  for(int i=0; i<attrsCnt; i++) {
                                      String attrName = parser.getAttributeName(i);
                                      String attrVal = parser.getAttributeValue(i);
                                      // The five flag attributes become Booleans through
                                      // Boolean.parseBoolean, which yields true only for "true" in
                                      // any letter case, so "yes" or "1" is stored as false.
                                      if(    attrName.equals(ContentDefs.TAG_ATTR_BOLD) ||
                                             attrName.equals(ContentDefs.TAG_ATTR_EMAIL) ||
                                             attrName.equals(ContentDefs.TAG_ATTR_FORMAT_VERSION) ||
                                             attrName.equals(ContentDefs.TAG_ATTR_LINK) ||
                                             attrName.equals(ContentDefs.TAG_ATTR_PHONE) ) {
                                          boolean bolVal = Boolean.parseBoolean(attrVal);
                                          item.setAttr(attrName, bolVal);
                                      }
                                      else if(     attrName.equals(ContentDefs.TAG_ATTR_SIZE)) {
                                          int iVal = Integer.parseInt(attrVal);
                                          item.setAttr(attrName, iVal);
                                      }
                                      else {
                                          // Every other attribute keeps its string value.
                                          item.setAttr(attrName, attrVal);
                                      }
                                  }
                                  ((FinalTextInfo)mFinalBaseInfo).addItem(item);
                                  break;
                          }
                          break;
                      case ContentDefs.ID_TAG_BUTTON:
                          // Outside a text document a button tag adds nothing.
                          switch (mFinalBaseInfo.getType()) {
                              // Add Text Item of type button
                              case FinalBaseInfo.TYPE_FINAL_TEXT:
                                  // Button text item. All of its attributes are kept as strings.
                                  FinalTextItem item = new FinalTextItem(FinalTextItem.TYPE_BUTTON);
                                  int attrsCnt = parser.getAttributeCount();
                                  for(int i=0; i<attrsCnt; i++) {
                                      String attrName = parser.getAttributeName(i);
                                      String attrVal = parser.getAttributeValue(i);
                                      item.setAttr(attrName, attrVal);
                                  }
                                  ((FinalTextInfo)mFinalBaseInfo).addItem(item);
                                  break;
                          }
                          break;
                      case ContentDefs.ID_TAG_LINK:
                          switch (mFinalBaseInfo.getType()) {
                              case FinalBaseInfo.TYPE_FINAL_RSS:
                                  // Attributes of the link tag go on the RSS info itself, not on
                                  // an item. Only "forum" is converted to a boolean.
                                  int rssItemAttrsCnt = parser.getAttributeCount();
                                  for(int i=0; i<rssItemAttrsCnt; i++) {
                                      String attrName = parser.getAttributeName(i);
                                      String attrVal = parser.getAttributeValue(i);
                                      // For example, forum="TRUE" stores true and forum="no"
                                      // stores false.
                                      if( attrName.equals(ContentDefs.TAG_ATTR_IS_FORUM)) {
                                          boolean isForum = Boolean.parseBoolean(attrVal);
                                          ((FinalRssInfo)mFinalBaseInfo).setAttr(attrName, isForum);
                                      }
                                      else {
                                          ((FinalRssInfo)mFinalBaseInfo).setAttr(attrName, attrVal);
                                      }
                                  }
                                  break;
                          }
                          break;
                      case ContentDefs.ID_TAG_START_DATE:
                          // Marks the event start, so following date/time tags fill the
                          // start fields.
                          mPreviousTagId = mCurrentTagId;
                          switch (mFinalBaseInfo.getType()) {
                              case FinalBaseInfo.TYPE_FINAL_CAL_EVENT:
                                  // Only the all-day attribute is read. Any other attribute on
                                  // start_date is ignored.
                                  int rssItemAttrsCnt = parser.getAttributeCount();
                                  for(int i=0; i<rssItemAttrsCnt; i++) {
                                      String attrName = parser.getAttributeName(i);
                                      String attrVal = parser.getAttributeValue(i);
                                      if( attrName.equals(ContentDefs.TAG_ATTR_ALL_DAY)) {
                                          boolean isAllDay = Boolean.parseBoolean(attrVal);
                                          ((FinalCalEventInfo)mFinalBaseInfo).setAttr(attrName, isAllDay);
                                      }
                                  }
                                  break;
                          }
                          break;
                      // Calendar event end, following date/time tags set the end values
                      case ContentDefs.ID_TAG_END_DATE:
                          mPreviousTagId = mCurrentTagId;
                          break;
                  }
              }
    }

    /**
     * Leaves mPreviousTagId untouched. After an item closes, a title or action tag that appears
     * before the next item-opening tag still writes to that last item.
     */
    public void eventEndTag(XmlPullParser parser) {
        mCurrentTagId = ContentDefs.ID_TAG_NONE;
    }

    /**
     * Routes text by the current tag id. Most cases then check mPreviousTagId or the result type,
     * and text that fits none of them is dropped. Whitespace between tags also arrives here; under
     * container tags such as item or geo_point, which have no case of their own, it is dropped.
     */
    public void eventText(XmlPullParser parser) throws Exception {
        String text = parser.getText();

        switch (mCurrentTagId) {
            // Applies to every result type, since setWindowTitle is called through the base type.
            case ContentDefs.ID_TAG_WINDOW_TITLE:
                // Set navigation title
                mFinalBaseInfo.setWindowTitle(text);
                break;
            case ContentDefs.ID_TAG_TITLE:
                // The target is chosen by the last item-opening tag: the list item, the map item,
                // or the calendar event itself. After any other tag the title is dropped.
                switch(mPreviousTagId) {
                    // set List Item Title
                    case ContentDefs.ID_TAG_ITEM:
                        // Relies on a list item having been added by its item tag before this
                        // title.
                        ListItem listItem = ((ListMenuInfo)mFinalBaseInfo).getLastItemFromList();
                        listItem.setTitle(text);
                        break;
                        // set Map Item Title
                    case ContentDefs.ID_TAG_GEO_POINT:
                        // Uses the newest map item, which is the one added by the most recent
                        // geo_point tag.
                        FinalMapItem mapItem = ((FinalMapInfo)mFinalBaseInfo).getLastItemFromList();
                        mapItem.setTitle(text);
                        break;
                        // Set Calendar Event Title
                    case ContentDefs.ID_TAG_FINAL_CAL_EVENT:
                        ((FinalCalEventInfo)mFinalBaseInfo).setWindowTitle(text);
                        break;
                }
                break;
                // Set List Item Action
            case ContentDefs.ID_TAG_ACTION:
                // Actions are taken only for list items. In a map or calendar context the text is
                // dropped.
                switch(mPreviousTagId) {
                    case ContentDefs.ID_TAG_ITEM:
                        ListItem listItem = ((ListMenuInfo)mFinalBaseInfo).getLastItemFromList();
                        listItem.setAction(text);
                        break;
                }
                break;
                // Map latitude
            case ContentDefs.ID_TAG_LATITUDE:
                switch(mPreviousTagId) {
                    case ContentDefs.ID_TAG_GEO_POINT:
                        FinalMapItem mapItem = ((FinalMapInfo)mFinalBaseInfo).getLastItemFromList();
                        // Degrees are stored as integer millionths, so 12.5 becomes 12500000. The
                        // cast truncates toward zero, so -0.1234567 becomes -123456.
                        double lat = Double.parseDouble(text);
                        mapItem.setLatitude((int)(lat*1E06));
                        break;
                }
                break;
                // Map longitude
            case ContentDefs.ID_TAG_LONGITUDE:
                switch(mPreviousTagId) {
                    case ContentDefs.ID_TAG_GEO_POINT:
                        FinalMapItem mapItem = ((FinalMapInfo)mFinalBaseInfo).getLastItemFromList();
                        double lon = Double.parseDouble(text);
                        // Uses the same scaling as latitude, so 3.25 becomes 3250000.
                        mapItem.setLongitude((int)(lon*1E06));
                        break;
                }
                break;
                // Map message
            case ContentDefs.ID_TAG_MESSAGE:
                switch(mPreviousTagId) {
                    case ContentDefs.ID_TAG_GEO_POINT:
                        FinalMapItem mapItem = ((FinalMapInfo)mFinalBaseInfo).getLastItemFromList();
                        mapItem.setMessage(text);
                        break;
                }
                break;
                // Map zoom
            case ContentDefs.ID_TAG_ZOOM:
                switch(mPreviousTagId) {
                    case ContentDefs.ID_TAG_GEO_POINT:
                        FinalMapItem mapItem = ((FinalMapInfo)mFinalBaseInfo).getLastItemFromList();
                        // Zoom must be plain integer text. A value such as "12.5", or one with
                        // surrounding whitespace, throws NumberFormatException out of parse().
                        mapItem.setZoom(Integer.parseInt(text));
                        break;
                }
                break;
            case ContentDefs.ID_TAG_IMAGE:
                // If there is no last item, the null check skips the text, so an image's text is
                // used only after its start tag has added an item.
                switch(mFinalBaseInfo.getType()) {
                    case FinalBaseInfo.TYPE_FINAL_GALLERY:
                        FinalGalleryItem galItem = ((FinalGalleryInfo)mFinalBaseInfo).getLastItemFromList();
                        if(galItem != null) {
                            galItem.setImgFileName(text);
                        }
                        break;
                        
                    case FinalBaseInfo.TYPE_FINAL_TEXT:
                        FinalTextItem txtItem = ((FinalTextInfo)mFinalBaseInfo).getLastItemFromList();
                        if(txtItem != null) {
                            // If the text names a known image resource (an id above zero), the
                            // item shows that image. Otherwise the text itself becomes the item's
                            // content.
                            int imgId = ContentDefs.getResIdImage(text);
                            if(imgId > 0){
                                txtItem.setImageResId(imgId);
                            }
                            else {
                                txtItem.setContentText(text);
                            }
                        }
                        break;
                }
                break;
            case ContentDefs.ID_TAG_TEXT:
            // Both text item kinds (text and button tags) take their content text in the same
            // way.
            case ContentDefs.ID_TAG_BUTTON:
                switch(mFinalBaseInfo.getType()) {
                    case FinalBaseInfo.TYPE_FINAL_TEXT:
                        // Writes into the newest text item, which the matching text or button
                        // start tag has just added. In other result types the text is dropped.
                        FinalTextItem item = ((FinalTextInfo)mFinalBaseInfo).getLastItemFromList();
                        if(item != null) {
                            item.setContentText(text);
                        }
                        break;
                }
                break;
                // Set video Id 
            case ContentDefs.ID_TAG_VIDEO_ID:
                switch (mFinalBaseInfo.getType()) {
                    // The video id is taken only under a video root.
                    case FinalBaseInfo.TYPE_FINAL_VIDEO:
                        FinalVideoInfo video = (FinalVideoInfo)mFinalBaseInfo;
                        video.setVideoId(text);
                        break;
                }
                break;
            case ContentDefs.ID_TAG_LINK:
                switch (mFinalBaseInfo.getType()) {
                    // The link text is stored as given, next to any attributes that were set from
                    // the same tag's start.
                    case FinalBaseInfo.TYPE_FINAL_RSS:
                        FinalRssInfo rssObj = (FinalRssInfo)mFinalBaseInfo;
                        rssObj.setLink(text);
                        break;
                }
                break;
                // Set Calendar Event Contetnt Description
            case ContentDefs.ID_TAG_DESC:
                switch (mFinalBaseInfo.getType()) {
                    // The description is stored as raw text and only under a calendar root.
                    case FinalBaseInfo.TYPE_FINAL_CAL_EVENT:
                        FinalCalEventInfo calObj = (FinalCalEventInfo)mFinalBaseInfo;
                        calObj.setDesc(text);
                        break;
                }
                break;
                // Set Calendar Event Time Range Start or End
            case ContentDefs.ID_TAG_YEAR:
                switch (mFinalBaseInfo.getType()) {
                    case FinalBaseInfo.TYPE_FINAL_CAL_EVENT:
                        FinalCalEventInfo calObj = (FinalCalEventInfo)mFinalBaseInfo;
                        // Start or end is chosen by whichever of start_date or end_date was
                        // opened last. Under any other previous tag the value is dropped.
                        switch(mPreviousTagId) {
                            case ContentDefs.ID_TAG_START_DATE:
                                calObj.setStartYear(Integer.parseInt(text));
                                break;

                            case ContentDefs.ID_TAG_END_DATE:
                                calObj.setEndYear(Integer.parseInt(text));
                                break;
                        }
                        break;
                }
                break;
            case ContentDefs.ID_TAG_MONTH:
                switch (mFinalBaseInfo.getType()) {
                    case FinalBaseInfo.TYPE_FINAL_CAL_EVENT:
                        FinalCalEventInfo calObj = (FinalCalEventInfo)mFinalBaseInfo;
                        // Uses the same start or end choice as the year. For example, a month of 7
                        // inside start_date calls setStartMonth(7).
                        switch(mPreviousTagId) {
                            case ContentDefs.ID_TAG_START_DATE:
                                calObj.setStartMonth(Integer.parseInt(text));
                                break;

                            case ContentDefs.ID_TAG_END_DATE:
                                calObj.setEndMonth(Integer.parseInt(text));
                                break;
                        }
                        break;
                }
                break;
            case ContentDefs.ID_TAG_DAY:
                switch (mFinalBaseInfo.getType()) {
                    case FinalBaseInfo.TYPE_FINAL_CAL_EVENT:
                        FinalCalEventInfo calObj = (FinalCalEventInfo)mFinalBaseInfo;
                        // The day follows the same rule. The text must be a plain integer, or
                        // parseInt throws out of parse().
                        switch(mPreviousTagId) {
                            case ContentDefs.ID_TAG_START_DATE:
                                calObj.setStartDay(Integer.parseInt(text));
                                break;
                            case ContentDefs.ID_TAG_END_DATE:
                                calObj.setEndDay(Integer.parseInt(text));
                                break;
                        }
                        break;
                }
                break;
            case ContentDefs.ID_TAG_HOUR:
                switch (mFinalBaseInfo.getType()) {
                    case FinalBaseInfo.TYPE_FINAL_CAL_EVENT:
                        FinalCalEventInfo calObj = (FinalCalEventInfo)mFinalBaseInfo;
                        // The hour is chosen the same way and parsed as an integer.
                        switch(mPreviousTagId) {
                            case ContentDefs.ID_TAG_START_DATE:
                                calObj.setStartHour(Integer.parseInt(text));
                                break;
                            case ContentDefs.ID_TAG_END_DATE:
                                calObj.setEndHour(Integer.parseInt(text));
                                break;
                        }
                        break;
                }
                break;
            case ContentDefs.ID_TAG_MINUTE:
                switch (mFinalBaseInfo.getType()) {
                    case FinalBaseInfo.TYPE_FINAL_CAL_EVENT:
                        FinalCalEventInfo calObj = (FinalCalEventInfo)mFinalBaseInfo;
                        // The minute is chosen the same way and parsed as an integer.
                        switch(mPreviousTagId) {
                            case ContentDefs.ID_TAG_START_DATE:
                                calObj.setStartMinute(Integer.parseInt(text));
                                break;
                            case ContentDefs.ID_TAG_END_DATE:
                                calObj.setEndMinute(Integer.parseInt(text));
                                break;
                        }
                        break;
                }
                break;
                // Calendar event frequency
            case ContentDefs.ID_TAG_FREQ:
                switch (mFinalBaseInfo.getType()) {
                    case FinalBaseInfo.TYPE_FINAL_CAL_EVENT:
                        FinalCalEventInfo calObj = (FinalCalEventInfo)mFinalBaseInfo;
                        // The frequency is kept as raw text and is not parsed.
                        calObj.setFreq(text);
                        break;
                }
                break;
                // Calendar event location
            case ContentDefs.ID_TAG_LOCATION:
                switch (mFinalBaseInfo.getType()) {
                    case FinalBaseInfo.TYPE_FINAL_CAL_EVENT:
                        FinalCalEventInfo calObj = (FinalCalEventInfo)mFinalBaseInfo;
                        // The location is kept as raw text.
                        calObj.setLocation(text);
                        break;
                }
                break;
        }
    }
}
