/*
 * Lists accompaniment tracks loaded in batches from the music-list URL, reusing RingOnlineFragment
 * for list, loading and listener logic. initView finds the pull-to-refresh list, and initData
 * binds a RingAdapt over the shared mRingBeans before triggering the first load. Each request
 * carries type 1 and a urlTime cursor, and parseT turns the response text into MediaBean lists.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoro.libary.d.BaseRequestParams;
import com.telvivio.R;
import com.talmeria.activity.TalmeRiaActivity;
import com.talmeria.adapter.RingAdapt;
import com.talmeria.model.MediaBean;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;

import java.util.ArrayList;

/**
 * 伴奏
 * 
 * 
 */
public class AccompanimentFragment extends RingOnlineFragment<MediaBean> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return this.inflater.inflate(R.layout.fg_album_recommend_detail, container, false);
    }

    @Override
    protected void initHeadView(View view) {

    }

    @Override
    public void initView(View view) {
        mPullToTopRefreshListView = (PullToTopRefreshListView) view.findViewById(R.id.ringslist);
        mListView = mPullToTopRefreshListView.getRefreshableView();
    }

    @Override
    public void initData() {
        mRingAdapt = new RingAdapt(getMainActivity(), R.layout.ring_item_content, mRingBeans);
        mListView.setAdapter(mRingAdapt);
        // The inherited load is called only after the adapter is set, so beans added to mRingBeans
        // already have a view to appear in.
        initData(false);
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    @Override
    protected BaseRequestParams getRequestParams() {
        BaseRequestParams params = new BaseRequestParams();
        params.put("imageStyle", "@100w_100h_1e_1c.jpg");
        params.put("type", "1");
        // A null or empty list means a fresh load, so the cursor is the current time in
        // milliseconds. Otherwise it is the last item's createDate; for example, a list ending
        // with createDate 1500 sends urlTime=1500 to continue from that item.
        if (mRingBeans == null || mRingBeans.size() < 1) {
            params.put("urlTime", "" + System.currentTimeMillis());
        } else {
            params.put("urlTime", "" + mRingBeans.get(mRingBeans.size() - 1).createDate);
        }
        return params;
    }

    @Override
    protected String getRequestUrl() {
        return Config.GET_MUSIC_LIST_URL();
    }

    @Override
    protected ArrayList<MediaBean> parseT(String resultString) throws Exception {
        return MediaBean.getRingBeansBeans(resultString);
    }

    @Override
    public void startCrop(final MediaBean ringBean) {
        try {
            // A failure opening the editor is logged and swallowed, not passed to the caller.
            TalmeRiaActivity.lancher(getMainActivity(), ringBean, null);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't start editor");
            e.printStackTrace();
        }
    }

    @Override
    protected void playRecord(final MediaBean ringBean) {
        // Only reports the play to the host, using the bean's type and id and an empty third
        // argument; nothing is played in this method.
        getMainActivity().addPlayNum(ringBean.type, ringBean.id, "");
    }
}
