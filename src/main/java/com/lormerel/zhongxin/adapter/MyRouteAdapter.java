/*
 * Lists one day's trips from Route.Row items. Each row shows an HH:mm range, distance, fuel, top
 * and average speed, and the speedAdd and speedSub counts with their labels. getView cuts the
 * begin and end times down with getHourMinute, and the resulting range is both the row's text and
 * the argument passed to the subclass's goToActivity on click. clearData empties the list the
 * caller passed in and refreshes the rows.
 */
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
import com.lormerel.zhongxin.entity.Route;
import com.lormerel.zhongxin.utils.ConsUtils;

import java.util.List;

/**
 * 一天的行程列表。点击一段行程时调用 goToActivity，参数是 "HH:mm-HH:mm"（开始-结束），
 * 由调用方与当天日期拼成时间段去回放轨迹。
 */
public abstract class MyRouteAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Route.Row> rows;

	public MyRouteAdapter(Context context, List<Route.Row> rows) {
		super();
		this.context = context;
		this.rows = rows;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 点击行程，time 为 "HH:mm-HH:mm"
	 */
	public abstract void goToActivity(String time);

	/**
	 * 清空列表
	 */
	public void clearData() {
		// This is the caller's own list, so the caller's reference is emptied too.
		rows.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Route.Row getItem(int position) {
		return rows.get(position);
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
			convertView = inflater.inflate(R.layout.item_route, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Route.Row row = rows.get(position);
		// Built on each bind and captured by the listener below, so a click passes the range shown
		// on that row, such as '08:30-09:15'.
		final String time = getHourMinute(row.beginTime) + "-" + getHourMinute(row.endTime);
		holder.tvTime.setText(time);
		// Values are appended unchanged; for example, mil 12.5 shows as the route label followed
		// by '12.5Km'.
		holder.tvRoute.setText(ConsUtils.getString(context, R.string.route) + row.mil + "Km");
		holder.tvOil.setText(ConsUtils.getString(context, R.string.oil_use) + row.fuel + "L");
		holder.tvMaxSpeed.setText(ConsUtils.getString(context, R.string.max_speed) + row.maxSpeed + "km/h");
		holder.tvAvgSpeed.setText(ConsUtils.getString(context, R.string.avg_speed) + row.avgSpeed + "km/h");
		holder.tvSpeedAdd.setText(ConsUtils.getString(context, R.string.emp_speed_add) + row.speedAdd
				+ ConsUtils.getString(context, R.string.st_ci));
		holder.tvSpeedSub.setText(ConsUtils.getString(context, R.string.emp_speed_sub) + row.speedSub
				+ ConsUtils.getString(context, R.string.st_ci));
		// 点击整行回放这一段行程
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToActivity(time);
			}
		});
		return convertView;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 取出 "HH:mm"
	 */
	private String getHourMinute(String dateTime) {
		int index = dateTime.indexOf(" ");
		// Needs five characters after the space: a time part of '08:30:15' gives '08:30'. Input
		// without a space, or with a short time such as 'x 8:30', comes back unchanged.
		if (index == -1 || dateTime.length() < index + 6) {
			return dateTime;
		}
		return dateTime.substring(index + 1, index + 6);
	}

	class ViewHolder {
		@ViewInject(R.id.tv_route_time_item)
		TextView tvTime;
		@ViewInject(R.id.tv_route)
		TextView tvRoute;
		@ViewInject(R.id.tv_oil)
		TextView tvOil;
		@ViewInject(R.id.tv_max_speed)
		TextView tvMaxSpeed;
		@ViewInject(R.id.avg_speed)
		TextView tvAvgSpeed;
		@ViewInject(R.id.tv_speed_add)
		TextView tvSpeedAdd;
		@ViewInject(R.id.tv_speed_sub)
		TextView tvSpeedSub;
	}
}
