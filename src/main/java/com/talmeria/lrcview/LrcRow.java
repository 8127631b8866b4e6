/*
 * A mutable time-and-text pair ordered by time alone; compareTo compares directly instead of
 * subtracting, so the sign stays right for any two int times.
 */
package com.talmeria.lrcview;

/**
 * One timed line of lyrics: the row shows content from time (ms) on. Rows sort by time.
 */
public class LrcRow implements Comparable<LrcRow> {

	public int time;
	public String content;

	public LrcRow(int time, String content) {
		this.time = time;
		this.content = content;
	}

	@Override
	public int compareTo(LrcRow another) {
		return time < another.time ? -1 : (time == another.time ? 0 : 1);
	}
}
