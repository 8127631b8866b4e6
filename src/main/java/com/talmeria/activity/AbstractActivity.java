/*
 * Base activity that gives its subclasses shared helpers: playback calls passed to the
 * LingCropApplication, token login requests that store the returned UserBean in the application,
 * and sharing of a MediaBean to Sina Weibo, WeChat, QQ and Qzone. onCreate must run before the
 * other helpers are used, because it builds the share API objects, the temp directory and the
 * application reference. showSharePop shows a bottom popup grid, and ItemClick routes the tapped
 * position to one of the share methods. QQ and Qzone outcomes arrive from worker threads as
 * mHandler messages that become toasts, while Weibo client results arrive through onResponse.
 */
package com.talmeria.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.synoro.libary.activity.AbstractFragmentActivity;
import com.synoro.libary.d.BaseRequestParams;
import com.synoro.libary.h.DensityTools;
import com.telvivio.R;
import com.talmeria.adapter.ShareViewAapter;
import com.talmeria.exception.HttpCodeException;
import com.talmeria.fragment.LoginDialogFragment;
import com.talmeria.fragment.LoginFragment;
import com.talmeria.manager.StorageManager;
import com.talmeria.model.MediaBean;
import com.talmeria.model.UserBean;
import com.talmeria.util.AccessTokenKeeper;
import com.talmeria.util.Config;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.a.d;
import com.sina.weibo.sdk.api.a.g;
import com.sina.weibo.sdk.api.a.h;
import com.sina.weibo.sdk.api.a.n;
import com.sina.weibo.sdk.api.a.t;
import com.sina.weibo.sdk.api.i;
import com.sina.weibo.sdk.d.e;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.a.f;

import org.apache.http.Header;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * @ClassName: AbstractActivity
 * @Description:提供各种帮助方法的抽象Activity
 * 
 */
