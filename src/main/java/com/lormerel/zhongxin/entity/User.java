package com.lormerel.zhongxin.entity;

/**
 * 登录过的账号。LoginUtils keeps it as JSON and reads the keys back by these field names, and
 * DbUtils keeps it in a table keyed by id.
 */
public class User {
	private String id;
	private String userName;
	private String psw;
	private String serviceName;
	private String serviceUrl;

	public User() {
	}

	public User(String id, String userName, String psw, String serviceName, String serviceUrl) {
		this.id = id;
		this.userName = userName;
		this.psw = psw;
		this.serviceName = serviceName;
		this.serviceUrl = serviceUrl;
	}

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getPsw() {
		return psw;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}
}
