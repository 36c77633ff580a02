/*
 * Holds one service-provider row, fixed by the constructor and read back through getters. Every
 * value, including lat, lng and distance, stays a String, so callers parse the coordinates
 * themselves before using them as numbers.
 */
package com.lormerel.zhongxin.entity;

/**
 * 服务商（周边服务），serviceProviders 返回的一行。distance 是已换算好的显示文字。
 */
public class SerViceProvider {
	private String deptname;
	private String tel;
	private String addr;
	private String contact;
	private String trade;
	private String email;
	private String distance;
	private String lat;
	private String lng;

	/**
	 * Argument order matters: all nine parameters are Strings, so swapping lat and lng, or tel and
	 * contact, still compiles.
	 */
	public SerViceProvider(String deptname, String tel, String addr, String contact, String trade,
			String email, String distance, String lat, String lng) {
		this.deptname = deptname;
		this.tel = tel;
		this.addr = addr;
		this.contact = contact;
		this.trade = trade;
		this.email = email;
		this.distance = distance;
		this.lat = lat;
		this.lng = lng;
	}

	public String getDeptname() {
		return deptname;
	}

	public String getTel() {
		return tel;
	}

	public String getAddr() {
		return addr;
	}

	public String getContact() {
		return contact;
	}

	public String getTrade() {
		return trade;
	}

	public String getEmail() {
		return email;
	}

	public String getDistance() {
		return distance;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}
