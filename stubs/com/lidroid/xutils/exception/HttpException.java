// Stand-in for the xUtils 2 HttpException used by this app: the failure HttpUtils hands to
// RequestCallBack.onFailure (the app also throws its own with a message).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}
}
