/*
 * Holds one alarm. Its fields are set only by the full constructor and then read through getters,
 * since there are no setters.
 */
package com.lormerel.zhongxin.entity;

/**
 * 报警列表中的一条报警
 */
public class AlarmData {
	private String classify;
	private String fullName;
	private float speed;
	private String ptime;
	private String id;

	/**
	 * Leaves the strings null and speed at 0.
	 */
	public AlarmData() {
	}

	public AlarmData(String classify, String fullName, float speed, String ptime, String id) {
		this.classify = classify;
		this.fullName = fullName;
		this.speed = speed;
		this.ptime = ptime;
		this.id = id;
	}

	public String getClassify() {
		return classify;
	}

	public String getFullName() {
		return fullName;
	}

	public float getSpeed() {
		return speed;
	}

	public String getPtime() {
		return ptime;
	}

	public String getId() {
		return id;
	}
}
