package com.talmeria.fragment;

import android.graphics.Bitmap;

import com.synoro.libary.h.BitmapTools;
import com.telvivio.R;
import com.talmeria.model.MediaBean;

import java.io.File;

/**
 * Lyrics screen actions reuse the list's flow for this ring: download if needed, then act.
 */
class SearchHomeFragment$4$4 implements LrcFragment.LrcClickListener {
	final SearchHomeFragment$4 outer;
	final MediaBean ring;

	SearchHomeFragment$4$4(SearchHomeFragment$4 outer,
			MediaBean ring) {
		this.outer = outer;
		this.ring = ring;
	}

	@Override
	public void cropRing() {
		this.outer.fragment.cropRing(this.ring,
				new SearchHomeFragment$4$4$2(this));
	}

	@Override
	public void setRing() {
		this.outer.fragment.setRing(this.ring,
				new SearchHomeFragment$4$4$1(this));
	}

	/**
	 * The share image is the cover cached under cacheKey in the activity cache dir. mImageItemBean
	 * must not be null.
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
