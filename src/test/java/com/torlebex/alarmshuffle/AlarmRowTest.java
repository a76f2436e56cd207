/*
 * Robolectric tests that change an alarm through its list rows and check the result in the
 * database, AlarmManager, notification, colors and list state. Row 0 is the group row of the
 * newest alarm and row 1 is its child row while expanded, as the ids looked up on each show.
 * header and detail read that newest alarm back after each click.
 */
package com.torlebex.alarmshuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** Editing an alarm through the views of its row. */
public class AlarmRowTest extends Harness {

	/**
	 * Indexed by DAY_OF_WEEK - 1, with Sunday first.
	 */
	static final int[] DAY_TOGGLES = {R.id.tgSunday, R.id.tgMonday, R.id.tgTuesday, R.id.tgWednesday,
			R.id.tgThursday, R.id.tgFriday, R.id.tgSaturday};

	private AlarmHeader header() {
		return AlarmsTab.database.getAllHeaders().get(0);
	}

	private AlarmDetail detail() {
		return AlarmsTab.database.getSingleDetail(header().getId());
	}

	@Test
	public void switchesAnAlarmOffAndOn() {
		startMain();
		addAlarm(6, 30);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// Switching the alarm off clears every scheduled alarm and notification 1351 and gives the
		// row the siyah color.
		row(0).findViewById(R.id.tgPowerGroup).performClick();
		assertEquals(0, header().getOn());
		assertTrue(scheduled().isEmpty());
		assertNull(shadowOf(notifications).getNotification(1351));
		assertEquals(app.getResources().getColor(R.color.siyah),
				((ColorDrawable) row(0).findViewById(R.id.llGroup).getBackground()).getColor());

		row(0).findViewById(R.id.tgPowerGroup).performClick();
		assertEquals(1, header().getOn());
		// Switching it back on schedules the next 06:30 again and restores the light_siyah
		// background.
		AddAlarmTest.assertNextOccurrence(scheduled().get(0).triggerAtTime, at(6, 30));
		assertEquals(app.getResources().getColor(R.color.light_siyah),
				((ColorDrawable) row(0).findViewById(R.id.llGroup).getBackground()).getColor());
		assertTrue(shadowOf(notifications).getNotification(1351) != null);
	}

	@Test
	public void changesTheTimeFromTheRowsClock() {
		startMain();
		addAlarm(6, 30);
		row(0).findViewById(R.id.tvClockGroup).performClick();
		// setPickedTime answers the picker that the clock click opened.
		setPickedTime(21, 5);

		assertEquals(21, header().getHour());
		assertEquals(5, header().getMinute());
		assertEquals(header().getFull_time(), ((TextView) row(0).findViewById(R.id.tvClockGroup)).getText().toString());
		// The new time replaces the old alarm rather than adding a second one.
		assertEquals(1, scheduled().size());
		AddAlarmTest.assertNextOccurrence(scheduled().get(0).triggerAtTime, at(21, 5));
	}

	@Test
	public void repeatsOnTheTickedWeekdays() {
		startMain();
		addAlarm(6, 30);
		// Sunday gives 0; tomorrow wraps Saturday (6) round to Sunday (0).
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		int tomorrow = (today + 1) % 7;

		// Turning repeat on ticks today by itself, so one day is set and the alarm repeats every
		// 86400000 ms, one day.
		row(1).findViewById(R.id.checkRepeate).performClick();
		assertEquals(1, detail().getRepeat());
		assertEquals(1, detail().getDays());
		assertTrue(((android.widget.ToggleButton) row(1).findViewById(DAY_TOGGLES[today])).isChecked());
		assertEquals(86400000L, scheduled().get(0).interval);

		// Turning repeat off keeps the alarm but schedules it only once (interval 0).
		row(1).findViewById(R.id.checkRepeate).performClick();
		assertEquals(0, detail().getRepeat());
		assertEquals(1, scheduled().size());
		assertEquals(0L, scheduled().get(0).interval);
		row(1).findViewById(R.id.checkRepeate).performClick();

		// A second day keeps the daily interval; the weekday filter applies when the alarm fires,
		// as AlarmRingTest shows.
		row(1).findViewById(DAY_TOGGLES[tomorrow]).performClick();
		assertEquals(2, detail().getDays());
		assertEquals(86400000L, scheduled().get(0).interval);

		String[] shortDays = app.getResources().getStringArray(R.array.short_days);
		// Collapsed, the group row lists day names in week order from Sunday: for Saturday and
		// Sunday it shows shortDays[0] then shortDays[6].
		AlarmsTab.collapseGroup(0);
		String days = today < tomorrow ? shortDays[today] + shortDays[tomorrow] : shortDays[tomorrow] + shortDays[today];
		assertEquals(days, ((TextView) row(0).findViewById(R.id.tvDaysGroup)).getText().toString());

		// The group is re-expanded so that row 1 is the child row again.
		AlarmsTab.expandedList.expandGroup(0);
		row(1).findViewById(DAY_TOGGLES[today]).performClick();
		row(1).findViewById(DAY_TOGGLES[tomorrow]).performClick();
		// Unticking the last day also turns repeat off and makes the alarm a one-shot.
		assertEquals(0, detail().getDays());
		assertEquals(0, detail().getRepeat());
		assertEquals(0L, scheduled().get(0).interval);
		assertFalse(((android.widget.CheckedTextView) row(1).findViewById(R.id.checkRepeate)).isChecked());
	}

