package com.lormerel.zhongxin.entity;

/**
 * 提示声音类型，对应 voicestype 表的一行（remarts 存在 remarks 列）。
 */
public class VoiceType {
	public String voicetype;
	public String remarts;
}
