/*
 * Subclass of the platform TimePicker whose getCurrentMin forwards to the deprecated
 * getCurrentMinute, keeping the deprecation warning in this one place.
 */
package com.torlebex.alarmshuffle.customViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picker of time_picker_dialog, shown below API 21.
 */
public class TimePicker extends android.widget.TimePicker {

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("deprecation")
	public int getCurrentMin() {
		return getCurrentMinute();
	}
}
