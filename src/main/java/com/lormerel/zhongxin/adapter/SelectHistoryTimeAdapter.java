/*
 * Shows the given strings unchanged as one-line rows through TextListAdapter, in the layout shared
 * with the brand and model selectors.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;

import com.example.showcar.R;

import java.util.List;

/**
 * 历史轨迹选择时间段的列表，每行一段文字。点击由 ListView 的 OnItemClickListener 处理。
 */
public class SelectHistoryTimeAdapter extends TextListAdapter<String> {

	public SelectHistoryTimeAdapter(Context context, List<String> datas) {
		super(context, datas, R.layout.item_lv_selector_time_history_act,
				R.id.item_tv_content_select_time_history_act);
	}

	@Override
	protected String getText(String item) {
		return item;
	}
}
