/*
 * Takes a plate number, device number and password; valid input adds a Car to the in-memory
 * GlobalData.cars list and closes the screen. Fields are checked in order plate, device, password,
 * and the first empty one gets a toast. Adding sends no request: the device number becomes the
 * car's macid, and the password is only checked for being non-empty. modify and callBack form a
 * separate path that sends a password-change request through CheckMds with mds and shows the
 * server's errorDescribe.
 */
package com.lormerel.zhongxin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.GlobalData;
import com.lormerel.zhongxin.utils.XNGlobal;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceAct extends BaseActivity {
    @ViewInject(R.id.et_car_num)
    private EditText et_car_num;
    @ViewInject(R.id.et_dev_num)
    private EditText et_dev_num;
    @ViewInject(R.id.et_psw)
    private EditText et_psw;
    @ViewInject(R.id.btn_add)
    private Button btn_add;
    @ViewInject(R.id.btn_back_title)
    private ImageView btnBack;
    private DemoApplication app;
    private XNGlobal xnGlobal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.act_add_device);
        app = (DemoApplication) getApplication();
        app.addActivity(AddDeviceAct.this);
        // Fetched before initViews, which calls getCar on it.
        xnGlobal = XNGlobal.getXNGlobal();
        initViews();
        getIntent();
    }

    private void initViews() {
        ViewUtils.inject(this);
        setBtnBack();
        xnGlobal.getCar();
        setTitle(ConsUtils.getString(this, R.string.main_tianjia));
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so fields holding only spaces count as empty.
                if (et_car_num.getText().toString().trim().length() <= 0) {
                    ConsUtils.showToast(AddDeviceAct.this, Toast.LENGTH_SHORT,
                            ConsUtils.getString(AddDeviceAct.this, R.string.reg_chepai));
                } else if (et_dev_num.getText().toString().trim().length() <= 0) {
                    ConsUtils.showToast(AddDeviceAct.this, Toast.LENGTH_SHORT,
                            ConsUtils.getString(AddDeviceAct.this, R.string.up_dev_num));
                } else if (et_psw.getText().toString().trim().length() <= 0) {
                    ConsUtils.showToast(AddDeviceAct.this, Toast.LENGTH_SHORT,
                            ConsUtils.getString(AddDeviceAct.this, R.string.up_psw));
                } else {
                    String fullName = et_car_num.getText().toString().trim();
                    String macid = et_dev_num.getText().toString().trim();
                    
                    // The other constructor arguments are fixed values, not taken from the form.
                    Car car = new Car(fullName,"", macid,"2015/4/20 10:10:10","0","0",0.0,0.0,"12345",0L);
                    // There is no duplicate check, so entering the same device twice adds two Car
                    // entries.
                    GlobalData.cars.add(car);
                    
                    // Closes through the same FinishActivity call that onBack uses.
                    AddDeviceAct.this.app.FinishActivity(AddDeviceAct.this);
                }
            }
        });
    }

    private void modify(String newPsw, String oldpass) {
        // timetick is the current time in milliseconds; the query already starts with "?", so
        // CheckMds can append "&mds".
        String path = Constanst.URL + "/GetDateServices.asmx/GetDate"
                + "?timetick=" + String.valueOf(System.currentTimeMillis())
                + "&method=modifyEnterprisePwd" + "&reg_pass=" + newPsw + "&reg_olbpass=" + oldpass;
        CheckMds checkMds = new CheckMds(this);
        // Flags: append mds, this is not a retry, and parse the reply for login expiry instead of
        // returning raw data.
        checkMds.checkMds(path, true, false, false, callBack);
    }

    private ICheckMds.NullCheckMds callBack = new ICheckMds.NullCheckMds() {
        @Override
        public void onFailure(NetworkReasonEnums networkReasonEnums, String result) {
            // Network failures and DATA_ERROR both show the same generic failure toast, whatever
            // the reason.
            ConsUtils.showToast(AddDeviceAct.this, Toast.LENGTH_SHORT,
                    ConsUtils.getString(AddDeviceAct.this, R.string.xn_xiugaishibai));
        }

        @Override
        public void onSuccess(String result) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                // Both outcomes toast the server's errorDescribe; a missing success or
                // errorDescribe key falls to the catch and shows the generic failure text.
                boolean success = jsonObject.getBoolean("success");
                String errorDescribe = jsonObject.getString("errorDescribe");
                if (success) {
                    ConsUtils.showToast(AddDeviceAct.this, Toast.LENGTH_SHORT, errorDescribe);// 修改成功
                } else {
                    ConsUtils.showToast(AddDeviceAct.this, Toast.LENGTH_SHORT, errorDescribe);
                }
            } catch (JSONException e) {
                ConsUtils.showToast(AddDeviceAct.this, Toast.LENGTH_SHORT,
                        ConsUtils.getString(AddDeviceAct.this, R.string.xn_xiugaishibai));
                e.printStackTrace();
            }
        }
    };

    @Override
    void onBack() {
        app.FinishActivity(AddDeviceAct.this);
    }

    /**
     * Tapping the car number does nothing on this screen.
     */
    @Override
    void onCarNumClick() {
    }

}
