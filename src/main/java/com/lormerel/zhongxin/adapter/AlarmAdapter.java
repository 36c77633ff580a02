/*
 * Shows the car's alarms grouped by the alarm types that CurLocDao reports as enabled, and sends
 * the server requests that load pages of alarms and delete them. A caller loads a type with
 * getAlarm(..., true), which replaces that type's list in childMap and sets its page to 1. The
 * load-more view then calls getAlarm with false, which appends the next page of 10. numLists is
 * the caller's list of per-group count strings; it drives the badge and load-more visibility, and
 * the adapter edits it in place when alarms are deleted. A swipe deletes one alarm and the group's
 * delete button clears the whole type.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.db.dao.CurLocDao;
import com.lormerel.zhongxin.entity.AlarmData;
import com.lormerel.zhongxin.entity.AlarmType;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.enums.AlarmTypeEnum;
import com.lormerel.zhongxin.net.CheckMds;
import com.lormerel.zhongxin.net.ICheckMds;
import com.lormerel.zhongxin.net.NetworkReasonEnums;
import com.lormerel.zhongxin.utils.ConsUtils;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.view.SwipeDismissListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group per enabled alarm type, and each group has exactly one child view that holds that
 * type's whole alarm list. childMap and pagers are keyed by AlarmType.dec, and tip by the group
 * position as a string.
 */
