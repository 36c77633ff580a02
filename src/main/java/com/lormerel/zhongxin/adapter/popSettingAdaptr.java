/*
 * Shows a fixed array of strings as one-line rows. Arrays.asList wraps the array, so the list's
 * size cannot change.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;

import com.example.showcar.R;

import java.util.Arrays;

/**
 * 弹出菜单的列表（录音、试听、确定、取消），每行一段文字。
 */
public class popSettingAdaptr extends TextListAdapter<String> {

	public popSettingAdaptr(String[] items, Context context) {
		super(context, Arrays.asList(items), R.layout.item_pop_setting, R.id.tv_pop_setting);
	}

	@Override
	protected String getText(String item) {
		return item;
	}
}
