package com.lormerel.zhongxin.entity;

import java.util.List;

/**
 * 一键检测结果，由 Gson 从 getCurCodeV3 的回复解析。fraction 是整数分数的文字；data 是故障码，
 * 按 sysId 归入 obdSys 中的系统。
 */
public class ObsInfor {
	public String fraction;
	public List<Data> data;
	public List<ObdData> obdSys;

	/** 故障码 */
	public static class Data {
		public String sysId;
		public String obdcode;
		public String obdcodestr;
		public String obddescription;
	}

	/** 检测系统，obdCount 为其故障数 */
	public static class ObdData {
		public String sysId;
		public String obdTitle;
		public String obdCount;
	}
}
