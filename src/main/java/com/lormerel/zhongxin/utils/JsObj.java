package com.lormerel.zhongxin.utils;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class JsObj {
	private Handler handler;

	public JsObj(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Callable from WebView JavaScript. It passes the address to the handler as message what 123.
	 */
	@JavascriptInterface
	public void returnCenter(String addr) {
		Message msg = handler.obtainMessage();
		msg.what = 123;
		msg.obj = addr;
		handler.sendMessage(msg);
	}
}
