/*
 * Shows a five-second countdown screen. A Timer thread decrements the counter each second and
 * posts messages to a Handler, which either shows the remaining seconds or, for code 16, returns
 * result 1 with the launching intent and finishes.
 */
package com.talmeria.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.telvivio.R;

import java.util.Timer;
import java.util.TimerTask;

public class TimeDialogActivity extends Activity {

	TextView timeTextView;

	int secondsLeft = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_view);
		// The first tick comes after one second and repeats every second, so the text shows 4, 3,
		// 2, 1 and the screen closes at the fifth tick.
		secondsLeft = 5;
		timeTextView = (TextView) findViewById(R.id.time_textview);
		final Timer timer = new Timer();

		// Counts down once a second; at the end the dialog closes with result 1
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				secondsLeft--;
				if (secondsLeft < 1) {
					timer.cancel();
					Message msg = myHandler.obtainMessage();
					msg.what = 16;
					myHandler.sendMessage(msg);
				} else {
					Message msg = myHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = secondsLeft;
					myHandler.sendMessage(msg);
				}

			}
		}, 1000, 1000);

	}

	/**
	 * The timer thread only sends messages, and this handler applies them to the view.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				timeTextView.setText(msg.arg1 + "");
			} else if (msg.what == 16) {
				setResult(1, getIntent());
				finish();
			}

		}

	};

}
