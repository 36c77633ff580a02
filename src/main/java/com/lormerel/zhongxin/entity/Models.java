package com.lormerel.zhongxin.entity;

import java.util.List;

/**
 * 车型列表，由 Gson 从 getModels 的回复解析。
 */
public class Models {
	public List<ModelsData> data;

	public static class ModelsData {
		public String id;
		public String brandmodel;
	}
}
