/*
 * A started service that sets a repeating wakeup alarm to broadcast to AlarmReceiver; it keeps no
 * state of its own.
 */
package com.zg118.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Keep-alive: schedules a repeating alarm that fires AlarmReceiver, which starts XNService.
 */
public class MyService extends Service {
	private static final long INTERVAL = 60 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AlarmManager tmpAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The same request code and target give the same PendingIntent, so each start replaces the
		// earlier alarm instead of adding another.
		PendingIntent tmpPending = PendingIntent.getBroadcast(this, 0,
				new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		// Elapsed-time wakeup: it fires while the device sleeps, first one interval from now.
		tmpAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, tmpPending);
		return START_STICKY;
	}
}
