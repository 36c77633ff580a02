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

import java.util.List;

/**
 * 历史轨迹选择时间段的列表，每行一段文字。点击由 ListView 的 OnItemClickListener 处理。
 */
public class SelectHistoryTimeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<String> datas;

	public SelectHistoryTimeAdapter(Context context, List<String> datas) {
		super();
		this.context = context;
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public String getItem(int position) {
		return datas.get(position);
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
		holder.text.setText(datas.get(position));
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.item_tv_content_select_time_history_act)
		TextView text;
	}
}
