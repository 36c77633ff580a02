/*
 * Runs a one-key vehicle health check screen: it polls the server for device, OBD and ignition
 * state, and when those allow a test it fetches fault-code descriptions and then per-system OBD
 * results, which it plays back as a timed progress run ending in a health score. Network replies
 * come through CheckMds callbacks and WebUtils, and the timed UI work runs on one Handler whose
 * message codes form self-rescheduling loops: a progress tick every 150 ms, a description ticker
 * every 10 ms, a group reveal spread over about 15 seconds, and state polling every 10 seconds.
 * Fields such as currentProgress, obdCount, isCanTest, isClickHistory and fraction carry state
 * between these loops and the click listener. A live run goes click, getDetectionData, getObsData,
 * MSG_GET_TEST_DATA_SUCESS, then startAnima; history mode skips the animation and jumps to the
 * finished view.
 */
package com.lormerel.zhongxin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.showcar.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.ObsAdapter;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.entity.ObsInfor;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.TextParser;
import com.lormerel.zhongxin.utils.WebUtils;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.lormerel.zhongxin.view.ProgressView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that starts, replays and shows the results of a health check for the car currently held
 * by XNGlobal.
 */
public class OneKeyTest extends BaseActivity {
    /**
     * The annotated fields stay null until ViewUtils.inject runs in initViews, so nothing may
     * touch them before onCreate reaches init.
     */
    @ViewInject(R.id.btn_re_detection)
    Button btn_re_detection;

    @ViewInject(R.id.btn_detection)
    Button btn_detection;

    /**
     * Typed as a Button although named like an image, because the finish branch of the progress
     * loop sets its text.
     */
    @ViewInject(R.id.img_re_detection)
    Button img_re_detection;

    @ViewInject(R.id.view_detection)
    View view_detection;

    @ViewInject(R.id.view_re_detection)
    View view_re_detection;

    @ViewInject(R.id.view_warn)
    View view_warn;

    @ViewInject(R.id.img_detection)
    ImageView img_detection;

    @ViewInject(R.id.tv_progress)
    TextView tv_progress;

    @ViewInject(R.id.tv_infor)
    TextView tv_infor;

    @ViewInject(R.id.my_progress_view)
    ProgressView progressView;

    /**
     * Percent shown by the progress loop, from 0 to 100; a value of 101 means the run has finished
     * and the next tick takes the finish branch.
     */
    private int currentProgress = 0;
    private int time = 10;
    /**
     * Fault descriptions from getCurCode, cycled through tv_testing_infor while a live run plays;
     * index is the next position in it.
     */
    private ArrayList<String> list;
    private int index;
    RelativeLayout viewTitle;

    /**
     * Private message codes for the handler; WebUtils.GET_STATE_ONE_KEY_TEST is also handled there
     * and must not clash with these values.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_UPDATE_DATA = 2;
    private static final int MSG_GET_DEVICE_STATE = 3;
    private static final int MSG_UPDATE_ADAPTER = 4;
    private static final int MSG_GET_TEST_DATA_SUCESS = 10;

    @ViewInject(R.id.tv_car_num)
    private Button tvCarNum;

    @ViewInject(R.id.img_warn)
    ImageView img_warn;

    @ViewInject(R.id.tv_car_state)
    private TextView tv_car_state;

    /**
     * Injected from the same id as img_testing, so both fields point to one view: startAnima makes
     * it visible through one field and animates it through the other.
     */
    @ViewInject(R.id.img_testing)
    private ImageView imgTesting;

    @ViewInject(R.id.img_testing)
    ImageView img_testing;
    private TranslateAnimation translateAnimation;
    private Animation animation;

    private DemoApplication app;

    @ViewInject(R.id.expandListView)
    private ExpandableListView expandableListView;
    private ObsAdapter obsAdapter;
    /**
     * Flat list of result rows from the last getCurCodeV3 reply; it is grouped by sysId into the
     * adapter and its emptiness decides whether the repair link is shown.
     */
    private List<ObsInfor.Data> data;

