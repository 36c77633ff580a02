/*
 * Application object that sets up process-wide services in onCreate: global state, the map SDK, a
 * location client, binding to the background service, alarm-type data, a crash handler, the image
 * loader, text-to-speech and an alarm sound. Messages from the service arrive as JSON, are parsed
 * with Gson, and only infoType "1" is acted on. For those, the first data item's classify selects
 * an alarm type, and a matching enabled type can flag an existing alarm, call the Refresh listener
 * and post a notification. It also tracks open activities so they can be finished together, and
 * forwards location fixes to the GetLocation callback given to initLocation.
 */
package com.lormerel.zhongxin.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.example.showcar.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lormerel.zhongxin.db.dao.CurLocDao;
import com.lormerel.zhongxin.entity.AlarmType;
import com.lormerel.zhongxin.entity.NotificationData;
import com.lormerel.zhongxin.enums.AlarmTypeEnum;
import com.lormerel.zhongxin.ui.AlarmCenterAct;
import com.lormerel.zhongxin.ui.MainActivity;
import com.lormerel.zhongxin.utils.CrashHandler;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.zg118.service.IXNService;
import com.zg118.service.XNService;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DemoApplication extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	private static DemoApplication mInstance = null;
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";//百度地图KEY
	public boolean m_bKeyRight = true;
	
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	
	private Vibrator mVibrator;
	
	public boolean isLogined = false;
	
	private MainActivity mainActivity;
	
	private boolean isExit;
	/**
	 * Created in onCreate; addActivity, finishAll and FinishActivity rely on it existing.
	 */
	private List<Activity> activitys;
	private TextToSpeech _tts;
	private MediaPlayer _speedAlarmPlayer;
	private boolean mTtsMissing = false;
	private Refresh refresh = null;

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * Finishes every tracked non-null activity, then ends the whole process.
	 */
	public void finishAll(Context context)
	{
		for (Activity activity : activitys) {
			if(activity != null)
			{
				activity.finish();
			}
		}
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onCreate() {
		// The global singleton is set up first because later steps in this method, getConnection
		// and setisLogined, go through it.
		XNGlobal.initSingleton(this);//初始化单例的全局变量
		super.onCreate();
		
		SDKInitializer.initialize(this);
		mInstance = this;
        activitys = new ArrayList<Activity>();
	    
	    // The listener is registered here, but the location options are only set later by
	    // initLocation.
	    mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener( myListener );

		XNGlobal.getXNGlobal().setisLogined(false);
		//启动后台服务 
		bindService(new Intent(DemoApplication.this, XNService.class), XNGlobal
						.getXNGlobal().getConnection(), Context.BIND_AUTO_CREATE);
		// Alarm types are initialised here so that later lookups by classify can find them.
		CurLocDao dao = CurLocDao
				.getCurLocDao(getApplicationContext());
		dao.initAlarmType();//初始化报警类型
		
		// TIME_TICK is broadcast once a minute, so the receiver asks for the service to be started
		// again every minute.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.TIME_TICK");
		MyBroadcastReceiver receiver = new MyBroadcastReceiver();
		registerReceiver(receiver, filter );
		
		// Registers the callback through which the service delivers received messages.
		getRecvData();//获取服务发送的广播接收
		
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		initImageLoader(getApplicationContext());
		createTextToSpeech(getApplicationContext(), Locale.getDefault());
		_speedAlarmPlayer = MediaPlayer.create(getApplicationContext(), R.raw.cowbell);
	}
	
	public void addActivity(Activity activity)
	{
		// Skips duplicates, so an activity is finished only once by finishAll.
		if(activitys.contains(activity) == false)
		{
			activitys.add(activity);	
		}
	}
	
	/**
	 * Unlike finishAll(Context), this finishes the tracked activities and empties the list but
	 * leaves the process running.
	 */
	public void finishAll()
	{
		for(int i = 0; i < activitys.size(); i++)
		{ 
			activitys.get(i).finish();
		}
		// Removing the list from itself empties it.
		activitys.removeAll(activitys);
	}

	public void FinishActivity(Activity activity) {
		// Only tracked activities are removed and finished; untracked ones are left alone.
		if(activitys.contains(activity))
		{
			activitys.remove(activity);
			activity.finish();
		}
	}
	
	class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("android.intent.action.TIME_TICK")){
				Intent i = new Intent(context, XNService.class);
				context.startService(i);
			}
		}
		
	}

	@Override
	public void onTerminate() {
		Log.d("vivi", "onTerminate");
		XNGlobal.CloseSystem();
	}

	public boolean isExit() {
		return isExit;
	}

	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}
	
	public static DemoApplication getInstance(){  
        return mInstance;
    }

	GetLocation getLocation;
	/**
	 * time is passed to setScanSpan in milliseconds. This method only stores the callback and the
	 * options; it does not call start.
	 */
	public void initLocation(int time,GetLocation getLocation){
		this.getLocation = getLocation;
		//定位服务
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		// Results use bd09ll latitude and longitude.
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		option.setScanSpan(time);//设置扫定时间
		option.setIsNeedAddress(true);//返回定位结果包含地址信息
		option.setOpenGps(true);//使用GPS
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		mLocationClient.setLocOption(option);
	}

	public void initImageLoader(Context context) {
        //1.配置ImageLoader
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)//设置缓存图像的线程的最低优先级
                .denyCacheImageMultipleSizesInMemory()//当同一个Uri获取不同大小的图片,缓存到内存时,只缓存一个。默认会缓存多个不同的大小的相同图片
                .discCacheFileNameGenerator(new Md5FileNameGenerator())//设置缓存的文件名
                .tasksProcessingOrder(QueueProcessingType.LIFO) //设置图片下载和显示的工作队列排序
                .writeDebugLogs() //是否输出Log
                .build();//构建完成
        //2.初始化ImageLoader
        ImageLoader.getInstance().init(configuration);
    }
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location){
			// getLocation must have been set through initLocation before any fix arrives.
			getLocation.getLogcation(location);
		}
	}
	
	public interface GetLocation{
		public void getLogcation(BDLocation location);
	}
	
	
	Rec rec ;
	/**
	 * Receiver variant of the service callback: it asks isNotify whether the classify should alert
	 * and posts a notification when an alarm type comes back.
	 */
	public class Rec extends BroadcastReceiver{  

		@Override
		public void onReceive(Context context, Intent intent) {
			String tmpStringMessage = intent.getStringExtra("recv");
			Log.e("vivi", "tmpStringMessage--" + tmpStringMessage);
			Gson gson = new Gson();
			// An anonymous TypeToken subclass is used to capture the target type for Gson.
			Type type = new TypeToken<NotificationData>(){}.getType();
			NotificationData data = gson.fromJson(tmpStringMessage, type);
			if(data == null)
			{
				return;
			}
			// Only infoType "1" is handled, and only the first entry of its data list.
			if(data != null && data.getInfoType().equals("1"))
			{
				ArrayList<com.lormerel.zhongxin.entity.Data> datas = data.getDatas();
				if(datas == null || datas.size() == 0)
				{
					return;
				}
				com.lormerel.zhongxin.entity.Data tmpData = datas.get(0);
				String classify = tmpData.getClassify();
				CurLocDao dao = CurLocDao.getCurLocDao(context);
				// A null result means no notification is posted.
				AlarmType alarmType = dao.isNotify(classify);
				if(alarmType != null)
				{
					sendNotificationAlarm(alarmType);
				}
			}
			
		}
	}
	
	/**
	 * Not called from onCreate; Rec only receives broadcasts after this has been called.
	 */
	public void registerRec()
	{
		rec = new Rec();  
		IntentFilter filter = new IntentFilter();  
		filter.addAction("ffffffffffffffffff");  
		registerReceiver(rec, filter);
	}
	
	
	@SuppressLint("NewApi")
	public void sendNotificationAlarm(AlarmType tmpData)
	{
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		Intent intent = new Intent(getApplicationContext(), AlarmCenterAct.class);
		//设置pendingIntent为单独的activity
		PendingIntent contentIndent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification.Builder notificatbuilder = builder.setContentIntent(contentIndent)
		.setSmallIcon(com.calrolix.desnsocket.R.drawable.ic_launcher)
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true)
		.setContentTitle(getApplicationContext().getString(com.calrolix.desnsocket.R.string.app_name))
		.setTicker(AlarmTypeEnum.getName(tmpData.dec) != -1 ? getApplicationContext().getString(AlarmTypeEnum.getName(tmpData.dec)) : tmpData.remarts)
		.setContentText(AlarmTypeEnum.getContent(tmpData.dec) != -1 ? getApplicationContext().getString(AlarmTypeEnum.getContent(tmpData.dec)) : tmpData.remarts);
		Notification notification = notificatbuilder.build();
		
		// Voicetype "2" uses a file named after dec in the external storage root; for dec "3" that
		// is "<external>/3.arm". If the file is absent, the default sound is used.
		if(tmpData.voicetype.equals("2"))
		{
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + tmpData.dec + ".arm";
			File file = new File(path);
			if(file.exists())
			{
				notification.sound = Uri.parse(path);
			}
			else
			{
				notification.defaults = Notification.DEFAULT_SOUND;
			}
		}
		else
		{
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		
		// Assigning the field replaces any flags the builder set, leaving only auto-cancel.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		if(tmpData.dec.equals("9"))
		{
			// The pattern alternates off and on: wait 500 ms, buzz 1000, wait 500, buzz 2000, wait
			// 500, buzz 3000, 7500 ms in total. Repeat -1 plays it once.
			mVibrator.vibrate(new long[]{500, 1000, 500, 2000, 500, 3000}, -1);
		}
		
		// The fixed id 1 makes each new alarm replace the previous notification.
		nm.notify(1, notification);
	}
	
	/**
	 * Main message path: the service passes each received string to this callback.
	 */
	private void getRecvData() {
		XNService.getRecvData(new IXNService() {
			@Override
			public void getRecvData(String tmpStringMessage) {
				Log.e("vivi", "tmpStringMessage--" + tmpStringMessage);
				Gson gson = new Gson();
				Type type = new TypeToken<NotificationData>(){}.getType();
				NotificationData data = gson.fromJson(tmpStringMessage, type);
				if(data == null)
				{
					return;
				}
				if(data != null && data.getInfoType().equals("1"))
				{
					ArrayList<com.lormerel.zhongxin.entity.Data> datas = data.getDatas();
					if(datas == null || datas.size() == 0)
					{
						return;
					}
					com.lormerel.zhongxin.entity.Data tmpData = datas.get(0);
					String classify = tmpData.getClassify();
					CurLocDao dao = CurLocDao.getCurLocDao(getApplicationContext());
					// Looks up by classify with getAlarmType rather than isNotify, then checks the
					// enabled flag here.
					AlarmType alarmType = dao.getAlarmType(classify);
					// Any isEnable value other than "0" counts as enabled, so it records that an
					// alarm exists and lets a registered screen refresh.
					if(alarmType.isEnable.equals("0") == false)
					{
						XNGlobal.setIsExistedAlerm(getApplicationContext(), true);
						if(refresh != null)
						{
							refresh.refresh();
						}
					}
					if(alarmType.isEnable.equals("0") == false)
					{
						// Voicetype "1" gets no notification; all other voice types do.
						if(alarmType.voicetype.equals("1") == false)
						{
							sendNotificationAlarm(alarmType);
						}
						
					}
				}
				
			}
		});
	}
	
	public void createTextToSpeech(Context context, final Locale locale) {
		_tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {			
			@Override
			public void onInit(int status) {
				// mTtsMissing is set when initialisation fails, when language data is missing, or
				// when the availability check throws.
				if (status == TextToSpeech.SUCCESS) {
					try {
						Locale localLocale = locale;
						// A null locale falls back to the device default.
						if (locale == null) {
							localLocale = Locale.getDefault();
						}
						switch (_tts.isLanguageAvailable(localLocale)) {
						case TextToSpeech.LANG_MISSING_DATA:
							mTtsMissing = true;
							return;
						default:
							break;
							
						} 
							
					} catch (Exception e) {
						mTtsMissing = true;
						return;
					}
				} else {
					mTtsMissing = true;
					
				}
					
			}
		});

	}
	public void ttsSpeak(String content) {
		// QUEUE_ADD appends to any speech already queued instead of interrupting it.
		_tts.speak(content, TextToSpeech.QUEUE_ADD, null);
	} 
	
	private void playSound(){
		try {
			_speedAlarmPlayer.start();
		} catch (Exception e) {
			
		}
		
		
	}
	/**
	 * Holds one listener; each call replaces the previous one, and passing null stops refresh
	 * calls.
	 */
	public void callBackRefresh(Refresh refresh)
	{
		this.refresh = refresh;
	}
	
	public interface Refresh
	{
		public void refresh();
	}
	
	
}
