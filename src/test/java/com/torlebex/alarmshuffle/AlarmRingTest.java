/*
 * Fires an alarm set for the current minute and checks the ringing screen: sound, vibration,
 * rising volume, the Release and Snooze buttons, the snooze timer, shake to snooze, weekday
 * filtering and the snooze alarm. Each test adds the alarm in alarmAtThisMinute. fire then sends
 * the scheduled PendingIntent for BroadReceiver or SnoozeReceiver, follows the started intent and
 * builds AlarmScreen from it. Every MediaPlayer created is collected in players, so the last one
 * belongs to the screen just opened.
 */
package com.torlebex.alarmshuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.torlebex.alarmshuffle.receivers.BroadReceiver;
import com.torlebex.alarmshuffle.receivers.SnoozeReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmRingTest extends Harness {

	/**
	 * Filled by the ShadowMediaPlayer create listener; the last entry belongs to the most recent
	 * ring.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	/**
	 * Controller of the latest AlarmScreen, kept so that a test can drive its lifecycle, for
	 * example pausing it.
	 */
	private ActivityController<AlarmScreen> ringing;

	@Before
	public void alarmAtThisMinute() throws Exception {
		// Add and fire within one minute.
		int second = Calendar.getInstance().get(Calendar.SECOND);
		// From second 55 on, waits until second 1 of the next minute: at second 57 it sleeps (61 -
		// 57) = 4 s, leaving most of a minute to add the alarm and fire it.
		if (second >= 55) {
			Thread.sleep((61 - second) * 1000L);
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		startMain();
		Calendar now = Calendar.getInstance();
		addAlarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}

	private ShadowAlarmManager.ScheduledAlarm scheduledFor(Class<?> receiver) {
		// Returns the first scheduled alarm whose intent targets the given receiver, or null when
		// none does.
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				return alarm;
			}
		}
		return null;
	}

	/** The host sends the alarm's PendingIntent; returns the screen the receiver started, if any. */
	private AlarmScreen fire(Class<?> receiver) throws PendingIntent.CanceledException {
		scheduledFor(receiver).operation.send();
		idle();
		// A receiver that decides not to ring starts no activity, so fire returns null; the
		// weekday test relies on this.
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started == null) {
			return null;
		}
		assertEquals(AlarmScreen.class.getName(), started.getComponent().getClassName());
		// The screen must be told which alarm rang; using -1 as the default makes a missing grupID
		// extra fail the check.
		assertEquals(AlarmsTab.database.getAllHeaders().get(0).getId(), started.getIntExtra("grupID", -1));
		ringing = Robolectric.buildActivity(AlarmScreen.class, started).setup();
		return ringing.get();
	}

	private void setting(int key, String value) {
		// commit writes the value at once, so the screen reads it when it is built.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), value).commit();
	}

	private void assertSnoozedFor(int minutes) {
		ShadowAlarmManager.ScheduledAlarm snooze = scheduledFor(SnoozeReceiver.class);
		// Allows 5 s between the snooze trigger and now plus the given minutes, to absorb the time
		// the test itself takes.
		assertTrue(Math.abs(snooze.triggerAtTime - System.currentTimeMillis() - minutes * 60000L) < 5000);
		assertEquals("Snoozed for " + minutes + " minutes.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ringsAtTheAlarmsMinuteAndReleaseEndsIt() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.vibrate_key), true).commit();
		// The vibrate setting was turned on just before firing, so the screen reads it when it
		// starts.
		AlarmScreen screen = fire(BroadReceiver.class);
		// The receiver made a wake lock, and that lock is no longer held once the screen is up.
		assertTrue(ShadowPowerManager.getLatestWakeLock() != null);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		MediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isPlaying());
		assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(new java.text.SimpleDateFormat(DateFormat.is24HourFormat(app) ? "HH:mm" : "hh:mm a")
				.format(Calendar.getInstance().getTime()), ((TextView) screen.findViewById(R.id.tvTime)).getText().toString());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The volume is sampled after 2.1 s and must be exactly one step louder 2 s later, so the
		// screen raises the alarm stream over time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		int volume = audio.getStreamVolume(AudioManager.STREAM_ALARM);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_ALARM));

		// Back does not dismiss a ringing alarm.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());

		// The song is added before Release so that the shuffle which follows has it to store as
		// the next ringtone.
		AlarmsTab.database.addSong(new Songs(0, "/music/next.mp3", 7, "Next", "next.mp3", "Band", "Hits", 0, 1, 1));
		screen.findViewById(R.id.btnRelase).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(player.isPlaying());
		// Release leaves no snooze alarm behind.
		assertNull(scheduledFor(SnoozeReceiver.class));
		// The one-off alarm's on flag and its new ringtone are read after pause, once the screen
		// has written them.
		ringing.pause();
		assertEquals(0, AlarmsTab.database.getAllHeaders().get(0).getOn());
		assertEquals("/music/next.mp3", AlarmsTab.database.getAllDetails().get(0).getRingtone());

		// Opened again without the receiver, it hands over to Main.
		AlarmScreen stray = Robolectric.buildActivity(AlarmScreen.class, new Intent(app, AlarmScreen.class)).create().get();
		assertTrue(stray.isFinishing());
		assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLongSongThatEndedOrASongThatIsGoneStillRingsAndReleases() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.vibrate_key), true).commit();
		// Points the alarm at a path whose playback ShadowMediaPlayer makes fail with an
		// IOException.
		AlarmDetail detail = AlarmsTab.database.getAllDetails().get(0);
		detail.setRingtone("/music/gone.mp3");
		AlarmsTab.database.updateAlarmDetail(detail);
		ShadowMediaPlayer.addException(DataSource.toDataSource("/music/gone.mp3"), new IOException("gone"));
		AlarmScreen screen = fire(BroadReceiver.class);
		MediaPlayer player = players.get(players.size() - 1);
		// Even then a player plays and loops, so the alarm still sounds.
		assertTrue(player.isPlaying() && player.isLooping());
		screen.findViewById(R.id.btnRelase).performClick();
		assertTrue(screen.isFinishing());

		// A song of 30 s or more plays once; Release still ends the alarm after it.
		detail.setRingtone("/music/long.mp3");
		AlarmsTab.database.updateAlarmDetail(detail);
		// Every source now reports 40000 ms, which is 40 s and so at or above the 30 s bound in
		// the comment above.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(40000, 0));
		screen = fire(BroadReceiver.class);
		player = players.get(players.size() - 1);
		// Idling 41 s lets the 40 s song run out without looping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
		assertFalse(player.isPlaying());
		screen.findViewById(R.id.btnRelase).performClick();
		assertTrue(screen.isFinishing());
		// Release also stops the vibration.
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void aRepeatingAlarmRingsOnlyOnItsWeekdays() throws Exception {
		// Calendar numbers Sunday as 1, so index 0 in toggles is Sunday; on Saturday, today is 6
		// and (6 + 1) % 7 = 0 picks Sunday as tomorrow.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		int[] toggles = {R.id.tgSunday, R.id.tgMonday, R.id.tgTuesday, R.id.tgWednesday, R.id.tgThursday,
				R.id.tgFriday, R.id.tgSaturday};
		// Ticking repeat ticks today as well; the next two clicks add tomorrow and remove today,
		// so the alarm rings only tomorrow and firing now opens no screen.
		row(1).findViewById(R.id.checkRepeate).performClick();
		row(1).findViewById(toggles[(today + 1) % 7]).performClick();
		row(1).findViewById(toggles[today]).performClick();
		assertNull(fire(BroadReceiver.class));

		// With today ticked again, the same alarm rings.
		row(1).findViewById(toggles[today]).performClick();
		assertTrue(fire(BroadReceiver.class) != null);
	}

	@Test
	public void snoozeButtonTimerAndShakeSetTheSnoozeAlarm() throws Exception {
		// The test expects setting 2 to snooze for 5 minutes, setting 1 for 3 minutes and setting
		// 3 for 10 minutes.
		setting(R.string.snooze_key, "2");
		AlarmScreen screen = fire(BroadReceiver.class);
		screen.findViewById(R.id.btnSnooze).performClick();
		assertTrue(screen.isFinishing());
		assertSnoozedFor(5);

		setting(R.string.snooze_key, "1");
		screen = fire(BroadReceiver.class);
		// When nobody answers for 61 s, the screen times out and snoozes by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(screen.isFinishing());
		assertSnoozedFor(3);

		setting(R.string.snooze_key, "3");
		screen = fire(BroadReceiver.class);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9}).build());
		// Real time and the main looper both move on 250 ms between the two readings, so the
		// second reading, far stronger on two axes, counts as a shake.
		Thread.sleep(250);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {20, 20, 9}).build());
		assertTrue(screen.isFinishing());
		assertSnoozedFor(10);

		// Snooze off: no button, and the timer only ends the ringing.
		setting(R.string.snooze_key, "0");
		// Removes the snooze alarm left by the shake above; otherwise the final check would find
		// it.
		AlarmsTab.alarmCreater.cancelSnooze(AlarmsTab.database.getAllHeaders().get(0));
		screen = fire(BroadReceiver.class);
		assertEquals(View.GONE, screen.findViewById(R.id.btnSnooze).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(screen.isFinishing());
		// With snooze off, the timeout ends the ringing without scheduling a snooze.
		assertNull(scheduledFor(SnoozeReceiver.class));
	}

	@Test
	public void theSnoozeAlarmOpensTheAlarmScreenAgain() throws Exception {
		// Snoozing schedules the SnoozeReceiver alarm that is fired next.
		fire(BroadReceiver.class).findViewById(R.id.btnSnooze).performClick();
		AlarmScreen again = fire(SnoozeReceiver.class);
		assertTrue(players.get(players.size() - 1).isPlaying());
		assertFalse(again.isFinishing());
	}
}
