/*
 * Shows every alarm type from the local database as a group row with a warning icon, a name and an
 * arrow. The types are read once in the constructor through CurLocDao, so later database changes
 * appear only in a new adapter. A group position is a plain index into that list. Groups have no
 * children, so the child methods return fixed placeholder values. Rows are reused through a
 * GroupHolder stored as the view tag.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.showcar.R;
import com.lormerel.zhongxin.db.dao.CurLocDao;
import com.lormerel.zhongxin.entity.AlarmType;
import com.lormerel.zhongxin.enums.AlarmTypeEnum;

import java.util.List;

/**
 * 功能设置：每种报警功能是一组，顺序与报警通知开关列表（FunctinsShowAdapter）相同，
 * 所以组的序号就是开关列表里的行号。组没有子项，点击组由界面打开开关列表。
 */
public class FunctionSettingAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<AlarmType> groupTypes;

	public FunctionSettingAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		groupTypes = CurLocDao.getCurLocDao(context).alarmTypes();
	}

	@Override
	public int getGroupCount() {
		return groupTypes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With zero children no group can expand, so getChild and getChildView are not asked for
		// real content.
		return 0;
	}

	@Override
	public AlarmType getGroup(int groupPosition) {
		return groupTypes.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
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
		// Ids are plain positions, which shift if the list changes, so they are reported as not
		// stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.item_lv_function_act, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_item_function_lv);
			holder.myToggle = (ToggleButton) convertView.findViewById(R.id.tb_item_function_lv);
			holder.imgArrow = (ImageView) convertView.findViewById(R.id.img_down);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.img.setImageResource(R.drawable.warn_car);
		// 没有对应字符串资源时显示数据库里的 remarts
		AlarmType alarmType = groupTypes.get(groupPosition);
		// The lookup key is dec, not desn_hex. A found resource is localized by getString, while
		// the remarts fallback is shown exactly as stored.
		int name = AlarmTypeEnum.getName(alarmType.dec);
		if (name == -1) {
			holder.tv.setText(alarmType.remarts);
		} else {
			holder.tv.setText(context.getString(name));
		}
		// 组行只显示箭头，开关在打开的开关列表里
		holder.myToggle.setVisibility(View.GONE);
		// Visibility is set on every bind because a reused row keeps whatever visibility it had
		// before.
		holder.imgArrow.setVisibility(View.VISIBLE);
		holder.imgArrow.setImageResource(R.drawable.arrow_left);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class GroupHolder {
		ImageView img;
		TextView tv;
		ToggleButton myToggle;
		ImageView imgArrow;
	}
}
