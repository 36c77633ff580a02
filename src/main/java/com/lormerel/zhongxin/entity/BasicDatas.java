/*
 * Carries a vehicle's owner name, plate, frame and engine numbers, insurance and inspection dates,
 * brand, model, displacement and year. It also holds the reply's success flag and errorCode. All
 * fields are public and are read and written directly.
 */
package com.lormerel.zhongxin.entity;

import java.io.Serializable;

/**
 * 车辆基本信息，由 Gson 从 getInfo 的回复解析（一个平铺的对象）。Fields start as "": the edit
 * screen trims them before sending them back.
 */
public class BasicDatas implements Serializable {
	/**
	 * Defaults to false when not set.
	 */
	public boolean success;
	/** 姓名 */
	public String fullName = "";
	/** 车牌 */
	public String platenumber = "";
	/** 车架号 */
	public String frameno = "";
	/** 发动机号 */
	public String engineNumber = "";
	/** 保险到期 */
	public String insuranceDate = "";
	/** 年检到期 */
	public String annualAuditDate = "";
	/** 品牌 */
	public String bname = "";
	public String bid = "";
	/** 车型 */
	public String brandmodel = "";
	public String modelid = "";
	/** 排量 */
	public String displacement = "";
	/** 年份 */
	public String era = "";
	public String errorCode = "";

	/**
	 * Keeps every string at "" and success at false.
	 */
	public BasicDatas() {
	}

	/**
	 * Assigns each argument exactly as given, so a null argument replaces the "" default.
	 */
	public BasicDatas(boolean success, String fullName, String platenumber, String frameno,
			String engineNumber, String insuranceDate, String annualAuditDate, String bname, String bid,
			String brandmodel, String modelid, String displacement, String era, String errorCode) {
		this.success = success;
		this.fullName = fullName;
		this.platenumber = platenumber;
		this.frameno = frameno;
		this.engineNumber = engineNumber;
		this.insuranceDate = insuranceDate;
		this.annualAuditDate = annualAuditDate;
		this.bname = bname;
		this.bid = bid;
		this.brandmodel = brandmodel;
		this.modelid = modelid;
		this.displacement = displacement;
		this.era = era;
		this.errorCode = errorCode;
	}
}
