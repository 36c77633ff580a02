/*
 * Keeps process-wide app state in static fields and in one singleton, and wraps a Messenger link
 * to a bound service, plain HTTP fetches and SharedPreferences helpers. initSingleton must run
 * first: it stores the application context in the shared Hashtable, and initGlobal,
 * getSharePreferences and sendService dereference the singleton. initGlobal then stores the main
 * Activity and creates the reply Messenger. Binding with getConnection sends a socket
 * registration, after which UserLogin and UserSignOut can push messages. Replies come back through
 * mHandler, which forwards alarm notices to the one ReceiverAlermMsg listener and shows toasts.
 */
package com.lormerel.zhongxin.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calrolix.desnsocket.R;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.entity.ConfigData;
import com.lormerel.zhongxin.entity.IsLastAppVersion;
import com.lormerel.zhongxin.entity.User;
import com.zg118.service.XNProtocolMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

public class XNGlobal {
	private static Context context;
	public static int lanType;
	static{
		if(LanguageUtils.currentLanguage().equals("en")){
			lanType=1;
		}else if(LanguageUtils.currentLanguage().equals("zh")){
			Locale l=Locale.getDefault();
			String country=l.getCountry().toLowerCase();
		    if("cn".equals(country)){
		    	lanType=0;
		    }else if("tw".equals(country)){
		    	lanType=2;
		    }
		}else{
			lanType=0;
		}
	}
	/**
	 * Hashtable rejects null keys and values, which is why setShareObject removes the entry on
	 * null rather than putting it. It holds the main Activity, the app context and the keys used
	 * by the getters and setters further down.
	 */
	private static Dictionary<String, Object> mShareObject = new Hashtable<String, Object>();

	public static final String KEY_USERNAME = "username";
	public static final String KEY_URL = "url";
	public static final String KEY_MACID = "macid";
	public static final String KEY_MDS = "mds";

	public static List<String> imgStr = new ArrayList<String>();

	public static int mVer = 16073001;
	private SharedPreferences mSharePreferences = null;
	private static XNGlobal mSingleton = null;
	public static final int MSG_SHOW_MESSAGE = 1000;
	public static final int MSG_RECEIVER_NOTIFICATION = 111; // 消息通知
	public static final int MSG_SHOW_PUSH = 1007;
	public static String VOICE_ALARM = "alerm_voice1";
	public static String DEL_VOICE_ALARM = "alerm_voice";
	public String PushID = "";// 推送信息接口与商标
	public ConfigData configData;
	private static User user;
	private Car car;
	private String userName;
	private String mds;
	private boolean isExistedAlerm = false;
	private boolean isLogined = false;
	public boolean isExisMain = false;
	private String AlermMaicd = "";//有报警的macid
	public String routeTime = "";
	private static final String const_main = "MainActive";
	private static final String const_app = "Appliction";
	/**
	 * Message codes exchanged with the bound service through Messenger. They are adjacent values,
	 * so a new code must not collide with them or with the MSG_* codes that mHandler also handles.
	 */
	private static final int CONST_APP_REGSOCKET = 0x2710; // 注册SOCKET
	private static final int CONST_APP_UNREGSOCKET = 0x2711; // 取消注册SOCKET
	public static final int CONST_APP_SENDMESSAGE = 0x2712; // 发送数据到协议处理器
	private static final int CONST_APP_RECVMESSAGE = 0x2713; // 收到協議發來的數據
	public static final int CONST_APP_REGUSER = 0x2714; // 注册或更新USER
	private static final int CONST_APP_UNREGUSER = 0x2715; // 取消注册或更新USER
	public static final int CONST_WEB_REG = 0x271A; // 服务注册
	private boolean mBound = false;
	private Messenger mServiceSend = null;
	private Messenger mMessenger = null;
	private static ReceiverAlermMsg receiverAlermMsg;
	/**
	 * Only registerHandler and unRegisterHandler touch this list. Message dispatch in this class
	 * goes through mHandler, not through these handlers.
	 */
	private List<Handler> mMsgHandlers = new ArrayList<Handler>();
	/**
	 * The no-argument Handler binds to the Looper of the thread that loads this class. It acts on
	 * CONST_APP_RECVMESSAGE, only when a ReceiverAlermMsg listener is set, and shows the text of
	 * MSG_SHOW_MESSAGE as a toast.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == CONST_APP_RECVMESSAGE) {
				if(receiverAlermMsg != null)
					receiverAlermMsg.onReceiverAlermMsg();
			} else if (msg.what == MSG_SHOW_MESSAGE) {
				Toast.makeText(getAppContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
	private XNGlobal(Context context) {
		// This "zg118" file is separate from the package-named file that the static get/set
		// helpers below use, so values written by one are not visible to the other.
		mSharePreferences = context.getSharedPreferences("zg118", Context.MODE_PRIVATE);
		setShareObject(const_app, context);
	}

	public boolean isLogined() {
		return isLogined;
	}

	public static User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setisLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}


	public boolean isExistedAlerm() {
		return isExistedAlerm;
	}

	public void setExistedAlerm(boolean isExistedAlerm) {
		this.isExistedAlerm = isExistedAlerm;
	}

	public String getMds() {
		return mds;
	}

	public void setMds(String mds) {
		this.mds = mds;
	}

	public Car getCar() {
		return car;
	}

	public void setCar(Car car) {
		this.car = car;
	}



	public String getAlermMaicd() {
		return AlermMaicd;
	}

	public void setAlermMaicd(String alermMaicd) {
		AlermMaicd = alermMaicd;
	}


	/**
	 * Lazy and unsynchronized: only the first context passed is kept, and later calls return the
	 * same instance whatever context they pass.
	 */
	public static XNGlobal initSingleton(Context context) {
		if (mSingleton == null) {
			mSingleton = new XNGlobal(context);
		}
		return mSingleton;
	}

