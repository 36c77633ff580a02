/*
 * Lists settings rows, each with a text from texts and an icon from imgIds at the same position.
 * Rows are inflated from item_system_setting and reused through an injected ViewHolder kept as the
 * row's tag.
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

/**
 * 设置列表：每行一个图标 imgIds[position] 和一段文字 texts[position]，右边是箭头。
 */
public class SystemSettingAdapter extends BaseAdapter {

	private int[] imgIds;
	private String[] texts;
	private Context context;
	private LayoutInflater inflater;

	public SystemSettingAdapter(int[] imgIds, String[] texts, Context context) {
		super();
		this.imgIds = imgIds;
		this.texts = texts;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count follows texts only, so imgIds may be shorter than texts.
		return texts.length;
	}

	@Override
	public Object getItem(int position) {
		return texts[position];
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
			convertView = inflater.inflate(R.layout.item_system_setting, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(texts[position]);
		// Rows past the end of imgIds hide the icon. INVISIBLE rather than GONE keeps the icon's
		// space so the texts stay aligned; for example, 5 texts with 4 icons leaves the fifth row
		// without an icon.
		if (position < imgIds.length) {
			holder.img.setImageResource(imgIds[position]);
			holder.img.setVisibility(View.VISIBLE);
		} else {
			holder.img.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.tv_content_setting)
		TextView text;
		@ViewInject(R.id.img_setting)
		ImageView img;
	}
}
