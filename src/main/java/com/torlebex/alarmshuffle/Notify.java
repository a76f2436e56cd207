package com.torlebex.alarmshuffle;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.torlebex.alarmshuffle.essentials.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Builds and updates one ongoing notification showing the next alarm's day, time and label.
 */
public class Notify {
	
	private Context thisContext;
	private SQLHelper database;
	private NotificationCompat.Builder notifyBuilder;
	private NotificationManager notifyManager;
	private String[] shortDays;
	private SharedPreferences settings;
	
	public Notify(Context context){
		this.thisContext = context;
		setUpNotify();
		database = new SQLHelper(thisContext);
		settings = PreferenceManager.getDefaultSharedPreferences(thisContext);
		shortDays = thisContext.getResources().getStringArray(R.array.short_days);
	}
	
	public void setUpNotify(){
		notifyManager = (NotificationManager)thisContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyBuilder = new NotificationCompat.Builder(thisContext);
		notifyBuilder.setSmallIcon(R.drawable.logo);
		notifyBuilder.setLargeIcon(BitmapFactory.decodeResource(thisContext.getResources(), R.drawable.app_icon));
		// Ongoing, so the user cannot swipe it away. Only cancelAll removes it.
		notifyBuilder.setOngoing(true);
		
		Intent notifyIntent = new Intent(thisContext, Main.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(thisContext);
		// Adds the back stack
		stackBuilder.addParentStack(Main.class);
		// Adds the Intent to the top of the stack
		stackBuilder.addNextIntent(notifyIntent);
		// Gets a PendingIntent containing the entire back stack
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
		notifyBuilder.setContentIntent(resultPendingIntent);
	}
	
	/**
	 * Pairs headerList and detailList by index, so both lists must come back in the same order and
	 * size. Clears all notifications when notifying is turned off or no alarm is active.
	 */
	public void getEarliestAlarm(){
		
		Calendar calEarly = Calendar.getInstance();
		List<Long> milliSeconds = new ArrayList<Long>();
		HashMap<Long, Integer> hashMilliSeconds = new HashMap<Long, Integer>();
		List<AlarmHeader> headerList = database.getAllHeaders();
		List<AlarmDetail> detailList = database.getAllDetails();

		
			// The notify setting counts as on until it has been stored.
			if (settings.getBoolean(thisContext.getResources().getString(R.string.notify_key), true) && database.isAnyAlarmActive()){
				
				
				for (int i = 0; i < headerList.size(); i++) {
					if (headerList.get(i).getOn() == 1){
						// Each alarm starts from its own next time: a time already passed today
						// rings tomorrow at the earliest.
						calEarly = AlarmCreater.timeAdjust(headerList.get(i));
						
						// For a repeating alarm, moves the date forward to its next enabled
						// weekday from that day on.
						if (detailList.get(i).getRepeat() == 1 && repeatAlarmTime(detailList.get(i), calEarly) > 0){
							calEarly.add(Calendar.DAY_OF_MONTH, repeatAlarmTime(detailList.get(i), calEarly));
						}
						
						milliSeconds.add(calEarly.getTimeInMillis());
						// Alarms with identical times share one key, and the later header's id
						// overwrites the earlier one.
						hashMilliSeconds.put(calEarly.getTimeInMillis(), headerList.get(i).getId());

					}
				}
				for (int i = 0; i < headerList.size(); i++) {
					// Collections.min throws on an empty list, so at least one header must have
					// getOn() == 1 whenever isAnyAlarmActive() is true.
					if (headerList.get(i).getId() == hashMilliSeconds.get(Collections.min(milliSeconds))){
						calEarly.setTimeInMillis(Collections.min(milliSeconds));
						calEarly.set(Calendar.HOUR_OF_DAY, headerList.get(i).getHour());
						calEarly.set(Calendar.MINUTE, headerList.get(i).getMinute());
						calEarly.set(Calendar.SECOND, 0);
						calEarly.set(Calendar.MILLISECOND, 0);
						// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so short_days must
						// hold seven entries starting with Sunday.
						notifyBuilder.setContentText(thisContext.getResources().getString(R.string.next_alarm) + " " + shortDays[calEarly.get(Calendar.DAY_OF_WEEK) - 1] + " " + Constants.timeFormat(calEarly, thisContext));
						if (detailList.get(i).getLabel() == null){
							notifyBuilder.setContentTitle(thisContext.getResources().getString(R.string.app_name));
						} else {
						notifyBuilder.setContentTitle(detailList.get(i).getLabel());
						}
						
						// A fixed id means each call replaces the same notification instead of
						// adding one.
						notifyManager.notify(Constants.notify_number, notifyBuilder.build());
						break;
					}
				}
			
			} else {
				notifyManager.cancelAll();
			}
		
	}
	
	/**
	 * Refreshes the notification if notifying is on and an alarm is active, otherwise clears
	 * everything.
	 */
	public void cancelNotify(){
		
		if (settings.getBoolean(thisContext.getResources().getString(R.string.notify_key), true)){
			if (database.isAnyAlarmActive()){
				getEarliestAlarm();
				
			} else {
				notifyManager.cancelAll();
			}
		} else {
			notifyManager.cancelAll();
		}
	}
	
	/**
	 * Returns the days from calDay to the next enabled weekday, or 0 if calDay's weekday is
	 * enabled. For example, from a Wednesday with only Friday set, the result is 2. With no day
	 * set, the result is 7.
	 */
	public int repeatAlarmTime(AlarmDetail detail, Calendar calDay){
		
		List<Integer> listDays = new ArrayList<Integer>();
		
		listDays.add(detail.getSunday());
		listDays.add(detail.getMonday());
		listDays.add(detail.getTuesday());
		listDays.add(detail.getWednesday());
		listDays.add(detail.getThursday());
		listDays.add(detail.getFriday());
		listDays.add(detail.getSaturday());
		
		// Appends the days before calDay so the scan from calDay wraps once through the whole week.
		for (int i = 0; i < calDay.get(Calendar.DAY_OF_WEEK) - 1; i++) {
			listDays.add(listDays.get(i));
		}
		
		int counter = 0;
		
		for (int i = calDay.get(Calendar.DAY_OF_WEEK) - 1; i < listDays.size(); i++) {
			if (listDays.get(i) == 1){
				break;
			}
			counter++;
		}
		
		
		return counter;
	}
	
	
	
}
