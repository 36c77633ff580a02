/*
 * Maps alarm codes, held as numeric strings such as "5", to Android string resources for an
 * alarm's title and its notification text, plus a flag that picks which alarms appear in the
 * enabled list. Each constant carries an int code, the same code as a string, a flag "0" or "1", a
 * Chinese label and two resource ids, where -1 means no resource. The static lookups scan values()
 * in declaration order and match on the string code. The setters change a constant for every
 * caller in the process, so such a change affects later lookups everywhere.
 */
package com.lormerel.zhongxin.enums;

import com.example.showcar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警类型枚举
 */
public enum AlarmTypeEnum {
    /**
     * Arguments are title resource, int code, string code, flag, label and notification resource.
     * The int and string codes agree in every entry, e.g. 5 and "5".
     */
    SOS(-1, 1, "1", "0", "SOS",-1),
    FANGDAO(-1, 2, "2", "0", "防盗",-1),
    CHUJIE(-1, 3, "3", "0", "出界",-1),
    RUJIE(-1, 4, "4", "0", "入界",-1),
    DUANDIAN(R.string.ty_duandian, 5, "5", "1", "断电",R.string.ty_duandian1),
    GAOSU(R.string.ty_gaosu, 6, "6", "1", "高速",R.string.ty_gaosu1),
    DISU(-1, 7, "7", "0", "低速",-1),
    DIDIAN(R.string.ty_didian, 8, "8", "1", "低电",R.string.ty_didian1),
    ZHENDONG(R.string.ty_zhendong, 9, "9", "1", "震动",R.string.ty_zhendong1),
    YIDONG(R.string.ty_yidong, 10, "10", "1", "移动",R.string.ty_yidong1),
    FUWEI(-1, 11, "11", "0", "复位",-1),
    RUMANGQU(-1, 12, "12", "0", "入盲区",-1),
    CHUMANGQU(-1, 13, "13", "0", "出盲区",-1),
    KAICHEMEN(-1, 14, "14", "0", "开车门",-1),
    GUANCHEMEN(-1, 15, "15", "0", "关车门",-1),
    ACCKAI(-1, 16, "16", "0", "Acc开",-1),
    PENGZHUANG(-1, 17, "17", "0", "碰撞",-1),
    FANGUN(-1, 18, "18", "0", "翻滚",-1),
    GEO(-1, 19, "19", "0", "GEO(X)",-1),
    DAISU(-1, 20, "20", "0", "怠速",-1),
    PIJIA(R.string.ty_pijia, 21, "21", "1", "疲驾",R.string.ty_pijia1),
    WANGGUAN(-1, 22, "22", "0", "网关(X)",-1),
    TUOCHE(-1, 23, "23", "0", "拖车(X)",-1),
    CHAOTING(-1, 24, "24", "0", "超停",-1),
    JIUYUAN(-1, 25, "25", "0", "4s救援",-1),
    /**
     * This entry has resource ids but flag "0", so getName and getContent still resolve it while
     * getEnable leaves it out.
     */
    OBDGUZHANG(R.string.ty_obdguzhang, 26, "26", "0", "OBD故障",R.string.ty_obdguzhang1),
    YOULIANGBAOJING(-1, 27, "27", "0", "油量报警",-1),
    CHEKUANGYICHANG(-1, 28, "28", "0", "车况异常",-1),
    GAOYA(-1, 29, "29", "0", "高压",-1),
    OBDYANCHONGGUZHANG(-1, 30, "30", "0", "OBD严重故障",-1),
    TUOGUANBAOJING(-1, 31, "31", "0", "脱管报警",-1),
    LANYABAOJING(-1, 32, "32", "0", "蓝牙模块报警",-1),
    GPSXINHAOGANYAOBAOJING(-1, 33, "33", "0", "GPS信号干扰报警",-1),
    GSMXINHAOGANYAOBINGJING(-1, 34, "34", "0", "GSM信号干扰报警",-1),
    GUANGDIANBAOJING(-1, 35, "35", "0", "光电报警",-1),
    YIZHANGBAOJING(-1, 36, "36", "0", "异常报警",-1),
    LIXIANBAOJING(-1, 37, "37", "0", "离线报警",-1),
    CHAIXIEBAOJING(-1, 38, "38", "0", "拆卸报警",-1),
    TINGCHEBAOJING(-1, 39, "39", "0", "停车报警",-1),
    GANRAOBAOJING(-1, 40, "40", "0", "干扰报警",-1),
    FEIFAQIDONGBAOJING(-1, 41, "41", "0", "非法启动报警",-1),
    /**
     * The codes run from 1 to 41 and then jump to 48 for this last entry, so looking up "42" to
     * "47" finds nothing.
     */
    CHABABAOJING(-1, 48, "48", "0", "插拔报警",-1);
    private int resourse;

    private String dec;
    private int desn_hex;
    private String remarts;
    private int notifyContent;
    private String isEnable;

    AlarmTypeEnum(int resourse, int desn_hex, String dec, String isEnable, String remarts,int notifyContent) {

        this.resourse = resourse;
        this.dec = dec;
        this.desn_hex = desn_hex;
        this.isEnable = isEnable;
        this.remarts = remarts;
        this.notifyContent=notifyContent;
    }

    public int getResourse() {
        return resourse;
    }

    public void setResourse(int resourse) {
        this.resourse = resourse;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }

    public int getDesn_hex() {
        return desn_hex;
    }

    public void setDesn_hex(int desn_hex) {
        this.desn_hex = desn_hex;
    }

    public String getRemarts() {
        return remarts;
    }

    public void setRemarts(String remarts) {
        this.remarts = remarts;
    }

    public int getNotifyContent() {
        return notifyContent;
    }

    public void setNotifyContent(int notifyContent) {
        this.notifyContent = notifyContent;
    }

    public String getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(String isEnable) {
        this.isEnable = isEnable;
    }

    /**
     * Returns the title resource of the first constant whose string code equals dec. It returns -1
     * when none matches, including for null, and also for a match whose entry was declared with
     * -1. For example, "6" gives R.string.ty_gaosu.
     */
    public static int getName(String dec) {
        for (AlarmTypeEnum c : AlarmTypeEnum.values()) {
            if (c.getDec().equals(dec)) {
                return c.resourse;
            }
        }
        return -1;
    }
    /**
     * Uses the same scan as getName but returns the notification resource, so "21" gives
     * R.string.ty_pijia1 and "1" gives -1.
     */
    public static int getContent(String dec) {
        for (AlarmTypeEnum c : AlarmTypeEnum.values()) {
            if (c.getDec().equals(dec)) {
                return c.notifyContent;
            }
        }
        return -1;
    }

    /**
     * 只获得开启的通知内容
     */
    public static String[] getEnable() {
        // Collects, in declaration order, the string codes whose flag is exactly "1"; with the
        // declared values the result is {"5","6","8","9","10","21"}. The array comes back empty if
        // no flag is "1", and a flag set to null through setIsEnable throws NullPointerException
        // here.
        List<String> list=new ArrayList<>();
        for (AlarmTypeEnum c : AlarmTypeEnum.values()) {
            if (c.getIsEnable().equals("1")) {
                list.add(c.dec);
            }
        }
        return list.toArray(new String[list.size()]);
    }
}
