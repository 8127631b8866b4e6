/*
 * Lets the user pick a contiguous run of lyric lines from a song, then plays, saves or shares the
 * matching stretch of audio. The launching intent supplies the lyric list, the audio path, the
 * song length in seconds and the media beans. The audio is parsed once into a CheapSoundFile, and
 * every frame and byte conversion goes through it. Taps on the list update lastMin, lastMax and
 * keys, which set mStartTime and mEndTime in milliseconds, and play, save and share all read those
 * two fields. Saving and sharing write the frame range on a worker thread, then register the file
 * with MediaStore on the UI thread. The field mNewFileKind tells that shared step whether to offer
 * the file as a ring or to upload it.
 */
package com.talmeria.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.synoro.libary.pref.PreferenceHelper;
import com.telvivio.R;
import com.talmeria.crop.FileSaveDialog;
import com.talmeria.crop.FileShareDialog;
import com.talmeria.fragment.LoginDialogFragment;
import com.talmeria.libary.CheapSoundFile;
import com.talmeria.manager.StorageManager;
import com.talmeria.model.LyricBean;
import com.talmeria.model.MediaBean;
import com.talmeria.model.RecAlbumBean;
import com.talmeria.ui.AutoScrollTextView;
import com.talmeria.ui.LrcCropView;
import com.talmeria.util.Config;
import com.umeng.a.f;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * 歌词裁剪
 */
public class RingLrcCropActivity extends AbstractActivity implements View.OnClickListener {

    /**
     * Key in the activity's private preferences under which afterSavingRingtone counts every file
     * it registers, whether saved or shared.
     */
    public static final String PREF_SUCCESS_COUNT = "success_count";

    private ListView lrcListView;

    private List<LyricBean> mLyricBeans;
    /**
     * Ascending lyric positions of the current selection, from lastMin to lastMax. It is assigned
     * only in the MyAdapter constructor and is cleared and refilled on every item click.
     */
    private ArrayList<Integer> keys;
    private MyAdapter adapter;
    private TextView titleTextView1;
    private TextView titleTextView2;
    private TextView titleTextView3;
    private LinearLayout backLayout;
    private TextView mShareButton;
    private TextView mSaveButton;
    private TextView mPlayButton;
    /**
     * True only after a successful prepare in onPlay and until the next handlePause;
     * enableDisableButtons reads it to choose between the play look and the stop look.
     */
    private boolean mIsPlaying;
    private String mExtension;
    CheapSoundFile mSoundFile;
    MediaPlayer mPlayer;
    ProgressDialog mProgressDialog;
    /**
     * When true, afterSavingRingtone still registers the file and sets the result, but neither
     * offers it as a ring nor shares it.
     */
    boolean mWasGetContentIntent;
    File mFile;
    /**
     * Written by the save or share worker thread (-1 while writing, then 1 or 0) and read
     * afterwards on the UI thread by afterSavingRingtone.
     */
    int mNewFileKind;
    RecAlbumBean mRecAlbumBean;
    private String ringPath;
    // position picked in the set-ring dialog
    int ringTypeChoice = 0;

    //裁剪起点，终点
    private long mStartTime = 0;
    private long mEndTime = 0;
    /**
     * Song length in whole seconds from the "endtime" extra. It is shown as mm:ss and becomes the
     * cut end when the selection includes the last lyric line.
     */
    private int ringEndTime = 0;

    private AutoScrollTextView ringNameTextView;
    private TextView ringTimeTextView;
    private String ringName;
    MediaBean mediaBean;

