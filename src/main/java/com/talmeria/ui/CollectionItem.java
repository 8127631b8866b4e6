/*
 * Custom LinearLayout that shows a titled block of up to three collected entries and opens a full
 * list fragment when tapped. The constructors inflate collection_item into this view, and init
 * finds the title, row container and more label in it. updateData stores the activity, list and
 * uid, then rebuilds the rows. The first entry's dectype picks the label text, background, target
 * fragment and the bean cast used for every row. onFinishInflate replays updateData with whatever
 * fields are stored at that point.
 */
package com.talmeria.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.fragment.UserCollectionAlbumFragment;
import com.talmeria.fragment.UserCollectionMusicFragment;
import com.talmeria.fragment.UserCollectionOriginFragment;
import com.talmeria.model.ContentBean;
import com.talmeria.model.MediaBean;
import com.talmeria.model.RecAlbumBean;

import java.util.ArrayList;

public class CollectionItem<T extends ContentBean> extends LinearLayout {
    private TextView mTypename;
    private LinearLayout mItemLayout;
    private TextView mMore;
    /**
     * Holds the caller's own list; updateData trims it in place to three entries.
     */
    private ArrayList<T> contentList ;// 音乐、原创、期刊列表内容
    /**
     * Hosts the fragment opened on a tap; onClick calls it directly, so it must be set before the
     * user taps.
     */
    private MainActivity activity;
    private String uid;

    public CollectionItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.collection_item,
                this, true);
        init();
    }

    public CollectionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.collection_item,
                this, true);
        init();
    }

    /**
     * 初始化组件
     */
    public void init() {
        // These ids come from the inflated collection_item layout, so init must run after inflate,
        // as both constructors do.
        mTypename = (TextView) findViewById(R.id.textView1);
        mItemLayout = (LinearLayout) findViewById(R.id.itemlay);
        mMore = (TextView) findViewById(R.id.textView3);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Before any updateData call the stored list is null, so this only clears the rows.
        fresh();
    }

    /**
     * 刷新数据
     */
    private void fresh() {
        updateData(activity,contentList,uid);

    }

    /**
     * 更新数据
     *
     * @param activity 主界面
     * @param contentList 内容数据列表
     * @param uid 用户id
     */
    public void updateData(MainActivity activity, ArrayList<T> contentList, String uid) {
        this.activity = activity;
        this.contentList = contentList;
        this.uid = uid;
        // If init found none of the views, every step is skipped, including clearing old rows.
        if (mTypename != null && mItemLayout != null && mMore != null) {
            mItemLayout.removeAllViews();
            // 数据为空时不显示
            if (contentList == null || contentList.size() < 1) {
                return;
            }
            // The first entry alone decides the type used for the whole list.
            final ContentBean bean = contentList.get(0);
            // This trims the caller's list itself, not a copy: a list of five entries keeps only
            // its first three afterwards.
            while (contentList.size() > 3) {
                // 移除多余条目
                contentList.remove(contentList.size() - 1);
            }

            //设置更多点击事件
            final Bundle bundle = new Bundle();
            // Whichever fragment opens gets the uid under key and the fixed type other; every
            // listener below captures this same bundle.
            bundle.putString("key", uid);
            bundle.putString("type","other");
            if (bean.dectype.equals(MediaBean.ALBUM)) {
                // 设置期刊
                mTypename.setText("期刊");
                mTypename.setBackgroundResource(R.drawable.musiccrop_collection_periodical);
                // 设置更多点击事件
                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserCollectionAlbumFragment userCollectionAlbumFragment = new UserCollectionAlbumFragment();
                        userCollectionAlbumFragment.setArguments(bundle);
                        activity.addFragmentAddStack(userCollectionAlbumFragment, R.id.main);
                    }
                });
                for (int i = 0; i < contentList.size(); i++) {
                    // Every entry is cast to RecAlbumBean, so when the first entry is an album the
                    // others must be too, or this throws ClassCastException.
                    RecAlbumBean album = (RecAlbumBean)contentList.get(i);
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.collection_item_name_item, null);// 每个条目布局
                    TextView title_begin = (TextView) v.findViewById(R.id.textView1);
                    TextView title = (TextView) v.findViewById(R.id.textView2);
                    // With at most three rows the labels run 01, 02, 03, so the fixed 0 prefix
                    // always gives two digits.
                    title_begin.setText("0" + (i+1));
                    title.setText(album.mtitle);

                    // Inserting at index i keeps the rows in list order; an earlier call's rows
                    // were removed above.
                    mItemLayout.addView(v, i);
                }
            }

            // A dectype matching none of the three constants adds no rows and keeps the title,
            // background and listener from the previous call.
            if (bean.dectype.equals(MediaBean.RING)) {
                // 设置原创
                mTypename.setText("原创");
                mTypename.setBackgroundResource(R.drawable.musiccrop_collection_originality);
                // 设置更多点击事件
                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserCollectionOriginFragment userCollectionOriginFragment = new UserCollectionOriginFragment();
                        userCollectionOriginFragment.setArguments(bundle);
                        activity.addFragmentAddStack(userCollectionOriginFragment, R.id.main);
                    }
                });

                for (int i = 0; i < contentList.size(); i++) {
                    // 设置原创条目
                    MediaBean media = (MediaBean)contentList.get(i);
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.collection_item_name_item, null);
                    TextView title_begin = (TextView) v.findViewById(R.id.textView1);
                    TextView title = (TextView) v.findViewById(R.id.textView2);

                    title_begin.setText("0" + (i + 1));
                    title.setText(media.name);
                    mItemLayout.addView(v, i);
                }

            }

            if (bean.dectype.equals(MediaBean.MUSIC)) {
                // 设置音乐
                mTypename.setText("音乐");
                mTypename.setBackgroundResource(R.drawable.musiccrop_collection_music);
                // 设置更多点击事件
                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserCollectionMusicFragment userCollectionMusicFragment = new UserCollectionMusicFragment();
                        userCollectionMusicFragment.setArguments(bundle);
                        activity.addFragmentAddStack(userCollectionMusicFragment, R.id.main);
                    }
                });

                for (int i = 0; i < contentList.size(); i++) {
                    MediaBean media = (MediaBean)contentList.get(i);
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.collection_item_name_item, null);
                    TextView title_begin = (TextView) v.findViewById(R.id.textView1);
                    TextView title = (TextView) v.findViewById(R.id.textView2);
                    title_begin.setText("0" + (i + 1));
                    title.setText(media.name);
                    mItemLayout.addView(v, i);
                }
            }

        }
    }


    /**
     * 设置标题图标
     *
     * @param tv
     * @param resId
     */
    private void setTypeIcon(TextView tv, int resId) {
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable's minimum size
        // is used; the icon is placed above the text.
        Drawable d = getResources().getDrawable(resId);// 设置图标
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        tv.setCompoundDrawables(null, d, null, null);

    }
}
