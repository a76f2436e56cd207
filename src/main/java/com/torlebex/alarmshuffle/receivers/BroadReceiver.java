/*
 * Decides, when a broadcast arrives, whether an alarm is due this minute and opens AlarmScreen for
 * it. It scans today's alarm details row by row. It stops at the first row whose hour and minute
 * match the clock and which is either one-time or repeating with today's day flag set. That row's
 * group id is passed to startAlarm.
 */
package com.torlebex.alarmshuffle.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.torlebex.alarmshuffle.AlarmScreen;
import com.torlebex.alarmshuffle.SQLHelper;
import com.torlebex.alarmshuffle.essentials.Constants;
import com.torlebex.alarmshuffle.essentials.WakeLocker;

import java.util.Calendar;

public class BroadReceiver extends BroadcastReceiver {

    private SQLHelper database;
    private Calendar cal;
    private Cursor cursor;
    private Context context;
    private Intent newIntent;

    private int instantDay;
    private int hour;
    private int minute;
    private int groupID;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        cal = Calendar.getInstance();
        database = new SQLHelper(context);
        cursor = database.getTodaysAlarmDetails();

        // Column index of today's repeat flag in the cursor
        instantDay = cal.get(Calendar.DAY_OF_WEEK) + 3;
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);

        cursor.moveToFirst();
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // The id is read before the test so that startAlarm sends the id of the matching
                // row.
                groupID = cursor.getInt(0);
                // Column 3 is the repeat flag, and a repeating row also needs its day column set;
                // for example, on Monday (DAY_OF_WEEK 2) that is column 5.
                if (cursor.getInt(1) == hour && cursor.getInt(2) == minute && cursor.getInt(3) == 0) {
                    startAlarm();
                    break;
                } else if (cursor.getInt(1) == hour && cursor.getInt(2) == minute && cursor.getInt(3) == 1 && cursor.getInt(instantDay) == 1) {
                    startAlarm();
                    break;
                }
                cursor.moveToNext();
            }
        }else Log.e("TAGG", "Tablolardan null geldi");
        // The cursor and database are closed only after any startAlarm call has finished.
        cursor.close();
        database.close();
    }

    public void startAlarm(){

        WakeLocker.acquire(context);
        newIntent = new Intent(context, AlarmScreen.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is required to start an activity from a receiver's context, which is not an
        // activity.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra(Constants.bundleName, groupID);
        database.activateReceiver();

        context.startActivity(newIntent);
    }
}
