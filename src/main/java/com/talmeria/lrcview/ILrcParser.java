package com.talmeria.lrcview;

import java.util.List;

/**
 * Implementations turn raw lrc text into LrcRow entries.
 */
public interface ILrcParser{

	/**
	 * @param lrcText
	 *            the lrc text to parse
	 * @return the parsed lrc rows
	 */
	List<LrcRow> getLrcRows(String lrcText);
}
