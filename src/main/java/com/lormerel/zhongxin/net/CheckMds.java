/*
 * Wraps BaseHttp GET requests with three extras: it can append the stored mds value, show a
 * loading dialog on activity contexts, and retry once login has expired. checkMds builds the URL
 * into requestUrl, shows the dialog unless this is a retry, and sends the request. The xUtils
 * callback hides the dialog and passes the body to the ICheckMds callback. When mds is used and
 * the JSON reply has success false with errorCode "403", ReLogin runs, and its callback calls
 * checkMds again with isExpireMds true.
 */
package com.lormerel.zhongxin.net;

import android.app.Activity;
import android.content.Context;

import com.example.showcar.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lormerel.zhongxin.ui.BaseActivity;
import com.lormerel.zhongxin.utils.ReLogin;
import com.lormerel.zhongxin.utils.XNGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description TODO 是否管理登录过期时间的网络请求
 */
public class CheckMds extends BaseHttp {

    /**
     * Rebuilt on every checkMds call from url plus the optional mds parameter.
     */
    String requestUrl = "";
    private Context context;

    public CheckMds(Context context) {
        this.context = context;
    }

    /**
     * 
     * @description TODO 传url地址，是否管理mds，是否是管理了mds后重新获取的数据，是否是原始数据，获取到数据后的接口回调
     * @param url (网络地址)
     * @param isNeedMds (是否需要mds)
     * @param isExpireMds (登录过期以后，重新获取的网络请求)
     * @param isOriginalData (是否直接返回原始数据)
     * @param checkMds (数据的接口回调)
     */
    public synchronized void checkMds(final String url,
            final boolean isNeedMds, final boolean isExpireMds,
            final boolean isOriginalData, final ICheckMds.NullCheckMds checkMds) {
        requestUrl = url;
        if (isNeedMds) {
            // For example, a url ending in "?a=1" becomes "?a=1&mds=" plus the stored value, so
            // the url must already carry a query part.
            requestUrl += "&mds=" + XNGlobal.getMDS(context);
        }

        // Retries after login expiry show no dialog, and contexts that are not activities never
        // get one; any Activity here is cast to BaseActivity.
        if (!isExpireMds && context instanceof Activity) {
            ((BaseActivity) context).LoadIngDialog();
        }

        getHttp(context, requestUrl, new RequestCallBack<Object>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                checkMds.onFailure(NetworkReasonEnums.LOCREASON,
                        context.getString(R.string.network_anomaly));
                if (!isExpireMds && context instanceof Activity) {
                    ((BaseActivity) context).dialogDismiss();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                if (!isExpireMds && context instanceof Activity) {
                    ((BaseActivity) context).dialogDismiss();
                }

                // Raw mode returns the body unchecked, even for mds requests, so it never triggers
                // re-login.
                if (isOriginalData) {
                    checkMds.onSuccess(responseInfo.result.toString());
                } else {
                    if (isNeedMds) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result
                                    .toString());
                            boolean isSuccess = jsonObject
                                    .getBoolean("success");
                            // Only errorCode 403 triggers re-login; any other failure reaches
                            // onSuccess with the raw body for the caller to read.
                            if (!isSuccess) {
                                // 403：登录过期，重新登录后再请求一次
                                if (jsonObject.getString("errorCode").equals(
                                        "403")) {
                                    ReLogin.reLogin(context,
                                            new ReLogin.RequestDada() {
                                                @Override
                                                public void data() {
                                                    // The retry reuses the original url rather than
                                                    // requestUrl, so mds is read again after re-login;
                                                    // isOriginalData is forced to false.
                                                    CheckMds.this.checkMds(url, isNeedMds,
                                                            true, false,
                                                            checkMds);
                                                }
                                            });
                                } else {
                                    checkMds.onSuccess(responseInfo.result.toString());
                                }
                            } else {
                                checkMds.onSuccess(responseInfo.result.toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON, lacks success, or lacks errorCode when
                            // success is false is reported as DATA_ERROR.
                            checkMds.onFailure(
                                    NetworkReasonEnums.DATA_ERROR,
                                    context.getString(R.string.loading_Data_shi_ban));
                        }
                    } else {
                        checkMds.onSuccess(responseInfo.result.toString());
                    }

                }
            }
        });
    }
}
