/*
 * Shows a chosen vehicle's recorded track on a map page inside a WebView and replays it point by
 * point. A time range comes from a preset list, a custom start/end picker, or "date"/"time" extras
 * in the launching intent once the map page has loaded. That range is sent to the server by
 * getHistoryDatas. The callback parses the returned point string into parallel lists (coordinates,
 * times, speeds, headings) plus lat/lng strings, then hands off to mHandler. The handler draws the
 * whole line, expands each segment into ten interpolated steps with getValueList, and animates the
 * marker by re-posting MSG_DRAW_LAYS_ONCE. The play button, seek bar and speed bar all steer that
 * loop through the shared fields index and isPlaying.
 */
package com.lormerel.zhongxin.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.SelectHistoryTimeAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.JsObj;
import com.lormerel.zhongxin.utils.NetWorkUtils;
import com.lormerel.zhongxin.utils.ScreenInfo;
import com.lormerel.zhongxin.utils.WebUtils;
import com.lormerel.zhongxin.utils.WheelMain;
import com.lormerel.zhongxin.utils.XNGlobal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state is shared between the dialogs, the network callback and mHandler, and all of it
 * is touched only on the main thread through those listeners.
 */
public class GGoogleHistoryTraceAct extends BaseActivity {
    /**
     * Heights of the playback panel and title bar, captured once by onGlobalLayoutListener after
     * the first layout pass.
     */
    private int heightplayView;
    private int heightTitle;
    private View popView;
    private Dialog dialog;
    private ListView mListView;
    private WheelMain wheelMain;
    private Dialog CustomTimeDialog;
    private List<String> datasCustomTime;
    private ListView mListView_CustomTimeDialog;
    private ArrayAdapter<String> CustomTimeAdapter;
    private TextView tvCancelDiloag;
    private TextView tvCancelCustomTimeDiloag;
    private TextView tvPosCustomTimeDiloag;
    /**
     * Car held globally when the activity was created; onResume compares it with the current car
     * to decide whether the loaded track must be discarded.
     */
    private Car lastCar;
    private Car curCar;
    private DemoApplication app;
    private XNGlobal xnGlobal;
    /**
     * Track coordinates in microdegrees (degrees times 1e6, truncated to int), one entry per
     * server point and aligned by position with speeds, fangXiangs and times.
     */
    private List<Integer> lats;
    private List<Integer> lons;
    private List<Double> speeds;
    private List<Double> fangXiangs;
    /**
     * Fix time of each point in epoch milliseconds, formatted into the popup text during playback.
     */
    private List<Long> times;
    /**
     * Holds one "{'lat':..,'lng':..}" string per server point until MSG_DRAW_LINES replaces it
     * with the interpolated list, ten entries per segment.
     */
    private List<String> valueList;

    /**
     * True while the animation loop is meant to keep re-posting itself; the seek listener only
     * sends a single draw step when this is false.
     */
    private boolean isPlaying;
    /**
     * first forces the popup texts and map centre to be refreshed on the first animation frame
     * after a load or a finished replay; infirst marks a frame that was used for re-centering, so
     * that frame skips moving the marker.
     */
    private boolean first = true;
    private boolean infirst = false;

    /**
     * Popup texts for the moving marker, rebuilt whenever the animation reaches an original server
     * point and reused on the interpolated frames in between.
     */
    private String car_num_map;
    private String car_state_map;
    private String time_map;
    private TextView tv_car_num_map;
    private TextView tv_sys_time_map;
    private TextView tv_location_time_map;
    private TextView tv_car_state_map;
    private TextView tv_distance_map;

    /**
     * 页面布局相关
     */

    private Button tvCarNum;

    /**
     * Fields annotated with ViewInject stay null until ViewUtils.inject runs at the start of
     * initViews.
     */
    @ViewInject(R.id.gmapView_history_act)
    private WebView gMapView;

    @ViewInject(R.id.btn_back_title)
    private ImageView btnBack;

    @ViewInject(R.id.btn_seclect_time_history_act)
    private ImageView tvSelectTime;

    @ViewInject(R.id.btn_play)
    private ImageView btnPlay;

    @ViewInject(R.id.tv_add)
    private TextView btnAdd;

    @ViewInject(R.id.tv_sub)
    private TextView btnSub;

    @ViewInject(R.id.seekBar_play)
    private SeekBar seekBar;

    @ViewInject(R.id.seekBar_control)
    private SeekBar seekBar_control;

    @ViewInject(R.id.tv_loaction_history)
    private TextView tvLocation;

    @ViewInject(R.id.play_view)
    private View playView;

    private View view;
    private LocationManager mLocationManager01;
    private Location mLocation01 = null;
    /**
     * Set as a side effect of getLocationPrivider; onCreate only registers for updates when it is
     * non-empty.
     */
    private String strLocationPrivider = "";

