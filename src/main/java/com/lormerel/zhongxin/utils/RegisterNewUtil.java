/*
 * Registers a device for a user by sending a GET RegisterNew request with the register's userName,
 * macid, platerNumber and password, then reports the result to an IHttpUICallBack.NullUICallBack.
 * Every failure goes through the request callback's own onFailure: network errors, a false success
 * flag and an unreadable reply alike. That method treats the HttpException message RETURNFALSE as
 * a marker deciding whether the passed text reaches onFail or is replaced by the generic
 * register_shi_bai string.
 */
package com.lormerel.zhongxin.utils;

import android.content.Context;

import com.example.showcar.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lormerel.zhongxin.entity.Register;
import com.lormerel.zhongxin.net.IHttpUICallBack;

import org.json.JSONObject;

/**
 * 注册区
 */

public class RegisterNewUtil {

    /*
    * 设备注册
    **/
    public  static void registerNew(final Context context, String url,
                                    HttpUtils httpUtils, final Register register, final IHttpUICallBack.NullUICallBack uiCallBack){
        // The url argument is reassigned to the full endpoint; timetick makes each request URL
        // unique, and every register field is passed through ConsUtils.encodeParam.
        url = url+"/GetDateServices.asmx/" + "RegisterNew?" + "timetick="
                + String.valueOf(System.currentTimeMillis()) + "&UserName=" + ConsUtils.encodeParam(register.userName)
                + "&Macid=" + ConsUtils.encodeParam(register.macid) + "&PlaterNumber=" + ConsUtils.encodeParam(register.platerNumber)
                + "&Password=" + ConsUtils.encodeParam(register.password);
         // The request runs on the caller's HttpUtils instance, so its settings apply here;
         // results arrive in the callback below.
         httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Putting the literal first keeps this check working when the exception
                        // has no message. Only the marker lets s through; any exception whose
                        // message differs from the marker shows the generic register_shi_bai text
                        // instead.
                        if("RETURNFALSE".equals(e.getMessage())){
                            uiCallBack.onFail(s);
                        }else {
                            uiCallBack.onFail(context.getString(R.string.register_shi_bai));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // The body must parse as a JSON object with a boolean success, and a
                            // false success must also carry errorCode, or an exception is thrown.
                            JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                            boolean success = jsonObject.getBoolean("success");
                            if(success) {
                                // Success carries no data: onSuccess always receives null.
                                uiCallBack.onSuccess(null);
                            }else{
                                // Each code from 1 to 15 maps to its own string resource,
                                // delivered through onFailure with the RETURNFALSE marker. For
                                // example, errorCode 5 becomes onFailure(RETURNFALSE, deviceExist
                                // text) and then uiCallBack.onFail with that text. Matching is
                                // exact string equality, so a value like 05 falls to the last
                                // branch.
                                String errorCode = jsonObject.getString("errorCode");
                                if (errorCode.equals("1")) {/* 返回失败 该设备授权已到期 */
                                    onFailure(new HttpException("RETURNFALSE"),
                                            context.getString(R.string.authentication));
                                } else if (errorCode.equals("2")) {
                                    /*  返回失败 该子账号不能添加设备*/
                                    onFailure(new HttpException("RETURNFALSE"),
                                            context.getString(R.string.cannotAddDevice));
                                } else if (errorCode.equals("3")) {
                                    /*  返回失败 设备信息错误*/
                                    onFailure(new HttpException("RETURNFALSE"),
                                            context.getString(R.string.deviceInfoErr));
                                } else if (errorCode.equals("4")) {
                                    /*  返回失败 SIM卡号错误*/
                                    onFailure(new HttpException("RETURNFALSE"),
                                            context.getString(R.string.simErr));
                                } else if (errorCode.equals("5")) {
                                    /*  返回失败 子账号设备已存在*/
                                    onFailure(new HttpException("RETURNFALSE"),
                                            context.getString(R.string.deviceExist));
                                } else if (errorCode.equals("6")) {
                                    /*  返回失败 子账号不允许绑定设备*/
                                    onFailure(new HttpException("RETURNFALSE"),
                                            context.getString(R.string.donotActiveSubUserDevice));
                                } else if (errorCode.equals("7")) {
                                    /*  返回失败 用户不存在*/
                                    onFailure(new HttpException("RETURNFALSE"),
                                            context.getString(R.string.userNotExist));
                                } else if (errorCode.equals("8")) {
                                    /*  返回失败 设备未注册，无法解绑设备*/
                                    onFailure(new HttpException("RETURNFALSE"),
                                            context.getString(R.string.notRegisterCannotUnbound));
                                } else if (errorCode.equals("9")) {
                                    /*  返回失败 设备被其他用户绑定*/
                                    onFailure(new HttpException("RETURNFALSE"),
                                            context.getString(R.string.boundedByOther));
                                } else if (errorCode.equals("10")) {
                                    /*  返回失败 MACID.密码错误*/
                                    onFailure(new HttpException("RETURNFALSE"),
                                            context.getString(R.string.macidPassWordErr));
                                } else if (errorCode.equals("11")) {
                                    /*  返回失败 该用户已存在*/
                                    onFailure(new HttpException("RETURNFALSE"),
                                            context.getString(R.string.repeatUserName));
                                } else if (errorCode.equals("12")) {
                                    /*  返回失败 设备不存在*/
                                    onFailure(new HttpException("RETURNFALSE"),
                                            context.getString(R.string.notExistMacid));
                                } else if (errorCode.equals("13")) {
                                    /*  返回失败 车型不存在*/
                                    onFailure(new HttpException("RETURNFALSE"),
                                            context.getString(R.string.notExistSortId));
                                } else if (errorCode.equals("14")) {
                                    /*  返回失败 密码重复*/
                                    onFailure(new HttpException("RETURNFALSE"),
                                            context.getString(R.string.repeatPassword));
                                } else if (errorCode.equals("15")) {
                                    /*  返回失败 设备已被其他用户注册*/
                                    onFailure(new HttpException("RETURNFALSE"),
                                            context.getString(R.string.registeredMacid));
                                }else{
                                    // Any other code, including an empty string, still reaches
                                    // onFail, but with the generic register_shi_bai text.
                                    onFailure(new HttpException("RETURNFALSE"),
                                            context.getString(R.string.register_shi_bai));
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // Parse errors and missing keys end here with a null text. Because the
                            // message is the exception's own rather than the marker, the user sees
                            // register_shi_bai. This also catches exceptions thrown from the
                            // uiCallBack calls above, so a throwing onSuccess can be followed by
                            // onFail.
                            onFailure(new HttpException(e.getMessage()), null);
                        }
                    }
                });
    }
}
