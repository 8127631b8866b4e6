/*
 * Shows a paged list of the users who follow a given user. getFragment stores that UserBean under
 * KEY in the arguments, and onCreate reads it back. initData requests the first page and builds an
 * adapter over mUserBeans. Each successful page is appended to that list, while an empty page tags
 * the list view "false", which stops further load-more requests. Avatar loads arrive through
 * loadBitmap and are held in a weak map until the fragment becomes visible. Leaving through the
 * back button or canBack calls UpdateFollowerListener.update so the caller can refresh.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoro.libary.http.AsynResponseHandler;
import com.synoro.libary.http.AsyncHttpClient;
import com.synoro.libary.http.RequestParams;
import com.synoro.libary.image.ImageRequest;
import com.synoro.libary.ui.RecyclingImageView;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.adapter.AllUserFavListAdapt;
import com.talmeria.adapter.AllUserFavListAdapt.FavItemLinster;
import com.talmeria.model.UserBean;
import com.talmeria.ui.LoadMoreListView;
import com.talmeria.ui.LoadMoreListView.OnLoadMoreListener;
import com.talmeria.ui.shapeimageview.CircularImageView;
import com.talmeria.util.Config;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.apache.http.Header;

/**
 * 粉丝列表
 *
 */
public class FollowerUsersFragment extends AbstarctMainFragment {
 
	@Override
	protected void initHeadView(View rootView) {
 	}
	
	public static final String KEY="FKEY";
	/**
	 * The listener is kept in a field, not in the bundle, so only the UserBean survives
	 * re-creation.
	 */
	public static FollowerUsersFragment getFragment(UserBean bean,UpdateFollowerListener listener) { 
		FollowerUsersFragment fragment = new FollowerUsersFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY, bean);
		fragment.setArguments(bundle);
		fragment.setUpdateListener(listener);
		return fragment;
	} 
	
	
	public UpdateFollowerListener getUpdateListener() {
		return updateListener;
	}

	public void setUpdateListener(UpdateFollowerListener updateListener) {
		this.updateListener = updateListener;
	}
    
	private UserBean mUserBean;
	UpdateFollowerListener updateListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// The argument must be a UserBean, because loadNewData reads its id for the userId
		// parameter.
		mUserBean = (UserBean) getArguments().get(KEY);
	}


	@Override
	public AsyncHttpClient getAsyncHttpClient() {
		return getMainActivity().getClient();
	}
	
		@Override
		public MainActivity getMainActivity() {
			return (MainActivity) getActivity();
		}
	
		@Override
		public String getPageName() {
	  		return null;
		}

		@Override
		public View getRootView(LayoutInflater inflater, ViewGroup container) { 
			return this.inflater.inflate(R.layout.fg_fav_pager,container,false);
		}

		@Override
		public void initData() {
			loadNewData();
			// The adapter wraps the same final list that onSuccess appends to, so
			// notifyDataSetChanged is enough to show new rows.
			mAdapt=new AllUserFavListAdapt(context, R.layout.fg_fav_item, mUserBeans);
			mAdapt.setItemLinster(new FavItemLinster() {
				
				@Override
				public void loadImage(ImageRequest request, CircularImageView iv) {
					 loadBitmap(iv, request);
				}
			});
			mListView.setAdapter(mAdapt);
			updateFav();
		}
		
		/**
		 * The page counter starts at 1 and each request sends the current value and then
		 * increments it. For example, the first call sends 1 and leaves 2. If that call fails,
		 * onFailure drops it back to 1 so the next load asks for the same page.
		 */
		protected int page=1; 
		final ArrayList<UserBean> mUserBeans= new ArrayList<UserBean>();
		AllUserFavListAdapt mAdapt;
		

		 /*
		  * 加载粉丝列表数据
		 */
		final void loadNewData() {
			
			         final RequestParams  requestParams=new RequestParams();
		             requestParams.put("userId", mUserBean.id);
					 requestParams.put("page", ""+page++);
					 getAsyncHttpClient().get(getMainActivity(),Config.GET_FOLLOW_LIST_URL(), requestParams, new  AsynResponseHandler<ArrayList<UserBean>>(){
						@Override
						protected ArrayList<UserBean> parseResponse(String responseString) throws Throwable {
							return  UserBean.getAllUserBeans(responseString);
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,String responseString, ArrayList<UserBean> mUserBeans) {
							if(getMainActivity()!=null){
							if(mUserBeans==null||mUserBeans.size()==0)
								mListView.setTag("false");
							else{
								FollowerUsersFragment.this.mUserBeans.addAll(mUserBeans);
								mAdapt.notifyDataSetChanged();
							}
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,Throwable throwable, String errorResponse,ArrayList<UserBean> mUserBeans) {
							page--;
						}
						@Override
						public void onFinish() {
							// Clears the list's load-more state when the request ends, so another
							// load can start.
							mListView.onLoadMoreComplete();
							super.onFinish();
						}
			});
		}
	
		@Override
		public void initListener() {
			mListView.setOnLoadMoreListener(new OnLoadMoreListener() {
				@Override
				public void onLoadMore() { 
					// Once the end tag is set, the load-more spinner is closed at once and no
					// request is made.
					if(mListView.getTag()!=null&&mListView.getTag().equals("false")){
						mListView.onLoadMoreComplete();
					}
					else
						loadNewData();
				}
			}); 
			
			backLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getMainActivity().removeFragment();
					if(updateListener!=null)
						updateListener.update();
				}
			});
		}
		 
		@Override
		public boolean canBack() {
			// The back-key path notifies too, so both the back button and canBack trigger an
			// update.
			if(updateListener!=null)
				updateListener.update();
			return super.canBack();
		}
		
		LoadMoreListView mListView;
		private LinearLayout backLayout; 
		private TextView titleView1;
		
		public void updateFav(){ 
			titleView1.setText("粉丝列表");
		}

		@Override
		public void initView(View rootView) {
			mListView = (LoadMoreListView) rootView.findViewById(R.id.fd_favlist);
			backLayout = (LinearLayout) rootView.findViewById(R.id.back_layout); 
			titleView1 = (TextView) rootView.findViewById(R.id.title_text1); 
		}
		
		interface UpdateFollowerListener{
			void update();
		}
		
		/*
		 * 预加载，加载网络图片，显示状态
		 */
		private final WeakHashMap<RecyclingImageView , ImageRequest> preLoadImage=new WeakHashMap<RecyclingImageView , ImageRequest>();
		
		/**
		 * 加载网络图片
		 */
		final void loadBitmap(RecyclingImageView iv,ImageRequest request) {  
			// While hidden, the request is parked per image view instead of started. A later
			// request for the same view replaces the earlier one, and entries disappear once the
			// view itself is garbage-collected.
			if (getUserVisibleHint()) 
				getMainActivity().getOnlineImageFetcher().loadImage(request, iv);
			else 
				preLoadImage.put(iv,request);
		}
		
		/*
		 * 视图可见，加载网络图片
		 */
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			// Pending images are flushed before the visibility flag is passed to super.
			if (isVisibleToUser)  
				fristLoad();
			super.setUserVisibleHint(isVisibleToUser);
		}
		
		private void fristLoad(){ 
			for (RecyclingImageView iv:preLoadImage.keySet())
				getMainActivity().getOnlineImageFetcher().loadImage(preLoadImage.get(iv),iv);
			preLoadImage.clear();
		} 
		
		/*
		 * fragment销毁，移除请求
		 */
		@Override
		public void onDestroy() {
			// Drops parked requests so none are started after the fragment is destroyed.
			preLoadImage.clear();
			super.onDestroy();
		}
}
