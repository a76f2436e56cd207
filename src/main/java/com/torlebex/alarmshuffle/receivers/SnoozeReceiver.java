/*
 * Reopens AlarmScreen for the alarm group named in the incoming intent. It acquires a wake lock
 * and calls activateReceiver on the database before starting the screen, as
 * BroadReceiver.startAlarm does, but with no time check.
 */
package com.torlebex.alarmshuffle.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlebex.alarmshuffle.AlarmScreen;
import com.torlebex.alarmshuffle.SQLHelper;
import com.torlebex.alarmshuffle.essentials.Constants;
import com.torlebex.alarmshuffle.essentials.WakeLocker;

public class SnoozeReceiver extends BroadcastReceiver {

    private Context mContext;
    private Intent newIntent;
    private int groupID;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        // The sender supplies the id under "id", and it is forwarded under Constants.bundleName,
        // the same key BroadReceiver uses.
        groupID = intent.getExtras().getInt("id");

        WakeLocker.acquire(context);

        newIntent = new Intent(context, AlarmScreen.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is needed because the activity is started from a receiver context.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra(Constants.bundleName, groupID);

        SQLHelper database = new SQLHelper(context);
        database.activateReceiver();

        context.startActivity(newIntent);
    }
}
