/*
 * Uploads an audio file from a local path as a multipart POST, tagged with a type code and, where
 * available, a music name, music id and periodical id, then parses the reply with
 * MediaBean.getUploadData. It builds its own progress dialog in onPreExecute, and finish dismisses
 * it if it is still showing. The token header is read from the user held by the application
 * object, so the activity's application must be a LingCropApplication with a user loaded. Any
 * exception leads to a null result.
 */
package com.talmeria.task;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.synoro.libary.g.BaseAsyncTask;
import com.synoro.libary.h.FileTools;
import com.talmeria.activity.LingCropApplication;
import com.talmeria.model.MediaBean;
import com.talmeria.model.RecAlbumBean;
import com.talmeria.util.Config;

import java.io.File;
import java.net.URI;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.http.entity.mime.MultipartEntity;

public class UploadImageTask extends BaseAsyncTask<Void, Void, MediaBean> {
	private final String path;
	private ProgressDialog mDialog;
	private MediaBean mediaBean;
	private final FragmentActivity mContext;
	private int type;
	private RecAlbumBean mRecAlbumBean;
	
	public UploadImageTask(String path,FragmentActivity context,MediaBean mediaBean,RecAlbumBean mRecAlbumBean,int type) {
		super();
		this.path = path;
		this.mContext = context;
		this.mediaBean = mediaBean;
		this.type = type;
		this.mRecAlbumBean = mRecAlbumBean;
	}

	protected void onPreExecute() {
		// The dialog only exists once this runs, so finish depends on onPreExecute having run
		// first; before that mDialog is null.
		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("上传中");
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setMax(100);
		// This is called last, so the dialog ends up not cancelable and the cancel button is the
		// way to stop the upload.
		mDialog.setCancelable(false);
		mDialog.setButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				cancel(true);
			}
		});
		mDialog.show();
		super.onPreExecute();
	}
	
	protected void finish(MediaBean result) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.finish(result);
	}
	
	protected void onPostExecute(MediaBean result) {
		//返回结果
		super.onPostExecute(result);
	}

	protected MediaBean doInBackground(Void... params) {
		System.out.println("---"+path);
		try {
			File file = new File(path);
			HttpClient client = new DefaultHttpClient(); 
			HttpPost httpPost = new HttpPost(new URI(Config.GET_DO_UPLOAD_URL()));
			// A missing user throws here inside the try, and the task then returns null.
			httpPost.addHeader("token",((LingCropApplication) mContext.getApplication()).getUser_2().token);
			
			MultipartEntity multipartEntity = new MultipartEntity();
			httpPost.setEntity(multipartEntity);
			// The file is sent with content type "audio/mpeg" and charset "UTF-8".
			multipartEntity.addPart("file", new org.apache.http.entity.mime.content.FileBody(file,"audio/mpeg","UTF-8"));
			// The type code is sent as decimal text; for example 2 becomes "2".
			multipartEntity.addPart("type", new org.apache.http.entity.mime.content.StringBody(type+""));
			multipartEntity.addPart("fileName", new org.apache.http.entity.mime.content.StringBody(FileTools.getFileName(file.getAbsolutePath())+"", Charset.forName("UTF-8")));
			// Each optional part is added only when its value is non-null; a null mediaBean or
			// mRecAlbumBean simply leaves those parts out.
			if (mediaBean != null) {
				if (mediaBean.relmusicName != null) {
					multipartEntity.addPart("musicName", new org.apache.http.entity.mime.content.StringBody(mediaBean.relmusicName, Charset.forName("UTF-8")));
				}
				if (mediaBean.id != null) {
					multipartEntity.addPart("musicId", new org.apache.http.entity.mime.content.StringBody(mediaBean.id));
				}
			}
			if (mRecAlbumBean != null) {
				multipartEntity.addPart("periodicalId",new org.apache.http.entity.mime.content.StringBody(mRecAlbumBean.id+""));
			}
			
			
			HttpResponse response = client.execute(httpPost); // 执行POST方法
			// The status code is only printed, and the body is parsed whatever the status, so an
			// error response still reaches getUploadData.
			System.out.println("statusCode is " + response.getStatusLine().getStatusCode());
			String json = EntityUtils.toString(response.getEntity());
			return MediaBean.getUploadData(json);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return null;
	}
}
