/*
 * Push message filled by Gson through its private fields; with no setters, both values come only
 * from the parsed text.
 */
package com.lormerel.zhongxin.entity;

import java.util.ArrayList;

/**
 * 推送消息，由 Gson 从 {"infoType":"1","datas":[{"classify":"6"}]} 这样的文本解析。
 */
public class NotificationData {
	private String infoType;
	private ArrayList<Data> datas;

	public String getInfoType() {
		return infoType;
	}

	public ArrayList<Data> getDatas() {
		return datas;
	}
}
