/*
 * Shows brands as one-line rows through TextListAdapter, with bname as each row's text, in the row
 * layout also used by the history time selector.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;

import com.example.showcar.R;
import com.lormerel.zhongxin.entity.Brand;

import java.util.List;

/**
 * 选择品牌的列表，每行显示品牌名 bname。
 */
public class SelectBrandAdapter extends TextListAdapter<Brand.BrandData> {

	public SelectBrandAdapter(Context context, List<Brand.BrandData> brands) {
		super(context, brands, R.layout.item_lv_selector_time_history_act,
				R.id.item_tv_content_select_time_history_act);
	}

	@Override
	protected String getText(Brand.BrandData item) {
		return item.bname;
	}
}
