/*
 * Lists the alarm sound choices, each pairing a display string resource with a code "0", "1" or
 * "2" and a Chinese label; getName maps a stored code back to its resource.
 */
package com.lormerel.zhongxin.enums;

import com.example.showcar.R;

/**
 * 报警声音类型
 */
public enum VoiceTypeEnum {
    S_MAINTAIN(R.string.ts_moren, "0", "默认声音"),
    RE_WIPER(R.string.ts_no, "1", "不提示"),
    L_MAINTAIN(R.string.ts_gexing, "2", "个性录音");

    private int resourse;
    private String voicetype;
    private String remarts;

    VoiceTypeEnum(int resourse, String voicetype, String remarts) {
        this.resourse = resourse;
        this.voicetype = voicetype;
        this.remarts = remarts;
    }

    public int getResourse() {
        return resourse;
    }

    public void setResourse(int resourse) {
        this.resourse = resourse;
    }

    public String getVoicetype() {
        return voicetype;
    }

    public void setVoicetype(String voicetype) {
        this.voicetype = voicetype;
    }

    public String getRemarts() {
        return remarts;
    }

    public void setRemarts(String remarts) {
        this.remarts = remarts;
    }

    public static int getName(String voicetype) {
        // Matches on the string code in declaration order and returns -1 for any other value,
        // including null; for example, "2" gives R.string.ts_gexing.
        for (VoiceTypeEnum c : VoiceTypeEnum.values()) {
            if (c.getVoicetype().equals(voicetype)) {
                return c.resourse;
            }
        }
        return -1;
    }
}
