package com.nhaarman.listviewanimations.dismiss;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.c.a.a_2;
import com.c.a.af;
import com.c.a.d;
import com.nhaarman.listviewanimations.b_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * b_2 that animates the dismisses.
 * 
 */
public class AnimateDismissAdapter extends b_2 {

	/**
	 * Receives the final positions; passing null here only fails later, when the report step calls
	 * it.
	 */
	private final n b;

	/**
	 * @param baseAdapter
	 *            The adapter which will be used to wrap.
	 */
	public AnimateDismissAdapter(final BaseAdapter baseAdapter,
			final n callback) {
		super(baseAdapter);
		b = callback;
	}

	/**
	 * Dismisses a single entry.
	 * 
	 * @param position
	 *            The position of the entry to dismisses.
	 */
	public void b(final int position) {
		// Autoboxes the int into a one-element list and takes the same path as a multi-position
		// dismiss.
		a(Arrays.asList(position));
	}

	/**
	 * Dismisses all entries found at the given positions.
	 * 
	 * @param positions
	 *            The positions of the entries to dismisses.
	 */
	public void a(final Collection<Integer> positions) {
		// Copies first, so later changes to the caller's collection don't alter what gets
		// reported. A null collection throws NullPointerException here, before the check below.
		ArrayList<Integer> list = new ArrayList<Integer>(positions);

		// a() must be set before dismissing, because both the child search and the final report
		// use it.
		if (a() == null) {
			throw new IllegalStateException(
					"Call setAbsListView() on this AnimateDismissAdapter before calling setAdapter()!");
		}

		// Only children currently on screen are found. Positions scrolled out of view get no
		// animation, but they are still reported, because the full list goes to e.
		List<View> views = c(list);
		// An empty input, or one matching no visible child, skips animation and reports at once;
		// an empty input reaches the callback as a zero-length array.
		if (!views.isEmpty()) {
			List<a_2> animCollection = new ArrayList<a_2>();
			for (final View v : views) {
				animCollection.add(a(v));
			}
			d animSet = new d();
			a_2[] anims = new a_2[animCollection.size()];
			for (int i = 0; i < anims.length; i++) {
				anims[i] = animCollection.get(i);
			}
			animSet.a(anims);
			// e holds this same copied list, so every requested position is reported when its a
			// method runs, not just the animated ones.
			animSet.a(new e(this, list));
			animSet.a();
		} else {
			b(list);
		}
	}

	/**
	 * Reports positions highest first. For example, {3, 7, 1} is sorted to [1, 3, 7] and sent as
	 * [7, 3, 1]. Removing by index in that order never shifts a position still to come. Duplicates
	 * are kept, and a null element throws during the sort.
	 */
	void b(final Collection<Integer> positions) {
		final ArrayList<Integer> list = new ArrayList<Integer>(positions);
		Collections.sort(list);
		final int[] positionsArray = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			positionsArray[i] = list.get(list.size() - 1 - i);
		}

		b.a(a(), positionsArray);
	}

	/**
	 * Maps each visible child back to its adapter position and keeps the requested ones. The work
	 * is visible children times list size, since contains on a list scans it.
	 */
	private List<View> c(Collection<Integer> positions) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < a().getChildCount(); i++) {
			View view = a().getChildAt(i);
			if (positions.contains(com.nhaarman.listviewanimations.c.a_2.a(a(), view))) {
				views.add(view);
			}
		}
		return views;
	}

	/**
	 * Runs from the view's current measured height down to 0. A view that has not been laid out
	 * yet has height 0, so its range is 0 to 0. f and g share the same layout params and view.
	 */
	private a_2 a(final View dismissView) {
		final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
		final af animator = af.b(
				new int[] { dismissView.getHeight(), 0 });
		animator.a(new f(this, lp, dismissView));
		animator.a(new g(this, lp, dismissView));
		return animator;
	}
}
