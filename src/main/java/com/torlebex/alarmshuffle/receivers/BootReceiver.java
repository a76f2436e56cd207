/*
 * Restores or clears the stored alarms when a broadcast arrives. All headers and details are
 * loaded from SQLHelper first. If the boot preference is on, details are indexed by group id and
 * each switched-on header is re-armed through AlarmCreater; otherwise every header is switched off
 * and saved. The fields hold state for one onReceive call and are shared by the helper methods, so
 * mapDetails must run before setAlarms.
 */
package com.torlebex.alarmshuffle.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torlebex.alarmshuffle.AlarmCreater;
import com.torlebex.alarmshuffle.AlarmDetail;
import com.torlebex.alarmshuffle.AlarmHeader;
import com.torlebex.alarmshuffle.R;
import com.torlebex.alarmshuffle.SQLHelper;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BootReceiver extends BroadcastReceiver {
    private Context mContext;
    private SQLHelper database;
    private List<AlarmHeader> listHeader;
    private List<AlarmDetail> listDetail;
    /**
     * Holds the detail for each alarm group id; mapDetails fills it and setAlarms reads it.
     */
    private Map<Integer, AlarmDetail> mapAlarmDetail = new LinkedHashMap<Integer, AlarmDetail>();
    private AlarmCreater alarmCreator;
    private SharedPreferences sp;

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;
        sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        database = new SQLHelper(mContext);
        alarmCreator = new AlarmCreater(mContext);
        listHeader = database.getAllHeaders();
        listDetail = database.getAllDetails();

        // The preference defaults to false, so if it was never saved, every alarm is switched off.
        if (sp.getBoolean(context.getResources().getString(R.string.boot_key), false)) {
            try {
                mapDetails();
                setAlarms();
            } catch (Exception e) {
                Log.e("Boot Hata", e.getMessage());
            }
        } else {
            closeAlarms();
        }

    }

    public void setAlarms() {
        Calendar calNow = Calendar.getInstance();

        for (int i = 0; i < listHeader.size(); i++) {
            if (listHeader.get(i).getOn() == 1) {
                // Repeating alarms are re-armed whatever the current time is.
                if (mapAlarmDetail.get(listHeader.get(i).getId()).getRepeat() == 1) {
                    alarmCreator.activateAlarm(listHeader.get(i), mapAlarmDetail.get(listHeader.get(i).getId()), false);
                } else {
                    // A one-time alarm whose time has already passed today is switched off
                    if (calNow.get(Calendar.HOUR_OF_DAY) * 60 + calNow.get(Calendar.MINUTE)
                            >= listHeader.get(i).getHour() * 60 + listHeader.get(i).getMinute()) {
                        // Example: at 08:30 (510 minutes), an alarm for 08:15 (495) is switched
                        // off and saved. An alarm set for exactly 08:30 is also switched off
                        // because the test uses >=.
                        listHeader.get(i).setOn(0);
                        database.updateAlarmHeader(listHeader.get(i));
                    } else {
                        alarmCreator.activateAlarm(listHeader.get(i), mapAlarmDetail.get(listHeader.get(i).getId()), false);
                    }
                }
            }
        }
    }

    public void closeAlarms() {
        for (int i = 0; i < listHeader.size(); i++) {
            listHeader.get(i).setOn(0);
            database.updateAlarmHeader(listHeader.get(i));
        }
    }

    public void mapDetails() {
        for (int i = 0; i < listDetail.size(); i++) {
            // A later detail with the same group id replaces the earlier one.
            mapAlarmDetail.put(listDetail.get(i).getGroup_ID(), listDetail.get(i));
        }
    }
}
