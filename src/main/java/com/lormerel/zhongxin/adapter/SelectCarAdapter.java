package com.lormerel.zhongxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.entity.Car;

import java.util.List;

/**
 * 车辆列表，每行显示车辆名称 fullName。
 */
public class SelectCarAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Car> cars;

	public SelectCarAdapter(Context context, List<Car> cars) {
		super();
		this.context = context;
		this.cars = cars;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cars.size();
	}

	@Override
	public Car getItem(int position) {
		return cars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_car_list, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvCarNum.setText(cars.get(position).getFullName());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.tv_car_num_list)
		TextView tvCarNum;
	}
}
