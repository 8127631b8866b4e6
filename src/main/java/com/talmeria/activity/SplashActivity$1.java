package com.talmeria.activity;

import android.content.Intent;
import android.util.Log;

import com.talmeria.core.SplashAdListener;

class SplashActivity$1 implements SplashAdListener {
    final SplashActivity activity;

    SplashActivity$1(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    /**
     * Only logs; navigation waits for dismissal or load failure.
     */
    public void onSplashPresent() {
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
