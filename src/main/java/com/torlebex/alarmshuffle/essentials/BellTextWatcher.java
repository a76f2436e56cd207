/*
 * TextWatcher built around a TextView; only afterTextChanged acts, and the other two callbacks do
 * nothing.
 */
package com.torlebex.alarmshuffle.essentials;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * Watches the group row's label: the label takes room only while it holds text.
 */
public class BellTextWatcher implements TextWatcher {

	private TextView mTextView;

	public BellTextWatcher(TextView textView) {
		mTextView = textView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty text makes the view GONE, so it takes no space; any text at all, even a single
		// space, makes it VISIBLE.
		mTextView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
