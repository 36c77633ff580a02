/*
 * Registration details as four public text fields, set directly by callers.
 */
package com.lormerel.zhongxin.entity;

/**
 * 注册信息
 */
public class Register {
	public String userName;
	public String macid;
	public String platerNumber;
	public String password;
}
