/*
 * Shows the progress of a scan over the systems in obdSys, one group per system, with fault
 * entries as children taken from childMap under String.valueOf(sysId). The index field splits the
 * groups into three states. Groups before index show their result, the group at index shows the
 * testing_obs text, and groups after it show watting_test. Callers move the scan forward with
 * updateIndex and reset it with clearData. ViewUtils.inject fills the Holder and ViewHolder fields
 * marked with @ViewInject from each inflated row.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.entity.ObsInfor;

import java.util.HashMap;
import java.util.List;

public class ObsAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;

	private List<ObsInfor.ObdData> obdSys;
	HashMap<String, List<ObsInfor.Data>> childMap;
	/**
	 * Position of the system being tested; see getGroupView for how each group is drawn relative
	 * to it.
	 */
	private int index;

	public ObsAdapter(Context context,
			HashMap<String, List<ObsInfor.Data>> childMap,
			List<ObsInfor.ObdData> obdSys,int index) {
		this.context = context;
		this.index = index;
		this.childMap = childMap;
		this.obdSys = obdSys;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// childMap must hold a list for every sysId in obdSys, or this lookup throws a
		// NullPointerException.
		return childMap
				.get(String.valueOf(obdSys.get(groupPosition).sysId)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return obdSys.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPos, boolean isExpanded, View contentView,
			ViewGroup parent) {
		Holder holder;
		if (contentView == null) {
			holder = new Holder();
			contentView = inflater.inflate(R.layout.group_obs, null);
			ViewUtils.inject(holder, contentView);
			contentView.setTag(holder);
		} else {
			holder = (Holder) contentView.getTag();
		}
		ObsInfor.ObdData obdData = obdSys.get(groupPos);
		// The group being tested hides its count, tip icon and arrow, so it shows only the
		// testing_obs text and its title.
		if (index == groupPos) {
			holder.tv_obs
					.setText(context.getResources().getString(R.string.testing_obs));
			holder.img_obs_tip.setVisibility(View.GONE);
			holder.tv_obs_nums.setVisibility(View.GONE);
			holder.img_arrow.setVisibility(View.INVISIBLE);
			// A clickable row handles its own taps, so the list does not expand it;
			// setClickable(false) below hands taps back to the list so fault rows can expand.
			contentView.setClickable(true);// 不可点击
		} else if (groupPos < index) {
			if ( TextUtils.isEmpty(String.valueOf(obdData.obdCount))
					|| obdData.obdCount.equals("0")) {
				holder.tv_obs_nums.setVisibility(View.GONE);
				holder.tv_obs
						.setText(context.getResources().getString(R.string.no_obd));
				holder.img_obs_tip.setImageResource(R.drawable.trouble_free);
				holder.img_obs_tip.setVisibility(View.VISIBLE);
				holder.img_arrow.setVisibility(View.INVISIBLE);
				contentView.setClickable(true);// 不可点击
			} else {
				holder.img_arrow.setVisibility(View.VISIBLE);
				holder.tv_obs_nums.setVisibility(View.VISIBLE);
				holder.tv_obs.setText(context.getResources()
						.getString(R.string.obd));
				holder.tv_obs_nums.setText("("+obdData.obdCount+")");
				holder.img_obs_tip.setVisibility(View.VISIBLE);
				holder.img_obs_tip.setImageResource(R.drawable.fault);
				contentView.setClickable(false);
			}
		}else{
			// Systems not yet reached show only watting_test and their title.
			holder.img_arrow.setVisibility(View.INVISIBLE);
			holder.img_obs_tip.setVisibility(View.GONE);
			holder.tv_obs_nums.setVisibility(View.GONE);
			holder.tv_obs.setText(context.getResources()
					.getString(R.string.watting_test));
			contentView.setClickable(true);// 不可点击
		}
		// The arrow image is set even when the arrow is hidden, so a recycled row matches its
		// expanded state once it is shown again.
		if (isExpanded) {
			holder.img_arrow.setImageResource(R.drawable.arrow_down);
		} else {
			holder.img_arrow.setImageResource(R.drawable.arrow_left);
		}
		holder.tvObsClassfy.setText(String.valueOf(obdData.obdTitle));
		return contentView;
	}

	@Override
	public View getChildView(int groupPos, int childPos, boolean isLastChild,
			View contentView, ViewGroup parent) {
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = inflater.inflate(R.layout.child_obs, null);
			ViewUtils.inject(holder, contentView);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// Children come from the same sysId-keyed list that getChildrenCount measures, so childPos
		// always lies within it.
		List<ObsInfor.Data> list = childMap.get(String
				.valueOf(obdSys.get(groupPos).sysId));
		holder.tv_obs_child.setText(String.valueOf(list.get(childPos).obddescription));
		holder.tv_obs_classfy_child.setText(String.valueOf(list
				.get(childPos).obdcodestr));
		return contentView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return groupPosition == childPosition;
	}

	/**
	 * Moves the testing marker and redraws, so groups below the new index switch to showing their
	 * results.
	 */
	public void updateIndex(int index){
		this.index = index;
		notifyDataSetChanged();
	}

	/**
	 * Resets the scan, so group 0 shows as testing and all later groups as waiting.
	 */
	public void clearData() {
		index = 0;
		notifyDataSetChanged();
	}
	
	class Holder {
		@ViewInject(value=R.id.tv_obs_classfy)
		TextView tvObsClassfy;
		@ViewInject(value=R.id.img_arrow)
		ImageView img_arrow;
		@ViewInject(value=R.id.img_obs_tip)
		ImageView img_obs_tip;
		@ViewInject(value=R.id.tv_obs)
		TextView tv_obs;
		@ViewInject(value=R.id.tv_obs_nums)
		TextView tv_obs_nums;
	}

	class ViewHolder {
		@ViewInject(value=R.id.tv_obs_child)
		TextView tv_obs_child;
		@ViewInject(value=R.id.tv_obs_classfy_child)
		TextView tv_obs_classfy_child;
	}

}
