/*
 * Base class for lists whose rows show a single text. The subclass constructor supplies the list,
 * the row layout and the TextView id, and getView fills that TextView with getText for the item at
 * each position.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 每行只显示一段文字的列表。子类给出行布局 layoutId、其中 TextView 的 textId，
 * 并由 getText 给出每一项要显示的文字。
 */
public abstract class TextListAdapter<T> extends BaseAdapter {

	private LayoutInflater inflater;
	private List<T> datas;
	private int layoutId;
	private int textId;

	public TextListAdapter(Context context, List<T> datas, int layoutId, int textId) {
		super();
		this.datas = datas;
		this.layoutId = layoutId;
		this.textId = textId;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 一项在行里显示的文字
	 */
	protected abstract String getText(T item);

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TextView text;
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			text = (TextView) convertView.findViewById(textId);
			// The TextView itself is stored as the tag, so a reused row skips findViewById.
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		// getText runs on every bind, including for recycled rows, and always gets the item at the
		// current position.
		text.setText(getText(datas.get(position)));
		return convertView;
	}
}
