package com.lormerel.zhongxin.entity;

/**
 * getIsLastAppVersion 回复 data 中的一项，由 Gson 解析。isLastest 不为 0 表示有新版本。
 */
public class IsLastAppVersion {
	private int isLastest;
	private String shareLink;
	private String shareQcode;

	public int getIsLastest() {
		return isLastest;
	}

	public String getShareLink() {
		return shareLink;
	}

	public String getShareQcode() {
		return shareQcode;
	}
}
