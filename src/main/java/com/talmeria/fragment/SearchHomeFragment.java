package com.talmeria.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoro.libary.d.BaseRequestParams;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.activity.TalmeRiaActivity;
import com.talmeria.adapter.SearchHomeAdapt;
import com.talmeria.model.ContentBean;
import com.talmeria.model.MediaBean;
import com.talmeria.ui.ChoiceOnClickListener;
import com.talmeria.ui.LoadMoreListView;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;

import java.io.File;
import java.util.ArrayList;

/**
 * Search screen. With no arguments it loads the default search list. With a "keyword" argument it
 * loads results for that keyword and shows a title bar.
 */
public class SearchHomeFragment extends AbstarctMainFragment{
	
	public interface DownFinishListener {
		public void onDownFish(MediaBean ring);
	}

	private static final int SRING_MAX = 5;
	private static final int SMUSIC_MAX = 5;
	private static final int STHREE_MAX = 5;
	private static final int SRECALBUM_MAX = 4;
	private MainActivity mainNewActivity;

	private LinearLayout backLayout;
	
	/**
	 * 铃声
	 */
	protected ArrayList<ContentBean> mRingBeans = new ArrayList<ContentBean>();
	protected PullToTopRefreshListView mPullToTopRefreshListView;
	protected LoadMoreListView mListView;
	protected SearchHomeAdapt<ContentBean> mRingAdapt;
	private LinearLayout titleLayout;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	
	/**
	 * Each search pushes a new instance onto the back stack, so going back returns to the previous
	 * screen instead of replacing it.
	 */
	final void jumpToSearchResult( String key ){
		Bundle bundle = new Bundle();
		String name = key;
		bundle.putString("keyword", name);
		SearchHomeFragment searchnew = new SearchHomeFragment();
		searchnew.setArguments(bundle);
		getMainActivity().addFragmentAddStack(searchnew);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public View getRootView(LayoutInflater layoutInflater, ViewGroup group) {
		return inflater.inflate(R.layout.fg_search_home, group, false);
	}
	
	@Override
	public void initView(View view) {
		
	}
	
	@Override
	public void initData() {
		// The response handler refills mRingBeans in place and then calls notifyDataSetChanged on
		// this adapter.
		mRingAdapt = new SearchHomeAdapt<ContentBean>(getMainActivity(), mRingBeans);
		mListView.setAdapter(mRingAdapt);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A bundle without "keyword" still runs a keyword search, with an empty key, and
			// initData then leaves the key out of the request.
			String key = bundle.getString("keyword", "");
			initData(true, false,Config.GET_SEARCH_KALL_URL(), key);
		}else {
			initData(true, true,Config.GET_SEARCH_DEFAULT_URL(), null);
		}
		// The search box opens the input screen, and each submitted key opens a new results
		// fragment.
		getMainActivity().showSearch(new SearchHomeFragment$1(this));
		
		
	}

	@Override
	public void initListener() {
		backLayout.setOnClickListener(new SearchHomeFragment$2(this));
		// Pull-to-refresh stays off; results are fetched once, when initData runs.
		mPullToTopRefreshListView.setPullToRefreshEnabled(false);
		mListView.setOnLoadMoreListener(new SearchHomeFragment$3(this));
		mListView.setItemActionListener(new SearchHomeFragment$4(this), R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5);
		
		mListView.setExpandListener(new SearchHomeFragment$5(this));
		mRingAdapt.setSwitchListner(new SearchHomeFragment$6(this));
	}
	
	@Override
	protected void initHeadView(View view) {
		textView1 = (TextView) view.findViewById(R.id.title_text1);
		textView2 = (TextView) view.findViewById(R.id.title_text2);
		textView3 = (TextView) view.findViewById(R.id.title_text3);
		textView2.setVisibility(View.GONE);
		textView3.setVisibility(View.GONE);
		
		backLayout = (LinearLayout) view.findViewById(R.id.back_layout);
		titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		
		// The title bar appears only for keyword searches and shows that keyword.
		Bundle bundle = getArguments();
		if( null != bundle){
			titleLayout.setVisibility( View.VISIBLE );
			textView1.setText( bundle.getString("keyword","") );
		}else{
			titleLayout.setVisibility(View.GONE);
		}
		
		mPullToTopRefreshListView = (PullToTopRefreshListView) view.findViewById(R.id.ringslist);

		mListView = mPullToTopRefreshListView.getRefreshableView();
		mListView.onLoadMoreComplete();
		mListView.setTag("false");
		
	}

	/**
	 * A null or empty key sends no "key" parameter. The image style strings are sent exactly as
	 * written.
	 */
	protected void initData( final boolean refresh, final boolean defaultSearch, String url, final String key) {
		BaseRequestParams params = new BaseRequestParams();
		params.put("pstyle", getMainActivity().getAlbumSize());
		params.put("mstyle", "@100w_100h_1e_1c.jpg");
		params.put("ostyle", "@100w_100h_1e_1c.jpg");
		if( !TextUtils.isEmpty(key)){
			params.put("key", key);
		}
		getMainActivity().getClient().get(getMainActivity(), url, params, new SearchHomeFragment$7(this, defaultSearch, key));
	}

	@Override
	public MainActivity getMainActivity() {
		// The activity is cached on first use. If the fragment is not yet attached, getActivity()
		// gives null, nothing is cached and the next call tries again.
		if (mainNewActivity == null) {
			mainNewActivity = (MainActivity) getActivity();
		}
		return mainNewActivity;
	}
	
