/*
 * Logs in again with the last saved user. It builds the loginSystem request URL from that user's
 * stored credentials and server, sends it through CheckMds, and handles a successful JSON reply.
 * On success it stores the returned mds, the user and the server URL in global state and the local
 * database, then calls the caller's RequestDada. On a network failure, a brace-only reply, a false
 * success flag or a JSON error it only shows a toast or logs, and never calls back.
 */
package com.lormerel.zhongxin.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lormerel.zhongxin.entity.User;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用上次登录的用户重新登录
 */

public class ReLogin {

    /**
     * Holds the user read by the latest reLogin call; the success callback below reads this field,
     * not a local copy.
     */
    static User user;

    public static void reLogin(final Context context, final RequestDada requestDada){
        // Without a saved login there is nothing to send, so a toast is shown and requestDada is
        // never called.
        user = LoginUtils.getLastLogin(context);
        if(user == null){
            Toast.makeText(context,"user == null",Toast.LENGTH_LONG).show();
            return;
        }
        // PushID is the service name and user name joined by dots after a V4 prefix, e.g. service
        // abc and user tom give V4.abc.tom; it is kept in XNGlobal and sent URL-encoded in the
        // request below.
        XNGlobal.getXNGlobal(context).PushID = "V4." +
                user.getServiceName() +
                "."+user.getUserName();
        // The timetick parameter changes on every call, so each request URL differs; the name,
        // password and PushID are encoded, while the loginUrl value is appended as is.
        String url = user.getServiceUrl() + "GetDateServices.asmx/loginSystem" + "?" + "LoginName=" + ConsUtils.encodeParam(user.getUserName())
                + "&LoginPassword=" + ConsUtils.encodeParam(user.getPsw()) +
                "&LoginType=ENTERPRISE&language=cn&ISMD5=0&timeZone=8" +
                "&apply=APP&loginUrl=" + user.getServiceUrl()+"&timetick="+ System.currentTimeMillis()+
                "&PushID=" + ConsUtils.encodeParam(XNGlobal.getXNGlobal(context).PushID);
        CheckMds checkMds = new CheckMds(context);
        checkMds.checkMds(url, false, false, false, new ICheckMds.NullCheckMds() {
            @Override
            public void onFailure(NetworkReasonEnums reasonEnums, String reason) {
                Toast.makeText(context,"onFailure",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String result) {
                // A reply of exactly a closing brace is handled on its own and shows the
                // log_loigincose string instead of being parsed.
                if (result.equals("}")) {
                    Toast.makeText(context, ConsUtils.getString(context, R.string.log_loigincose), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getBoolean throws JSONException if success is missing or not a boolean,
                        // which ends in the catch below with only a log line.
                        boolean success = jsonObject.getBoolean("success");
                        if (!success) {
                            Toast.makeText(context, R.string.userName_psw_erro, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            String mds = jsonObject.getString("mds");
                            // 用户登录时 保存表信息
                            User user1 = new User("1", user.getUserName(), user
                                    .getPsw(), user.getServiceName(), user
                                    .getServiceUrl());
                            // 登录 放进Application
                            XNGlobal.getXNGlobal().setUser(user1);
                            XNGlobal.getXNGlobal().UserLogin(context);

                            try {
                                // A database error is only printed; the global URL, mds and user
                                // name below are still set and requestDada still runs.
                                saveLogin(user1, mds, context);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            Constanst.URL = user.getServiceUrl();
                            XNGlobal.setMDS(context, mds);
                            XNGlobal.setUserName(context, user1.getUserName());
                            // Called last, so the caller sees all global session state already in
                            // place.
                            requestDada.data();
                        }
                    } catch (JSONException e) {
                        Log.d("vivi","JSONException");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 存储登录信息
     */
    private static void saveLogin(User user, String mds, Context context)
            throws DbException {
        Log.d("vivi","users==saveLogin");
        DbUtils dbUtils = DbUtils.create(context);
        List<User> users;
        users = dbUtils.findAll(User.class);
        // findAll may yield null, an empty list or stored rows; each branch ends with one save of
        // the new user.
        if (users == null) {
            dbUtils.save(user);
            Log.d("vivi","users==null");
        } else if (users.size() != 0) {
            // Every stored row with the same user name is deleted before the save, so that name
            // ends up with exactly one row; other users' rows stay.
            for (User u : users) {
                if (u.getUserName().equals(user.getUserName())) {
                    dbUtils.delete(u);

                }
            }
            dbUtils.save(user);
        } else {
            dbUtils.save(user);
        }
        // 保存登录信息
        LoginUtils.saveLogin(context, user);
    }


    /**
     * Implemented by the caller; data() runs only after a successful login reply.
     */
    public interface RequestDada{
        void data();
    }
}
