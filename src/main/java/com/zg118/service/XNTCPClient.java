package com.zg118.service;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.lormerel.zhongxin.entity.User;
import com.lormerel.zhongxin.utils.LoginUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection to the push server: the host of the platform the user logged in to (the saved
 * login's serviceUrl) on PORT. Each connection runs on its own thread, which posts 3004 when
 * connected, 10003 with an XNFramePacket for every frame received and 3005 when it ends.
 * Frames are written by one sender thread.
 */
public class XNTCPClient {
	public static final String TAG = "XNTCPClient";
	public static final int PORT = 7799;
	private static final int CONNECT_TIMEOUT = 10000;

	private Handler mHandler;
	private Connection mConnection = null;
	private ExecutorService mSender = Executors.newSingleThreadExecutor();

	public XNTCPClient(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Does nothing while a connection lives or is being made.
	 */
	public synchronized void StartSocket() {
		if (mConnection != null)
			return;
		mConnection = new Connection();
		new Thread(mConnection, TAG).start();
	}

	/**
	 * Closes the current connection without waiting for its thread; a StartSocket right after
	 * opens a new one.
	 */
	public synchronized void StopSocket() {
		if (mConnection != null) {
			mConnection.close();
			mConnection = null;
		}
	}

	/**
	 * Queues a whole frame for the current connection; dropped when not connected.
	 */
	public void SendData(final byte[] aFrame) {
		final Connection tmpConnection;
		synchronized (this) {
			tmpConnection = mConnection;
		}
		if (tmpConnection == null)
			return;
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				tmpConnection.write(aFrame);
			}
		});
	}

	private synchronized void ended(Connection aConnection) {
		if (mConnection == aConnection)
			mConnection = null;
	}

	private class Connection implements Runnable {
		private final Socket mSocket = new Socket();
		private volatile OutputStream mOut = null;
		private volatile boolean mStopped = false;

		@Override
		public void run() {
			try {
				User tmpUser = LoginUtils.getLastLogin(XNService.getService());
				String tmpHost = tmpUser == null ? null : Uri.parse(tmpUser.getServiceUrl()).getHost();
				if (tmpHost == null)
					throw new IOException("no push host");
				mSocket.connect(new InetSocketAddress(tmpHost, PORT), CONNECT_TIMEOUT);
				DataInputStream tmpIn = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
				mOut = mSocket.getOutputStream();
				mHandler.obtainMessage(3004).sendToTarget();
				try {
					XNService.getService().OnStartConnect();
				} catch (Exception e) {
					Log.d(TAG, "OnStartConnect: " + e);
				}
				while (!mStopped) {
					int tmpLength = tmpIn.readInt();
					if (tmpLength < 8 || tmpLength > XNFrameManager.MAX_LENGTH)
						throw new IOException("bad frame length " + tmpLength);
					byte[] tmpFrame = new byte[tmpLength];
					tmpIn.readFully(tmpFrame);
					mHandler.obtainMessage(10003, XNFrameManager.ParseFrame(tmpFrame)).sendToTarget();
				}
			} catch (Exception e) {
				Log.d(TAG, "connection ended: " + e);
			} finally {
				close();
				ended(this);
				mHandler.obtainMessage(3005).sendToTarget();
			}
		}

		void write(byte[] aFrame) {
			OutputStream tmpOut = mOut;
			if (mStopped || tmpOut == null)
				return;
			try {
				tmpOut.write(aFrame);
				tmpOut.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			mStopped = true;
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}
	}
}
