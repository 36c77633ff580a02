/*
 * Uses each posted or removed notification as a trigger to keep background work running: it binds
 * XNService through the connection held by XNGlobal, starts MyService and runs XNGlobal's
 * UserLogin. Both callbacks take the same three steps.
 */
package com.lormerel.zhongxin.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.zg118.service.MyService;
import com.zg118.service.XNService;

@SuppressLint("NewApi")
public class NotificationCollectorService extends NotificationListenerService {
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// 绑定后台服务
		Intent service = new Intent(this, XNService.class);
		// BIND_AUTO_CREATE creates XNService if it is not running, and a new bind call is made for
		// every notification.
		bindService(service, XNGlobal.getXNGlobal().getConnection(), Context.BIND_AUTO_CREATE);

		// 开启推送服务
		Intent service1 = new Intent(this, MyService.class);
		startService(service1);

		XNGlobal.getXNGlobal().UserLogin(this);

		Log.i("zpf", "open-----" + sbn.toString());
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		// 绑定后台服务
		Intent service = new Intent(this, XNService.class);
		bindService(service, XNGlobal.getXNGlobal().getConnection(), Context.BIND_AUTO_CREATE);

		Log.i("zpf", "shut-----" + sbn.toString());

		// 开启推送服务
		Intent service1 = new Intent(this, MyService.class);
		startService(service1);
		XNGlobal.getXNGlobal().UserLogin(this);
	}
}