	@Test
	public void storesTheLabelOnlyOnOk() {
		startMain();
		addAlarm(6, 30);
		// The label typed into the dialog opened from the child row is kept on OK and shown in
		// both the detail and the group row.
		labelDialog("Wake up").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Wake up", detail().getLabel());
		assertEquals("Wake up", ((TextView) row(0).findViewById(R.id.tvLabelGroup)).getText().toString());

		// Cancelling after typing leaves the stored label unchanged.
		labelDialog("Other").cancel();
		idle();
		assertEquals("Wake up", detail().getLabel());
	}

	@Test
	public void collapsesWithTheArrowAndKeepsExpandStateOverRebuilds() {
		startMain();
		addAlarm(6, 30);
		addAlarm(7, 0);
		// A new alarm's group opens expanded.
		assertTrue(AlarmsTab.expandedList.isGroupExpanded(0));
		assertTrue(AlarmsTab.expandedList.isGroupExpanded(1));

		// The arrow in group 0's child row collapses group 0, whose row then shows rlLabels.
		row(1).findViewById(R.id.ivChildArrow).performClick();
		assertFalse(AlarmsTab.expandedList.isGroupExpanded(0));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.rlLabels).getVisibility());

		// Switching an alarm off rebuilds the list, and each group keeps its expanded state.
		row(0).findViewById(R.id.tgPowerGroup).performClick();
		assertFalse(AlarmsTab.expandedList.isGroupExpanded(0));
		assertTrue(AlarmsTab.expandedList.isGroupExpanded(1));
	}

	@Test
	public void aRowRecycledFromAnotherAlarmShowsThatAlarmsDays() {
		startMain();
		addAlarm(6, 30);
		addAlarm(7, 0);
		// The newest alarm (07:00) now repeats; row 2, the group row of the 06:30 alarm, switches
		// that alarm off.
		row(1).findViewById(R.id.checkRepeate).performClick();
		row(2).findViewById(R.id.tgPowerGroup).performClick();

		// The list hands the views of the one-off alarm that is off to the repeating one.
		ViewGroup list = AlarmsTab.expandedList;
		// A view is first built for the other alarm and then passed back as convertView, as a
		// recycling list does; the day views must come back visible for the repeating alarm.
		View child = AlarmsTab.adapter.getChildView(0, 0, true, AlarmsTab.adapter.getChildView(1, 0, true, null, list), list);
		assertEquals(View.VISIBLE, child.findViewById(R.id.llDays).getVisibility());
		View group = AlarmsTab.adapter.getGroupView(0, false, AlarmsTab.adapter.getGroupView(1, false, null, list), list);
		assertEquals(View.VISIBLE, group.findViewById(R.id.tvDaysGroup).getVisibility());
	}

	private AlertDialog labelDialog(String typed) {
		row(1).findViewById(R.id.tvLabelChild).performClick();
		// The latest AlertDialog is the label dialog, and its view is the EditText.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(typed);
		return dialog;
	}

	/**
	 * Builds today's date at the given time; assertNextOccurrence compares only the hour and
	 * minute.
	 */
	private static Calendar at(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		return cal;
	}
}
