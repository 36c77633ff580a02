// Stand-in for the xUtils 2 HttpUtils used by this app: send(GET, url, callback) fetches the url with
// HttpURLConnection on a shared pool of worker threads and calls the callback on the main thread,
// onSuccess with the body (UTF-8 text) or onFailure for an HTTP status of 300 or more or an I/O error.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

	private static final int TIMEOUT_MS = 15000;

	// 所有 HttpUtils 共用一个线程池
	private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "HttpUtils");
					thread.setDaemon(true);
					return thread;
				}
			});

	public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
		synchronized (POOL) {
			if (threadPoolSize > POOL.getMaximumPoolSize()) {
				POOL.setMaximumPoolSize(threadPoolSize);
				POOL.setCorePoolSize(threadPoolSize);
			} else {
				POOL.setCorePoolSize(threadPoolSize);
				POOL.setMaximumPoolSize(threadPoolSize);
			}
		}
		return this;
	}

	/**
	 * This stub returns nothing, where xUtils returns a handler that can cancel the request, and
	 * it never calls the callback's start, loading or cancel methods, only onSuccess or onFailure.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestCallBack<T> callBack) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				String error;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
					try {
						conn.setRequestMethod(method.name());
						conn.setConnectTimeout(TIMEOUT_MS);
						conn.setReadTimeout(TIMEOUT_MS);
						int code = conn.getResponseCode();
						if (code < 300) {
							body = read(conn.getInputStream());
							error = null;
						} else {
							error = code + " " + conn.getResponseMessage();
						}
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					error = e.toString();
				}
				final String result = body;
				final String msg = error;
				mainHandler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (msg == null) {
							callBack.onSuccess(new ResponseInfo<T>((T) result));
						} else {
							callBack.onFailure(new HttpException(msg), msg);
						}
					}
				});
			}
		});
	}

	// 地址里的中文和空格按 UTF-8 转义，其余字符原样发送
	private static String encode(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			if (b > ' ' && b < 0x7f)
				sb.append((char) b);
			else
				sb.append(String.format("%%%02X", b & 0xff));
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
