/*
 * Holds one server-platform row, fixed by the constructor and read back through getters. serverURL
 * and serverPrefix are kept as separate text and are never combined here.
 */
package com.lormerel.zhongxin.entity;

/**
 * 服务器（平台），getAppUrl 返回的一行。
 */
public class Service {
	private String describe_en;
	private String describe_cn;
	private String logoURL;
	private String serverURL;
	private String serverPrefix;

	public Service(String describe_en, String describe_cn, String logoURL, String serverURL,
			String serverPrefix) {
		this.describe_en = describe_en;
		this.describe_cn = describe_cn;
		this.logoURL = logoURL;
		this.serverURL = serverURL;
		this.serverPrefix = serverPrefix;
	}

	public String getDescribe_en() {
		return describe_en;
	}

	public String getDescribe_cn() {
		return describe_cn;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public String getServerURL() {
		return serverURL;
	}

	public String getServerPrefix() {
		return serverPrefix;
	}
}
