package com.zg118.service;

import android.content.Context;
import android.os.PowerManager;

/**
 * The CPU wake lock AlarmReceiver takes: a partial lock that ends by itself after TIMEOUT.
 */
class AlarmAlertWakeLock {
	private static final long TIMEOUT = 10 * 1000;
	private static PowerManager.WakeLock sCpuWakeLock = null;

	static synchronized void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zg118:AlarmAlertWakeLock");
			sCpuWakeLock.setReferenceCounted(false);
		}
		sCpuWakeLock.acquire(TIMEOUT);
	}
}
