/*
 * Runs the update flow across three threads: checkUpdate blocks on the caller's worker thread,
 * then hands its result to mHandler, which is bound to the main looper; the download streams on a
 * new thread and reports back through mHandler messages. downloadUrl is set on the main thread
 * before the download thread starts. mProgress and mDownloadDialog exist before the first message
 * arrives, and apkFile is set before DOWNLOAD_FINISH is sent. cancelUpdate is the one flag the UI
 * writes while the worker reads it, hence volatile.
 */
package com.lormerel.zhongxin.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.showcar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在线升级。The constructor runs on the UI thread; checkUpdate runs on the caller's worker thread
 * and asks XNGlobal.chkServerVer for the download address. Callbacks and dialogs run on the main
 * thread: no newer version gives noNewVisible; a newer one shows a dialog, and "update" downloads
 * the file with a progress dialog and opens it to install. checkCompeleted comes last.
 */
public class XNUpdateManager {

	/**
	 * Message codes from downloadApk to mHandler: DOWNLOAD carries the percent (0 to 100) in arg1,
	 * while FINISH and FAIL carry nothing.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private Context mContext;
	private Handler mHandler;
	private UpdateVision updateVision;
	/** 下载地址 */
	private String downloadUrl;
	/**
	 * Set by downloadApk before it reads any bytes; installApk reads it only after
	 * DOWNLOAD_FINISH, so by then it names the completed file.
	 */
	private File apkFile;
	/** 取消下载 */
	private volatile boolean cancelUpdate = false;
	/**
	 * Both are created in showDownloadDialog before the download thread starts, so the Handler
	 * cases that use them never see null.
	 */
	private ProgressBar mProgress;
	private AlertDialog mDownloadDialog;

	/**
	 * Called on the main thread. For "update" the order is update, checkCompeleted, then the
	 * download dialog, so checkCompeleted fires before the download begins.
	 */
	public interface UpdateVision {
		/** 选择了更新 */
		void update();

		/** 没有新版本 */
		void noNewVisible();

		/** 选择了稍后更新 */
		void cancelUpdate();

		/** 检查结束 */
		void checkCompeleted();
	}

	public XNUpdateManager(Context context) {
		this.mContext = context;
		// Bound to the main looper rather than the constructing thread's, so messages posted from
		// the download thread touch views on the UI thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWNLOAD:
					mProgress.setProgress(msg.arg1);
					break;
				case DOWNLOAD_FINISH:
					mDownloadDialog.dismiss();
					installApk();
					break;
				case DOWNLOAD_FAIL:
					mDownloadDialog.dismiss();
					// A user cancel also ends in DOWNLOAD_FAIL; the toast is shown only when the
					// download failed on its own.
					if (!cancelUpdate) {
						Toast.makeText(mContext, R.string.download_faield, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	public void setUpdateVision(UpdateVision updateVision) {
		this.updateVision = updateVision;
	}

	/**
	 * 检查更新。Blocking: call it off the main thread.
	 */
	public void checkUpdate() {
		// Blocks on the network. An empty or null address means no newer version.
		final String addr = XNGlobal.chkServerVer();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(addr)) {
					if (updateVision != null) {
						updateVision.noNewVisible();
					}
					checkCompeleted();
				} else {
					downloadUrl = addr;
					showNoticeDialog();
				}
			}
		});
	}

	private void checkCompeleted() {
		if (updateVision != null) {
			updateVision.checkCompeleted();
		}
	}

	/**
	 * 发现新版本的对话框
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setCancelable(false);
		// This button downloads: it dismisses the notice, runs the callbacks, then opens the
		// progress dialog.
		builder.setPositiveButton(R.string.soft_update_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (updateVision != null) {
					updateVision.update();
				}
				checkCompeleted();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (updateVision != null) {
					updateVision.cancelUpdate();
				}
				checkCompeleted();
			}
		});
		builder.create().show();
	}

	/**
	 * 下载进度对话框，取消时停止下载
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The worker checks the flag before each read, so it stops after the current
				// buffer, deletes the partial file and sends DOWNLOAD_FAIL.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// Started only after the dialog is shown, so mProgress exists when the first DOWNLOAD
		// message is handled.
		new Thread() {
			@Override
			public void run() {
				downloadApk();
			}
		}.start();
	}

	/**
	 * 下载文件，在工作线程中执行
	 */
	private void downloadApk() {
		try {
			// getExternalFilesDir returns null when external storage is unavailable; the internal
			// files directory is then used.
			File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (dir == null) {
				dir = mContext.getFilesDir();
			}
			dir.mkdirs();
			// The last path segment names the file, e.g. a path ending in /app.apk gives app.apk;
			// a URL with no path gives update.apk.
			String name = Uri.parse(downloadUrl).getLastPathSegment();
			apkFile = new File(dir, TextUtils.isEmpty(name) ? "update.apk" : name);
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.connect();
			// This is -1 when the server sends no Content-Length; no progress messages are sent
			// then, and the bar stays at 0.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			int count = 0;
			byte[] buf = new byte[1024];
			int numread;
			while (!cancelUpdate && (numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				count += numread;
				if (length > 0) {
					// The long multiply keeps count * 100 from overflowing int past about 21 MB.
					// Example: 512000 of 2048000 bytes gives 25.
					mHandler.obtainMessage(DOWNLOAD, (int) (count * 100L / length), 0).sendToTarget();
				}
			}
			fos.close();
			is.close();
			if (cancelUpdate) {
				apkFile.delete();
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			} else {
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
		}
	}

	/**
	 * 打开下载的文件进行安装
	 */
	private void installApk() {
		if (apkFile == null || !apkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type hands the file to the system installer; NEW_TASK is needed
		// when mContext is not an Activity.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
