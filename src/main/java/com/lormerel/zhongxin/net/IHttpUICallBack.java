/*
 * UI callback for list results; NullUICallBack leaves onMdsExpire empty, so subclasses write only
 * onSuccess and onFail.
 */
package com.lormerel.zhongxin.net;

import java.util.List;

public interface IHttpUICallBack {

    void onSuccess(List<?> paraResult);

    void onFail(String paraMessage);

    void onMdsExpire();

    public abstract static class NullUICallBack implements IHttpUICallBack {

        @Override
        public void onMdsExpire() {

        }

    }
}
