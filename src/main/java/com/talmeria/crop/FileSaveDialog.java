/*
 * Shows a dialog without a title and with an editable file name, prefilled with the given name,
 * and reports the chosen action to the caller through the supplied Message. Save sends arg1
 * FILE_MUSIC and the set-ring button sends FILE_RING; both put the edited name in obj, send the
 * message and dismiss. The upload checkbox writes the default_upload preference whenever it
 * changes.
 */
package com.talmeria.crop;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.synoro.libary.preference.PreferenceHelper;
import com.telvivio.R;
import com.talmeria.util.Config;
import com.umeng.a.f;

public class FileSaveDialog extends Dialog {
	Context context;
	Message mResponse;
	EditText mFilename;
	private String mOriginalName;

	public static final int FILE_MUSIC = 0;
	public static final int FILE_RING = 1;
	/**
	 * Set from the constructor; FILE_MUSIC hides the set-ring button, and any other value shows
	 * it.
	 */
	private int type = -1;

	public FileSaveDialog(Context context, Resources res, String name, Message response,int type) {
		super(context);
		this.context = context;
		this.type = type;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_save);
		mFilename = (EditText) findViewById(R.id.filename);
		mOriginalName = name;
		setFilenameEditBoxFromName(false);

		Button save = (Button) findViewById(R.id.save);
		checkBox = (CheckBox) findViewById(R.id.save_upload);
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(cancelListener);
		Button setRingButton = (Button) findViewById(R.id.set_sing);
		if(type == FILE_MUSIC){
			setRingButton.setVisibility(android.view.View.GONE);
		}
		else{
			setRingButton.setVisibility(android.view.View.VISIBLE);
		}
		save.setOnClickListener(buttonListener);
		setRingButton.setOnClickListener(buttonListener);
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					PreferenceHelper.getInstance().putBoolean(getContext(), "default_upload",true);
				} else {
					PreferenceHelper.getInstance().putBoolean(getContext(), "default_upload",false);
				}
			}
		});
		// The message is sent as-is on a button click, so it must already have a target handler
		// when passed in.
		mResponse = response;
	}

	CheckBox checkBox;
	View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only a checked box is written here; clearing the box is handled by the checkbox
			// listener.
			if(checkBox.isChecked())
			{
				PreferenceHelper.getInstance().putBoolean(getContext(), "default_upload",true);
			}

			switch (v.getId()) {
			case R.id.save:
				f.b(context, Config.UMEVENT.CropSaveTo.name());
				mResponse.arg1 = FILE_MUSIC;
				// obj is the field's Editable, not a String, so the receiver should convert it
				// with toString.
				mResponse.obj = mFilename.getText();
				mResponse.sendToTarget();
				dismiss();
				break;

			case R.id.set_sing:
				f.b(context, Config.UMEVENT.CropSetRing.name());
				mResponse.arg1 = FILE_RING;
				mResponse.obj = mFilename.getText();
				mResponse.sendToTarget();
				dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * With replace false the box is always set to the original name; with true it is overwritten
	 * only if its text equals the original name plus one trailing space.
	 */
	private void setFilenameEditBoxFromName(boolean replace) {
		if (replace) {
			Editable editText = mFilename.getText();
			if (!(mOriginalName + " ").contentEquals(editText))
				return;
		}
		mFilename.setText(mOriginalName);
	}
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
	    public void onClick(View v) {
	      dismiss();
	    }
	  };

}
