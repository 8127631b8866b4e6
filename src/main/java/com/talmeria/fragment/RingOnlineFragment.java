/*
 * Shows a paged list of remote audio items and lets the user play, download, set, crop, share or
 * view lyrics for each row. Pull-to-refresh and load-more both call initData(boolean), which
 * requests the subclass's URL and params, parses the reply with parseT and appends the result to
 * mRingBeans. Expanding a row plays its item and collapsing it stops the player; the playing bean
 * and its row holder are kept in static fields of MediaBean, shared by every instance. Row actions
 * that need a local file share one pattern: check the path from getTempSavePath, download to it
 * through downRing if it is absent, then run a DownFinishListener. Subclasses supply the request,
 * the parsing, playRecord and startCrop.
 */
package com.talmeria.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.synoro.libary.d.TextResponseHandler;
import com.synoro.libary.d.FileResponseHandler;
import com.synoro.libary.d.TypedResponseHandler;
import com.synoro.libary.d.BaseRequestParams;
import com.synoro.libary.h.BitmapTools;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.adapter.RingAdapt;
import com.talmeria.model.ContentViewHolder;
import com.talmeria.model.MediaBean;
import com.talmeria.task.DownRingTask;
import com.talmeria.task.RIngSetTask;
import com.talmeria.ui.AbstractSlideExpandableListAdapter;
import com.talmeria.ui.LoadMoreListView;
import com.talmeria.ui.pulltorefresh.PullToRefreshBase;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;

import org.apache.http.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract list fragment typed on the bean kind that parseT returns; mRingBeans, the adapter and
 * the list positions all refer to the same index space.
 */
public abstract class RingOnlineFragment<T extends MediaBean> extends AbstarctMainFragment {

    protected PullToTopRefreshListView mPullToTopRefreshListView;

    /**
     * Reset to 1 on pull-to-refresh; nothing in this class advances it.
     */
    protected int page = 1;

    /**
     * Sent as the adPage request parameter and incremented after each request that has params, so
     * the first request sends 1, the next 2, and a refresh starts again at 1.
     */
    protected int adPage = 1;

    /**
     * Its view tag doubles as an end-of-data flag: the string "false" means the last page came
     * back empty, and null means more may be loaded.
     */
    protected LoadMoreListView mListView;

    /**
     * Backing data for the list; item-action and expand positions index straight into it.
     */
    protected ArrayList<T> mRingBeans = new ArrayList<>();

    protected RingAdapt mRingAdapt;

    /**
     * Callback run once the item's audio file is available at its temp save path, either because
     * it already existed or because a download finished.
     */
    public interface DownFinishListener {
        void onDownFish(MediaBean ring);
    }

    @Override
    public void initData() {


    }

