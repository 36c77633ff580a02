package com.lormerel.zhongxin.entity;

import java.util.List;

/**
 * 品牌列表，由 Gson 从 getBrand 的回复解析。
 */
public class Brand {
	public List<BrandData> data;

	public static class BrandData {
		public String bid;
		public String bname;
	}
}
