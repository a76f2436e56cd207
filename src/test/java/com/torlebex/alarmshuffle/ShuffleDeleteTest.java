/*
 * Drives the shuffle and delete buttons on an alarm row through the real screen. Delete must clear
 * the database, the AlarmManager and the adapter, then show an undo bar under the activity's
 * content view. Undo must store the alarm again and schedule it as before, one-shot or repeating
 * daily. If the bar runs out, the alarm stays deleted.
 */
package com.torlebex.alarmshuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ShuffleDeleteTest extends Harness {

	@Test
	public void shufflePicksATickedSongOffTheUiThread() throws Exception {
		startMain();
		addAlarm(6, 30);
		for (int i = 1; i <= 3; i++) {
			// Three songs with paths /music/1.mp3 to /music/3.mp3 are added, all active, to give
			// the shuffle something to pick.
			AlarmsTab.database.addSong(new Songs(0, "/music/" + i + ".mp3", i, "Song " + i, i + ".mp3", "Band", "Hits", 0, 1, 1));
		}
		List<String> paths = Arrays.asList("/music/1.mp3", "/music/2.mp3", "/music/3.mp3");

		// Row 1 is the single alarm's detail row, which holds the shuffle button.
		row(1).findViewById(R.id.btnShuffle).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The work runs off the UI thread, so the test polls until the progress dialog is
		// dismissed.
		waitFor(() -> !progress.isShowing());

		AlarmDetail detail = AlarmsTab.database.getAllDetails().get(0);
		assertTrue(paths.contains(detail.getRingtone()));
		// charAt(7) is the digit after "/music/", so the name must belong to the picked path:
		// "/music/2.mp3" must give "Band - Song 2".
		assertEquals("Band - Song " + detail.getRingtone().charAt(7), detail.getRingtone_name());
		// The row is laid out again, so it has to show the stored name.
		assertEquals(detail.getRingtone_name(), ((TextView) row(1).findViewById(R.id.tvRingtone)).getText().toString());
	}

	@Test
	public void deleteShowsAnUndoBarThatAddsTheAlarmBack() {
		startMain();
		addAlarm(6, 30);
		row(1).findViewById(R.id.btnDelete).performClick();
		assertTrue(AlarmsTab.database.getAllHeaders().isEmpty());
		assertTrue(AlarmsTab.database.getAllDetails().isEmpty());
		assertTrue(scheduled().isEmpty());
		assertEquals(0, AlarmsTab.adapter.getGroupCount());
		// The bar is found by its message text anywhere under the content view.
		assertTrue(withText(content(), "Alarm deleted") != null);

		withText(content(), "Undo").performClick();
		idle();
		assertEquals(1, AlarmsTab.database.getAllHeaders().size());
		assertEquals(6, AlarmsTab.database.getAllHeaders().get(0).getHour());
		// Exactly one alarm is scheduled again, with the new header id as its PendingIntent
		// request code and interval 0, that is, one-shot.
		assertEquals(1, scheduled().size());
		assertEquals(AlarmsTab.database.getAllHeaders().get(0).getId(),
				shadowOf(scheduled().get(0).operation).getRequestCode());
		assertEquals(0L, scheduled().get(0).interval);
		assertNull(withText(content(), "Alarm deleted"));

		AlarmsTab.expandedList.expandGroup(0);
		row(1).findViewById(R.id.checkRepeate).performClick();
		// DAY_OF_WEEK % 7 maps Saturday, 7, to index 0 and Sunday to Friday to 1 to 6, so this
		// ticks today's toggle.
		row(1).findViewById(AlarmRowTest.DAY_TOGGLES[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7]).performClick();
		row(1).findViewById(R.id.btnDelete).performClick();
		withText(content(), "Undo").performClick();
		idle();
		assertEquals(2, AlarmsTab.database.getAllDetails().get(0).getDays());
		assertEquals(1, scheduled().size());
		// 86400000 ms is one day, so the restored repeating alarm is again set to repeat daily.
		assertEquals(86400000L, scheduled().get(0).interval);
		assertEquals(AlarmsTab.database.getAllHeaders().get(0).getId(),
				shadowOf(scheduled().get(0).operation).getRequestCode());

		// Row 0 is the header; its power toggle turns the alarm off and must cancel its schedule.
		row(0).findViewById(R.id.tgPowerGroup).performClick();
		assertTrue(scheduled().isEmpty());
	}

	@Test
	public void theAlarmStaysDeletedWhenTheBarRunsOut() {
		startMain();
		addAlarm(6, 30);
		row(1).findViewById(R.id.btnDelete).performClick();
		// Moves the looper clock 3 seconds, so the bar's delayed hide runs if the app's duration
		// is at most that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(withText(content(), "Alarm deleted"));
		assertTrue(AlarmsTab.database.getAllHeaders().isEmpty());
	}

	private View content() {
		// The undo bar is added to this view, so searches start here.
		return main.findViewById(android.R.id.content);
	}

	/**
	 * Depth-first search in child order that returns the first TextView with this text, or null.
	 * contentEquals compares the characters whatever CharSequence type the view holds.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