    @ViewInject(R.id.tv_goto_wei_xiu)
    private TextView tv_goto_wei_xiu;

    @ViewInject(R.id.tv_history_test)
    TextView tv_see_history;

    private Car car;

    private XNGlobal xnGlobal;
    private HttpUtils httpUtils;

    @ViewInject(R.id.btn_back_title)
    private ImageView btnBack;
    /**
     * Number of OBD systems in the last reply; it sets the reveal delay and the final adapter
     * index.
     */
    private int obdCount;
    private boolean isIgnition;
    /**
     * These flags are set from each device state reply; isCanTest is false until the first reply,
     * so early clicks only show the warning dialog.
     */
    private boolean obdIsOffLine = false;
    private boolean isDeviceOffLine;
    private boolean isCanTest = false;
    private boolean isTesting = false;
    private Animation textAnimation;
    /**
     * Next group index passed to the adapter by the reveal loop; reset to 0 when new results
     * arrive.
     */
    private int obdIndex;

    private boolean isCompeleted = true;

    /**
     * Ensures the progress loop schedules the reveal chain only once per run; the click handlers
     * set it back to true.
     */
    private boolean isFirst = true;
    /**
     * True while the screen shows stored results from the history link instead of a live run; it
     * stops state changes from interrupting the screen and sends results straight to the finished
     * view.
     */
    private boolean isClickHistory = false;

