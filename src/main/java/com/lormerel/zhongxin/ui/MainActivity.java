/*
 * Runs the home screen: a timed banner carousel, a draggable menu grid, and panels for the current
 * car showing its online state, a hardware score, average fuel use and fuel cost. The first
 * onResume calls getUserList. The device-list callback picks the current car and requests the
 * config, and the config result then starts a chain of requests, each begun by the previous
 * callback: car condition, then trip data, then default info, then device state. Two repeating
 * handler messages drive the carousel (every 3 s) and the online-state poll (every 10 s); both are
 * removed in onPause, onStop and onDestroy. Current car, menu images and the car list are kept in
 * XNGlobal and GlobalData statics, which other screens also read.
 */
package com.lormerel.zhongxin.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lormerel.zhongxin.adapter.MainGridViewAdapter;
import com.lormerel.zhongxin.adapter.MainPagerAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.entity.ConfigData;
import com.lormerel.zhongxin.entity.IsLastAppVersion;
import com.lormerel.zhongxin.entity.MainMenu;
import com.lormerel.zhongxin.enums.MainMenuEnum;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.IHttpUICallBack;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.GlobalData;
import com.lormerel.zhongxin.utils.LanguageUtils;
import com.lormerel.zhongxin.utils.LoginUtils;
import com.lormerel.zhongxin.utils.NetWorkUtils;
import com.lormerel.zhongxin.utils.VersionUtils;
import com.lormerel.zhongxin.utils.WebUtils;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.lormerel.zhongxin.utils.XNUpdateManager;
import com.lormerel.zhongxin.view.DraggableGridViewPager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private static final int CONST_APP_RECVMESSAGE = 10003;
    private DemoApplication app;
    private int mapType = 0;
    private String language = "";
    @ViewInject(R.id.viewPager_main)
    private ViewPager pager;
    /**
     * Always two decimals, e.g. 60 gives "60.00" and 7.456 gives "7.46".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    @ViewInject(R.id.indicator)
    private LinearLayout indicatorContainer;
    /**
     * Created without a looper argument while the activity is built, so it runs on the main thread
     * and may touch views. Messages 10 and 11 post themselves again, so each keeps looping until
     * removeMessages cancels it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10: {
                    // Moves the carousel one page forward and schedules the next move in 3000 ms.
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    handler.sendEmptyMessageDelayed(10, 3 * 1000);

                    break;
                }
                case CONST_APP_RECVMESSAGE: {

                    break;
                }

                case 11: { // 获取车辆的状态，在线或不在线
                    // The reschedule below still happens when getDeviceState returns early because
                    // no car is selected yet, so polling starts as soon as curCar is set.
                    getDeviceState(true);
                    handler.sendEmptyMessageDelayed(11, 10 * 1000);
                    break;
                }
                case WebUtils.GET_STATE_ONE_KEY_TEST:
                    // arg1 carries the online flag. 0 shows the offline banner with the
                    // device_outLine text; any other value hides it.
                    int onlineState = msg.arg1;
                    if (onlineState == 0) {
                        // 显示错误状态的view
                        view_car_state.setVisibility(View.VISIBLE);
                        tv_car_state.setText(getResources().getString(R.string.device_outLine));
                    } else {
                        view_car_state.setVisibility(View.GONE);
                    }
                    break;
                case WebUtils.GET_CONFIG:
                    // Replaces the default ConfigData set in onCreate, then starts the request
                    // chain. getCarCondition returns without a request while curCar is null.
                    ConfigData config = (ConfigData) msg.obj;
                    xnGlobal.configData = config;
                    getCarCondition();
                    break;
            }
        }
    };
    private DraggableGridViewPager mDraggableGridViewPager;
    @ViewInject(R.id.tv_car_state)
    private TextView tv_car_state;
    @ViewInject(R.id.tv_oil_use_station)
    private TextView tv_oil_use_station;
    @ViewInject(R.id.tv_oil_cost)
    private TextView tv_oil_cost;
    @ViewInject(R.id.tv_car_keep_fit)
    private TextView tv_car_keep_fit;
    @ViewInject(R.id.view_car_state)
    private View view_car_state;
    @ViewInject(R.id.rootView)
    private View rootView;
    private SharedPreferences preferenceUserList;
    private SharedPreferences.Editor editUserList;
    private ListView popSettingLv;
    @ViewInject(R.id.btn_set_oilPrice)
    private Button btn_set_oilPrice;
    private SimpleDateFormat sdf;
    private Vibrator mVibrator;// vibrator long vibrator
    private String userName;
    private XNGlobal xnGlobal;
    private ImageView btnSetting;
    /**
     * Never assigned in this class, so MainGridViewAdapter receives the int default of 0.
     */
    private int itemHeightGridView;// gridview每一项的高度
    private Car curCar;
    /**
     * True until the first onResume has requested the device list; onCreate sets it again.
     */
    private boolean isCreate = true;

    private Button tvCar;
    @ViewInject(R.id.btn_car_keepfit)
    private Button btn_car_keepfit;
    /**
     * price is the confirmed oil price shown in the cost panel; setPrice holds the value typed in
     * the dialog until the server accepts it.
     */
    private double price, setPrice;
    private ArrayList<Car> cars;
    private MainGridViewAdapter gvadapter;
    private MainPagerAdapter pagerAdapter;
    /**
     * Time of the last back press that showed the exit toast; used for the 2000 ms double-press
     * check in onKeyDown.
     */
    private long exitTime;
    ViewGroup group;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        private AlertDialog.Builder setOilPriceBuilder;

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // CarKeepFitAct receives the stored macid, the Car object, the label text of the car
            // button and a flag naming the source button.
            if (v == btn_car_keepfit) {
                Intent intent = new Intent(MainActivity.this,
                        CarKeepFitAct.class);
                intent.putExtra("macid", XNGlobal.getMacId(MainActivity.this));
                intent.putExtra("curCar", curCar);
                intent.putExtra("id", tvCar.getText().toString());
                intent.putExtra("flag", "btn_car_keepfit");
                startActivity(intent);
            } else if (v == btnSetting) {
                Intent intent = new Intent(MainActivity.this,
                        SystemSettingAct.class);
                startActivity(intent);
            } else if (v == btn_set_oilPrice) {
                // A new builder and a newly inflated layout on every click, so each dialog starts
                // with a fresh EditText.
                setOilPriceBuilder = new AlertDialog.Builder(MainActivity.this);
                View view = LayoutInflater.from(MainActivity.this).inflate(
                        R.layout.dilog_set_oil_price, null);
                setOilPriceBuilder.setView(view);

                final EditText etOilPrice = (EditText) view
                        .findViewById(R.id.et_oil_price);
                setOilPriceBuilder.setPositiveButton(R.string.home_queding,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String priceStr = etOilPrice.getText().toString();
                                // An empty field is ignored and no request is sent. A text that is
                                // no number (e.g. ".") shows the failure toast.
                                if (!TextUtils.isEmpty(priceStr)) {
                                    try {
                                        // Only setPrice changes here. price, the car and the
                                        // display wait for callBack_setOilPrice to report success.
                                        setPrice = Double.valueOf(priceStr);
                                        setOilPrice(setPrice);
                                    } catch (NumberFormatException e) {
                                        Toast.makeText(MainActivity.this, R.string.home_peizhishibai, Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }
                        });
                setOilPriceBuilder.setNegativeButton(R.string.home_quxiao,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });
                setOilPriceBuilder.create();
                // Pre-fills the field with the current price, e.g. 7.5 becomes "7.5" and 0 becomes
                // "0.0". Appending after clear leaves the cursor at the end.
                etOilPrice.getText().clear();
                etOilPrice.append(new StringBuilder().append(price).toString());
                setOilPriceBuilder.show();
            }

        }
    };
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Handles the setOilPrice reply. A missing or non-boolean "success" key throws JSONException
     * and shows the same failure toast as a false value or a network failure.
     */
    ICheckMds.NullCheckMds callBack_setOilPrice = new ICheckMds.NullCheckMds() {

        @Override
        public void onSuccess(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean success = jsonObject.getBoolean("success");
                String msg;
                if (success) {
                    msg = getResources().getString(R.string.home_peizhichenggong);
                    // Copies the accepted value into price and the car, then recomputes the cost
                    // with the current fuelHKM.
                    price = setPrice;
                    curCar.setOilPrice(price);
                    setOilCost(price);
                } else {
                    msg = getResources().getString(R.string.home_peizhishibai);
                }
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT)
                        .show();
            } catch (JSONException e) {
                String msg = getResources().getString(R.string.home_peizhishibai);
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT)
                        .show();
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(NetworkReasonEnums networkReasonEnums, String error) {
            String msg = getResources().getString(R.string.home_peizhishibai);
            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Handles the getDeviceList reply. It rebuilds the car list, chooses the current car and
     * stores its macid.
     */
    private ICheckMds.NullCheckMds callBack = new ICheckMds.NullCheckMds() {

        @Override
        public void onSuccess(String result) {
            // Requested before the rows are parsed. Its result comes back through the handler's
            // GET_CONFIG case, which calls getCarCondition; that call does nothing while curCar is
            // still null.
            getConfigure();
            // Caches the raw response under the user's name. commit also writes the pending "name"
            // entry put in onCreate.
            editUserList.putString(XNGlobal.getUserName(MainActivity.this), result).commit();
            try {
                boolean isExist = false;
                cars = new ArrayList<Car>();
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("rows");
                if (jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        String fullName = row.getString("fullName");
                        String objectid = row.getString("objectid");
                        String platenumber = row
                                .getString("platenumber");
                        String macid = row.getString("macid");
                        String blockdate = row.getString("blockdate");
                        String offline = row.getString("offline");
                        double speed = row.getDouble("speed");
                        String defenceStatus = row
                                .getString("defenceStatus");
                        // The server_time value becomes the car's system_time argument.
                        long system_time = row.getLong("server_time");
                        Car car = new Car(fullName, platenumber, macid,
                                blockdate, offline, defenceStatus, speed, 0,
                                objectid, system_time);

                        cars.add(car);
                        // A stored macid of "0" means no car is selected. No car matches, and the
                        // fallback below selects the first.
                        if (XNGlobal.getMacId(MainActivity.this).equals("0")) {
                            isExist = false;
                            continue;
                        }
                        // When the stored car is found, it becomes current. The loop goes on, so
                        // cars, and GlobalData.cars, hold all of the account's cars.
                        if (macid.equals(XNGlobal.getMacId(MainActivity.this))) {
                            XNGlobal.setMacId(MainActivity.this,
                                    car.getMacid());

                            curCar = car;
                            xnGlobal.setCar(curCar);
                            if (XNGlobal.lanType == 0) {
                                tv_oil_cost
                                        .setText(df
                                                .format(curCar.getOilPrice()
                                                        * fuelHKM));
                            } else {
                                tv_oil_cost
                                        .setText(df.format(curCar.getOilPrice()
                                                * fuelHKM));
                            }
                            tvCar.setText(curCar.getFullName());
                            isExist = true;

                        }
                    }
                    // Reached only after every row parsed. A JSONException in any row skips this
                    // line and the selection below, leaving GlobalData.cars and curCar as they
                    // were.
                    GlobalData.cars = cars;
                    // Used when no row matches the stored macid, for example when it is "0" or
                    // names a car no longer in the account. The first row becomes current and its
                    // macid is stored.
                    if (!isExist && cars != null && cars.size() > 0) {
                        curCar = cars.get(0);
                        xnGlobal.setCar(curCar);
                        XNGlobal.setMacId(MainActivity.this,
                                curCar.getMacid());

                        tv_oil_cost.setText(df.format(curCar.getOilPrice()
                                * fuelHKM)
                                + getResources().getString(R.string.home_yuan));
                        tvCar.setText(curCar.getFullName());
                    }
                } else {
                    // An empty "rows" array clears the car label but leaves curCar and
                    // GlobalData.cars unchanged.
                    tvCar.setText("");
                }

            } catch (JSONException e) {
                // Covers a malformed body or a missing "rows" or row key.
                Toast.makeText(MainActivity.this,
                        getResources().getString(R.string.loading_Data_shi_ban),
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(NetworkReasonEnums networkReasonEnums, String error) {
            Toast.makeText(MainActivity.this,
                    getResources().getString(R.string.loading_Data_shi_ban),
                    Toast.LENGTH_SHORT).show();
        }

    };
    TextView[] textViews;
    TextView textView;
    private double fuelHKM = 0;
    private String avgFuel;
    /**
     * Handles the getStroke reply. It sets fuelHKM, the per-car fuel figure that setOilCost
     * multiplies by the price, then continues the chain.
     */
    private ICheckMds.NullCheckMds callBack_XingCheng = new ICheckMds.NullCheckMds() {

        @Override
        public void onSuccess(String result) {
            Log.d("vivi", "xing-" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean success = jsonObject.getBoolean("success");
                // All three values are zeroed before success is checked. When success is false,
                // fuelHKM stays 0, so the later setOilCost shows "0.00" whatever the price.
                fuelHKM = 0;
                price = 0;
                setPrice = 0;
                if (success) {

                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                    Log.d("vivi", "jsonArray.size====" + jsonArray.length());
                    avgFuel = jsonObject.getString("avgFuel");
                    // avgFuel is shown as sent, followed by the home_sheng text. An empty string
                    // shows only the suffix and leaves fuelHKM at 0.
                    tv_oil_use_station
                            .setText(avgFuel
                                    + getResources().getString(
                                    R.string.home_sheng));
                    if (!TextUtils.isEmpty(avgFuel)) {
                        fuelHKM = Double.valueOf(avgFuel);
                    } else {
                        fuelHKM = 0;
                    }

                }

                // Next step of the chain. It runs whether or not success was true, but a
                // JSONException ends the chain here.
                getCarInfor(curCar);

            } catch (JSONException e) {
                Log.d("vivi", "------- fuelHKM----JSONException");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(NetworkReasonEnums networkReasonEnums, String error) {

        }

    };
    /**
     * Handles the getCurrentDefault reply. It loads the oil price, redraws the cost and ends the
     * chain with a one-off device state request.
     */
    private ICheckMds.NullCheckMds callBack_getCarInfor = new ICheckMds.NullCheckMds() {

        @Override
        public void onSuccess(String result) {

            try {
                JSONObject jsonObject = new JSONObject(result);

                JSONArray jsonArray = jsonObject.getJSONArray("rows");

                // only the first row carries the oil price
                if (jsonArray.length() > 0) {
                    JSONObject row = jsonArray.getJSONObject(0);

                    // The server price replaces both the typed value and any price passed back by
                    // onActivityResult.
                    price = row.getDouble("oilPrice");

                    setOilCost(price);
                }

                // Runs even when there are no rows, so the online banner is refreshed at the end
                // of every successful parse.
                getDeviceState(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(NetworkReasonEnums networkReasonEnums, String error) {

        }

    };
    /**
     * Handles the getCarHardWares reply. It shows the "fraction" score on the keep-fit button,
     * with the home_fen suffix only when lanType is 0.
     */
    private ICheckMds.NullCheckMds callBack_getCarCondition = new ICheckMds.NullCheckMds() {

        @Override
        public void onSuccess(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    JSONObject rows = jsonObject.getJSONObject("rows");
                    String fraction = rows.getString("fraction");
                    if (XNGlobal.lanType == 0) {
                        btn_car_keepfit.setText(fraction
                                + getResources().getString(R.string.home_fen));
                    } else {
                        btn_car_keepfit.setText(fraction);
                    }

                }

                // Continues the chain even when success is false; only a JSONException stops it.
                getCarXingCheng();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(NetworkReasonEnums networkReasonEnums, String error) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // baseSetContentView comes first because initViews injects and looks up views from this
        // layout.
        baseSetContentView(R.layout.activity_main);

        Log.e("====onCreate=====", "====onCreate=====");
        if (GlobalData.cars != null && GlobalData.cars.size() != 0) {
            // Clears the shared car list so a new session does not show the previous account's
            // cars before getDeviceList answers.
            GlobalData.cars.clear();
        }
        // showImage must run before the first initPager in onResume, because initPager uses
        // imageLoader and options.
        showImage();
        getVer();
        app = (DemoApplication) getApplication();
        app.addActivity(this);
        xnGlobal = XNGlobal.getXNGlobal();

        initViews();

        // Defaults used until the GET_CONFIG message replaces them.
        ConfigData configData = new ConfigData("success", "2", "", "25", "5");
        xnGlobal.configData = configData;

        if (LanguageUtils.currentLanguage().equals("en")) {
            mapType = 1;
        }
        //初始化轮播图片数据
        XNGlobal.imgStr.clear();
        // Six entries alternating two drawables. initIndiictor and onPageSelected divide the size
        // by 3, so this gives 2 indicator dots.
        XNGlobal.imgStr.add("drawable://" + R.drawable.ic_banner1);
        XNGlobal.imgStr.add("drawable://" + R.drawable.ic_banner2);
        XNGlobal.imgStr.add("drawable://" + R.drawable.ic_banner1);
        XNGlobal.imgStr.add("drawable://" + R.drawable.ic_banner2);
        XNGlobal.imgStr.add("drawable://" + R.drawable.ic_banner1);
        XNGlobal.imgStr.add("drawable://" + R.drawable.ic_banner2);

        // Sets language from the locale: country "tw" gives "tw", any other country gives "cn",
        // and an "en" language gives "en".
        if (mapType == 0) {
            Locale mL = Locale.getDefault();
            String country = mL.getCountry().toLowerCase();
            if ("tw".equals(country)) {
                language = "tw";
            } else {
                language = "cn";
            }
        } else if (mapType == 1) {
            language = "en";
        }
        isCreate = true;

        preferenceUserList = getSharedPreferences("userList", MODE_PRIVATE);
        editUserList = preferenceUserList.edit();
        String username = XNGlobal.getUserName(this);
        // Only queued on the editor here; it reaches the file with the next commit, such as the
        // one in the device-list callback.
        editUserList.putString("name", username);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter reloads its menu entries on every resume, so changes made on other screens,
        // such as MoreActivity, appear here.
        gvadapter.addMainMenus();

        if (isCreate) {
            // The device list is fetched once per creation here. Later resumes fetch it only when
            // the selected car changed.
            getUserList();
            isCreate = false;
        }
        // Rebuilds the carousel on every resume with new image views, so it always restarts at
        // page 0.
        initPager(XNGlobal.imgStr);
        boolean isNetworkConnected = NetWorkUtils.isNetworkConnected(this);
        if (!isNetworkConnected) {
            Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Starts the carousel timer and an immediate state poll. With no network, neither loop
            // starts until a later resume finds a connection.
            handler.sendEmptyMessageDelayed(10, 3 * 1000);
            handler.sendEmptyMessage(11);
            // 动态刷车
            curCar = xnGlobal.getCar();
            if (curCar != null) {
                // A stored macid that differs from lastMacid means another car was chosen, e.g. in
                // SelectCarActivity, so the label is updated and the list and chain reload.
                if (!lastMacid.equals(XNGlobal.getMacId(this))) {
                    tvCar.setText(curCar.getFullName());
                    getUserList();
                }
            }
            // 判断是否打开权限开关
            int version = 6;
            try {
                version = Build.VERSION.SDK_INT;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The notification-listener check runs only from API 18 on, since
            // enabled_notification_listeners exists only from that level.
            if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (!isEnabled()) {
                    showConfirmDialog();
                }
            }

            app.callBackRefresh(new DemoApplication.Refresh() {

                @Override
                public void refresh() {
                    // runOnUiThread makes the adapter refresh safe even when the application calls
                    // refresh from a background thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            gvadapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    private void getBanner() {
        WebUtils.getAppHomeTopList(new CheckMds(this), language, LoginUtils
                .getLastLogin(this).getServiceName(), handler, this,
                new WebUtils.CallbackList() {

                    @Override
                    public void onSuccess(List list) {

                        //----广告轮播图-----

                        if (list.size() == 0) {
                            initPager(XNGlobal.imgStr);
                        } else {
                            checkImgURl(list);
                        }
                        getUserList();
                    }

                    @Override
                    public void onFailure() {
                        initPager(XNGlobal.imgStr);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the carousel and the state poll while the screen is not in front; onResume starts
        // both again.
        handler.removeMessages(10);
        handler.removeMessages(11);
    }

    @Override
    protected void onStop() {

        super.onStop();
        handler.removeMessages(10);
        handler.removeMessages(11);
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(10);
        handler.removeMessages(11);
        Log.d("vivi", "onDestroy");
        super.onDestroy();
    }

    private void initViews() {
        // Must run before any @ViewInject field is used, because it fills those fields from the
        // layout.
        ViewUtils.inject(this); // 注解方式
        gvadapter = new MainGridViewAdapter(this, itemHeightGridView);
        mDraggableGridViewPager = (DraggableGridViewPager) findViewById(R.id.draggable_grid_view_pager);
        mDraggableGridViewPager.setAdapter(gvadapter);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Needs gvadapter and mDraggableGridViewPager set on the lines above, since it registers
        // listeners on both and counts pages for the dots.
        gridViewPager();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // tvCar and btnSetting are the views returned by setCarNum and setBtnBack; the click
        // listener compares against them to tell buttons apart.
        tvCar = setCarNum();

        tvCar.setText("");

        btn_car_keepfit.setOnClickListener(onClickListener);
        btnSetting = setBtnBack();
        btnSetting.setImageResource(R.drawable.layer_list_btn_setting);
        btnSetting.setOnClickListener(onClickListener);
        btn_set_oilPrice.setOnClickListener(onClickListener);

        tv_oil_use_station.setText("0.00"
                + getResources().getString(R.string.home_sheng));
        if (XNGlobal.lanType == 0) {
            tv_oil_cost.setText("0.00"
                    + getResources().getString(R.string.home_yuan));
        } else {
            // When lanType is not 0, the placeholder cost starts with a line break so the value
            // appears on its own line.
            tv_oil_cost.setText("\r\n" + "0.00"
                    + getResources().getString(R.string.home_yuan));
        }
        tv_car_keep_fit.setText(R.string.home_chekuangyanghu);

    }

    private void setOilPrice(double oilPrice) {
        // Without a current car there is no macid to send, so the failure toast is shown and no
        // request is made.
        if (curCar == null) {
            String msg = getResources().getString(R.string.home_peizhishibai);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // The price is concatenated as a double, e.g. 7.5 gives "oilPrice=7.5". The millisecond
        // timetick makes every request URL distinct.
        String path = Constanst.URL
                + "/GetDateServices.asmx/GetDate?method=setOilPrice&macid="
                + curCar.getMacid() + "&oilPrice=" + oilPrice + "&timetick="
                + String.valueOf(System.currentTimeMillis());
        new CheckMds(this).checkMds(path, true, false, false, callBack_setOilPrice);
    }

    private void getUserList() {
        // Lists every device of the logged-in account; callBack parses the reply.
        String path = Constanst.URL
                + "/GetDateServices.asmx/GetDate?method=getDeviceList"
                + "&timetick=" + String.valueOf(System.currentTimeMillis());
        new CheckMds(this).checkMds(path, true, false, false, callBack);
    }

    private void setOilCost(double price) {
        // Cost is price times fuelHKM, e.g. 7.5 × 8 = 60 gives "60.00" followed by the home_yuan
        // text. Both language branches format it the same way.
        double oilTotleCost = price * fuelHKM;
        DecimalFormat df = new DecimalFormat("0.00");

        if (XNGlobal.lanType == 0) {
            tv_oil_cost.setText(df.format(oilTotleCost)
                    + getResources().getString(R.string.home_yuan));
        } else {

            tv_oil_cost.setText(df.format(oilTotleCost)
                    + getResources().getString(R.string.home_yuan));
        }
    }

    /**
     * 车况养护
     */
    protected void getCarCondition() {
        // With no current car the chain stops here, and no later step runs.
        if (curCar == null) {
            return;
        }
        String path = Constanst.URL
                + "/GetDateServices.asmx/GetDate?timetick="
                + String.valueOf(System.currentTimeMillis())
                + "&method=getCarHardWares" + "&macid=" + curCar.getMacid();
        new CheckMds(this).checkMds(path, true, false, false, callBack_getCarCondition);

    }

    protected void getCarInfor(Car car) {
        // The request is built from curCar.
        if (curCar == null) {
            return;
        }
        String path = Constanst.URL
                + "/GetDateServices.asmx/GetDate?timetick="
                + String.valueOf(System.currentTimeMillis())
                + "&method=getCurrentDefault" + "&macid=" + curCar.getMacid();
        new CheckMds(this).checkMds(path, true, false, false, callBack_getCarInfor);
    }

    /**
     * 获取车的行程列表
     */
    protected void getCarXingCheng() {
        if (curCar == null) {
            return;
        }
        // The macid comes from the stored preference instead of curCar. Only the first 10 trips
        // are asked for, and only avgFuel is read from the reply.
        String path = Constanst.URL
                + "/GetDateServices.asmx/GetDate?timetick="
                + String.valueOf(System.currentTimeMillis())
                + "&method=getStroke" + "&macid="
                + XNGlobal.getMacId(MainActivity.this) + "&pageCount=" + 10;
        new CheckMds(this).checkMds(path, true, false, false, callBack_XingCheng);
    }

    private void initIndiictor() {
        ImageView imView;
        // Dots are 20×20 px with a 15 px right gap. The first is drawn as selected and the rest as
        // unselected.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
        params.rightMargin = 15;
        indicatorContainer.removeAllViews();
        // One dot per three image entries, using integer division: 6 entries give 2 dots and 7
        // entries also give 2.
        for (int i = 0; i < XNGlobal.imgStr.size() / 3; i++) {
            imView = new ImageView(this);
            if (i == 0) {
                imView.setImageResource(R.drawable.pager_n);
            } else {
                imView.setImageResource(R.drawable.page_p);
            }
            imView.setLayoutParams(params);
            indicatorContainer.addView(imView);
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {

            ImageView imageView = null;
            for (int i = 0; i < XNGlobal.imgStr.size() / 3; i++) {
                imageView = (ImageView) indicatorContainer.getChildAt(i);
                // Maps the page to a dot by modulo. With 2 dots, page 5 lights dot 1 and page 4
                // lights dot 0.
                if (position % (XNGlobal.imgStr.size() / 3) == i) {
                    imageView.setImageResource(R.drawable.pager_n);
                } else {
                    imageView.setImageResource(R.drawable.page_p);
                }
            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Back first leaves the grid's delete mode. Outside it, a first press shows the exit
            // toast, and a second press within 2000 ms goes to the home screen instead of
            // finishing the activity.
            if (gvadapter.getIsShowDelete()) { // 关闭编辑
                gvadapter.setInit();
            } else if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.exit_tip), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
            // Every back key-down is consumed here, so the base class never handles it.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 获取车辆的当前状态，如定防等
     */
    private void getDeviceState(boolean showLoadDialog) {
        // Without a current car there is no objectid to send, so no request is made. The 10 s poll
        // keeps calling until a car is set.
        if (curCar == null) {
            return;
        }
        // The car's objectid is passed as school_id, custid and user_id. The map type is fixed to
        // BAIDU and the option to "cn". The reply is delivered to the handler.
        String path = Constanst.URL
                + "/GetDateServices.asmx/GetDate?timetick="
                + String.valueOf(System.currentTimeMillis())
                + "&method=getUserAndGpsInfoByIDsUtcNew" + "&school_id="
                + curCar.getObjectid() + "&custid=" + curCar.getObjectid()
                + "&mapType=BAIDU" + "&option=" + "cn" + "&user_id="
                + curCar.getObjectid();
        WebUtils.getDeviceState(new CheckMds(this), path, handler, showLoadDialog);
    }

    /**
     * 获取配置信息
     */
    public void getConfigure() {
        // WebUtils.getConfigure posts the parsed ConfigData to the handler, whose GET_CONFIG case
        // stores it and calls getCarCondition.
        String url = Constanst.URL
                + "/GetDateServices.asmx/GetDate?method=getAPPconfgV3"
                + "&timetick=" + String.valueOf(System.currentTimeMillis());
        WebUtils.getConfigure(new CheckMds(this), url, handler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. A missing "price" extra gives 0, which
        // makes the cost 0.00.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.d("vivi", "drer");
            price = data.getDoubleExtra("price", 0);
            setOilCost(price);
        }
    }

    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /**
     * 是否设置了通知读取权限
     */
    private boolean isEnabled() {
        String pkgName = getPackageName();
        // The setting holds flattened component names separated by ":". The app counts as enabled
        // when any of them belongs to this package.
        final String flat = Settings.Secure.getString(getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName
                        .unflattenFromString(names[i]);
                // unflattenFromString returns null for a malformed entry, which is skipped.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public AlertDialog.Builder builderPermissions = null;

    /**
     * Show a dialog asking the user to grant listener permission
     */
    @SuppressLint("NewApi")
    private void showConfirmDialog() {
        // A non-null builderPermissions marks the dialog as showing, so repeated resumes do not
        // stack dialogs. The OK and Cancel buttons clear it.
        if (builderPermissions == null) {

            builderPermissions = new AlertDialog.Builder(this)
                    .setMessage(
                            getString(R.string.please_set_the_notification_read_permissions))
                    .setTitle(getString(R.string.notification_access))
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    // Opens the system notification-access screen. onResume checks
                                    // again when the user returns.
                                    openNotificationAccess();
                                    builderPermissions = null;
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // If you choose to not enable the notification listener
                                    // the app. will not work as expected
                                    builderPermissions = null;
                                }
                            });
            builderPermissions.create().show();
            builderPermissions
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            builderPermissions = null;

                        }
                    });
        }
    }

    /**
     * 打开通知监听设置页面
     */
    private void openNotificationAccess() {
        startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    private void initPager(List<String> imgStr) {

        List<View> views = new ArrayList<View>();
        ImageView imageView = null;

        // Each entry becomes a FIT_XY ImageView loaded asynchronously by the image loader with the
        // shared options and the fade-in listener.
        for (int i = 0; i < imgStr.size(); i++) {

            imageView = new ImageView(this);
            imageLoader.displayImage(imgStr.get(i), imageView, options, animateFirstListener);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            views.add(imageView);
        }

        initIndiictor();
        pagerAdapter = new MainPagerAdapter(views);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        // Pauses autoplay while a finger is down and resumes it 3 s after release. Returning false
        // lets the pager still handle the swipe.
        pager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.removeMessages(10);
                        break;

                    case MotionEvent.ACTION_UP:
                        handler.sendEmptyMessageDelayed(10, 3 * 1000);
                        break;
                }
                return false;
            }
        });

        pager.setOnPageChangeListener(onPageChangeListener);

    }

    public void showImage() {
        imageLoader = ImageLoader.getInstance();
        // Every loading, empty-URI and failure state shows the bg_photos_my placeholder. Images
        // are cached in memory only, not on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_photos_my)
                .showImageForEmptyUri(R.drawable.bg_photos_my).showImageOnFail(R.drawable.bg_photos_my).cacheInMemory(true)
                .cacheOnDisc(false).considerExifParams(true).build();
    }

    @Override
    void onBack() {
    }

    @Override
    void onCarNumClick() {
        // On return, onResume compares lastMacid with the stored macid to decide whether to
        // reload.
        Intent intent = new Intent(this, SelectCarActivity.class);
        startActivity(intent);
    }

    private void checkImgURl(List list) {
        // Only the first URL is probed. If it yields an image size, the whole list is taken.
        new DownloadImageTask(list).execute(list.get(0).toString());
    }


    /**
     * Runs on the AsyncTask's worker thread. With inJustDecodeBounds set, only the header is read
     * and no bitmap pixels are allocated. The result is a text holding the height and width, or
     * null if either is not positive or any exception occurs.
     */
    private String loadImageFromNetwork(String imageUrl) {
        String imgInfor = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            InputStream is = con.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Returns null, sizes are in the options variable
            BitmapFactory.decodeStream(is, null, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            if (imageHeight > 0 && imageWidth > 0) {
                imgInfor = "高度是" + imageHeight + "宽度是" + imageWidth;
            }
            return imgInfor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgInfor;
    }


    //---下面是轮播图配置----

    private class DownloadImageTask extends AsyncTask<String, Void, String> {
        /**
         * Holds the full list given to the constructor, which onPostExecute copies into
         * XNGlobal.imgStr.
         */
        private List<String> urls = new ArrayList<String>();

        public DownloadImageTask(List<String> urls) {
            super();
            this.urls = urls;
        }

        @Override
        protected String doInBackground(String... urls) {
            return loadImageFromNetwork(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            //获取有图片的链接地址

            if (result != null) {
                // On success the list is stored twice, e.g. 3 URLs give 6 entries and 2 indicator
                // dots. On null the existing images stay and are only rebuilt.
                XNGlobal.imgStr.clear();
                XNGlobal.imgStr.addAll(urls);
                XNGlobal.imgStr.addAll(urls);
            }
            if (XNGlobal.imgStr.size() != 0) {
                initPager(XNGlobal.imgStr);
            }
        }
    }

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static and synchronized, so within the process each URI fades in only the first time it
         * is shown, even across new activity instances and loader threads.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades the image in over 500 ms, then records the URI so later displays
                    // appear at once.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    // 排序gridview配置
    private void gridViewPager() {
        // group holds one dot per grid page, filled by pageadddian at the end of this method.
        group = (ViewGroup) findViewById(R.id.viewGroup);

        //mDraggableGridViewPager设置长按监听
        mDraggableGridViewPager
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // A 50 ms vibration confirms the long press, which switches the adapter
                        // into delete mode for the pressed item.
                        mVibrator.vibrate(50);
                        gvadapter.setIsShowDelete(true, position);
                        return true;
                    }
                });

        //mDraggableGridViewPager设置触摸监听
        mDraggableGridViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Any touch-down while delete mode is on turns it off. Returning false
                        // lets the grid still handle the same touch.
                        if (gvadapter.getIsShowDelete()) {
                            gvadapter.setIsShowDelete(false, -1);
                        }
                    }
                    break;
                    default:
                        break;
                }
                return false;
            }
        });

        //mDraggableGridViewPager配置点击事件
        mDraggableGridViewPager
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Taps do nothing while delete mode is on.
                        if (!gvadapter.getIsShowDelete()) {
                            MainMenu item = gvadapter.getItem(position);

                            int itemNumber = position + 1;
                            int itemCount = gvadapter.getCount();
                            int moreCount = gvadapter.getMoreCount();

                            // The last tile opens MoreActivity when the adapter reports extra
                            // items, e.g. count 8, moreCount 3 and position 7 give itemNumber 8.
                            // Any other tile goes through MainMenuEnum.gotoUi.
                            if (itemNumber == itemCount && moreCount != 0) {
                                Intent intent = new Intent(MainActivity.this,
                                        MoreActivity.class);
                                startActivity(intent);
                            } else {
                                MainMenuEnum.gotoUi(MainActivity.this, item);
                            }
                        }
                    }
                });
        //mDraggableGridViewPager配置页面变化监听事件
        mDraggableGridViewPager
                .setOnPageChangeListener(new DraggableGridViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        MainActivity.this.pagechangedian(position);
                    }

                    @Override
                    public void onPageScrolled(int position,
                                               float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

        //mDraggableGridViewPager拖动监听
        mDraggableGridViewPager
                .setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener() {
                    @Override
                    public void onRearrange(int oldIndex, int newIndex) {
                        int itemNumber = oldIndex + 1;
                        int itemCount = gvadapter.getCount();
                        int moreCount = gvadapter.getMoreCount();

                        // Dragging the last "more" tile only redraws the grid. Any other tile is
                        // moved in the adapter to newIndex.
                        if (itemNumber == itemCount && moreCount != 0) {
                            gvadapter.notifyDataSetChanged();
                        } else {
                            MainMenu item = gvadapter.getItem(oldIndex);
                            gvadapter.updateIndex(item, newIndex);
                        }
                    }
                });

        //gvadapter配置删除监听
        gvadapter.callBackRemove(new MainGridViewAdapter.CallBackRemove() {

            @Override
            public void remove() {
            }
        });
        // 圆点与页数对应，翻页时 pagechangedian 用到
        pageadddian();
    }

    // 添加圆点
    private void pageadddian() {
        // One 18×18 px dot per grid page, with the first marked selected. Nothing is added when
        // there are no pages, which leaves textViews unset.
        group.removeAllViews();
        if (mDraggableGridViewPager.getPageCount() >= 1) {
            textViews = new TextView[mDraggableGridViewPager.getPageCount()];
            for (int i = 0; i < mDraggableGridViewPager.getPageCount(); i++) {
                textView = new TextView(this);
                textView.setLayoutParams(new ViewGroup.LayoutParams(18, 18));
                textViews[i] = textView;
                if (i == 0) {
                    textViews[i].setBackgroundResource(R.drawable.radio_sel);
                } else {
                    textViews[i].setBackgroundResource(R.drawable.radio);
                }
                group.setPadding(0, 0, 0, 0);

                group.addView(textViews[i]);
            }
        }
    }

    private void pagechangedian(int position) {
        // Marks the dot at position as selected and resets every other dot to unselected.
        for (int i = 0; i < textViews.length; i++) {
            textViews[position].setBackgroundResource(R.drawable.radio_sel);
            if (position != i) {
                textViews[i].setBackgroundResource(R.drawable.radio);
            }
        }
    }

    private void getVer() {
        WebUtils.getIsLastAppVersion(this, false, new IHttpUICallBack.NullUICallBack() {
            @Override
            public void onSuccess(List<?> list) {
                IsLastAppVersion lastVersion = VersionUtils.getIsLastAppVersion(MainActivity.this);
                // A non-zero getIsLastest starts an update check. The manager is stored under
                // "UpdateManager" and read back inside a new thread, which registers a listener
                // and calls checkUpdate.
                if (lastVersion.getIsLastest() != 0) {
                    XNGlobal.setShareObject("UpdateManager",
                            new XNUpdateManager(MainActivity.this));
                    new Thread() {
                        @Override
                        public void run() {
                            XNUpdateManager mUpdateManager = (XNUpdateManager) XNGlobal
                                    .getShareObject("UpdateManager");
                            mUpdateManager.setUpdateVision(new XNUpdateManager.UpdateVision() {

                                @Override
                                public void update() {
                                    Log.d("vivi", "update");
                                }

                                @Override
                                public void noNewVisible() {
                                }

                                @Override
                                public void cancelUpdate() {
                                }

                                @Override
                                public void checkCompeleted() {
                                }

                            });
                            mUpdateManager.checkUpdate();
                        }
                    }.start();
                }
            }

            @Override
            public void onFail(String error) {

            }
        });
    }
}
