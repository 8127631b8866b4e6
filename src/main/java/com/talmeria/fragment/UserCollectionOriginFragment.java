/*
 * Lists original items for the user whose id comes in the fragment arguments, built on
 * RingOnlineFragment<MediaBean> with its inherited list, adapter and list view. The class binds
 * the title and tips views and supplies the layout, request params, URL and parsing. It also
 * supplies the hooks for opening the editor, counting plays and toggling the empty panel. Unlike
 * the music list, it pages by the inherited page number rather than by a time cursor.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoro.libary.d.BaseRequestParams;
import com.telvivio.R;
import com.talmeria.activity.TalmeRiaActivity;
import com.talmeria.adapter.RingAdapt;
import com.talmeria.model.MediaBean;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;

import java.util.ArrayList;

public class UserCollectionOriginFragment extends RingOnlineFragment<MediaBean> {

    private LinearLayout titleLayout;
    private TextView titleTextView1;
    private TextView titleTextView2;
    private TextView titleTextView3;
    private LinearLayout backLayout;

    private TextView tipsInfoView1;
    private TextView tipsInfoView2;
    private RelativeLayout tipsLayout;

    private String uid;

    private static final String KEY = "key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate and sent as userId in getRequestParams.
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
        // Uses the same layout as the music list fragment.
        return this.inflater.inflate(R.layout.fg_album_recommend_detail, container, false);
    }

    @Override
    public void initData() {
        // The adapter wraps the inherited mRingBeans list.
        mRingAdapt = new RingAdapt(getMainActivity(), R.layout.ring_item_content, mRingBeans);
        mListView.setAdapter(mRingAdapt);
        initData(false);
    }

    @Override
    public void initListener() {
        // Keeps the superclass listeners and then adds the back button.
        super.initListener();

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMainActivity().removeFragment();

            }
        });
    }

    @Override
    public void initView(View v) {
        titleLayout = (LinearLayout)v.findViewById(R.id.title_layout);
        if (getArguments() != null) {

            // "me" hides the title bar and "other" shows it; any other or missing type leaves the
            // layout's own visibility.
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
        titleTextView1.setText("他的原创");
        titleTextView2.setVisibility(View.GONE);
        titleTextView3.setVisibility(View.GONE);
        tipsLayout = (RelativeLayout)v.findViewById(R.id.tips_layout);
        tipsInfoView1 = (TextView)v.findViewById(R.id.tips_text1);
        tipsInfoView1.setText("还没数据哦！");
        tipsInfoView2 = (TextView)v.findViewById(R.id.tips_text2);
        tipsInfoView2.setVisibility(View.GONE);
        mPullToTopRefreshListView = (PullToTopRefreshListView)v.findViewById(R.id.ringslist);
        mListView = mPullToTopRefreshListView.getRefreshableView();
    }

    @Override
    protected BaseRequestParams getRequestParams() {
        BaseRequestParams b = new BaseRequestParams();
        b.put("imageStyle", "@100w_100h_1e_1c.jpg");
        b.put("userId", uid);
        // Post-increment on the inherited page: the current value is sent and the field advances,
        // so 1 is sent and page becomes 2.
        b.put("page", page++ + "");
        return b;
    }

    @Override
    protected String getRequestUrl() {
        // Origin items come from the ring list URL in Config.
        return Config.GET_PRAISE_RING_LIST_URL();
    }

    @Override
    protected ArrayList<MediaBean> parseT(String json) throws Exception {
        // Uses the origin parser rather than the one the music list uses.
        return MediaBean.getOriginRingBeansBeans(json);
    }

    @Override
    public void startCrop(MediaBean mediaBean) {
        try {
            // Opens the editor for the item; any exception is logged and dropped.
            TalmeRiaActivity.lancher(getMainActivity(), mediaBean, null);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't start editor");
            e.printStackTrace();
        }
    }

    @Override
    protected void playRecord(MediaBean mediaBean) {
        // Reports a play for the item by its type and id, with an empty third argument.
        getMainActivity().addPlayNum(mediaBean.type, mediaBean.id, "");
    }

    @Override
    protected void tipNull() {
        super.tipNull();
        // Runs after the superclass hook, then shows this fragment's empty panel.
        tipsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void tipNoNull() {
        super.tipNoNull();
        // Hides the empty panel once the superclass hook has run.
        tipsLayout.setVisibility(View.GONE);
    }
}
