package com.lormerel.zhongxin.net.net;

import android.content.Context;

import com.lormerel.zhongxin.utils.XNGlobal;

/**
 * 同步 GET 请求，由 XNGlobal.getWebData 完成。requestSyncCall blocks, so it runs off the main
 * thread; it returns the body text, or "" when the request fails.
 */
public class ApiConnection {

	private final String url;

	private ApiConnection(String url) {
		this.url = url;
	}

	public static ApiConnection createGET(Context context, String url) {
		return new ApiConnection(url);
	}

	public String requestSyncCall() {
		return XNGlobal.getWebData(url);
	}
}
