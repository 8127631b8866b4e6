/*
 * Splits the text into lines, matches each line's leading run of time tags with one shared regex,
 * and adds one LrcRow per tag carrying the rest of the line. The list is sorted once at the end,
 * and because Collections.sort is stable, text order survives among equal times. No state is kept
 * between calls, so the single instance serves every caller.
 */
package com.talmeria.lrcview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses lrc text: each line starts with one or more time tags "[mm:ss.xx]" followed by its text,
 * and gives one row per tag, so "[00:10.00][01:10.00]la" is sung twice. A fraction of one, two or
 * three digits is tenths, hundredths or milliseconds. Lines without a leading time tag (blank
 * lines, plain text, tags such as "[ti:...]") give no row. The rows come back sorted by time; a
 * line's order in the text is kept among rows of the same time.
 */
public class DefaultLrcParser implements ILrcParser {

	private static final DefaultLrcParser sInstance = new DefaultLrcParser();

	/**
	 * Groups are minutes, one or two second digits, and an optional fraction of one to three
	 * digits after '.' or ':', so "[00:10]" matches too.
	 */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

	public static DefaultLrcParser getIstance() {
		return sInstance;
	}

	/**
	 * @return the rows in ascending time order, empty (never null) when the text holds none
	 */
	@Override
	public List<LrcRow> getLrcRows(String lrcText) {
		List<LrcRow> rows = new ArrayList<LrcRow>();
		if (lrcText == null) {
			return rows;
		}
		// The byte-order mark is dropped so that a tag at the start of the first line begins at
		// index 0.
		for (String line : lrcText.replace("\uFEFF", "").split("\r\n|\r|\n")) {
			line = line.trim();
			List<Integer> times = new ArrayList<Integer>();
			Matcher matcher = TIME_TAG.matcher(line);
			int end = 0;
			// only tags that follow each other from the start of the line are time tags
			while (matcher.find() && matcher.start() == end) {
				times.add(toMillis(matcher.group(1), matcher.group(2), matcher.group(3)));
				end = matcher.end();
			}
			String content = line.substring(end).trim();
			for (int time : times) {
				rows.add(new LrcRow(time, content));
			}
		}
		Collections.sort(rows);
		return rows;
	}

	private static int toMillis(String minutes, String seconds, String fraction) {
		int millis = (Integer.parseInt(minutes) * 60 + Integer.parseInt(seconds)) * 1000;
		if (fraction != null) {
			// Example: "[01:02.5]" gives (1*60+2)*1000 + 5*100 = 62500 ms.
			int scale = fraction.length() == 1 ? 100 : (fraction.length() == 2 ? 10 : 1);
			millis += Integer.parseInt(fraction) * scale;
		}
		return millis;
	}
}
