/*
 * Runs a background service that bridges bound clients and a TCP connection. Clients send
 * Messenger messages to mHandler, which stores app and login settings in the "zg118" preferences,
 * starts or stops XNTCPClient, and turns outgoing data into frames through XNFrameManager.
 * Incoming frames reach the same handler as what 10003 and are forwarded to the last client that
 * supplied a replyTo; chat text is also broadcast and passed to a static listener. onCreate must
 * run first, since it builds the messenger, TCP client and frame manager and publishes the
 * instance that getService and getTCPClient return.
 */
package com.zg118.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class XNService extends IntentService {
	/**
	 * Binding clients get a Messenger over mHandler, so every request arrives as a Message on the
	 * main looper; mServiceMsgr stays null until onCreate has run.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mServiceMsgr.getBinder();
	}

	public static final String TAG = "XNService";

	/**
	 * Holds the running instance from onCreate onward; getService returns null before that.
	 */
	private static XNService mSingleton = null;
	public static final int CONST_APP_REGSOCKET = 10000;
	public static final int CONST_APP_UNREGSOCKET = 10001;
	public static final int CONST_APP_SENDMESSAGE = 10002;

	public static final int CONST_APP_REGUSER = 10004;
	public static final int CONST_APP_UNREGUSER = 10005;
	public static final int CONST_LOCATION_EVENT = 10006;

	private MediaPlayer _speedAlarmPlayer = null;
	Vibrator mVibrator;
	private SoundPool sndPool;
    private ImageView iv_shakeImgUp;
    private ImageView iv_shakeImgDown;
	 private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
	  private AudioManager  audioManager;
	  private RelativeLayout mImgUp;
		private RelativeLayout mImgDn;
	  

	public XNFrameManager FrameManager;
	/**
	 * This is the object that receives interactions from clients.
	 */
	
	private Messenger mServiceMsgr = null;
	private Messenger mClientMessage = null;
	
	private XNHandeMessage.XNSocketLoginUser mUserLogin;
	private XNProtocolMessage.XNAppInfo mAppInfo = null;
	private String mSocketInitData = null;
	private XNTCPClient mTCPClient = null;
	private static IXNService ixnService = null;
	private SharedPreferences mSharePreferences = null;
	private static IShakeListener ishakeListener = null;
	private Looper looper = Looper.getMainLooper();

	public XNService() {
		super("XNService");
	}

	public static XNService getService() {
		return mSingleton;
	}

	/**
	 * Runs on the main looper whichever thread posts to it. Each message carrying a replyTo
	 * replaces the stored client, so replies go to the most recent sender.
	 */
	public Handler mHandler = new Handler(looper) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.replyTo != null)
				mClientMessage = msg.replyTo;
			switch (msg.what) {
			// Persists the app info in its comma form under "AppInfo" so onCreate can rebuild it
			// after a restart.
			case CONST_APP_REGSOCKET:
				mAppInfo = (XNProtocolMessage.XNAppInfo) msg.obj;
				SharedPreferences.Editor tmpEditor = mSharePreferences.edit();
				tmpEditor.putString("AppInfo", mAppInfo.toString());
				tmpEditor.commit();
				break;
			case CONST_APP_UNREGSOCKET:
				break;
			case CONST_APP_SENDMESSAGE:
				if (msg.obj instanceof XNProtocolMessage.XNTerminalData) {
					XNProtocolMessage.XNTerminalData tmpMessage = (XNProtocolMessage.XNTerminalData) msg.obj;
					XNHandeMessage.XNSocketMessage SocketMessage = new XNHandeMessage.XNSocketMessage();
					SocketMessage.mMessage = tmpMessage;
					SocketMessage.Target = tmpMessage.Target;
					SocketMessage.Source = tmpMessage.Source;
					FrameManager.MakeMessageFrame(null, SocketMessage);
				} else {
					XNProtocolMessage.XNMessageData tmpMessage = (XNProtocolMessage.XNMessageData) msg.obj;
					XNHandeMessage.XNChatMessage SocketMessage = new XNHandeMessage.XNChatMessage();
					SocketMessage.mMessage = tmpMessage;
					SocketMessage.Target = tmpMessage.Target;
					SocketMessage.Source = tmpMessage.Source;
					FrameManager.MakeMessageFrame(null, SocketMessage);
				}
				break;
			// The payload is the login string. If it equals the stored one the socket is simply
			// started; otherwise the old connection is stopped, the new value replaces it, and it
			// is saved and connected only when non-empty, so an empty or null string leaves the
			// socket stopped.
			case CONST_APP_REGUSER:
				String tmpData = (String) msg.obj;
				if (mSocketInitData != null
						&& mSocketInitData.equals(tmpData) == true)
					mTCPClient.StartSocket();
				else {
					mTCPClient.StopSocket();
					mSocketInitData = tmpData;
					if (mSocketInitData != null
							&& mSocketInitData.length() > 0) {
						SharedPreferences.Editor tmpEditor1 = mSharePreferences
								.edit();
						tmpEditor1.putString("SocketInitData", mSocketInitData);
						tmpEditor1.commit();
						mTCPClient.StartSocket();
					}
				}
				break;
			case CONST_APP_UNREGUSER:
				mTCPClient.StopSocket();
				break;
			// Outgoing location frames carry an empty target and the source held by mUserLogin.
			case CONST_LOCATION_EVENT:
				XNHandeMessage.XNProtocolBase tmpLocation = (XNHandeMessage.XNProtocolBase) msg.obj;
				tmpLocation.Target = new byte[0];
				tmpLocation.Source = mUserLogin.Source;
				FrameManager.MakeMessageFrame(null, tmpLocation);
				break;

			// Codes 3004 and 3005 are echoed unchanged to the current client, when one is known.
			case 3004:
				if (mClientMessage != null)
					try {
						mClientMessage.send(Message.obtain(mHandler,
								3004));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				break;
			case 3005:
				if (mClientMessage != null)
					try {
						mClientMessage.send(Message.obtain(mHandler,
								3005));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				break;
			// Frames received from the connection. Command 1005 stops the socket; socket and chat
			// payloads get their frame-level source and target copied into the inner message
			// before it is forwarded to the client as what 10003.
			case 10003:
				try {
					XNHandeMessage.XNFramePacket tmpFrame = (XNHandeMessage.XNFramePacket) msg.obj;
					if (tmpFrame.CommandID == 1005) {
						mTCPClient.StopSocket();
					} else if (tmpFrame.CommandID == XNHandeMessage.XNSocketMessage.COMMAND_ID) {
						XNHandeMessage.XNSocketMessage tmpSocketMessage = (XNHandeMessage.XNSocketMessage) tmpFrame.Payload;
						tmpSocketMessage.mMessage.Source = tmpSocketMessage.Source;
						tmpSocketMessage.mMessage.Target = tmpSocketMessage.Target;
						Log.d("vivi", "tmpSocketMessage.mMessage.Source--"
								+ tmpSocketMessage.mMessage.Source);
						Log.d("vivi", "tmpSocketMessage.mMessage.Target--"
								+ tmpSocketMessage.mMessage.Target);
						if (mClientMessage != null)
							mClientMessage.send(Message.obtain(mHandler,
									10003,
									tmpSocketMessage.mMessage));
					} else if (tmpFrame.CommandID == XNHandeMessage.XNChatMessage.COMMAND_ID) {
						XNHandeMessage.XNChatMessage tmpChatMessage = (XNHandeMessage.XNChatMessage) tmpFrame.Payload;
						tmpChatMessage.mMessage.Source = tmpChatMessage.Source;
						tmpChatMessage.mMessage.Target = tmpChatMessage.Target;

						// Only chat messages whose Command has the low bit set (3 qualifies, 2
						// does not) are decoded as text, broadcast within this package and handed
						// to the registered IXNService listener; every chat message still goes to
						// the client.
						if ((tmpChatMessage.mMessage.Command  & 1) == 1)
						{
						if (tmpChatMessage.mMessage != null && tmpChatMessage.mMessage.Message != null)
						{
							String tmpStringMessage = new String(tmpChatMessage.mMessage.Message);
							
							Intent i = new Intent("ffffffffffffffffff");  
							i.setPackage(XNService.this.getPackageName());
							i.putExtra("recv", tmpStringMessage);
							XNService.this.sendBroadcast(i); 
							if (ixnService != null) {
								ixnService.getRecvData(tmpStringMessage);
							}
							
						}
						}
						
						if (mClientMessage != null)
							mClientMessage.send(Message.obtain(mHandler,
									10003,
									tmpChatMessage.mMessage));
					}

				} catch (Exception e) {
					// Any failure, including a RemoteException from a client that has gone away,
					// drops the stored client, so later replies are skipped until a client sends
					// again with a replyTo.
					Log.d("vivi", "Exception--" + e.getMessage());
					e.printStackTrace();
					mClientMessage = null;
				}

				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	PowerManager.WakeLock wakeLock = null;

	private TextToSpeech _tts = null;
	private boolean mTtsMissing = false;
	/**
	 * Order matters: mSingleton must be set before the registerReceiver call below, which goes
	 * through getService, and the messenger and TCP client must exist before a bound client or
	 * start intent can reach them. Saved login data and app info are reloaded here.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mSingleton = this;
		Intent myserintent = new Intent(XNService.this, MyService.class);
		XNService.this.startService(myserintent);
		FrameManager = new XNFrameManager();
		mServiceMsgr = new Messenger(mHandler);
		mTCPClient = new XNTCPClient(mHandler);
		mUserLogin = new XNHandeMessage.XNSocketLoginUser("", "");
		mSharePreferences = getApplicationContext().getSharedPreferences(
				"zg118", Context.MODE_PRIVATE);
		mSocketInitData = mSharePreferences.getString("SocketInitData", "");
		mAppInfo = new XNProtocolMessage.XNAppInfo(XNService.this, mSharePreferences.getString(
				"AppInfo", ""));

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);

		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// 屏幕解锁广播
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
		XNService.getService().registerReceiver(new XNBroadcastReceiver(),
				intentFilter);
//加入语音播报
		createTextToSpeech(XNService.this, Locale.getDefault());
	}

	/**
	 * Starts MyService again while this service is being torn down.
	 */
	@Override
	public void onDestroy() {
		//杀死应用时，开启service
		Intent myserintent = new Intent(XNService.this, MyService.class);
		XNService.this.startService(myserintent);
		Log.d("vivi", "xnser-onDestroy ");
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread for each start request and reconnects only when
	 * login data exists, whether set by CONST_APP_REGUSER or restored in onCreate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (mSocketInitData != null && mSocketInitData.length() > 0)
			mTCPClient.StartSocket();
	}

	public static XNTCPClient getTCPClient() {
		return mSingleton.mTCPClient;
	}

	/**
	 * Builds the login frame from the stored "user,pass" string. The password uses split with
	 * limit -1 so a trailing empty field survives: "u1," gives user u1 and password "", where
	 * plain split would return one element; "u1,p1,x" gives password p1. Without a comma the whole
	 * string is the user.
	 */
	public void OnStartConnect() {
		if (mSocketInitData != null && mSocketInitData.length() > 0) {
			if (mSocketInitData.indexOf(",") >= 0)
				mUserLogin.setPayload(mSocketInitData.split(",")[0],
						mSocketInitData.split(",", -1)[1]);
			else
				mUserLogin.setPayload(mSocketInitData, "");
			FrameManager.MakeMessageFrame(null, mUserLogin);
		}
	}
	
	/**
	 * Returns START_STICKY instead of the IntentService default so the system recreates the
	 * service after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("vivi","onStartCommand");
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
    }

	
	/**
	 * Keeps one static listener for chat text; a later call replaces the earlier one.
	 */
	public static void getRecvData(IXNService _ixnService) {
		ixnService = _ixnService;
	}

	 public static void getShakeListener(IShakeListener _ishakeListener) {
		 ishakeListener = _ishakeListener;
		}

	public interface IShakeListener {
		void shakeListener(Context msg);
	}

	/**
	 * Creates and acquires a partial wake lock only when none is held, so repeated calls do not
	 * stack; releaseWakeLock clears the field so the next call acquires a fresh one.
	 */
	public void acquireWakeLock(Context mContext) {
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
					"PostLocationService");
			if (null != wakeLock) {
				wakeLock.acquire();
			}
		}
	}

	public void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	
	/** 摇奖声音 */
	private void loadSound() {
		// Allows two simultaneous streams on the system stream; both assets load on a separate
		// thread, stored under keys 0 and 1.
		sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		new Thread() {
			@Override
			public void run() {
				try {
					soundPoolMap.put(0, sndPool.load(
							getAssets()
									.openFd("sound/shake_sound_male.mp3"), 1));
					soundPoolMap.put(1, sndPool.load(
							getAssets().openFd("sound/shake_match.mp3"), 1));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	public void startVibrato() {
		 // The pattern plays once (repeat index -1): wait 500 ms, vibrate 200 ms, wait 500 ms,
		 // vibrate 200 ms.
		 mVibrator.vibrate(new long[]{500,200,500,200},-1);     //第一个是等待时间，第二个是震动时间。
	}
	
	/**
	 * Shuts down any previous engine before creating a new one. Setup is asynchronous: onInit
	 * later sets mTtsMissing when initialisation fails, the locale's language data is missing, or
	 * the check throws; a null locale falls back to the default.
	 */
	public void createTextToSpeech(final Context context, final Locale inLocale) {
		playSound();
		closeTTS();
		_tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onInit(int status) {
		
		if (status == TextToSpeech.SUCCESS) {
			try {
			Locale locale = inLocale;
			if (locale == null) {
			locale = Locale.getDefault();
			}

			switch (_tts.isLanguageAvailable(locale)) {

			case TextToSpeech.LANG_MISSING_DATA:

			mTtsMissing = true;

			break;

			default:

			break;

			}

			} catch (Exception e) {

			mTtsMissing = true;

		}

			} else {
			mTtsMissing = true;

			}

			}

			});

			}
		
	/** 播放声音 */
	private void playSound() {
		// Any exception from the player is ignored.
		try {
			_speedAlarmPlayer.start();
		} catch (Exception e) {
		}
	}
	
	/**
	   * Queues the given text for speech output.
	   * 
	   * @param inString
	   */
	public void ttsSpeak(String inString) {

		try {

		// QUEUE_ADD appends after utterances already queued instead of interrupting them; if the
		// engine is absent or closed the exception is only printed.
		_tts.speak(inString, TextToSpeech.QUEUE_ADD, null);

		} catch (Exception e) {

		e.printStackTrace();

		}

	}
	/**
	 * Releases the engine and clears the field, so ttsSpeak ends in its catch until
	 * createTextToSpeech runs again.
	 */
	public void closeTTS() {

		if (_tts != null) {

		_tts.shutdown();

		_tts = null;

		}

	}
}
