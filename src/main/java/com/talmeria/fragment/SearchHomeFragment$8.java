package com.talmeria.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.synoro.libary.d.FileResponseHandler;
import com.talmeria.model.MediaBean;

import java.io.File;

import org.apache.http.Header;

/**
 * Downloads a ring to savePath and tells the listener when it succeeds.
 */
class SearchHomeFragment$8 extends FileResponseHandler {
	final SearchHomeFragment fragment;
	final ProgressDialog progressBar;
	final SearchHomeFragment.DownFinishListener downFinishListener;
	final MediaBean ring;

	SearchHomeFragment$8(SearchHomeFragment fragment,
			Context context,
			String savePath, ProgressDialog progressBar, SearchHomeFragment.DownFinishListener downFinishListener,
			MediaBean ring) {
		super(context, savePath);
		this.fragment = fragment;
		this.progressBar = progressBar;
		this.downFinishListener = downFinishListener;
		this.ring = ring;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, File errorResponse) {
		Toast.makeText(this.fragment.context, "下载失败！", Toast.LENGTH_SHORT).show();
		com.umeng.a.f.a(
				this.fragment.context,
				"Down Fail --->:"
						+ String.format("%s   %s\n%s", statusCode,
								this.ring.musicUrl, throwable.getMessage()));
		// The partial file is deleted so the existence checks before setting or cropping don't
		// treat it as a finished download.
		if ((errorResponse != null) && (errorResponse.exists()))
			errorResponse.delete();
	}

	/**
	 * Dismissal sits here so the dialog closes after both success and failure.
	 */
	@Override
	public void onFinish() {
		this.progressBar.dismiss();
		super.onFinish();
	}

	@Override
	public void onStart() {
		this.progressBar.show();
		super.onStart();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, File response) {
		// The listener is called only while the activity remains. A null listener means download
		// only.
		if ((this.fragment.getMainActivity() != null)
				&& (this.downFinishListener != null))
			this.downFinishListener.onDownFish(this.ring);
	}
}
