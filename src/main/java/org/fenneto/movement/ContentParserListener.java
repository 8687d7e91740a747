package org.fenneto.movement;

/**
 * The interface <code>ContentParserListener</code> receives, through the
 * {@link ContentParserListener#onResultParse(FinalBaseInfo)} callback method,
 * the {@link FinalBaseInfo} object filled with the parsed content.
 *
 */
public interface ContentParserListener {
	/**
	 * Is called after filling a {@link FinalBaseInfo} object.
	 * 
	 * @param baseInfo object filled with the parsed content
	 */
	public void onResultParse(FinalBaseInfo baseInfo);
}
