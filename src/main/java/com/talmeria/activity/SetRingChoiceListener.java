/*
 * Item click handler for the ring type list in the set-ring dialog. It marks the tapped row,
 * rebuilds the row data and records the position in ringTypeChoice for the confirm step.
 */
package com.talmeria.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.telvivio.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SetRingChoiceListener implements AdapterView.OnItemClickListener {

	private final TalmeRiaActivity activity;
	/**
	 * Row maps that back the adapter; they are cleared and refilled on every click.
	 */
	final List contents;
	/**
	 * Icon ids, one per row, changed in place so each click changes what the rows show.
	 */
	final int[] imgIds;
	final String[] strings;
	final ListView listView;
	final SimpleAdapter adapter;

	SetRingChoiceListener(TalmeRiaActivity activity, List contents,
			int[] imgIds, String[] strings, ListView listView,
			SimpleAdapter adapter) {
		this.activity = activity;
		this.contents = contents;
		this.imgIds = imgIds;
		this.strings = strings;
		this.listView = listView;
		this.adapter = adapter;
	}

	/**
	 * Rebuilds every row so that only the tapped row shows select_pressed. imgIds and strings must
	 * have equal lengths.
	 */
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		contents.clear();
		// For example, tapping position 2 of three rows gives rows 0 and 1 select_normal and row 2
		// select_pressed.
		for (int i = 0; i < imgIds.length; i++) {
			if (i == position) {
				imgIds[i] = R.drawable.select_pressed;
			} else {
				imgIds[i] = R.drawable.select_normal;
			}
			// Each row uses the keys SET_INFO and IDS, which must match the keys the adapter maps
			// to its views.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("SET_INFO", strings[i]);
			map.put("IDS", imgIds[i]);
			contents.add(map);
		}
		// Resetting the adapter redraws the list; ringTypeChoice is what the confirm button
		// reads.
		listView.setAdapter(adapter);
		this.activity.ringTypeChoice = position;
	}

}
