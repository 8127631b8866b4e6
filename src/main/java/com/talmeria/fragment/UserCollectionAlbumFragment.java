/*
 * Shows a paged list of albums for the user whose id comes in the fragment arguments, fetched from
 * the album list URL in Config. initView binds the views, initData wraps the shared recAlbumBeans
 * list in an adapter and asks for the first page, and initListener wires back, pull-to-refresh and
 * load-more to initData(boolean). Those two methods dereference views set in initView, so it has
 * to run first. The page counter and the list view's tag are shared state: refresh resets both,
 * each request advances page, and an empty page sets the tag so load-more stops sending requests.
 * The tips panel shows when nothing is listed or a request fails.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoro.libary.d.TypedResponseHandler;
import com.synoro.libary.d.BaseRequestParams;
import com.telvivio.R;
import com.talmeria.adapter.RecommendAlbumAdapt;
import com.talmeria.model.RecAlbumBean;
import com.talmeria.ui.LoadMoreListView;
import com.talmeria.ui.pulltorefresh.PullToRefreshBase;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;

import java.util.ArrayList;

import org.apache.http.Header;

public class UserCollectionAlbumFragment extends AbstarctMainFragment {

    private LinearLayout titleLayout;
    private TextView titleTextView1;
    private TextView titleTextView2;
    private TextView titleTextView3;
    private LinearLayout backLayout;

    private TextView tipsInfoView1;
    private TextView tipsInfoView2;
    /**
     * Empty-state panel, shown when there are no rows or a request fails, and hidden once rows
     * arrive.
     */
    RelativeLayout tipsLayout;
    PullToTopRefreshListView mPullToTopRefreshListView;
    LoadMoreListView mListView;
    RecommendAlbumAdapt mAlbumAdapt;
    /**
     * Next page number to request: starts at 1, advances as each request is built, steps back on
     * failure and returns to 1 on refresh.
     */
    protected int page = 1;
    /**
     * Backing list given to the adapter and changed in place with clear and addAll, so the adapter
     * sees new rows after notifyDataSetChanged; assigning a new list here would leave the adapter
     * showing the old one.
     */
    ArrayList<RecAlbumBean> recAlbumBeans = new ArrayList<RecAlbumBean>();

    private String uid;

    private static final String KEY = "key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate and sent as userId in every request.
        uid = getArguments().getString(KEY);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initHeadView(View view) {

    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the view is returned without being added to container.
        return this.inflater.inflate(R.layout.fg_user_collection_album, container, false);
    }

    @Override
    public void initData() {
        // The adapter holds the same list object that onSuccess fills later.
        mAlbumAdapt = new RecommendAlbumAdapt(getMainActivity(), R.layout.album_item, recAlbumBeans);
        mListView.setAdapter(mAlbumAdapt);
        // The first load appends to the still-empty list, which has the same effect as a replace.
        initData(false);
    }

    @Override
    public void initListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMainActivity().removeFragment();

            }
        });
        mPullToTopRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LoadMoreListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<LoadMoreListView> refreshView) {
                // Refresh restarts at page 1 and clears the end-of-list tag so load-more works
                // again; initData(true) replaces the rows only once a non-empty page arrives.
                page = 1;
                mListView.setTag(null);
                initData(true);
            }

        });
        mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The tag is set to "false" once a page comes back empty. From then on, until a
                // refresh, load-more just closes the footer without a request.
                if (mListView.getTag() != null && mListView.getTag().equals("false")) {
                    mListView.onLoadMoreComplete();
                } else {
                    initData(false);
                }
            }
        });
    }

    @Override
    public void initView(View v) {
        titleLayout = (LinearLayout)v.findViewById(R.id.title_layout);
        // "me" hides the title bar and "other" shows it; any other or missing type leaves the
        // layout's own visibility.
        if (getArguments() != null) {

            if (getArguments().getString("type", "").equals("me")) {
                titleLayout.setVisibility(View.GONE);
            } else if (getArguments().getString("type", "").equals("other")) {
                titleLayout.setVisibility(View.VISIBLE);
            }

        }
        titleTextView1 = (TextView)v.findViewById(R.id.title_text1);
        titleTextView2 = (TextView)v.findViewById(R.id.title_text2);
        titleTextView3 = (TextView)v.findViewById(R.id.title_text3);
        backLayout = (LinearLayout)v.findViewById(R.id.back_layout);
        // Only the first title text is used; the other two are hidden.
        titleTextView1.setText("他的期刊");
        titleTextView2.setVisibility(View.GONE);
        titleTextView3.setVisibility(View.GONE);
        tipsLayout = (RelativeLayout)v.findViewById(R.id.tips_layout);
        tipsInfoView1 = (TextView)v.findViewById(R.id.tips_text1);
        tipsInfoView1.setText("还没数据哦！");
        tipsInfoView2 = (TextView)v.findViewById(R.id.tips_text2);
        tipsInfoView2.setVisibility(View.GONE);
        mPullToTopRefreshListView = (PullToTopRefreshListView)v.findViewById(R.id.ringslist);
        // The outer pull-to-refresh view is kept to end the refresh; the inner list gets the
        // adapter and the load-more callbacks.
        mListView = mPullToTopRefreshListView.getRefreshableView();
    }

    /**
     * pullFresh true: replace the rows on success; false: append. The post-increment sends the
     * current page and advances the field when the request is built. For example, 1 is sent and
     * page becomes 2; a failed request steps it back to 1.
     */
    protected void initData(final boolean pullFresh) {
        BaseRequestParams b = new BaseRequestParams();
        b.put("page", page++ + "");
        // Image size comes from the main activity.
        b.put("imageStyle", getMainActivity().getAlbumSize());
        b.put("userId", uid);

        getMainActivity().getClient().get(context, Config.GET_PRAISE_ALNBUM_LIST_URL(), b,
                new TypedResponseHandler<ArrayList<RecAlbumBean>>() {

                    @Override
                    public void onFinish() {
                        // Ends both the load-more footer and the pull-to-refresh spinner,
                        // whichever one started this request.
                        mListView.onLoadMoreComplete();
                        mPullToTopRefreshListView.onRefreshComplete();
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          ArrayList<RecAlbumBean> response) {
                        // If the fragment is no longer attached, the result is dropped and the
                        // list is left as it is.
                        if (getMainActivity() == null)
                            return;
                        // Null or empty marks the end of the list. The tips panel shows only if
                        // nothing is listed yet: an empty page 3 after 40 rows keeps the rows and
                        // hides no tips, but blocks further load-more.
                        if (response == null || response.size() == 0) {
                            mListView.setTag("false");
                            if (recAlbumBeans.size() == 0)

                                tipsLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Rows are cleared only when replacement rows have arrived, so a
                            // refresh keeps the old rows visible until then.
                            if (pullFresh)
                                recAlbumBeans.clear();
                            recAlbumBeans.addAll(response);
                            mAlbumAdapt.notifyDataSetChanged();
                            if (recAlbumBeans.size() == 0)
                                tipsLayout.setVisibility(View.VISIBLE);
                            else
                                tipsLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          String rawJsonData, ArrayList<RecAlbumBean> errorResponse) {
                        // The page is stepped back because the request was built with page++; if 2
                        // was sent and page became 3, the next try sends 2 again.
                        tipsLayout.setVisibility(View.VISIBLE);
                        page--;
                    }

                    @Override
                    protected ArrayList<RecAlbumBean> parseResponse(String Json) throws Throwable {
                        // Turns the raw JSON into the list that onSuccess receives as response.
                        return RecAlbumBean.getRecAlbumBeans(Json);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                });

    }
}
