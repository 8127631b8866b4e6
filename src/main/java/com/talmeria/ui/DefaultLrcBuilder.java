/*
 * Converts each LrcRow from the shared DefaultLrcParser into a LyricBean, keeping the parser's
 * order. The parser already handles null and untimed text, so this builds only from what it
 * returns.
 */
package com.talmeria.ui;

import com.talmeria.lrcview.DefaultLrcParser;
import com.talmeria.lrcview.LrcRow;
import com.talmeria.model.LyricBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the lyric rows of the crop and record screens with the lrc parser, in ascending time
 * order. The list is an ArrayList, so it can go into an intent as a Serializable; it is empty, not
 * null, when the text has no timed line.
 */
public class DefaultLrcBuilder implements ILrcBuilder {

	@Override
	public List<LyricBean> getLrcRows(String rawLrc) {
		List<LyricBean> beans = new ArrayList<LyricBean>();
		for (LrcRow row : DefaultLrcParser.getIstance().getLrcRows(rawLrc)) {
			// The int time widens to long.
			beans.add(new LyricBean(row.time, row.content));
		}
		return beans;
	}
}
