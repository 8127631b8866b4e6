package com.talmeria.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.synoro.libary.d.h;
import com.talmeria.model.LyricBean;
import com.talmeria.ui.DefaultLrcBuilder;

import java.util.List;

import org.apache.http.Header;

class LrcCropLyricsHandler extends h<String> {
    final TalmeRiaActivity.LrcCropListener listener;
    final ProgressDialog dialog;

    LrcCropLyricsHandler(TalmeRiaActivity.LrcCropListener lrcCropListener, ProgressDialog progressDialog) {
        this.listener = lrcCropListener;
        this.dialog = progressDialog;
    }

    /**
     * The dialog is dismissed first on both outcomes, so it does not stay open after a response.
     */
    public void onFailure(int i, Header[] headerArr, Throwable th, String str, String str2) {
        this.dialog.dismiss();
        Toast.makeText(this.listener.this$0, "歌词下载失败！", 0).show();
    }

    public void onSuccess(int i, Header[] headerArr, String str, String str2) {
        this.dialog.dismiss();
        // The last string argument is parsed into lyric rows and passed with mediaBean to
        // startLyricCrop.
        List<LyricBean> lrcRows = new DefaultLrcBuilder().getLrcRows(str2);
        this.listener.this$0.startLyricCrop(this.listener.this$0.mediaBean, lrcRows);
    }

    /**
     * Returns the text unchanged, so no parsing happens at this stage.
     */
    protected String parseResponse(String str) throws Throwable {
        return str;
    }
}