	/**
	 * A missing local file is downloaded first, and the listener decides what follows. An existing
	 * file goes straight to the set-as dialog.
	 */
	public void setRing(final MediaBean ring, DownFinishListener downFinishListener) {		
		final String tempSavePath = getTempSavePath(ring);
		File saveFile = new File(tempSavePath);
		if (saveFile == null || !saveFile.exists()) {
			downRing(ring, downFinishListener);
		}else {
			showSetRingDialog(ring);
		}
	}

	/**
	 * Same check as setRing, but an existing file opens the cropper after playback is stopped.
	 */
	public void cropRing(final MediaBean ring, DownFinishListener downFinishListener) {
		final String tempSavePath = getTempSavePath(ring);
		File saveFile = new File(tempSavePath);
		if (saveFile == null || !saveFile.exists()) {
			downRing(ring, downFinishListener);
		}else {
			getMainActivity().stopPlayer();
			startCrop(ring);
		}
	}

	/**
	 * Saves to the same path getTempSavePath builds, so later setRing or cropRing calls find the
	 * file and skip the download. The dialog is shown on start and dismissed on finish.
	 */
	public void downRing(final MediaBean ring, final DownFinishListener downFinishListener) {
		final String tempSavePath = getTempSavePath(ring);
		ProgressDialog progressBar = new ProgressDialog( getMainActivity() );	
		progressBar.setMessage( ring.name + getResources().getString(R.string.is_downing) );
		getMainActivity().getClient().get(context, ring.musicUrl,
				new SearchHomeFragment$8(this, context, tempSavePath, progressBar, downFinishListener, ring));
	}
	
	/**
	 * THREE entries fetch their data first; the reply replaces the list entry and calls back here
	 * with it. Otherwise a local file is preferred. If it is missing, or play(File) returns false,
	 * the ring streams from musicUrl.
	 */
	final void playOnline(final MediaBean ring, final int currentPos, final MediaPlayer.OnPreparedListener preparedListener) {
		if ( ring.dectype.equals(MediaBean.THREE) ) {
			BaseRequestParams params = new BaseRequestParams();
			params.put("musicId", ring.id);
			getMainActivity().getClient().get(getMainActivity(), Config.GET_THREEDATA_URL(), params,
					new SearchHomeFragment$9(this, currentPos, preparedListener));
			return;
		}
		final String tempSavePath = getTempSavePath(ring);
		File saveFile = new File(tempSavePath);
		if (saveFile == null || !saveFile.exists() 
				|| !getMainActivity().play(saveFile) ) {
			getMainActivity().play(ring.musicUrl, preparedListener);
			try {
				playNext( currentPos );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * If currentPos is the last index, get throws (10 entries, currentPos 9 reads index 10). No
     * completion listener is set then, and playOnline catches the exception.
     */
    public void playNext( final int currentPos ) throws Exception {
    	int nextPos = currentPos + 1;
    	MediaBean offListenPlay = (MediaBean) mRingBeans.get(nextPos);
	    getMainActivity().getCurrentPlay().setOnCompletionListener( new SearchHomeFragment$10(this, nextPos) );
    }

	/**
	 * The first choice is preselected. The OK handler reads the chosen index from choiceListener.
	 */
	final void showSetRingDialog(final MediaBean ring) {
		ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
		AlertDialog.Builder builder = new AlertDialog.Builder( getMainActivity() );
		builder.setIcon( R.drawable.menu_settings )
			.setTitle( "设置为" )
			.setSingleChoiceItems(R.array.ring_sets, 0, choiceListener)
			.setPositiveButton(android.R.string.ok, new SearchHomeFragment$12(this, choiceListener, ring))
		.setNegativeButton(android.R.string.cancel, new SearchHomeFragment$11(this))
		.create().show();
	}

	/**
	 * ".amr" is checked before ".wav". Example: saved dir "/s", name "a/b", artist "c", url ending
	 * "x.WAV" gives "/s/a_b-c.wav". A null name or artist appears as "null".
	 */
	final String getTempSavePath(MediaBean ring){
		String url = ring.musicUrl;
		// mp3 is the default; a wav or amr marker in the url takes precedence
		String suffix = ".mp3";
		if( url.contains(".amr") || url.contains(".AMR") ){
			suffix = ".amr";
		}else if( url.contains(".wav") || url.contains(".WAV") ){
			suffix = ".wav";
		}
		return String.format("%s%s%s-%s%s",
				getMainActivity().getSavedDir(),
				File.separator,
				fileNamePart(ring.name),
				fileNamePart(ring.artist),
				suffix );
	}

	/**
	 * Replacing separators keeps a name or artist from adding directory levels to the path.
	 */
	private static String fileNamePart(String part){
		if( part == null ){
			return null;
		}
		return part.replace('/', '_').replace(File.separatorChar, '_');
	}

	private File getSaveFile(MediaBean ring){
		String saveFilePath = getTempSavePath(ring);
		return new File(saveFilePath);
	}

	/**
	 * 剪切
	 */
	final void startCrop(MediaBean ring) {
	    try{
	    	TalmeRiaActivity.lancher( getMainActivity(), ring, null);
	    }catch (Exception e){
	      Log.e("Ringdroid", "Couldn't start editor");
	      e.printStackTrace();
	    }
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Playback is stopped when the screen is destroyed, so audio does not outlive it.
		getMainActivity().stopPlayer();
		super.onDestroy();
	}
	
}