public class AlarmAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<AlarmType> alarmType;
	private LayoutInflater inflater;
	private HashMap<String, List<AlarmData>> childMap;
	private HashMap<String, Integer> pagers;
    private HashMap<String, TextView> tip;
	private Car car;
	/**
	 * With car null, loading and deleting do nothing, because each request method checks car
	 * first.
	 */
	public void setCar(Car car) {
		this.car = car;
	}

	/**
	 * The caller's own list is kept, so count changes made here show up in the caller's list too.
	 */
	List<String> numLists;
	public AlarmAdapter(Context context, Car car, List<String> numLists) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		pagers = new HashMap<String, Integer>();
		alarmType = new ArrayList<AlarmType>();
		// The enabled types are added to a new list, so removeGroup changes only this adapter's
		// list.
		List<AlarmType> alarmTypes = CurLocDao.getCurLocDao(context)
				.alarmTypesEnable();
		alarmType.addAll(alarmTypes);
		childMap = new HashMap<String, List<AlarmData>>();
        tip = new HashMap<String, TextView>();
		this.numLists = numLists;
		this.car = car;
	}

	public int getGroupCount() {
		return alarmType.size();
	}
	public int getChildrenCount(int groupPosition) {
		// One child is always returned, since the child view holds the whole list for the group.
		return 1;
	}

	public Object getGroup(int groupPosition) {
		return alarmType.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is always 0 here, so this returns the type's first alarm, or null when its
		// list is empty.
		return childMap.get(alarmType.get(groupPosition).dec).size() == 0 ? null
				: childMap.get(alarmType.get(groupPosition).dec)
						.get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		// Ids are plain positions, and they shift when removeGroup drops a group.
		return false;
	}
    /*添加警情条目和数字图标*/
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {
		// Each call inflates a new row and holder, and the row gets its own delete listener bound
		// to this groupPosition.
		GroupHolder groupHolder = new GroupHolder();
		View view = inflater.inflate(R.layout.item_gruop_expand_lv_act_alarm_center,
		null);
		groupHolder.tvGruop = (TextView) view
				.findViewById(R.id.tv_group);
		groupHolder.imgGruop = (ImageView) view
				.findViewById(R.id.img_group);
		groupHolder.indicator = (ImageView) view
				.findViewById(R.id.img_indicator_item_alarm_center);
		groupHolder.tv_alem_tip = (TextView) view
				.findViewById(R.id.tv_alem_tip);
        groupHolder.tipView=view.findViewById(R.id.container_tip);
		view.setTag(groupHolder);
		groupHolder.imgGruop.setImageResource(R.drawable.warn_car);
		Button btnDelete=(Button) view.findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears every alarm of this group's type on the server and drops the local list.
				deleteAlermDatas(groupPosition);
			}
		});
		
		int nameRes = AlarmTypeEnum.getName(alarmType
				.get(groupPosition).dec);
		// A -1 from AlarmTypeEnum means no name resource, so the type's stored remarts text is
		// shown.
		if (nameRes == -1) {
			groupHolder.tvGruop.setText(alarmType.get(groupPosition).remarts);
		} else {
			groupHolder.tvGruop.setText(context.getString(nameRes));
		}

		if (isExpanded) {
			groupHolder.indicator.setImageResource(R.drawable.arrow_down);
		} else {
			groupHolder.indicator.setImageResource(R.drawable.arrow_left);
		}

		// Badge rules: "" or "0" hides it, "7" shows 7, and "150" (three or more characters) shows
		// "99+". An empty count list leaves the badge at its layout default.
		if (numLists.size() != 0) {
			if(groupPosition < numLists.size()){
				String numstr= numLists.get(groupPosition);
			if(TextUtils.isEmpty(numstr)){
				groupHolder.tipView.setVisibility(View.GONE);
			}else{
			  if(numstr.equals("0")){
				  groupHolder.tipView.setVisibility(View.GONE);
			  }else{
				//显示提示数字
				  groupHolder.tipView.setVisibility(View.VISIBLE);
			    if(numstr.length()>=3){
			    	numstr="99+";
			    }
				groupHolder.tv_alem_tip.setText(numstr);
			  }
			}
		}
	
		}
		
		// Only the first badge TextView seen for a position is kept; later redraws do not replace
		// it.
		if(!tip.containsKey(groupPosition+"")){
			tip.put(groupPosition+"", groupHolder.tv_alem_tip);
		}
		return view;

	}
	
	/*添加子条目*/
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ViewHold hold ;
		// A recycled child view reuses the holder that ViewUtils.inject filled from the
		// @ViewInject ids.
		if (convertView == null) {
			hold= new ViewHold();
			convertView = inflater.inflate(R.layout.child_alerm_center,
					null);
			ViewUtils.inject(hold, convertView);
			convertView.setTag(hold);
		}else{
			hold= (ViewHold) convertView.getTag();
	    }
		
		// The text is reset on each bind, because a load-more click changes it to the loading
		// text.
		hold.tvLoadMore.setText(ConsUtils.getString(context, R.string.alar_jiazaigengduo));
		final List<AlarmData> alarms = childMap
				.get(alarmType.get(groupPosition).dec);

		// Each row reads "<ptime>  <type name><one_time text>".
		final List<String> dataSourceList = new ArrayList<String>();
		if (alarms != null && alarms.size() != 0) {
			// The classify of the item at childPosition labels every row, so all rows show the
			// same type name. A type with no name resource (-1) shows the group's stored remarts,
			// as the group row does.
			String classify = alarms.get(childPosition).getClassify();
			int nameRes = AlarmTypeEnum.getName(classify);
			for (int i = 0; i < alarms.size(); i++) {
				dataSourceList.add(alarms.get(i).getPtime() + "  "
						+ (nameRes == -1 ? alarmType.get(groupPosition).remarts : context.getString(nameRes))
						+ ConsUtils.getString(context, R.string.one_time));
			}

			hold.emptyView.setVisibility(View.GONE);
		} else {
			hold.emptyView.setVisibility(View.VISIBLE);
		}
		
		hold.loadMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no rows held (none loaded, or a failed clear dropped them) there is no last
				// row to continue from; opening the group again loads the first page.
				if (alarms == null || alarms.size() == 0) {
					return;
				}
				hold.tvLoadMore.setText(ConsUtils.getString(context, R.string.gl_jiazai));
				final AlarmType type = alarmType
						.get(groupPosition);
				// The key is the type's dec. setPager must have stored it before the click, or
				// unboxing the null Integer throws.
				int pager = pagers.get(type.dec);
				pager++;
				// minTime is the URL-encoded ptime of the list's last row. The request asks for
				// stored page + 1, and getAlarm raises the stored page on success, so a stored 1
				// requests page 2 and leaves 2.
				String minTime = "";
				try {
					minTime = URLEncoder.encode(alarms.get(
							alarms.size() - 1).getPtime(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				getAlarm(minTime, pager, type.dec, false);
			}
		});
	
		// A new adapter is built on each bind, so the rows always match childMap at that moment.
		hold.adapter = new ArrayAdapter<String>(context,
				R.layout.item_slipe_lv_alerm,  dataSourceList);
		
		hold.swipeDismissListView.setAdapter(hold.adapter);
	
		
		//动态设置显示加载更多
		if(numLists!=null&&numLists.size()>groupPosition){
			String numstr= numLists.get(groupPosition);
			// An empty count string counts as 0, as the group row treats it. A non-numeric one
			// throws NumberFormatException.
			int totalNums=TextUtils.isEmpty(numstr)?0:Integer.valueOf(numstr);
			if(totalNums> hold.adapter.getCount()){
				hold.loadMoreView.setVisibility(View.VISIBLE);
				hold.emptyView.setVisibility(View.GONE);
			}else{
				hold.loadMoreView.setVisibility(View.GONE);
			}
		}
		
		hold.swipeDismissListView
				.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback() {
					// The row is removed from the screen and the local list before the server
					// replies, and a failed delete only shows a toast. Any exception here is
					// logged and swallowed.
					public void onDismiss(int position,ArrayAdapter adapter) {
					
                       try{
						// position is checked against the inner adapter, so a stale dismiss index
						// is ignored.
						if (position >= 0
								&& position <= adapter.getCount() - 1) {
							adapter.remove(adapter.getItem(position));
							List<AlarmData> list = childMap
									.get(alarmType.get(groupPosition).dec);
							if (list != null && list.size() != 0) {
								// position goes into the groupPosition parameter, which only the
								// clear-all branch reads.
								deleteAlermData(list.get(position), false,
										position,"");
								list.remove(list.get(position));
								childMap.put(
										alarmType.get(groupPosition).dec, list);

								String numStr = numLists
										.get(groupPosition);
								if (!TextUtils.isEmpty(numStr)) {

									// The count is lowered by one in place. For "5", "4" is
									// inserted at groupPosition, which pushes "5" to
									// groupPosition+1, and that entry is then removed.
									Integer num = Integer.valueOf(numStr) - 1;
									numLists.add(groupPosition, num + "");
									Log.d("AlarmAdapter", "----num-" + num);
									numLists.remove(groupPosition + 1);
									// This refreshes only the inner list; the group badge changes
									// on the next group redraw.
									adapter.notifyDataSetChanged();
									
								}
							}
						}
                       }catch(Exception e){
                    	   Log.d("AlarmAdapter", "Exception--"+e.getMessage());
                       }
					}
				}, hold.adapter);

		return convertView;
	}
	
	/**
	 * The local list is dropped before the server answers. A blank AlarmData is passed because the
	 * clear-all request uses only classify.
	 */
	private void deleteAlermDatas(final int groupPosition){
		if (car != null) {
			final String classify = alarmType.get(groupPosition).dec;
			try {
				childMap.remove(alarmType
						.get(groupPosition).dec);
				AlarmData alarmData = new AlarmData();
				deleteAlermData(alarmData, true, groupPosition,classify);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Builds one of two requests: clear a whole classify for the car, or handle one alarm by id
	 * and ptime. timetick adds the current time in milliseconds, so each URL differs.
	 */
	private void deleteAlermData(AlarmData alarmData, final boolean isDelAll,final int groupPosition,final String classify) {

		CheckMds checkMds = new CheckMds(context);
		if (car != null) {
			String path = "";
			if (isDelAll) {
				
				path = Constanst.URL
						+ "/GetDateServices.asmx/GetDate?method=setAlarmClassify&macid="
						+ car.getMacid() + "&classify=" + classify
						+ "&timetick=" + System.currentTimeMillis();
			} else {
				String pTime="";
				try {
					// If encoding throws, pTime stays "" and the request is still sent.
					pTime=URLEncoder.encode(alarmData.getPtime(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				path = Constanst.URL
						+ "/GetDateServices.asmx/GetDate?method=HandleAlarmByIdAndPtime"
						+ "&macid=" + car.getMacid() 
						 + "&id="+alarmData.getId() 
						+ "&&pTime=" 
						+ pTime + "&timetick="+System.currentTimeMillis();
			}

			checkMds.checkMds(path, true, false, false,
					new ICheckMds.NullCheckMds() {

						@Override
						public void onFailure(NetworkReasonEnums networkReasonEnums, String msg) {
							Toast.makeText(
									context,
									ConsUtils.getString(context,
											R.string.delete_shi_bai),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(String result) {
							// The reply must be JSON with a boolean "success". A missing key or
							// bad JSON throws JSONException and shows the failure toast.
							boolean success = false;
							try {
								JSONObject jsonObject = new JSONObject(result);
								success = jsonObject.getBoolean("success");
								if (success) {
									// A single-item success changes no count here, because the
									// swipe callback has already lowered it.
									if (isDelAll) {
										// Setting the count to "0" hides the tip and the load-more
										// view on the next redraw. A group past the count list
										// has no count to set.
										if (groupPosition < numLists.size()) {
											numLists.set(groupPosition, "0");
										}
										notifyDataSetChanged();
									} 
									Toast.makeText(
											context,
											ConsUtils.getString(context,
													R.string.delete_success),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											context,
											ConsUtils.getString(context,
													R.string.delete_shi_bai),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(
										context,
										ConsUtils.getString(context,
												R.string.delete_shi_bai),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}

					});
		}
		
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable as children; the child's own views handle clicks and swipes.
		return false;
	}

	/**
	 * ViewUtils.inject fills the annotated views. adapter is replaced on every bind.
	 */
	class ViewHold {
		@ViewInject(R.id.SwipeDismissListView_child_alerm_center)
		SwipeDismissListView swipeDismissListView;
		ArrayAdapter<String> adapter;
		@ViewInject(value = R.id.load_more)
		View loadMoreView;
		@ViewInject(value = R.id.view_alarm_Empty)
		View emptyView;
		
		@ViewInject(value = R.id.tv_load_more)
		 TextView tvLoadMore;
		
	}

	class GroupHolder {
		TextView tvGruop;
		ImageView imgGruop;
		ImageView indicator;
		TextView tv_alem_tip;
        View tipView;
	}
	
	/**
	 * Only alarmType and childMap change; pagers, tip and numLists keep their entries.
	 */
	public void removeGroup(int pos){
		AlarmType type= (AlarmType) getGroup(pos);
		alarmType.remove(type);
		childMap.remove(type.dec);
		this.notifyDataSetChanged();
	}
	
	/**
	 * The load-more click reads this value by the type's dec before requesting the next page.
	 */
	public void setPager(String key,Integer pager){
		pagers.put(key, pager);
	}
	
	/**
	 * 获取警情
	 * @param minTime
	 * @param pager
	 * @param classify
	 * @param isAct
	 */
	public void getAlarm(final String minTime,final int pager, final String classify, final boolean isAct) {
		CheckMds checkMds = new CheckMds(context);
		
		// classify is the pagers key, matching the lookup in getChildView.
		if (car != null) {
			String path = Constanst.URL + "/GetDateServices.asmx/GetDate"
					+ "?timetick="
					+ String.valueOf(System.currentTimeMillis())
					+ "&method=GetAlarmList" 
					+ "&macid="
					+ car.getMacid()
					+ "&classify="
					+ classify
					+ "&currentPage="
					+ pager  
					+ "&pageSize="
					+ 10
					+ "&mapType="
					+ "BAIDU"
					+ "&minTime="
					+ minTime;
			
			Log.d("AlarmAdapter", "path=="+path);
			checkMds.checkMds(path, true, false, false,
					new ICheckMds.NullCheckMds() {

						@Override
						public void onFailure(NetworkReasonEnums networkReasonEnums, String msg) {
							Toast.makeText(
									context,
									ConsUtils.getString(context,
											R.string.loading_Data_shi_ban),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(String result) {
							boolean success=false;
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								success = jsonObject.getBoolean("success");

								if (success) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("rows");
									// When isAct is true, an empty page still replaces the list,
									// which clears it. When isAct is false, an empty page only
									// shows the no-data toast and changes nothing.
									if (jsonArray.length() != 0 || isAct) {
										List<AlarmData> list = new ArrayList<AlarmData>();
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject row = jsonArray.getJSONObject(i);
											// This local classify only fills each AlarmData. After
											// the loop, classify is the parameter again, and it
											// keys childMap and pagers.
											String classify = row.getString("classify");
											String fullName = row.getString("fullName");
											double  speed = row.getDouble("speed");
											String ptime = row.getString("ptime");
											String id =row.getString("id");
											AlarmData alarmData = new AlarmData(classify, fullName, (float) speed, ptime, id);
											list.add(alarmData);
										}

										if (isAct) {
											childMap.put(classify, list);
											setPager(classify, 1);
										} else {
											// The stored page is raised from its own value, not
											// from the pager argument, so both stay in step only
											// when the click passes stored + 1.
											int pager = pagers.get(classify);
											setPager(classify, pager + 1);
											// Appending needs the list an earlier isAct load
											// stored for this classify. When a failed clear has
											// dropped it, the page is not kept and the group stays
											// empty until it is opened again.
											List<AlarmData> held = childMap.get(classify);
											if (held != null) {
												held.addAll(list);
											}
										}
										
		                               // The redraw rebuilds every child's row strings from
		                               // childMap and rechecks load-more against numLists.
		                               notifyDataSetChanged();

									} else {
										Toast.makeText(
												context,
												ConsUtils.getString(context,
														R.string.alar_meiyoushuju),
												Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								Toast.makeText(
										context,
										ConsUtils.getString(context,
												R.string.loading_Data_shi_ban),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}

					});
		}
	}
}
