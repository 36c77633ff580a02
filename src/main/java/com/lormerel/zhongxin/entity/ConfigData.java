package com.lormerel.zhongxin.entity;

/**
 * App 配置，由 Gson 从 getAPPconfgV3 的回复解析（字段名即回复的键）。outTime、OFF_LINE_TIME 和
 * STATIC_SECONDS 是分钟数的文字，调用方用 Integer.valueOf 解析；errorCode 不被解析。
 */
public class ConfigData {
	public String success;
	/** 心跳超时（分钟） */
	public String outTime;
	public String errorCode;
	/** 离线时间（分钟） */
	public String OFF_LINE_TIME;
	/** 静止时间（分钟） */
	public String STATIC_SECONDS;

	public ConfigData(String success, String outTime, String errorCode, String OFF_LINE_TIME,
			String STATIC_SECONDS) {
		this.success = success;
		this.outTime = outTime;
		this.errorCode = errorCode;
		this.OFF_LINE_TIME = OFF_LINE_TIME;
		this.STATIC_SECONDS = STATIC_SECONDS;
	}
}