	public static void CloseSystem() {
		mSingleton.mSharePreferences = null;
		Process.killProcess(Process.myPid());
	}

	public static void initGlobal(Activity value) {
		setShareObject(const_main, value);

		// mMessenger becomes the replyTo of every message sendService sends. If the service
		// connects before this runs, the registration in onServiceConnected goes out with a null
		// replyTo and replies cannot reach mHandler.
		mSingleton.mMessenger = new Messenger(mHandler);
	}

	public static int getVer() {
		return mVer;
	}

	/**
	 * Reads in 2048-byte chunks into a list, then concatenates them into one exact-size array. For
	 * 5000 bytes that is chunks of up to 2048 bytes whose lengths add up to 5000, and one
	 * 5000-byte array. The bytes are decoded with the platform default charset. An IOException
	 * leaves the buffer empty, so the result is "" rather than partial data. The stream is not
	 * closed here; the caller does that.
	 */
	public static String InputStreamToString(InputStream aIs) {
		byte[] tmpBuffer = new byte[2048];
		List<byte[]> tmpList = new ArrayList<byte[]>();
		int tmpReaded = 0;
		int tmpPoint = 0;
		StringBuffer tmpSb = new StringBuffer();
		try {
			while ((tmpReaded = aIs.read(tmpBuffer)) != -1) {
				byte[] tmpData = new byte[tmpReaded];
				System.arraycopy(tmpBuffer, 0, tmpData, 0, tmpReaded);
				tmpList.add(tmpData);
				tmpPoint += tmpReaded;
			}
			byte[] tmpData = new byte[tmpPoint];
			tmpPoint = 0;
			for (int x = 0; x < tmpList.size(); x++) {
				byte[] tmpIntData = tmpList.get(x);
				System.arraycopy(tmpIntData, 0, tmpData, tmpPoint, tmpIntData.length);
				tmpPoint += tmpIntData.length;
			}
			tmpSb.append(new String(tmpData, 0, tmpData.length));
			tmpList.clear();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tmpSb.toString();
	}
	
	/**
	 * Returns the download address only when the server reports success "true" and a version
	 * greater than mVer, and "" otherwise. Version_number is parsed as a double and truncated, so
	 * "16080101.0" becomes 16080101, which is above 16073001 and yields Download_Addr. A failed
	 * fetch returns "", which the JSON parse rejects; the catch then also returns "".
	 */
	public static String chkServerVer(){
		String retValue = "";
		
		try {
			JSONTokener jsonParser = new JSONTokener(getWebData(Constanst.UPDATEAPP).trim());
			JSONObject tmpObj = (JSONObject) jsonParser.nextValue();
			if(tmpObj.getString("success").equals("true")){
			    if(!tmpObj.getString("Version_number").isEmpty()){
			    	Log.d("vivi", "Integer.pa--"+(int)Double.parseDouble(tmpObj.getString("Version_number")));
			    	System.out.println((int)Double.parseDouble(tmpObj.getString("Version_number")));
				 	if(XNGlobal.getVer() < (int)Double.parseDouble(tmpObj.getString("Version_number"))){
				 		retValue = tmpObj.getString("Download_Addr");
				 	}
			 }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retValue;
	}
		
	/**
	 * Uses the connection's default request method and returns the whole body as a string. Any
	 * failure, including an unknown host, is printed and yields "". Callers therefore cannot tell
	 * an empty body from an error.
	 */
	public static String getWebData(String url){
	    String retValue = "";
	    try {
	    	URL myurl = new URL(url);
	    	HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
	    	conn.setDoInput(true);
	    	conn.connect();
	    	InputStream is = conn.getInputStream();
	    	retValue = InputStreamToString(is);
	    	is.close();
		} catch (Exception e) {
			if(e instanceof UnknownHostException){
			}
			e.printStackTrace();
		}
		return retValue;
	}
	
    public ServiceConnection getConnection() {
		return mConnection;
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder in a Messenger and marks the link bound before sending the
			// registration, because sendService does nothing while mBound is false or mServiceSend
			// is null.
			if (service != null) {

				mServiceSend = new Messenger(service);
				mBound = true;
				XNProtocolMessage.XNAppInfo tmpAppInfo = new XNProtocolMessage.XNAppInfo();
				tmpAppInfo.Logo = R.drawable.ic_launcher;
				tmpAppInfo.Packname = "com.example.demo_carmanager"; 
				tmpAppInfo.mActivity = "com.example.demo_carmanager.ui.LoginActivity1"; 
				sendService(CONST_APP_REGSOCKET, tmpAppInfo);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing both fields makes later sendService calls silent no-ops until the service
			// connects again.
			mServiceSend = null;
			mBound = false;

		}
	};

	/**
	 * 注册生态用户至注册中心
	 */
	public void UserLogin(Context context) {
		// Builds PushID as "V4.<serviceName>.<userName>", so service "s1" and user "u" give
		// "V4.s1.u". It then sends "PushID,password" as one comma-joined string with
		// CONST_APP_REGUSER. Nothing is sent when there is no last login.
		User user = LoginUtils.getLastLogin(context);
		if (user != null && !user.equals("null") && !user.equals("")) {
			PushID = "V4." + user.getServiceName() + "." + user.getUserName();
			String tmpData = PushID + "," + user.getPsw();
			Log.d("vivi", "PushID--"+PushID);
			sendService(CONST_APP_REGUSER, tmpData);
		}

	}

	/**
	 * 取消注册生态用户至注册中心
	 */
	public void UserSignOut() {
		sendService(CONST_APP_UNREGUSER, null);
	}

	/**
	 * Sends only while bound. A message sent before connection or after disconnection is dropped
	 * without notice, and send failures are only printed.
	 */
	public void sendService(int type, Object data) {
		if (mBound && mServiceSend != null) {
			try {
				Message tmpMsg = Message.obtain(null, type, data);
				tmpMsg.replyTo = mMessenger;
				mServiceSend.send(tmpMsg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void registerHandler(Handler aMsgHandler) {
		mMsgHandlers.add(aMsgHandler);
	}

	public void unRegisterHandler(Handler aMsgHandler) {
		mMsgHandlers.remove(aMsgHandler);
	}

	/**
	 * @Title:getAndroidID @Description: 获取设备唯一编号
	 * @param:
	 * @return:String 唯一标识
	 * @throws
	 */
	public static String getAndroidID() {
		String androidID = "";
		// Depends on initGlobal having stored the main Activity under const_main. Before that,
		// getActivity returns null.
		androidID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidID;
	}


	public static XNGlobal getXNGlobal() {
		return mSingleton;
	}
	
	public static XNGlobal getXNGlobal(Context context ) {
		// Stores the context in a static field but returns the same singleton as the no-argument
		// overload, which is null until initSingleton has run.
		XNGlobal.context=context;
		return mSingleton;
	}

	public static Handler getHandler() {
		return mHandler;
	}

	public static Activity getActivity() {
		return (Activity) getShareObject(const_main);
	}

	public static Context getAppContext() {
		return (Context) getShareObject(const_app);
	}

	public static void show(String aMsg) {
		// Posting through mHandler makes the toast run on that handler's thread, so this can be
		// called from background threads such as the HTTP fetches above.
		mHandler.sendMessage(Message.obtain(null, MSG_SHOW_MESSAGE, 0, 0, aMsg));
	}

	public static void show(int resId) {
		mHandler.sendMessage(Message.obtain(null, MSG_SHOW_MESSAGE, 0, 0, getString(resId)));
	}

	public static String getString(int resId) {
		return getAppContext().getString(resId);
	}

	public static Object getShareObject(String key) {
		return mShareObject.get(key);
	}

	public static void setShareObject(String key, Object value) {
		if (value == null) {
			mShareObject.remove(key);
		} else {
			mShareObject.put(key, value);
		}
	}

	public static String MD5(String aStr) {
		MessageDigest tmpMd5 = null;
		try {
			tmpMd5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Each char is narrowed to its low 8 bits, so characters outside 0–255 lose their high
		// byte before hashing. Callers should pass single-byte text if the hash must match other
		// MD5 implementations.
		char[] tmpCharArray = aStr.toCharArray();
		byte[] tmpByteArray = new byte[tmpCharArray.length];
		for (int i = 0; i < tmpCharArray.length; i++) {
			tmpByteArray[i] = (byte) tmpCharArray[i];
		}
		byte[] tmpMd5Bytes = tmpMd5.digest(tmpByteArray);
		StringBuffer tmpHexValue = new StringBuffer();
		for (int i = 0; i < tmpMd5Bytes.length; i++) {
			// Masking with 0xff turns signed bytes into 0–255, so byte -1 becomes 255 and prints
			// as "ff". Values below 16 get a leading "0", so 10 prints as "0a" rather than "a",
			// and the result is always 32 hex characters.
			int val = ((int) tmpMd5Bytes[i]) & 0xff;
			if (val < 16) {
				tmpHexValue.append("0");
			}
			tmpHexValue.append(Integer.toHexString(val));
		}
		return tmpHexValue.toString();
	}

	public static Handler getShareHandler() {
		return (Handler) getShareObject("sharehandler");
	}

	public static void setShareHandler(Handler value) {
		XNGlobal.setShareObject("sharehandler", value);
	}

	public static SharedPreferences getSharePreferences() {
		return mSingleton.mSharePreferences;
	}

	public static String getAddrUrl() {
		return (String) XNGlobal.getShareObject("addrUrl");
	}

	public static void setAddrUrl(String value) {
		XNGlobal.setShareObject("addrUrl", value);
	}
	
	public static void setUserType(List<String> value){
		XNGlobal.setShareObject("UserType", value);
	}

	public static String getIllegaUrl() {
		return (String) XNGlobal.getShareObject("illegaUrl");
	}

	public static void setIllegaUrl(String value) {
		XNGlobal.setShareObject("illegaUrl", value);
	}

	public static String getDefAppName() {
		return XNGlobal.getString(R.string.app_name);
	}

	/**
	 * 通过Uri获取图片的绝对路径
	 * 
	 * @param uri
	 *            图片的Uri
	 * @return 如果Uri对应的图片存在,那么返回该图片的绝对路径,否则返回null
	 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		String imagePath = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// Asks only for the MediaStore DATA column. A null cursor or an empty result gives null,
		// and the finally block closes the cursor on every path after a successful query.
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null)
			return null;
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst())
				imagePath = cursor.getString(column_index);
		} finally {
			cursor.close();
		}
		return imagePath;
	}

	public interface ReceiverAlermMsg{
		void onReceiverAlermMsg();
	}
	/**
	 * Stored statically, so only one listener is active at a time. Setting a new one replaces the
	 * old one, and null stops alarm callbacks in mHandler.
	 */
	public void setReceiverAlermMsg(ReceiverAlermMsg ReceiverAlermMsg){
		receiverAlermMsg = ReceiverAlermMsg;
	}

	// 拦截输入框的回车键

	public void setEditText(EditText et){
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		    @Override  
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
		        // Returning true consumes the event only when it is an Enter key event. IME action
		        // callbacks arrive with a null event, so they are not consumed and go through the
		        // default handling.
		        return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);        
		    }  
		    }); 
	}
	
	 /**
	 * @Title:isEx @Description: 测试数据是否过期
	 * @param:
	 * @return:boolean 过期:true 未过期:false
	 * @throws
	 */
	public static boolean isEx(Context context) {
		// Starts as expired, so a missing car and a blockdate that fails to parse both count as
		// expired. The catch only prints the ParseException, and no toast is shown for it.
		boolean isEx = true;// 默认为过期
		Car curCar = XNGlobal.getXNGlobal().getCar();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
		try {
			// 未拿到数据
			if (curCar == null) {
				Toast.makeText(context, getString(com.example.showcar.R.string.loading_Data_shi_ban),
						Toast.LENGTH_LONG).show();
			} else {
				Date EndDate = dateFormat.parse(curCar.getBlockdate());
				long ex = EndDate.getTime();// 到期时间
				// The parsed end time in milliseconds is compared directly with getSystem_time, so
				// that value must use the same epoch-millisecond scale. Equal values count as
				// expired because of the <=.
				if (dateFormat.parse(curCar.getBlockdate()).getTime() <= curCar.getSystem_time()) {// 已过期
					Toast.makeText(context, getString(com.example.showcar.R.string.str_server_guoqi),
							Toast.LENGTH_LONG).show();
				} else {
					isEx = false;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isEx;
	}

	public static void showShare(Context context,boolean silent, String platform,String text) {
		 IsLastAppVersion version = VersionUtils.getIsLastAppVersion(context);
		 // Sharing is skipped without any message when either the share link or the share code is
		 // null, empty or the literal "null", as defined by isEmpty.
		 if(isEmpty(version.getShareLink())||isEmpty(version.getShareQcode()))
			 return;
		final OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, context.getResources().getString(R.string.app_name) );
		final String SHAREUEL = version.getShareLink();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle("#"+context.getResources().getString(R.string.app_name)+"#");
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(SHAREUEL);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(text);
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl(SHAREUEL);
		// imageUrl是图片的网络地址
	    oks.setImageUrl(version.getShareQcode());
		// comment是我对这条分享的评论，仅在QQ空间使用
		oks.setComment("#"+context.getResources().getString(R.string.app_name)+"#");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("#"+context.getResources().getString(R.string.app_name)+"#");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(SHAREUEL);

		// venueName 地点名称， 仅图片类型分享使用
		oks.setVenueName("#"+context.getResources().getString(R.string.app_name)+"#");

		// venueDescription 地点描述， 仅图片类型分享使用
		oks.setVenueDescription(text);
		
		// 是否直接分享（true则直接分享）
		oks.setSilent(silent);

		// The target platform is set only when one is given. A null platform leaves OnekeyShare at
		// its own default selection.
		if (platform != null)
			// 指定分享平台
			oks.setPlatform(platform);

		// 启动分享GUI
		oks.show(context);
	}
	//缓存MDS用于重登录
	public static String getMDS(Context context){
		// The static helpers from here on all use the SharedPreferences file named after the
		// package. Each write uses commit, which writes synchronously before returning.
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(),Activity.MODE_PRIVATE);
		String mds =  settings.getString("mds", null);
		return mds;
	}
	
	//缓存MDS用于重登录
	public static void setMDS(Context context,String MDS){
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(),Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		e.putString("mds", MDS);
		e.commit();
	}
	//删除缓存的MDS
	public static void removeCacheMDS(Context context){
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(),Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("mds");
		editor.commit();
	}
	//缓存账号用于重登录
	public static String getUserName(Context context){
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(),Activity.MODE_PRIVATE);
		String username =  settings.getString(KEY_USERNAME, null);
		return username;
	}
	//缓存账号用于重登录
	public static void setUserName(Context context,String username){
		SharedPreferences settings =context.getSharedPreferences(context.getPackageName(),Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		e.putString(KEY_USERNAME, username);
		e.commit();
	}
	
	public static String getUrl(Context context){
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(),Activity.MODE_PRIVATE);
		// Falls back to Constanst.URL when no URL has been saved, so callers always get a non-null
		// address unless null itself was stored.
		String url = settings.getString(KEY_URL, Constanst.URL);
		return url;
	}
	public static void setUrl(Context context,String url){
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(),Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		e.putString(KEY_URL, url);
		e.commit();
		
	}
	
	public static String getMacId(Context context) {
		// The file name and key come from the stored user name plus "-" plus Constanst.URL, so
		// macid values are kept per account. setUserName must run before this for the lookup to
		// hit. A missing value returns "0".
		SharedPreferences settings = context.getSharedPreferences(getUserName(context),Activity.MODE_PRIVATE);
		String macid = settings.getString(getUserName(context)+"-"+Constanst.URL, "0");
		return macid;
	}

	public static void setMacId(Context context,String macid) {
		SharedPreferences settings = context.getSharedPreferences(getUserName(context),Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		e.putString(getUserName(context)+"-"+Constanst.URL, macid);
		e.commit();
	}
	/*
	 *数据库否初始化
	 */
	public static boolean getIsInitDb(Context context) {
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(),Activity.MODE_PRIVATE);
		boolean isInit = settings.getBoolean("isInit", false);
		return isInit;
	}

	public static void setInitDb(Context context,boolean initDb) {
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(),Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		e.putBoolean("isInit", initDb);
		e.commit();
	}
	
	public static String getInitAlarm(Context context) {
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(),Activity.MODE_PRIVATE);
		// The default is the key's own name, "initAlarm", so callers can detect the never-set case
		// by comparing against that string.
		String initAlarm = settings.getString("initAlarm", "initAlarm");
		return initAlarm;
	}

	public static void setInitAlarm(Context context,String initAlarm) {
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(),Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		e.putString("initAlarm", initAlarm);
		e.commit();
	}
	
	public static boolean getIsExistedAlerm(Context context) {
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(),Activity.MODE_PRIVATE);
		boolean isExistedAlerm = settings.getBoolean("isExistedAlerm", false);
		return isExistedAlerm;
	}

	public static void setIsExistedAlerm(Context context,boolean IsExistedAlerm) {
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(),Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		e.putBoolean("isExistedAlerm", IsExistedAlerm);
		e.commit();
	}
	public static boolean isEmpty(String chars) {
		boolean isEmpty = false;
		// Treats null, zero-length text and the literal text "null" as empty. The last case
		// catches server values that were turned into strings from a JSON null.
		if (chars == null || chars == "" || chars.length()==0 || chars.equals("") || chars.equals("null"))
			isEmpty = true;
		return isEmpty;
	}

}
