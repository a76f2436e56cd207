/*
 * Launches the app the way the launcher does, by resolving the package's launch intent to its
 * activity class, then prints the first screen as text. screen is shared with MainTest, which
 * compares that text. The class must be Main, and the printed alarm part comes from AlarmsTab's
 * static list, so the main looper is drained before it is read.
 */
package com.torlebex.alarmshuffle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ExpandableListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the app through the manifest's launcher intent under
 * Robolectric, its host here, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Null if the package has no launcher activity, and the next line would then throw.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// The cast requires the launcher to be Main, because screen reads Main's action bar.
		Main main = (Main) Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(screen(main));
	}

	/** The tab titles, then the alarm rows or the list's empty text. */
	static String screen(Main main) {
		StringBuilder out = new StringBuilder();
		ActionBar bar = main.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			// The selected tab is bracketed and each title is followed by a space, for example
			// "[Alarms] Songs ".
			out.append(i == bar.getSelectedNavigationIndex() ? "[" + bar.getTabAt(i).getText() + "] " : bar.getTabAt(i).getText() + " ");
		}
		out.append('\n');
		// Reads AlarmsTab's static list, not one found through the Main passed in.
		ExpandableListAdapter alarms = AlarmsTab.expandedList.getExpandableListAdapter();
		if (alarms.getGroupCount() == 0) {
			// The empty text is printed only when there are no alarms; the empty view must be a
			// TextView.
			out.append(((android.widget.TextView) AlarmsTab.expandedList.getEmptyView()).getText());
		}
		for (int i = 0; i < alarms.getGroupCount(); i++) {
			AlarmHeader header = (AlarmHeader) alarms.getGroup(i);
			// Each alarm's first child is taken as its detail.
			AlarmDetail detail = (AlarmDetail) alarms.getChild(i, 0);
			// " on  " and " off " have the same width, so the names line up. A label is added
			// after two spaces only when it is not null.
			out.append(header.getFull_time()).append(header.getOn() == 1 ? " on  " : " off ")
					.append(detail.getRingtone_name()).append(detail.getLabel() == null ? "" : "  " + detail.getLabel()).append('\n');
		}
		return out.toString();
	}
}