public abstract class AbstractActivity extends AbstractFragmentActivity
		implements g.b {
	
	public static final int REQUEST_CODE_RECORD = 1;
	public static final int REQUEST_CODE_CHOOSE_CONTACT = 2;

	/**
	 * Read from AccessTokenKeeper in initShareParams and replaced after a successful authorization
	 * dialog in shareToSinaWeibo; its a() result picks between posting directly and showing that
	 * dialog.
	 */
	public com.sina.weibo.sdk.a.a_2 mAccessToken;

	public com.sina.weibo.sdk.a.b mWeiboAuth;

	public Tencent tencent;
	
	/**
	 * Both are built in initShareParams from the same Tencent instance's token, and both are used
	 * from worker threads in doShareToQQ and doShareToQzone.
	 */
	QQShare mQQShare;
	QzoneShare mQzoneShare;
	
	private IWXAPI wxApi;//api

	/**
	 * Set in onCreate, and filled again lazily by getSavedDir if it is still null.
	 */
	private File saveDir;

	/**
	 * Assigned only at the end of onCreate, so it is null before then. The login success handlers
	 * read it through getmApplication.
	 */
	protected LingCropApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Create Sina Weibo API object to check install
		initShareParams(savedInstanceState);
		saveDir = StorageManager.getInstance().getTempRingsDir();
		mApplication = (LingCropApplication) this.getApplication();
	}

	public LingCropApplication getmApplication() {
		return mApplication;
	}

	public void setApplication(LingCropApplication mApplication) {
		this.mApplication = mApplication;
	}

	/**
	 * The playback helpers cast getApplication() on every call instead of reading mApplication, so
	 * setApplication has no effect on them.
	 */
	public MediaPlayer getPlay() {
		return ((LingCropApplication) getApplication()).getPlayer();
	}

	public MediaPlayer getCurrentPlay() {
		return ((LingCropApplication) getApplication()).getCurrenctPlayer();
	}

	/**
	 * 暂停播放
	 */
	public void pausePlayer() {
		((LingCropApplication) getApplication()).pausePlayer();
	}

	/**
	 * 继续播放
	 */
	public void unPausePlayer() {
		((LingCropApplication) getApplication()).unPausePlayer();
	}

	/**
	 * 播放文件
	 * 
	 * @param file
	 * @return
	 */
	public boolean play(File file) {
		return ((LingCropApplication) getApplication()).play(file);
	}

	public boolean play(String url, MediaPlayer.OnPreparedListener listener) {
		return ((LingCropApplication) getApplication()).play(url, listener);
	}

	public void stopPlayer() {
		((LingCropApplication) getApplication()).stopPlayer();
	}

	/**
	 * Asks StorageManager again while the field is null and returns the absolute path. It returns
	 * null if there is still no directory, so callers must check for null.
	 */
	public String getSavedDir() {
		if (null == saveDir) {
			saveDir = StorageManager.getInstance().getTempRingsDir();
		}

		if (saveDir != null) {
			return saveDir.getAbsolutePath();
		}

		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass handles the result first. Then each login fragment's static SSO handler
		// that is non-null gets the same three values. If both are set, both are called.
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 将结果交给SSO授权处理
		 */
		if (LoginFragment.mSsoHandler != null) {
			LoginFragment.mSsoHandler.a(requestCode, resultCode, data);
		}

		if(LoginDialogFragment.mSsoHandler != null) {
			LoginDialogFragment.mSsoHandler.a( requestCode, resultCode, data);
		}
	}
	/**
	 * umeng
	 */
	@Override
	protected void onResume() {
		// Runs for every subclass on each resume, before the superclass handling. onPause makes
		// the matching call before its super.
		f.b(this);
		super.onResume();
	}
	
	/**
	 * umeng
	 */
	@Override
	protected void onPause() {
		f.a(this); 
		super.onPause();
	}

	/**
	 * Posts uid and type to the login URL, with the token as a request header, and parses the
	 * reply into a UserBean. The header is added before the check, but if uid, token or type is
	 * empty nothing is sent and the listener gets no callback at all, not even loginFinish.
	 */
	public void initLogin(String uid, String token, String types,
			final LoginListener listener) {
		com.synoro.libary.d.BaseAsyncHttpClient client = getClient();
		client.addHeader("token", token);

		BaseRequestParams params = new BaseRequestParams();
		params.put("uid", uid);
		params.put("type", types);
		Log.i("login", "get  " + uid + "   " + types);
		
		if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(types)) {
			client.post(AbstractActivity.this, Config.GET_LOGIN_URL(), params,
					new com.synoro.libary.d.TypedResponseHandler<UserBean>() {

						@Override
						protected UserBean parseResponse(String content)
								throws Throwable {
							return UserBean.readString(content);
						}
	
						@Override
						public void onFailure(int code, Header[] headers,
								Throwable throwable, String content, UserBean user) {
							// Only an HttpCodeException reaches loginFail. For any other
							// throwable, the listener hears only loginFinish.
							if(listener != null && throwable instanceof HttpCodeException) {
								listener.loginFail((HttpCodeException) throwable);
							}
						}

						@Override
						public void onSuccess(int code, Header[] headers, String content,
								UserBean user) {
							// The user is stored in the application before loginSucc runs, so the
							// listener can already read it there.
							getmApplication().setUser(user);
							if (listener != null) {
								listener.loginSucc(user);
							}
						}

						@Override
						public void onFinish() {
							// The listener's loginFinish runs before the handler's own finish
							// logic in super.onFinish.
							if (listener != null) {
								listener.loginFinish();
							}
							super.onFinish();
						}

					});
		}
	}

	/**
	 * Same flow and callbacks as initLogin, but it sends only the token header and no parameters.
	 * It has no empty check, so it posts even for an empty token.
	 */
	public void autoLogin(final String token, final LoginListener listener) {
		com.synoro.libary.d.BaseAsyncHttpClient client = getClient();
		client.addHeader("token", token);

		client.post(AbstractActivity.this, Config.GET_AUTOLOGIN_URL(), null,
				new com.synoro.libary.d.TypedResponseHandler<UserBean>() {

					@Override
					protected UserBean parseResponse(String content)
							throws Throwable {
						return UserBean.readString(content);
					}

					@Override
					public void onFailure(int code, Header[] headers,
							Throwable throwable, String content, UserBean user) {
						if(listener != null && throwable instanceof HttpCodeException) {
							listener.loginFail((HttpCodeException) throwable);
						}
					}

					@Override
					public void onSuccess(int code, Header[] headers, String content,
							UserBean user) {
						getmApplication().setUser(user);
						if (listener != null) {
							listener.loginSucc(user);
						}
					}

					@Override
					public void onFinish() {
						if (listener != null) {
							listener.loginFinish();
						}
						super.onFinish();
					}

				});
	}

	/**
	 * Callback for initLogin and autoLogin. loginFinish comes from the handler's onFinish, so it
	 * is the only callback for failures that are not HttpCodeException.
	 */
	public static interface LoginListener {
		public void loginSucc(UserBean user);

		public void loginFail(HttpCodeException throwable);

		public void loginFinish();
	}

	/**
	 * These are static, so they are computed once per process and shared by every subclass.
	 * getAlbumSize fills all three.
	 */
	private static String albumSize;
	private static int albumW;
	private static int albumH;

	public String getAlbumSize() {
		if (TextUtils.isEmpty(albumSize)) {
			int w = getDisplayW() - DensityTools.dipToPx(context, 10.0f);
			int h = (int) ((w / 720.0f) * 480);
			// A product under 100, for example when w is 0 or very small, falls back to 720x480.
			if (w * h < 100) {
				w = 720;
				h = 480;
			}

			albumW = w;
			albumH = h;

			albumSize = String.format("@%sw_%sh_1e_1c.jpg", w, h);
		}

		return albumSize;
	}

	/**
	 * Returns 720 while getAlbumSize has not run, because the static is still 0. getAlbumH does
	 * the same with 480.
	 */
	public int getAlbumW() {
		if (albumW < 10) {
			albumW = 720;
		}
		return albumW;
	}

	public int getAlbumH() {
		if (albumH < 10) {
			albumH = 480;
		}
		return albumH;
	}
	
	/**
	 * Created in initShareParams. Its a(), a(true) and b() results decide which Weibo share path
	 * is taken.
	 */
	private h mWeiboShareAPI;
	
	// Message codes for mHandler: the outcome of a QQ or Qzone share
	private static final int QQ_SHARE_CANCELLED = 0;

	private static final int QQ_SHARE_FAILED = 1;

	private static final int QQ_SHARE_DONE = 2;

	/**
	 * 初始化分享相关参数
	 */
	private void initShareParams(Bundle savedInstanceState) {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		
		 // When the activity is recreated with saved state, the current intent goes back to the
		 // share API along with this activity, which implements g.b through onResponse.
		 mWeiboShareAPI = t.a(this, "YOUR_WEIBO_APP_KEY");  
		    // 当 Activity 被重新初始化时，需要处理微博回调数据
		    if (savedInstanceState != null) {
		    	mWeiboShareAPI.a(getIntent(), this);
		    }
		    
		 // 创建微博 SDK 接口实例
		    mWeiboAuth = new com.sina.weibo.sdk.a.b(context, "YOUR_WEIBO_APP_KEY", "http://app.example/",
		        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		    // 读取上次已保存好的 AccessToken
		    mAccessToken = AccessTokenKeeper.readAccessToken(context);
		    
		// 设置tencent 为QQ登录的openappid
		    tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		    // Both share helpers take the token of the single Tencent instance created on the line
		    // before, so it must be created first.
		    mQQShare = new QQShare(this, tencent.getQQToken());
		    mQzoneShare = new QzoneShare(this, tencent.getQQToken());
	}
	
	/**
	 * 分享到QQ
	 */
	public void shareToQQ(MediaBean bean, Activity activity) {
		// The share link is the configured share URL followed by the media id, "&type=" and the
		// type. Every share method builds it the same way. bean.mImageItemBean is read directly,
		// so it must not be null.
		String shareUrl = Config.GET_SHARE_TO_URL() + bean.id + "&type=" +  bean.type;
		Bundle param = new Bundle();
		param.putString("title", "来自 " + getResources().getString(R.string.app_name));

		param.putString("summary", bean.name + "\n" + bean.artist);
		param.putString("targetUrl", shareUrl);//必填
		param.putString("imageUrl", bean.mImageItemBean.imgUrl);

		doShareToQQ(param, activity);
	}
	
	/**
	 * 分享到QQZONE
	 */
	public void shareToQZone(MediaBean bean, Activity activity){
		// Qzone takes the image URL as a one-item string list under the same "imageUrl" key that
		// QQ uses for a single string.
		String shareUrl = Config.GET_SHARE_TO_URL() + bean.id + "&type=" +  bean.type;
		
		final Bundle params = new Bundle();
	    params.putString("title", "来自 " + getResources().getString(R.string.app_name));
	    params.putString("summary", bean.name + "\n" + bean.artist);
	    params.putString("targetUrl", shareUrl);//必填
	    ArrayList<String> imageUrls = new ArrayList<String>();
	    imageUrls.add(bean.mImageItemBean.imgUrl);
	    params.putStringArrayList("imageUrl", imageUrls);

	    
	    doShareToQzone(params, activity);

	}
	/**
	 * 分享到新浪微博
	 */
	public void shareToSinaWeibo(MediaBean bean, Activity activity, Bitmap bitmap){
	    // There are three paths. If a() is true, a message goes through the share API. Otherwise,
	    // if the saved token's a() is true, the text, link and bitmap are posted straight through
	    // the API class. Otherwise the auth dialog opens and the post follows a successful
	    // authorization.
	    boolean ifShareSupported = mWeiboShareAPI.a();
	    String shareUrl = Config.GET_SHARE_TO_URL() + bean.id + "&type=" +  bean.type;
	    // 通过微博客户端分享
		if(ifShareSupported) {
			    mWeiboShareAPI.d();
	            try {
	                // The message is sent only when both a(true) and b() return true. If not, this
	                // path ends silently with no toast.
	                if (mWeiboShareAPI.a(true) && mWeiboShareAPI.b()) {
	                    // 1. 初始化微博的分享消息
	                    i weiboMessage = new i();
	                       
	                    // The message carries three parts: the hashtag text, the full bitmap, and
	                    // a webpage object with a 150x150 thumbnail and the share link.
	                    weiboMessage.a = getTextObj("#音乐裁剪大师##" + bean.name + "#\n" + bean.artist+ "\n@裁剪大师 剪一下，音乐更美妙！");  
	                    weiboMessage.b = getImageObj(bitmap);
	                    weiboMessage.c_3 = getWebpageObj(bean, bitmap, shareUrl);
	     
	                    // 2. 初始化从第三方到微博的消息请求
	                    n request = new n();
	                // 用transaction唯一标识一个请求
	                    request.a = String.valueOf(System.currentTimeMillis());   
	                    request.c = weiboMessage;
	                     
	                    // 3. 发送请求消息到微博，唤起微博分享界面
	                    mWeiboShareAPI.a(request);
	                }
	            } catch (e ex) {
	                // Any exception of type e from this path is shown to the user as a long toast
	                // with its message.
	                Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
	            }
	        }
	// 已授权时直接发布
	        else if (mAccessToken.a()) {
	        	com.sina.weibo.sdk.e.e api = new com.sina.weibo.sdk.e.e(mAccessToken);
	            api.a("#音乐裁剪大师##" + bean.name + "#\n" + bean.artist+ "\n@裁剪大师 剪一下，音乐更美妙！" + shareUrl, bitmap, null,
	                    null, new com.sina.weibo.sdk.net.d() {

	                @Override
	                public void onWeiboException(com.sina.weibo.sdk.d.c e) {
	                    Toast.makeText(activity, "Auth exception : " + e.getMessage(),
	                            Toast.LENGTH_LONG).show();
	                }

	                @Override
	                public void onComplete(String response) {
	                    Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
	                    // The bitmap is recycled after a successful post, so the caller must not
	                    // draw it or share it again.
	                    bitmap.recycle();
	                }
	            }); 
	        }
	        else {
	        com.sina.weibo.sdk.a.a.a_2 authDialog = new com.sina.weibo.sdk.a.a.a_2(activity, mWeiboAuth);
	        authDialog.a(new com.sina.weibo.sdk.a.c() {

	            @Override
	            public void onWeiboException(com.sina.weibo.sdk.d.c e) {
	                Toast.makeText(activity, "Auth exception : " + e.getMessage(),
	                        Toast.LENGTH_LONG).show();
	            }

	            @Override
	            public void onComplete(Bundle values) {
	                // The token built from the dialog's bundle replaces the field. If it is valid
	                // it is also saved, so later shares take the direct-post path.
	                mAccessToken = com.sina.weibo.sdk.a.a_2
	                        .a(values);
	                if (mAccessToken.a()) {
	                    AccessTokenKeeper.writeAccessToken(activity,
	                            mAccessToken);
	                    Toast.makeText(activity, "授权成功!",  Toast.LENGTH_SHORT).show();
	                    
	                    com.sina.weibo.sdk.e.e api = new com.sina.weibo.sdk.e.e(mAccessToken);
	            	    api.a("#音乐裁剪大师##" + bean.name + "#\n" + bean.artist+ "\n@裁剪大师 剪一下，音乐更美妙！" + shareUrl, bitmap, null,
	            	                    null, new com.sina.weibo.sdk.net.d() {

	            	        @Override
	            	        public void onWeiboException(com.sina.weibo.sdk.d.c e) {
	            	            Toast.makeText(activity, "Auth exception : " + e.getMessage(),
	            	                    Toast.LENGTH_LONG).show();
	            	        }

	            	        @Override
	            	        public void onComplete(String response) {
	            	            Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
	            	            bitmap.recycle();
	            	        }
	            	    });

	                } else {
	                    // On an invalid token, the failure toast adds the "code" value from the
	                    // bundle when there is one.
	                    String code = values.getString("code");
	                    String message = "授权失败";
	                    if (!TextUtils.isEmpty(code)) {
	                        message = message + "\nObtained the code: "
	                                + code;
	                    }
	                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	                }
	            }

	            @Override
	            public void onCancel() {
	            	 Toast.makeText(activity, "授权取消!", Toast.LENGTH_LONG).show();
	            }
	        });
	        }
	}
	
	/**
	 * 通过微信分享
	 * @param scene 0 分享到朋友圈, 1 分享给好友
	 * @param bean
	 * @param bitmap
	 */
	public void shareToWX(int scene, MediaBean bean, Bitmap bitmap){
		// Sends a WeChat webpage message whose link is the share URL. The thumbnail is the bitmap
		// scaled to 150x150, so the original bitmap is left as it is.
		String shareUrl = Config.GET_SHARE_TO_URL() + bean.id + "&type=" +  bean.type;
		
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
	    msg.title = "来自 " + getResources().getString(R.string.app_name);
	    msg.description = "#音乐裁剪大师##" + bean.name + "#\n" + bean.artist;
        try {  
        	    // 缩略图压缩为150x150
        	    Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        	    
        	    msg.setThumbImage(thumb);  
        	} catch (Exception e) {  
        	    e.printStackTrace();  
        	}  
	  
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Any scene other than 0 or 1 leaves req.scene at its default.
        if(scene == 0){
        	// For the timeline the title is replaced by the description. Example: a bean named A
        	// by B gets the title "#音乐裁剪大师##A#", then a newline, then "B", instead of the app name
        	// line.
        	msg.title = msg.description;
        	req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }else if(scene == 1){
        	req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);
	}	
	

	/**
	 * Fades in shareBg, then shows the share grid at the bottom of the window that holds view.
	 * Taps are routed by ItemClick, and shareBg is hidden again on cancel or dismissal.
	 */
	public void showSharePop(final Activity activity, final MediaBean mediaBean, final Bitmap bitmap, View view, final View shareBg){
		Animation shareAnim = AnimationUtils.loadAnimation(activity, R.anim.share_bg_anim);
		shareBg.setVisibility(View.VISIBLE);
		shareBg.startAnimation(shareAnim);
		
		Bitmap shareBitmap = bitmap;
    	// When isUsable returns false, the launcher icon is shared in place of the given bitmap.
    	boolean isEmptyBitmap = com.synoro.libary.h.BitmapTools.isUsable(bitmap);
    	if(!isEmptyBitmap){
    		shareBitmap = com.synoro.libary.h.BitmapTools.decodeResource(activity, R.drawable.ic_launcher);
    	}else{
    		shareBitmap = bitmap;
    	}
    	
    	View popupView = LayoutInflater.from(this).inflate(R.layout.share_view, null);
    	
    	// The icon and title arrays are in grid order, and ItemClick maps positions by that same
    	// order. Reordering either array without changing ItemClick sends taps to the wrong
    	// service.
    	int iconArr[] = new int[] {R.drawable.share_to_sina, R.drawable.share_to_pengyou, R.drawable.share_to_qq, R.drawable.share_to_weixin, R.drawable.share_to_qzone};
    	String titleArr[] = new String[] {"新浪微博", "朋友圈", "QQ好友", "微信", "QQ空间"};
    	GridView shareGv = (GridView) popupView.findViewById(R.id.share_gridview);
    	TextView cancelTv = (TextView) popupView.findViewById(R.id.cancel);
    	cancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				sharePopupWindow.dismiss();
				shareBg.setVisibility(View.GONE);
			}
		});
    	shareGv.setAdapter(new ShareViewAapter(this, iconArr, titleArr));
    	// ItemClick gets shareBitmap, the image after the launcher icon fallback, not the raw
    	// bitmap argument.
    	shareGv.setOnItemClickListener(new ItemClick(activity, mediaBean, shareBitmap));
    	
    	// The popup is focusable and touchable outside, and it spans the full width with its
    	// height wrapped to the grid.
    	sharePopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
    	sharePopupWindow.setOutsideTouchable(true);
    	sharePopupWindow.setFocusable(true);
		sharePopupWindow.setBackgroundDrawable(new ColorDrawable());
		sharePopupWindow.setAnimationStyle(R.style.ShareAnim);
	
		
		sharePopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// The listener is attached after showAtLocation. It hides shareBg whether the popup is
		// dismissed by ItemClick, by an outside touch or by the cancel button.
		sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				shareBg.setVisibility(View.GONE);
			}
		});
		
	}
	
	/**
	 * Holds the most recent popup. ItemClick and the cancel button dismiss whichever popup was
	 * created last.
	 */
	public PopupWindow sharePopupWindow;
	
	/**
	 * 分享textObj
	 */
	private TextObject getTextObj(String shareContent) {
		TextObject textObj = new TextObject();
		textObj.n = shareContent;
		return textObj;
	}
	/**
	 * 分享imageObj
	 */
	private ImageObject getImageObj(Bitmap bitmap){
		ImageObject imageObj = new ImageObject();
		imageObj.b(bitmap);
		return imageObj;
	}
	
	/**
	 * 分享webObj
	 */
	private WebpageObject getWebpageObj(MediaBean bean, Bitmap bitmap, String shareUrl){
        // Sets j from com.sina.weibo.sdk.f.i.a(), k to the app title line, l and o to the share
        // text, h to the share link, and a scaled 150x150 thumbnail.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.j = com.sina.weibo.sdk.f.i.a();
        mediaObject.k = "来自 " + getResources().getString(R.string.app_name);
        mediaObject.l = "#音乐裁剪大师##" + bean.name + "#\n" + bean.artist+ "\n@裁剪大师 剪一下，音乐更美妙！";
        Bitmap thumb = com.synoro.libary.h.BitmapTools.scale(bitmap, 150, 150);
        mediaObject.a(thumb);
        mediaObject.h = shareUrl;
        mediaObject.o = "#音乐裁剪大师##" + bean.name + "#\n" + bean.artist+ "\n@裁剪大师 剪一下，音乐更美妙！";
        return mediaObject;
	}
	
	/**
	 * 新浪微博
	 */
	@Override
	public void onResponse(d baseResp) {
		// A result code b of 0 shows success and 1 shows cancel. 2 shows failure with c appended
		// after "Error Message: ". Any other value shows nothing.
		switch (baseResp.b) {
        case 0:
            Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(this, getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.c, Toast.LENGTH_LONG).show();
            break;
        }
	}
	
	/**
	 * Holds the activity, bean and bitmap captured when the popup was built, and maps grid
	 * positions 0 to 4 to Weibo, WeChat timeline, QQ, WeChat chat and Qzone.
	 */
	class ItemClick implements AdapterView.OnItemClickListener{
		private MediaBean mediaBean;
		private Bitmap bitmap;
		private Activity activity;
		
		public ItemClick(Activity activity, MediaBean mediaBean, Bitmap bitmap){
			this.mediaBean = mediaBean;
			this.bitmap = bitmap;
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The popup is dismissed before routing, which also fires its dismiss listener and
			// hides shareBg.
			sharePopupWindow.dismiss();
			
			if(position == 0){//分享到新浪
				// Weibo and both WeChat scenes are skipped when the bitmap is null. QQ and Qzone
				// use the bean's image URL, so they run without a bitmap.
				if(bitmap != null){
    				shareToSinaWeibo(mediaBean, activity, bitmap);
    			}
			}else if(position == 1){//分享到微信朋友圈
    			if(bitmap != null){
    				shareToWX(0, mediaBean, bitmap);
    			}
			}else if(position == 2){//分享到QQ
				 shareToQQ(mediaBean, activity);
			}else if(position == 3){//分享到微信
    			if(bitmap != null){
    				shareToWX(1, mediaBean, bitmap);
    			}
			}else if(position == 4){//分享到Qzone
				 shareToQZone(mediaBean, activity);
			}
		}
	}
	
	/**
	 * Calls the QQ share on a new thread and turns each listener outcome into an mHandler message,
	 * so the toast comes from the handler and not from the calling thread.
	 */
	private void doShareToQQ(final Bundle params, final Activity activity) {
	    new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	mQQShare.shareToQQ(activity, params, new IUiListener() {
					// One Message is obtained when the listener is created. Whichever outcome
					// fires sets its code into that Message and sends it.
					Message message  = mHandler.obtainMessage();

					@Override
					public void onCancel() {
						message.what = QQ_SHARE_CANCELLED;
						mHandler.sendMessage(message);
					}

					@Override
					public void onComplete(Object response) {
						message.what = QQ_SHARE_DONE;
						mHandler.sendMessage(message);
					}

					@Override
					public void onError(UiError e) {
						message.what = QQ_SHARE_FAILED;
						mHandler.sendMessage(message);
					}
				});
	        }
	    }).start(); 
	}
	
	/**
	 * Same pattern as doShareToQQ, but uses the Qzone share object and its list-valued params.
	 */
	private void doShareToQzone(final Bundle params, final Activity activity) {
	    new Thread(new Runnable() {
	        public void run() {
	        	mQzoneShare.shareToQzone(activity, params, new IUiListener() {
					Message message  = mHandler.obtainMessage();

					@Override
					public void onCancel() {
						message.what = QQ_SHARE_CANCELLED;
						mHandler.sendMessage(message);
					}

					@Override
					public void onError(UiError e) {
						message.what = QQ_SHARE_FAILED;
						mHandler.sendMessage(message);
					}

					@Override
					public void onComplete(Object response) {
						message.what = QQ_SHARE_DONE;
						mHandler.sendMessage(message);
					}
				});
	        }

	    }).start();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the main looper.
	 */
	Handler mHandler = new Handler() {
		 // Maps the three QQ_SHARE codes to the cancel, failure and success toasts and ignores any
		 // other code.
		 public void handleMessage(Message msg) {
			 if(msg.what == QQ_SHARE_CANCELLED){
				 Toast.makeText(context,"分享取消", Toast.LENGTH_SHORT).show();
			 }else if(msg.what == QQ_SHARE_FAILED){
				 Toast.makeText(context,"分享失败", Toast.LENGTH_SHORT).show();
			 }else if(msg.what == QQ_SHARE_DONE){
				 Toast.makeText(context,"分享成功", Toast.LENGTH_SHORT).show();
			 }
		 };
	};
}
