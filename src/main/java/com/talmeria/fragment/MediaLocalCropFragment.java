/*
 * Lists the rings saved in the storage manager's crop folder, on a page pushed onto the back stack
 * in R.id.main. The list is filled by a LocalDownRingsLoader over that folder, shown through a
 * RingAdapt, and a ring's crop action opens the editor activity for it.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivio.R;
import com.talmeria.activity.AbstractActivity;
import com.talmeria.activity.TalmeRiaActivity;
import com.talmeria.adapter.RingAdapt;
import com.talmeria.loader.LocalDownRingsLoader;
import com.talmeria.manager.StorageManager;
import com.talmeria.model.MediaBean;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;

import java.util.List;

public class MediaLocalCropFragment extends RingLocalFragment<MediaBean> implements
		LoaderManager.LoaderCallbacks<List<MediaBean>> {

	public static void Lancher(AbstractActivity activity) {
		MediaLocalCropFragment fragment = new MediaLocalCropFragment();
		activity.addFragmentAddStack(fragment, R.id.main);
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
	public View getRootView(LayoutInflater inflater, ViewGroup vGroup) {
		return this.inflater.inflate(R.layout.fg_album_recommend_detail, vGroup,
				false);
	}

	@Override
	public void initData() {
		mRingAdapt = new RingAdapt(getMainActivity(), R.layout.ring_item_content,
				mRingBeans);
		// The adapter wraps mRingBeans, the same list onLoadFinished clears and refills.
		this.mListView.setAdapter(mRingAdapt);
	}

	@Override
	protected void initHeadView(View view) {
	}

	@Override
	public void initListener() {
		super.initListener();
	}

	@Override
	public void initView(View view) {
		mPullToTopRefreshListView = (PullToTopRefreshListView) view
				.findViewById(R.id.ringslist);
		mListView = mPullToTopRefreshListView.getRefreshableView();
		// Started from initView, once mListView exists for the results to land in.
		getLoaderManager().initLoader(987654322, null, this);
	}

	@Override
	public void startCrop(MediaBean bean) {
		// A failure to open the editor is only logged; the page stays as it is.
		try {
			TalmeRiaActivity.lancher(getMainActivity(), bean, null);
		} catch (Exception e) {
			Log.e("Ringdroid", "Couldn't start editor");
			e.printStackTrace();
		}
	}

	@Override
	public Loader<List<MediaBean>> onCreateLoader(int id, Bundle args) {
		// The crop folder's absolute path is what sets this page apart from the downloads page.
		return new LocalDownRingsLoader(context, StorageManager.getInstance()
				.getCropDir().getAbsolutePath());
	}

	@Override
	public void onLoadFinished(Loader<List<MediaBean>> loader, List<MediaBean> data) {
		// Null results keep the old rows; otherwise the rows are swapped in place and the list's
		// load-more state is ended.
		if (data != null) {
			mRingBeans.clear();
			mRingBeans.addAll(data);
			mRingAdapt.notifyDataSetChanged();
			mListView.onLoadMoreComplete();
		}
	}

	@Override
	public void onLoaderReset(Loader<List<MediaBean>> loader) {
	}
}