    /**
     * Built with no Looper argument, so it posts to the thread that creates the activity, the main
     * thread, and every case may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    // Each tick draws the current percent and reschedules itself 150 ms later, so
                    // 101 ticks from 0 to 100 take about 15 seconds.
                    if (currentProgress <= 100) {
                        progressView.updateProgress(currentProgress);
                        tv_progress.setText(currentProgress + "%");
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 150);
                        // The reveal delay is 15000 / obdCount plus the remainder; for 4 systems
                        // that is 3750 + 0 = 3750 ms, for 7 systems 2142 + 6 = 2148 ms, which
                        // spreads the groups over roughly the 15 second run.
                        if (obdCount != 0 && isFirst) {
                            isFirst = false;
                            handler.sendEmptyMessageDelayed(MSG_UPDATE_ADAPTER, (1000 * 15 / obdCount) + (1000 * 15 % obdCount));
                        }
                        currentProgress++;
                    } else {
                        // Finish branch, reached once currentProgress passes 100; it ends the run
                        // and clears isFirstTip so a later device state change shows no stop
                        // dialog.
                        tv_see_history.setVisibility(View.GONE);
                        isTesting = false;
                        isFirstTip = false;

                        // In history mode the re-test panel is left as it is, since no live run
                        // was started.
                        if(!isClickHistory){
                            img_re_detection.setText(getResources().getString(R.string.car_jiancewancheng));
                            view_detection.setVisibility(View.GONE);
                            view_re_detection.setVisibility(View.VISIBLE);
                            img_re_detection.setEnabled(true);
                            btn_re_detection.setEnabled(true);
                        }
                        img_testing.setVisibility(View.GONE);
                        // The score label is built only when a fraction arrived with the results;
                        // the screen colors follow three bands.
                        if (!TextUtils.isEmpty(fraction)) {
                            tv_testing_project.setVisibility(View.GONE);
                            TextParser textParser = new TextParser(OneKeyTest.this);
                            textParser.append("   " + getString(R.string.str_health_num), 18, 0xaa444444);
                            textParser.append(fraction, 22, 0xff47a0eb);
                            textParser.append(ConsUtils.getString(OneKeyTest.this, R.string.home_fen), 18, 0xaa444444);
                            textParser.parse(tv_testing_infor);

                            // For example a fraction of "75" falls in the 60 to 89 band and takes
                            // the middle color; 90 and above and below 60 take the other two.
                            int score = Integer.valueOf(fraction);
                            if (score >= 90) {
                                viewTitle.setBackgroundColor(0xee3ec627);
                                view_re_detection.setBackgroundColor(0xee3ec627);
                                view_detection.setBackgroundColor(0xee3ec627);
                            }
                            if (score >= 60 && score < 90) {
                                viewTitle.setBackgroundColor(0xffee7f2b);
                                view_re_detection.setBackgroundColor(0xffee7f2b);
                                view_detection.setBackgroundColor(0xffee7f2b);
                            }
                            if (score < 60) {
                                viewTitle.setBackgroundColor(0xffff0000);
                                view_re_detection.setBackgroundColor(0xffff0000);
                                view_detection.setBackgroundColor(0xffff0000);
                            }
                        }
                        if (data == null || data.size() == 0) {
                            tv_goto_wei_xiu.setVisibility(View.GONE);
                        } else {
                            tv_goto_wei_xiu.setVisibility(View.VISIBLE);
                        }
                        // Passes one past the system count, beyond the last index the reveal loop
                        // reaches (its final call uses obdCount), so the adapter gets an index
                        // past every group.
                        if (obsAdapter != null) {
                            obsAdapter.updateIndex(obdCount + 1);
                        }
                    }
                    break;
                case MSG_UPDATE_DATA:
                    // The ticker runs only while a description list exists and progress is below
                    // 100, wrapping index back to 0 after the last entry, so it stops on its own
                    // near the end of the run.
                    if (list != null && index < list.size() && currentProgress < 100) {
                        tv_testing_project.setVisibility(View.VISIBLE);
                        tv_testing_infor.setText(list.get(index));
                        index++;
                        if (index >= list.size()) {
                            index = 0;
                        }
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_DATA, 10);
                    }
                    break;
                // Polling loop: asks for device state without a loading dialog and re-arms itself
                // every 10 seconds until onDestroy removes it.
                case MSG_GET_DEVICE_STATE:
                    getDeviceState(true);
                    handler.sendEmptyMessageDelayed(MSG_GET_DEVICE_STATE, 10000);
                    break;
                // Reveals one group per step; with obdCount of 3 it calls the adapter with 0, 1, 2
                // and 3 and then stops rescheduling.
                case MSG_UPDATE_ADAPTER:
                    if (obsAdapter != null) {
                        obsAdapter.updateIndex(obdIndex);
                        obdIndex++;
                        if (obdIndex <= obdCount) {
                            handler.sendEmptyMessageDelayed(MSG_UPDATE_ADAPTER, (1000 * 15 / obdCount) + (1000 * 15 % obdCount));
                        }
                    }
                    break;
                // Reply built by WebUtils.getDeviceState: arg1 is the app state, arg2 the OBD
                // state and obj the lock text.
                case WebUtils.GET_STATE_ONE_KEY_TEST:
                    // device state reply
                    int appstate = msg.arg1;
                    int obdState = msg.arg2;
                    String lock = (String) msg.obj;
                    // An app state of 0 marks the device offline; any other value counts as
                    // online.
                    if (appstate == 0) {
                        isDeviceOffLine = true;
                    } else {
                        isDeviceOffLine = false;
                    }

                    // Only an OBD state of 1 marks the OBD unit offline.
                    if (obdState == 1) {
                        obdIsOffLine = true;
                    } else {
                        obdIsOffLine = false;
                    }

                    // A lock value of "0", or a missing or empty one, means the ignition is off;
                    // any other text means it is on.
                    if (!TextUtils.isEmpty(lock)) {
                        if (lock.equals("0")) {
                            isIgnition = false;
                        } else {
                            isIgnition = true;
                        }
                    }else {
                        isIgnition = false;
                    }

                    // When testing is not possible and results are on screen, the run is stopped
                    // unless history is being viewed; when no results are shown, the warning panel
                    // and the history link are shown instead.
                    if (isDeviceOffLine) {
                        isCanTest = false;
                        if (expandableListView.isShown()) {
                            tv_see_history.setVisibility(View.GONE);
                            if(!isClickHistory){
                                stopDetection();
                            }
                        } else {
                            tv_car_state.setVisibility(View.VISIBLE);
                            view_warn.setVisibility(View.VISIBLE);
                            img_warn.setVisibility(View.VISIBLE);
                            tv_infor.setText(getResources().getString(R.string.device_offline_tip));
                            tv_infor.setGravity(Gravity.LEFT | Gravity.CENTER);
                            expandableListView.setVisibility(View.GONE);
                            tv_goto_wei_xiu.setVisibility(View.GONE);
                            tv_see_history.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With the device online, a test still needs the OBD unit online and the
                        // ignition on.
                        if (obdIsOffLine || !isIgnition) {
                            isCanTest = false;
                            if (expandableListView.isShown()) {
                                tv_see_history.setVisibility(View.GONE);
                                if(!isClickHistory){
                                    stopDetection();
                                }
                            } else {
                                tv_car_state.setVisibility(View.GONE);
                                view_warn.setVisibility(View.VISIBLE);
                                img_warn.setVisibility(View.VISIBLE);
                                tv_infor.setText(getResources().getString(R.string.device_offline_tip));
                                tv_infor.setGravity(Gravity.LEFT | Gravity.CENTER);
                                expandableListView.setVisibility(View.GONE);
                                tv_goto_wei_xiu.setVisibility(View.GONE);
                                tv_see_history.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Testing allowed: the ignition prompt replaces the warning text only
                            // when no result list is visible.
                            isCanTest = true;
                            tv_see_history.setVisibility(View.GONE);
                            if (! expandableListView.isShown()) {
                                tv_car_state.setVisibility(View.GONE);
                                view_warn.setVisibility(View.VISIBLE);
                                img_warn.setVisibility(View.VISIBLE);
                                tv_infor.setText(getResources().getString(R.string.device_is_ignition));
                                tv_infor.setGravity(Gravity.CENTER);
                            }
                        }
                    }
                    break;
                // Results from callBack_getObsData; fraction has already been stored by that
                // callback before this message runs.
                case MSG_GET_TEST_DATA_SUCESS:
                    ObsInfor obsInfor = (ObsInfor) msg.obj;
                    if (obsInfor != null) {
                        data = obsInfor.data;
                        List<ObsInfor.ObdData> obdSys = obsInfor.obdSys;
                        // A reply without OBD systems, or without result rows, hides the list and
                        // repair link but still starts the animation or finish below.
                        if (obdSys != null && obdSys.size() != 0){
                            // One empty child list per system id, so every system appears as a
                            // group even with no result rows.
                            HashMap<String, List<ObsInfor.Data>> childMap = new HashMap<String, List<ObsInfor.Data>>();
                            for (int i = 0; i < obdSys.size(); i++) {
                                List<ObsInfor.Data> list = new ArrayList<ObsInfor.Data>();
                                childMap.put(obdSys.get(i).sysId, list);
                            }

                            if (data != null) {
                                for (int i = 0; i < data.size(); i++) {
                                    if (data.get(i) == null)
                                        continue;
                                    // Rows whose sysId matches no system are dropped, and null
                                    // rows are skipped.
                                    if (childMap.containsKey(data.get(i).sysId)) {
                                        List<ObsInfor.Data> list = childMap.get(data.get(i).sysId);
                                        list.add(data.get(i));
                                        childMap.put(data.get(i).sysId, list);
                                    }
                                }
                                tv_see_history.setVisibility(View.GONE);
                                view_warn.setVisibility(View.GONE);
                                expandableListView.setVisibility(View.VISIBLE);
                                // History mode opens the adapter with every group revealed and
                                // marks progress as finished; a live run starts at 0 with no
                                // groups revealed.
                                if (isClickHistory) {
                                    currentProgress = 101;
                                    obsAdapter = new ObsAdapter(OneKeyTest.this, childMap, obdSys, obdSys.size());
                                } else {
                                    currentProgress = 0;
                                    obsAdapter = new ObsAdapter(OneKeyTest.this, childMap, obdSys, 0);
                                }
                                expandableListView.setAdapter(obsAdapter);
                                obdCount = obdSys.size();
                                obdIndex = 0;
                                // Marks a live run as started so that a state drop during playback
                                // shows the stop dialog once.
                                isFirstTip = true;
                                isTesting = true;
                            } else {
                                expandableListView.setVisibility(View.GONE);
                                tv_goto_wei_xiu.setVisibility(View.GONE);
                            }
                        } else {
                            expandableListView.setVisibility(View.GONE);
                            tv_goto_wei_xiu.setVisibility(View.GONE);
                        }
                    }
                    // Runs after both the success and empty paths: a live run starts the animation
                    // and description ticker, history mode sends one tick that goes straight to
                    // the finish branch.
                    if (!isClickHistory) {
                        startAnima();
                        handler.sendEmptyMessage(MSG_UPDATE_DATA);
                    } else {
                        currentProgress = 101;
                        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @ViewInject(R.id.tv_testing_infor)
    TextView tv_testing_infor;

    @ViewInject(R.id.tv_testing_project)
    TextView tv_testing_project;

    /**
     * Set while a run is playing; stopDetection shows its dialog only when this is true and clears
     * it, so the dialog appears once per run.
     */
    private boolean isFirstTip = false;
    /**
     * Health score text from the latest reply, parsed as an integer when colors are chosen.
     */
    private String fraction = ""; // 健康值

