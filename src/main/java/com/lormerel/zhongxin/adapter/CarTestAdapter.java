/*
 * Feeds a ListView with vehicle test strings. Each string is split at its first '-' into a code
 * and a description, and every row gets the same icon, chosen by flag. getView inflates
 * item_car_test_lv only for new rows, lets xUtils fill the ViewHolder from its @ViewInject ids,
 * and keeps the holder as the row's tag for reuse.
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

import java.util.List;

/**
 * 车辆检测列表。每项是 "故障码-描述"，只在第一个 "-" 处分开。flag 0 是扫描中的列表，1 是检测完成后的结果。
 */
public class CarTestAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<String> items;
	/**
	 * A value of 0 gives every row the trouble_free icon; any other value gives every row the
	 * fault icon.
	 */
	private int flag;

	public CarTestAdapter(Context context, List<String> items, int flag) {
		super();
		this.context = context;
		this.items = items;
		this.flag = flag;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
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
			convertView = inflater.inflate(R.layout.item_car_test_lv, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String item = items.get(position);
		// 'P0301-misfire-cyl 1' splits into 'P0301' and 'misfire-cyl 1'. With no '-', the whole
		// string becomes the code and the description is cleared, so a recycled row shows no stale
		// text.
		int index = item.indexOf("-");
		if (index == -1) {
			holder.tvCode.setText(item);
			holder.tvObs.setText("");
		} else {
			holder.tvCode.setText(item.substring(0, index));
			holder.tvObs.setText(item.substring(index + 1));
		}
		// 扫描中逐项检查通过，完成后列出的是检测到的故障
		if (flag == 0) {
			holder.img.setImageResource(R.drawable.trouble_free);
		} else {
			holder.img.setImageResource(R.drawable.fault);
		}
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.img_item_car_test_act)
		ImageView img;
		@ViewInject(R.id.tv_car_device_name)
		TextView tvCode;
		@ViewInject(R.id.tv_device_obs)
		TextView tvObs;
	}
}
