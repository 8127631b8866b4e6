/*
 * Shows the splash layout, then checks a flag in the private "test" preferences to choose a path.
 * On a later launch it requests a splash ad, and OpenMainAfterAdListener opens MainActivity once
 * the ad fails or is dismissed. On the first launch it writes the flag, preloads the ad list and
 * goes straight to MainActivity.
 */
package com.talmeria.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.telvivio.R;
import com.talmeria.core.FullScreenManager;
import com.talmeria.core.SplashAdListener;

public class SplashActivity extends Activity {
    private boolean buttonStyle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        SharedPreferences share = getSharedPreferences("test", MODE_PRIVATE);
        // The flag is empty until the first-launch branch stores "one", so only later launches
        // request the ad.
        if (!TextUtils.isEmpty(share.getString("first", ""))) {
            FullScreenManager.loadAdSplashStyle(this, 288, new OpenMainAfterAdListener(this), 5000L, true);
        } else {
            // First launch: skip the splash ad and only preload the ad list
            share.edit().putString("first", "one").commit();
            FullScreenManager.preLoadAdList(this);
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming Back keeps the user on the splash until one of the listener's callbacks
            // opens MainActivity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    static class OpenMainAfterAdListener implements SplashAdListener {
        /**
         * The listener keeps the activity so its callbacks can start MainActivity and finish the
         * splash.
         */
        final SplashActivity activity;

        OpenMainAfterAdListener(SplashActivity splashActivity) {
            this.activity = splashActivity;
        }

        public void onSplashPresent() {
            // Only logs; navigation waits for dismissal or failure.
            Log.d("tag", "onSplashPresent()");
        }

        /**
         * On failure or dismissal MainActivity starts and this splash activity finishes, so Back leaves
         * the app from MainActivity.
         */
        public void onSplashLoadFailed() {
            Log.d("tag", "onSplashLoadFailed()");
            this.activity.startActivity(new Intent(this.activity, MainActivity.class));
            this.activity.finish();
        }

        public void onSplashDismiss() {
            Log.d("tag", "onSplashDismiss()");
            this.activity.startActivity(new Intent(this.activity, MainActivity.class));
            this.activity.finish();
        }
    }
}
