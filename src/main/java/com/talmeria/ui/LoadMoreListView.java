/*
 * Extends a slide-expandable list with a loading footer and click routing for child views inside
 * each row. In init the view registers itself as its own scroll listener, so setOnScrollListener
 * only stores an outside listener, and onScroll and onScrollStateChanged pass each event on to it.
 * When a scroll that is in progress reaches the last row, the view shows the footer, sets
 * mIsLoadingMore and calls the load-more listener. The owner must then call onLoadMoreComplete to
 * hide the footer and allow the next load. setAdapter wraps the given adapter so that each row
 * gets click handlers for the ids passed to setItemActionListener.
 */
package com.talmeria.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.telvivio.R;

// 支持加载更多功能的ListView
// 支持点击item上的button触发事件
public class LoadMoreListView extends SlideExpandableListView implements AbsListView.OnScrollListener {
    private static final String TAG = "LoadMoreListView";

    /**
     * Read when a click happens, not when the row is bound, so replacing it also affects rows
     * already on screen.
     */
    OnActionClickListener listener;
    /**
     * While null, no child view gets a click handler.
     */
    int[] buttonIds = null;

    private LayoutInflater mInflater;
    private RelativeLayout mFooterView;
    /**
     * Starts at 0, which equals SCROLL_STATE_IDLE, so a load cannot start until a scroll state has
     * been reported.
     */
    private int mCurrentScrollState;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * True from the start of a load until onLoadMoreComplete, which keeps repeated onScroll calls
     * at the end from starting more loads.
     */
    private boolean mIsLoadingMore = false;

    private AbsListView.OnScrollListener mOnScrollListener;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // 设置item上控件的点击事件
    public void setItemActionListener(OnActionClickListener listener, int ... buttonIds) {
        this.listener = listener;
        this.buttonIds = buttonIds;
    }

    private void init(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this view as parent but not attached, so the layout params fit the list;
        // addFooterView does the attaching.
        mFooterView = (RelativeLayout) mInflater.inflate(R.layout.load_more_footer, this, false);

        addFooterView(mFooterView);

        // Calls the super method, because this class's override only stores the listener and would
        // leave scrolling unobserved.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Listeners are bound again on every getView because convertView may be recycled from
        // another position; each new listener captures the current position.
        super.setAdapter(new WrapperListAdapterImpl(adapter) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final View itemView = wrapped.getView(position, convertView, parent);

                if (buttonIds != null && itemView != null) {
                    for (final int buttonId : buttonIds) {
                        View button = itemView.findViewById(buttonId);
                        if (button != null) {
                            button.findViewById(buttonId).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onClick(itemView, v, position);
                                    }
                                }
                            });
                        }
                    }
                }
                return itemView;
            }
        });
    }

    public void enableExpandOnItemClick(final OnItemClickListener listener) {

        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
                listener.onItemClick(adapter, v, pos, id);
                if (getAdapter() instanceof SlideExpandableListAdapter) {
                    View item = ((SlideExpandableListAdapter) getAdapter()).getItemView(v);
                    item.performClick(); // redirect item click to content-item click-handler
                }
            }
        });

    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mOnScrollListener = l;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (mOnLoadMoreListener != null) {
            // When every row fits on screen (for example 6 visible of 6 total, with the footer
            // counted in the total), there is nothing further to reach, so the footer is hidden.
            if (visibleItemCount == totalItemCount) {
                mFooterView.setVisibility(View.GONE);
                return;
            }

            // For example, first 10 plus visible 8 reaches total 18, so the last row, which is the
            // footer, is on screen.
            boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

            // Requiring a non-idle state means only an actual scroll triggers a load, not an
            // onScroll call made while the list sits still at the end.
            if (!mIsLoadingMore && loadMore && mCurrentScrollState != SCROLL_STATE_IDLE) {
                mFooterView.setVisibility(View.VISIBLE);
                mIsLoadingMore = true;
                onLoadMore();
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mCurrentScrollState = scrollState;

        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }
    public void onLoadMore() {
        Log.d(TAG, "onLoadMore");
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Without this call after each load, mIsLoadingMore stays true and no later load starts.
     */
    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        mFooterView.setVisibility(View.GONE);

    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }
    private boolean scroll = true;
    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }


    public interface OnActionClickListener {
        void onClick(final View parentView, final View childView, final int position);
    }

}
