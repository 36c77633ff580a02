/*
 * Shows car models as one-line rows through TextListAdapter, with brandmodel as each row's text,
 * in the same row layout the history time selector uses.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;

import com.example.showcar.R;
import com.lormerel.zhongxin.entity.Models;

import java.util.List;

/**
 * 选择车型的列表，每行显示车型名 brandmodel。
 */
public class MoldesAdapter extends TextListAdapter<Models.ModelsData> {

	public MoldesAdapter(Context context, List<Models.ModelsData> models) {
		super(context, models, R.layout.item_lv_selector_time_history_act,
				R.id.item_tv_content_select_time_history_act);
	}

	@Override
	protected String getText(Models.ModelsData item) {
		return item.brandmodel;
	}
}
