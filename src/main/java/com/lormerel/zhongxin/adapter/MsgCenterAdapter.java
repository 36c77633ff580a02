/*
 * Fills an expandable message list in which each group title keys its own list of child strings in
 * childMap. Every group and child row is inflated fresh, ignoring convertView. A child's text is
 * the value from childMap after a localized label chosen by its group and child position.
 * XNGlobal.lanType picks the wording: 0 gives Chinese unit words, and any other value gives
 * English ones.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.XNGlobal;

import java.util.HashMap;
import java.util.List;

public class MsgCenterAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Every title in group must have a list here; a missing key makes getChildrenCount and
	 * getChild throw a NullPointerException.
	 */
	private HashMap<String, List<String>> childMap;
	private List<String> group;

	public MsgCenterAdapter(Context context,
			HashMap<String, List<String>> childMap, List<String> group) {
		this.context = context;
		this.childMap = childMap;
		this.inflater = LayoutInflater.from(context);
		this.group = group;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childMap.get(group.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childMap.get(group.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across changes to the data.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The arrow shows arrow_down when the group is expanded and arrow_left when it is
		// collapsed.
		View view = inflater.inflate(R.layout.item_group_msg_center,
				null);
		TextView tvGruop = (TextView) view
				.findViewById(R.id.tv_group_msg_center);
		tvGruop.setTextSize(20);
		ImageView imgGruop = (ImageView) view
				.findViewById(R.id.img_arrow_msg_center);
		if (isExpanded) {
			imgGruop.setImageResource(R.drawable.arrow_down);
		} else {
			imgGruop.setImageResource(R.drawable.arrow_left);
		}

		tvGruop.setText(group.get(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.itemt_child_msg_center,
				null);
		TextView tv = (TextView) view
				.findViewById(R.id.tv_child_msg_center_act);
		String text = childMap.get(group.get(groupPosition)).get(childPosition);
		
		// Logs every child value under the "vivi" tag.
		Log.d("vivi", "text--" + text);
		// Texts are chosen by fixed position. Group 0 child 0 uses cent_baoyangriqi and child 1
		// uses cent_weiquandianhua. Group 1 child 0 uses cent_baoxiuriqi and child 1 uses
		// cent_nianshengriqi. Any other position keeps the inflated text.
		if (groupPosition == 0) {
			if (childPosition == 0) {
				if (!TextUtils.isEmpty(text)) {
					// A leading "-" marks an overrun. For example, "-500" becomes "500" and shows
					// the label followed by the Chinese overrun wording and 500 km, or " Surpassed
					// 500 km" in English. A bare "-" shows 0 instead.
					if (text.startsWith("-")) {
						if (text.length() > 1) {
							text = text.substring(1, text.length());
							if (XNGlobal.lanType == 0) {
								tv.setText(ConsUtils.getString(context,
										R.string.cent_baoyangriqi) + "已超过"
										+ text + "公里");
							} else {
								tv.setText(ConsUtils.getString(context,
										R.string.cent_baoyangriqi) + " Surpassed "
										+ text + " km");
							}

						} else {
							if (XNGlobal.lanType == 0) {
								tv.setText(ConsUtils.getString(context,
										R.string.cent_baoyangriqi) + "已超过"
										+ 0 + "公里");
							} else {
								tv.setText(ConsUtils.getString(context,
										R.string.cent_baoyangriqi) + " Surpassed "
										+ 0 + " km");
							}

						}

					} else {
						// A value without a leading "-" is appended to the label unchanged, with
						// no unit.
						tv.setText(ConsUtils.getString(context,
								R.string.cent_baoyangriqi) + text);
					}
				} else {
					// An empty value gets the label with the value appended as is and no unit.
					tv.setText(ConsUtils.getString(context,
							R.string.cent_baoyangriqi) + text);
				}

			} else if (childPosition == 1) {
				tv.setText(ConsUtils
						.getString(context, R.string.cent_weiquandianhua) + text);
			}
		} else if (groupPosition == 1) {
			// Group 1 values are day counts. The Chinese wording adds a days suffix, and the
			// English wording always reads " Surpassed N day".
			if (childPosition == 0) {
				if (XNGlobal.lanType == 0) {
					tv.setText(ConsUtils.getString(context,
							R.string.cent_baoxiuriqi)
							+ text + "天");
				} else {
					tv.setText(ConsUtils.getString(context,
							R.string.cent_baoxiuriqi) + " Surpassed "
							+ text + " day");
				}
			} else if (childPosition == 1) {
				if (XNGlobal.lanType == 0) {
					tv.setText(ConsUtils.getString(context,
							R.string.cent_nianshengriqi)
							+ text + "天");
				} else {
					tv.setText(ConsUtils.getString(context,
							R.string.cent_nianshengriqi) + " Surpassed "
							+ text + " day");
				}
			}
		}

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are display only and cannot be selected.
		return false;
	}

}