    @Override
    protected void initHeadView(View v) {

    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initListener() {
        // A refresh clears the list, both page counters and the end-of-data tag before reloading,
        // so a list that had hit its end can load again.
        mPullToTopRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LoadMoreListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<LoadMoreListView> refreshView) {
                        page = 1;
                        adPage = 1;
                        mListView.setTag(null);
                        mRingBeans.clear();
                        initData(true);
                    }
                });
        mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // When the last page was empty, only finish the load-more spinner instead of
                // sending another request.
                if (mListView.getTag() != null && mListView.getTag().equals("false")) {
                    mListView.onLoadMoreComplete();
                } else {
                    initData(false);
                }
            }
        });
        mListView.setItemActionListener(new LoadMoreListView.OnActionClickListener() {

            @Override
            public void onClick(View parent, View view, final int position) {
                // The save path is stored on the bean before any action, so download, set and crop
                // all see the same file location.
                final MediaBean bean = mRingBeans.get(position);
                final String savePath = getTempSavePath(bean);
                bean.setSrcPath(savePath);
                final File saveFile = new File(savePath);
                // The view id picks the action: textView1 sets the ring, textView2 downloads it,
                // textView3 crops it, textView4 shares it and textView5 opens the lyrics page.
                switch (view.getId()) {
                    case R.id.textView1:
                        com.umeng.a.f.b(context, Config.UMEVENT.playOnline_Set.name());
                        // setRing shows the dialog directly when the file exists; otherwise it
                        // downloads first and this callback shows it, but only if the fragment is
                        // still attached to an activity.
                        setRing(bean, new DownFinishListener() {
                            @Override
                            public void onDownFish(MediaBean ring) {
                                if (getMainActivity() != null)
                                    showSetRingDialog(ring);
                            }
                        });
                        break;
                    case R.id.textView2:
                        // Downloads to the temp path, then hands the bean to DownRingTask.
                        downRing(bean, new DownFinishListener() {
                            @Override
                            public void onDownFish(MediaBean ring) {
                                new DownRingTask(context, ring).execute();
                            }
                        });
                        break;
                    case R.id.textView3:
                        // The player is stopped before cropping so the crop screen does not start
                        // while the item is still playing.
                        cropRing(bean, new DownFinishListener() {
                            @Override
                            public void onDownFish(MediaBean ring) {
                                if (getMainActivity() != null) {
                                    getMainActivity().stopPlayer();
                                    startCrop(ring);
                                }
                            }
                        });
                        break;
                    case R.id.textView4:
                        // The share image is decoded from the activity cache directory under the
                        // item image's cacheKey.
                        File file = new File(getMainActivity().getCacheDir(), bean.mImageItemBean
                                .cacheKey);
                        Bitmap bitmap = BitmapTools.decodeFile(getActivity(), file);
                        getMainActivity().showSharePop(getActivity(), bean, bitmap, getMainActivity().findViewById(R.id.main),
                                getMainActivity().findViewById(R.id.share_bg));
                        break;
                    case R.id.textView5:
                        // The lyrics page receives callbacks that reuse the same share, set and
                        // crop paths as the row buttons.
                        LrcFragment.launch(getMainActivity(), bean,
                                new LrcFragment.LrcClickListener() {
                                    @Override
                                    public void shareRing() {
                                        File file = new File(getMainActivity().getCacheDir(), bean.mImageItemBean
                                                .cacheKey);
                                        Bitmap bitmap = BitmapTools.decodeFile(getActivity(), file);
                                        getMainActivity().showSharePop(getActivity(), bean, bitmap, getMainActivity()
                                                .findViewById(R.id.main), getMainActivity()
                                                .findViewById(R.id.share_bg));
                                    }

                                    @Override
                                    public void setRing() {
                                        RingOnlineFragment.this.setRing(bean, new DownFinishListener() {
                                            @Override
                                            public void onDownFish(MediaBean ring) {
                                                if (getMainActivity() != null) {
                                                    showSetRingDialog(ring);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void cropRing() {
                                        RingOnlineFragment.this.cropRing(bean, new DownFinishListener() {
                                            @Override
                                            public void onDownFish(MediaBean ring) {
                                                if (getMainActivity() != null) {
                                                    getMainActivity().stopPlayer();
                                                    startCrop(ring);
                                                }
                                            }
                                        });
                                    }
                                });
                        break;

                }

            }
        }, R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5);
        mListView.setExpandListener(new AbstractSlideExpandableListAdapter.ExplandListener() {
            @Override
            public void open(View view, final int position) {
                // Only one row can be expanded at a time, so the previously expanded holder is
                // reset before this one is marked as current.
                if (MediaBean.mViewHolder != null) {
                    MediaBean.mViewHolder.reset();
                }
                final MediaBean bean = mRingBeans.get(position);
                final ContentViewHolder tag = (ContentViewHolder) view.getTag();

                tag.playContral.setVisibility(View.VISIBLE);
                view.findViewById(R.id.divider2).setVisibility(View.GONE);
                // These static fields record the now-playing bean and row, which close() and the
                // switch listener later clear or replace.
                MediaBean.mplayingRing = bean;
                MediaBean.mViewHolder = tag;
                playRecord(bean);

                // When the player is prepared, the row switches to the stop icon, arms
                // auto-advance and starts its progress display, unless the fragment has left its
                // activity.
                playOnline(bean, position, new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (getMainActivity() != null) {
                            try {
                                tag.playImageButton.setImageResource(R.drawable.rt_detail_stop);
                                // playNext throws on the last row because there is no next item;
                                // the catch keeps that from skipping startProgress.
                                playNext(position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            tag.startProgress(getMainActivity(), bean);
                        }
                    }
                });
            }

            @Override
            public void close(View view, int position) {
                // Collapsing a row always stops playback and clears the shared now-playing state,
                // undoing what open() set.
                getMainActivity().stopPlayer();
                final ContentViewHolder tag = (ContentViewHolder) view.getTag();
                view.findViewById(R.id.divider2).setVisibility(View.VISIBLE);
                tag.playContral.setVisibility(View.GONE);
                tag.playImageButton.reset();
                tag.destoryProgress();
                if (MediaBean.mViewHolder != null) {
                    MediaBean.mViewHolder.reset();
                }
                MediaBean.mplayingRing = null;
                MediaBean.mViewHolder = null;
            }
        });

        // Play/pause switch on a row: play streams or replays the item, pause and stop clear
        // mplayingRing, and unPause marks the item as playing again.
        mRingAdapt.setSwitchListner(new RingAdapt.SwitchListner() {

            @Override
            public void unPause(int position) {
                MediaBean.mplayingRing = mRingBeans.get(position);
                getMainActivity().unPausePlayer();
            }

            @Override
            public void stop(int position) {
                MediaBean.mplayingRing = null;
                getMainActivity().stopPlayer();
            }

            @Override
            public void play(final int position) {
                final MediaBean bean = mRingBeans.get(position);
                // The listener is null here, so a switch-started play does not arm auto-advance to
                // the next row.
                playOnline(bean, position, null);
                MediaBean.mplayingRing = bean;
            }

            @Override
            public void pause(int position) {
                MediaBean.mplayingRing = null;
                getMainActivity().pausePlayer();
            }
        });
    }

    /**
     * pullFresh true replaces the list contents on success; false appends the new page.
     */
    protected void initData(final boolean pullFresh) {
        BaseRequestParams params = getRequestParams();
        if (params != null) {
            // Only added when the subclass returns params, so adPage does not advance when there
            // are none.
            params.put("adPage", "" + (adPage++));
        }
        getMainActivity().getClient().get(context, getRequestUrl(), params, new TypedResponseHandler<ArrayList<T>>() {

            @Override
            protected ArrayList<T> parseResponse(String rawResponse) throws Throwable {
                return parseT(rawResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawResponse, ArrayList<T> response) {
                if (getMainActivity() != null) {
                    // An empty or missing page marks the end of data; the empty tip is shown only
                    // if nothing has been loaded at all.
                    if (response == null || response.size() == 0) {
                        // 加载完毕
                        if (mRingBeans.size() == 0) {
                            tipNull();
                        }
                        mListView.setTag("false");
                    } else {
                        // 刷新成功
                        if (pullFresh) {
                            // The list is cleared here as well as in onRefresh, so a refresh
                            // result never stacks on stale rows.
                            mRingBeans.clear();
                        }
                        mRingBeans.addAll(response);
                        mRingAdapt.notifyDataSetChanged();
                        if (mRingBeans.size() == 0) {
                            tipNull();
                        } else {
                            tipNoNull();
                        }
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawResponse, ArrayList<T> response) {
                // Any failure shows the empty tip, even if earlier pages are still on screen.
                tipNull();
            }

            @Override
            public void onFinish() {
                // Both indicators are completed on success and on failure, so neither spinner is
                // left running.
                mListView.onLoadMoreComplete();
                mPullToTopRefreshListView.onRefreshComplete();
                super.onFinish();
            }
        });
    }

    /**
     * Endpoint for the list request; called once per page.
     */
    protected abstract String getRequestUrl();

    protected abstract BaseRequestParams getRequestParams();

    /**
     * Turns the raw reply into beans; a null or empty result is treated as the end of data.
     */
    protected abstract ArrayList<T> parseT(String json) throws Exception;

    /**
     * Called on row expand before playback begins.
     */
    protected abstract void playRecord(MediaBean ring);

    /**
     * Called with a bean whose file is already at its temp save path.
     */
    public abstract void startCrop(MediaBean ring);

    /**
     * Hooks for the empty and non-empty list states; both do nothing by default.
     */
    protected void tipNull() {
    }

    protected void tipNoNull() {
    }

    /**
     * 设置铃声，网络需要重新下载
     *
     * @param bean
     */
    public void setRing(MediaBean bean, DownFinishListener listener) {
        // An existing file at the temp path skips the download; otherwise the listener runs after
        // downRing finishes.
        String savePath = getTempSavePath(bean);
        File saveFile = new File(savePath);
        if (saveFile == null || !saveFile.exists()) {
            downRing(bean, listener);
        } else {
            showSetRingDialog(bean);
        }
    }

    /**
     * 裁剪铃声，网络需要重新下载
     *
     * @param bean
     */
    public void cropRing(final MediaBean bean, final DownFinishListener listener) {
        // Same check as setRing, but an existing file goes straight to stopping the player and
        // cropping.
        String savePath = getTempSavePath(bean);
        File saveFile = new File(savePath);
        if (saveFile == null || !saveFile.exists()) {
            downRing(bean, listener);
        } else {
            getMainActivity().stopPlayer();
            startCrop(bean);
        }
    }

    /**
     * 下载
     *
     * @param listener
     */
    public void downRing(final MediaBean bean, final DownFinishListener listener) {
        // Writes the bean's musicUrl to its temp save path, with a progress dialog shown from
        // start to finish.
        String savePath = getTempSavePath(bean);
        final ProgressDialog dialog = new ProgressDialog(getMainActivity());
        dialog.setMessage(bean.name + getResources().getString(R.string.is_downing));
        // onFinish dismisses the dialog on success and on failure alike.
        getMainActivity().getClient().get(context, bean.musicUrl,
                new FileResponseHandler(context, savePath) {

                    @Override
                    public void onStart() {
                        dialog.show();
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, File file) {
                        Toast.makeText(RingOnlineFragment.this.context, "下载失败！", Toast.LENGTH_SHORT).show();
                        com.umeng.a.f.a(RingOnlineFragment.this.context, "Down Fail --->:" + String
                                .format("%s   %s\n%s", statusCode, bean.musicUrl, throwable.getMessage()));
                        // A failed download deletes any partial file so later exists() checks do
                        // not take it for a complete one.
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        // Success does nothing once the fragment has left its activity; otherwise
                        // the listener gets the original bean, not the File.
                        if (getMainActivity() == null) {
                            return;
                        }
                        if (listener != null && null != getMainActivity()) {
                            listener.onDownFish(bean);
                        }

                    }
                });
    }

    /**
     * For beans of type THREE, first fetches the real playable bean by musicId, stores it in place
     * of the list entry, then calls itself with it; other beans play from a local copy or stream.
     */
    final void playOnline(final MediaBean bean, final int position, final MediaPlayer.OnPreparedListener listener) {
        if (bean.dectype.equals(MediaBean.THREE)) {
            BaseRequestParams params = new BaseRequestParams();
            params.put("musicId", bean.id);
            getMainActivity().getClient().get(getMainActivity(), Config.GET_THREEDATA_URL(),
                    params, new TextResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            try {
                                if(getMainActivity() == null) return;
                                MediaBean threeBean = MediaBean.getThreeBeans(content);
                                if (threeBean != null && getMainActivity() != null) {
                                    // Replacing the entry means later actions on this row use the
                                    // fetched bean, not the original placeholder.
                                    mRingBeans.set(position, (T) threeBean);
                                    playOnline(threeBean,position,listener);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            super.onSuccess(content);
                        }
                    });
        } else {
            String savePath = getTempSavePath(bean);
            File saveFile = new File(savePath);
            // The local file is tried first; streaming from musicUrl is the fallback when the file
            // is missing or play(File) returns false.
            if (saveFile == null || !saveFile.exists() || !getMainActivity().play(saveFile)) {
                // The prepared listener reaches only this streaming call, so a local play does not
                // fire it.
                getMainActivity().play(bean.musicUrl, listener);
            }
        }
    }

    /**
     * The set-ring dialog's choice. Each dialog starts it at -1.
     */
    int currentPos = -1;

    /**
     * Arms the current player so that when playback ends it clicks the next row, which expands it
     * and plays it.
     */
    public void playNext(final int position) throws Exception {
        final int next = position + 1;
        // Throws IndexOutOfBoundsException on the last position, before the completion listener is
        // set.
        MediaBean bean = mRingBeans.get(next);
        getMainActivity().getCurrentPlay().setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The child index counts from the first visible row, after the list's
                        // header rows; for example, next 5 with one header and first visible 3
                        // gives child 3. If that row is scrolled off screen, playback stops
                        // instead of advancing.
                        View nextView = mListView.getChildAt(next + mListView.getHeaderViewsCount() - mListView.getFirstVisiblePosition());
                        if (nextView != null) {
                            nextView.performClick();
                        } else {
                            getMainActivity().getPlay().stop();
                        }
                    }
                });
    }

    /**
     * Each call resets the choice, so a dialog where nothing was tapped and OK was pressed sets
     * the incoming-call ringtone.
     */
    final void showSetRingDialog(final MediaBean bean) {
        currentPos = -1;
        final String[] setStrings = new String[]{
                "来电铃声", "短信铃声", "闹钟铃声"
        };
        // Index 0 starts selected to match the default choice of -1 being treated like 0.
        final int[] setImgIds = new int[]{
                R.drawable.select_pressed, R.drawable.select_normal, R.drawable.select_normal
        };
        final AlertDialog.Builder b = new AlertDialog.Builder(context);

        View setRingView = LayoutInflater.from(context).inflate(R.layout.set_ring_view, null);
        final ListView lv = (ListView) setRingView
                .findViewById(R.id.set_ring_list);
        Button okButton = (Button) setRingView.findViewById(R.id.ok);
        Button cancleButton = (Button) setRingView.findViewById(R.id.cancel);
        final List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < setStrings.length; ++i) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("SET_INFO", setStrings[i]);
            item.put("IDS", setImgIds[i]);
            contents.add(item);
        }
        final SimpleAdapter simpleAdapter = new SimpleAdapter(context,
                contents, R.layout.set_ring_view_item, new String[]{"SET_INFO", "IDS"},
                new int[]{R.id.text_item, R.id.radio_button});

        lv.setAdapter(simpleAdapter);
        b.setView(setRingView);

        final Dialog dialog = b.create();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The rows are rebuilt with only the tapped index marked pressed, and the adapter
                // is set again so the radio images redraw.
                contents.clear();
                for (int i = 0; i < setImgIds.length; ++i) {
                    if (i == position) {
                        setImgIds[i] = R.drawable.select_pressed;
                    } else {
                        setImgIds[i] = R.drawable.select_normal;
                    }
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("SET_INFO", setStrings[i]);
                    item.put("IDS", setImgIds[i]);
                    contents.add(item);
                }
                lv.setAdapter(simpleAdapter);
                // currentPos keeps the choice for the OK button.
                currentPos = position;
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // -1 and 0 give Ringtone, 1 gives Notification, 2 gives Alarm, in the same order
                // as the labels.
                if (currentPos == 0 || currentPos == -1) {
                    new RIngSetTask(bean, getMainActivity(),
                            RIngSetTask.SET.Ringtone).execute();
                } else if (currentPos == 1) {
                    new RIngSetTask(bean, getMainActivity(),
                            RIngSetTask.SET.Notification).execute();
                } else if (currentPos == 2) {
                    new RIngSetTask(bean, getMainActivity(),
                            RIngSetTask.SET.Alarm).execute();
                }
                dialog.dismiss();
            }
        });
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Builds savedDir/name-artist plus an extension taken from the URL; later checks win, so a URL
     * with both ".mp3" and ".amr" gets ".amr", and one with none of the three gets ".mp3".
     */
    final String getTempSavePath(MediaBean bean) {
        String musicUrl = bean.musicUrl;
        String suffix = ".mp3";
        if (musicUrl.contains(".mp3") || musicUrl.contains(".MP3")) {
            suffix = ".mp3";
        }
        if (musicUrl.contains(".wav") || musicUrl.contains(".WAV")) {
            suffix = ".wav";
        }
        if (musicUrl.contains(".amr") || musicUrl.contains(".AMR")) {
            suffix = ".amr";
        }
        // For example name "A/B" and artist "C" with a ".wav" URL give savedDir/A_B-C.wav.
        String savePath = String.format("%s%s%s-%s%s", getMainActivity().getSavedDir(),
                File.separator, toFileNamePart(bean.name), toFileNamePart(bean.artist), suffix);
        return savePath;
    }

    /**
     * Replaces both slash kinds and the platform separator with underscores so a name cannot add
     * directory levels; null stays null, which String.format writes as "null".
     */
    private static String toFileNamePart(String part) {
        if (part == null) {
            return null;
        }
        return part.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
    }

    /**
     * Wraps the same path getTempSavePath builds, so all existence checks point at one file.
     */
    private File getSaveFile(MediaBean bean) {
        return new File(getTempSavePath(bean));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initView(View v) {

    }

    @Override
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        // Stops playback only when a row was still expanded at the time of closing.
        if (mListView.closeExpand()) {
            getMainActivity().stopPlayer();
        }
        super.onDestroy();
    }

}
