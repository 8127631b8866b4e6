package com.talmeria.fragment;

import android.view.View;

import com.telvivio.R;
import com.talmeria.model.ContentViewHolder;
import com.talmeria.model.MediaBean;
import com.talmeria.ui.AbstractSlideExpandableListAdapter;

class SearchHomeFragment$5 implements AbstractSlideExpandableListAdapter.ExplandListener {
	final SearchHomeFragment fragment;

	SearchHomeFragment$5(SearchHomeFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Closing clears the shared static playing ring and holder, so no row still counts as playing.
	 */
	@Override
	public void close(View extView, int position) {
		fragment.getMainActivity().stopPlayer();
		ContentViewHolder holder = (ContentViewHolder) extView.getTag();
		holder.playContral.setVisibility( View.GONE );
		extView.findViewById( R.id.divider2 ).setVisibility( View.VISIBLE );
		holder.playContral.setVisibility( View.GONE );
		holder.playImageButton.reset();
		holder.destoryProgress();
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
		// Only one row keeps the player controls. The previous holder is reset unless the same row
		// is being reopened.
		if ( MediaBean.mViewHolder != null && MediaBean.mViewHolder != holder ) {
			MediaBean.mViewHolder.reset();
		}
	    // A play is counted on every open, before playback starts.
	    fragment.getMainActivity().addPlayNum( ring.type, ring.id, ring.relperiodicalId );
		MediaBean.mViewHolder = holder;
		fragment.playOnline(ring, position, new SearchHomeFragment$5$1(this, holder, ring ) );
		holder.playImageButton.setImageResource(R.drawable.rt_detail_stop);
	}
}