    /**
     * Lists are created after initViews, and nothing in initViews reads them; the map-ready
     * message that can trigger a track load is only posted once the page reaches 100% progress,
     * which happens later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (DemoApplication) getApplication();
        baseSetContentView(R.layout.google_act_history_trace);
        this.lastCar = XNGlobal.getXNGlobal().getCar();
        initViews();
        app.addActivity(this);
        lats = new ArrayList<>();
        lons = new ArrayList<>();
        speeds = new ArrayList<>();
        fangXiangs = new ArrayList<>();
        times = new ArrayList<>();
        valueList = new ArrayList<>();

        // 获取到LocationManager对象
        mLocationManager01 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 获取最新的定位信息
        mLocation01 = getLocationPrivider(mLocationManager01);// 位置监听
        // 没有可用的定位提供器时不注册监听
        if (!TextUtils.isEmpty(strLocationPrivider)) {
            // Asks for updates at most every 2000 ms or every 10 metres of movement; onDestroy
            // removes the same listener.
            mLocationManager01.requestLocationUpdates(strLocationPrivider, 2000, 10, mLocationListener01);
        }
    }

    /**
     * 定义位置监听器
     */
    public final LocationListener mLocationListener01 = new LocationListener() {
        // Each fix is forwarded to processLocationUpdated.
        @Override
        public void onLocationChanged(Location location) {
            processLocationUpdated(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    // 获取最新的定位信息
    public Location getLocationPrivider(LocationManager lm) {
        {
            // Picks the best enabled provider for fine, low-power positioning with no altitude or
            // bearing, then returns that provider's last known fix. Any exception along the way is
            // printed and the method returns null, so callers must accept a null location.
            Location retLocation = null;
            try {
                Criteria mCriteria01 = new Criteria();
                mCriteria01.setAccuracy(Criteria.ACCURACY_FINE);// 高精度
                mCriteria01.setAltitudeRequired(false);// 不要求海拔
                mCriteria01.setBearingRequired(false);// 不要求方位
                mCriteria01.setCostAllowed(true);// 允许有花费
                mCriteria01.setPowerRequirement(Criteria.POWER_LOW);// 低功耗

                // 从可用的位置提供器中，匹配以上标准的最佳提供器
                strLocationPrivider = lm.getBestProvider(mCriteria01, true);

                // getBestProvider is asked for enabled providers only, so it may return null when
                // none match; that null is also what onCreate tests before registering.
                retLocation = lm.getLastKnownLocation(strLocationPrivider);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return retLocation;
        }
    }

    /**
     * 处理定位信息发生改变的情况
     *
     * @param location
     */
    private void processLocationUpdated(Location location) {

    }

    /**
     * List order matters: onItemClickListener maps positions 0 to 4 to the day before yesterday,
     * yesterday, today, the last hour and the custom range. A new Dialog is built on every tap of
     * the select button.
     */
    private void initSelectTimeDialog() {
        dialog = new Dialog(this, R.style.mydialogstyle_history);
        View view = LayoutInflater.from(this).inflate(R.layout.dilaog_select_time_history_act, null);
        mListView = (ListView) view.findViewById(R.id.listView_select_time_histoty);
        List<String> datas = new ArrayList<>();
        datas.add(getResources().getString(R.string.guiji_qiantian));
        datas.add(getResources().getString(R.string.guiji_zuotian));
        datas.add(getResources().getString(R.string.guiji_jintian));
        datas.add(getResources().getString(R.string.guiji_yixiaoshiqian));
        datas.add(getResources().getString(R.string.guiji_zidingyi));
        SelectHistoryTimeAdapter adapter = new SelectHistoryTimeAdapter(GGoogleHistoryTraceAct.this, datas);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(onItemClickListener);
        tvCancelDiloag = (TextView) view.findViewById(R.id.tv_cancel_dialog);
        tvCancelDiloag.setOnClickListener(onClickListener);

        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Refreshes the car label every time the activity returns. The loaded track, seek position and
     * pending draw steps are dropped only when isSelCar is set and the car's macid differs from
     * the one seen at creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.curCar = XNGlobal.getXNGlobal().getCar();
        if (this.curCar != null) {
            tvCarNum.setText(this.curCar.getFullName());

            if (isSelCar && !(lastCar.getMacid().equals(curCar.getMacid()))) {
                isSelCar = false;
                lats.clear();
                lons.clear();
                speeds.clear();
                fangXiangs.clear();
                valueList.clear();
                times.clear();
                index = 0;
                seekBar.setProgress(0);
                // Cancels any queued animation step so the loop cannot read the lists that were
                // just cleared.
                mHandler.removeMessages(MSG_DRAW_LAYS_ONCE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the framework location listener before the activity goes away.
        mLocationManager01.removeUpdates(mLocationListener01);
        super.onDestroy();
    }

    /**
     * Reuses the preset dialog's layout but shows its confirm button; both lists share
     * onItemClickListener, which tells them apart by comparing the parent with
     * mListView_CustomTimeDialog.
     */
    private void initCustomTimeDialog() {
        CustomTimeDialog = new Dialog(this, R.style.mydialogstyle_history);
        View view = LayoutInflater.from(this).inflate(R.layout.dilaog_select_time_history_act, null);
        mListView_CustomTimeDialog = (ListView) view.findViewById(R.id.listView_select_time_histoty);
        datasCustomTime = new ArrayList<>();
        // Slot 0 is always the start entry and slot 1 the end entry; the picker callbacks replace
        // them in place and getCurstomTime reads them by those indices.
        datasCustomTime.add(getResources().getString(R.string.guiji_start));
        datasCustomTime.add(getResources().getString(R.string.guiji_end));
        CustomTimeAdapter = new ArrayAdapter<>(GGoogleHistoryTraceAct.this,
                android.R.layout.simple_list_item_1, datasCustomTime);
        mListView_CustomTimeDialog.setAdapter(CustomTimeAdapter);
        mListView_CustomTimeDialog.setOnItemClickListener(onItemClickListener);
        tvCancelCustomTimeDiloag = (TextView) view.findViewById(R.id.tv_cancel_dialog);
        tvPosCustomTimeDiloag = (TextView) view.findViewById(R.id.tv_pos_dialog);
        tvPosCustomTimeDiloag.setVisibility(View.VISIBLE);
        tvCancelCustomTimeDiloag.setOnClickListener(onClickListener);
        tvPosCustomTimeDiloag.setOnClickListener(onClickListener);

        CustomTimeDialog.setContentView(view);
        CustomTimeDialog.setCancelable(true);
        CustomTimeDialog.show();
    }

    /**
     * 获取一小时之前的时间
     */
    private long[] getOneHourBeforTime() {

        // Returns {now minus 3,600,000 ms, now}; for example at 14:35 the range is 13:35 to 14:35.
        // The formatted string is only written to the log.
        long[] t = new long[2];
        long currentTimeMillis = System.currentTimeMillis();
        long time = currentTimeMillis - 60 * 60 * 1000;
        t[0] = time;
        t[1] = currentTimeMillis;
        // 对得到的时间进行格式化
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d = new Date(time);
        String s = sdf.format(d);
        Log.d("vivi", "获取一小时的日期---" + s);
        return t;
    }

    // 获取当前时间到当前那天0点之间的数据
    private long[] getDayTime() {

        // Returns {local midnight today, now}. Calendar.set with six fields does not touch
        // MILLISECOND, so the start keeps the current millisecond fraction.
        long[] t = new long[2];

        long currentTimeMillis = System.currentTimeMillis();

        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DATE);
        c.set(y, m, d, 0, 0, 0);
        long timeInMillis = c.getTimeInMillis();
        Date date = new Date(timeInMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String s = sdf.format(date);
        Log.d("vivi", "getDayTime---" + s);
        t[0] = timeInMillis;
        t[1] = currentTimeMillis;
        return t;
    }

    /**
     * 获取昨天的开始到结束时间
     *
     * @return
     */
    public long[] getDateOfYesterday() {
        // Goes back (h + 24) hours and min minutes from now, giving yesterday 00:00 plus the
        // current seconds. For example at 14:35:20 it subtracts 38 h 35 min, landing on yesterday
        // 00:00:20; the end is start plus exactly 24 h, today 00:00:20.
        long currentTimeMillis = System.currentTimeMillis();

        Calendar c = Calendar.getInstance();
        int h = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        Log.d("vivi", "h--" + h);
        Log.d("vivi", "min--" + min);

        // The products are computed in int and stay small: the largest, 47 * 3,600,000 =
        // 169,200,000, is well under Integer.MAX_VALUE.
        long start = currentTimeMillis - (h + 24) * 3600 * 1000 - min * 60 * 1000;

        final Date startDate = new Date(start);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final String s = sdf.format(startDate);
        Log.d("vivi", "获取昨天的开始时间---" + s);

        long tt = 24 * 3600 * 1000;
        long[] t = {start, start + tt};
        final Date endDate = new Date(t[1]);
        final SimpleDateFormat endFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final String endStr = sdf.format(endDate);

        return t;
    }

    /**
     * 获取前天的开始到结束时间
     *
     * @return
     */
    public long[] getTheDayBeforeYesterday() {
        // Same scheme as getDateOfYesterday shifted 48 hours: at 14:35:20 it subtracts 62 h 35
        // min, giving the day before yesterday 00:00:20 to yesterday 00:00:20. The largest
        // product, 71 * 3,600,000, still fits in an int.
        long currentTimeMillis = System.currentTimeMillis();

        Calendar c = Calendar.getInstance();
        int h = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        Log.d("vivi", "h--" + h);
        Log.d("vivi", "min--" + min);

        long start = currentTimeMillis - (h + 48) * 3600 * 1000 - min * 60 * 1000;

        final Date startDate = new Date(start);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final String s = sdf.format(startDate);

        long tt = 24 * 3600 * 1000;
        long[] t = {start, start + tt};
        final Date endDate = new Date(t[1]);
        final SimpleDateFormat endFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final String endStr = sdf.format(endDate);
        Log.d("vivi", "获取前一天的结束时间---" + endStr);

        return t;
    }

    /**
     * 根据起始截至时间获取历史轨迹点
     *
     * @param startT 起始时间
     * @param endT   结束时间
     */
    private void getHistoryDatas(long startT, long endT) {
        // Does nothing when no car is selected. Both times are epoch milliseconds and go into the
        // query unchanged; the reply arrives asynchronously in callBack_getHistoryDatas.
        if (curCar != null) {
            boolean connected = NetWorkUtils.isNetworkConnected(this);
            // Going offline only produces a toast; the request is still sent, so failures surface
            // through onFailure.
            if (!connected) {
                showToast(this, getResources().getString(R.string.network_disable));
            }
            // 先移除之前的任务
            mHandler.removeMessages(1);
            Log.d("vivi", "from-----" + startT);
            Log.d("vivi", "to-----" + endT);
            // The timetick parameter carries the current time, making each request URL distinct;
            // the car's object id is sent as school_id, custid and userID alike.
            CheckMds checkMds = new CheckMds(this);
            String path = Constanst.URL + "/GetDateServices.asmx/GetDate" + "?timetick="
                    + String.valueOf(System.currentTimeMillis()) + "&method=" + "getHistoryMByMUtcNew" + "&option=cn"
                    + "&school_id=" + curCar.getObjectid() + "&custid=" + curCar.getObjectid() + "&userID="
                    + curCar.getObjectid() + "&mapType=" + "GOOGLE" + "&from=" + startT + "&to=" + endT;
            Log.d("vivi", "path-----" + path);
            checkMds.checkMds(path, true, false, false, callBack_getHistoryDatas);
        }
    }

    /**
     * Inflates the popup layout and sizes the car-number label to half the screen width from
     * Constanst.screenWidth. The system-time and distance rows are hidden.
     */
    private void initOverPop() {
        this.popView = LayoutInflater.from(this).inflate(R.layout.pop_history_map, null);
        tv_car_num_map = (TextView) popView.findViewById(R.id.tv_car_num_map);
        LinearLayout.LayoutParams popParams = (LinearLayout.LayoutParams) this.tv_car_num_map.getLayoutParams();
        popParams.width = Constanst.screenWidth / 2;
        tv_sys_time_map = (TextView) popView.findViewById(R.id.tv_sys_time_map);
        tv_location_time_map = (TextView) popView.findViewById(R.id.tv_location_time);
        tv_car_state_map = (TextView) popView.findViewById(R.id.tv_car_state_map);
        tv_distance_map = (TextView) popView.findViewById(R.id.tv_distance_map);
        tv_sys_time_map.setVisibility(View.GONE);
        tv_distance_map.setVisibility(View.GONE);
        if (this.curCar != null) {
            this.tv_car_num_map.setText(curCar.getFullName());
        }
    }

    /**
     * The title bar's back action goes through the same path as the hardware back key.
     */
    @Override
    void onBack() {
        onBackPressed();
    }

    /**
     * Pending map-ready and what == 1 messages are removed first so a delayed INIT_MAP_SUCCESS
     * cannot start a track request after the activity is asked to finish. Finishing is handed to
     * the application object rather than to the default back handling.
     */
    @Override
    public void onBackPressed() {
        mHandler.removeMessages(INIT_MAP_SUCCESS);
        mHandler.removeMessages(1);
        app.FinishActivity(this);
    }

    /**
     * Opens the car selection screen and then closes this one, so a fresh instance is created for
     * the next visit.
     */
    @Override
    void onCarNumClick() {
        Intent intent = new Intent(GGoogleHistoryTraceAct.this, SelectCarActivity.class);
        startActivity(intent);
        onBack();
    }

    /**
     * 布局控件基础设置等方法
     */

    private void initViews() {
        // Injection must run first, because every ViewInject field used below is null until then.
        ViewUtils.inject(this);

        setBtnBack();
        setTitle(getResources().getString(R.string.history_title));
        xnGlobal = XNGlobal.getXNGlobal();
        tvCarNum = setCarNum();
        if (curCar != null) {
            tvCarNum.setText(curCar.getFullName());
        }

        if (this.curCar != null) {
            this.tvCarNum.setText(curCar.getFullName());
        }

        // JavaScript must be on because every map action is a javascript: URL loaded into this
        // view. Cached content is preferred over the network.
        gMapView.getSettings().setJavaScriptEnabled(true);
        gMapView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        gMapView.getSettings().setSupportZoom(true);
        gMapView.getSettings().setBuiltInZoomControls(true);
        gMapView.setWebViewClient(new WebViewClient());
        // Calls from the page reach mHandler through the JsObj object exposed to the page as
        // "android"; WebUtils.MSG_GET_ADDRESS is one message type handled there.
        gMapView.addJavascriptInterface(new JsObj(mHandler), "android");
        // The map page is loaded only after the app's location client delivers a fix, with that
        // position in the la and ln query parameters. The client is stopped after the first fix,
        // so the page loads once per start.
        app.initLocation(0, new DemoApplication.GetLocation() {
            @Override
            public void getLogcation(BDLocation location) {
                gMapView.loadUrl(MAPURL + "?" + "la=" + location.getLatitude() + "&" + "ln=" + location.getLongitude());
                app.mLocationClient.stop();
            }
        });
        app.mLocationClient.start();
        gMapView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.e("newProgress*100", newProgress + "");
                // isFirst limits this to the first time the page reaches 100%. The 2000 ms delay
                // gives the page time before INIT_MAP_SUCCESS reads the intent extras and may
                // start a track request.
                if (newProgress == 100 && isFirst) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessageDelayed(INIT_MAP_SUCCESS, 2000);
                        }
                    });
                    isFirst = false;
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants geolocation to the page's origin for this request without retaining the
                // decision.
                callback.invoke(origin, true, false);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });
        // All buttons share one click listener that dispatches by comparing the clicked view with
        // each field.
        tvSelectTime.setOnClickListener(onClickListener);
        btnPlay.setOnClickListener(onClickListener);
        btnSub.setOnClickListener(onClickListener);
        btnAdd.setOnClickListener(onClickListener);
        // This layout listener is not removed; the isFirstLayout flag stops it from re-reading the
        // heights on later passes.
        btnPlay.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    /**
     * Short-duration toast used for the status messages on this screen.
     */
    protected void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 根据用户设置的起始截至时间获取历史轨迹点
     */
    private long[] getCurstomTime() {
        // Returns {start, end} in epoch millis parsed from the two custom entries, each shaped as
        // label, colon, then "date time". A slot is left at 0 when its entry is not longer than
        // the threshold for the current XNGlobal.lanType; the confirm handler treats 0 as not
        // chosen.
        String data1 = this.datasCustomTime.get(0);
        long[] t = new long[2];
        // Prefix lengths are fixed per language. lanType 0 drops 5 characters from either entry;
        // lanType 1 drops 11 from the start entry and 9 from the end entry. What remains must be
        // "year-month-day hour:minute".
        if (((XNGlobal.lanType == 0) && (data1.length() > 5)) || ((XNGlobal.lanType == 1) && (data1.length() > 10))) {
            String startT;
            if (XNGlobal.lanType == 0) {
                startT = data1.substring(5, data1.length());
            } else {
                startT = data1.substring(11, data1.length());
            }
            Calendar calendar = Calendar.getInstance();
            String[] split = startT.split(" ");
            String datePart = split[0];
            String timePart = split[1];
            String[] split2 = datePart.split("-");
            String[] split3 = timePart.split(":");
            Log.d("vivi", "\tString[0]---- " + split3[0]);
            Log.d("vivi", "\tString[1]---- " + split3[1]);
            // Calendar months are zero-based, hence the minus 1. Seconds and milliseconds keep
            // their current values because set with five fields leaves them alone.
            calendar.set(Integer.valueOf(split2[0]), Integer.valueOf(split2[1]) - 1, Integer.valueOf(split2[2]),
                    Integer.valueOf(split3[0]), Integer.valueOf(split3[1]));
            long timeInMillis = calendar.getTimeInMillis();
            Date startDate = new Date(timeInMillis);
            SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.d("vivi", "timeInMillisSta!!!!!!!" + startFormat.format(startDate));
            t[0] = timeInMillis;
        }

        // The end entry is parsed the same way, into slot 1.
        String data2 = this.datasCustomTime.get(1);
        if (((XNGlobal.lanType == 0) && (data2.length() > 5)) || ((XNGlobal.lanType == 1) && (data2.length() > 8))) {
            String endT;
            if (XNGlobal.lanType == 0) {
                endT = data2.substring(5, data2.length());
            } else {
                endT = data2.substring(9, data2.length());
            }
            String[] split4 = endT.split(" ");
            String datePart = split4[0];
            String timePart = split4[1];
            String[] split5 = datePart.split("-");
            String[] split6 = timePart.split(":");
            Calendar c = Calendar.getInstance();
            c.set(Integer.valueOf(split5[0]), Integer.valueOf(split5[1]) - 1, Integer.valueOf(split5[2]),
                    Integer.valueOf(split6[0]), Integer.valueOf(split6[1]));
            long timeInMillisE = c.getTimeInMillis();
            Date endDate = new Date(c.getTimeInMillis());
            SimpleDateFormat endFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.d("vivi", "end!!!!!!!" + endFormat.format(endDate));
            t[1] = timeInMillisE;
        }
        return t;
    }

    // //////////////方法中所实现的接口///////////////////////////////////
    /**
     * 定义监听事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        // One listener serves both dialogs. The parent view decides which list was tapped, and the
        // position selects the range or the picker.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (parent == mListView) {
                if (position == 0) {
                    long[] theDayBeforeYesterday = getTheDayBeforeYesterday();
                    getHistoryDatas(theDayBeforeYesterday[0], theDayBeforeYesterday[1]);
                    dialog.dismiss();
                } else if (position == 1) {
                    long[] dateOfYesterday = getDateOfYesterday();
                    getHistoryDatas(dateOfYesterday[0], dateOfYesterday[1]);
                    dialog.dismiss();
                } else if (position == 2) {
                    long[] dayTime = getDayTime();
                    getHistoryDatas(dayTime[0], dayTime[1]);
                    dialog.dismiss();
                } else if (position == 3) {
                    long[] oneHourBeforTime = getOneHourBeforTime();
                    getHistoryDatas(oneHourBeforTime[0], oneHourBeforTime[1]);
                    dialog.dismiss();
                } else if (position == 4) {
                    // The custom option closes the preset dialog before opening the start/end
                    // dialog, so only one is visible at a time.
                    dialog.dismiss();
                    initCustomTimeDialog();
                }
            } else if (parent == mListView_CustomTimeDialog) {
                // Opens a wheel picker seeded with the current local date and time for the start
                // entry; position 1 below does the same for the end entry.
                if (position == 0) {
                    Log.d("vivi", "pos----" + position);
                    final LayoutInflater inflater = LayoutInflater.from(GGoogleHistoryTraceAct.this);
                    final View timepickerview = inflater.inflate(R.layout.timepicker, null);
                    ScreenInfo screenInfo = new ScreenInfo(GGoogleHistoryTraceAct.this);
                    wheelMain = new WheelMain(timepickerview, true);
                    wheelMain.screenheight = screenInfo.getHeight();
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DATE);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int min = calendar.get(Calendar.MINUTE);
                    wheelMain.initDateTimePicker(year, month, day, hour, min);
                    new AlertDialog.Builder(GGoogleHistoryTraceAct.this)
                            .setTitle(getResources().getString(R.string.select_date)).setView(timepickerview)
                            .setPositiveButton(getResources().getString(R.string.home_queding),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Replaces slot 0 in place: the new text is inserted
                                            // at 0, which pushes the old start entry to index 1,
                                            // and that entry is then removed by value. The list
                                            // keeps two entries with start first.
                                            datasCustomTime.add(0,
                                                    getResources().getString(R.string.guiji_start) + ":"
                                                            + wheelMain.getTime());
                                            datasCustomTime.remove(datasCustomTime.get(1));
                                            CustomTimeAdapter.notifyDataSetChanged();
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.home_quxiao),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
                                        }
                                    }).show();
                } else if (position == 1) {
                    Log.d("vivi", "pos----" + position);
                    final LayoutInflater inflater = LayoutInflater.from(GGoogleHistoryTraceAct.this);
                    final View timepickerview = inflater.inflate(R.layout.timepicker, null);
                    ScreenInfo screenInfo = new ScreenInfo(GGoogleHistoryTraceAct.this);
                    wheelMain = new WheelMain(timepickerview, true);
                    wheelMain.screenheight = screenInfo.getHeight();
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DATE);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int min = calendar.get(Calendar.MINUTE);
                    wheelMain.initDateTimePicker(year, month, day, hour, min);
                    new AlertDialog.Builder(GGoogleHistoryTraceAct.this)
                            .setTitle(getResources().getString(R.string.select_date)).setView(timepickerview)
                            .setPositiveButton(getResources().getString(R.string.home_queding),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Same replacement for slot 1: inserting at 1 pushes
                                            // the old end entry to index 2, and that entry is then
                                            // removed.
                                            datasCustomTime.add(1,
                                                    getResources().getString(R.string.guiji_end) + ":"
                                                            + wheelMain.getTime());
                                            datasCustomTime.remove(datasCustomTime.get(2));
                                            CustomTimeAdapter.notifyDataSetChanged();
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.home_quxiao),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
                                        }
                                    }).show();
                }
            }

        }
    };
    /**
     * Last lat/lng string built while parsing a reply; each one is also appended to valueList.
     */
    private String values = "";

    /**
     * 回调接口 根据异步网络请求返回结果的状态来分别做出相应的提示
     */

    boolean isSelCar = false;
    /**
     * Guards the one-time map-ready message in the WebChromeClient progress callback.
     */
    private boolean isFirst = true;
    /**
     * Turns the server reply into the parallel track lists and starts playback. Any earlier track,
     * pending animation step and index are reset first, so a new reply fully replaces the old one.
     */
    private ICheckMds.NullCheckMds callBack_getHistoryDatas = new ICheckMds.NullCheckMds() {

        @Override
        public void onSuccess(String response) {

            index = 0;
            mHandler.removeMessages(MSG_DRAW_LAYS_ONCE);
            lats.clear();
            lons.clear();
            speeds.clear();
            fangXiangs.clear();
            valueList.clear();
            times.clear();
            String result = "";
            try {
                // Only the "Point" string of the first element of "data" is used. A JSON error
                // leaves result empty, which is reported as no track.
                result = new JSONObject(response).getJSONArray("data").getJSONObject(0).getString("Point");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (TextUtils.isEmpty(result)) {
                isPlaying = false;
                btnPlay.setImageResource(R.drawable.selector_playing_buttom_src);
                showToast(GGoogleHistoryTraceAct.this, getResources().getString(R.string.no_trace));
            } else {
                String result2 = result.substring(0, result.length());
                if (!TextUtils.isEmpty(result2)) {
                    // Points are separated by ';' and fields by ','. Field 0 is longitude, 1
                    // latitude, 2 time in epoch ms, 3 speed and 4 heading; a point with fewer than
                    // five fields would fail at indexing.
                    String[] points = result2.split(";");
                    for (int i = 0; i < points.length; i++) {
                        String point = points[i];
                        String[] split = point.split(",");
                        // Scales degrees to microdegrees and truncates: for example 113.1234567
                        // becomes 113123456.
                        int lon = (int) (Double.valueOf(split[0]) * 1e6);
                        int lat = (int) (Double.valueOf(split[1]) * 1e6);
                        lats.add(lat);
                        lons.add(lon);
                        // Single-quoted keys are accepted because org.json parses leniently; the
                        // draw loop and getValueList read these strings back with JSONObject.
                        values = "{'lat':" + Double.valueOf(split[1]) + "," + "'lng':" + Double.valueOf(split[0]) + "}";
                        valueList.add(values);
                        times.add(Long.valueOf(split[2]));
                        speeds.add(Double.valueOf(split[3]));
                        fangXiangs.add(Double.valueOf(split[4]));
                    }
                    String info = "[{'car_num_map':" + "'" + car_num_map + "'" + "}," + "{" + "'car_state_map':" + "'"
                            + car_state_map + "'" + "}," + "{" + "'time_map':" + "'" + time_map + "'" + "}]";

                    // flag goes 0 to 1 on the first successful load and is 2 after every later
                    // one.
                    if (flag == 0) {
                        flag = 1;
                    } else {
                        flag = 2;
                    }

                    isPlaying = true;
                    first = true;
                    infirst = false;
                    btnPlay.setImageResource(R.drawable.selector_pause_buttom_src);
                    // This maximum is provisional; MSG_DRAW_LINES resets it to the interpolated
                    // list size before the animation starts.
                    seekBar.setMax(lats.size());
                    mHandler.sendEmptyMessage(MSG_DRAW_LINES);
                } else {
                    btnPlay.setImageResource(R.drawable.selector_playing_buttom_src);
                    showToast(GGoogleHistoryTraceAct.this, getResources().getString(R.string.no_trace));
                }
            }
        }

        // A failed request clears every track list and cancels pending steps, so the seek bar and
        // play button find nothing to animate.
        @Override
        public void onFailure(NetworkReasonEnums networkReasonEnums, String result) {
            lats.clear();
            lons.clear();
            speeds.clear();
            fangXiangs.clear();
            valueList.clear();
            times.clear();
            index = 0;
            mHandler.removeMessages(MSG_DRAW_LAYS_ONCE);
            Log.d("vivi", "callBack_getHistoryDatas   onFailure   " + result);
            Toast.makeText(GGoogleHistoryTraceAct.this, getResources().getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT)
                    .show();
            isPlaying = false;
            btnPlay.setImageResource(R.drawable.selector_playing_buttom_src);
        }
    };

    /**
     * Ensures the panel and title heights are recorded only from the first global layout.
     */
    private boolean isFirstLayout = true;
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (isFirstLayout) {
                isFirstLayout = false;
                heightplayView = playView.getHeight();
                heightTitle = getTopLayout().getHeight();
            }
        }
    };
    /**
     * Seeking moves the animation position by rewriting the shared index.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // do nothing

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // do nothing

        }

        // Also runs for programmatic setProgress calls that change the value, which includes the
        // handler's own per-frame update. Each call clears the page's overlays through
        // deleteOverlays.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            gMapView.loadUrl(String.format("javascript:deleteOverlays"));
            index = progress;
            // While paused, a single step is drawn at the new position; while playing, the running
            // loop picks up the new index on its next frame.
            if (!isPlaying) {
                mHandler.sendEmptyMessage(MSG_DRAW_LAYS_ONCE);
            }
        }
    };
    /**
     * Dispatches by identity against the view fields, so each branch's view must already be
     * assigned when it is clicked.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Add and subtract adjust the speed bar by one. Its value sets both the frame delay,
            // (10 - progress) * 20 ms, and the step size, (progress + 1) * 4 entries, in
            // MSG_DRAW_LAYS_ONCE.
            if (v == btnAdd) {
                int progress = seekBar_control.getProgress();
                if (progress <= 10) {
                    progress = progress + 1;
                } else {
                    progress = 10;
                }
                seekBar_control.setProgress(progress);
            } else if (v == btnSub) {
                int progress = seekBar_control.getProgress();
                Log.d("vivi", "progress--!!!````" + progress);
                if (progress > 0) {
                    progress = progress - 1;
                } else {
                    progress = 0;
                }
                seekBar_control.setProgress(progress);
            } else if (v == tvSelectTime) {
                initSelectTimeDialog();
            } else if (v == tvCancelDiloag) {
                dialog.dismiss();
            } else if (v == tvCancelCustomTimeDiloag) {
                CustomTimeDialog.dismiss();
            } else if (v == tvPosCustomTimeDiloag) {
                // The start slot is checked before the end slot, so only one missing-time toast
                // shows at a time; the dialog stays open until both are set.
                long[] curstomTime = getCurstomTime();
                if (curstomTime[0] == 0) {
                    showToast(GGoogleHistoryTraceAct.this, getResources().getString(R.string.startTime_empty));
                } else {
                    if (curstomTime[1] == 0) {
                        showToast(GGoogleHistoryTraceAct.this, getResources().getString(R.string.endTime_empty));
                    } else {
                        getHistoryDatas(curstomTime[0], curstomTime[1]);
                        CustomTimeDialog.dismiss();
                    }
                }
            } else if (v == btnPlay) {
                // Pausing removes the queued step so the loop stops. Resuming sends one step at
                // the current index, and that step re-posts itself.
                if (isPlaying) {
                    // 停止画点
                    isPlaying = false;
                    btnPlay.setImageResource(R.drawable.selector_playing_buttom_src);
                    mHandler.removeMessages(MSG_DRAW_LAYS_ONCE);
                } else {
                    // 开始画点
                    isPlaying = true;
                    btnPlay.setImageResource(R.drawable.selector_pause_buttom_src);
                    mHandler.sendEmptyMessage(MSG_DRAW_LAYS_ONCE);
                }
            }
        }
    };
    /**
     * Load counter used by callBack_getHistoryDatas: 0 before any successful reply.
     */
    int flag = 0;

    /**
     * 消息类型与播放状态
     */
    private static final String MAPURL = "file:///android_asset/mapv3.html";
    /**
     * Message codes for mHandler: MSG_DRAW_LINES draws the whole track once; MSG_DRAW_LAYS_ONCE is
     * one animation frame that re-posts itself; INIT_MAP_SUCCESS means the map page finished
     * loading.
     */
    private int MSG_DRAW_LINES = 11;
    private int MSG_DRAW_LAYS_ONCE = 12;
    /**
     * Current position in valueList, advanced by the draw loop and overwritten by the seek
     * listener.
     */
    private int index = 0;
    private int INITMAP = 0;
    private int INIT_MAP_SUCCESS = 100;
    /**
     * Delay multiplier for the next frame, recomputed each frame from the speed bar.
     */
    private int Playtime = 0;
    private int count = 0;
    /**
     * Runs on the main thread, which lets the network callback, JavaScript bridge and UI listeners
     * share the track state without locking.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WebUtils.MSG_GET_ADDRESS) {
                String adrress = (String) msg.obj;
                tvLocation.setText(getResources().getString(R.string.loaction) + adrress);
            } else if (msg.what == INITMAP) {
                // 无需处理
            } else if (msg.what == INIT_MAP_SUCCESS) {
                // An intent with a "date" extra and a "time" extra shaped "start - end" opens
                // straight onto that range. Each side is joined to the date and parsed as
                // "yyyy-MM-dd HH:mm", for example "08:00 - 09:30".
                String date = GGoogleHistoryTraceAct.this.getIntent().getStringExtra("date");
                String time = GGoogleHistoryTraceAct.this.getIntent().getStringExtra("time");

                if (!TextUtils.isEmpty(date)) {
                    String startTime = date + " " + time.split("-")[0].trim();
                    String endTime = date + " " + time.split("-")[1].trim();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    long sT = 0;
                    long eT = 0;
                    try {
                        // A parse error is printed and no request is sent.
                        sT = sdf.parse(startTime).getTime();
                        eT = sdf.parse(endTime).getTime();
                        Log.d("vivi", "sT-" + sT);
                        Log.d("vivi", "eT-" + eT);
                        getHistoryDatas(sT, eT);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else if (msg.what == MSG_DRAW_LINES) {
                // 1）把所有的点画到地图上
                if (GGoogleHistoryTraceAct.this.lats.size() >= 3) {
                    // Passes the list's toString form, "[a, b, ...]", to the page to draw the full
                    // route. This happens only for three or more points; smaller tracks are
                    // neither drawn nor animated here.
                    gMapView.loadUrl(String.format("javascript:historydrawlines(\"%s\",\"%s\")", valueList, 1));
                    // 2）重置拖拽进度条
                    GGoogleHistoryTraceAct.this.index = 0;
                    GGoogleHistoryTraceAct.this.seekBar.setProgress(0);
                    // 3）触发画点任务
                    valueList = getValueList(valueList);
                    // After interpolation, n server points become (n - 1) * 10 entries, and entry
                    // k belongs to server point k / 10. That is why the frame handler indexes
                    // lats, speeds and times with index / 10.
                    seekBar.setMax(valueList.size());
                    mHandler.sendEmptyMessage(MSG_DRAW_LAYS_ONCE);
                }
            } else if (msg.what == MSG_DRAW_LAYS_ONCE) {
                /*
                 * 封装代码：1、根据lats、lons和index来获取坐标点并动态画点 2、预处理
                 */
                if (index < valueList.size()) {
                    // Refreshes the popup text and re-centres the map when index lands on a server
                    // point or on the first frame. With step 4 that happens at 0, 20, 40 and so
                    // on, since those are the multiples of both 4 and 10 reachable from 0.
                    if (index % 10 == 0 || first) {
                        first = false;
                        infirst = true;
                        // index < (n - 1) * 10 keeps index / 10 at most n - 2, so these lookups
                        // stay inside the per-point lists.
                        String computeFangXiang = ConsUtils.computeFangXiang(GGoogleHistoryTraceAct.this,
                                speeds.get(index / 10), fangXiangs.get(index / 10));
                        car_num_map = GGoogleHistoryTraceAct.this.curCar.getFullName();
                        car_state_map = getResources().getString(R.string.speed) + speeds.get(index / 10) + "km/h"
                                + " [" + computeFangXiang + "]";
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date d = new Date(times.get(index / 10));
                        String t = sdf.format(d);
                        time_map = getResources().getString(R.string.call_shijian) + t;
                        String url = "http://g.gpsoo.net/" + "o.jsp?i=" + lons.get(index / 10) / 1e6 + "," + lats.get(index / 10) / 1e6 + "," + speeds.get(index / 10) + "&map="
                                + "GOOGLE";
                        // Centres the page on the server point that starts the current segment,
                        // converting microdegrees back to degrees.
                        gMapView.loadUrl(String.format("javascript:returnCenter(\"%s\",\"%s\")", lats.get(index / 10) / 1e6, lons.get(index / 10) / 1e6));
                    }
                    // Frames that just re-centred skip the marker move; all others move the marker
                    // to the interpolated position with the latest popup texts.
                    if (!infirst) {
                        String valueLatLng = valueList.get(index);
                        JSONObject valueLatLngJson;
                        try {
                            valueLatLngJson = new JSONObject(valueLatLng);

                            double latValue = valueLatLngJson.getDouble("lat");
                            double lngValue = valueLatLngJson.getDouble("lng");
                            String info = "[{'car_num_map':" + "'" + car_num_map + "'" + "}," + "{" + "'car_state_map':" + "'"
                                    + car_state_map + "'" + "}," + "{" + "'time_map':" + "'" + time_map + "'" + "}]";
                            gMapView.loadUrl(String.format("javascript:movePointGoogleMap(\"%s\",\"%s\",\"%s\")", latValue, lngValue, info));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared so the next frame moves the marker again unless it also lands on a
                    // server point.
                    infirst = false;
                    seekBar.setProgress(index);
                    isPlaying = true;
                    btnPlay.setImageResource(R.drawable.selector_pause_buttom_src);
                    // Example: speed bar at 0 gives a 200 ms delay and a step of 4 entries; at 10
                    // it gives a 0 ms delay and a step of 44.
                    Playtime = 10 - seekBar_control.getProgress();
                    Log.e(String.valueOf(Playtime), String.valueOf(Playtime));
                    mHandler.sendEmptyMessageDelayed(MSG_DRAW_LAYS_ONCE, Playtime * 20);
                    // The index advances after the next frame is scheduled, so that frame draws
                    // the new position; it can overshoot the list end, which sends control to the
                    // end-of-replay branch below.
                    index = index + (seekBar_control.getProgress() + 1) * 4;
                } else {
                    // The replay finished: the seek bar jumps to its maximum, first is set so the
                    // next run refreshes the popup, and the loop stops.
                    showToast(GGoogleHistoryTraceAct.this, getResources().getString(R.string.bofangover));
                    if (valueList != null && valueList.size() >= 1) {
                        String valueLatLng = valueList.get(valueList.size() - 1);
                        JSONObject valueLatLngJson;
                        double latValue = 0;
                        double lngValue = 0;
                        try {
                            valueLatLngJson = new JSONObject(valueLatLng);
                            latValue = valueLatLngJson.getDouble("lat");
                            lngValue = valueLatLngJson.getDouble("lng");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String info = "[{'car_num_map':" + "'" + car_num_map + "'" + "}," + "{" + "'car_state_map':" + "'"
                                + car_state_map + "'" + "}," + "{" + "'time_map':" + "'" + time_map + "'" + "}]";
                        seekBar.setProgress(seekBar.getMax());
                    }
                    isPlaying = false;
                    first = true;
                    btnPlay.setImageResource(R.drawable.selector_playing_buttom_src);
                    mHandler.removeMessages(MSG_DRAW_LAYS_ONCE);
                }
            }
        }
    };

    /**
     * Expands consecutive lat/lng strings into ten evenly spaced steps per segment, starting at
     * each segment's first point and stopping one step short of its end. The final server point is
     * never emitted, and a list of 0 or 1 points gives an empty result.
     */
    private List<String> getValueList(List<String> pointList) {
        List<String> latLngs = new ArrayList<>();
        for (int i = 0; i < pointList.size() - 1; i++) {

            String fromPoint = pointList.get(i);
            String toPoint = pointList.get(i + 1);

            JSONObject from;
            try {
                from = new JSONObject(fromPoint);
                JSONObject to = new JSONObject(toPoint);

                // Example: from lat 30.00 to 30.10 the step is 0.01, so the entries are 30.00,
                // 30.01 and so on up to 30.09. A segment whose strings fail to parse adds nothing.
                double offsetLat = (to.getDouble("lat") - from.getDouble("lat")) / 10;
                double offsetLon = (to.getDouble("lng") - from.getDouble("lng")) / 10;

                for (int j = 0; j < 10; j++) {
                    double lat = from.getDouble("lat") + j * offsetLat;
                    double lon = from.getDouble("lng") + j * offsetLon;
                    latLngs.add("{" + "'lat'" + ":" + lat + "," + "'lng'" + ":" + lon + "}");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return latLngs;
    }

    /**
     * Converts dp to pixels with the display density, adding 0.5 before truncating to round: 3 dp
     * at density 1.5 gives 4.5 + 0.5, which is 5 px.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
