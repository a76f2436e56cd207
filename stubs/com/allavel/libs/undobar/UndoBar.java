/*
 * Stand-in for the undo bar library (com.allavel.libs.undobar), which no package registry serves.
 * Only the members the app calls: a bar over the bottom of the activity with the message and an
 * undo button. Undo calls Listener.onUndo; the end of the duration calls Listener.onHide.
 */
package com.allavel.libs.undobar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UndoBar {

	public enum Style {
		LOLLIPOP
	}

	public interface Listener {
		void onHide();

		void onUndo(Parcelable token);
	}

	private final Activity mActivity;
	private final LinearLayout mBar;
	private final int mDuration;
	private final Listener mListener;

	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			remove();
			if (mListener != null) {
				mListener.onHide();
			}
		}
	};

	private UndoBar(Builder builder) {
		mActivity = builder.mActivity;
		mDuration = builder.mDuration;
		mListener = builder.mListener;

		mBar = new LinearLayout(mActivity);
		mBar.setGravity(Gravity.CENTER_VERTICAL);
		mBar.setBackgroundColor(Color.rgb(50, 50, 50));

		TextView message = new TextView(mActivity);
		message.setText(builder.mMessage);
		message.setTextColor(Color.WHITE);
		mBar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		Button undo = new Button(mActivity);
		undo.setText("Undo");
		undo.setTextColor(builder.mUndoColor);
		undo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove();
				if (mListener != null) {
					mListener.onUndo(null);
				}
			}
		});
		mBar.addView(undo);
	}

	public void show() {
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		content.addView(mBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mBar.postDelayed(mHide, mDuration);
	}

	private void remove() {
		mBar.removeCallbacks(mHide);
		if (mBar.getParent() != null) {
			((ViewGroup) mBar.getParent()).removeView(mBar);
		}
	}

	public static class Builder {
		private final Activity mActivity;
		private CharSequence mMessage;
		private int mUndoColor = Color.WHITE;
		private int mDuration;
		private Listener mListener;

		public Builder(Activity activity) {
			mActivity = activity;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setUndoColor(int color) {
			mUndoColor = color;
			return this;
		}

		public Builder setStyle(Style style) {
			return this;
		}

		public Builder setDuration(int duration) {
			mDuration = duration;
			return this;
		}

		public Builder setListener(Listener listener) {
			mListener = listener;
			return this;
		}

		public UndoBar create() {
			return new UndoBar(this);
		}
	}
}
