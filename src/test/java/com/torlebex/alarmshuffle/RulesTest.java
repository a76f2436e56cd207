/*
 * Tests the alarm rules that do not need a full screen: the day text on a row, the time-left text
 * and how many days away the next repeat day is. Each test builds only the object it calls.
 */
package com.torlebex.alarmshuffle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/** The rules under the rows, the toast and the next-alarm day. */
public class RulesTest extends Harness {

	/**
	 * Turns Calendar day numbers into a detail with those days set to 1. Any number other than
	 * Sunday to Friday sets Saturday, and an empty call gives a detail with no days set.
	 */
	private static AlarmDetail days(int... set) {
		AlarmDetail detail = new AlarmDetail();
		for (int day : set) {
			switch (day) {
			case Calendar.SUNDAY: detail.setSunday(1); break;
			case Calendar.MONDAY: detail.setMonday(1); break;
			case Calendar.TUESDAY: detail.setTuesday(1); break;
			case Calendar.WEDNESDAY: detail.setWednesday(1); break;
			case Calendar.THURSDAY: detail.setThursday(1); break;
			case Calendar.FRIDAY: detail.setFriday(1); break;
			default: detail.setSaturday(1); break;
			}
		}
		return detail;
	}

	@Test
	public void rowDaysJoinInWeekOrderAndAllSevenReadEveryDay() {
		// The activity is only constructed, never set up, and both collections are empty, because
		// only daysHeaderFormat is called.
		AlarmListAdapter adapter = new AlarmListAdapter(Robolectric.buildActivity(Main.class).get(),
				new ArrayList<AlarmHeader>(), new HashMap<Integer, AlarmDetail>());
		// Wednesday is passed before Monday yet prints first as "Mo We ", so the text follows week
		// order, with each day followed by a space.
		assertEquals("Mo We ", adapter.daysHeaderFormat(days(Calendar.WEDNESDAY, Calendar.MONDAY)));
		// Calendar numbers 1 to 7 are Sunday to Saturday, so all seven days are set.
		assertEquals("Every day", adapter.daysHeaderFormat(days(1, 2, 3, 4, 5, 6, 7)));
	}

	@Test
	public void timeLeftCountsToTheNextOccurrence() {
		new AlarmCreater(app);
		Calendar sameMinute = Calendar.getInstance();
		// A time equal to now counts as the same time tomorrow, 24 hours away, not 0.
		assertEquals("24 hours", AlarmCreater.getTimeDiff(sameMinute));
		Calendar minuteAgo = Calendar.getInstance();
		minuteAgo.add(Calendar.MINUTE, -1);
		// A minute in the past is the next day's occurrence, 23 hours 59 minutes away.
		assertEquals("23 hours 59 minutes", AlarmCreater.getTimeDiff(minuteAgo));
	}

	@Test
	public void nextRepeatDayCountsFromTheGivenDay() {
		Notify notify = new Notify(app);
		Calendar day = Calendar.getInstance();
		int today = day.get(Calendar.DAY_OF_WEEK);
		// Days are counted from the given day: today's weekday is 0 away and yesterday's is 6
		// away. With no days set the result is 7.
		assertEquals(0, notify.repeatAlarmTime(days(today), day));
		// On Sunday, day 1, yesterday wraps to Saturday, day 7.
		assertEquals(6, notify.repeatAlarmTime(days(today == 1 ? 7 : today - 1), day));
		assertEquals(7, notify.repeatAlarmTime(days(), day));
		// Moving the base one day on makes today's weekday 6 days away.
		day.add(Calendar.DATE, 1);
		assertEquals(6, notify.repeatAlarmTime(days(today), day));
	}
}
