/*
 * Rings one alarm full-screen over the lock screen and then ends it. onCreate either sends the
 * user back to Main when the database reports no active receiver, or loads the alarm's AlarmDetail
 * by the id in the bundle. In that case it starts the alarm's sound and the Kronometre countdown
 * that ramps up the alarm volume, and vibrates if that setting is on. The alarm ends through
 * closeAlarm, reached from the release button, the snooze button, the countdown finishing or an
 * accelerometer shake. Each path stops sound and vibration, may schedule a SnoozeReceiver
 * broadcast through createSnooze, and finishes the activity.
 */
package com.torlebex.alarmshuffle;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torlebex.alarmshuffle.essentials.Constants;
import com.torlebex.alarmshuffle.essentials.WakeLocker;
import com.torlebex.alarmshuffle.receivers.SnoozeReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmScreen extends Activity implements View.OnClickListener,
		SensorEventListener {

	private SQLHelper database;
	private Notify notify;
	private Vibrator vib;
	private MediaPlayer mPlayer;
	private TextView tvTime, tvShake;
	private Button btnRelase, btnSnooze;
	private AlarmDetail detail;
	private Kronometre mpStopper;
	private AlarmManager alarManager;
	private SharedPreferences settings_sp;
	private Intent newIntent;
	private Bundle bundle;
	private PendingIntent pIntent;
	private int api;
	private Window window;
	/**
	 * Volume level as a float that Kronometre raises by 0.5 each tick, so the integer stream
	 * volume goes up one step every two ticks.
	 */
	private float volume = 0;
	private int maxVolume;
	private SensorManager sensorManager;
	/**
	 * Last accepted accelerometer reading. It starts at zero, so the first reading only seeds
	 * these values and lastUpdate.
	 */
	private float last_x, last_y, last_z;
	private long lastUpdate = 0;
	private RingtoneCreater ringtoneCreater;
	private SimpleDateFormat dateFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm_screen);

		api = Build.VERSION.SDK_INT;

		database = new SQLHelper(this);

		// When getReceiver is false there is no alarm to ring, so the activity hands over to Main
		// with CLEAR_TOP and finishes without touching the player or sensors.
		if (!database.getReceiver()) {
			database.deActivateReceiver();

			Intent newIntent = new Intent(AlarmScreen.this, Main.class);

			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(newIntent);
			finish();

		} else {

			settings_sp = PreferenceManager.getDefaultSharedPreferences(this);

			ringtoneCreater = new RingtoneCreater(this);

			notify = new Notify(this);
			vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

			bundle = getIntent().getExtras();

			btnRelase = (Button) findViewById(R.id.btnRelase);
			btnRelase.setOnClickListener(this);

			btnSnooze = (Button) findViewById(R.id.btnSnooze);
			btnSnooze.setOnClickListener(this);

			// Snooze setting "0" hides the snooze button, and the same value stops the timer and
			// shake paths from snoozing in closeAlarm.
			if (settings_sp.getString(getResources().getString(R.string.snooze_key), "1").equals(
					"0")) {

				btnSnooze.setVisibility(View.GONE);

			}

			tvTime = (TextView) findViewById(R.id.tvTime);
			// Index 0 of Constants.timeFormat is used on 24-hour devices and index 3 otherwise.
			if (DateFormat.is24HourFormat(this)) {

				dateFormat = new SimpleDateFormat(Constants.timeFormat[0]);

			} else {

				dateFormat = new SimpleDateFormat(Constants.timeFormat[3]);

			}
			tvTime.setText(dateFormat.format(Calendar.getInstance().getTime()));

			tvShake = (TextView) findViewById(R.id.tvShake);
			if (!settings_sp.getBoolean(getResources().getString(R.string.shake_key), true)) {

				tvShake.setVisibility(View.GONE);

			}

			// The window flags set in onAttachedToWindow keep the screen on, so the WakeLocker
			// lock is released once this screen is built.
			WakeLocker.release();

			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Kronometre ramps the alarm stream up toward this maximum.
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

			mpStopper = new Kronometre(Constants.startTime, Constants.interval);
			detail = database.getSingleDetail(bundle.getInt(Constants.bundleName));

			try {

				// A ringtone equal to the rooster string plays the bundled raw tone, looping. Any
				// other value is passed to setDataSource as a path.
				if (detail.getRingtone().equals(getResources().getString(R.string.rooster))) {

					mPlayer.release();
					mPlayer = MediaPlayer.create(this, R.raw.elegant_ringtone);
					mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					mPlayer.setLooping(true);

				} else {

					mPlayer.setDataSource(detail.getRingtone());

				}

			} catch (Exception e) {
				Log.e("HATAtvTime1", String.valueOf(e.getMessage()));
				// A song that can't be read rings with the built-in tone instead.
				mPlayer.release();
				mPlayer = MediaPlayer.create(this, R.raw.elegant_ringtone);
				mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mPlayer.setLooping(true);
			}

			try {

				mPlayer.prepare();

				// Songs shorter than half_minute loop; longer ones play once.
				if (mPlayer.getDuration() < Constants.half_minute) {

					mPlayer.setLooping(true);

				}

			} catch (Exception e) {

				Log.e("HATA2", String.valueOf(e.getMessage()));

			}

			mPlayer.start();

			// The countdown runs alongside the sound, and when it ends onFinish closes the alarm
			// as type 2.
			mpStopper.start();

			notify.cancelNotify();

			// Vibration stays off unless the vibrate setting was turned on.
			if (settings_sp.getBoolean(getResources().getString(R.string.vibrate_key), false)) {

				vibrate();

			}

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Snooze maps to closing type 1 and release maps to type 0.
		case R.id.btnSnooze:

			closeAlarm(1);
			break;

		case R.id.btnRelase:

			closeAlarm(0);
			break;

		}

	}

	public void createSnooze() {

		int snooze_min = 0;

		String snooze_setting = settings_sp.getString(getResources().getString(R.string.snooze_key),
				"1");

		// Maps the snooze setting to minutes: "1" is 3, "2" is 5 and "3" is 10. Any other value,
		// including "0", leaves 0.
		if (snooze_setting.equals("1")) {

			snooze_min = 3;

		} else if (snooze_setting.equals("2")) {

			snooze_min = 5;

		} else if (snooze_setting.equals("3")) {

			snooze_min = 10;

		}

		alarManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		newIntent = new Intent(this, SnoozeReceiver.class);
		newIntent.putExtra("id", detail.getGroup_ID());
		// The alarm group id is the request code, so a new snooze for the same group matches the
		// earlier PendingIntent, and AlarmManager.set replaces that snooze instead of adding one.
		pIntent = PendingIntent.getBroadcast(this, detail.getGroup_ID(), newIntent, 0);

		Calendar cal = Calendar.getInstance();
		// Calendar is lenient, so minute overflow rolls into the hour. At 10:58 with 5 minutes,
		// MINUTE becomes 63 and the time normalizes to 11:03.
		cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + snooze_min);

		alarManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);

		Toast.makeText(
				this,
				getResources().getString(R.string.snooze_created) + " " + snooze_min
						+ " " + getResources().getString(R.string.snooze_created2),
				Toast.LENGTH_LONG).show();

	}

	@Override
	public void onAttachedToWindow() {

		window = getWindow();
		// Lets the alarm show over the keyguard, dismiss it, turn the screen on and keep it on
		// while ringing.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON

				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onAttachedToWindow();
	}

	@Override
	public void onBackPressed() {

		// Back is ignored, so the alarm can only end through closeAlarm.
		return;

	}

	public void vibrate() {

		// The pattern waits 0 ms, vibrates for vibrate_time and pauses for vibrate_wait. Repeat
		// index 0 loops the whole pattern until vib.cancel in closeAlarm.
		long[] pattern = { 0, Constants.vibrate_time, Constants.vibrate_wait };

		vib.vibrate(pattern, 0);

	}

	/**
	 * Counts down from Constants.startTime in steps of Constants.interval, raising the alarm
	 * stream volume on each tick and closing the alarm when time runs out.
	 */
	private class Kronometre extends CountDownTimer {
		private AudioManager audioManager;

		private Kronometre(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Worked for maxVolume 7: ticks take volume to 0.5, 1.0, 1.5, 2.0 and so on up to 7.0,
			// setting the stream to 0, 1, 1, 2 and so on up to 7. At 7.0 and 7.5 the first branch
			// sets full volume, and from 8.0 on neither branch runs.
			if ((int) volume == maxVolume) {

				audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
						audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);

				volume += 0.5f;

			} else if ((int) volume < maxVolume) {

				volume += 0.5f;

				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) volume, 0);

			}

		}

		@Override
		public void onFinish() {

			// Type 2 leaves mpStopper uncancelled because it has already finished, and it snoozes
			// unless snoozing is turned off.
			closeAlarm(2);

		}

	}

	@Override
	protected void onPause() {

		// Each pause stores the ringtone and name that RingtoneCreater returns at that moment into
		// this alarm's detail and saves it with afterRanged.
		detail.setRingtone(ringtoneCreater.getRingtone());
		detail.setRingtone_name(ringtoneCreater.getRingtoneName());
		database.afterRanged(detail);
		super.onPause();
		// Shake listening runs only while the screen is in front, and onResume registers it again.
		sensorManager.unregisterListener(this);

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Registers only when the shake setting is on, which is also when tvShake stays visible.
		if (settings_sp.getBoolean(getResources().getString(R.string.shake_key), true)) {

			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);

		}

	}

	/**
	 * The player is released and cleared on the first call, also after a song that played once
	 * has ended, so a second call, e.g. a shake after a button press, does nothing. Release (0)
	 * never snoozes. Snooze (1) always does. Timer (2) and shake (3) snooze unless the snooze
	 * setting is "0".
	 */
	public void closeAlarm(int closingType) {

		// closingType
		// 0 Relase Button
		// 1 Snooze Button
		// 2 Timer Finished
		// 3 Shake

		try {

			// Clearing mPlayer marks the alarm as closed for any later call.
			if (mPlayer != null) {

				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
				vib.cancel();
				// deActivateReceiver is the same call onCreate makes when getReceiver is false.
				database.deActivateReceiver();
				if (closingType != 2) {

					mpStopper.cancel();

				}

				if (closingType == 1

						|| (closingType == 2 && !settings_sp.getString(getResources().getString(R.string.snooze_key), "1")
								.equals("0"))

						|| (closingType == 3 && !settings_sp.getString(getResources().getString(R.string.snooze_key), "1")
								.equals("0"))) {

					// A failing createSnooze is only logged, so finish still runs below.
					try {

						createSnooze();

					} catch (Exception e) {

						Log.e("SNOOZE HATA", e.getMessage());

					}

				}

				finish();

			}

		} catch (Exception e) {

			// If stopping or releasing the player throws, the same cleanup, snooze choice and
			// finish still run, so the screen does not stay open.
			vib.cancel();
			database.deActivateReceiver();

			if (closingType != 2) {

				mpStopper.cancel();

			}

			if (closingType == 1

					|| (closingType == 2 && !settings_sp.getString(getResources().getString(R.string.snooze_key), "1")
							.equals("0"))

					|| (closingType == 3 && !settings_sp.getString(getResources().getString(R.string.snooze_key), "1")
							.equals("0"))) {

				try {

					createSnooze();

				} catch (Exception e1) {

					Log.e("SNOOZE HATA", e1.getMessage());

				}

			}

			finish();

		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			long curTime = System.currentTimeMillis();

			// Readings that arrive within invoke_time ms of the last accepted one are dropped,
			// which also limits how often closeAlarm can be reached.
			if ((curTime - lastUpdate) > Constants.invoke_time) {

				long diffTime = (curTime - lastUpdate);
				lastUpdate = curTime;

				// Speed is the change in the sum of the three axes per ms, times 10000. For
				// example, a sum change of 3 over 100 ms gives 300, which is then compared with
				// shake_threshold.
				float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

				if (speed > Constants.shake_threshold) {

					closeAlarm(3);

				}

				last_x = x;
				last_y = y;
				last_z = z;

			}

		}

	}

	/**
	 * Accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

}
