/*
 * Keeps the single wake lock in a static field, so acquire and release can be called from
 * different components.
 */
package com.torlebex.alarmshuffle.essentials;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock from the moment a receiver fires until AlarmScreen is showing.
 */
public class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	public static void acquire(Context context) {
		// Drops any earlier lock first, so a second acquire never leaves the old lock held.
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, Constants.packageName);
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