    /**
     * Sets the layout through the base class before init, because injection needs the inflated
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.act_on_key_test);
        init();
    }

    /**
     * The last warning dialog, kept so a new one can close the previous one first.
     */
    private AlertDialog dialog;

    /**
     * Ends a running test when the device becomes unusable and re-enables the start controls.
     */
    private void stopDetection(){
        if(isFirstTip){
            isFirstTip = false;
            stopTestDialog("");
        }

        isTesting = false;
        img_detection.setEnabled(true);
        btn_detection.setEnabled(true);
        btn_detection.setVisibility(View.VISIBLE);

        // Removing these three messages stops the progress, ticker and reveal loops; the state
        // polling loop keeps running.
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.removeMessages(MSG_UPDATE_DATA);
        handler.removeMessages(MSG_UPDATE_ADAPTER);
    }

    /**
     * Shows the warning dialog; an empty message keeps the layout's default text, which is how
     * stopDetection uses it.
     */
    private void stopTestDialog(String msg){
        // Closing any earlier dialog first keeps at most one on screen when polling stops a run
        // repeatedly.
        stopTestDialogDismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.xn_tishi));
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_stop_test, null);
        TextView tv_dection_tip = (TextView) view.findViewById(R.id.tv_dection_tip);

        if(!TextUtils.isEmpty(msg)){
            tv_dection_tip.setText(msg);
        }

        builder.setView(view);
        // Both buttons have empty listeners, so either one only closes the dialog.
        builder.setPositiveButton(getResources().getString(R.string.home_queding), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.home_quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog= builder.create();
        dialog.show();
    }

    private void stopTestDialogDismiss(){
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * Only the polling loop is cancelled here; the other loops stop on their own conditions.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(MSG_GET_DEVICE_STATE);
    }

    /**
     * Reads the car from XNGlobal before requesting state, since both request builders do nothing
     * when it is null.
     */
    private void init() {
        initViews();
        app = (DemoApplication) getApplication();
        app.addActivity(this);
        xnGlobal = XNGlobal.getXNGlobal();
        car = xnGlobal.getCar();
        if (car != null) {
            tvCarNum.setText(car.getFullName());
        }
        // The first poll is scheduled 10 seconds out, while the direct call below fetches state at
        // once with the loading dialog.
        handler.sendEmptyMessageDelayed(MSG_GET_DEVICE_STATE, 10000);
        httpUtils = new HttpUtils();

        getDeviceState(false);
    }

    /**
     * Builds the state query for the current car, passing its object id for all three id
     * parameters, and lets WebUtils post the reply to the handler as GET_STATE_ONE_KEY_TEST.
     */
    private void getDeviceState(boolean isShowLoadDialog) {
        if (car != null) {
            String path = Constanst.URL + "/GetDateServices.asmx/GetDate" + "?timetick=" + String.valueOf(System.currentTimeMillis())
                    + "&method=getUserAndGpsInfoByIDsUtcNew"
                    + "&school_id=" + car.getObjectid()
                    + "&custid=" + car.getObjectid()
                    + "&mapType=BAIDU" + "&option=cn"
                    + "&user_id=" + car.getObjectid();
            WebUtils.getDeviceState(new CheckMds(this), path, handler, isShowLoadDialog);
        }
    }

    /**
     * Requests the car's hardware entries and takes the health score from them.
     */
    protected void getCarDetialCondition() {
        if (car != null) {
            String path = Constanst.URL + "/GetDateServices.asmx/GetDate"
                    + "?timetick=" + String.valueOf(System.currentTimeMillis())
                    + "&method=getCarHardWare" + "&macid=" + car.getMacid();
            new CheckMds(this).checkMds(path, true, false, false, callBack_getCarDetialCondition);
        }
    }

    private ICheckMds.NullCheckMds callBack_getCarDetialCondition = new ICheckMds.NullCheckMds() {
        @Override
        public void onSuccess(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    JSONArray obdList = jsonObject.getJSONArray("obdList");
                    // Each row overwrites fraction, so the score comes from the last entry in
                    // obdList.
                    for (int i = 0; i < obdList.length(); i++) {
                        JSONObject row = obdList.getJSONObject(i);
                        String obdcode = row.getString("obdcode");
                        String obdcodestr = row.getString("obdcodestr");
                        String obddescription = row.getString("obddescription");
                        fraction = obddescription;
                    }

                    // The progress loop moves from 100 to 101 right after drawing 100, so this
                    // branch applies only if the reply lands in that 150 ms window.
                    if (currentProgress == 100) {
                        tv_testing_project.setVisibility(View.GONE);
                        tv_testing_infor.setText(getString(R.string.str_health_num) + fraction + ConsUtils.getString(OneKeyTest.this, R.string.home_fen));
                        if (!TextUtils.isEmpty(fraction)) {
                            int score = Integer.valueOf(fraction);
                            if (score >= 90) {
                                viewTitle.setBackgroundColor(0xee3ec627);
                                view_re_detection.setBackgroundColor(0xee3ec627);
                            }
                            if (score >= 60 && score < 90) {
                                viewTitle.setBackgroundColor(0xffee7f2b);
                                view_re_detection.setBackgroundColor(0xffee7f2b);
                            }
                            if (score < 60) {
                                viewTitle.setBackgroundColor(0xffff0000);
                                view_re_detection.setBackgroundColor(0xffff0000);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(NetworkReasonEnums networkReasonEnums, String result) {

        }
    };

    /**
     * Injection must come first, since the listener calls below use the injected fields.
     */
    private void initViews() {
        ViewUtils.inject(this);
        viewTitle = getTopLayout();
        btn_re_detection.setOnClickListener(onClickListener);
        img_detection.setOnClickListener(onClickListener);
        btn_detection.setOnClickListener(onClickListener);
        img_re_detection.setOnClickListener(onClickListener);
        tv_goto_wei_xiu.setOnClickListener(onClickListener);
        tv_see_history.setOnClickListener(onClickListener);
        setBtnBack();
        setTitle(getResources().getString(R.string.home_yijianjiance));
        setCarNum();
    }

    /**
     * Returning false leaves group expand and collapse to the list's default handling.
     */
    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
            return false;
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_detection:
                case R.id.btn_detection:

                    // Starting a test needs isCanTest from the last state reply; otherwise only
                    // the warning dialog appears.
                    if (isCanTest) {
                        viewTitle.setBackgroundColor(0xee3ec627);
                        view_re_detection.setBackgroundColor(0xee3ec627);
                        view_detection.setBackgroundColor(0xee3ec627);

                        // Resets the run counters so the progress loop, ticker and reveal chain
                        // start from the beginning once results arrive.
                        currentProgress = 0;
                        index = 0;
                        isTesting = true;
                        isFirst = true;
                        img_detection.setEnabled(false);
                        btn_detection.setEnabled(false);
                        btn_detection.setVisibility(View.GONE);
                        tv_goto_wei_xiu.setVisibility(View.GONE);

                        getDetectionData();
                        isClickHistory = false;
                    }else{
                        showTip();
                    }
                    break;
                case R.id.img_re_detection:
                case R.id.btn_re_detection:
                    // Re-test from the finished panel: it swaps back to the testing panel and
                    // disables the re-test controls until the run ends or fails.
                    if (isCanTest) {
                        viewTitle.setBackgroundColor(0xee3ec627);
                        view_re_detection.setBackgroundColor(0xee3ec627);
                        view_detection.setBackgroundColor(0xee3ec627);

                        currentProgress = 0;
                        index = 0;
                        isFirst = true;
                        // Set here so a state drop during the new run shows the stop dialog.
                        isFirstTip = true;
                        imgTesting.setVisibility(View.GONE);
                        view_detection.setVisibility(View.VISIBLE);
                        view_re_detection.setVisibility(View.GONE);
                        btn_detection.setVisibility(View.GONE);
                        tv_goto_wei_xiu.setVisibility(View.GONE);
                        btn_re_detection.setEnabled(false);
                        img_re_detection.setEnabled(false);
                        isClickHistory = false;

                        viewTitle.setBackgroundColor(0xee3ec627);
                        getDetectionData();
                    }else{
                        showTip();
                    }
                    break;
                case R.id.tv_goto_wei_xiu:
                    Intent intent = new Intent(OneKeyTest.this, OrderManagerAct.class);
                    intent.putExtra("curCar", xnGlobal.getCar());
                    startActivity(intent);
                    break;
                // Loads stored results with no isCanTest check, so history can be viewed while the
                // device is offline.
                case R.id.tv_history_test:
                    tv_see_history.setVisibility(View.GONE);
                    isClickHistory = true;
                    getDetectionData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Warning shown when a test is requested but the device state does not allow it.
     */
    private void showTip(){
        stopTestDialog(getResources().getString(R.string.text_warning_tip));
    }

    /**
     * Starts a live run: the animation is loaded once and reused, and the first progress tick
     * follows 100 ms later.
     */
    private void startAnima() {
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(this,
                    R.anim.car_testing);
            // Fill settings keep the animated image at its end position instead of jumping back to
            // its start.
            animation.setFillEnabled(true); // 使其可以填充效果从而不回到原地
            animation.setFillAfter(true); // 不回到起始位置
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
        }

        img_testing.setVisibility(View.VISIBLE);
        imgTesting.startAnimation(animation);

        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Closes the screen through the application's activity list, which is also where init
     * registered it.
     */
    @Override
    void onBack() {
        app.FinishActivity(this);
    }

    @Override
    void onCarNumClick() {
        Intent intent = new Intent(this, SelectCarActivity.class);
        startActivity(intent);
    }

    /**
     * First request of a run; its success handler chains to getObsData, so the two replies arrive
     * in that order.
     */
    private void getDetectionData() {
        String path = Constanst.URL + "/GetDateServices.asmx/GetDate" + "?timetick=" + String.valueOf(System.currentTimeMillis())
                + "&method=getCurCode";
        CheckMds checkMds = new CheckMds(this);
        checkMds.checkMds(path, true, false, false, callBack_getDetectionData);
    }

    /**
     * A false success flag, a JSON error or a network failure ends the run with a toast and
     * re-enables the start controls.
     */
    ICheckMds.NullCheckMds callBack_getDetectionData = new ICheckMds.NullCheckMds() {

        @Override
        public void onSuccess(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    // A new description list per reply, so the ticker shows only the latest run's
                    // entries.
                    list = new ArrayList<String>();
                    HashMap<String, List<ObsInfor.Data>> map = new HashMap<String, List<ObsInfor.Data>>();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        String obdcode = row.getString("obdcodestr");
                        String obddescription = row.getString("obddescription");
                        list.add(obddescription);
                    }
                    // Results are requested only after the description list has been filled.
                    getObsData();
                }else{
                    isTesting = false;
                    btn_re_detection.setEnabled(true);
                    img_re_detection.setEnabled(true);
                    img_detection.setEnabled(true);
                    Toast.makeText(OneKeyTest.this, R.string.str_test_fail, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // a reply that cannot be read ends the run as a failed request does
                Toast.makeText(OneKeyTest.this, getString(R.string.str_test_fail), Toast.LENGTH_SHORT).show();
                isTesting = false;
                btn_re_detection.setEnabled(true);
                img_re_detection.setEnabled(true);
                img_detection.setEnabled(true);
                btn_detection.setEnabled(true);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(NetworkReasonEnums networkReasonEnums, String result) {
            Log.d("vivi", "onFailure");
            Toast.makeText(OneKeyTest.this, getString(R.string.str_test_fail), Toast.LENGTH_SHORT).show();
            isTesting = false;
            btn_re_detection.setEnabled(true);
            img_re_detection.setEnabled(true);
            img_detection.setEnabled(true);
            btn_detection.setEnabled(true);
        }
    };

    /**
     * Second request of a run, which needs the car's mac id; with no car nothing is sent and the
     * run does not continue.
     */
    private void getObsData() {
        if (car != null) {
            String path = Constanst.URL + "GetDateServices.asmx/GetDate" + "?timetick=" + String.valueOf(System.currentTimeMillis())
                    + "&method=getCurCodeV3" + "&macid=" + car.getMacid();
            CheckMds checkMds = new CheckMds(this);
            checkMds.checkMds(path, true, false, false, callBack_getObsData);
        }
    }

    ICheckMds.NullCheckMds callBack_getObsData = new ICheckMds.NullCheckMds() {

        @Override
        public void onSuccess(String result) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ObsInfor>() {
                }.getType();
                // Gson maps the reply onto ObsInfor; any exception from parsing or from a null
                // result is handled by the catch below.
                ObsInfor obsInfor = gson.fromJson(result, type);
                Log.d("vivi", "obsInfor.toString()" + obsInfor.toString());
                Message msg = handler.obtainMessage();
                msg.obj = obsInfor;
                // fraction is set here, before the message is posted, so the finish branch can
                // read it.
                fraction = obsInfor.fraction;
                msg.what = MSG_GET_TEST_DATA_SUCESS;
                handler.sendMessage(msg);
            } catch (Exception e) {
                isTesting = false;
                btn_re_detection.setEnabled(true);
                img_re_detection.setEnabled(true);
                img_detection.setEnabled(true);
                Log.d("vivi", "callBack_getObsData Exception+" + e.getMessage());
            }
        }

        // Same reset as the description request's failure path, with the failure toast.
        @Override
        public void onFailure(NetworkReasonEnums networkReasonEnums, String result) {
            Log.d("vivi", "onFailure");
            Toast.makeText(OneKeyTest.this, R.string.str_test_fail, Toast.LENGTH_SHORT).show();
            isTesting = false;
            btn_re_detection.setEnabled(true);
            img_re_detection.setEnabled(true);
            img_detection.setEnabled(true);
            btn_detection.setEnabled(true);
        }
    };
}
