// Stand-in for the xUtils 2 HttpRequest used by this app: only its HttpMethod enum (GET), which
// HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET
	}
}
