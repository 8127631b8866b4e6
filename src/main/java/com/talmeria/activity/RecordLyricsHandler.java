/*
 * Response handler for the lyrics download that comes before recording. Both outcomes dismiss the
 * progress dialog. On success, the body is turned into lyric rows by the activity. Playback is
 * stopped and SoundRecorder is started with the media bean and the rows in its extras.
 */
package com.talmeria.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.synoro.libary.d.TypedResponseHandler;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;

class RecordLyricsHandler extends TypedResponseHandler<String> {
    /**
     * Holds the activity whose player, media bean and lyric parser are used on success.
     */
    final TalmeRiaActivity.RecordListener listener;
    /**
     * Progress dialog shown while the lyrics download runs.
     */
    final ProgressDialog dialog;

    RecordLyricsHandler(TalmeRiaActivity.RecordListener recordListener, ProgressDialog progressDialog) {
        this.listener = recordListener;
        this.dialog = progressDialog;
    }

    /**
     * The dialog is dismissed on both outcomes; failure only shows a short toast and does not
     * start recording.
     */
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawResponse,
            String errorResponse) {
        this.dialog.dismiss();
        Toast.makeText(this.listener.activity, "歌词下载失败！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Playback stops before SoundRecorder opens; the rows go into the bundle as a Serializable
     * extra.
     */
    public void onSuccess(int statusCode, Header[] headers, String rawResponse, String response) {
        // Dismissed first so the dialog is gone before the next screen opens.
        this.dialog.dismiss();
        this.listener.activity.mPlayer.stop();
        // The response text is the body unchanged from parseResponse, so getLrcRows receives the
        // raw lyric text.
        List lrcRows = this.listener.activity.getLrcRows(response);
        Intent intent = new Intent(this.listener.activity, SoundRecorder.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("media_bean", this.listener.activity.mediaBean);
        // The cast throws if getLrcRows returns a list that is not Serializable.
        bundle.putSerializable("lrc", (Serializable) lrcRows);
        intent.putExtras(bundle);
        this.listener.activity.startActivity(intent);
    }

    /**
     * Returns the body as it arrived; no conversion happens in this handler.
     */
    protected String parseResponse(String rawResponse) throws Throwable {
        return rawResponse;
    }
}
