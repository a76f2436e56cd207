/*
 * Base class for the app's Robolectric tests. Before each test, host resets the alarm list's
 * static expand state, gives every MediaPlayer source a 20-second length and registers an
 * accelerometer. Tests then call startMain and drive the screen through the helpers. The helpers
 * that click or lay out drain the main looper first, so work posted by the app has run before the
 * next assertion. waitFor instead polls for results that come back from other threads. host sets
 * app and startMain sets main, so addAlarm only works after startMain.
 */
package com.torlebex.alarmshuffle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the host gives every test: the device's media player, an accelerometer, and Main started
 * as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	/**
	 * Set by host before every test and read by the helpers for system services.
	 */
	protected Application app;
	/**
	 * Null until startMain runs or a test assigns it, so addAlarm needs one of these first.
	 */
	protected Main main;

	@Before
	public void host() {
		app = RuntimeEnvironment.getApplication();
		// The list's expand state is static and outlives an activity, as on a device it outlives
		// none: start each test as a fresh process would.
		AlarmsTab.expandedGroups = null;
		AlarmsTab.expandedMemory = null;
		// Every data source reports 20000 ms and no preparation delay, so any path the app plays
		// prepares without the test registering media for it. The preview test's expected position
		// of 10000 ms after its seek is half of this length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		// Robolectric's sensor manager has no sensors by default, so without this a lookup of the
		// default accelerometer would find none.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	protected Main startMain() {
		// Granted before the activity is built, so the songs side can read the media store without
		// a permission prompt. The refused-storage test builds Main itself to avoid this grant.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// setup takes the activity through create, start and resume, as a launch does.
		main = Robolectric.buildActivity(Main.class).setup().get();
		// Runs what the startup posted to the main thread, so the first assertion sees the
		// finished screen.
		idle();
		return main;
	}

	protected static void idle() {
		// Runs every task due at the current looper time. It does not move the clock, so delayed
		// posts wait for idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work done off the UI thread. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 tries 10 ms apart, about five seconds. The sleep lets the other thread work,
		// and idle then delivers what it posted back to the main thread.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		// One last check, so a condition that became true during the final idle still passes.
		// Otherwise the test fails with "timed out".
		assertTrue("timed out", condition.call());
	}

	/** The floating button, then the time picker set to hour:minute and confirmed. */
	protected void addAlarm(int hour, int minute) {
		main.findViewById(R.id.btnFloat).performClick();
		idle();
		setPickedTime(hour, minute);
	}

	protected static void setPickedTime(int hour, int minute) {
		// Relies on the picker being the newest dialog; if another dialog opened after it, this
		// cast fails.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		// Confirming with the positive button hands the picked time to the app's listener, as a
		// user's tap would.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The laid-out row of the alarm list at this flat position. */
	protected static View row(int flatPosition) {
		// Flat positions count group rows and expanded child rows together: 0 is the first alarm's
		// header, and 1 is the row under it while that group is expanded.
		return laidOut(AlarmsTab.expandedList, flatPosition);
	}

	/** The row at this position of a list laid out on a screen tall enough for all its rows. */
	protected static View laidOut(AbsListView list, int position) {
		idle();
		// A fixed 480 by 4000 screen gives every row a child view; getChildAt can only reach rows
		// that were laid out.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Children are indexed from the first visible row, so that row's position is subtracted. A
		// row that was not laid out gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The text of the ongoing next-alarm notification. */
	protected String notificationText() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Looked up by the id 1351. If no notification is posted under it, the next line throws
		// NullPointerException.
		Notification shown = shadowOf(manager).getNotification(1351);
		// A next-alarm notification that is not ongoing fails the test here.
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		return shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	protected List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
		// Lists only alarms still set on the shadow AlarmManager; cancelled ones are gone from it.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}
}
