package com.talmeria.lrcview;

import java.util.List;

/**
 * Rows come from setLrcRows; seekTo takes the time in seconds.
 */
public interface ILrcView{

	/**
	 * @param SECONDS
	 *            the time you want to seek
	 */
	void seekTo(int SECONDS,boolean justStep,boolean sameWord);

	void init();

	void reset();

	void setLrcScalingFactor(float scale);
	
	
	void setLrcRows(List<LrcRow> rows);

}
