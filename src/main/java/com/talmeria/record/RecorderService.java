/*
 * Runs audio recording as a started Android service driven by intents: the static startRecording
 * and stopRecording helpers send an action code that onStartCommand dispatches to
 * localStartRecording or localStopRecording. The recorder object, file path and start time are
 * static, so other code can read them through isRecording, getFilePath, getStartTime and
 * getMaxAmplitude without binding. While recording, the service holds a partial wake lock and runs
 * in the foreground with an ongoing notification. Stopping swaps that for a dismissible
 * notification that opens the file. Call-state changes, low memory, onError and an optional
 * remaining-time check each end the recording.
 */
package com.talmeria.record;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telvivio.R;
import com.talmeria.activity.SoundRecorder;

import java.io.File;
import java.io.IOException;

public class RecorderService extends Service implements MediaRecorder.OnErrorListener
{
	/**
	 * These keys and action codes are the contract between the static helpers, onStartCommand and
	 * broadcast receivers; state and error extras share one broadcast action name.
	 */
	public static final String ACTION_NAME = "action_type";
	public static final String RECORDER_SERVICE_BROADCAST_NAME = "com.android.soundrecorder.broadcast";
	public static final String RECORDER_SERVICE_BROADCAST_STATE = "is_recording";
	public static final String RECORDER_SERVICE_BROADCAST_ERROR = "error_code";
	public static final String ACTION_PARAM_PATH = "path";
	public static final String ACTION_PARAM_HIGH_QUALITY = "high_quality";
	public static final String ACTION_PARAM_FORMAT = "format";
	public static final String ACTION_PARAM_MAX_FILE_SIZE = "max_file_size";

	public static final int ACTION_INVALID=0;
	public static final int ACTION_START_RECORDING=1;
	public static final int ACTION_STOP_RECORDING=2;
	public static final int ACTION_ENABLE_MONITOR_REMAIN_TIME=3;
	public static final int ACTION_DISABLE_MONITOR_REMAIN_TIME=4;

	/**
	 * One ID is shared by the recording, low-storage and stopped notifications, so each one
	 * replaces the one shown before it.
	 */
	public static final int NOTIFICATION_ID = 62343234;

    /**
     * Static so the static query methods can see it; non-null means a recording is in progress,
     * and most methods test it as the state flag.
     */
    static com.czt.mp3recorder.b mRecorder = null;
	private static String mFilePath=null;
	private static long mStartTime=0;
	
