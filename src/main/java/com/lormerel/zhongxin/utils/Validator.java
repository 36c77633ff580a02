/*
 * Matches the trimmed text against the mobile pattern, so surrounding spaces still pass and null
 * returns false.
 */
package com.lormerel.zhongxin.utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class Validator {

	/** 手机号：11 位，以 1 开头，第二位为 3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为手机号码
	 */
	public static boolean telCheck(String tel) {
		return tel != null && MOBILE.matcher(tel.trim()).matches();
	}
}
