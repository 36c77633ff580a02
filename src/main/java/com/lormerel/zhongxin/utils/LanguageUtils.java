/*
 * Reports the language code, which is always "cn" whatever the device setting.
 */
package com.lormerel.zhongxin.utils;

public class LanguageUtils {

	public static String currentLanguage() {
		String lan = "cn";
		return lan;
	}
}
