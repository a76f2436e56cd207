/*
 * Holds shared constants: permission request codes, timings in milliseconds, a MediaStore column
 * projection with index constants matching its positions, and time format patterns. timeFormat
 * renders a Calendar's hour and minute as zero-padded text, following the device's 12/24-hour
 * setting and adding an am/pm suffix in 12-hour mode.
 */
package com.torlebex.alarmshuffle.essentials;

import android.content.Context;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import java.util.Calendar;

public class Constants {
	
	public static final int requestCodeStorage = 1;
	public static final int requestCodeStorageSongs = 2;

	public static final int DB_ERROR = -1;
	/**
	 * half_minute and undoBar_time are in milliseconds; undoBar_time is the undo bar's display
	 * time, 3 seconds.
	 */
	public static final int half_minute = 30000;
	public static final int undoBar_time = 3000;
	public static final int max_textview_char = 40;
	public static final int vibrate_time = 1000;
	public static final int MAX_INCLUSIVE = 1;
	public static final int invoke_time = 200;
	public static final int shake_threshold = 900;
	public static final int vibrate_wait = 1000;
	public static final int lollipopApi = 21;
	
	public static final long startTime = 60000;
	public static final long interval = 1000;
	public static final int notify_number = 1351;
	
	/**
	 * Read once when the class loads; compared against lollipopApi (21) to choose which time
	 * picker is shown.
	 */
	public static final int androidVersion = Build.VERSION.SDK_INT;
	
	public static final String bundleObject = "object", btnShuffleWidget = "btnShuffleWidget",  
				btnPowerWidget = "btnPowerWidget", tvEmptyWidget = "tvEmptyWidget", bundleName = "grupID",
				packageName = "com.torlebex.alarmshuffle", kesme = "'";
	public static final String action_color = "#03e4be";
	public static final String errorTAG = "ERROR TAG";
	public static final String unknown = "<unknown>";
	/**
	 * The order matters: path through is_music (0 to 7) are positions in this array and in cursors
	 * built from it.
	 */
	public static final String[] song_columns = {
		MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.IS_MUSIC
	};
	public static final String[] timeFormat = {"HH:mm", "HH:mm:ss", "yyyy-MM-dd HH:mm", "hh:mm a"};
	
	public static final int path = 0;
	public static final int id = 1;
	public static final int title = 2;
	public static final int display_name = 3;
	public static final int artist = 4;
	public static final int album = 5;
	public static final int duration = 6;
	public static final int is_music = 7;
	/**
	 * Hour-of-day threshold: 12 and above is pm.
	 */
	public static final int am_pm = 12;
	
	// Formats the given time according to the device's 12/24-hour setting.
	@SuppressWarnings("deprecation")
	public static String timeFormat(Calendar calSet, Context context){
		boolean is24Hour = DateFormat.is24HourFormat(context);
		// In 12-hour mode Calendar.HOUR gives 0 to 11.
		int hour = is24Hour ? calSet.get(Calendar.HOUR_OF_DAY) : calSet.get(Calendar.HOUR);
		String hourFormat = "", minuteFormat = "", amPm = "";	
		hourFormat = String.valueOf(hour);
		minuteFormat = String.valueOf(calSet.get(Calendar.MINUTE));
		
		if(is24Hour){
			if(hour < 10) {
				hourFormat = "0" + hourFormat;
			}
		} else { 
			// Noon and midnight read 12.
			hourFormat = String.valueOf((hour + 11) % 12 + 1);
			// For example, HOUR 0 gives (0+11)%12+1 = 12, and HOUR 5 gives 5, which is padded to
			// "05".
			if(((hour + 11) % 12 + 1) < 10) {
				hourFormat = "0" + hourFormat;
			}
			amPm = calSet.get(Calendar.HOUR_OF_DAY) >= am_pm ? "pm" : "am";
		}
		// For example, 19:05 gives "07:05 pm" in 12-hour mode; in 24-hour mode amPm is empty, so
		// the result is "19:05 " with a trailing space.
		minuteFormat = (calSet.get(Calendar.MINUTE) < 10 ? "0" + minuteFormat : minuteFormat);
		return hourFormat + ":" + minuteFormat + " " + amPm;
	}
}
