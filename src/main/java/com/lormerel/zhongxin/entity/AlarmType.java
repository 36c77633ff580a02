package com.lormerel.zhongxin.entity;

/**
 * 报警类型，对应 alarmstype 表的一行（remarts 存在 remarks 列）。
 * Fields start non-null: getAlarmType returns a fresh object for an unknown code, and callers
 * compare isEnable and voicetype with equals.
 */
public class AlarmType {
	public String desn_hex = "";
	public String dec = "";
	public String isEnable = "0";
	public String voicetype = "0";
	public String remarts = "";
}
