/*
 * Shows cars as one-line rows through TextListAdapter, with each row's text taken from
 * getFullName, in the item_car_list layout.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;

import com.example.showcar.R;
import com.lormerel.zhongxin.entity.Car;

import java.util.List;

/**
 * 车辆列表，每行显示车辆名称 fullName。
 */
public class SelectCarAdapter extends TextListAdapter<Car> {

	public SelectCarAdapter(Context context, List<Car> cars) {
		super(context, cars, R.layout.item_car_list, R.id.tv_car_num_list);
	}

	@Override
	protected String getText(Car item) {
		return item.getFullName();
	}
}
