/*
 * Shows orders in an expandable list. Each group is a "first-second" string with a handled or
 * not-handled status, and its children are up to three labelled values. Group and child rows are
 * inflated fresh on each call and are not reused. Child labels come from dataType by child
 * position, and values come from childMap under the group position written as text.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.utils.ConsUtils;

import java.util.HashMap;
import java.util.List;

/**
 * childMap is keyed by group position as text ("0", "1", ...), not by group title. groupIsDefined runs
 * parallel to groupTime and marks each group as handled or not handled.
 */
public class OrderListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	private HashMap<String, List<String>> childMap;
	private List<String> groupTime;
	private List<Boolean> groupIsDefined;
	/**
	 * Refers to the same list as groupTime; getGroupView reads the group strings through it.
	 */
	private List<String> time;
	private String[] dataType;
    
	public OrderListAdapter(Context context, List<String> groupTime,
			List<Boolean> groupIsDefined,
			HashMap<String, List<String>> childMap) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groupTime = groupTime;
		this.groupIsDefined = groupIsDefined;
		this.childMap = childMap;
		this.time = groupTime;
		// Labels follow child order: contact at 0, phone at 1, reply content at 2. A group with
		// more than three children would index past this array in getChildView.
		dataType = new String[] {
				ConsUtils.getString(context, R.string.yy_islianxiren),
				ConsUtils.getString(context, R.string.yy_islianxidianhua),
				ConsUtils.getString(context, R.string.yy_ishuifuneirong), };
	}

	@Override
	public int getGroupCount() {
		return groupTime.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The key is the group's position as text, so group 2 reads childMap.get("2").
		return childMap.get(String.valueOf(groupPosition))
				.size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupTime.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childMap.get(String.valueOf(groupPosition))
				.get(childPosition);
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
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = inflater.inflate(
				R.layout.item_gruop_expand_lv_act_route_manager, null);
		TextView tvGruop = (TextView) view.findViewById(R.id.tv_group);
		TextView tvFraction = (TextView) view.findViewById(R.id.tv_fraction);
		TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
		ImageView imgGroup = (ImageView) view.findViewById(R.id.img_group);
		ImageView indicator = (ImageView) view
				.findViewById(R.id.img_indicator_item_act_route_manager);
		TextView tvType = (TextView) view.findViewById(R.id.tv_type);
		// The type text and the share icon are always hidden in this list.
		tvType.setVisibility(View.GONE);
		if (isExpanded) {
			indicator.setImageResource(R.drawable.arrow_down);
		} else {
			indicator.setImageResource(R.drawable.arrow_left);
		}
		// The status text comes from groupIsDefined at the same position: false shows yy_weishouli
		// and true shows yy_yishouli.
		if (!groupIsDefined.get(groupPosition)) {
			tvFraction.setText(ConsUtils
					.getString(context, R.string.yy_weishouli));
		} else {
			tvFraction.setText(ConsUtils
					.getString(context, R.string.yy_yishouli));
		}
		// The group string is split on "-". For example, "x-y" puts x in tv_time and y in
		// tv_group, and "x-y-z" drops z. A string with no "-" leaves split[1] out of range and
		// throws.
		String[] split = time.get(groupPosition).split("-");
		tvTime.setText(split[0]);
		tvGruop.setText(split[1]);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_order_list, null);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		TextView tvData = (TextView) view.findViewById(R.id.tv_data);
		ImageView imgShare = (ImageView) view.findViewById(R.id.img_share);
		imgShare.setVisibility(View.GONE);
		// With a null or empty childMap, the row keeps its inflated layout and no label or value
		// is filled in.
		if (childMap != null && childMap.size() != 0) {
			tvName.setText(dataType[childPosition]);
			String data = childMap.get(String.valueOf(groupPosition))
					.get(childPosition);
			tvData.setText(data);
		}

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are display only and cannot be selected.
		return false;
	}

}
