/*
 * Loading runs on two threads started by loadFromFile, PlayerPrepareThread and
 * SoundFileLoadThread, and ends in finishOpeningSoundFile on the UI thread. All drawing goes
 * through updateDisplay, which touches, flings, marker moves and playback ticks call, and which
 * re-posts mRedraw every 30 ms while anything is still moving. Save, share and set-ring each open
 * a dialog whose handler calls back with a title. writeSelection then passes frames to a worker
 * thread that returns through mHandler. mHandler is the single main-thread queue for all of these
 * posts.
 */
package com.talmeria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.synoro.libary.preference.PreferenceHelper;
import com.talmeria.crop.FileSaveDialog;
import com.talmeria.crop.FileShareDialog;
import com.talmeria.crop.MarkerView;
import com.talmeria.crop.WaveformView;
import com.talmeria.fragment.AudioEqualizerFragment;
import com.talmeria.fragment.LoginDialogFragment;
import com.talmeria.fragment.TimeSelectDialogFragment;
import com.talmeria.libary.CheapSoundFile;
import com.talmeria.manager.StorageManager;
import com.talmeria.model.LyricBean;
import com.talmeria.model.MediaBean;
import com.talmeria.model.RecAlbumBean;
import com.talmeria.ui.DefaultLrcBuilder;
import com.talmeria.util.SetRingUtil;
import com.telvivio.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 铃声裁剪: the waveform editor. The ring's file is read into a CheapSoundFile and drawn; the
 * start and end markers pick the span, which is played, saved, set as a ring or shared. Positions
 * (mStartPos, mEndPos, mOffset...) are pixels of the waveform at its current zoom. Its listeners,
 * threads and handlers are classes of their own beside it, each holding this activity in a field;
 * this class holds no anonymous classes.
 */
