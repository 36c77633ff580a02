/*
 * Converts latitude and longitude from GCJ to BD coordinates and back; both methods return
 * {latitude, longitude} in that order.
 */
package com.lormerel.zhongxin.utils;

public class GCJtoBD {
	/**
	 * π × 3000 / 180, the scale applied inside the small sine and cosine corrections.
	 */
	public static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

	/**
	 * 传入的纬度 经度为国测局经纬度 返回转换后的百度经纬度 {纬度, 经度}
	 */
	public static double[] GCJtoBD(double gg_lat, double gg_lon) {
		double x = gg_lon, y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		double bd_lon = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.006;
		return new double[] { bd_lat, bd_lon };
	}

	/**
	 * 传入的纬度 经度为百度经纬度 返回转换后的国测局经纬度 {纬度, 经度}
	 * 
	 */
	public static double[] BDtoGCJ(double bd_lat, double bd_lon) {
		// The inverse removes the fixed offsets first and then the polar corrections, which
		// reverses GCJtoBD approximately.
		double x = bd_lon - 0.0065, y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		return new double[] { gg_lat, gg_lon };
	}

}
