/*
 * Keeps the CPU awake through AlarmAlertWakeLock when an alarm broadcast arrives, then starts
 * XNService so it can reconnect its socket.
 */
package com.zg118.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("vivi", "myse-闹钟 ");
		AlarmAlertWakeLock.acquireCpuWakeLock(context);
		Intent tmpIntent = new Intent(context, XNService.class);
		context.startService(tmpIntent);
	}
	
}
