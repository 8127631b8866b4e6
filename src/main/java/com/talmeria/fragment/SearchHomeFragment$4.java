package com.talmeria.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.synoro.libary.h.BitmapTools;
import com.telvivio.R;
import com.talmeria.model.MediaBean;
import com.talmeria.ui.LoadMoreListView;
import com.talmeria.util.Config;
import com.umeng.a.f;

import java.io.File;

class SearchHomeFragment$4 implements LoadMoreListView.OnActionClickListener {
	final SearchHomeFragment fragment;

	SearchHomeFragment$4(SearchHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View itemView, View view, int position) {
		// position indexes mRingBeans directly.
		final MediaBean ring = (MediaBean) fragment.mRingBeans.get( position );
		final String tempSavePath = fragment.getTempSavePath(ring);
		// The source path is set before any action, so tasks started below see the local path even
		// before it is downloaded.
		ring.setSrcPath(tempSavePath);
		final File saveFile = new File(tempSavePath);
		// Unknown ids return here. textView4 falls out of the switch into the share code below.
		switch (view.getId()) {
		default:
			return;
		case R.id.textView1:
			// Only the set action records an analytics event.
			f.b(this.fragment.context, Config.UMEVENT.playOnline_Set.name());
			this.fragment.setRing(ring, new SearchHomeFragment$4$1(this));
			return;
		case R.id.textView2:
			this.fragment.downRing(ring, new SearchHomeFragment$4$2(this));
			return;
		case R.id.textView3:
			this.fragment.cropRing(ring, new SearchHomeFragment$4$3(this));
			return;
		case R.id.textView5:
			LrcFragment.launch(this.fragment.getMainActivity(), ring,
					new SearchHomeFragment$4$4(this, ring));
			return;
		case R.id.textView4:
		}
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
