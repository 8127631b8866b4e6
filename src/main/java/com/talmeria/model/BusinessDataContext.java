/*
 * Carries the state of one ad request through its handling. Going in are the URL and options and
 * the request as a node tree and as bytes; coming back are the status code and the response in
 * both forms; the listener, the Android context and control flags travel with them. It has no
 * logic beyond getters, setters and toString, so every rule about these values lives in the code
 * that fills and reads it. The type parameter fixes the ad info type held by both node trees.
 */
package com.talmeria.model;

import android.content.Context;

import com.talmeria.core.CallbackListener;
import com.talmeria.model.bean.AdInfo;
import com.talmeria.model.node.RootNode;

import java.util.Arrays;

public class BusinessDataContext<T extends AdInfo> {
	private String url;// 请求的url
	private boolean isRetryRequest;// 是否重试
	private int adType;
	private String appKey;
	/**
	 * Negative flag: true means the cache is skipped, so the default false leaves caching on.
	 */
	private boolean isNotNeedCache;// 是否不需要缓存
	
	private boolean hasCache;// 是否有缓存
	
	private int gzip;
	private RootNode<T> requestData;// 请求参数
	/**
	 * Request and response each appear twice, as a RootNode tree and as raw bytes; the setters
	 * store the arrays themselves, so this holder and its callers share one array.
	 */
	private byte[] requestByteData;
	
	private int stateCode;
	private RootNode<T> responseData;// 服务端返回数据
	private byte[] responseByteData;// binary数据
	
	private CallbackListener callbackListener;
	private Context context;
	
	/**
	 * Both flags start false, so a fresh context is neither interrupted nor silenced.
	 */
	private boolean isInterrupt;//flag status of interrupt
	/**
	 * Negative flag: true means no callback is wanted.
	 */
	private boolean noNeedCallback;//flag status of call back
	
	/**
	 * Starts at 0 and changes only through setCount.
	 */
	private int count;//the request count
	
	public int getAdType() {
		return adType;
	}
	public String getAppKey() {
		return appKey;
	}
	public CallbackListener getCallbackListener() {
		return callbackListener;
	}
	public Context getContext() {
		return context;
	}
	public int getCount() {
		return count;
	}
	public int getGzip() {
		return gzip;
	}
	public byte[] getRequestByteData() {
		return requestByteData;
	}
	public RootNode<T> getRequestData() {
		return requestData;
	}
	public byte[] getResponseByteData() {
		return responseByteData;
	}
	public RootNode<T> getResponseData() {
		return responseData;
	}
	public int getStateCode() {
		return stateCode;
	}
	public String getUrl() {
		return url;
	}
	public boolean isHasCache() {
		return hasCache;
	}
	public boolean isInterrupt() {
		return isInterrupt;
	}
	/**
	 * @Title: isNoNeedCallback
	 * @Description: 返回是否回调
	 * @param @return
	 * @return boolean
	 * @throws
	 */
	public boolean isNoNeedCallback() {
		return noNeedCallback;
	}
	/**
	 * @Title: isNotNeedCache
	 * @Description: 获取缓存标签
	 * @param @return
	 * @return boolean
	 * @throws
	 */
	public boolean isNotNeedCache() {
		return isNotNeedCache;
	}
	/**
	 * @Title: isRetryRequest
	 * @Description: 获取重试标签
	 * @param @return
	 * @return boolean
	 * @throws
	 */
	public boolean isRetryRequest() {
		return isRetryRequest;
	}
	public void setAdType(int adType) {
		this.adType = adType;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public void setCallbackListener(CallbackListener callbackListener) {
		this.callbackListener = callbackListener;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setGzip(int gzip) {
		this.gzip = gzip;
	}
	public void setHasCache(boolean hasCache) {
		this.hasCache = hasCache;
	}
	public void setInterrupt(boolean isInterrupt) {
		this.isInterrupt = isInterrupt;
	}
	/**
	 * @Title: setNoNeedCallback
	 * @Description: 设置是否回调
	 * @param @param noNeedCallback
	 * @return void
	 * @throws
	 */
	public void setNoNeedCallback(boolean noNeedCallback) {
		this.noNeedCallback = noNeedCallback;
	}
	/**
	 * @Title: setNotNeedCache
	 * @Description: 设置缓存
	 * @param @param isNotNeedCache
	 * @return void
	 * @throws
	 */
	public void setNotNeedCache(boolean isNotNeedCache) {
		this.isNotNeedCache = isNotNeedCache;
	}
	public void setRequestByteData(byte[] requestByteData) {
		this.requestByteData = requestByteData;
	}
	public void setRequestData(RootNode<T> requestData) {
		this.requestData = requestData;
	}
	public void setResponseByteData(byte[] responseByteData) {
		this.responseByteData = responseByteData;
	}
	public void setResponseData(RootNode<T> responseData) {
		this.responseData = responseData;
	}
	/**
	 * @Title: setRetryRequest
	 * @Description: 是否重新请求 
	 * @param @param isRetryRequest
	 * @return void
	 * @throws
	 */
	public void setRetryRequest(boolean isRetryRequest) {
		this.isRetryRequest = isRetryRequest;
	}
	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Lists the request and response but leaves out the listener, the context, the count and the
	 * cache, interrupt and callback flags; Arrays.toString writes out every byte, so large
	 * payloads give long strings.
	 */
	@Override
	public String toString() {
		return "BusinessDataContext [url=" + url + ", isRetryRequest="
				+ isRetryRequest + ", adType=" + adType + ", appKey=" + appKey
				+ ", hasCache=" + hasCache + ", gzip=" + gzip
				+ ", requestData=" + requestData + ", requestByteData="
				+ Arrays.toString(requestByteData) + ", stateCode=" + stateCode
				+ ", responseData=" + responseData + ", responseByteData="
				+ Arrays.toString(responseByteData) + "]";
	}
	
}
