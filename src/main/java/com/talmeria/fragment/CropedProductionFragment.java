/*
 * Shows a paged list of media items that belong to the album passed in the arguments under KEY.
 * The overrides feed the inherited list logic: getRequestUrl and getRequestParams describe each
 * page request, and parseT turns the response into MediaBean items held in the inherited
 * mRingBeans list. The album bean is read before any view work and is then used for the title, the
 * request's periodicalId, and the crop and play counters. tipNull and tipNoNull show or hide the
 * empty-state panel, and tapping its prompt closes the fragment and calls the CropListener.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoro.libary.http.RequestParams;
import com.telvivio.R;
import com.talmeria.activity.TalmeRiaActivity;
import com.talmeria.adapter.RingAdapt;
import com.talmeria.model.MediaBean;
import com.talmeria.model.RecAlbumBean;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;

import java.util.ArrayList;

public class CropedProductionFragment extends RingOnlineFragment<MediaBean>{
	
    public static final String KEY = "reckey";
    CropListener listener;

	public CropListener getListener() {
		return listener;
	}

	public void setListener(CropListener listener) {
		this.listener = listener;
	}

	private RecAlbumBean mRecAlbumBean;
	private LinearLayout mTitleLayout;
	/*标题信息*/
	private TextView titleTextView1,titleTextView2,titleTextView3;
	private LinearLayout backLayout;
	private RelativeLayout tipsLayout;
	private TextView tipsInfoView1,tipsInfoView2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments must hold a RecAlbumBean under KEY. If it is missing, the field stays null
		// and the mtitle read in initView throws.
		mRecAlbumBean = (RecAlbumBean) getArguments().getSerializable(KEY);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public String getPageName() {
  		return null;
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		// Inflates with the fragment's own inflater field rather than the parameter, and does not
		// attach to the container.
		return this.inflater.inflate(R.layout.fg_croped_production, container,false);
	}

	@Override
	protected void initHeadView(View rootView) {
	}

	@Override
	public void initData() {
		 mRecAlbumBean = (RecAlbumBean) getArguments().getSerializable(KEY);
		 // The adapter wraps the inherited mRingBeans list, so parsed pages added to that list
		 // appear in this ListView.
		 mRingAdapt =new RingAdapt(getMainActivity(), R.layout.ring_item_content, mRingBeans);
		 // mListView is only assigned in initView, so initView must run before this.
		 mListView.setAdapter(mRingAdapt);
		 initData(false);
	}
	
	@Override
	public void initListener() {
		super.initListener();
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getMainActivity().removeFragment();
			}
		});
		tipsInfoView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment is removed before the listener runs, so cropSelect is called after
				// this page is gone.
				getMainActivity().removeFragment();
				if(listener!=null)
					listener.cropSelect();
			}
		});
	}

	@Override
	public void initView(View rootView) { 
		mTitleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout); 
		mTitleLayout.setVisibility(View.VISIBLE);
		titleTextView1 = (TextView) rootView.findViewById(R.id.title_text1);
		titleTextView2 = (TextView) rootView.findViewById(R.id.title_text2); 
		titleTextView3 = (TextView) rootView.findViewById(R.id.title_text3); 
		titleTextView1.setText(mRecAlbumBean.mtitle);
		titleTextView2.setVisibility(View.GONE);
		titleTextView3.setVisibility(View.GONE);
		backLayout  = (LinearLayout) rootView.findViewById(R.id.back_layout);
		tipsLayout = (RelativeLayout) rootView.findViewById(R.id.tips_layout); 
		tipsInfoView1= (TextView) rootView.findViewById(R.id.tips_text1);
		// The empty-state texts say there is no data yet and urge the user to create and upload
		// something. The second line is the clickable prompt wired in initListener.
		tipsInfoView1.setText("还没数据哦！");
		tipsInfoView2= (TextView) rootView.findViewById(R.id.tips_text2);
		tipsInfoView2.setText("赶紧去创作上传吧！");
		mPullToTopRefreshListView = (PullToTopRefreshListView) rootView.findViewById( R.id.ringslist);
		tipsLayout =  (RelativeLayout) rootView.findViewById(R.id.tips_layout);
		// The adapter goes on the inner list of the pull-to-refresh wrapper, not on the wrapper
		// itself.
		mListView = mPullToTopRefreshListView.getRefreshableView();
	}

	@Override
	protected RequestParams getRequestParams() {
		 RequestParams requestParams = new RequestParams();
		 requestParams.put("imageStyle", "@100w_100h_1e_1c.jpg");
		 requestParams.put("periodicalId", mRecAlbumBean.id);	
		 // page is post-incremented, so the current value is sent and then advanced. For example,
		 // if page is 1, this request sends "1" and the next one sends "2". Nothing here steps it
		 // back on failure.
		 requestParams.put("page", ""+page++);
		 return requestParams;
	}
	
	@Override
	protected String getRequestUrl() {
		return Config.GET_CROP_PRODUCTION_URL();
	} 

	@Override
	protected ArrayList<MediaBean> parseT(String response) throws Exception {
		return MediaBean.getOriginRingBeansBeans(response);
	}
	
	@Override
	 public void startCrop(MediaBean ringsBean){
	   // The crop is counted before the launch, so the count stays even if the editor fails to
	   // start.
	   getMainActivity().addCropNum(mRecAlbumBean.id);
		try{ 
			 TalmeRiaActivity.lancher(getMainActivity(), ringsBean,mRecAlbumBean);
		}
		catch (Exception e) {
			// A launch failure is only logged, and the user stays on this list.
			Log.e("Ringdroid", "Couldn't start editor");
		    e.printStackTrace();
		}
	 }
	
	@Override
	protected void tipNoNull() {
		super.tipNoNull();
		// Data arrived, so the empty-state panel is hidden after the inherited handling.
		tipsLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void tipNull() {
		super.tipNull();
		// No data, so the empty-state panel with the upload prompt is shown.
		tipsLayout.setVisibility(View.VISIBLE);
	}

	 /**
	  * Package-private. It is called only from the empty-state prompt click, after the fragment is
	  * removed.
	  */
	 interface CropListener{
		void cropSelect(); 
	}

	@Override
	protected void playRecord(MediaBean mbean) {
		// Plays are recorded with the item's type and id together with the album id.
		getMainActivity().addPlayNum(mbean.type,mbean.id,mRecAlbumBean.id);
	} 
	
}
