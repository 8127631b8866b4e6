// Stand-in for the android-wheel widget (no artifact is served): a vertical wheel of items, the
// current one in the middle band. Dragging turns it (and it settles on the nearest item), a tap on
// an item tells the click listeners; cyclic wheels wrap round.
package kankan.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
	/**
	 * Fixed at five rows; the library's WheelView also starts at five but lets callers change the
	 * count.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int ANIMATION_MS = 200;

	private NumericWheelAdapter adapter;
	private boolean cyclic;
	/** Where the wheel stands, in items; the nearest whole number is the current item (wrapped when cyclic). */
	private float position;
	private int currentItem;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private final float itemHeight;
	private final int touchSlop;

	private float downY;
	private float lastY;
	private boolean dragging;
	private boolean scrolling;
	private ValueAnimator animator;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(0x3300A0E9);
		itemHeight = textPaint.getTextSize() * 2;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Accepts only a NumericWheelAdapter here, while the library's setViewAdapter takes any
	 * WheelViewAdapter.
	 */
	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = Math.max(0, Math.min(currentItem, count() - 1));
		position = currentItem;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Turns the wheel to the item (the shorter way round when cyclic), gliding when animated. */
	public void setCurrentItem(int index, boolean animated) {
		int n = count();
		if (n == 0) {
			return;
		}
		// On a non-cyclic wheel, wrap clamps an out-of-range index to the first or last item, so
		// the wheel still moves; the library's WheelView leaves the current item unchanged in that
		// case. Example: with 5 items, index 9 and current item 1, diff is 3.
		int diff = wrap(index) - currentItem;
		if (cyclic) {
			diff = ((diff % n) + n) % n;
			if (diff > n / 2) {
				diff -= n;
			}
		}
		float target = Math.round(position) + diff;
		stopAnimation();
		if (animated) {
			animateTo(target);
		} else {
			setPosition(target);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int wrap(int index) {
		int n = count();
		return cyclic ? ((index % n) + n) % n : Math.max(0, Math.min(index, n - 1));
	}

	private void setPosition(float p) {
		int n = count();
		if (n == 0) {
			return;
		}
		position = cyclic ? p : Math.max(0, Math.min(p, n - 1));
		int item = wrap(Math.round(position));
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, item);
			}
		}
		invalidate();
	}

	private void stopAnimation() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	private void animateTo(float target) {
		animator = ValueAnimator.ofFloat(position, target);
		animator.setDuration(ANIMATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setPosition((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled) {
					return;
				}
				animator = null;
				position = currentItem;
				invalidate();
				if (scrolling) {
					scrolling = false;
					for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
						listener.onScrollingFinished(WheelView.this);
					}
				}
			}
		});
		animator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return false;
		}
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopAnimation();
			downY = y;
			lastY = y;
			dragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
				lastY = y;
				if (!scrolling) {
					scrolling = true;
					for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
						listener.onScrollingStarted(this);
					}
				}
			}
			if (dragging) {
				setPosition(position - (y - lastY) / itemHeight);
				lastY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging && !scrolling) {
				int row = Math.round(position + (y - getHeight() / 2f) / itemHeight);
				if (cyclic || (row >= 0 && row < count())) {
					for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
						listener.onItemClicked(this, wrap(row));
					}
				}
				return true;
			}
			animateTo(Math.round(position));
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				animateTo(Math.round(position));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float widest = 0;
		for (int i = 0; i < count(); i++) {
			widest = Math.max(widest, textPaint.measureText(adapter.getItemText(i)));
		}
		int width = (int) (widest + itemHeight) + getPaddingLeft() + getPaddingRight();
		int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = count();
		if (n == 0) {
			return;
		}
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, bandPaint);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float baseline = -(metrics.ascent + metrics.descent) / 2;
		int middle = Math.round(position);
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = middle - half; i <= middle + half; i++) {
			if (!cyclic && (i < 0 || i >= n)) {
				continue;
			}
			textPaint.setColor(i == middle ? 0xFF222222 : 0xFF999999);
			canvas.drawText(adapter.getItemText(wrap(i)), centerX, centerY + (i - position) * itemHeight + baseline,
					textPaint);
		}
	}
}
