/*
 * Drives a home-screen widget that shows the soonest active alarm's day label, time and ringtone
 * name, or an empty layout when no alarm is on. Every tap on the widget comes back to this
 * provider as a broadcast with its own action, and onReceive dispatches it. getEarliestAlarm fills
 * the shared fields currentHeader, currentDetail, time and days, which onUpdate and both buttons
 * then read, so it must run before those fields are used. The power button turns that alarm off.
 * Shuffle stores a new ringtone for it on a background thread and then redraws.
 */
package com.torlebex.alarmshuffle;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import com.torlebex.alarmshuffle.essentials.Constants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetProvider extends AppWidgetProvider {

    private RemoteViews views;
    private String time;
    private String days;
    private AlarmHeader currentHeader;
    private AlarmDetail currentDetail;
    private SQLHelper database;
    private String[] shortDays;
    /**
     * Passed to onUpdate, which looks the widget ids up itself and does not read this argument.
     */
    private int[] dummyArray = {2,3,5};


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        // Every widget of this provider is redrawn, whatever ids were passed in.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int widgetId : allWidgetIds) {
            // getEarliestAlarm runs only when some alarm is on, as it needs at least one.
            if (getDatabase(context).isAnyAlarmActive()) {
                // Runs again for each widget id and gives the same result each time.
                getEarliestAlarm(context);

                // Build the widget update
                views = new RemoteViews(Constants.packageName, R.layout.widget);

                views.setTextViewText(R.id.tvDaysWidget, days);
                views.setTextViewText(R.id.tvClockWidget, time);
                views.setTextViewText(R.id.tvRingtoneWidget, currentDetail.getRingtone_name());

                views.setOnClickPendingIntent(R.id.btnShuffleWidget, getPendingSelfIntent(context, Constants.btnShuffleWidget));
                views.setOnClickPendingIntent(R.id.btnPowerWidget, getPendingSelfIntent(context, Constants.btnPowerWidget));
                // The clock and day labels open the app, like the empty-widget text.
                views.setOnClickPendingIntent(R.id.tvClockWidget, getPendingSelfIntent(context, Constants.tvEmptyWidget));
                views.setOnClickPendingIntent(R.id.tvDaysWidget, getPendingSelfIntent(context, Constants.tvEmptyWidget));
            }
            else {
                views = new RemoteViews(Constants.packageName, R.layout.empty_widget);
                views.setOnClickPendingIntent(R.id.tvEmptyWidget, getPendingSelfIntent(context, Constants.tvEmptyWidget));
            }

            // Tell the AppWidgetManager to perform an update on the current widget
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        // Request code and flags are both 0. Intents that differ only by action are still distinct
        // PendingIntents, so each button keeps its own action.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent){
        // The superclass handles the standard widget broadcasts, such as update requests, by
        // calling onUpdate.
        super.onReceive(context, intent);

        switch (intent.getAction()){
            case Constants.btnShuffleWidget:
                // Ringtone selection and the database write run off the main thread.
                new Shuffle().execute(context);

                break;
            case Constants.btnPowerWidget:
                // Finds the alarm the widget shows, which is the one switched off below.
                getEarliestAlarm(context);

                currentHeader.setOn(0);
                try {
                    getDatabase(context).updateAlarmPower(currentHeader, currentDetail);
                } catch (ParseException e) {
                    Log.e(Constants.errorTAG, e.getMessage());
                }

                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                // Redraws, so the next soonest alarm, or the empty layout, takes its place.
                onUpdate(context, widgetManager, dummyArray);
                break;
            case Constants.tvEmptyWidget:
                Intent openApp = new Intent(context, Main.class);
                openApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is needed to start an activity from a receiver context.
                openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(openApp);
                break;
        }
    }

    /**
     * Requires at least one alarm with on == 1; otherwise Collections.min throws on the empty
     * list. Headers and details are matched by list index, so both queries must return the same
     * order. Each active alarm is set to its next time, today or tomorrow, and a repeating one is
     * pushed ahead from that day to its next selected weekday. When two alarms fall
     * on the same millisecond, the later one overwrites the map entry.
     */
    public void getEarliestAlarm(Context mContext) {
        Calendar calEarly = Calendar.getInstance();
        List<Long> milliSeconds = new ArrayList<Long>();
        HashMap<Long, Integer> hashMilliSeconds = new HashMap<Long, Integer>();
        int i;

        List<AlarmHeader> headerList = getDatabase(mContext).getAllHeaders();
        List<AlarmDetail> detailList = getDatabase(mContext).getAllDetails();
        shortDays = mContext.getResources().getStringArray(R.array.short_days);

        for (i=0;i<headerList.size();i++){
            if (headerList.get(i).getOn() == 1) {
                // Each alarm starts from its own next time: a time already passed today rings
                // tomorrow at the earliest.
                calEarly = AlarmCreater.timeAdjust(headerList.get(i));

                // An offset of 0 means the adjusted day's weekday is selected, so calEarly is left
                // as it is.
                if(detailList.get(i).getRepeat() == 1 && repeatAlarmTime(detailList.get(i), calEarly) > 0){
                    calEarly.add(Calendar.DAY_OF_MONTH, repeatAlarmTime(detailList.get(i), calEarly));
                }
                milliSeconds.add(calEarly.getTimeInMillis());
                // Maps each time back to its alarm id so the minimum can be traced to its header.
                hashMilliSeconds.put(calEarly.getTimeInMillis(), headerList.get(i).getId());
            }
        }

        for (i=0;i<headerList.size();i++){
            // Collections.min is recomputed on each pass; the header whose id matches the soonest
            // time picks the header and detail pair at the same index.
            if (headerList.get(i).getId() == hashMilliSeconds.get(Collections.min(milliSeconds)) ){
                // Built on today's date with the alarm's hour and minute, so it can be compared
                // with now and formatted.
                calEarly = Calendar.getInstance();
                calEarly.set(Calendar.HOUR_OF_DAY, headerList.get(i).getHour());
                calEarly.set(Calendar.MINUTE, headerList.get(i).getMinute());
                calEarly.set(Calendar.SECOND, 0);
                calEarly.set(Calendar.MILLISECOND, 0);

                currentHeader = headerList.get(i);
                currentDetail = detailList.get(i);

                if (currentDetail.getRepeat() == 1) {
                    days = daysHeaderFormat(currentDetail);
                }
                else{
                    Calendar calNow = Calendar.getInstance();
                    // Example: at 09:00, a one-shot alarm set for 08:30 has already passed and
                    // shows the tomorrow label, while one set for 10:00 shows today.
                    if (calEarly.compareTo(calNow) <= 0) {
                        days = mContext.getResources().getString(R.string.tomorrow);
                    }
                    else {
                        days = mContext.getResources().getString(R.string.today);
                    }
                }

                time = Constants.timeFormat(calEarly, mContext);
                break;
            }
        }
    }

    public String daysHeaderFormat(AlarmDetail detail){
        // Joins the short names of the selected days in Sunday-first order, at indexes 0 to 6 of
        // short_days.
        String fullDays = "";

        if (detail.getSunday() == 1){
            fullDays = fullDays + shortDays[0];
        }
        if (detail.getMonday() == 1){
            fullDays = fullDays + shortDays[1];
        }
        if (detail.getTuesday() == 1){
            fullDays = fullDays + shortDays[2];
        }
        if (detail.getWednesday() == 1){
            fullDays = fullDays + shortDays[3];
        }
        if (detail.getThursday() == 1){
            fullDays = fullDays + shortDays[4];
        }
        if (detail.getFriday() == 1){
            fullDays = fullDays + shortDays[5];
        }
        if (detail.getSaturday() == 1){
            fullDays = fullDays + shortDays[6];
        }

        // A joined text of 20 or more characters is replaced by the eighth entry of short_days.
        if (fullDays.length() >= 20) {
            fullDays = shortDays[7];
        }
        else if ( fullDays.endsWith(",") ){
            // Drops one trailing comma left by the last joined entry.
            fullDays = fullDays.substring(0, fullDays.length() - 1);
        }

        return fullDays;
    }

    /**
     * Returns the number of days from calDay to the next selected weekday, where 0 means calDay's
     * weekday is selected. The days before calDay are appended to the list so the scan from its
     * index wraps once through the week. Example: from Wednesday (DAY_OF_WEEK 4) with only
     * Monday set, the scan runs Wed, Thu, Fri, Sat, Sun and returns 5. With no day set, it always
     * returns 7.
     */
    public int repeatAlarmTime(AlarmDetail detail, Calendar calDay) {
        List<Integer> listDays = new ArrayList<Integer>();
        int i, addDay = 0;

        listDays.add(detail.getSunday());
        listDays.add(detail.getMonday());
        listDays.add(detail.getTuesday());
        listDays.add(detail.getWednesday());
        listDays.add(detail.getThursday());
        listDays.add(detail.getFriday());
        listDays.add(detail.getSaturday());

        // Appends the days before calDay's weekday, so the list grows to 6 + DAY_OF_WEEK entries.
        for (i = 0; i < calDay.get(Calendar.DAY_OF_WEEK) - 1; i++) {
            listDays.add(listDays.get(i));
        }

        for (i = calDay.get(Calendar.DAY_OF_WEEK) - 1; i < listDays.size(); i++) {
            if(listDays.get(i) == 1) {
                break;
            }
            else {
                addDay++;
            }
        }

        return addDay;
    }

    public SQLHelper getDatabase(Context context){
        // Creates one SQLHelper per provider instance, on first use.
        if(database == null){
            database = new SQLHelper(context);
        }
        return database;
    }

    /**
     * Picks a new ringtone for the soonest alarm in the background, then redraws the widgets.
     */
    private class Shuffle extends AsyncTask<Context, Void, Void> {
        private Context mContext;
        private RingtoneCreater ringCreator;
        private String path, name;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Context... context) {
            mContext = context[0];

            // Recomputes the soonest alarm here, because the fields from an earlier call are not
            // relied on.
            getEarliestAlarm(mContext);

            ringCreator = new RingtoneCreater(mContext);
            path = ringCreator.getRingtone();
            name = ringCreator.getRingtoneName();

            // Writes the new ringtone path and name into the soonest alarm's detail before saving
            // it.
            currentDetail.setRingtone(path);
            currentDetail.setRingtone_name(name);

            getDatabase(mContext).updateAlarmDetail(currentDetail);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);

            // Runs on the main thread; onUpdate recomputes the soonest alarm and shows the new
            // ringtone name.
            onUpdate(mContext, widgetManager, dummyArray);
        }
    }
}
