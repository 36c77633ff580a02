/*
 * Backs the list of alarm notification switches. Rows come from the alarm types loaded through
 * CurLocDao. Each row's toggle is checked when the stored isEnable is "1", and its label is a
 * string resource from AlarmTypeEnum or, failing that, the stored remarts text. A click on a
 * toggle flips the stored flag and reloads alarmTypes, so later binds show the database state.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.showcar.R;
import com.lormerel.zhongxin.db.dao.CurLocDao;
import com.lormerel.zhongxin.entity.AlarmType;
import com.lormerel.zhongxin.enums.AlarmTypeEnum;

import java.util.ArrayList;
import java.util.List;

/** 
 * 类说明  报警通知开关对应的adapter
 */
public class FunctinsShowAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The empty list is replaced in the constructor; later it is replaced after each toggle click.
	 */
	private List<AlarmType> alarmTypes = new ArrayList<AlarmType>();
	/**
	 * Alarm types are read here, and read again after each toggle writes to the database.
	 */
	public FunctinsShowAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		alarmTypes = CurLocDao.getCurLocDao(context).alarmTypes();
	}
	@Override
	public int getCount() {
		// The count reflects whichever list was read most recently, in the constructor or after a
		// click.
		return alarmTypes.size();
	}

	@Override
	public String getItem(int position) {
		// The item is the stored remark text, not the AlarmType itself.
		return alarmTypes.get(position).remarts;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class Holder{
		TextView tv;
		ToggleButton myToggle;
		ImageView img;
		ImageView ic_img;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if(convertView==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.item_lv_function_act, null);
			holder.tv=(TextView)convertView.findViewById(R.id.tv_item_function_lv);
			holder.myToggle=(ToggleButton)convertView.findViewById(R.id.tb_item_function_lv);
			holder.img=(ImageView)convertView.findViewById(R.id.img_down);
			holder.ic_img=(ImageView)convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		// Every row shows the same icon.
		holder.ic_img.setImageResource(R.drawable.warn_car);
		
		AlarmType alarmType = alarmTypes.get(position);
		// Only the string "1" counts as enabled; any other value shows the toggle unchecked.
		if (alarmType.isEnable.equals("1")) {
			holder.myToggle.setChecked(true);
		} else {
			holder.myToggle.setChecked(false);
		}
		// A result of -1 means AlarmTypeEnum has no string resource for this dec, so the stored
		// remark text is shown instead.
		int alarmTypeRes = AlarmTypeEnum.getName(alarmType.dec);
		if (alarmTypeRes == -1) {
			holder.tv.setText(alarmType.remarts);
		} else {
			holder.tv.setText(context.getString(alarmTypeRes));
		}
		
		// An empty change listener replaces any listener left on a recycled toggle, so setChecked
		// above triggers no work; the store is written only from onClick.
		holder.myToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		// toggles the stored enable flag of this alarm type
		holder.myToggle.setOnClickListener(new View.OnClickListener() {
			
			// position is captured at bind time, so the click acts on the alarm type bound to this
			// row then.
			@Override
			public void onClick(View v) {
				// The current flag is read from the database. A stored "1" becomes 0, and any other
				// value becomes 1; alarmTypes is then read again, so a rebound row shows the new flag.
				AlarmType alarmType = CurLocDao.getCurLocDao(context).getAlarmType(alarmTypes.get(position).dec);
				if (alarmType.isEnable.equals("1")) {
					CurLocDao.getCurLocDao(context).update(alarmTypes.get(position).dec, 0);
				} else {
					CurLocDao.getCurLocDao(context).update(alarmTypes.get(position).dec, 1);
				}
				alarmTypes = CurLocDao.getCurLocDao(context).alarmTypes();
			}
		});
		// Every row shows the toggle and hides the down arrow.
		holder.tv.setTextSize(18);
		holder.myToggle.setVisibility(View.VISIBLE);
		holder.img.setVisibility(View.GONE);
		return convertView;
	}
}
