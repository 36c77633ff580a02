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
	 * Callable from WebView JavaScript. It passes the address to the handler as message what
	 * WebUtils.MSG_GET_ADDRESS.
	 */
	@JavascriptInterface
	public void returnCenter(String addr) {
		Message msg = handler.obtainMessage();
		msg.what = WebUtils.MSG_GET_ADDRESS;
		msg.obj = addr;
		handler.sendMessage(msg);
	}
}
