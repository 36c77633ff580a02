/*
 * Single-method callback that receives a message type string via doTTS.
 */
package com.lormerel.zhongxin.net;

public interface IBaseTTs {

    void doTTS(String smsType);

}
