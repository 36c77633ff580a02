/*
 * Shows platform servers as one-line rows through TextListAdapter, with each row's text taken from
 * getDescribe_en, in the item_select_service layout.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;

import com.example.showcar.R;
import com.lormerel.zhongxin.entity.Service;

import java.util.List;

/**
 * 平台服务器列表，每行显示服务器名 describe_en，与选中后输入框里显示的名称一致。
 */
public class ServiceAdapter extends TextListAdapter<Service> {

	public ServiceAdapter(Context context, List<Service> services) {
		super(context, services, R.layout.item_select_service, R.id.item_tv_service_name);
	}

	@Override
	protected String getText(Service item) {
		return item.getDescribe_en();
	}
}
