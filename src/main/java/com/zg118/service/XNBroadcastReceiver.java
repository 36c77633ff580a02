package com.zg118.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by XNService for system broadcasts (time tick, screen, network, ...); each one asks
 * XNService to start again, which reconnects from the saved login.
 */
class XNBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, XNService.class));
	}
}
