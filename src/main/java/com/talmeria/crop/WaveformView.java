/*
 * Keeps per-frame heights from a CheapSoundFile and renders them one screen column at a time,
 * mapping column x to pixel mOffset + x at the current zoom. setSoundFile must come first: until
 * then onDraw draws nothing and pixelsToSeconds returns 0. The owner keeps the selection and
 * offset in the same pixel units, pushes them in with setParameters, and reads them back after
 * zoomIn or zoomOut, which rescale them in place. Touches go to the WaveformListener, with flings
 * picked out first by the GestureDetector.
 */
package com.talmeria.crop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talmeria.libary.CheapSoundFile;
import com.telvivio.R;

/**
 * Draws a sound file's frame gains as a waveform, with the selection, a grid and time codes every
 * few seconds, and the playback position. Positions are in pixels at the current zoom level: level
 * 0 shows 32 frames in a pixel, each level up doubles the scale, up to 4 pixels a frame. The
 * listener gets touches and flings; the owner scrolls by setting the offset.
 */
public class WaveformView extends View {

	public interface WaveformListener {
		void waveformTouchStart(float x);

		void waveformTouchMove(float x);

		void waveformTouchEnd();

		void waveformFling(float velocityX);
	}

	private static final int ZOOM_LEVELS = 8;
	/** the zoom level that shows one frame in one pixel */
	private static final int ZOOM_ONE_TO_ONE = 5;
	/** time code steps, in seconds; the first that leaves room for its label is used */
	private static final int[] TIMECODE_STEPS = { 1, 2, 5, 10, 15, 30, 60, 120, 300, 600 };

	private final Paint mGridPaint;
	private final Paint mSelectedPaint;
	private final Paint mUnselectedPaint;
	private final Paint mUnselectedBkgndPaint;
	private final Paint mBorderPaint;
	private final Paint mPlaybackPaint;
	private final Paint mTimecodePaint;
	private final GestureDetector mGestureDetector;

