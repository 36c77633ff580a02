package com.lormerel.zhongxin.entity;

import java.util.List;

/**
 * 行程，由 Gson 从 getStrokeV3 的回复解析：totalDriveTime 为秒数（整数文字），totalmil 为公里，
 * totalfuel 为升，rows 为当天的各段行程。
 */
public class Route {
	public String totalDriveTime;
	public String totalmil;
	public String totalfuel;
	public List<Row> rows;

	/**
	 * 一段行程。beginTime and endTime are "yyyy-MM-dd HH:mm:ss"; the other fields are numbers as
	 * text.
	 */
	public static class Row {
		/** 开始时间 */
		public String beginTime;
		/** 结束时间 */
		public String endTime;
		/** 里程（公里） */
		public String mil;
		/** 油耗（升） */
		public String fuel;
		/** 最高速度（km/h） */
		public String maxSpeed;
		/** 平均速度（km/h） */
		public String avgSpeed;
		/** 急加速次数 */
		public String speedAdd;
		/** 急减速次数 */
		public String speedSub;
	}
}
