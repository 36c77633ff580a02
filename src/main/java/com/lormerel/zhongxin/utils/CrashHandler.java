/*
 * Puts a crash logger in front of whichever default uncaught-exception handler was installed
 * before. init must run with a context before any crash, because saveCrashInfo uses it to find the
 * files directory; init then remembers the previous handler and installs the singleton. On a crash
 * the stack trace is written to a timestamped file first, and only then does the previous handler,
 * if there is one, run.
 */
package com.lormerel.zhongxin.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把崩溃的堆栈保存到应用的 files/crash 目录，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own successor.
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		// With no previous handler, the method returns once the file is written.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存崩溃信息到文件
	 */
	private void saveCrashInfo(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.println("thread: " + thread.getName());
		ex.printStackTrace(printWriter);
		printWriter.close();
		try {
			File dir = new File(context.getFilesDir(), "crash");
			dir.mkdirs();
			// Millisecond precision in the name keeps two crashes within the same second from
			// writing to the same file.
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
			File file = new File(dir, "crash-" + time + ".log");
			FileOutputStream out = new FileOutputStream(file);
			out.write(writer.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "save crash info failed", e);
		}
	}
}