	private WaveformListener mListener;
	private int mNumFrames;
	private int mSampleRate;
	private int mSamplesPerFrame;
	/** one height per frame, 0 to 1 */
	private float[] mHeights;
	private int mZoomLevel;
	private int mOffset;
	private int mSelectionStart;
	private int mSelectionEnd;
	/**
	 * Starts at -1 so no playback line is drawn until setPlayback gives a position.
	 */
	private int mPlaybackPos = -1;
	/**
	 * Density multiplier, 1 until recomputeHeights supplies the real one. It scales the label
	 * size, the label padding and the minimum grid spacing.
	 */
	private float mDensity = 1f;
	/**
	 * Set by setSoundFile; it keeps onDraw and pixelsToSeconds away from the still-zero rate and
	 * frame fields.
	 */
	private boolean mInitialized;

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Not focusable, so D-pad focus passes over the waveform to the markers.
		setFocusable(false);
		Resources res = getResources();
		mGridPaint = paint(res.getColor(R.color.grid_line));
		mSelectedPaint = paint(res.getColor(R.color.waveform_selected));
		mUnselectedPaint = paint(res.getColor(R.color.waveform_unselected));
		mUnselectedBkgndPaint = paint(res.getColor(R.color.waveform_unselected_bkgnd_overlay));
		mBorderPaint = paint(res.getColor(R.color.selection_border));
		mBorderPaint.setStrokeWidth(1.5f);
		mPlaybackPaint = paint(res.getColor(R.color.playback_indicator));
		mTimecodePaint = paint(res.getColor(R.color.timecode));
		mTimecodePaint.setTextSize(12f);
		mTimecodePaint.setShadowLayer(2f, 1f, 1f, res.getColor(R.color.timecode_shadow));
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
						if (mListener == null) {
							return false;
						}
						mListener.waveformFling(vx);
						return true;
					}
				});
	}

	private static Paint paint(int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		paint.setColor(color);
		return paint;
	}

	public void setListener(WaveformListener listener) {
		mListener = listener;
	}

	/**
	 * Takes the frames to draw and starts at the closest zoom that still shows the whole file
	 * across the screen.
	 */
	public void setSoundFile(CheapSoundFile soundFile) {
		mNumFrames = soundFile.getNumFrames();
		mSampleRate = soundFile.getSampleRate();
		mSamplesPerFrame = soundFile.getSamplesPerFrame();
		mHeights = computeHeights(soundFile.getFrameGains(), mNumFrames);
		// Fits against the display width, not this view's measured width.
		int width = getResources().getDisplayMetrics().widthPixels;
		mZoomLevel = 0;
		// Tries levels from most zoomed in downward and takes the first where the whole file fits.
		// Example: 10000 frames on 1080 pixels gives 1250 pixels at level 2 and 625 at level 1, so
		// level 1 is chosen. Level 0 is kept when nothing above fits.
		for (int level = ZOOM_LEVELS - 1; level > 0; level--) {
			if (mNumFrames * pixelsPerFrame(level) <= width) {
				mZoomLevel = level;
				break;
			}
		}
		mInitialized = true;
		invalidate();
	}

	/**
	 * Gains scaled so that the quietest sounding frame is low and the loudest full; silent frames
	 * stay 0. Each height is averaged with its neighbours so the outline reads as a wave.
	 */
	private static float[] computeHeights(int[] gains, int count) {
		// min and max cover only frames with a positive gain, so silence doesn't drag min to 0. If
		// every frame is silent, max stays 0 and the next loop writes nothing.
		int min = Integer.MAX_VALUE;
		int max = 0;
		for (int i = 0; i < count; i++) {
			if (gains[i] > 0) {
				min = Math.min(min, gains[i]);
				max = Math.max(max, gains[i]);
			}
		}
		float[] scaled = new float[count];
		for (int i = 0; i < count; i++) {
			if (gains[i] > 0) {
				// Example: with min 50 and max 150, a gain of 100 gives 0.1 + 0.9 × 50 / 100 =
				// 0.55. The 0.1 floor keeps the quietest sounding frame above silence.
				scaled[i] = max == min ? 1f : 0.1f + 0.9f * (gains[i] - min) / (max - min);
			}
		}
		float[] heights = new float[count];
		for (int i = 0; i < count; i++) {
			// Neighbours are weighted 1-2-1. At either end the missing neighbour is left out of
			// both the sum and the weight, so the first frame becomes (2a + b) / 3.
			float sum = scaled[i] * 2;
			int weight = 2;
			if (i > 0) {
				sum += scaled[i - 1];
				weight++;
			}
			if (i < count - 1) {
				sum += scaled[i + 1];
				weight++;
			}
			heights[i] = sum / weight;
		}
		return heights;
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	/**
	 * Sets the sizes that depend on the screen density and redraws.
	 */
	public void recomputeHeights(float density) {
		// Only the density-based sizes change; mHeights is not touched here.
		mDensity = density;
		mTimecodePaint.setTextSize(12f * density);
		invalidate();
	}

	private static double pixelsPerFrame(int level) {
		// Level 5 gives 1, level 3 gives 0.25 and level 7 gives 4.
		return Math.pow(2, level - ZOOM_ONE_TO_ONE);
	}

	private double framesPerSecond() {
		// Example: 44100 Hz with 1152-sample frames gives 38.28125 frames per second.
		return (double) mSampleRate / mSamplesPerFrame;
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	public void setZoomLevel(int level) {
		// Clamped to 0..7. Unlike zoomIn and zoomOut, this does not rescale the selection, offset
		// or playback position.
		mZoomLevel = Math.max(0, Math.min(level, ZOOM_LEVELS - 1));
		invalidate();
	}

	public boolean canZoomIn() {
		return mZoomLevel < ZOOM_LEVELS - 1;
	}

	public boolean canZoomOut() {
		return mZoomLevel > 0;
	}

	/**
	 * Doubles the scale; the selection, the playback position and the middle of the view keep
	 * their place in the sound.
	 */
	public void zoomIn() {
		if (!canZoomIn()) {
			return;
		}
		mZoomLevel++;
		// The pixel at the view's middle, mOffset + half, doubles, and the new offset puts it back
		// in the middle. Example: with width 1000 and offset 300, pixel 800 becomes 1600 and the
		// offset becomes 1100.
		int half = getMeasuredWidth() / 2;
		mSelectionStart *= 2;
		mSelectionEnd *= 2;
		// Only a positive position is scaled, so -1 (no playback) stays -1.
		if (mPlaybackPos > 0) {
			mPlaybackPos *= 2;
		}
		mOffset = Math.max(0, (mOffset + half) * 2 - half);
		invalidate();
	}

	/**
	 * Halves the scale, keeping places as zoomIn does.
	 */
	public void zoomOut() {
		if (!canZoomOut()) {
			return;
		}
		mZoomLevel--;
		int half = getMeasuredWidth() / 2;
		// Integer halving rounds down, so zooming out and back in turns 7 into 3 and then 6.
		mSelectionStart /= 2;
		mSelectionEnd /= 2;
		if (mPlaybackPos > 0) {
			mPlaybackPos /= 2;
		}
		// Clamped at 0 because near the start the middle can't stay centred. Example: width 1000
		// and offset 200 give 700 / 2 − 500 = −150, so the offset becomes 0.
		mOffset = Math.max(0, (mOffset + half) / 2 - half);
		invalidate();
	}

	/**
	 * The width of the whole file in pixels at the current zoom.
	 */
	public int maxPos() {
		// Truncated; 10000 frames at level 1 gives 625.
		return (int) (mNumFrames * pixelsPerFrame(mZoomLevel));
	}

	public int secondsToFrames(double seconds) {
		// Adding 0.5 before truncating rounds half up for non-negative seconds.
		return (int) (seconds * framesPerSecond() + 0.5);
	}

	public int secondsToPixels(double seconds) {
		// Example at 38.28125 frames per second and level 6 (2 pixels a frame): 2 s gives 153.125
		// + 0.5, truncated to 153.
		return (int) (seconds * framesPerSecond() * pixelsPerFrame(mZoomLevel) + 0.5);
	}

	public double pixelsToSeconds(int pixels) {
		if (!mInitialized) {
			// Returns 0 before a file is set, so the unset frame rate never enters the division.
			return 0;
		}
		return pixels / pixelsPerFrame(mZoomLevel) / framesPerSecond();
	}

	public int millisecsToPixels(int msecs) {
		return secondsToPixels(msecs / 1000.0);
	}

	public int pixelsToMillisecs(int pixels) {
		// Example at level 5 and 38.28125 frames per second: pixel 100 is 2.6122 s, which gives
		// 2612 ms.
		return (int) (pixelsToSeconds(pixels) * 1000 + 0.5);
	}

	/**
	 * Stores the values without clamping or redrawing; they are taken as pixels at the current
	 * zoom level.
	 */
	public void setParameters(int start, int end, int offset) {
		mSelectionStart = start;
		mSelectionEnd = end;
		mOffset = offset;
	}

	public int getStart() {
		return mSelectionStart;
	}

	public int getEnd() {
		return mSelectionEnd;
	}

	public int getOffset() {
		return mOffset;
	}

	/**
	 * The pixel being played, or -1 for none.
	 */
	public void setPlayback(int pos) {
		// Does not invalidate, so the new position shows only on the next redraw.
		mPlaybackPos = pos;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mListener == null) {
			return super.onTouchEvent(event);
		}
		// A fling consumes the event here, so that event reaches none of the touch callbacks
		// below.
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// This x is view-relative, unlike the raw screen x that MarkerView passes.
			mListener.waveformTouchStart(event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			mListener.waveformTouchMove(event.getX());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mListener.waveformTouchEnd();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mInitialized) {
			return;
		}
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int middle = height / 2;
		double pixelsPerFrame = pixelsPerFrame(mZoomLevel);
		int max = maxPos();

		// the grid: one line per time code step
		double pixelsPerSecond = framesPerSecond() * pixelsPerFrame;
		// Falls back to the largest step, 600 s, when even that leaves less than 60 density-scaled
		// pixels between lines.
		int step = TIMECODE_STEPS[TIMECODE_STEPS.length - 1];
		for (int s : TIMECODE_STEPS) {
			// Example: at level 0 and 38.28125 frames per second (about 1.2 pixels a second) with
			// density 1, 30 s gives about 36 pixels, which is too close, so 60 s (about 72 pixels)
			// is used.
			if (s * pixelsPerSecond >= 60 * mDensity) {
				step = s;
				break;
			}
		}
		// Takes the first multiple of step at or after the left edge's time, so labels stay on
		// round times while the view scrolls.
		int firstSecond = (int) Math.ceil(mOffset / pixelsPerSecond / step) * step;
		for (int second = firstSecond;; second += step) {
			float x = (float) (second * pixelsPerSecond - mOffset);
			// Stops at the view's right edge or past the end of the file.
			if (x >= width || second * pixelsPerSecond > max) {
				break;
			}
			canvas.drawLine(x, 0, x, height, mGridPaint);
			// Labels are minutes and seconds; for example, 125 s is shown as 2:05.
			canvas.drawText(String.format("%d:%02d", second / 60, second % 60), x + 2 * mDensity,
					height - 2 * mDensity, mTimecodePaint);
		}

		// Each screen column draws one vertical line of the waveform.
		for (int x = 0; x < width; x++) {
			int pixel = mOffset + x;
			if (pixel >= max) {
				break;
			}
			// The range is end-exclusive, so the pixel at mSelectionEnd itself is drawn as
			// unselected.
			boolean selected = pixel >= mSelectionStart && pixel < mSelectionEnd;
			if (!selected) {
				canvas.drawLine(x, 0, x, height, mUnselectedBkgndPaint);
			}
			// the loudest of the frames under this pixel
			int first = (int) (pixel / pixelsPerFrame);
			// Each column covers at least one frame. At 4 pixels a frame, pixels 8 to 11 all use
			// frame 2; at 1/32 pixel a frame, pixel 3 covers frames 96 to 127.
			int last = Math.max(first + 1, (int) ((pixel + 1) / pixelsPerFrame));
			float h = 0;
			// The mNumFrames bound stops a column's frame range from running past the last frame.
			for (int f = first; f < last && f < mNumFrames; f++) {
				h = Math.max(h, mHeights[f]);
			}
			// A height of 1 reaches one pixel short of the top and bottom; a silent column still
			// draws one pixel at the middle.
			int half = (int) (h * (middle - 1));
			canvas.drawLine(x, middle - half, x, middle + half + 1,
					selected ? mSelectedPaint : mUnselectedPaint);
			// Exact equality, so the playback line marks a single column.
			if (pixel == mPlaybackPos) {
				canvas.drawLine(x, 0, x, height, mPlaybackPaint);
			}
		}

		// The borders are drawn last so they sit on top of the waveform; the 0.5 puts each line on
		// the centre of its column.
		canvas.drawLine(mSelectionStart - mOffset + 0.5f, 0, mSelectionStart - mOffset + 0.5f,
				height, mBorderPaint);
		canvas.drawLine(mSelectionEnd - mOffset + 0.5f, 0, mSelectionEnd - mOffset + 0.5f,
				height, mBorderPaint);
	}
}
