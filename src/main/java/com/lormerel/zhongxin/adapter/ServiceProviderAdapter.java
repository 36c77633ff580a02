/*
 * Fills a ListView with service providers, binding each SerViceProvider's name, phone and distance
 * text to a row that also shows one fixed service icon. getView inflates item_lv_get_ser_provider
 * only for new rows, lets xUtils inject the ViewHolder fields from their @ViewInject ids, and
 * keeps the holder as the row's tag for reuse.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.entity.SerViceProvider;

import java.util.List;

/**
 * 周边服务商列表：名称、电话和已换算好的距离文字。
 */
public class ServiceProviderAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes the caller makes to this list appear after
	 * notifyDataSetChanged.
	 */
	private List<SerViceProvider> lists;
	private Context context;
	private LayoutInflater inflater;

	public ServiceProviderAdapter(List<SerViceProvider> lists, Context context) {
		super();
		this.lists = lists;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public SerViceProvider getItem(int position) {
		return lists.get(position);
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
			convertView = inflater.inflate(R.layout.item_lv_get_ser_provider, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SerViceProvider provider = lists.get(position);
		// Set on every bind, and every provider gets the same car_f_service icon.
		holder.img.setImageResource(R.drawable.car_f_service);
		holder.tvName.setText(provider.getDeptname());
		holder.tvTel.setText(provider.getTel());
		// Shown exactly as the provider returns it, with no unit or rounding added here.
		holder.tvDistance.setText(provider.getDistance());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.img_item_lv_act_ser_provider)
		ImageView img;
		@ViewInject(R.id.tv_servece_provider_item_lv_act_ser_provider)
		TextView tvName;
		@ViewInject(R.id.tv_servece_provider_tel_item_lv_act_ser_provider)
		TextView tvTel;
		@ViewInject(R.id.tv_distance_item_lv_act_ser_provider)
		TextView tvDistance;
	}
}
