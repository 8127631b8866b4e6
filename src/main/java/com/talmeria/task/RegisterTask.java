/*
 * Registers an account by sending a username, a nickname, a value derived from the password and an
 * optional avatar file as one multipart POST, then parses the reply with UserBean.readRegInfo.
 * onPreExecute adds a cancel button to the given dialog and shows it, and finish dismisses it if
 * it is still showing. Headers come from the activity's client, and no token header is set. Any
 * exception leads to a null result.
 */
package com.talmeria.task;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.synoro.libary.g.BaseAsyncTask;
import com.talmeria.activity.AbstractActivity;
import com.talmeria.exception.HttpCodeException;
import com.talmeria.model.UserBean;
import com.talmeria.util.Config;

import java.io.File;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;

/**
 * 注册Task
 */
public class RegisterTask extends BaseAsyncTask<Void, Void, UserBean> {
	private final String mPath;
	private final String userName;
	private final String nickName;
	private final String password;
	private ProgressDialog mDialog;
	private final AbstractActivity mContext;

	public RegisterTask(String path,String userName,String nickName,String password,
			AbstractActivity context,ProgressDialog dialog) {
		super();
		this.mPath = path;
		this.userName = userName;
		this.mContext = context;
		this.nickName = nickName;
		this.password = password;
		this.mDialog = dialog;
	}

	protected void onPreExecute() {
		mDialog.setButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				cancel(true);
			}
		});
		mDialog.show();
		super.onPreExecute();
	}
	
	protected void finish(UserBean result) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		
		super.finish(result);
	}

	protected void onPostExecute(UserBean result) {
		//返回结果
		super.onPostExecute(result);
	}

	protected UserBean doInBackground(Void... params) {
		try {
			HttpClient client = new DefaultHttpClient(); // 基本的HTTP客户端，实现类
			HttpPost httpPost = new HttpPost(new URI(Config.GET_COMMON_REG_URL()));
			
			MultipartEntity multipartEntity = new MultipartEntity();
			// The avatar is optional; a null or empty path sends only the text fields.
			if (!TextUtils.isEmpty(mPath)) {
				File file = new File(mPath);
				multipartEntity.addPart("headFile", new org.apache.http.entity.mime.content.FileBody(file));
			}
			
			// 构造最终的请求实体
			httpPost.setEntity(multipartEntity);
			// Parts added after setEntity are still sent, because the request holds this same
			// entity object and it is only written out when execute runs.
			multipartEntity.addPart("username",new org.apache.http.entity.mime.content.StringBody(userName));
			// Only the nickname gets an explicit UTF-8 charset; the username and password parts
			// use StringBody's default charset.
			multipartEntity.addPart("nickname",new org.apache.http.entity.mime.content.StringBody(nickName, Charset.forName("UTF-8")));
			// This part carries the value returned by d.a for the password, not the raw password.
			multipartEntity.addPart("password",new org.apache.http.entity.mime.content.StringBody(com.sina.weibo.sdk.f.d.a(password)));
			Map<String,String> spareParts = mContext.getClient().getHeaders();
			Iterator<Map.Entry<String, String>> it = spareParts.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, String> entry = it.next();
				httpPost.addHeader(entry.getKey(), entry.getValue());
			}
			HttpResponse response = client.execute(httpPost); // 执行POST方法
			// 获取响应实体
			String json = EntityUtils.toString(response.getEntity());

			// Failures in readRegInfo are caught below and also end in null.
			return UserBean.readRegInfo(json);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * A separate parse path through UserBean.readString: JSON and HTTP-code errors are printed and
	 * give null. doInBackground does not call it.
	 */
	protected UserBean getUserBean(String response){
		try {
			return UserBean.readString(response);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (HttpCodeException e) {
			e.printStackTrace();
		}
		return null;
	}
}
