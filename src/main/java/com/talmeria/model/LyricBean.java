/*
 * A plain serializable time-and-text pair; DefaultLrcBuilder makes one for each parsed LrcRow.
 */
package com.talmeria.model;

import java.io.Serializable;

/**
 * One timed line of lyrics as the lyric crop and the recorder use it: content shows from time
 * (ms) on. It travels in intent extras, hence Serializable.
 */
public class LyricBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public long time;
	public String content;

	public LyricBean(long time, String content) {
		this.time = time;
		this.content = content;
	}
}
