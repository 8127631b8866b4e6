/*
 * Response handler for a lyrics download started from TalmeRiaActivity's LrcCropListener. On
 * failure it shows a short toast; on success it turns the text into lyric rows and opens the lyric
 * crop for the activity's mediaBean.
 */
package com.talmeria.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.synoro.libary.d.TypedResponseHandler;
import com.talmeria.model.LyricBean;
import com.talmeria.ui.DefaultLrcBuilder;

import java.util.List;

import org.apache.http.Header;

class LrcCropLyricsHandler extends TypedResponseHandler<String> {
    /**
     * The activity is reached through the listener, both as the toast's context and for
     * startLyricCrop.
     */
    final TalmeRiaActivity.LrcCropListener listener;
    final ProgressDialog dialog;

    LrcCropLyricsHandler(TalmeRiaActivity.LrcCropListener lrcCropListener, ProgressDialog progressDialog) {
        this.listener = lrcCropListener;
        this.dialog = progressDialog;
    }

    /**
     * The dialog is dismissed first on both outcomes, so it does not stay open after a response.
     */
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawResponse,
            String errorResponse) {
        this.dialog.dismiss();
        Toast.makeText(this.listener.activity, "歌词下载失败！", Toast.LENGTH_SHORT).show();
    }

    public void onSuccess(int statusCode, Header[] headers, String rawResponse, String response) {
        this.dialog.dismiss();
        // The response is parsed into lyric rows and passed with mediaBean to startLyricCrop.
        List<LyricBean> lrcRows = new DefaultLrcBuilder().getLrcRows(response);
        // mediaBean is read when the response arrives, not when the request was made.
        this.listener.activity.startLyricCrop(this.listener.activity.mediaBean, lrcRows);
    }

    /**
     * Returns the text unchanged, so no parsing happens at this stage.
     */
    protected String parseResponse(String rawResponse) throws Throwable {
        // Since the text comes back as it is, rows are built only in onSuccess.
        return rawResponse;
    }
}
