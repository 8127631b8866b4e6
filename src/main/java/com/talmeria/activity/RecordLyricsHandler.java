package com.talmeria.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.synoro.libary.d.h;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;

class RecordLyricsHandler extends h<String> {
    final TalmeRiaActivity.RecordListener listener;
    final ProgressDialog dialog;

    RecordLyricsHandler(TalmeRiaActivity.RecordListener recordListener, ProgressDialog progressDialog) {
        this.listener = recordListener;
        this.dialog = progressDialog;
    }

    /**
     * The dialog is dismissed on both outcomes; failure only shows a short toast and does not
     * start recording.
     */
    public void onFailure(int i, Header[] headerArr, Throwable th, String str, String str2) {
        this.dialog.dismiss();
        Toast.makeText(this.listener.this$0, "歌词下载失败！", 0).show();
    }

    /**
     * Playback stops before SoundRecorder opens; the rows go into the bundle as a Serializable
     * extra.
     */
    public void onSuccess(int i, Header[] headerArr, String str, String str2) {
        this.dialog.dismiss();
        this.listener.this$0.mPlayer.stop();
        List lrcRows = this.listener.this$0.getLrcRows(str2);
        Intent intent = new Intent(this.listener.this$0, SoundRecorder.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("media_bean", this.listener.this$0.mediaBean);
        // The cast throws if getLrcRows returns a list that is not Serializable.
        bundle.putSerializable("lrc", (Serializable) lrcRows);
        intent.putExtras(bundle);
        this.listener.this$0.startActivity(intent);
    }

    protected String parseResponse(String str) throws Throwable {
        return str;
    }
}
