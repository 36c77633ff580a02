/*
 * Sends GET requests through the xUtils HTTP client, but only after checking connectivity. With no
 * network it shows a toast, closes the calling screen's loading dialog and returns null without
 * sending. Otherwise the reply reaches the caller only through the supplied callback, which is
 * also the value returned.
 */
package com.lormerel.zhongxin.net;

import android.content.Context;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lormerel.zhongxin.ui.BaseActivity;
import com.lormerel.zhongxin.utils.NetWorkUtils;

/**
 * @description TODO 网络访问基础类
 */
public class BaseHttp {

    /**
     * @description TODO 获取网络数据 xutils方式
     * @param url
     * @return 传入的回调，无网络时为 null
     */
    public RequestCallBack<Object> getHttp(final Context mContext, final String url,
            RequestCallBack<Object> callBack) {
        // The offline path casts the context to BaseActivity, so callers must pass that activity
        // type.
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.network_disable),
                    Toast.LENGTH_LONG).show();
            ((BaseActivity) mContext).dialogDismiss();
            return null;
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configRequestThreadPoolSize(1);

        httpUtils.send(HttpRequest.HttpMethod.GET, url,callBack);

        return callBack;
    }

}
