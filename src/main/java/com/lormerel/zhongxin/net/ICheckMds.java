/*
 * Result callback for CheckMds; NullCheckMds leaves onMdsExpire empty, so implementers write only
 * onFailure and onSuccess.
 */
package com.lormerel.zhongxin.net;

public interface ICheckMds {
    void onFailure(NetworkReasonEnums networkReasonEnums, String result);

    void onSuccess(String result);

    void onMdsExpire();

    public abstract static class NullCheckMds implements ICheckMds {
        @Override
        public void onMdsExpire() {
            
        }

    };
}
