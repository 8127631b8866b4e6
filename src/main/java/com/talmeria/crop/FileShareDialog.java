/*
 * Shows a dialog without a title and with an editable file name, prefilled with the given name.
 * Save records an event, sends the supplied Message with arg1 FILE_MUSIC and the edited name in
 * obj, and dismisses, while Cancel only dismisses.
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
import android.widget.EditText;

import com.telvivio.R;
import com.talmeria.util.Config;
import com.umeng.a.f;

public class FileShareDialog extends Dialog {
	Context context;
	Message mResponse;
	EditText mFilename;
	private String mOriginalName;

	public static final int FILE_MUSIC = 0;

	public FileShareDialog(Context context, Resources res, String name, Message response) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sharefile_save);
		mFilename = (EditText) findViewById(R.id.sharefilename);
		mOriginalName = name;
		setFilenameEditBoxFromName(false);

		Button save = (Button) findViewById(R.id.sharesave);
		Button cancel = (Button) findViewById(R.id.sharecancel);
		cancel.setOnClickListener(cancelListener);
		save.setOnClickListener(saveListener);
		mResponse = response;
	}

	private View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			f.b(context, Config.UMEVENT.CropSaveTo.name());
			mResponse.arg1 = FILE_MUSIC;
			// obj carries the live Editable, not a String copy.
			mResponse.obj = mFilename.getText();
			mResponse.sendToTarget();
			dismiss();
		}
	};
	
	/**
	 * Called only with false here, which just fills in the original name; with true it would
	 * replace the text only when the text equals that name plus a trailing space.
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
