/*
 * Lays out a zero-height header above the pulled view and watches touches. Once the view is at its
 * top and a downward move passes the touch slop, onInterceptTouchEvent takes the gesture from the
 * child, onTouchEvent grows the header with the pull, and the release either starts a refresh or
 * collapses the header. mBeingDragged and mInitialY are shared by both touch methods, and
 * mRefreshing blocks all handling until onRefreshComplete.
 */
package com.talmeria.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvivio.R;

/**
 * A header above a refreshable view (T). When T shows its top, pulling down reveals the header;
 * released past the header's height it refreshes: the header stays with its progress showing and
 * the OnRefreshListener runs, until onRefreshComplete hides the header again. Released earlier,
 * the header just goes back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The header grows by one pixel for each FRICTION pixels pulled.
     */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final View mHeader;
    private final TextView mHeaderText;
    private final ProgressBar mHeaderProgress;
    private final int mHeaderHeight;
    private final int mTouchSlop;

    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mPullToRefreshEnabled = true;
    private boolean mRefreshing = false;
    private boolean mBeingDragged = false;
    /**
     * Y the pull is measured from; moved down by the touch slop when a drag starts.
     */
    private float mInitialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_header_height);

        mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, false);
        mHeaderText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
        mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_progress);
        // Height 0 hides the header until a pull; it is added first so it sits above the pulled
        // view.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        // Runs inside this constructor, before any field of the subclass is set, so an
        // implementation must not rely on its own instance fields.
        mRefreshableView = createRefreshableView(context, attrs);
        // Weight 1 with height 0 lets the pulled view fill whatever height the header leaves.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * Builds the view that is pulled; called once from the constructor.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows its top, so a pull down belongs to this view.
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        mPullToRefreshEnabled = enabled;
    }

    /**
     * Ends a refresh: hides the header and lets the next pull start another.
     */
    public void onRefreshComplete() {
        // Works also when no refresh is running: it only resets the state and the header.
        mRefreshing = false;
        mBeingDragged = false;
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderText.setText(R.string.pull_to_refresh_pull_label);
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing or disabled every event goes to the child untouched.
        if (!mPullToRefreshEnabled || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mInitialY = event.getY();
            mBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            startDragIfPulled(event);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mBeingDragged = false;
            break;
        }
        // Returning true once a drag starts makes the parent send the gesture's later events to
        // onTouchEvent, and the child gets a cancel.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPullToRefreshEnabled || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mInitialY = event.getY();
            // Claims the gesture only when the view is at its top, so later moves reach this
            // method.
            return isReadyForPull();
        case MotionEvent.ACTION_MOVE:
            startDragIfPulled(event);
            if (mBeingDragged) {
                // Example: with mInitialY at 116 after the slop shift, a finger at 316 gives (316
                // - 116) / 2 = 100 pixels; moving back above the start keeps it at 0.
                int height = (int) Math.max(0, (event.getY() - mInitialY) / FRICTION);
                setHeaderHeight(height);
                mHeaderText.setText(height >= mHeaderHeight ? R.string.pull_to_refresh_release_label
                        : R.string.pull_to_refresh_pull_label);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mBeingDragged) {
                mBeingDragged = false;
                // The height last set by a move decides, so a release exactly at mHeaderHeight
                // still refreshes.
                if (mHeader.getLayoutParams().height >= mHeaderHeight) {
                    startRefresh();
                } else {
                    setHeaderHeight(0);
                }
                return true;
            }
            break;
        }
        return false;
    }

    private void startDragIfPulled(MotionEvent event) {
        if (!mBeingDragged && event.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
            mBeingDragged = true;
            // Without this shift the header would jump by slop / FRICTION pixels on the first drag
            // move.
            mInitialY += mTouchSlop;
        }
    }

    private void startRefresh() {
        // Set before the listener runs, so touches are ignored from here until onRefreshComplete;
        // the header is held at mHeaderHeight however far it was pulled.
        mRefreshing = true;
        setHeaderHeight(mHeaderHeight);
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
        if (mOnRefreshListener != null) {
            // Called synchronously on the thread that delivers touches; the listener or a later
            // caller must call onRefreshComplete to end the refresh.
            mOnRefreshListener.onRefresh(this);
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
        // Skips setLayoutParams when the height is unchanged, as each call requests a new layout.
        if (params.height != height) {
            params.height = height;
            mHeader.setLayoutParams(params);
        }
    }
}
