package com.lormerel.zhongxin.net;

/**
 * @description TODO 网络计算后的回调枚举
 */
public enum NetworkReasonEnums {
    LOCREASON, RETURNFALSE,DATA_ERROR
}
