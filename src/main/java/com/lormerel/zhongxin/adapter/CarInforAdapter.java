/*
 * Feeds an expandable list with one group whose children are car condition readings. Each child
 * looks up its value in childs by the fixed key array, its label in infor and its icon in imgs,
 * all at the same index. The value's colour shows freshness: the time stored under "StateTime" is
 * parsed and compared to the clock, and missing or old data gets warning colours. The constructor
 * reads from childs, so a non-null map is needed.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;
import android.graphics.Color;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class CarInforAdapter extends BaseExpandableListAdapter{
	
	private LayoutInflater inflater;
	private HashMap<String,String> childs;
	/**
	 * getGroupCount uses this array's length of 1. The header text on screen comes from
	 * R.string.car_infor in getGroupView.
	 */
	private String[] group={"车况数据"};
	private Context context;
	
	public CarInforAdapter(HashMap<String,String> childs,String[] infor,Context context){
		this.childs=childs;
		this.context=context;
		this.infor=infor;
		inflater = LayoutInflater.from(context);
		// key is declared further down, but field initializers run before this constructor body,
		// so key[1] is already set. The value read is only logged.
		String string = childs.get(key[1]);
		Log.d("vivi","string=="+string);
	}
	
	@Override
	public int getGroupCount() {
		return group.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Log.d("vivi", "key.length=="+key.length);
		// The child count is always the 11 keys, whatever childs contains; keys absent from the
		// map show "--".
		return key.length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(key[childPosition]);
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
		// A new view is inflated on every call and convertView is ignored, so no state carries
		// over between rows.
		View view=inflater.inflate(R.layout.group_car_infor, null);
		TextView tvGroup =(TextView)view.findViewById(R.id.tv_group);
		ImageView img=(ImageView)view.findViewById(R.id.arrow);
		if(isExpanded){
			img.setImageResource(R.drawable.arrow_down);
		}else{
			img.setImageResource(R.drawable.arrow_left);
		}
		
		tvGroup.setText(ConsUtils.getString(context, R.string.car_infor));
		
		tvGroup.setTextSize(18);
		
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Log.d("vivi","getChildwView");
		View view=inflater.inflate(R.layout.child_car_infor, null);
		TextView tvChild=(TextView)view.findViewById(R.id.tv_child);
		TextView tvContent=(TextView)view.findViewById(R.id.tv_child_content);
		ImageView img=(ImageView)view.findViewById(R.id.img_child);
		// imgs and key both have 11 entries, so every childPosition has an icon.
		img.setImageResource(imgs[childPosition]);
		
		try {
			// Every row is coloured by the single StateTime entry, not by the age of its own
			// value.
			String StateTime = childs.get(key[0]);
			if (!TextUtils.isEmpty(StateTime)) {
				long currentTimeMillis = System.currentTimeMillis();
				// The timestamp must match "yyyy/MM/dd HH:mm"; any other form throws
				// ParseException.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				long stateMillis;
					stateMillis = sdf.parse(StateTime).getTime();
					Log.d("vivi", "millionSeconds-"+stateMillis);
				// data older than two minutes is shown as stale
				if (currentTimeMillis-stateMillis > 1000*60*2) {
					if (childPosition == 0) {
						tvContent.setTextColor(-5096658);
					} else {
						tvContent.setTextColor(1145324612);
					}
				} else {
					tvContent.setTextColor(Color.BLACK);
				}
			} else {
				// A missing StateTime is treated like stale data: row 0 gets one colour and the
				// other rows another.
				if (childPosition == 0) {
					tvContent.setTextColor(-5096658);
				} else {
					tvContent.setTextColor(1145324612);
				}
			}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		// Missing or empty readings are shown as "--".
		if(TextUtils.isEmpty(childs.get(key[childPosition]))){
			tvContent.setText("--");	
		}else{
			tvContent.setText(childs.get(key[childPosition]));
		
		}
		tvChild.setText(infor[childPosition]);
		tvChild.setTextSize(15);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	/**
	 * Labels, parallel to key. The constructor argument must hold at least 11 entries, or
	 * getChildView goes out of bounds.
	 */
	String[] infor;
	
	/**
	 * Map keys read from childs. Index 0 doubles as the timestamp used for colouring.
	 */
	String[] key = {"StateTime","obsTime","fraction","P13","P47","P12","P2","P3","P18","P11","P9" };
	int[] imgs={R.drawable.icon_info1,R.drawable.icon_info1,R.drawable.icon_info1,
			R.drawable.cs_sjhy,R.drawable.cs_sjhy,R.drawable.cs_qgdhtqj,
			R.drawable.cs_fdjzs,R.drawable.cs_lqywd,R.drawable.cs_xdcdy,R.drawable.cs_qjmjdz,
			R.drawable.icon_info1};

}
