/*
 * Draws the lyric rows as a vertical list placed around one index, mHighlightRow, and shifts that
 * list by mDragOffset while the user drags. Rows come in through setLrcRows, the player moves the
 * highlight through seekTo, and onTouchEvent turns a vertical drag past the touch slop into a
 * seek. On release, dragTargetRow() picks the new highlight and its time goes to OnSeekToListener.
 * All sizes depend on mScale and are recomputed by init().
 */
package com.talmeria.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

/**
 * Shows the lyric rows centered, one above the other, with the row being sung highlighted at the
 * vertical middle. seekTo(ms) moves the highlight with the player. The user can drag the rows up
 * or down: while dragging, the row at the middle is marked with its time, and on release that row
 * becomes the highlighted one and OnSeekToListener gets its time (ms). A tap without a drag goes
 * to OnLrcClickListener.
 */
public class LrcView extends View implements ILrcView {

	public interface OnLrcClickListener {
		void onClick();
	}

	public interface OnSeekToListener {
		void onSeekTo(int progress);
	}

	private static final float TEXT_SIZE_DP = 16f;
	private static final float ROW_PADDING_DP = 12f;

	private final int mNormalRowColor = Color.WHITE;
	private final int mHighlightRowColor = Color.YELLOW;
	private final int mSeekRowColor = Color.CYAN;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mTouchSlop;

	private List<LrcRow> mRows;
	/** index of the highlighted row */
	private int mHighlightRow;
	private float mScale = 1f;
	private float mTextSize;
	private float mRowHeight;

	private boolean mDragging;
	private float mDownY;
	/** how far the rows are dragged up, in pixels */
	private float mDragOffset;

	private OnSeekToListener mOnSeekToListener;
	private OnLrcClickListener mOnLrcClickListener;

	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init();
	}

	public void setOnSeekToListener(OnSeekToListener listener) {
		mOnSeekToListener = listener;
	}

	public void setOnLrcClickListener(OnLrcClickListener listener) {
		mOnLrcClickListener = listener;
	}

	/**
	 * Sets the text size and row spacing from the scaling factor.
	 */
	@Override
	public void init() {
		// Example with density 2 and scale 1: the 16dp text size becomes 32 px and the row height
		// 32 + 12*2 = 56 px. The constructor calls this after the field initializers have run, so
		// mScale is 1 the first time.
		float density = getResources().getDisplayMetrics().density;
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_DP, getResources().getDisplayMetrics()) * mScale;
		mRowHeight = mTextSize + ROW_PADDING_DP * density * mScale;
		mPaint.setTextSize(mTextSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setLrcScalingFactor(float scale) {
		mScale = scale;
		init();
		invalidate();
	}

	@Override
	public void setLrcRows(List<LrcRow> rows) {
		mRows = rows;
		// Highlight and drag state are cleared so that an index from the previous list can't point
		// past the end of the new one.
		mHighlightRow = 0;
		mDragging = false;
		mDragOffset = 0;
		invalidate();
	}

	@Override
	public void reset() {
		setLrcRows(null);
	}

	/**
	 * Highlights the last row that starts at or before the given player position (ms); before the
	 * first row, the first. Ignored while the user drags the rows.
	 */
	@Override
	public void seekTo(int progress, boolean fromSeekBar, boolean fromUser) {
		// Skipping during a drag keeps mHighlightRow fixed, and both the drag clamp and
		// dragTargetRow() are computed against it.
		if (mRows == null || mRows.isEmpty() || mDragging) {
			return;
		}
		int row = 0;
		// Linear scan over the sorted rows: with rows at 0, 5000 and 9000 ms and progress 7000,
		// row stops at 1; any progress before 5000 keeps row 0.
		while (row + 1 < mRows.size() && mRows.get(row + 1).time <= progress) {
			row++;
		}
		if (row != mHighlightRow) {
			mHighlightRow = row;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mRows == null || mRows.isEmpty()) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// the baseline that puts the text's middle on the row's middle
		float baselineShift = mTextSize / 3f;
		int seekRow = mDragging ? dragTargetRow() : -1;
		for (int i = 0; i < mRows.size(); i++) {
			// Row i sits (i - mHighlightRow) rows below the middle; a positive mDragOffset moves
			// every row up.
			float y = centerY + (i - mHighlightRow) * mRowHeight - mDragOffset;
			if (y < -mRowHeight || y > getHeight() + mRowHeight) {
				continue;
			}
			mPaint.setColor(i == seekRow ? mSeekRowColor : (i == mHighlightRow ? mHighlightRowColor : mNormalRowColor));
			canvas.drawText(mRows.get(i).content, centerX, y + baselineShift, mPaint);
		}
		if (seekRow >= 0) {
			mPaint.setColor(mSeekRowColor);
			canvas.drawLine(0, centerY + mRowHeight / 2, getWidth(), centerY + mRowHeight / 2, mPaint);
			mPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(formatTime(mRows.get(seekRow).time), 0, centerY + mRowHeight / 2 - mPaint.descent(), mPaint);
			// The paint is shared, so the alignment goes back to CENTER for the row text of the
			// next frame.
			mPaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on DOWN is what makes the view receive the MOVE and UP events of the
			// same gesture.
			mDownY = event.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// A drag only starts when rows are present, which is why the UP branch can index
			// mRows.
			if (!mDragging && mRows != null && !mRows.isEmpty()
					&& Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// the rows follow the finger, but the middle never leaves the first or last row
				float offset = mDownY - event.getY();
				// Example: with rowHeight 60, highlight 3 and 10 rows, the offset stays within
				// [-180, 360].
				float min = -mHighlightRow * mRowHeight;
				float max = (mRows.size() - 1 - mHighlightRow) * mRowHeight;
				mDragOffset = Math.max(min, Math.min(max, offset));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mHighlightRow = dragTargetRow();
				mDragging = false;
				mDragOffset = 0;
				invalidate();
				if (mOnSeekToListener != null) {
					mOnSeekToListener.onSeekTo(mRows.get(mHighlightRow).time);
				}
			} else {
				// A gesture that never passed the touch slop counts as a tap.
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mDragOffset = 0;
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (mOnLrcClickListener != null) {
			mOnLrcClickListener.onClick();
		}
		return true;
	}

	/** the row at the middle of the view for the current drag */
	private int dragTargetRow() {
		// Example: highlight 3, offset 130 and rowHeight 60 give round(2.17) = 2, so row 5; the
		// clamp covers rounding past either end.
		int row = mHighlightRow + Math.round(mDragOffset / mRowHeight);
		return Math.max(0, Math.min(mRows.size() - 1, row));
	}

	private static String formatTime(int millis) {
		int seconds = millis / 1000;
		// Example: 75500 ms gives 75 s and "01:15"; the milliseconds are dropped.
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
