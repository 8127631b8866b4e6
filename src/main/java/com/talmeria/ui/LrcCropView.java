/*
 * Draws lyric rows centred across the view. The highlighted row sits one font size above the
 * middle; earlier rows stack upward and later rows downward until they leave the view. setLrc
 * installs the rows and resets the highlight to row 0. seekLrcToTime finds the row whose time span
 * contains the given time and calls seekLrc, which moves the highlight, redraws and notifies the
 * listener. With no rows, onDraw shows only the loading tip.
 */
package com.talmeria.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.synoro.libary.h.DensityTools;
import com.talmeria.model.LyricBean;

import java.util.List;

public class LrcCropView extends View implements ILrcView {
	public static final String TAG = "LrcCropView";

	public static final int DISPLAY_MODE_NORMAL = 0;
	public static final int DISPLAY_MODE_SEEK = 1;
	public static final int DISPLAY_MODE_SCALE = 2;

	private Paint mPaint;

	/**
	 * 高亮行字体颜色
	 */
	private int mHignlightRowColor = Color.RED;
	/**
	 * 普通行字体颜色
	 */
	private int mNormalRowColor = Color.WHITE;
	/**
	 * 字体大小
	 */
	private int mLrcFontSize;
	/**
	 * 行间距
	 */
	private int mPaddingY;

	/**
	 * Nothing in this class changes it; any value other than DISPLAY_MODE_NORMAL makes
	 * seekLrcToTime do nothing.
	 */
	private int mDisplayMode = DISPLAY_MODE_NORMAL;
	private String mLoadingLrcTip = "";

	/**
	 * 每行歌词的内容及开始时间
	 */
	private List<LyricBean> mLrcRows;
	/**
	 * 高亮行索引
	 */
	private int mHignlightRow;
	// Canvas
	Canvas mCanvas;
	/**
	 * Cached from the most recent onDraw.
	 */
	int height;
	int width;

	private LrcViewListener mLrcViewListener;

	public LrcCropView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mLrcFontSize = DensityTools.dipToPx(getContext(), 20.0F);
		mPaddingY = DensityTools.dipToPx(getContext(), 10.0F);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(mLrcFontSize);
	}

	@Override
	public void setListener(LrcViewListener listener) {
		mLrcViewListener = listener;
	}

	public void setLoadingTipText(String text) {
		mLoadingLrcTip = text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mCanvas = canvas;
		height = getHeight();
		width = getWidth();

		if (mLrcRows == null || mLrcRows.size() == 0) {
			if (mLoadingLrcTip != null) {
				mPaint.setColor(mHignlightRowColor);
				mPaint.setTextSize(mLrcFontSize);
				mPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(mLoadingLrcTip, width / 2, (height / 2)
						- mLrcFontSize, mPaint);
			}
			return;
		}

		// Highlight current row
		int centerX = width / 2;
		// The baseline of the highlighted row; for example, height 800 and font 60 give 340.
		int highlightRowTextY = (height / 2) - mLrcFontSize;
		int curRowTextY = highlightRowTextY;

		String text = mLrcRows.get(mHignlightRow).content;
		mPaint.setColor(mHignlightRowColor);
		mPaint.setTextSize(mLrcFontSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, centerX, curRowTextY, mPaint);

		// Rows before the high light row
		mPaint.setColor(mNormalRowColor);
		mPaint.setTextSize(mLrcFontSize);
		mPaint.setTextAlign(Paint.Align.CENTER);

		int curRow = mHignlightRow - 1;
		// Each row moves by one font size plus the padding; with font 60 and padding 30, the
		// previous row lands at 250. A row is still drawn while its baseline is above -font size,
		// so a partly visible row at the top is included.
		curRowTextY = curRowTextY - mPaddingY - mLrcFontSize;
		while (curRowTextY > -mLrcFontSize && curRow >= 0) {
			text = mLrcRows.get(curRow).content;
			canvas.drawText(text, centerX, curRowTextY, mPaint);
			curRowTextY = curRowTextY - mPaddingY - mLrcFontSize;
			curRow--;
		}

		// Rows after the high light row
		curRow = mHignlightRow + 1;
		curRowTextY = highlightRowTextY + mPaddingY + mLrcFontSize;
		// Stops once a baseline reaches the bottom edge or the rows run out.
		while (curRowTextY < height && curRow < mLrcRows.size()) {
			text = mLrcRows.get(curRow).content;
			canvas.drawText(text, centerX, curRowTextY, mPaint);
			curRowTextY = curRowTextY + mPaddingY + mLrcFontSize;
			curRow++;
		}
	}

	@Override
	public void seekLrc(int row) {
		// An index outside the list is ignored and the listener is not notified.
		if (mLrcRows == null || row < 0 || row >= mLrcRows.size()) {
			return;
		}

		LyricBean rowBean = mLrcRows.get(row);
		mHignlightRow = row;
		invalidate();

		if (mLrcViewListener != null) {
			mLrcViewListener.onLrcSeeked(row, rowBean);
		}
	}

	@Override
	public void setLrc(List<LyricBean> lrcRows) {
		mLrcRows = lrcRows;
		// Resetting to 0 keeps the index valid for the new list.
		mHignlightRow = 0;
		invalidate();
	}

	@Override
	public void seekLrcToTime(long time) {
		if (mLrcRows == null || mLrcRows.size() == 0) {
			return;
		}

		// 只在普通模式下随时间定位
		if (mDisplayMode != DISPLAY_MODE_NORMAL) {
			return;
		}

		Log.d(TAG, "seekLrcToTime:" + time);
		for (int i = 0; i < mLrcRows.size(); i++) {
			LyricBean curPointRowBean = mLrcRows.get(i);
			LyricBean nextPointRowBean = (i + 1) == mLrcRows.size() ? null
					: mLrcRows.get(i + 1);

			// With row times 0, 5000 and 9000, time 6000 matches row 1 and time 12000 matches row
			// 2. A time before the first row's time matches nothing, so the highlight stays where
			// it was.
			if ((time >= curPointRowBean.time && nextPointRowBean != null && time < nextPointRowBean.time)
					|| (time > curPointRowBean.time && nextPointRowBean == null)) {
				seekLrc(i);
				return;
			}
		}
	}
}
