package com.talmeria.fragment;

import android.content.DialogInterface;

import com.talmeria.model.MediaBean;
import com.talmeria.task.RIngSetTask;
import com.talmeria.ui.ChoiceOnClickListener;

class SearchHomeFragment$12 implements DialogInterface.OnClickListener {
	final SearchHomeFragment fragment;
	final ChoiceOnClickListener choiceListener;
	final MediaBean ring;

	SearchHomeFragment$12(SearchHomeFragment fragment,
			ChoiceOnClickListener choiceListener,
			MediaBean ring) {
		this.fragment = fragment;
		this.choiceListener = choiceListener;
		this.ring = ring;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which here is the button id, so the radio choice is read instead. Order follows
		// R.array.ring_sets: 0 ringtone, 1 notification, 2 alarm. Any other value does nothing.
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