	// Any call activity (ringing or off-hook) stops the recording.
	private final PhoneStateListener mPhoneStateListener=new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                localStopRecording();
            }
        }
    };
	private TelephonyManager mTeleManager;
	private PowerManager.WakeLock mWakeLock;
	private KeyguardManager mKeyguardManager;
	private Notification mLowStorageNotification;
	private final Handler mHandler=new Handler();
	private RemainingTimeCalculator mRemainingTimeCalculator;
	/**
	 * Gates the half-second remaining-time loop; it is cleared on start, on stop and by the
	 * disable action, so the posted runnable stops rescheduling itself.
	 */
	boolean mNeedUpdateRemainingTime;
	private NotificationManager mNotifiManager;

	/**
	 * The loop body runs only while recording and monitoring are both on; updateRemainingTime
	 * reposts it.
	 */
	private Runnable mUpdateRemainingTime=new Runnable(){
		public void run()
		{
			if( mRecorder !=null && mNeedUpdateRemainingTime)
			{
				updateRemainingTime();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The static reference is cleared on every create, so isRecording reports false until this
		// instance starts a recording.
		mRecorder =null;
		mLowStorageNotification=null;
		mRemainingTimeCalculator=new RemainingTimeCalculator();
		mNeedUpdateRemainingTime=false;
		mNotifiManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		mTeleManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTeleManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// A partial wake lock keeps the CPU running with the screen off; it is acquired at start
		// and released in onDestroy.
		mWakeLock=((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SoundRecorder");
		mKeyguardManager=(KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which Android can deliver on a sticky restart, or an intent without an
		// action key gets the default return value instead of START_STICKY.
		Bundle bundle=intent==null ? null : intent.getExtras();
		if(bundle==null || !bundle.containsKey(ACTION_NAME))
			return super.onStartCommand(intent, flags, startId);
		int action=bundle.getInt(ACTION_NAME, ACTION_INVALID);
		switch(action)
		{
		case ACTION_INVALID :
			break;
		case ACTION_START_RECORDING :
			localStartRecording(bundle.getString(ACTION_PARAM_PATH));
			break;
		case ACTION_STOP_RECORDING :
			localStopRecording();
			break;
		case ACTION_ENABLE_MONITOR_REMAIN_TIME :
			// Monitoring starts only while recording; otherwise the request is ignored.
			if(mRecorder!=null)
			{
				mNeedUpdateRemainingTime=true;
				mHandler.post(mUpdateRemainingTime);
			}
			break;
		case ACTION_DISABLE_MONITOR_REMAIN_TIME:
			mNeedUpdateRemainingTime=false;
			// Replaces any low-storage warning with the normal recording notification.
			if(mRecorder !=null)
				showRecordingNotification();
			break;
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mTeleManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		if(mWakeLock.isHeld())
			mWakeLock.release();
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public void onLowMemory()
	{
		localStopRecording();
		super.onLowMemory();
	}
	private void localStartRecording(String path)
	{
		// A second start while recording is ignored, so the first path is kept.
		if(mRecorder ==null)
		{
			mRemainingTimeCalculator.reset();
			mRecorder =new com.czt.mp3recorder.b(new File(path));
			try
			{
				// If a() throws IOException, the error code depends on the audio mode: 3 when the
				// device is in a call, 2 otherwise. The reference is then dropped so nothing
				// reports as recording.
				mRecorder.a();
			}
			catch(IOException e)
			{
				e.printStackTrace();
				AudioManager audioMan=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
				boolean inCall=audioMan.getMode()==AudioManager.MODE_IN_CALL;
				if(inCall)
				{
					sendErrorBroadcast(3);
				}
				else
				{
					sendErrorBroadcast(2);
				}
				mRecorder =null;
				return;
			}
			// Path, start time and wake lock are set only after a() succeeds, so a failed start
			// leaves the earlier values in place.
			mFilePath=path;
			mStartTime=System.currentTimeMillis();
			mWakeLock.acquire();
			mNeedUpdateRemainingTime=false;
			// Sent after mRecorder is set, so is_recording is true.
			sendStateBroadcast();
			showRecordingNotification();
		}
	}
	final void localStopRecording()
	{
		if(mRecorder !=null)
		{
			mNeedUpdateRemainingTime=false;
            // A RuntimeException from d() is swallowed so the state is still cleared and listeners
            // are still told.
            try{
                mRecorder.d();
            }catch (RuntimeException e){

            }

			mRecorder =null;
			// mRecorder is already null here, so the broadcast reports false.
			sendStateBroadcast();
			showStoppedNotification();
		}
		// Runs even when nothing was recording, so any stop request ends the service.
		stopSelf();
	}

	private void showRecordingNotification()
	{
        Notification notification=new Notification(R.drawable.record_stat_sys_call_record, getString(R.string.notification_recording), System.currentTimeMillis());
        notification.flags=Notification.FLAG_ONGOING_EVENT;
        Intent intent=new Intent(RecorderService.this, SoundRecorder.class);
        PendingIntent pi=PendingIntent.getActivity(RecorderService.this, 0, intent, 0);
        notification.setLatestEventInfo(RecorderService.this, getString(R.string.app_name), getString(R.string.notification_recording), pi);
        // Puts the service in the foreground with this ongoing notification; a later call with the
        // same ID updates what is shown.
        startForeground(NOTIFICATION_ID, notification);
    }

    private void showLowStorageNotification(int minutes)
    {
    	// No warning appears while the keyguard restricts input; the recording notification stays.
    	boolean locked=mKeyguardManager.inKeyguardRestrictedInputMode();
    	if(!locked)
    	{
    		// The object is built once per recording and reused; only its text is refreshed with
    		// the new minutes count.
    		if(mLowStorageNotification==null)
    		{
    			mLowStorageNotification=new Notification(R.drawable.record_stat_sys_call_record_full, getString(R.string.notification_recording), System.currentTimeMillis());
    			mLowStorageNotification.flags=Notification.FLAG_ONGOING_EVENT;
    		}
    		Intent intent=new Intent(RecorderService.this, SoundRecorder.class);
    		PendingIntent pi=PendingIntent.getActivity(RecorderService.this, 0, intent, 0);
    		mLowStorageNotification.setLatestEventInfo(RecorderService.this, getString(R.string.app_name), getString(R.string.notification_warning, new Object[]{minutes}), pi);
    		startForeground(NOTIFICATION_ID, mLowStorageNotification);
    	}
    }

    private void showStoppedNotification()
    {
    	// stopForeground(true) removes the ongoing notification first, then a dismissible one
    	// under the same ID is posted through NotificationManager.
    	stopForeground(true);
    	// Cleared so the next recording builds a fresh low-storage notification.
    	mLowStorageNotification=null;
    	Notification notification=new Notification(R.drawable.record_stat_sys_call_record, getString(R.string.notification_stopped), System.currentTimeMillis());
    	notification.flags=Notification.FLAG_AUTO_CANCEL;
    	Intent viewIntent=new Intent("android.intent.action.VIEW");
    	viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	viewIntent.setType("audio/*");
    	viewIntent.setDataAndType(Uri.fromFile(new File(mFilePath)), "audio/*");
    	PendingIntent pi=PendingIntent.getActivity(RecorderService.this, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	notification.setLatestEventInfo(RecorderService.this, getString(R.string.app_name), getString(R.string.notification_stopped), pi);
    	mNotifiManager.notify(NOTIFICATION_ID, notification);
    }

    private void sendStateBroadcast() {
        Intent intent=new Intent(RECORDER_SERVICE_BROADCAST_NAME);
        intent.putExtra(RECORDER_SERVICE_BROADCAST_STATE, mRecorder!=null);
        sendBroadcast(intent);
    }

    private void sendErrorBroadcast(int error) {
        Intent intent=new Intent(RECORDER_SERVICE_BROADCAST_NAME);
        intent.putExtra(RECORDER_SERVICE_BROADCAST_ERROR, error);
        sendBroadcast(intent);
    }

    final void updateRemainingTime() {
        try
        {
            long curMaxTime=mRemainingTimeCalculator.timeRemaining();
            if(curMaxTime <=0)
            {
                localStopRecording();
            }
            else
            {
                // Warns only when 1800 or less remain and the current lower limit is not
                // FILE_SIZE_LIMIT. The value is divided by 60 and rounded up, so 125 gives
                // ceil(2.08) = 3.
                if(curMaxTime<=1800 && mRemainingTimeCalculator.currentLowerLimit() !=RemainingTimeCalculator.FILE_SIZE_LIMIT)
                    showLowStorageNotification((int)Math.ceil((double)curMaxTime/60));

                // Reposts every 500 ms while recording and monitoring stay on; a stop or disable
                // breaks the chain at the next check.
                if(mRecorder !=null && mNeedUpdateRemainingTime)
                    mHandler.postDelayed(mUpdateRemainingTime, 500);
            }
        }
        catch(Exception ex)
        {
            // Exceptions are printed; one thrown before the postDelayed call stops the loop.
            ex.printStackTrace();
        }
    }

	public  static boolean isRecording() {
		return (mRecorder !=null);
	}

	public static String getFilePath() {
		return mFilePath;
	}

	public static long getStartTime() {
		return mStartTime;
	}

	/**
	 * Only sends the start action through startService; onStartCommand does the work.
	 */
	public static void startRecording(Context context,String path)
	{
		Intent i=new Intent(context, RecorderService.class);
		i.putExtra(ACTION_NAME, ACTION_START_RECORDING);
		i.putExtra(ACTION_PARAM_PATH, path);
		context.startService(i);
	}

	public static void stopRecording(Context context) {
		Intent intent=new Intent(context, RecorderService.class);
		intent.putExtra(ACTION_NAME, ACTION_STOP_RECORDING);
		context.startService(intent);
	}

	public static int getMaxAmplitude() {
		// Returns 0 when idle, otherwise whatever b() returns.
		return mRecorder ==null?0:mRecorder.b();
	}
	@Override
	public void onError(MediaRecorder recorder, int what, int extra) {
		// Reports error 2 before stopping, so receivers get the error ahead of the stopped-state
		// broadcast.
		sendErrorBroadcast(2);
		localStopRecording();
	}
}
