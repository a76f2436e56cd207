/*
 * Robolectric tests that add alarms through Main and check every place a new alarm shows up: the
 * database rows, the AlarmManager entry aimed at BroadReceiver, the toast, the notification, the
 * widget update broadcast and the list row. Each test builds on the Harness helpers (startMain,
 * addAlarm, row, scheduled, notificationText), and AlarmRowTest reuses assertNextOccurrence.
 */
package com.torlebex.alarmshuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.torlebex.alarmshuffle.receivers.BroadReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

public class AddAlarmTest extends Harness {

	@Test
	public void addsAlarmsFromTheFloatingButton() {
		startMain();
		// Two hours ahead may fall after midnight; addAlarm gets only an hour and a minute, so the
		// check compares those plus a window of at most a day, not the date.
		Calendar inTwoHours = Calendar.getInstance();
		inTwoHours.add(Calendar.HOUR_OF_DAY, 2);
		addAlarm(inTwoHours.get(Calendar.HOUR_OF_DAY), inTwoHours.get(Calendar.MINUTE));

		// With one alarm, index 0 is that alarm; it must start switched on and with the ringtone
		// Rooster.
		List<AlarmHeader> headers = AlarmsTab.database.getAllHeaders();
		assertEquals(1, headers.size());
		assertEquals(1, headers.get(0).getOn());
		AlarmDetail detail = AlarmsTab.database.getSingleDetail(headers.get(0).getId());
		assertEquals("Rooster", detail.getRingtone());
		ShadowAlarmManager.ScheduledAlarm alarm = scheduled().get(0);
		assertNextOccurrence(alarm.triggerAtTime, inTwoHours);
		// The intent saved in the PendingIntent shows which receiver the system would wake.
		Intent fires = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(BroadReceiver.class.getName(), fires.getComponent().getClassName());
		assertEquals("Alarm set for 2 hours  from now.", ShadowToast.getTextOfLatestToast());
		assertTrue(notificationText().endsWith(headers.get(0).getFull_time().trim()));
		assertTrue(widgetUpdateSent());
		assertEquals(headers.get(0).getFull_time(),
				((TextView) row(0).findViewById(R.id.tvClockGroup)).getText().toString());

		// A time already past today rings tomorrow; the list shows it first, the notification
		// keeps the alarm that rings first.
		Calendar minuteAgo = Calendar.getInstance();
		minuteAgo.add(Calendar.MINUTE, -1);
		addAlarm(minuteAgo.get(Calendar.HOUR_OF_DAY), minuteAgo.get(Calendar.MINUTE));
		// Headers come newest first, so index 1 is the two-hours alarm; it rings about two hours
		// out while the new one rings in roughly 23 h 59 min, which is why the notification ends
		// with its time.
		headers = AlarmsTab.database.getAllHeaders();
		assertEquals(2, AlarmsTab.adapter.getGroupCount());
		assertEquals(minuteAgo.get(Calendar.MINUTE), ((AlarmHeader) AlarmsTab.adapter.getGroup(0)).getMinute());
		// A minute in the past rolls over to tomorrow: ahead must land between 82800000 ms (23 h)
		// and 86400000 ms (24 h), for example about 86340000 ms.
		long ahead = scheduled().get(1).triggerAtTime - System.currentTimeMillis();
		assertTrue(ahead > 23 * 3600000L && ahead <= 24 * 3600000L);
		assertTrue(notificationText().endsWith(headers.get(1).getFull_time().trim()));
	}

	@Test
	public void noonAndMidnightReadTwelveOnATwelveHourClock() {
		// Setting TIME_12_24 to 12 puts the device on a 12-hour clock before Main starts.
		android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.TIME_12_24, "12");
		startMain();
		addAlarm(0, 5);
		assertEquals("12:05 am", ((TextView) row(0).findViewById(R.id.tvClockGroup)).getText().toString());
		assertTrue(notificationText().endsWith("12:05 am"));
		// The newest alarm is row 0, so after this add, row 0 shows the 12:05 pm alarm.
		addAlarm(12, 5);
		assertEquals("12:05 pm", ((TextView) row(0).findViewById(R.id.tvClockGroup)).getText().toString());
	}

	@Test
	public void asksForStoragePermissionAndToastsARefusal() {
		// Main is built directly rather than through startMain, so the storage permission is not
		// yet given and the button has to ask for it.
		main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		main.findViewById(R.id.btnFloat).performClick();
		assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
		// No dialog may open until the permission request is answered.
		assertEquals(null, ShadowDialog.getLatestDialog());

		// Feeds the answer back as the system would, using request code 1 as asked above.
		main.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(app.getString(R.string.permission_storage), ShadowToast.getTextOfLatestToast());
		assertTrue(AlarmsTab.database.getAllHeaders().isEmpty());

		main.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		// Once the permission is granted, the same request code leads on to the dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The trigger is the first time after now at the wanted hour and minute. */
	static void assertNextOccurrence(long trigger, Calendar wanted) {
		// Only hour and minute are compared, so the trigger may fall today or tomorrow; at 23:30,
		// two hours ahead expects 01:30 with ahead under 24 h.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(trigger);
		assertEquals(wanted.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
		assertEquals(wanted.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
		// ahead rules out both a trigger in the past and one more than a day away.
		long ahead = trigger - System.currentTimeMillis();
		assertTrue(ahead > 0 && ahead <= 24 * 3600000L);
	}

	boolean widgetUpdateSent() {
		// Looks for an APPWIDGET_UPDATE broadcast aimed at WidgetProvider among everything the app
		// has sent so far.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())
					&& WidgetProvider.class.getName().equals(sent.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}
}
