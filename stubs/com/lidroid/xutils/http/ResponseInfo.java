// Stand-in for the xUtils 2 ResponseInfo used by this app: the answer HttpUtils hands to
// RequestCallBack.onSuccess, the body text in the public field result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
