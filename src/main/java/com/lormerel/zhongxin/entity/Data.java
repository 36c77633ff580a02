/*
 * Carries only classify. With no setter or constructor, the field stays null unless reflection
 * fills it.
 */
package com.lormerel.zhongxin.entity;

/**
 * 推送消息中的一条报警，classify 为报警类型编码。
 */
public class Data {
	private String classify;

	public String getClassify() {
		return classify;
	}
}
