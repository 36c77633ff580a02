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
import com.lormerel.zhongxin.entity.Brand;

import java.util.List;

/**
 * 选择品牌的列表，每行显示品牌名 bname。
 */
public class SelectBrandAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Brand.BrandData> brands;

	public SelectBrandAdapter(Context context, List<Brand.BrandData> brands) {
		super();
		this.context = context;
		this.brands = brands;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Brand.BrandData getItem(int position) {
		return brands.get(position);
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
			convertView = inflater.inflate(R.layout.item_lv_selector_time_history_act, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(brands.get(position).bname);
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.item_tv_content_select_time_history_act)
		TextView text;
	}
}
