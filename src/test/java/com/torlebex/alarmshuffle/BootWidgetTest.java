/*
 * Tests what boot does to stored alarms, by broadcasting BOOT_COMPLETED with and without the boot
 * setting. Also tests the home-screen widget: which alarm it shows, its day and ringtone text, and
 * its shuffle, power and clock buttons.
 */
package com.torlebex.alarmshuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.torlebex.alarmshuffle.essentials.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.List;

public class BootWidgetTest extends Harness {

	/**
	 * Sends the boot broadcast to the app's receivers and lets the main looper run them.
	 */
	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
	}

	@Test
	public void bootSetsTheAlarmsAgainWhenTheSettingIsOn() {
		startMain();
		// The hour before now: at 14:xx this is 13, which has already passed today; at 00:xx it
		// wraps to 23, which has not.
		int earlier = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 23) % 24;
		addAlarm(earlier, 0);
		addAlarm(23, 59);
		addAlarm(earlier, 0);
		// Row 1 is the child row of the newest alarm, the second one at the earlier hour, which
		// now repeats.
		row(1).findViewById(R.id.checkRepeate).performClick();
		// Cancelling every alarm empties the AlarmManager, so only the boot broadcast can set them
		// again.
		for (AlarmHeader header : AlarmsTab.database.getAllHeaders()) {
			AlarmsTab.alarmCreater.cancelAlarm(header, false);
		}
		assertTrue(scheduled().isEmpty());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.boot_key), true).commit();
		boot();
		List<AlarmHeader> after = AlarmsTab.database.getAllHeaders();
		// Newest first: the repeating one, the one at 23:59, then the one-off whose hour has passed.
		assertEquals(1, after.get(0).getOn());
		assertEquals(1, after.get(1).getOn());
		boolean passed = earlier < Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// After boot, the one-off alarm is left off when its hour has passed; at 00:xx it is
		// switched on again.
		assertEquals(passed ? 0 : 1, after.get(2).getOn());
		assertEquals(passed ? 2 : 3, scheduled().size());
		// A total interval of one day shows that exactly one of the scheduled alarms repeats
		// daily.
		long daily = 0;
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : scheduled()) {
			daily += alarm.interval;
		}
		assertEquals(86400000L, daily);
	}

	@Test
	public void bootSwitchesEveryAlarmOffByDefault() {
		startMain();
		addAlarm(6, 30);
		addAlarm(7, 0);
		boot();
		// Without the boot setting, every alarm is switched off.
		for (AlarmHeader header : AlarmsTab.database.getAllHeaders()) {
			assertEquals(0, header.getOn());
		}
	}

	@Test
	public void widgetShowsTheEarliestAlarmAndItsButtonsWork() throws Exception {
		startMain();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		// With no alarms, the widget shows its empty view.
		assertTrue(widgets.getViewFor(id).findViewById(R.id.tvEmptyWidget) != null);

		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.HOUR_OF_DAY, 2);
		Calendar minuteAgo = Calendar.getInstance();
		minuteAgo.add(Calendar.MINUTE, -1);
		addAlarm(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
		addAlarm(minuteAgo.get(Calendar.HOUR_OF_DAY), minuteAgo.get(Calendar.MINUTE));
		// The one-off alarm from a minute ago rings in about a day, so the widget shows the alarm
		// two hours ahead.
		assertEquals(Constants.timeFormat(soon, app), text(widgets.getViewFor(id), R.id.tvClockWidget));
		// The one a minute ago repeats on today's weekday, so it rings next week, after the one soon.
		row(1).findViewById(R.id.checkRepeate).performClick();
		idle();
		View widget = widgets.getViewFor(id);
		assertEquals(Constants.timeFormat(soon, app), text(widget, R.id.tvClockWidget));
		assertTrue(notificationText().endsWith(Constants.timeFormat(soon, app)));
		// Two hours ahead may fall after midnight, and then the widget reads Tomorrow.
		boolean today = soon.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		assertEquals(today ? "Today" : "Tomorrow", text(widget, R.id.tvDaysWidget));
		assertEquals("Rooster", text(widget, R.id.tvRingtoneWidget));

		// With this song in the table, the shuffle button picks it.
		AlarmsTab.database.addSong(new Songs(0, "/music/a.mp3", 1, "Alpha", "a.mp3", "Band", "Hits", 0, 1, 1));
		widget.findViewById(R.id.btnShuffleWidget).performClick();
		// The widget text changes only later, so the test waits for it; it reads the artist, then
		// the title.
		waitFor(() -> "Band - Alpha".equals(text(widgets.getViewFor(id), R.id.tvRingtoneWidget)));
		// Index 1 holds the alarm the widget shows, the one added first.
		assertEquals("/music/a.mp3", AlarmsTab.database.getAllDetails().get(1).getRingtone());

		// Switching off the shown alarm leaves only the repeating one scheduled. The widget then
		// moves to that alarm and shows today's short day name, because it repeats on today.
		widgets.getViewFor(id).findViewById(R.id.btnPowerWidget).performClick();
		idle();
		assertEquals(0, AlarmsTab.database.getAllHeaders().get(1).getOn());
		assertEquals(1, scheduled().size());
		assertEquals(Constants.timeFormat(minuteAgo, app), text(widgets.getViewFor(id), R.id.tvClockWidget));
		String todays = app.getResources().getStringArray(R.array.short_days)[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
		assertEquals(todays, text(widgets.getViewFor(id), R.id.tvDaysWidget));

		// Tapping the widget's clock opens Main.
		widgets.getViewFor(id).findViewById(R.id.tvClockWidget).performClick();
		idle();
		assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}
}
