/*
 * Shows search results as one sectioned list and lets the user play, set as ringtone, download,
 * crop, share or view lyrics for a row. With no arguments it loads the default results. With a
 * "keyword" argument it queries with that key, and each new search from the search box pushes a
 * fresh instance of this fragment. SearchResponseHandler flattens the response into mRingBeans as
 * header rows followed by their items, and every row listener reads that list by position, so a
 * position must index the list the adapter shows. Set and crop reuse a file already saved at the
 * path from getTempSavePath and otherwise download first, carrying on in a DownFinishListener;
 * download always fetches. The static MediaBean.mplayingRing and mViewHolder fields record which
 * row is playing and are shared by the expand and play-switch listeners.
 */
package com.talmeria.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoro.libary.d.TextResponseHandler;
import com.synoro.libary.d.FileResponseHandler;
import com.synoro.libary.d.BaseRequestParams;
import com.synoro.libary.h.BitmapTools;
import com.umeng.a.f;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.activity.TalmeRiaActivity;
import com.talmeria.adapter.SearchHomeAdapt;
import com.talmeria.model.ContentBean;
import com.talmeria.model.ContentViewHolder;
import com.talmeria.model.MediaBean;
import com.talmeria.model.RecAlbumBean;
import com.talmeria.task.DownRingTask;
import com.talmeria.task.RIngSetTask;
import com.talmeria.ui.AbstractSlideExpandableListAdapter;
import com.talmeria.ui.ChoiceOnClickListener;
import com.talmeria.ui.LoadMoreListView;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

public class SearchHomeFragment extends AbstarctMainFragment{
	
	/**
	 * Called by RingDownloadHandler after a successful download with the fetched item, so each
	 * action can carry on once the file is on disk.
	 */
	public interface DownFinishListener {
		public void onDownFish(MediaBean ring);
	}

	/**
	 * Per-section limits, checked only for keyword searches: a section holding more items than its
	 * limit sets the adapter's matching "more" flag. Albums use the lower limit of 4.
	 */
	private static final int SRING_MAX = 5;
	private static final int SMUSIC_MAX = 5;
	private static final int STHREE_MAX = 5;
	private static final int SRECALBUM_MAX = 4;
	/**
	 * Filled by getMainActivity on the first lookup that returns an activity.
	 */
	private MainActivity mainNewActivity;

	private LinearLayout backLayout;
	
