/*
 * Keeps a name entry non-empty and within 20 GBK bytes. On each change it reads the field's full
 * text, enables the dialog's OK button only when that text is non-empty, and replaces an over-long
 * text with a shorter prefix, putting the cursor at its end; that setText call runs this watcher
 * again on the shortened text.
 */
package com.drasanex.blue.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.drasanex.blue.BlueLogger;

public class NameInputTextWatcher implements TextWatcher {

	private static final String TAG = NameInputTextWatcher.class
			.getSimpleName();
	private EditText mEditText;

	private CustomDialog mCustomDialog;

	public NameInputTextWatcher(EditText editText, CustomDialog customDialog) {
		mEditText = editText;
		mCustomDialog = customDialog;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		String tmp = mEditText.getText().toString();
		if (tmp.length() == 0) {
			mCustomDialog.setOKEnable(false);
		} else {
			mCustomDialog.setOKEnable(true);
		}

		try {
			int charCount = tmp.length();
			int byteCount = tmp.getBytes("GBK").length;
			BlueLogger.d(TAG, "Input Character Count is "
					+ tmp.getBytes("GBK").length);
			// When every character encodes to one GBK byte, the text is cut to its first 20
			// characters.
			if (charCount == byteCount && charCount > 20) {
				mEditText.setText(tmp.subSequence(0, 20));
				mEditText.setSelection(20);
			} else if (charCount != byteCount && byteCount > 20) {
				// For mixed text, two bytes per removed character is assumed and the excess is
				// rounded up: byteCount 25 gives extra 5, then 6, then 3 characters dropped from
				// the end.
				int extra = byteCount - 20;
				if (extra % 2 == 1) {
					extra++;
				}
				extra = extra / 2;

				mEditText.setText(tmp.subSequence(0, charCount - extra));
				mEditText.setSelection(charCount - extra);
			}

		} catch (Exception e) {
			// Covers the checked exception from getBytes when GBK is unsupported; the text is then
			// left unchanged.
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