    /**
     * First visible list position, recorded at the first scroll state change that happens away
     * from the top. It stays -1 until then and is not reset afterwards.
     */
    int currentPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The player is created later on a background thread, so it starts null and onPlay returns
        // without doing anything until it exists.
        mPlayer = null;
        mIsPlaying = false;
        loadGui();
    }

    @Override
    protected void onDestroy() {
        // The player is stopped only while it is playing. Setting the field to null also makes the
        // pending UI runnable in loadGui skip attaching its listener.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        mPlayer = null;
        super.onDestroy();
    }

    /**
     * Adds the fragment to the container with the given id and commits at once; the transaction is
     * not put on the back stack.
     */
    public void addsecondFragment(Fragment fragment, int holder) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(holder, fragment);
        transaction.commit();
    }

    /**
     * Splits the seconds into two-digit minutes and seconds. For example, 125 gives 2 minutes and
     * 5 seconds, shown as "02:05". Minutes above 99 print with more than two digits.
     */
    public String formatMinSec(int totalSeconds) {
        int minutes = totalSeconds / 60;
        int seconds = 0;
        if (totalSeconds % 60 != 0)
            seconds = totalSeconds % 60;
        String min = minutes + "";
        String sec = seconds + "";
        if (minutes <= 9) {
            min = "0" + minutes;
        }
        if (seconds <= 9) {
            sec = "0" + seconds;
        }
        String length = min + ":" + sec;
        return length;
    }

    /**
     * Binds the views, reads the intent extras, attaches the list, scroll and button listeners,
     * then loads the sound file and creates the player. If the sound file cannot be read, the
     * activity finishes before any player is made.
     */
    private void loadGui() {
        //创建并转载主页面视图
        setContentView(R.layout.ring_lrc_crop_view);

        //获取组件
        titleTextView1 = (TextView) findViewById(R.id.title_text1);
        titleTextView2 = (TextView) findViewById(R.id.title_text2);
        titleTextView3 = (TextView) findViewById(R.id.title_text3);
        backLayout = (LinearLayout) findViewById(R.id.back_layout);

        titleTextView1.setText("歌词裁剪");
        titleTextView2.setVisibility(View.GONE);
        titleTextView3.setVisibility(View.GONE);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lrcListView = (ListView) findViewById(R.id.lrc_listview);

        ringTimeTextView = (TextView) findViewById(R.id.ring_time);
        ringNameTextView = (AutoScrollTextView) findViewById(R.id.ring_name);


        Intent startIntent = this.getIntent();

        // Each LyricBean's time is read as milliseconds: it is copied into mStartTime and
        // mEndTime, which are later divided by 1000 to get seconds.
        mLyricBeans = (List<LyricBean>) startIntent.getSerializableExtra("data");
        ringPath = startIntent.getStringExtra("path");
        ringEndTime = startIntent.getIntExtra("endtime", 0);

        ringEndTime = startIntent.getIntExtra("endtime", 0);
        ringName = startIntent.getStringExtra("ringName");
        mediaBean = (MediaBean) startIntent.getSerializableExtra("media_bean");
        mRecAlbumBean = (RecAlbumBean) startIntent.getSerializableExtra("rec_albun_bean");

        // ringEndTime is whole seconds, so 215 shows as "03:35".
        ringTimeTextView.setText(formatMinSec(ringEndTime));
        ringNameTextView.setText(ringName);
        mWasGetContentIntent = startIntent.getBooleanExtra("was_get_content_intent", false);

        // This must run before any item click can happen, because the MyAdapter constructor
        // creates keys, which ItemClick clears and fills.
        adapter = new MyAdapter(RingLrcCropActivity.this, mLyricBeans);
        lrcListView.setAdapter(adapter);

        lrcListView.setOnItemClickListener(new ItemClick());

        lrcListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (currentPos == -1 && view.getFirstVisiblePosition() != 0) {
                    currentPos = view.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        mPlayButton = (TextView) findViewById(R.id.play_ring);
        mPlayButton.setOnClickListener(this);

        mSaveButton = (TextView) findViewById(R.id.save_ring);
        mSaveButton.setOnClickListener(this);

        mShareButton = (TextView) findViewById(R.id.share_ring);
        mShareButton.setOnClickListener(this);


        Bundle extras = new Bundle();
        extras.putString("rname", ringName);
        mFile = new File(ringPath);

        try {
            // If loading fails, mSoundFile stays null. All frame conversions and writes rely on
            // it, so the screen then says so and closes.
            mSoundFile = CheapSoundFile.create(mFile.getAbsolutePath(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mSoundFile == null) {
            Toast.makeText(context, R.string.read_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The MediaPlayer is built off the UI thread, and its completion listener is attached back
        // on the UI thread. When a clip finishes it goes through handlePause, so the button
        // returns to its play look.
        Thread playerThread = new Thread() {
            public void run() {
                mPlayer = new MediaPlayer();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayer == null) {
                            return;
                        }
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                handlePause();
                            }
                        });
                    }
                });
            }
        };
        playerThread.start();
    }


    //----------用于滚动歌词----------

    public class LrcTask extends TimerTask {
        /**
         * -1 until the first run, so the elapsed time is measured from the moment the timer first
         * fires, not from when the task was built.
         */
        long beginTime = -1;
        LrcCropView view;

        public LrcTask(LrcCropView lrcView) {
            super();
            this.view = lrcView;
        }

        /**
         * On the first run the task stores the wall-clock start. On each run it measures the
         * milliseconds elapsed since then and posts a runnable to the UI thread.
         */
        @Override
        public void run() {
            if (beginTime == -1) {
                beginTime = System.currentTimeMillis();
            }
            final long timePassed = System.currentTimeMillis() - beginTime;
            runOnUiThread(new Runnable() {

                public void run() {
                }
            });
        }

    }


    @Override
    public int fragmentRoot() {
        return 0;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initHeadView() {

    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public File getCacheDir() {
        return null;
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Routes the three bottom buttons to onSave, onShare and onPlay; any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_ring:
                onSave();
                break;
            case R.id.share_ring:
                onShare();
                break;
            case R.id.play_ring:
                onPlay();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the lyric list is hidden, back shows it again and stops current playback instead
        // of leaving the screen. Otherwise the default back behaviour runs.
        if (lrcListView.getVisibility() == View.GONE) {
            lrcListView.setVisibility(View.VISIBLE);
            MediaPlayer player = getCurrentPlay();
            if (player != null && player.isPlaying()) {
                player.stop();
            }
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Turns taps on lyric rows into one contiguous selection and derives the cut start and end
     * times from it.
     */
    class ItemClick implements AdapterView.OnItemClickListener {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // keys is rebuilt from scratch on every tap, so it always holds a full ascending range
            // and never collects duplicates across taps.
            if (keys != null) {
                keys.clear();
            }

            // The previous tap is kept in prevClickIndex. Before the first tap, both indexes are
            // -1.
            if (clickIndex != -1) {
                prevClickIndex = clickIndex;
            }
            clickIndex = position;

            // Taps 3 then 7 give lastMin 3, lastMax 7 and keys 3..7. A third tap at 5 lies inside,
            // equally far from both ends, so lastMax becomes 5 and keys become 3..5. A later tap
            // at 10 moves lastMax to 10.
            if (prevClickIndex != -1) {

                // Once both ends are known, a tap beyond an end moves that end outward. A tap
                // inside the range moves the nearer end, and a tie moves lastMax.
                if (lastMin != -1 && lastMax != -1) {
                    if (clickIndex >= lastMax) {
                        lastMax = clickIndex;
                    } else if (clickIndex <= lastMin) {
                        lastMin = clickIndex;
                    } else {

                        if (Math.abs(clickIndex - lastMax) > Math.abs(clickIndex - lastMin)) {
                            lastMin = clickIndex;
                        } else {
                            lastMax = clickIndex;
                        }

                    }
                } else {
                    // On the second tap, the two tapped rows become the ends of the range in
                    // either order, so tapping 7 then 3 also gives 3..7.
                    lastMin = Math.min(clickIndex, prevClickIndex);
                    lastMax = Math.max(clickIndex, prevClickIndex);
                }
                for (int i = lastMin; i <= lastMax; i++) {
                    keys.add(i);
                }
            } else {
                // The first tap selects a single line and marks only the start. lastMax stays -1,
                // so no end marker is drawn yet.
                keys.add(clickIndex);
                lastMin = clickIndex;
            }

            // The rows are redrawn from keys, lastMin and lastMax before the times are taken.
            adapter.notifyDataSetChanged();

            // The start is the time of the first selected line. The end is the time of the line
            // after the last selected one, so the last selected line plays to its end. If the last
            // selected line is the final lyric, the lookup throws and the end falls back to the
            // song length, for example 215 s becomes 215000 ms.
            mStartTime = mLyricBeans.get(keys.get(0)).time;
            try {
                mEndTime = mLyricBeans.get(keys.get(keys.size() - 1) + 1).time;
            } catch (Exception e) {
                mEndTime = ringEndTime * 1000L;
            }

        }

    }

    /**
     * Tap state shared by ItemClick and MyAdapter: the current and previous tapped positions and
     * the two ends of the selected range, each -1 until it is set.
     */
    int clickIndex = -1;
    int prevClickIndex = -1;
    int lastMax = -1;
    int lastMin = -1;


    /**
     * Adapter over the lyric list. It draws each line, colours the lines in keys, and shows the
     * start marker on lastMin and the end marker on lastMax.
     */
    class MyAdapter extends BaseAdapter {


        private LayoutInflater mInflater;
        private List<LyricBean> lyricBeans;

        public MyAdapter(Context ctx, List<LyricBean> beans) {
            mInflater = LayoutInflater.from(ctx);
            this.lyricBeans = beans;

            // Creates the selection list that ItemClick reuses. This constructor is the only place
            // keys is assigned.
            keys = new ArrayList<Integer>();

        }


        @Override
        public int getCount() {
            return this.lyricBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return this.lyricBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; click handling uses the position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused. Each row
            // therefore starts from the layout's own look, and only the checks below change it.
            View view = mInflater.inflate(R.layout.lrc_item, null);
            AutoScrollTextView textView = (AutoScrollTextView) view.findViewById(R.id.lrc_textView);
            ImageView startView = (ImageView) view.findViewById(R.id.start_left);
            ImageView endView = (ImageView) view.findViewById(R.id.end_right);
            textView.setText(this.lyricBeans.get(position).content);

            // Only selected rows get a colour. Since rows are never recycled, nothing needs
            // resetting for unselected ones.
            if (keys.contains(position)) {
                textView.setTextColor(getResources().getColor(R.color.lrc_selected_color));
            }

            if (lastMin == position) {
                startView.setVisibility(View.VISIBLE);
            }
            if (lastMax == position) {
                endView.setVisibility(View.VISIBLE);
            }

            return view;
        }

    }

    /****************这部分代码为实现铃声剪裁代码******************/

    private void onSave() {
        f.b(context, Config.UMEVENT.CropSave.name());
        // If the lyric list is hidden, it is shown again, the play button is reset to its listen
        // look and current playback is stopped before the save starts.
        if (lrcListView.getVisibility() == View.GONE) {
            lrcListView.setVisibility(View.VISIBLE);
            Drawable top = getResources().getDrawable(R.drawable.lrc_cutting_play);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            mPlayButton.setCompoundDrawables(null, top, null, null);
            mPlayButton.setText("试听");
            mPlayButton.setContentDescription(getResources().getText(R.string.play));
            MediaPlayer player = getCurrentPlay();
            if (player != null && player.isPlaying()) {
                player.stop();
            }
        }

        // A save needs a non-empty selection and non-zero start and end times. Otherwise a toast
        // asks the user to pick lyric lines.
        if (keys.size() > 0) {
            if (mStartTime == 0 || mEndTime == 0) {
                Toast.makeText(context, "你还没选中裁剪的歌词哦！", Toast.LENGTH_SHORT).show();
            } else {
                // The handler treats the obj of the message it receives as the new file title and
                // passes it to saveRingtone. The message is given to FileSaveDialog so the dialog
                // can send it back.
                Message message = Message.obtain(new Handler() {

                    @Override
                    public void handleMessage(Message message) {
                        saveRingtone((CharSequence) message.obj);
                    }

                });

                FileSaveDialog saveDialog = new
                        FileSaveDialog(this, getResources(),
                        ringNameTextView.getText().toString(), message, FileSaveDialog.FILE_RING);
                saveDialog.show();

            }
        } else {
            Toast.makeText(context, "你还没选中裁剪的歌词哦！", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Makes the same checks as onSave, but the message handler passes the chosen title to
     * ShareRingtone, which writes the file without a spinner and ends in an upload rather than the
     * ring dialog.
     */
    private void onShare() {
        f.b(context, Config.UMEVENT.CropSave.name());
        if (lrcListView.getVisibility() == View.GONE) {
            lrcListView.setVisibility(View.VISIBLE);
            Drawable top = getResources().getDrawable(R.drawable.lrc_cutting_play);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            mPlayButton.setCompoundDrawables(null, top, null, null);
            mPlayButton.setContentDescription(getResources().getText(R.string.play));
            mPlayButton.setText("试听");

            MediaPlayer player = getCurrentPlay();
            if (player != null && player.isPlaying()) {
                player.stop();
            }
        }

        if (keys.size() > 0) {
            if (mStartTime == 0 || mEndTime == 0) {
                Toast.makeText(context, "你还没选中裁剪的歌词哦！", Toast.LENGTH_SHORT).show();
            } else {
                Message message = Message.obtain(new Handler() {

                    @Override
                    public void handleMessage(Message message) {
                        ShareRingtone((CharSequence) message.obj);

                    }

                });

                FileShareDialog shareDialog = new FileShareDialog(this, getResources(),
                        ringNameTextView.getText().toString(), message);
                shareDialog.show();

            }
        } else {
            Toast.makeText(context, "你还没选中裁剪的歌词哦！", Toast.LENGTH_SHORT).show();
            return;
        }


    }

    /**
     * Converts the selected millisecond range to seconds and then to frame numbers, picks a free
     * output path, and writes the frames on a worker thread behind a non-cancelable spinner.
     */
    final void saveRingtone(final CharSequence title) {
        // mStartTime / 1000 is long division, so the fraction is dropped before the result is
        // widened to double: 12750 ms becomes 12.0.
        double startTime = mStartTime / 1000;
        double endTime = mEndTime / 1000;
        double duration = endTime - startTime;

        mExtension = getExtensionFromFilename(ringPath);

        // Both ends are converted with the same rounding, so the frame count written below is
        // endFrame minus startFrame.
        final int startFrame = secondsToFrames(startTime);
        final int endFrame = secondsToFrames(endTime);
        // The duration is passed on to afterSavingRingtone in seconds and stored there in
        // milliseconds; for example 12 s to 27 s gives 15.
        final int roundedDuration = (int) (duration + 0.5); // round to nearest second
        final String outPath = makeRingtoneFilename(title, mExtension);

        // Create an indeterminate progress dialog
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(R.string.progress_dialog_saving);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        Thread mSaveSoundFileThread = new Thread() {

            public void run() {
                // 1 marks a saved ring, which is offered as a ringtone afterwards
                mNewFileKind = -1;

                final File outFile = new File(outPath);
                try {
                    // WriteFile takes a starting frame and a frame count, not an end frame.
                    mSoundFile.WriteFile(outFile, startFrame,
                            endFrame - startFrame);
                    // The kind is set only after the write returns, so a failed write leaves it at
                    // -1.
                    mNewFileKind = 1;
                } catch (Exception e) {

                    // On failure the spinner is dismissed and an alert is shown on the UI thread,
                    // and afterSavingRingtone is not reached.
                    mProgressDialog.dismiss();
                    RingLrcCropActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(RingLrcCropActivity.this);
                            builder
                                    .setTitle(R.string.alert_title_failure)
                                    .setMessage(R.string.write_error)
                                    .setPositiveButton(R.string.alert_ok_button, null)
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                    return;
                }

                mProgressDialog.dismiss();
                // The success path moves to the UI thread, because afterSavingRingtone shows
                // dialogs and toasts.
                RingLrcCropActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        afterSavingRingtone(title, outPath, outFile, roundedDuration);
                    }
                });


            }
        };
        mSaveSoundFileThread.start();
    }

    /**
     * Performs the same range conversion and write as saveRingtone but shows no spinner and marks
     * the file with kind 0, so afterSavingRingtone shares it instead of offering it as a ring.
     */
    final void ShareRingtone(final CharSequence title) {
        double startTime = mStartTime / 1000;
        double endTime = mEndTime / 1000;
        double duration = endTime - startTime;

        mExtension = getExtensionFromFilename(ringPath);

        final int startFrame = secondsToFrames(startTime);
        final int endFrame = secondsToFrames(endTime);
        final int roundedDuration = (int) (duration + 0.5); // round to nearest second
        final String outPath = makeRingtoneFilename(title, mExtension);

        Thread mShareSoundFileThread = new Thread() {

            public void run() {
                // 0 marks a ring that is shared afterwards
                mNewFileKind = -1;

                final File outFile = new File(outPath);
                try {
                    mSoundFile.WriteFile(outFile, startFrame,
                            endFrame - startFrame);
                    // Written only after a successful write; on failure the kind stays -1.
                    mNewFileKind = 0;
                } catch (Exception e) {

                    RingLrcCropActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(RingLrcCropActivity.this);
                            builder
                                    .setTitle(R.string.alert_title_failure)
                                    .setMessage(R.string.write_error)
                                    .setPositiveButton(R.string.alert_ok_button, null)
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                    return;
                }

                RingLrcCropActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        afterSavingRingtone(title, outPath, outFile, roundedDuration);
                    }
                });


            }
        };
        mShareSoundFileThread.start();
    }

    /**
     * Runs on the UI thread after a successful write. It rejects tiny outputs, registers the file
     * with MediaStore, sets the activity result, increments the success count, and then branches
     * on mNewFileKind.
     */
    final void afterSavingRingtone(
            CharSequence title,
            String outPath,
            File outFile,
            int duration) {
        // Outputs of 512 bytes or less are deleted and reported as too small, and nothing is
        // registered.
        if (outFile.length() <= 512) {
            outFile.delete();
            new AlertDialog.Builder(RingLrcCropActivity.this)
                    .setTitle(R.string.alert_title_failure)
                    .setMessage(R.string.too_small_error)
                    .setPositiveButton(R.string.alert_ok_button, null)
                    .setCancelable(false)
                    .show();
        } else {
            long fileSize = outFile.length();
            // The app name is used as both artist and album of the new entry.
            String artist = "" + getResources().getText(R.string.app_name);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outPath);
            values.put(MediaStore.MediaColumns.TITLE, title.toString());
            values.put(MediaStore.MediaColumns.SIZE, fileSize);
            // The MIME type is set to audio/mpeg whatever mExtension is.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            values.put(MediaStore.Audio.Media.ALBUM, artist);
            // The duration is stored in milliseconds: 15 s becomes 15000.
            values.put(MediaStore.Audio.Media.DURATION, duration * 1000);
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
            Uri newUri = TalmeRiaActivity.insertMedia(this, uri, values);
            // The new entry's uri is returned as the result data, so a caller that asked for
            // content receives it.
            setResult(RESULT_OK, new Intent().setData(newUri));

            // Update the success count
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            int successCount = pref.getInt(PREF_SUCCESS_COUNT, 0);
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putInt(PREF_SUCCESS_COUNT, successCount + 1);
            prefEditor.commit();

            // Kind 1 opens the ring dialog and kind 0 shows a toast and shares; any other value
            // does nothing more.
            if (!mWasGetContentIntent) {
                if (mNewFileKind == 1) {
                    showSetRingDialog(uri, outPath, duration * 1000);
                } else if (mNewFileKind == 0) {
                    Toast.makeText(getBaseContext(), R.string.save_success_message, Toast.LENGTH_SHORT).show();
                    share(outPath, title.toString());
                }
            }
        }
    }

    /**
     * Shows a three-choice list of ringtone, notification and alarm. On OK it marks the saved
     * file's MediaStore row with the chosen flags and makes it the system default for that type.
     */
    private void showSetRingDialog(final Uri uri, final String path, final long duration) {
        final String[] names = {"来电铃声", "短信铃声", "闹钟铃声"};
        ringTypeChoice = 0;
        // ids runs parallel to names. The first option starts pressed, which matches
        // ringTypeChoice being reset to 0 just above.
        final int[] ids = {R.drawable.select_pressed, R.drawable.select_normal, R.drawable.select_normal};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View setRingView = LayoutInflater.from(context).inflate(R.layout.set_ring_view, null);

        final ListView listView = (ListView) setRingView.findViewById(R.id.set_ring_list);
        Button okBtn = (Button) setRingView.findViewById(R.id.ok);
        Button cancelBtn = (Button) setRingView.findViewById(R.id.cancel);
        final List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("SET_INFO", names[i]);
            map.put("IDS", ids[i]);
            mData.add(map);
        }
        final SimpleAdapter adapter = new SimpleAdapter(context, mData, R.layout.set_ring_view_item,
                new String[]{"SET_INFO", "IDS"}, new int[]{R.id.text_item, R.id.radio_button});
        listView.setAdapter(adapter);

        builder.setView(setRingView);
        final Dialog setRingDialog = builder.create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ringTypeChoice picks the target: 0 ringtone, 1 notification, 2 alarm.
                ringTypeChoice = position;
                // The existing maps are updated in place and the adapter is notified, so only the
                // tapped row shows the pressed image.
                for (int i = 0; i < names.length; i++) {
                    ids[i] = i == position ? R.drawable.select_pressed : R.drawable.select_normal;
                    Map<String, Object> map = mData.get(i);
                    map.put("SET_INFO", names[i]);
                    map.put("IDS", ids[i]);
                }

                adapter.notifyDataSetChanged();


            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int type;
                    ContentValues values = new ContentValues();
                    // Choice 1 sets notification and choice 2 sets alarm; any other value falls
                    // through to ringtone. Every branch also clears IS_MUSIC and writes the
                    // duration in milliseconds.
                    if (ringTypeChoice == 1) {
                        type = RingtoneManager.TYPE_NOTIFICATION;
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    } else if (ringTypeChoice == 2) {
                        type = RingtoneManager.TYPE_ALARM;
                        values.put(MediaStore.Audio.Media.IS_ALARM, true);
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    } else {
                        type = RingtoneManager.TYPE_RINGTONE;
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    }
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    values.put(MediaStore.Audio.Media.DURATION, duration);

                    Uri tableUri = MediaStore.Audio.Media.getContentUriForPath(path);
                    String where = MediaStore.MediaColumns.DATA + "=?";
                    String[] whereArgs = new String[]{path};
                    // Updates the row whose data column equals the saved path, which is the row
                    // inserted by afterSavingRingtone.
                    getContentResolver().update(tableUri, values, where, whereArgs);

                    // the default ringtone has to point at the row of the saved file
                    Cursor cursor = getContentResolver().query(tableUri,
                            new String[]{MediaStore.MediaColumns._ID}, where, whereArgs, null);
                    // If no row matches, no default is set, but the dialog still closes in the
                    // outer finally.
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                Uri ringUri = ContentUris.withAppendedId(tableUri, cursor.getLong(0));
                                // The default uri is built from the table uri plus the row id
                                // found by path.
                                RingtoneManager.setActualDefaultRingtoneUri(RingLrcCropActivity.this, type, ringUri);
                                if (ringTypeChoice == 0) {
                                    Toast.makeText(context, "已成功设置在来电铃声！", Toast.LENGTH_SHORT).show();
                                } else if (ringTypeChoice == 2) {
                                    Toast.makeText(context, "已成功设置在闹钟铃声！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    // Any failure is only logged. The finally block closes the dialog in every
                    // case.
                    e.printStackTrace();
                } finally {
                    setRingDialog.dismiss();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRingDialog.dismiss();
            }
        });


        setRingDialog.show();

    }

    /**
     * Uploads the new file through RingShareAsynTask unless the "default_upload" preference is
     * off; that preference defaults to true.
     */
    private void share(final String path, String name) {
        boolean uploadOn = PreferenceHelper.getInstance().
                getBoolean(RingLrcCropActivity.this, "default_upload", true);
        if (!uploadOn) {
            return;
        }
        // Without a logged-in user, the upload is handed to the login dialog as a runnable instead
        // of being started here.
        boolean loggedIn = getmApplication().getUser_2() != null;
        if (!loggedIn) {
            LoginDialogFragment.lancher(this, new Runnable() {

                @Override
                public void run() {
                    new RingShareAsynTask(path,
                            RingLrcCropActivity.this, mediaBean,
                            mRecAlbumBean, 3, RingLrcCropActivity.this).execute();
                }
            });
            return;
        }
        new RingShareAsynTask(path,
                this, mediaBean,
                mRecAlbumBean, 3, this).execute();
    }


    /**
     * Returns the text from the last dot onward: "song.mp3" gives ".mp3". With no dot, lastIndexOf
     * gives -1, substring throws, and the whole filename is returned.
     */
    private String getExtensionFromFilename(String filename) {
        try {
            return filename.substring(filename.lastIndexOf('.'),
                    filename.length());
        } catch (StringIndexOutOfBoundsException e) {

        }
        return filename;
    }

    private String makeRingtoneFilename(CharSequence title, String extension) {
        // The missing-card toast only warns; the method still builds the path from getCropDir.
        if (!StorageManager.getInstance().hasSD()) {
            Toast.makeText(getBaseContext(), R.string.no_sdcard, Toast.LENGTH_SHORT).show();
        }
        String parentDir = StorageManager.getInstance().getCropDir().getAbsolutePath();

        String filename = title.toString();

        // Try to make the filename unique
        String path = null;
        // Tries "title.ext", then "title1.ext" up to "title99.ext". The first path that cannot be
        // opened for reading counts as free. If all 100 open, the result is null.
        for (int i = 0; i < 100; i++) {
            String testPath;
            if (i > 0)
                testPath = parentDir + "/" + filename + i + extension;
            else
                testPath = parentDir + "/" + filename + extension;

            try {
                RandomAccessFile file = new RandomAccessFile(new File(testPath), "r");
                file.close();
            } catch (Exception e) {
                path = testPath;
                break;
            }
        }
        return path;
    }

    /**
     * Rounds seconds times samples per second divided by samples per frame. With 44100 Hz and 1152
     * samples per frame, 12 s gives 459.375 + 0.5, which truncates to 459.
     */
    private int secondsToFrames(double seconds) {
        return (int) (1.0 * seconds * mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame() + 0.5);
    }

    /**
     * Sets the play button's icon, text and content description from mIsPlaying: the pause icon
     * with "stop" while playing, and the play icon with "listen" otherwise.
     */
    private void enableDisableButtons() {
        if (mIsPlaying) {
            Drawable top = getResources().getDrawable(R.drawable.lrc_cutting_pause);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            mPlayButton.setCompoundDrawables(null, top, null, null);
            mPlayButton.setContentDescription(getResources().getText(R.string.stop));
            mPlayButton.setText("停止");
        } else {
            Drawable top = getResources().getDrawable(R.drawable.lrc_cutting_play);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            mPlayButton.setCompoundDrawables(null, top, null, null);
            mPlayButton.setContentDescription(getResources().getText(R.string.play));
            mPlayButton.setText("试听");
        }
    }


    private void onPlay() {
        // A press while a clip is playing only pauses it through handlePause.
        if (mIsPlaying) {
            f.b(context, Config.UMEVENT.CropStop.name());
            handlePause();
            return;
        }

        if (mPlayer == null) {
            return;
        }

        double startTime = mStartTime / 1000;
        double endTime = mEndTime / 1000;
        mExtension = getExtensionFromFilename(ringPath);

        final int startFrame = secondsToFrames(startTime);
        final int endFrame = secondsToFrames(endTime);

        // Frame numbers become byte offsets in the source file, so the player reads only that
        // slice of the original audio.
        final int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
        final int endByte = mSoundFile.getSeekableFrameOffset(endFrame);

        if (!mIsPlaying) {
            Drawable top = getResources().getDrawable(R.drawable.lrc_cutting_pause);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            mPlayButton.setCompoundDrawables(null, top, null, null);
            mPlayButton.setContentDescription(getResources().getText(
                    R.string.stop));
            mPlayButton.setText("停止");

            try {
                // reset puts the player back to its idle state so a new data source can be set
                // each time.
                mPlayer.reset();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                FileInputStream subsetInputStream = new FileInputStream(
                        mFile.getAbsolutePath());
                // The data source is the open file descriptor restricted to the offset and length
                // of the selection.
                mPlayer.setDataSource(subsetInputStream.getFD(), startByte,
                        endByte - startByte);
                mPlayer.prepare();
                mIsPlaying = true;
            } catch (Exception e) {
                System.out
                        .println("Exception trying to play file subset");
                // On any failure during setup the flag stays false and a toast asks the user to
                // choose a lyric range.
                mIsPlaying = false;
                Toast.makeText(context, "亲，请选择需要裁剪的歌词区间哦！", Toast.LENGTH_SHORT).show();
            }
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    handlePause();
                }
            });
            // The button look is refreshed from the final value of mIsPlaying, which undoes the
            // stop look set above if preparing failed.
            enableDisableButtons();
            // only a prepared player may be started
            if (mIsPlaying) {
                mPlayer.start();
            }
        } else {
            Drawable top = getResources().getDrawable(
                    R.drawable.lrc_cutting_play);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            mPlayButton.setCompoundDrawables(null, top, null, null);
            mPlayButton.setText("试听");
            mPlayButton.setContentDescription(getResources().getText(R.string.play));
            MediaPlayer player = getCurrentPlay();
            player.stop();
        }
    }

    /**
     * Synchronized because it is reached from both the completion listener and onPlay. It pauses
     * only a playing player, but always clears the flag and refreshes the button.
     */
    final synchronized void handlePause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mIsPlaying = false;
        enableDisableButtons();
    }
}