	/**
	 * 铃声
	 */
	protected ArrayList<ContentBean> mRingBeans = new ArrayList<ContentBean>();
	/**
	 * Wraps mListView. Pulling is switched off in initListener, but SearchResponseHandler still
	 * ends its refresh state.
	 */
	protected PullToTopRefreshListView mPullToTopRefreshListView;
	protected LoadMoreListView mListView;
	protected SearchHomeAdapt<ContentBean> mRingAdapt;
	private LinearLayout titleLayout;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	
	/**
	 * The new instance sees the key under "keyword", so its initHeadView shows the key as the
	 * title and its initData runs the keyword query. The current results stay underneath on the
	 * back stack.
	 */
	final void jumpToSearchResult( String key ){
		Bundle bundle = new Bundle();
		bundle.putString("keyword", key);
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

	/**
	 * Inflates fg_search_home without attaching it to group, as a fragment's root view must not be
	 * attached by the inflater.
	 */
	@Override
	public View getRootView(LayoutInflater layoutInflater, ViewGroup group) {
		return inflater.inflate(R.layout.fg_search_home, group, false);
	}
	
	@Override
	public void initView(View view) {
		
	}
	
	/**
	 * Needs mListView, which initHeadView sets, so initHeadView must run first; initListener in
	 * turn needs the mRingAdapt created here.
	 */
	@Override
	public void initData() {
		mRingAdapt = new SearchHomeAdapt<ContentBean>(getMainActivity(), mRingBeans);
		mListView.setAdapter(mRingAdapt);
		Bundle bundle = getArguments();
		// With arguments, a missing keyword reads as "", which initData then leaves out of the
		// request; with none, the default list is fetched with no key.
		if (bundle != null) {
			String key = bundle.getString("keyword", "");
			initData(true, false,Config.GET_SEARCH_KALL_URL(), key);
		}else {
			initData(true, true,Config.GET_SEARCH_DEFAULT_URL(), null);
		}
		// A click on the search box opens the input screen, and a submitted key leads to
		// jumpToSearchResult.
		getMainActivity().showSearch(new SearchBoxClickListener(this));
		
		
	}

	/**
	 * Throws NullPointerException unless initHeadView has set backLayout and mListView and
	 * initData has set mRingAdapt.
	 */
	@Override
	public void initListener() {
		backLayout.setOnClickListener(new BackClickListener(this));
		mPullToTopRefreshListView.setPullToRefreshEnabled(false);
		mListView.setOnLoadMoreListener(new LoadMoreEnder(this));
		// Only taps on these five ids reach RowActionListener.
		mListView.setItemActionListener(new RowActionListener(this), R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5);
		
		mListView.setExpandListener(new RowExpandListener(this));
		mRingAdapt.setSwitchListner(new PlaySwitchListener(this));
	}
	
	@Override
	protected void initHeadView(View view) {
		textView1 = (TextView) view.findViewById(R.id.title_text1);
		textView2 = (TextView) view.findViewById(R.id.title_text2);
		textView3 = (TextView) view.findViewById(R.id.title_text3);
		// Only the first title text is used, and it shows the keyword.
		textView2.setVisibility(View.GONE);
		textView3.setVisibility(View.GONE);
		
		backLayout = (LinearLayout) view.findViewById(R.id.back_layout);
		titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		
		Bundle bundle = getArguments();
		// Same argument test as initData, so the title bar appears only for keyword searches.
		if( null != bundle){
			titleLayout.setVisibility( View.VISIBLE );
			textView1.setText( bundle.getString("keyword","") );
		}else{
			titleLayout.setVisibility(View.GONE);
		}
		
		mPullToTopRefreshListView = (PullToTopRefreshListView) view.findViewById(R.id.ringslist);

		mListView = mPullToTopRefreshListView.getRefreshableView();
		// Clears any load-more state before the first request.
		mListView.onLoadMoreComplete();
		mListView.setTag("false");
		
	}

	/**
	 * Query params are pstyle from the activity's album size, two fixed image style strings, and
	 * key only when it is non-empty. The reply goes to SearchResponseHandler, which passes
	 * defaultSearch and key on to the adapter.
	 */
	protected void initData( final boolean refresh, final boolean defaultSearch, String url, final String key) {
		BaseRequestParams params = new BaseRequestParams();
		params.put("pstyle", getMainActivity().getAlbumSize());
		params.put("mstyle", "@100w_100h_1e_1c.jpg");
		params.put("ostyle", "@100w_100h_1e_1c.jpg");
		if( !TextUtils.isEmpty(key)){
			params.put("key", key);
		}
		getMainActivity().getClient().get(getMainActivity(), url, params, new SearchResponseHandler(this, defaultSearch, key));
	}

	/**
	 * Before the fragment is attached getActivity returns null, so this keeps returning null until
	 * then. After that the cached activity is returned, even after detach.
	 */
	@Override
	public MainActivity getMainActivity() {
		if (mainNewActivity == null) {
			mainNewActivity = (MainActivity) getActivity();
		}
		return mainNewActivity;
	}
	
	/**
	 * If a file already sits at the temp path, the set-as dialog opens at once. Otherwise the item
	 * is downloaded and downFinishListener continues.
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
	 * Same file check as setRing. For a saved file the player is stopped before the editor is
	 * launched.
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
	 * Always downloads, even when the file exists, and writes to the temp path. The handler shows
	 * the progress dialog in onStart and dismisses it in onFinish.
	 */
	public void downRing(final MediaBean ring, final DownFinishListener downFinishListener) {
		final String tempSavePath = getTempSavePath(ring);
		ProgressDialog progressBar = new ProgressDialog( getMainActivity() );	
		progressBar.setMessage( ring.name + getResources().getString(R.string.is_downing) );
		getMainActivity().getClient().get(context, ring.musicUrl,
				new RingDownloadHandler(this, context, tempSavePath, progressBar, downFinishListener, ring));
	}
	
	final void playOnline(final MediaBean ring, final int currentPos, final MediaPlayer.OnPreparedListener preparedListener) {
		// Items of type THREE carry no playable url yet. Their details are fetched by id, and
		// ThreeDataHandler swaps the resolved item into the row and calls back here.
		if ( ring.dectype.equals(MediaBean.THREE) ) {
			BaseRequestParams params = new BaseRequestParams();
			params.put("musicId", ring.id);
			getMainActivity().getClient().get(getMainActivity(), Config.GET_THREEDATA_URL(), params,
					new ThreeDataHandler(this, currentPos, preparedListener));
			return;
		}
		final String tempSavePath = getTempSavePath(ring);
		File saveFile = new File(tempSavePath);
		// play(saveFile) is tried only when the file exists; if it returns false the item streams
		// from musicUrl instead.
		if (saveFile == null || !saveFile.exists() 
				|| !getMainActivity().play(saveFile) ) {
			getMainActivity().play(ring.musicUrl, preparedListener);
			// Auto-advance is set up only for streamed playback. If playNext throws, the error is
			// printed and the current track keeps playing.
			try {
				playNext( currentPos );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Sets a completion listener that moves to position currentPos + 1 when the current track
     * ends, so after row 6 finishes row 7 is targeted. When currentPos is the last index,
     * mRingBeans.get throws IndexOutOfBoundsException before any listener is set.
     */
    public void playNext( final int currentPos ) throws Exception {
    	int nextPos = currentPos + 1;
    	MediaBean offListenPlay = (MediaBean) mRingBeans.get(nextPos);
	    getMainActivity().getCurrentPlay().setOnCompletionListener( new PlayNextOnCompletion(this, nextPos) );
    }

	/**
	 * Opens with the first choice selected. ChoiceOnClickListener records the chosen index, and
	 * SetAsClickListener reads it when OK is pressed.
	 */
	final void showSetRingDialog(final MediaBean ring) {
		ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
		AlertDialog.Builder builder = new AlertDialog.Builder( getMainActivity() );
		builder.setIcon( R.drawable.menu_settings )
			.setTitle( "设置为" )
			.setSingleChoiceItems(R.array.ring_sets, 0, choiceListener)
			.setPositiveButton(android.R.string.ok, new SetAsClickListener(this, choiceListener, ring))
		.setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
		.create().show();
	}

	/**
	 * Builds saved dir, separator, name, "-", artist, suffix, with '/' and the platform separator
	 * in name and artist replaced by '_'. Example: musicUrl ending "x.AMR", name "Rain/Day" and
	 * artist "Band" give "<dir>/Rain_Day-Band.amr". A null name or artist is printed as "null" by
	 * String.format.
	 */
	final String getTempSavePath(MediaBean ring){
		String url = ring.musicUrl;
		// mp3 is the default; a wav or amr marker in the url takes precedence
		String suffix = ".mp3";
		// .amr is tested before .wav, so a url holding both markers gets .amr.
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
	 * Returns null for null input, which the caller's format prints as "null". Where the platform
	 * separator is '/', the second replace finds nothing left to change.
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
	    // Any failure to launch the editor is logged under "Ringdroid" and swallowed, so the
	    // action does nothing visible.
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
		// Stops the activity's player before the fragment goes, so audio started from these rows
		// does not outlast it.
		getMainActivity().stopPlayer();
		super.onDestroy();
	}

	/**
	 * Opens the search input screen and gives it a callback that receives the submitted key.
	 */
	static class SearchBoxClickListener implements View.OnClickListener {
		final SearchHomeFragment fragment;

		SearchBoxClickListener(SearchHomeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View view) {
			SearchInputFragment.launch(this.fragment.getMainActivity(), new KeywordSearchCallback(this));
		}
	}

	static class KeywordSearchCallback implements SearchInputFragment.SearchInterFace {
		final SearchBoxClickListener outer;

		KeywordSearchCallback( SearchBoxClickListener outer ) {
			this.outer = outer;
		}

		@Override
		public void search(int type, String key) {
			this.outer.fragment.jumpToSearchResult( key );
		}
	}

	static class BackClickListener implements View.OnClickListener {
		final SearchHomeFragment fragment;

		BackClickListener(SearchHomeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View view) {
			this.fragment.getMainActivity().removeFragment();
		}
	}

	/**
	 * There is no paging: the load-more request is ended at once, so the list holds only what one
	 * search returned.
	 */
	static class LoadMoreEnder implements LoadMoreListView.OnLoadMoreListener {
		final SearchHomeFragment fragment;

		LoadMoreEnder(SearchHomeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onLoadMore() {
			this.fragment.mListView.onLoadMoreComplete();
		}
	}

	/**
	 * Turns a tap on one of a row's action views into an action on the item at that position. The
	 * cast needs the row to hold a MediaBean, as header and result rows do.
	 */
	static class RowActionListener implements LoadMoreListView.OnActionClickListener {
		final SearchHomeFragment fragment;

		RowActionListener(SearchHomeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View itemView, View view, int position) {
			final MediaBean ring = (MediaBean) fragment.mRingBeans.get( position );
			final String tempSavePath = fragment.getTempSavePath(ring);
			// Sets the item's source path to the temp path before any action, so later tasks look
			// for the file where downloads write it.
			ring.setSrcPath(tempSavePath);
			final File saveFile = new File(tempSavePath);
			switch (view.getId()) {
			// Ids other than the five handled ones do nothing.
			default:
				return;
			case R.id.textView1:
				f.b(this.fragment.context, Config.UMEVENT.playOnline_Set.name());
				// Set-as flow, downloading first when no file is saved.
				this.fragment.setRing(ring, new SetAfterDownload(this));
				return;
			case R.id.textView2:
				// Fetches again even if saved, then SaveAfterDownload starts DownRingTask.
				this.fragment.downRing(ring, new SaveAfterDownload(this));
				return;
			case R.id.textView3:
				this.fragment.cropRing(ring, new CropAfterDownload(this));
				return;
			case R.id.textView5:
				LrcFragment.launch(this.fragment.getMainActivity(), ring,
						new LrcActions(this, ring));
				return;
			// textView4 falls out of the switch into the share code below.
			case R.id.textView4:
			}
			// Sharing uses the cached cover image stored under cacheKey in the activity's cache
			// dir.
			File iconFile = new File(this.fragment.getMainActivity()
					.getCacheDir(), ring.mImageItemBean.cacheKey);
			Bitmap bmp = BitmapTools.decodeFile(this.fragment.getActivity(), iconFile);
			this.fragment.getMainActivity().showSharePop(
					this.fragment.getActivity(),
					ring, bmp,
					this.fragment.getMainActivity().findViewById(R.id.main),
					this.fragment.getMainActivity().findViewById(R.id.share_bg));
		}
	}

	/**
	 * After the download, opens the set-as dialog for the item.
	 */
	static class SetAfterDownload implements SearchHomeFragment.DownFinishListener {
		final RowActionListener outer;

		SetAfterDownload(RowActionListener outer) {
			this.outer = outer;
		}

		@Override
		public void onDownFish(MediaBean ring) {
			this.outer.fragment.showSetRingDialog(ring);
		}
	}

	/**
	 * After the download, hands the item to DownRingTask.
	 */
	static class SaveAfterDownload implements SearchHomeFragment.DownFinishListener {
		final RowActionListener outer;

		SaveAfterDownload(RowActionListener outer) {
			this.outer = outer;
		}

		@Override
		public void onDownFish(MediaBean ring) {
			new DownRingTask(this.outer.fragment.context, ring).execute(new Void[0]);
		}
	}

	static class CropAfterDownload implements SearchHomeFragment.DownFinishListener {
		final RowActionListener outer;

		CropAfterDownload(RowActionListener outer) {
			this.outer = outer;
		}

		@Override
		public void onDownFish(MediaBean ring) {
			// Crops only when an activity is available, stopping the player first.
			if (this.outer.fragment.getMainActivity() != null) {
				this.outer.fragment.getMainActivity().stopPlayer();
				this.outer.fragment.startCrop(ring);
			}
		}
	}

	/**
	 * Actions from the lyrics screen reuse the fragment's set, crop and share flows for the item
	 * given at construction.
	 */
	static class LrcActions implements LrcFragment.LrcClickListener {
		final RowActionListener outer;
		final MediaBean ring;

		LrcActions(RowActionListener outer,
				MediaBean ring) {
			this.outer = outer;
			this.ring = ring;
		}

		@Override
		public void cropRing() {
			this.outer.fragment.cropRing(this.ring,
					new LrcCropAfterDownload(this));
		}

		@Override
		public void setRing() {
			this.outer.fragment.setRing(this.ring,
					new LrcSetAfterDownload(this));
		}

		/**
		 * Same share steps as the textView4 tap in RowActionListener.
		 */
		@Override
		public void shareRing() {
			File iconFile = new File(this.outer.fragment.getMainActivity()
					.getCacheDir(), this.ring.mImageItemBean.cacheKey);
			Bitmap bmp = BitmapTools.decodeFile(this.outer.fragment.getActivity(), iconFile);
			this.outer.fragment.getMainActivity().showSharePop(
					this.outer.fragment.getActivity(),
					this.ring, bmp,
					this.outer.fragment.getMainActivity().findViewById(R.id.main),
					this.outer.fragment.getMainActivity().findViewById(R.id.share_bg));
		}

	}

	/**
	 * Mirrors SetAfterDownload for a set started from the lyrics screen.
	 */
	static class LrcSetAfterDownload implements SearchHomeFragment.DownFinishListener {
		final LrcActions outer;

		LrcSetAfterDownload(LrcActions outer) {
			this.outer = outer;
		}

		@Override
		public void onDownFish(MediaBean ring) {
			this.outer.outer.fragment.showSetRingDialog(ring);
		}
	}

	/**
	 * Mirrors CropAfterDownload for a crop started from the lyrics screen.
	 */
	static class LrcCropAfterDownload implements SearchHomeFragment.DownFinishListener {
		final LrcActions outer;

		LrcCropAfterDownload(LrcActions outer) {
			this.outer = outer;
		}

		@Override
		public void onDownFish(MediaBean ring) {
			if (this.outer.outer.fragment.getMainActivity() != null) {
				this.outer.outer.fragment.getMainActivity().stopPlayer();
				this.outer.outer.fragment.startCrop(ring);
			}
		}
	}

	/**
	 * Expanding a row starts playing its item. Collapsing stops the player, hides the play
	 * controls and clears the static playing state.
	 */
	static class RowExpandListener implements AbstractSlideExpandableListAdapter.ExplandListener {
		final SearchHomeFragment fragment;

		RowExpandListener(SearchHomeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void close(View extView, int position) {
			fragment.getMainActivity().stopPlayer();
			ContentViewHolder holder = (ContentViewHolder) extView.getTag();
			holder.playContral.setVisibility( View.GONE );
			extView.findViewById( R.id.divider2 ).setVisibility( View.VISIBLE );
			holder.playContral.setVisibility( View.GONE );
			holder.playImageButton.reset();
			holder.destoryProgress();
			// With both statics cleared no row counts as playing, so the next open has no old
			// holder to reset.
			MediaBean.mplayingRing = null;
			MediaBean.mViewHolder = null;
		}

		@Override
		public void open(View extView, int position) {
			final MediaBean ring = (MediaBean) fragment.mRingBeans.get(position);
			ContentViewHolder holder = 	(ContentViewHolder) extView.getTag();
			holder.playContral.setVisibility( View.VISIBLE );
			extView.findViewById( R.id.divider2 ).setVisibility( View.GONE );
			MediaBean.mplayingRing = ring;
			// If another row's holder was playing, it is reset before this one takes over.
			if ( MediaBean.mViewHolder != null && MediaBean.mViewHolder != holder ) {
				MediaBean.mViewHolder.reset();
			}
		    // A play is counted on every expand, before playback starts.
		    fragment.getMainActivity().addPlayNum( ring.type, ring.id, ring.relperiodicalId );
			MediaBean.mViewHolder = holder;
			// The prepared listener starts the holder's progress display only once the player is
			// ready.
			fragment.playOnline(ring, position, new ProgressOnPrepared(this, holder, ring ) );
			holder.playImageButton.setImageResource(R.drawable.rt_detail_stop);
		}
	}

	static class ProgressOnPrepared implements MediaPlayer.OnPreparedListener {
		final RowExpandListener outer;
		final ContentViewHolder holder;
		final MediaBean ring;

		ProgressOnPrepared( RowExpandListener outer, ContentViewHolder holder,
				MediaBean ring) {
			this.outer = outer;
			this.holder = holder;
			this.ring = ring;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			this.holder.startProgress(this.outer.fragment.getMainActivity(), this.ring);
		}
	}

	/**
	 * Keeps MediaBean.mplayingRing in step with the player as the adapter's play button changes
	 * state.
	 */
	static class PlaySwitchListener implements SearchHomeAdapt.SwitchListner {
		final SearchHomeFragment fragment;

		PlaySwitchListener(SearchHomeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void pause(int position) {
			MediaBean.mplayingRing = null;
			this.fragment.getMainActivity().pausePlayer();
		}

		@Override
		public void play(int position) {
			MediaBean ring = (MediaBean) this.fragment.mRingBeans
					.get(position);
			// No prepared listener is passed, so no progress display starts from this path.
			this.fragment.playOnline(ring, position, null);
			MediaBean.mplayingRing = ring;
		}

		@Override
		public void stop(int position) {
			MediaBean.mplayingRing = null;
			this.fragment.getMainActivity().stopPlayer();
		}

		@Override
		public void unPause(int position) {
			MediaBean.mplayingRing = (MediaBean) this.fragment.mRingBeans
					.get(position);
			this.fragment.getMainActivity().unPausePlayer();
		}
	}

	/**
	 * Carries defaultSearch and key from initData so the rebuilt list and the adapter reflect the
	 * query that was sent.
	 */
	static class SearchResponseHandler extends TextResponseHandler {
		final SearchHomeFragment fragment;
		final boolean defaultSearch;
		final String key;

		SearchResponseHandler(SearchHomeFragment fragment,
				boolean defaultSearch, String key) {
			this.fragment = fragment;
			this.defaultSearch = defaultSearch;
			this.key = key;
		}

		@Override
		public void onFinish() {
			// Ends both the load-more and the refresh indicators.
			this.fragment.mListView.onLoadMoreComplete();
			this.fragment.mPullToTopRefreshListView.onRefreshComplete();
			super.onFinish();
		}

		@Override
		public void onSuccess(String data) {
			try {
				// A reply that arrives while there is no activity is dropped.
				if (this.fragment.getMainActivity() == null) {
					return;
				}
				// Closes any open row before the list under it is replaced.
				this.fragment.mListView.closeExpand();
				this.fragment.mRingBeans.clear();
				// Each parser reads the same reply text for its own section.
				ArrayList<RecAlbumBean> recAlbumBeans = RecAlbumBean
						.getRecAlbumBeans(data);
				ArrayList<MediaBean> ringBeans = MediaBean
						.getOriginRingBeansBeans(data);
				ArrayList<MediaBean> musicBeans = MediaBean
						.getRingBeansBeans(data);
				ArrayList<MediaBean> threeBeans = MediaBean
						.getThreeDataBeans(data);
				MediaBean ring;
				// Sections are added in the fixed order album, ring, music, three, each only when
				// non-empty and each led by a header MediaBean whose dectype names the section.
				// Example: 2 albums, 3 rings, no music and 1 three item give 8 rows: header,
				// album, header, three rings, header, three item.
				if ((recAlbumBeans != null) && (recAlbumBeans.size() > 0)) {
					ring = new MediaBean();
					ring.dectype = MediaBean.ALBUMT;
					this.fragment.mRingBeans.add(ring);
					// The adapter gets the full album list, while mRingBeans holds only the first
					// album after its header.
					this.fragment.mRingAdapt.setRecAlbumBeans(recAlbumBeans);
					ArrayList<RecAlbumBean> albumBeans = new ArrayList<RecAlbumBean>();
					albumBeans.addAll(recAlbumBeans);
					while (albumBeans.size() > 1) {
						albumBeans.remove(albumBeans.size() - 1);
					}
					this.fragment.mRingBeans.addAll(albumBeans);
				}
				if ((ringBeans != null) && (ringBeans.size() > 0)) {
					ring = new MediaBean();
					ring.dectype = MediaBean.RINGT;
					this.fragment.mRingBeans.add(ring);
					this.fragment.mRingBeans.addAll(ringBeans);
				}
				if ((musicBeans != null) && (musicBeans.size() > 0)) {
					ring = new MediaBean();
					ring.dectype = MediaBean.MUSICT;
					this.fragment.mRingBeans.add(ring);
					this.fragment.mRingBeans.addAll(musicBeans);
				}
				if ((threeBeans != null) && (threeBeans.size() > 0)) {
					ring = new MediaBean();
					ring.dectype = MediaBean.THREET;
					this.fragment.mRingBeans.add(ring);
					this.fragment.mRingBeans.addAll(threeBeans);
				}
				// Keyword searches flag each section whose count exceeds its limit; for example 6
				// rings exceed SRING_MAX and call setRingMore(true). Default searches leave the
				// flags as they were.
				if (!this.defaultSearch) {
					if ((recAlbumBeans != null)
							&& (recAlbumBeans.size() > SRECALBUM_MAX)) {
						this.fragment.mRingAdapt.setRecAlbumMore(true);
						while (recAlbumBeans.size() > SRECALBUM_MAX) {
							recAlbumBeans.remove(recAlbumBeans.size() - 1);
						}
					}
					if ((ringBeans != null)
							&& (ringBeans.size() > SRING_MAX)) {
						this.fragment.mRingAdapt.setRingMore(true);
						while (ringBeans.size() > 4) {
							ringBeans.remove(ringBeans.size() - 1);
						}
					}
					if ((musicBeans != null)
							&& (musicBeans.size() > SMUSIC_MAX)) {
						this.fragment.mRingAdapt.setMusicMore(true);
						while (musicBeans.size() > 4) {
							musicBeans.remove(musicBeans.size() - 1);
						}
					}
					if ((threeBeans != null)
							&& (threeBeans.size() > STHREE_MAX)) {
						this.fragment.mRingAdapt.setThreeMore(true);
						while (threeBeans.size() > 4) {
							threeBeans.remove(threeBeans.size() - 1);
						}
					}
				}
				this.fragment.mRingAdapt.setKeyWord(this.key);
				this.fragment.mRingAdapt
						.setDefaultSearch(this.defaultSearch);
				this.fragment.mRingAdapt.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onSuccess(data);
		}
	}

	/**
	 * Saves the download to savePath through FileResponseHandler and then passes control to the
	 * given DownFinishListener.
	 */
	static class RingDownloadHandler extends FileResponseHandler {
		final SearchHomeFragment fragment;
		final ProgressDialog progressBar;
		final SearchHomeFragment.DownFinishListener downFinishListener;
		final MediaBean ring;

		RingDownloadHandler(SearchHomeFragment fragment,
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
			f.a(
					this.fragment.context,
					"Down Fail --->:"
							+ String.format("%s   %s\n%s", statusCode,
									this.ring.musicUrl, throwable.getMessage()));
			// Removes the partial file, because setRing and cropRing test only whether the file
			// exists and would otherwise treat it as a finished download.
			if ((errorResponse != null) && (errorResponse.exists()))
				errorResponse.delete();
		}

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
			// The listener may be null, in which case nothing follows the download.
			if ((this.fragment.getMainActivity() != null)
					&& (this.downFinishListener != null))
				this.downFinishListener.onDownFish(this.ring);
		}
	}

	/**
	 * Resolves an item of type THREE by position and starts its playback once the details arrive.
	 */
	static class ThreeDataHandler extends TextResponseHandler {
		final SearchHomeFragment fragment;
		final int currentPos;
		final MediaPlayer.OnPreparedListener preparedListener;

		ThreeDataHandler(SearchHomeFragment fragment,
				int currentPos,
				MediaPlayer.OnPreparedListener preparedListener) {
			this.fragment = fragment;
			this.currentPos = currentPos;
			this.preparedListener = preparedListener;
		}

		@Override
		public void onSuccess(String data) {
			try {
				if (this.fragment.getMainActivity() == null) {
					return;
				}
				MediaBean bean = MediaBean.getThreeBeans(data);
				// A null result leaves the row unchanged and plays nothing.
				if (bean != null) {
					// Replaces the row with the resolved item, so later lookups by position get
					// its playable data.
					this.fragment.mRingBeans.set(this.currentPos, bean);
					this.fragment.playOnline(bean, this.currentPos,
							this.preparedListener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onSuccess(data);
		}
	}

	/**
	 * Moves playback on by tapping the row at index once the current track finishes.
	 */
	static class PlayNextOnCompletion implements MediaPlayer.OnCompletionListener {
		final SearchHomeFragment fragment;
		final int index;

		PlayNextOnCompletion(SearchHomeFragment fragment,
				int index) {
			this.fragment = fragment;
			this.index = index;
		}

		@Override
		public void onCompletion(MediaPlayer player) {
			// getChildAt takes an on-screen index, after the list's header rows. Example: index 7
			// with no header and first visible position 3 gives child 4. If that row is off screen,
			// the child is null and playback stops.
			View view = this.fragment.mListView
					.getChildAt(this.index
							+ this.fragment.mListView.getHeaderViewsCount()
							- this.fragment.mListView.getFirstVisiblePosition());
			if (view != null) {
				// Clicking the row runs its click handling as a tap would.
				view.performClick();
			} else if (this.fragment.getMainActivity() != null) {
				this.fragment.getMainActivity().getPlay().stop();
			}
		}
	}

	/**
	 * Adds nothing; AlertDialog dismisses itself when the button is pressed.
	 */
	static class CancelClickListener implements DialogInterface.OnClickListener {
		final SearchHomeFragment fragment;

		CancelClickListener(SearchHomeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	static class SetAsClickListener implements DialogInterface.OnClickListener {
		final SearchHomeFragment fragment;
		final ChoiceOnClickListener choiceListener;
		final MediaBean ring;

		SetAsClickListener(SearchHomeFragment fragment,
				ChoiceOnClickListener choiceListener,
				MediaBean ring) {
			this.fragment = fragment;
			this.choiceListener = choiceListener;
			this.ring = ring;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The index order must match R.array.ring_sets: 0 ringtone, 1 notification, 2 alarm.
			// Any other value sets nothing.
			switch (this.choiceListener.getWhich()) {
			case 0:
				new RIngSetTask(this.ring, this.fragment.getMainActivity(),
						RIngSetTask.SET.Ringtone).execute(new Void[0]);
				break;
			case 1:
				new RIngSetTask(this.ring, this.fragment.getMainActivity(),
						RIngSetTask.SET.Notification).execute(new Void[0]);
				break;
			case 2:
				new RIngSetTask(this.ring, this.fragment.getMainActivity(),
						RIngSetTask.SET.Alarm).execute(new Void[0]);
				break;
			}

		}
	}
}
