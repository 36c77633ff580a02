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
import com.lormerel.zhongxin.entity.Service;

import java.util.List;

/**
 * 平台服务器列表，每行显示服务器名 describe_en，与选中后输入框里显示的名称一致。
 */
public class ServiceAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Service> services;

	public ServiceAdapter(Context context, List<Service> services) {
		super();
		this.context = context;
		this.services = services;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return services.size();
	}

	@Override
	public Service getItem(int position) {
		return services.get(position);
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
			convertView = inflater.inflate(R.layout.item_select_service, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(services.get(position).getDescribe_en());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.item_tv_service_name)
		TextView text;
	}
}
