/*
 * Shows the alarms as an expandable list, with one group per alarm header and its detail as the
 * child, and creates new alarms from a floating button. The button opens a time picker, asking for
 * READ_EXTERNAL_STORAGE first on Android M and later. The chosen time goes through onTimeSet and
 * setDatas, which write a header and a detail through SQLHelper and rebuild the list. The lists,
 * map, adapter, database and list view are static, so notifyData and collapseGroup need no
 * instance, but they rely on onCreateView having set database and expandedList. The expanded state
 * of each group is kept by header id across rebuilds.
 */
package com.torlebex.alarmshuffle;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.software.shell.fab.ActionButton;
import com.torlebex.alarmshuffle.customViews.TimePicker;
import com.torlebex.alarmshuffle.essentials.Constants;
import com.torlebex.alarmshuffle.essentials.PermissionInterface;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlarmsTab extends Fragment implements TimePickerDialog.OnTimeSetListener,
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener, PermissionInterface {

    /**
     * Headers from getAllHeaders in database order. Group positions in the list index into this
     * list.
     */
    private static List<AlarmDetail> listAlarmDetail;
    private static List<AlarmHeader> listAlarmHeader;
    /**
     * One detail per header id, built by createDetail.
     */
    private static Map<Integer, AlarmDetail> mapAlarmDetail;
    public static AlarmListAdapter adapter;

    private ActionButton floatButton;

    public static SQLHelper database;
    /**
     * expandedGroups holds the expanded flag per header id for the current list, and
     * expandedMemory holds the map from the previous rebuild.
     */
    public static HashMap<Integer, Boolean> expandedGroups, expandedMemory;

    public static ExpandableListView expandedList;
    private AlarmDetail alarmDetail;

    private Calendar calNow, calSet, cal;
    public static AlarmCreater alarmCreater;
    private TimePickerDialog timePickerDialog;
    private AlarmHeader alarmHeader;
    private Dialog dialogPicker;
    private TimePicker timePicker;
    private Button btnDialogCancel, btnDialogOk;
    public static PermissionInterface checkPermission;

    private SharedPreferences settings_sp;

    private View tabView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Main.app serves as the context throughout, in place of the fragment's own context.
        alarmCreater = new AlarmCreater(Main.app);
        tabView = inflater.inflate(R.layout.alarms_tab, null);

        floatButton = (ActionButton) tabView.findViewById(R.id.btnFloat);
        floatButton.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        floatButton.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
        floatButton.playShowAnimation();
        floatButton.removeShadow();
        floatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Below Android M storage access needs no runtime request, so the picker opens at
                // once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    openTimePickerDialog();
                } else {
                    if (ContextCompat.checkSelfPermission(Main.app,
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openTimePickerDialog();
                    } else {
                        // If the user has denied before, a toast explains why storage is needed
                        // before the system asks again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Main.app,
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Toast.makeText(Main.app, AlarmsTab.this.getResources().getString(R.string.permission_storage),
                                    Toast.LENGTH_LONG).show();
                        }

                        // Stores this fragment so the permission result can call storageGranted or
                        // storageFail. The request code is requestCodeStorage.
                        checkPermission = AlarmsTab.this;
                        ActivityCompat.requestPermissions(Main.app,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.requestCodeStorage);
                    }
                }


            }

        });

        database = new SQLHelper(Main.app);
        // Tables are created before notifyData reads headers and details.
        database.createTablesIfNot();
        settings_sp = PreferenceManager.getDefaultSharedPreferences(Main.app);

        expandedList = (ExpandableListView) tabView.findViewById(R.id.mainExList);
        expandedList.setGroupIndicator(null);


        // notifyData needs expandedList, which is set just above, and the database to be ready.
        notifyData();

        expandedList.setOnGroupExpandListener(this);
        expandedList.setOnGroupCollapseListener(this);
        // tvEmpty shows when there are no alarms.
        expandedList.setEmptyView(tabView.findViewById(R.id.tvEmpty));

        return tabView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflates through Main.app's MenuInflater rather than the inflater passed in.
        Main.app.getMenuInflater().inflate(R.menu.alarms_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);


    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_settings:
                // Settings opens a new activity, and every item still goes on to super.
                Intent i = new Intent(Main.app, Settings.class);
                startActivity(i);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * On the first rebuild, with no earlier map, every group starts collapsed. Later rebuilds keep
     * each known header's flag and mark new headers true, so an alarm just added shows expanded.
     * For example, memory {1:false} with headers 1 and 2 gives the new map {1:false, 2:true}.
     */
    private static void createGroupList() {

        if (expandedGroups != null) {

            // Keeps the previous map before expandedGroups is replaced below. Both names point to
            // the same map until then.
            expandedMemory = expandedGroups;

        }

        listAlarmHeader = database.getAllHeaders();

        expandedGroups = new HashMap<Integer, Boolean>();

        for (int i = 0; i < listAlarmHeader.size(); i++) {

            if (expandedMemory != null) {

                if (expandedMemory.get(listAlarmHeader.get(i).getId()) != null) {
                    expandedGroups.put(listAlarmHeader.get(i).getId(),
                            expandedMemory.get(listAlarmHeader.get(i).getId()));
                } else {
                    expandedGroups.put(listAlarmHeader.get(i).getId(), true);
                }

            } else {

                expandedGroups.put(listAlarmHeader.get(i).getId(), false);

            }

        }

    }

    private static void createDetail() {

        listAlarmDetail = database.getAllDetails();
        // LinkedHashMap keeps database order, and if two details share a group id the later one
        // wins.
        mapAlarmDetail = new LinkedHashMap<Integer, AlarmDetail>();

        for (int i = 0; i < listAlarmDetail.size(); i++) {

            mapAlarmDetail.put(listAlarmDetail.get(i).getGroup_ID(), listAlarmDetail.get(i));

        }

    }


    private void openTimePickerDialog() {

        cal = Calendar.getInstance();

        // The custom picker dialog is used only below lollipopApi and when the time picker setting
        // is off. Otherwise the platform TimePickerDialog opens at the current hour and minute, in
        // the device's 12- or 24-hour format.
        if (Constants.androidVersion < Constants.lollipopApi && !settings_sp.getBoolean(getResources().getString(R.string.time_picker_key), false)) {
            dialogPicker = new Dialog(Main.app);
            dialogPicker.setTitle(getResources().getString(R.string.time_picker_title));
            dialogPicker.setContentView(R.layout.time_picker_dialog);
            timePicker = (TimePicker) dialogPicker.findViewById(R.id.timePicker);
            btnDialogCancel = (Button) dialogPicker.findViewById(R.id.btnPickerCancel);
            btnDialogOk = (Button) dialogPicker.findViewById(R.id.btnPickerOk);

            btnDialogCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialogPicker.dismiss();

                }
            });

            btnDialogOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialogPicker.dismiss();
                    // Passes null as the view, since onTimeSet reads only the hour and minute.
                    onTimeSet(null, timePicker.getCurrentHour(), timePicker.getCurrentMin());

                }
            });

            dialogPicker.show();
        } else {
            timePickerDialog = new TimePickerDialog(Main.app, this, cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(Main.app));
            timePickerDialog.setTitle(getResources().getString(R.string.time_picker_title));
            timePickerDialog.show();
        }
    }

    @Override
    public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
        calNow = Calendar.getInstance();
        calSet = (Calendar) calNow.clone();
        calSet.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calSet.set(Calendar.MINUTE, minute);
        calSet.set(Calendar.SECOND, 0);
        calSet.set(Calendar.MILLISECOND, 0);
        // A time not after now moves to the next day. At 14:30:20, picking 14:30 gives 14:30:00,
        // which is earlier, so the alarm is set for 14:30 tomorrow; picking 14:31 stays today.
        if (calSet.compareTo(calNow) <= 0) {
            calSet.add(Calendar.DATE, 1);
        }

        setDatas(calSet);

    }


    public void setDatas(Calendar calSet) {
        alarmHeader = new AlarmHeader();
        alarmHeader.setHour(calSet.get(Calendar.HOUR_OF_DAY));
        alarmHeader.setMinute(calSet.get(Calendar.MINUTE));
        alarmHeader.setOn(1);

        // The value addAlarmHeader returns becomes the detail's group id, which links the child to
        // its header.
        int i = database.addAlarmHeader(alarmHeader);

        alarmDetail = new AlarmDetail();
        alarmDetail.setGroup_ID(i);

        // New alarms start with repeat 0, no label and on set to 1.
        alarmDetail.setRepeat(0);
        alarmDetail.setLabel(null);

        try {
            // A ParseException is only printed, and notifyData still runs.
            database.addAlarmDetail(alarmDetail, i, calSet);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        notifyData();

    }

    @Override
    public void onGroupCollapse(int groupPosition) {

        // Group positions map to header ids through listAlarmHeader, so the flag survives a
        // reorder on the next rebuild.
        expandedGroups.put(listAlarmHeader.get(groupPosition).getId(), false);

    }

    @Override
    public void onGroupExpand(int groupPosition) {

        expandedGroups.put(listAlarmHeader.get(groupPosition).getId(), true);

    }

    /**
     * Rebuilds the headers, details and a new adapter from the database, then reopens the groups
     * that were expanded. It is called from onCreateView and after setDatas.
     */
    public static void notifyData() {

        createGroupList();
        createDetail();

        adapter = new AlarmListAdapter(Main.app, listAlarmHeader, mapAlarmDetail);
        try {
            expandedList.setAdapter(adapter);
        } catch (Exception e) {
            Log.i("TAGGGGG", e.getMessage());
        }

        // On the first build nothing is expanded, which matches the all-false map.
        if (expandedMemory != null) {

            for (int i = 0; i < expandedGroups.size(); i++) {

                // Walks positions up to the map size, which equals the header count when header
                // ids are distinct.
                if (expandedGroups.get(listAlarmHeader.get(i).getId())) {

                    expandedList.expandGroup(i);
                }

            }

        }

        // Reapplies the first visible position and its pixel offset to the list.
        rememberWhereScrollAt();

    }

    public static void collapseGroup(int headerPos) {

        expandedList.collapseGroup(headerPos);

    }

    private static void rememberWhereScrollAt() {

        int index = expandedList.getFirstVisiblePosition();
        View v = expandedList.getChildAt(0);
        // Offset of the first visible child from the list's top padding. An empty list gives 0.
        int i = (v == null) ? 0 : v.getTop() - expandedList.getPaddingTop();
        expandedList.setSelectionFromTop(index, i);

    }


    @Override
    public void storageGranted() {
        // Once permission is granted, the picker opens the same way as when no request is needed.
        openTimePickerDialog();
    }

    @Override
    public void storageFail() {
        Toast.makeText(Main.app, getResources().getString(R.string.permission_storage), Toast.LENGTH_SHORT).show();
    }

}