public class TalmeRiaActivity extends AbstractActivity implements MarkerView.MarkerListener,
        WaveformView.WaveformListener {

    WaveformView mWaveformView;
    MarkerView mStartMarker;
    MarkerView mEndMarker;
    TextView mStartText;
    TextView mEndText;
    private TextView mPlayButton;
    private Button mZoomInButton;
    private Button mZoomOutButton;
    View cropLayout;
    int cropLayoutH;

    /**
     * The selection in waveform pixels. The drag handlers clamp both ends into 0..mMaxPos and keep
     * the start at or before the end.
     */
    int mStartPos;
    int mEndPos;
    /**
     * Width of the whole waveform at the current zoom; it is 0 until a file is loaded.
     */
    int mMaxPos;
    /**
     * mOffset is the waveform pixel at the left edge of the view. mOffsetGoal is where
     * updateDisplay is scrolling it, a quarter of the remaining gap per frame.
     */
    int mOffset;
    int mOffsetGoal;
    int mLastDisplayedStartPos;
    int mLastDisplayedEndPos;
    /**
     * The negated fling speed from WaveformView. Each frame moves by a thirtieth of it and then
     * cuts it by a tenth.
     */
    private int mFlingVelocity;
    private boolean mTouchDragging;
    private float mTouchStart;
    private int mTouchInitialStartPos;
    private int mTouchInitialEndPos;
    private int mTouchInitialOffset;
    /**
     * When a finger went down on the waveform; waveformTouchEnd compares it against 300 ms to tell
     * a tap from a drag.
     */
    private long mWaveformTouchStartMsec;
    /**
     * Whether each marker is drawn at full alpha. updateDisplay hides a marker at alpha 0 when it
     * leaves the view.
     */
    boolean mStartVisible;
    boolean mEndVisible;
    /** which marker the +/- buttons move: 0 the start, 1 the end */
    int nudgedMarker;

    /**
     * Bounds of the current playback, in milliseconds of the whole file.
     */
    int mPlayStartMsec;
    int mPlayEndMsec;
    /** added to the player's position: the start of the span it plays, when it plays only a span */
    int mPlayStartOffset;
    boolean mIsPlaying;
    MediaPlayer mPlayer;
    /**
     * Set to false before PlayerPrepareThread starts. While it is false, onPlay hands the player
     * only the selected byte span instead of seeking within the whole file.
     */
    boolean mCanSeekAccurately;

    CheapSoundFile mSoundFile;
    File mFile;
    ProgressDialog mProgressDialog;
    /**
     * Cleared in onDestroy. SoundFileLoadThread reads it to choose between posting the finishing
     * step and closing the activity.
     */
    boolean mLoadingKeepGoing;
    long mLoadingLastUpdateTime;
    float mDensity;
    /** FileSaveDialog.FILE_MUSIC (save, then upload) or FILE_RING (save, then set as a ring) */
    int mNewFileKind;
    /**
     * From the launching Intent. When true, a save only sets the result and skips the ring dialog
     * and the upload.
     */
    boolean mWasGetContentIntent;
    MediaBean mediaBean;
    RecAlbumBean mRecAlbumBean;
    /** the set-ring dialog's choice: -1 or 0 ringtone, 1 notification, 2 alarm */
    int ringTypeChoice = -1;

    /**
     * Created on the main thread together with the activity, so runnables that worker threads post
     * here run on the UI thread.
     */
    final Handler mHandler = new Handler();
    /**
     * Posted 100 ms after onCreate and removed in onDestroy.
     */
    Runnable mTimerRunnable = new TimeTextRefreshRunnable(this);
    private final Runnable mRedraw = new RedrawRunnable(this);
    private AudioEqualizerFragment mEqualizerFragment;

    /**
     * Opens the editor on the bean's local file (srcPath); album is the album it was picked from,
     * or null.
     */
    public static void lancher(Activity activity, MediaBean bean, RecAlbumBean album) {
        // onCreate reads both extras back under these same keys; album may be null.
        Intent intent = new Intent(activity, TalmeRiaActivity.class);
        intent.putExtra("media_bean", bean);
        intent.putExtra("rec_albun_bean", album);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mediaBean = (MediaBean) intent.getSerializableExtra("media_bean");
        mRecAlbumBean = (RecAlbumBean) intent.getSerializableExtra("rec_albun_bean");
        mWasGetContentIntent = intent.getBooleanExtra("was_get_content_intent", false);
        mDensity = getResources().getDisplayMetrics().density;
        // The fields are reset before loadGui, which reads mSoundFile. The file is loaded last, so
        // the views already exist when the loader posts back.
        mPlayer = null;
        mIsPlaying = false;
        mSoundFile = null;
        mStartVisible = true;
        mEndVisible = true;
        loadGui();
        mHandler.postDelayed(mTimerRunnable, 100);
        loadFromFile();
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so a loader still running ends with finish instead of posting
        // finishOpeningSoundFile.
        mLoadingKeepGoing = false;
        mHandler.removeCallbacks(mTimerRunnable);
        mHandler.removeCallbacks(mRedraw);
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * The screen is laid out again at the new size; the zoom is put back once it has been.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The zoom is read before loadGui inflates a new WaveformView and replaces the old one.
        int saveZoomLevel = mWaveformView.getZoomLevel();
        super.onConfigurationChanged(newConfig);
        loadGui();
        mWaveformView.setZoomLevel(saveZoomLevel);
        mMaxPos = mWaveformView.maxPos();
        enableZoomButtons();
        mHandler.postDelayed(new RestoreZoomRunnable(this, saveZoomLevel), 500);
    }

    private void loadGui() {
        // Runs from onCreate and again on every configuration change, so every view field and
        // listener is replaced each time and must be set up here.
        setContentView(R.layout.ring_crop_view);

        mWaveformView = (WaveformView) findViewById(R.id.waveform);
        mWaveformView.setListener(this);
        mStartMarker = (MarkerView) findViewById(R.id.startmarker);
        mStartMarker.setListener(this);
        mEndMarker = (MarkerView) findViewById(R.id.endmarker);
        mEndMarker.setListener(this);
        mStartVisible = true;
        mEndVisible = true;

        TextView ringName = (TextView) findViewById(R.id.ring_name);
        if (mediaBean != null) {
            ringName.setText(mediaBean.name);
        }
        findViewById(R.id.back_layout).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.ring_crop_txt).setOnClickListener(new RingCropTabClickListener(this));
        findViewById(R.id.lrc_crop_txt).setOnClickListener(new LrcCropListener(this));
        findViewById(R.id.record_txt).setOnClickListener(new RecordListener(this));
        findViewById(R.id.equalizer).setOnClickListener(new EqualizerListener(this));

        cropLayout = findViewById(R.id.crop_layout);
        // This listener is called on each layout pass of crop_layout.
        cropLayout.getViewTreeObserver().addOnGlobalLayoutListener(new FitWaveformLayoutListener(this));

        mStartText = (TextView) findViewById(R.id.starttext);
        mEndText = (TextView) findViewById(R.id.endtext);
        TextWatcher textWatcher = new TimeTextWatcher(this);
        mStartText.addTextChangedListener(textWatcher);
        mEndText.addTextChangedListener(textWatcher);
        TimeTvOnclickListenr timeListener = new TimeTvOnclickListenr(this);
        mStartText.setOnClickListener(timeListener);
        mEndText.setOnClickListener(timeListener);
        findViewById(R.id.mark_start).setOnClickListener(new MarkStartClickListener(this));
        findViewById(R.id.mark_end).setOnClickListener(new MarkEndClickListener(this));
        findViewById(R.id.sub).setOnClickListener(new NudgeLeftClickListener(this));
        findViewById(R.id.add).setOnClickListener(new NudgeRightClickListener(this));

        findViewById(R.id.rew).setOnClickListener(new RewindClickListener(this));
        findViewById(R.id.set_start).setOnClickListener(new SetStartClickListener(this));
        mPlayButton = (TextView) findViewById(R.id.play);
        mPlayButton.setOnClickListener(new PlayClickListener(this));
        findViewById(R.id.set_end).setOnClickListener(new SetEndClickListener(this));
        findViewById(R.id.ffwd).setOnClickListener(new FastForwardClickListener(this));

        mZoomInButton = (Button) findViewById(R.id.zoom_in);
        mZoomInButton.setOnClickListener(new ZoomInClickListener(this));
        mZoomOutButton = (Button) findViewById(R.id.zoom_out);
        mZoomOutButton.setOnClickListener(new ZoomOutClickListener(this));
        findViewById(R.id.save).setOnClickListener(new SaveClickListener(this));
        findViewById(R.id.share).setOnClickListener(new ShareClickListener(this));
        findViewById(R.id.set_ring).setOnClickListener(new SetRingClickListener(this));
        // swallows taps on the dimmed screen behind the share popup
        findViewById(R.id.share_bg).setOnClickListener(new ShareBackgroundClickListener(this));

        // On a rebuild after rotation, the file already loaded goes to the new waveform. On first
        // creation mSoundFile is still null, and finishOpeningSoundFile does this step later.
        if (mSoundFile != null) {
            mWaveformView.setSoundFile(mSoundFile);
            mWaveformView.recomputeHeights(mDensity);
            mMaxPos = mWaveformView.maxPos();
        }
        enableZoomButtons();
        enableDisableButtons();
        updateDisplay();
    }

    private void loadFromFile() {
        mFile = new File(mediaBean == null || mediaBean.getSrcPath() == null ? ""
                : mediaBean.getSrcPath());
        mLoadingLastUpdateTime = System.currentTimeMillis();
        mLoadingKeepGoing = true;
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new LoadingCancelListener(this));
        mProgressDialog.show();

        CheapSoundFile.ProgressListener listener = new LoadingProgressListener(this);
        mCanSeekAccurately = false;
        // Both threads start together. The loader is the one that closes the progress dialog on
        // every path.
        new PlayerPrepareThread(this).start();
        new SoundFileLoadThread(this, listener).start();
    }

    /**
     * Runs on the UI thread once the file has been read: the waveform gets the frames, or the
     * editor closes with an error if the file couldn't be read.
     */
    void finishOpeningSoundFile() {
        if (mSoundFile == null) {
            showFinalAlert(getResources().getText(R.string.read_error));
            return;
        }
        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.recomputeHeights(mDensity);
        mMaxPos = mWaveformView.maxPos();
        mLastDisplayedStartPos = -1;
        mLastDisplayedEndPos = -1;
        // Scrolling starts from the left edge with nothing moving, before the selection is reset.
        mTouchDragging = false;
        mOffset = 0;
        mOffsetGoal = 0;
        mFlingVelocity = 0;
        resetPositions();
        enableZoomButtons();
        updateDisplay();
    }

    /**
     * The first 30 seconds, or the whole file if it is shorter.
     */
    private void resetPositions() {
        mStartPos = 0;
        // For example, if secondsToPixels(30.0) gives 3000 and mMaxPos is 2000, the end goes to
        // 2000.
        mEndPos = Math.min(mWaveformView.secondsToPixels(30.0), mMaxPos);
    }

    /**
     * The only way to leave this alert is its button, handled by FinalAlertOkListener, because it
     * cannot be cancelled.
     */
    private void showFinalAlert(CharSequence message) {
        new AlertDialog.Builder(this).setTitle(R.string.alert_title_failure)
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, new FinalAlertOkListener(this))
                .setCancelable(false).show();
    }

    /** Tells that a crop could not be written; the selection stays for another try. */
    void showWriteError() {
        new AlertDialog.Builder(this).setTitle(R.string.alert_title_failure)
                .setMessage(R.string.write_error)
                .setPositiveButton(R.string.alert_ok_button, null).setCancelable(false).show();
    }

    /**
     * Null before preparation and after onDestroy.
     */
    public MediaPlayer getmPlayer() {
        return mPlayer;
    }

    // ----- display -----

    /**
     * Moves the playback line and the markers, scrolls towards mOffsetGoal (or by the fling) and
     * redraws; while something still moves, it runs again shortly.
     */
    synchronized void updateDisplay() {
        // Does nothing until the waveform reports it is initialized, so calls during loading draw
        // nothing.
        if (mWaveformView == null || !mWaveformView.isInitialized()) {
            return;
        }
        int width = mWaveformView.getMeasuredWidth();
        if (mIsPlaying && mPlayer != null) {
            // The player's position is relative to the span it was given, and mPlayStartOffset
            // converts it back to file time. For example, a span that started at 12000 ms and
            // reports 500 means 12500.
            int now = mPlayer.getCurrentPosition() + mPlayStartOffset;
            int pixel = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(pixel);
            // When the playback line leaves the view, the goal puts it a quarter of the width from
            // the left edge. For example, width 800 and pixel 2000 give a goal of 1800.
            if (pixel < mOffset || pixel >= mOffset + width) {
                mOffsetGoal = pixel - width / 4;
            }
            // Playback stops at the end of its span even when the player's source goes on further.
            if (now >= mPlayEndMsec) {
                handlePause();
            }
        }

        // While a finger drags, the touch handlers set mOffset directly and no automatic scrolling
        // happens.
        if (!mTouchDragging) {
            if (mFlingVelocity != 0) {
                // For example, a velocity of 3000 moves 100 pixels and decays to 2700, then 2430,
                // and so on, and it stops once it is under 30.
                mOffset += mFlingVelocity / 30;
                mFlingVelocity = mFlingVelocity * 9 / 10;
                if (Math.abs(mFlingVelocity) < 30) {
                    mFlingVelocity = 0;
                }
                mOffsetGoal = mOffset;
            } else if (mOffset != mOffsetGoal) {
                // A quarter of the gap, but at least one pixel, so the goal is always reached. For
                // example, a gap of 10 closes by 2, 2, 1 and then single pixels.
                int step = (mOffsetGoal - mOffset) / 4;
                if (step == 0) {
                    step = mOffsetGoal > mOffset ? 1 : -1;
                }
                mOffset += step;
            }
        }
        // Scrolling can go until the last pixel sits at mid-screen; for example, mMaxPos 3000 and
        // width 800 give 2600. Overshooting either end clamps the offset and ends any fling.
        int maxOffset = Math.max(0, mMaxPos - width / 2);
        if (mOffset > maxOffset || mOffset < 0) {
            mOffset = Math.max(0, Math.min(mOffset, maxOffset));
            mOffsetGoal = mOffset;
            mFlingVelocity = 0;
        }

        mWaveformView.setParameters(mStartPos, mEndPos, mOffset);
        mWaveformView.invalidate();

        // The markers sit just below the waveform, at its layout height.
        int markerY = ((AbsoluteLayout.LayoutParams) mWaveformView.getLayoutParams()).height;
        // The start marker is drawn to the left of its position, with its right edge on mStartPos;
        // the end marker's left edge is on mEndPos.
        int startX = mStartPos - mOffset - mStartMarker.getWidth();
        if (startX + mStartMarker.getWidth() >= 0 && startX <= width) {
            if (!mStartVisible) {
                // Showing a marker again is posted to run after this pass, while hiding it happens
                // at once.
                mHandler.post(new ShowStartMarkerRunnable(this));
            }
        } else if (mStartVisible) {
            mStartMarker.setAlpha(0);
            mStartVisible = false;
        }
        int endX = mEndPos - mOffset;
        if (endX >= 0 && endX <= width) {
            if (!mEndVisible) {
                mHandler.post(new ShowEndMarkerRunnable(this));
            }
        } else if (mEndVisible) {
            mEndMarker.setAlpha(0);
            mEndVisible = false;
        }
        mStartMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                startX, markerY));
        mEndMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                endX, markerY));

        // At most one mRedraw is pending. It is posted again only while playing, flinging, or
        // easing towards the goal.
        mHandler.removeCallbacks(mRedraw);
        if (mIsPlaying || mFlingVelocity != 0 || (!mTouchDragging && mOffset != mOffsetGoal)) {
            mHandler.postDelayed(mRedraw, 30);
        }
    }

    void enableZoomButtons() {
        mZoomInButton.setEnabled(mWaveformView.isInitialized() && mWaveformView.canZoomIn());
        mZoomOutButton.setEnabled(mWaveformView.isInitialized() && mWaveformView.canZoomOut());
    }

    private void enableDisableButtons() {
        mPlayButton.setCompoundDrawablesWithIntrinsicBounds(0,
                mIsPlaying ? R.drawable.cutting_stop : R.drawable.cutting_play, 0, 0);
        mPlayButton.setText(mIsPlaying ? R.string.stop : R.string.play);
    }

    /**
     * The time of a pixel position in seconds, with two decimals ("12.35").
     */
    String formatTime(int pixels) {
        // Rounds to hundredths. For example, 12.346 s gives 1235, shown as 12.35, and 3.05 s gives
        // 305, shown with the padding zero as 3.05.
        int hundredths = (int) (mWaveformView.pixelsToSeconds(pixels) * 100 + 0.5);
        return (hundredths / 100) + "." + (hundredths % 100 < 10 ? "0" : "") + (hundredths % 100);
    }

    /**
     * Seconds as mm:ss, e.g. 125 gives "02:05".
     */
    String formatMinSec(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * For example, -20 gives 0, and a value past the end gives mMaxPos.
     */
    private int trap(int pos) {
        return Math.max(0, Math.min(pos, mMaxPos));
    }

    private void setOffsetGoal(int offset) {
        // Cancels any fling, so updateDisplay eases towards the new goal instead.
        mOffsetGoal = offset;
        mFlingVelocity = 0;
        updateDisplay();
    }

    // ----- markers -----

    public void markerFocus(MarkerView marker) {
        // Focus also decides which marker the +/- buttons move.
        nudgedMarker = marker == mStartMarker ? 0 : 1;
        int pos = marker == mStartMarker ? mStartPos : mEndPos;
        // Centres the marker; for example, position 1500 on an 800-wide view gives a goal of 1100.
        mOffsetGoal = pos - mWaveformView.getMeasuredWidth() / 2;
        // redraws after the touch that may have brought the focus has been handled too
        mHandler.postDelayed(new RedrawRunnable(this), 100);
    }

    public void markerTouchStart(MarkerView marker, float x) {
        nudgedMarker = marker == mStartMarker ? 0 : 1;
        mTouchDragging = true;
        // Positions are captured at touch-down, so each move applies the total finger offset
        // rather than adding up steps.
        mTouchStart = x;
        mTouchInitialStartPos = mStartPos;
        mTouchInitialEndPos = mEndPos;
    }

    public void markerTouchMove(MarkerView marker, float x) {
        int delta = (int) (x - mTouchStart);
        if (marker == mStartMarker) {
            // Clamped to the waveform, and never past the end marker.
            mStartPos = Math.min(trap(mTouchInitialStartPos + delta), mEndPos);
        } else {
            // Clamped to the waveform, and never before the start marker.
            mEndPos = Math.max(trap(mTouchInitialEndPos + delta), mStartPos);
        }
        updateDisplay();
    }

    public void markerTouchEnd(MarkerView marker) {
        mTouchDragging = false;
        int pos = marker == mStartMarker ? mStartPos : mEndPos;
        int width = mWaveformView.getMeasuredWidth();
        // A marker released off-screen is scrolled back to the centre; one released on screen
        // leaves the view where it is.
        if (pos < mOffset || pos > mOffset + width) {
            setOffsetGoal(pos - width / 2);
        } else {
            mOffsetGoal = mOffset;
            updateDisplay();
        }
    }

    public void markerLeft(MarkerView marker, int velocity) {
        if (marker == mStartMarker) {
            mStartPos = trap(mStartPos - velocity);
        } else {
            // Moving the end left stops at the start.
            mEndPos = Math.max(trap(mEndPos - velocity), mStartPos);
        }
        updateDisplay();
    }

    public void markerRight(MarkerView marker, int velocity) {
        if (marker == mStartMarker) {
            // Moving the start right stops at the end.
            mStartPos = Math.min(trap(mStartPos + velocity), mEndPos);
        } else {
            mEndPos = trap(mEndPos + velocity);
        }
        updateDisplay();
    }

    // ----- waveform -----

    public void waveformTouchStart(float x) {
        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialOffset = mOffset;
        mFlingVelocity = 0;
        mWaveformTouchStartMsec = System.currentTimeMillis();
    }

    public void waveformTouchMove(float x) {
        // Dragging right scrolls left. For example, offset 500 with the touch moving from 300 to
        // 350 gives 450. updateDisplay then applies its tighter maximum.
        mOffset = trap((int) (mTouchInitialOffset + mTouchStart - x));
        updateDisplay();
    }

    /**
     * A tap (short, without dragging) plays from the tapped place, or seeks there while playing.
     */
    public void waveformTouchEnd() {
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        // A tap lasts under 300 ms and moves the view less than 5 dp, that is 5 times density in
        // pixels.
        if (System.currentTimeMillis() - mWaveformTouchStartMsec < 300
                && Math.abs(mOffset - mTouchInitialOffset) < 5 * mDensity) {
            // The screen x plus the offset gives the waveform pixel that was tapped.
            int pixel = (int) (mTouchStart + mOffset);
            if (!mIsPlaying) {
                onPlay(pixel);
            } else {
                int msec = mWaveformView.pixelsToMillisecs(pixel);
                // A tap inside the playing span seeks there, in player time; a tap outside it
                // stops playback.
                if (msec >= mPlayStartMsec && msec < mPlayEndMsec) {
                    mPlayer.seekTo(msec - mPlayStartOffset);
                } else {
                    handlePause();
                }
            }
        }
        updateDisplay();
    }

    public void waveformFling(float velocityX) {
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        // Negated because a swipe to the left must move the view to the right, which increases
        // mOffset.
        mFlingVelocity = (int) -velocityX;
        updateDisplay();
    }

    // ----- playback -----

    /**
     * Plays from startPosition (pixels) to the end marker, or to the start marker when it begins
     * before the selection, or to the end of the file when it begins after it; pauses if playing.
     */
    synchronized void onPlay(int startPosition) {
        if (mIsPlaying) {
            handlePause();
            return;
        }
        if (mPlayer == null || mSoundFile == null) {
            return;
        }
        try {
            mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);
            // For example, with the selection at 1000..3000 pixels, a start at 500 plays to 1000,
            // a start at 2000 plays to 3000, and a start at 3500 plays to mMaxPos.
            if (startPosition < mStartPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
            } else if (startPosition >= mEndPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
            } else {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
            }
            if (mCanSeekAccurately) {
                // The player holds the whole file, so its positions are already file time.
                mPlayStartOffset = 0;
                mPlayer.seekTo((long) mPlayStartMsec, MediaPlayer.SEEK_CLOSEST);
            } else {
                // a span cut straight from the file: the player counts from its start
                int startByte = mSoundFile.getSeekableFrameOffset(
                        mWaveformView.secondsToFrames(mPlayStartMsec * 0.001));
                // Seconds become frames and then byte offsets in the file, so the source covers
                // only the bytes from startByte to endByte.
                int endByte = mSoundFile.getSeekableFrameOffset(
                        mWaveformView.secondsToFrames(mPlayEndMsec * 0.001));
                mPlayer.reset();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                FileInputStream in = new FileInputStream(mFile.getAbsolutePath());
                try {
                    mPlayer.setDataSource(in.getFD(), startByte, endByte - startByte);
                } finally {
                    // The stream is closed once setDataSource has returned; the player keeps its
                    // own reference to the descriptor.
                    in.close();
                }
                mPlayer.prepare();
                mPlayStartOffset = mPlayStartMsec;
            }
            // A new completion listener is attached on every play.
            mPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
            mIsPlaying = true;
            mPlayer.start();
            updateDisplay();
            enableDisableButtons();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure leaves mIsPlaying false and shows only a toast.
            mIsPlaying = false;
            Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
        }
    }

    synchronized void handlePause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        // -1 removes the playback line. The player is paused, not stopped, so onPlay can start it
        // again with a seek or a new span.
        mWaveformView.setPlayback(-1);
        mIsPlaying = false;
        enableDisableButtons();
    }

    // ----- save, share, set as ring -----

    void onSave() {
        handlePause();
        // The dialog gets a Message already targeted at the handler that will act on its answer.
        Message message = Message.obtain(new SaveDialogHandler(this));
        new FileSaveDialog(this, getResources(), ringName(), message, FileSaveDialog.FILE_MUSIC)
                .show();
    }

    void onShare() {
        handlePause();
        // ShareDialogHandler reads this message's arg1 into mNewFileKind and its obj as the title.
        Message message = Message.obtain(new ShareDialogHandler(this));
        new FileShareDialog(this, getResources(), ringName(), message).show();
    }

    void onSetRing() {
        handlePause();
        Message message = Message.obtain(new SetRingDialogHandler(this));
        new FileSaveDialog(this, getResources(), ringName(), message, FileSaveDialog.FILE_RING)
                .show();
    }

    private String ringName() {
        return mediaBean == null || mediaBean.name == null ? "" : mediaBean.name;
    }

    void saveRingtone(CharSequence title) {
        writeSelection(title, false);
    }

    void shareRingtone(CharSequence title) {
        writeSelection(title, true);
    }

    /**
     * Writes the selection to a new file in the crop folder on a worker thread (SaveSelectionThread
     * to save, ShareSelectionThread to share), with a progress dialog that the thread closes.
     */
    private void writeSelection(CharSequence title, boolean share) {
        if (mSoundFile == null) {
            return;
        }
        // Pixels pass through seconds into frames, so the frames follow the current zoom.
        double startTime = mWaveformView.pixelsToSeconds(mStartPos);
        double endTime = mWaveformView.pixelsToSeconds(mEndPos);
        int startFrame = mWaveformView.secondsToFrames(startTime);
        int endFrame = mWaveformView.secondsToFrames(endTime);
        // Rounded to whole seconds. For example, 10.2 s to 40.6 s is 30.4, plus 0.5 gives 30.9,
        // which is cut to 30.
        int duration = (int) (endTime - startTime + 0.5);
        String outPath = makeRingtoneFilename(title, ".mp3");
        // null means all hundred candidate names were taken.
        if (outPath == null) {
            Toast.makeText(this, R.string.no_unique_filename, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog cannot be cancelled; the worker thread dismisses it when it is done.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(R.string.progress_dialog_saving);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // Frames and duration are fixed here, so moving the markers later does not change the file
        // being written.
        if (share) {
            new ShareSelectionThread(this, outPath, startFrame, endFrame, title, duration).start();
        } else {
            new SaveSelectionThread(this, outPath, startFrame, endFrame, title, duration).start();
        }
    }

    /**
     * crop folder/title + extension, or title1, title2... up to title99 if taken; null if all are.
     */
    private String makeRingtoneFilename(CharSequence title, String extension) {
        if (!StorageManager.getInstance().hasSD()) {
            Toast.makeText(getBaseContext(), R.string.no_sdcard, Toast.LENGTH_SHORT).show();
        }
        String parentDir = StorageManager.getInstance().getCropDir().getAbsolutePath();
        // A slash would make a subfolder, so it becomes an underscore. For example, the title a/b
        // gives a_b.mp3, or a_b1.mp3 if that is taken.
        String name = title.toString().replace('/', '_');
        for (int i = 0; i < 100; i++) {
            String path = parentDir + "/" + name + (i > 0 ? String.valueOf(i) : "") + extension;
            if (!new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    /**
     * After a save: a file too small to be a ring is deleted; otherwise it is added to the media
     * store and handed back as the result, then set as a ring (FILE_RING) or uploaded and shared
     * (FILE_MUSIC).
     */
    void afterSavingRingtone(CharSequence title, String outPath, File outFile, int duration) {
        // 512 bytes or fewer is treated as a failed cut: the file is removed and nothing is
        // registered.
        if (outFile.length() <= 512) {
            outFile.delete();
            new AlertDialog.Builder(this).setTitle(R.string.alert_title_failure)
                    .setMessage(R.string.too_small_error)
                    .setPositiveButton(R.string.alert_ok_button, null).setCancelable(false)
                    .show();
            return;
        }
        String artist = "" + getResources().getText(R.string.app_name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.SIZE, outFile.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, artist);
        values.put(MediaStore.Audio.Media.DURATION, duration * 1000);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
        // The row carries the same columns that ShareFinishedRunnable writes for shared files.
        Uri newUri = insertMedia(this, uri, values);
        setResult(RESULT_OK, new Intent().setData(newUri));

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Uses the same success_count key as the share path, so both kinds of save add to one
        // count.
        prefs.edit().putInt("success_count", prefs.getInt("success_count", 0) + 1).commit();

        // A launch to pick content ends here with only the result set.
        if (mWasGetContentIntent) {
            return;
        }
        if (mNewFileKind == FileSaveDialog.FILE_RING) {
            showSetRingDialog(outPath, duration);
        } else if (mNewFileKind == FileSaveDialog.FILE_MUSIC) {
            Toast.makeText(this, R.string.save_success_message, Toast.LENGTH_SHORT).show();
            share(outPath, this);
        }
    }

    /**
     * Adds a saved file's row to the media store (see SetRingUtil.insert); null when it takes none.
     */
    static Uri insertMedia(Context context, Uri table, ContentValues values) {
        return SetRingUtil.insert(context, table, values);
    }

    /**
     * Uploads the saved ring (type 3) and offers to share it, signing in first if needed; only
     * while the "default_upload" setting of the save dialog is on.
     */
    void share(String path, Context ctx) {
        // The setting defaults to true, so an upload happens unless it has been turned off.
        if (!PreferenceHelper.getInstance().getBoolean(this, "default_upload", true)) {
            return;
        }
        // With no user, the login dialog's listener carries the path and context on to the upload.
        if (getmApplication().getUser_2() == null) {
            LoginDialogFragment.lancher(this, new SavedUploadLoginListener(this, path, ctx));
            return;
        }
        new SavedUploadTask(this, path, this, mediaBean, mRecAlbumBean, 3, ctx)
                .execute(new Void[0]);
    }

    /**
     * Asks whether the saved ring becomes the ringtone, the notification or the alarm sound;
     * duration in seconds, as SetRingUtil takes it.
     */
    private void showSetRingDialog(String ringpath, long duration) {
        // A row's position is the choice stored in ringTypeChoice. The first row starts drawn as
        // selected, because -1 counts as that first choice.
        String[] strings = { "来电铃声", "短信铃声", "闹钟铃声" };
        int[] imgIds = { R.drawable.select_pressed, R.drawable.select_normal,
                R.drawable.select_normal };
        // Reset each time the dialog opens, so a choice from an earlier dialog never carries over.
        ringTypeChoice = -1;
        View view = LayoutInflater.from(this).inflate(R.layout.set_ring_view, null);
        ListView listView = (ListView) view.findViewById(R.id.set_ring_list);
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < strings.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("SET_INFO", strings[i]);
            map.put("IDS", imgIds[i]);
            contents.add(map);
        }
        // SET_INFO is bound to each row's text and IDS to its radio image.
        SimpleAdapter adapter = new SimpleAdapter(this, contents, R.layout.set_ring_view_item,
                new String[] { "SET_INFO", "IDS" }, new int[] { R.id.text_item, R.id.radio_button });
        listView.setAdapter(adapter);
        // The dialog is created before the listeners, so the OK and Cancel listeners can be given
        // it.
        Dialog dialog = new AlertDialog.Builder(this).setView(view).create();
        AdapterView.OnItemClickListener itemClick = new SetRingChoiceListener(this, contents,
                imgIds, strings, listView, adapter);
        listView.setOnItemClickListener(itemClick);
        ok.setOnClickListener(new SetRingOkClickListener(this, ringpath, duration, dialog));
        cancel.setOnClickListener(new SetRingCancelClickListener(this, dialog));
        dialog.show();
    }

    // ----- lyrics and recording -----

    /**
     * Lyric rows of an LRC text, as a list that can travel in an Intent.
     */
    List getLrcRows(String lrcText) {
        List<LyricBean> rows = new DefaultLrcBuilder().getLrcRows(lrcText);
        // A null parse result becomes an empty list. Copying into an ArrayList gives a
        // Serializable list that putExtra accepts.
        return rows == null ? new ArrayList<LyricBean>() : new ArrayList<LyricBean>(rows);
    }

    /**
     * Opens the lyric crop screen on this file with the given rows.
     */
    void startLyricCrop(MediaBean bean, List<LyricBean> rows) {
        if (rows == null || rows.isEmpty()) {
            Toast.makeText(this, R.string.no_lyric, Toast.LENGTH_SHORT).show();
            return;
        }
        handlePause();
        Intent intent = new Intent(this, RingLrcCropActivity.class);
        intent.putExtra("data", new ArrayList<LyricBean>(rows));
        intent.putExtra("path", mFile.getAbsolutePath());
        // The whole file's length, in seconds, cut down to an integer.
        intent.putExtra("endtime", (int) mWaveformView.pixelsToSeconds(mMaxPos));
        intent.putExtra("ringName", bean == null ? "" : bean.name);
        intent.putExtra("media_bean", bean);
        intent.putExtra("rec_albun_bean", mRecAlbumBean);
        intent.putExtra("was_get_content_intent", mWasGetContentIntent);
        startActivity(intent);
    }

    /**
     * Whether the ring has lyrics to download; if not, says so.
     */
    private boolean hasLyrics() {
        if (mediaBean == null || TextUtils.isEmpty(mediaBean.lyricUrl)) {
            Toast.makeText(this, R.string.no_lyric, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** 歌词裁剪: downloads the lyrics, then opens RingLrcCropActivity */
    static class LrcCropListener implements View.OnClickListener {
        final TalmeRiaActivity activity;

        LrcCropListener(TalmeRiaActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            if (!activity.hasLyrics()) {
                return;
            }
            // The dialog goes to LrcCropLyricsHandler together with the request, which is made
            // through the activity's client.
            ProgressDialog dialog = ProgressDialog.show(activity, null,
                    activity.getText(R.string.lrc_downloading));
            activity.getClient().get(activity.context, activity.mediaBean.lyricUrl,
                    new LrcCropLyricsHandler(this, dialog));
        }
    }

    /** 录音: downloads the ring's lyrics, if it has any, then opens SoundRecorder to sing along */
    static class RecordListener implements View.OnClickListener {
        final TalmeRiaActivity activity;

        RecordListener(TalmeRiaActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            // Playback stops before the recorder or the lyric download starts.
            activity.handlePause();
            if (activity.mediaBean == null || TextUtils.isEmpty(activity.mediaBean.lyricUrl)) {
                // an accompaniment has no lyrics: the recorder opens without them
                Intent intent = new Intent(activity, SoundRecorder.class);
                intent.putExtra("media_bean", activity.mediaBean);
                intent.putExtra("lrc", new ArrayList<LyricBean>());
                activity.startActivity(intent);
                return;
            }
            ProgressDialog dialog = ProgressDialog.show(activity, null,
                    activity.getText(R.string.lrc_downloading));
            activity.getClient().get(activity.context, activity.mediaBean.lyricUrl,
                    new RecordLyricsHandler(this, dialog));
        }
    }

    /** A tap on the start or end time opens the time picker for it (seconds). */
    static class TimeTvOnclickListenr implements View.OnClickListener {
        final TalmeRiaActivity activity;

        TimeTvOnclickListenr(TalmeRiaActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            WaveformView waveform = activity.mWaveformView;
            if (!waveform.isInitialized()) {
                return;
            }
            // Any view other than the start text counts as the end.
            int which = view == activity.mStartText ? 0 : 1;
            // Start and end are rounded to whole seconds, the file length is cut down, and the
            // last entry says which time was tapped (0 for start, 1 for end). For example, 12.6 s
            // gives 13, while a 59.9 s file gives 59.
            int[] params = { (int) (waveform.pixelsToSeconds(activity.mStartPos) + 0.5),
                    (int) (waveform.pixelsToSeconds(activity.mEndPos) + 0.5),
                    (int) waveform.pixelsToSeconds(activity.mMaxPos), which };
            TimeSelectDialogFragment dialog = TimeSelectDialogFragment.newInstance(params);
            dialog.setListener(new TimeSelectFinishListener(this));
            dialog.show(activity.getSupportFragmentManager(), "time_select");
        }
    }

    /** Shows or hides the equalizer and visualizer of the editor's player. */
    static class EqualizerListener implements View.OnClickListener {
        final TalmeRiaActivity activity;

        EqualizerListener(TalmeRiaActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            // A second tap removes the fragment. It is added only once a player exists.
            if (activity.mEqualizerFragment != null) {
                activity.removeFragment(activity.mEqualizerFragment);
                activity.mEqualizerFragment = null;
            } else if (activity.mPlayer != null) {
                activity.mEqualizerFragment = new AudioEqualizerFragment();
                activity.addFragment(activity.mEqualizerFragment);
            }
        }
    }

    @Override
    public int fragmentRoot() {
        // equalizer_layout is the container this activity reports for its fragments, such as the
        // equalizer.
        return R.id.equalizer_layout;
    }

    /**
     * These hooks stay empty; onCreate builds the screen through loadGui instead.
     */
    @Override
    protected void initUI() {
    }

    @Override
    protected void initHeadView() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
    }

    /**
     * The app's cache folder, where the cover images of shared rings are looked up.
     */
    @Override
    public File getCacheDir() {
        // Always the application context's cache folder, where the upload tasks look for cover
        // files by cacheKey.
        return getApplicationContext().getCacheDir();
    }

    @Override
    public String getPageName() {
        return "TalmeRiaActivity";
    }
}
