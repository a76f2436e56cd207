/*
 * Schedules and cancels one-shot and daily alarms through AlarmManager. Each alarm is a broadcast
 * to BroadReceiver, and its PendingIntent is keyed by an integer request code taken from the
 * alarm. All state is static and filled in by the constructor, so an instance must exist before
 * any static method is called. Every schedule or cancel then refreshes the notification through
 * Notify and broadcasts a widget update.
 */
package com.torlebex.alarmshuffle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.torlebex.alarmshuffle.essentials.Constants;
import com.torlebex.alarmshuffle.receivers.BroadReceiver;
import com.torlebex.alarmshuffle.receivers.SnoozeReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmCreater {

	/**
	 * These fields are shared by every instance, and each constructor call replaces the context,
	 * manager, format and Notify that all static methods use.
	 */
	private static Context baseContext;
	private static AlarmManager alarManager;
	private static Intent myIntent;
	private static PendingIntent pIntent;
	private static SimpleDateFormat format;
	private static Calendar calNow;
	private static Notify notify;
	private static Date suAn = null;
	private static Date alarmAni = null;

	public AlarmCreater(Context baseContext) {
		AlarmCreater.baseContext = baseContext;

		alarManager = (AlarmManager) AlarmCreater.baseContext.getSystemService(Context.ALARM_SERVICE);
		calNow = Calendar.getInstance();
		format = new SimpleDateFormat(Constants.timeFormat[0]);
		notify = new Notify(baseContext);
	}

	public static void createAlarm(AlarmDetail detail, Calendar calSet, boolean fromUi) {

		// The toast is skipped when getTimeDiff returns a single space, which happens when both
		// the hour and minute parts come out as zero.
		if (fromUi && !getTimeDiff(calSet).equals(" ")) {

			Toast.makeText(baseContext, baseContext.getString(R.string.alarm_created) + " " + getTimeDiff(calSet) + " " + baseContext.getString(R.string.alarm_created2),
					Toast.LENGTH_SHORT).show();
		}

		// Init PendindIntent
		myIntent = new Intent(baseContext, BroadReceiver.class);
		// The group id is the request code, so a later alarm for the same id reuses this
		// PendingIntent and AlarmManager replaces the earlier alarm. cancelAlarm looks the alarm
		// up by the header's id, so it reaches this alarm only when the two ids are equal.
		pIntent = PendingIntent.getBroadcast(baseContext, detail.getGroup_ID(), myIntent, 0);

		// Creat Alarm with AlarmManager
		alarManager.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pIntent);
		// Start the notify
		notify.getEarliestAlarm();
		updateWidget();
	}

	/**
	 * Does nothing unless the header's on flag is 1. setAsSnooze is passed on as fromUi, so it
	 * decides whether the toast appears.
	 */
	public static void activateAlarm(AlarmHeader header, AlarmDetail detail, boolean setAsSnooze) {
		if ((header.getOn() == 1))
			if (detail.getRepeat() == 1) {
				createRepeatingAlarm(detail, timeAdjust(header));
			} else {
				createAlarm(detail, timeAdjust(header), setAsSnooze);
			}
	}

	public static void createRepeatingAlarm(AlarmDetail detail, Calendar calSet) {
		// Init PendindIntent
		myIntent = new Intent(baseContext, BroadReceiver.class);
		pIntent = PendingIntent.getBroadcast(baseContext, detail.getGroup_ID(), myIntent, 0);

		// Creat Alarm with AlarmManager, repeating once a day
		alarManager.setRepeating(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);
		// Start the notify
		notify.getEarliestAlarm();
		updateWidget();
	}

	/**
	 * The snooze alarm, set for SnoozeReceiver under the same id, is cancelled first, and only
	 * when removeSnooze is true.
	 */
	public static void cancelAlarm(AlarmHeader header, boolean removeSnooze) {

		if (removeSnooze) {
			cancelSnooze(header);
		}
		myIntent = new Intent(baseContext, BroadReceiver.class);
		pIntent = PendingIntent.getBroadcast(baseContext, header.getId(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		pIntent.cancel();
		alarManager.cancel(pIntent);
		notify.cancelNotify();
		updateWidget();
	}

	public static void cancelSnooze(AlarmHeader header) {
		myIntent = new Intent(baseContext, SnoozeReceiver.class);
		pIntent = PendingIntent.getBroadcast(baseContext, header.getId(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		pIntent.cancel();
		alarManager.cancel(pIntent);
	}

	public static Calendar timeAdjust(AlarmHeader header) {
		Calendar calNow = Calendar.getInstance();
		Calendar calSet = (Calendar) calNow.clone();

		calSet.set(Calendar.HOUR_OF_DAY, header.getHour());
		calSet.set(Calendar.MINUTE, header.getMinute());
		calSet.set(Calendar.SECOND, 0);
		calSet.set(Calendar.MILLISECOND, 0);

		// A time at or before now moves to the next day. At 08:00 a 07:30 header gives 07:30
		// tomorrow, and at exactly 08:00:00 an 08:00 header also gives tomorrow.
		if (calSet.compareTo(calNow) <= 0) {
			// Today Set time passed, count to tomorrow
			calSet.add(Calendar.DATE, 1);

		}
		return calSet;

	}

	public static String getTimeDiff(Calendar mytimeCal) {
		long seconds = 0;
		long minute = 0;
		long hours = 0;
		long aDayInSeconds = 24 * 60 * 60;
		String yazi = "";
		String yazi2 = "";
		String yazi3 = "";

		Calendar calNow = Calendar.getInstance();

		try {
			// Formatting and then parsing both times through the shared format keeps only the
			// fields its pattern holds, so the difference is taken between those reduced values.
			suAn = format.parse(format.format(calNow.getTime()));
			alarmAni = format.parse(format.format(mytimeCal.getTime()));
		} catch (ParseException e) {
			Log.e("HATA", e.getMessage());
		}

		seconds = ((alarmAni.getTime() - suAn.getTime()) / 1000);

		// Equal reduced times read as a full day. A negative difference wraps by one day, so -3600
		// becomes 82800, which reads as 23 hours.
		if (seconds == 0) {
			yazi3 = "24 " + baseContext.getString(R.string.hours);
		} else {
			if (seconds < 0) {
				seconds = (seconds + aDayInSeconds);
			}

			// The minute part rounds up when its tenths digit is 5 or more. For example, 5496
			// seconds gives Dhours 1.5267, integer hours 1, Dminute 31.6 and yuzde about 6, so the
			// result is 1 hour and 32 minutes.
			Double Dhours = ((double) seconds / 3600);
			Double Dminute = (60 * (Dhours - (seconds / 3600)));

			Double yuzde = ((Dminute - Dminute.longValue()) * 10);

			if (yuzde >= 5) {
				Dminute = Math.ceil(Dminute);
			}

			hours = Dhours.longValue();
			minute = Dminute.longValue();

			if (hours != 0) {
				yazi = hours + " " + baseContext.getString(R.string.hours);
			}

			if (minute != 0) {
				yazi2 = minute + " " + baseContext.getString(R.string.minutes);
			}

			// A zero part leaves its side empty. So 20 seconds (Dminute 0.33) yields a single
			// space, and a wait under an hour starts with a space.
			yazi3 = yazi + " " + yazi2;
		}

		return yazi3;
	}

	public static void updateWidget() {
		Intent in = new Intent(baseContext, WidgetProvider.class);
		in.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = { 2, 3, 5 };
		in.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		baseContext.sendBroadcast(in);
	}
}
