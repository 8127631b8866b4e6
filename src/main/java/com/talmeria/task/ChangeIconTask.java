/*
 * Uploads a new user avatar as a multipart POST and turns the server's JSON reply into a
 * ChangeIconBean. The progress dialog passed in is shown in onPreExecute with a cancel button that
 * calls cancel(true), and finish dismisses it if it is still showing. doInBackground builds the
 * request from the token, the optional image file and every header the activity's client supplies,
 * then returns the parsed bean, or null if any step throws.
 */
package com.talmeria.task;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.synoro.libary.g.BaseAsyncTask;
import com.talmeria.activity.AbstractActivity;
import com.talmeria.model.ChangeIconBean;
import com.talmeria.util.Config;

import java.io.File;
import java.net.URI;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 更换头像Task
 */
public class ChangeIconTask extends BaseAsyncTask<Void, Void, ChangeIconBean> {
	/**
	 * Local path of the image to send; a null or empty path sends the request with no file part.
	 */
	private final String mPath;
	private ProgressDialog mDialog;
	private String token;
	private final AbstractActivity mContext;

	public ChangeIconTask(String path, String token,
			AbstractActivity context, ProgressDialog dialog) {
		super();
		this.mPath = path;
		this.mContext = context;
		this.mDialog = dialog;
		this.token = token;
	}

	@Override
	protected void onPreExecute() {
		// The button is set before show() so the dialog appears with it; cancel(true) asks the
		// task to stop and may interrupt the worker thread during the request.
		mDialog.setButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel(true);
			}
		});
		mDialog.show();
		super.onPreExecute();
	}

	protected void finish(ChangeIconBean result) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}

		super.finish(result);
	}

	@Override
	protected void onPostExecute(ChangeIconBean result) {
		super.onPostExecute(result);
	}

	protected ChangeIconBean doInBackground(Void... params) {
		try {
			HttpClient client = new DefaultHttpClient(); // 基本的HTTP客户端，实现类
			HttpPost httpPost = new HttpPost(new URI(
					Config.GET_CHANGE_USERICON_URL()));
			httpPost.addHeader("token", token);
			MultipartEntity multipartEntity = new MultipartEntity();

			if (!TextUtils.isEmpty(mPath)) {
				File file = new File(mPath);
				multipartEntity.addPart("headFile", new org.apache.http.entity.mime.content.FileBody(file));
			}

			// 构造最终的请求实体
			httpPost.setEntity(multipartEntity);
			// These headers are added after the token header; addHeader appends, so a "token"
			// entry in this map adds a second token header instead of replacing the first.
			Map<String, String> spareParts = mContext.getClient().getHeaders();
			Iterator<Map.Entry<String, String>> it = spareParts.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				httpPost.addHeader(entry.getKey(), entry.getValue());
			}
			HttpResponse response = client.execute(httpPost); // 执行POST方法
			// 获取响应实体
			String json = EntityUtils.toString(response.getEntity());

			return ChangeIconBean.readJson(json);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
