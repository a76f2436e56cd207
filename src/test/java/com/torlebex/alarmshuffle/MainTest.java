/*
 * Checks Main as first shown, and the settings screen its menu opens, where choosing a snooze
 * value writes straight to the default shared preferences.
 */
package com.torlebex.alarmshuffle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends Harness {

	@Test
	public void startsWithBothTabsAndTheEmptyAlarmList() {
		startMain();
		// screen brackets the selected tab, so this asserts that Alarms is selected and that the
		// empty list shows its hint.
		assertEquals("[Alarms] Songs \nNo alarms yet. Tap + to add one.", Start.screen(main));
		assertEquals(View.VISIBLE, AlarmsTab.expandedList.getEmptyView().getVisibility());
	}

	@Test
	public void settingsFromTheMenuStoresTheSnoozeChoice() {
		startMain();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.class.getName(), opened.getComponent().getClassName());

		// Robolectric records the started intent but starts nothing, so the test builds Settings
		// from that intent itself.
		Settings settings = Robolectric.buildActivity(Settings.class, opened).setup().get();
		@SuppressWarnings("deprecation")
		ListPreference snooze = (ListPreference) settings.findPreference(app.getString(R.string.snooze_key));
		// "1" is the value before any choice, and also the fallback of the read below.
		assertEquals("1", snooze.getValue());
		// ListPreference.setValue persists the value, so no dialog has to be confirmed.
		snooze.setValue("3");
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app)
				.getString(app.getString(R.string.snooze_key), "1"));
	}
}
