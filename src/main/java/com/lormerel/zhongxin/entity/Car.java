/*
 * Describes one vehicle or device, built through a single constructor that sets all ten fields.
 * Only fullName and oilPrice can change afterwards, through their setters.
 */
package com.lormerel.zhongxin.entity;

import java.io.Serializable;

/**
 * 车辆（设备）。Serializable because screens pass it in the "curCar" extra.
 */
public class Car implements Serializable {
	/**
	 * This is the text SelectCarAdapter shows in each row.
	 */
	private String fullName;
	private String platenumber;
	private String macid;
	/** 到期时间，yyyy/MM/dd HH:mm:ss */
	private String blockdate;
	/** 是否离线 */
	private String offline;
	/** 是否布防 */
	private String defenceStatus;
	private double speed;
	/** 油价，由 setOilPrice 更新 */
	private double oilPrice;
	private String objectid;
	/** 服务器时间，毫秒 */
	private long system_time;

	/**
	 * Takes the values in field declaration order; speed and oilPrice are doubles and system_time
	 * is a long.
	 */
	public Car(String fullName, String platenumber, String macid, String blockdate, String offline,
			String defenceStatus, double speed, double oilPrice, String objectid, long system_time) {
		this.fullName = fullName;
		this.platenumber = platenumber;
		this.macid = macid;
		this.blockdate = blockdate;
		this.offline = offline;
		this.defenceStatus = defenceStatus;
		this.speed = speed;
		this.oilPrice = oilPrice;
		this.objectid = objectid;
		this.system_time = system_time;
	}

	public String getFullName() {
		return fullName;
	}

	/**
	 * Apart from oilPrice, this is the only field that can change after construction.
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getPlatenumber() {
		return platenumber;
	}

	public String getMacid() {
		return macid;
	}

	public String getBlockdate() {
		return blockdate;
	}

	public String getOffline() {
		return offline;
	}

	public String getDefenceStatus() {
		return defenceStatus;
	}

	public double getSpeed() {
		return speed;
	}

	public double getOilPrice() {
		return oilPrice;
	}

	/**
	 * Replaces the stored price; nothing else in the object is derived from it.
	 */
	public void setOilPrice(double oilPrice) {
		this.oilPrice = oilPrice;
	}

	public String getObjectid() {
		return objectid;
	}

	public long getSystem_time() {
		return system_time;
	}
}
