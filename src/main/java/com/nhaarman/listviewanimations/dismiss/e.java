package com.nhaarman.listviewanimations.dismiss;

import com.c.a.a_2;
import com.c.a.c;

import java.util.List;

/**
 * Listener attached to the whole animation set in AnimateDismissAdapter.a(Collection); it carries
 * the positions so they can be reported afterwards.
 */
class e extends c {

	private final List b;
	final AnimateDismissAdapter a;

	e(final AnimateDismissAdapter adapter,
			final List positions) {
		this.a = adapter;
		this.b = positions;
	}

	@Override
	public void a(final a_2 animation) {
		// b copies the list before sorting it, so the stored list keeps its original order.
		a.b(b);
	}
}
