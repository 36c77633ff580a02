/*
 * Backs a list of a vehicle's basic details. Each row shows a label from texts, an optional icon
 * from imgIds, and a value picked by row index from the held BasicDatas record; row 7 shows
 * XNGlobal.mVer instead. updataData swaps the record and asks the list to rebind every visible
 * row, and getBasicData hands the current record back to the caller. Rows are recycled through a
 * ViewHolder stored as the view's tag, so every bind must reset each field it touches.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.entity.BasicDatas;
import com.lormerel.zhongxin.utils.XNGlobal;

public class BaiscInforAdapter extends BaseAdapter{

	private int[] imgIds;
	private String[] texts;
	private Context context;
	private LayoutInflater inflater;
	private BasicDatas basicDatas;
	private XNGlobal global;
	
	public BaiscInforAdapter(int[] imgIds, String[] texts, Context context,BasicDatas basicDatas) {
		super();
		this.imgIds = imgIds;
		this.texts = texts;
		this.context = context;
		this.basicDatas = basicDatas;
		inflater = LayoutInflater.from(context);
		global = XNGlobal.getXNGlobal();
	}

	@Override
	public int getCount() {
		// The row count comes from texts alone; imgIds may be shorter, and getView checks its
		// length before indexing it.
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
		// On first use the holder's annotated fields are filled by ViewUtils.inject from the
		// inflated layout; recycled views reuse the holder kept in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_system_setting1, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(texts[position]);
		// Rows past the end of imgIds hide the icon with INVISIBLE rather than GONE, so the icon
		// still takes up its space. For example, 8 texts and 6 icons leave rows 6 and 7 without an
		// icon.
		if (position < imgIds.length) {
			holder.img.setImageResource(imgIds[position]);
			holder.img.setVisibility(View.VISIBLE);
		} else {
			holder.img.setVisibility(View.INVISIBLE);
		}
		
		// The arrow is hidden on every row.
		holder.imgArrow.setVisibility(View.GONE);
		// rows 1 and 4 start a new section
		if (position == 1 || position == 4) {
			holder.textTitle.setVisibility(View.VISIBLE);
			holder.view_line.setVisibility(View.VISIBLE);
		} else {
			holder.view_line.setVisibility(View.GONE);
			holder.textTitle.setVisibility(View.GONE);
		}
		holder.tv_infor.setVisibility(View.VISIBLE);
		// Row 7 shows the version whether or not a record is held, so it is filled even before
		// data arrives.
		if (position == 7) {
			holder.tv_infor.setText(String.valueOf(XNGlobal.mVer));
		} else {
			// Every path below sets some text, including "" for a null record or an empty field,
			// because a recycled view would otherwise keep the value of the row it last showed.
			if (basicDatas == null) {
				holder.tv_infor.setText("");
			} else {
				if (position == 0) {
					if (!TextUtils.isEmpty(basicDatas.fullName)) {
						holder.tv_infor.setText(basicDatas.fullName);
					} else {
						holder.tv_infor.setText("");
					}
				} else if (position == 1) {
					if (!TextUtils.isEmpty(basicDatas.platenumber)) {
						holder.tv_infor.setText(basicDatas.platenumber);
					} else {
						holder.tv_infor.setText("");
					}
				}  else if (position == 2) {
					if (!TextUtils.isEmpty(basicDatas.frameno)) {
						holder.tv_infor.setText(basicDatas.frameno);
					} else {
						holder.tv_infor.setText("");
					}
				} else if (position == 3) {
					if (!TextUtils.isEmpty(basicDatas.engineNumber)) {
						holder.tv_infor.setText(basicDatas.engineNumber);
					} else {
						holder.tv_infor.setText("");
					}
				}  else if (position == 4) {
					if (!TextUtils.isEmpty(basicDatas.insuranceDate)) {
						holder.tv_infor.setText(basicDatas.insuranceDate);
					} else {
						holder.tv_infor.setText("");
					}
				} else if (position == 5) {
					if (!TextUtils.isEmpty(basicDatas.annualAuditDate)) {
						holder.tv_infor.setText(basicDatas.annualAuditDate);
					} else {
						holder.tv_infor.setText("");
					}
				} else {
					holder.tv_infor.setText("");
				}
			}
		}
		return convertView;
	}
	
	class ViewHolder {
		@ViewInject(R.id.tv_content_setting)
		TextView text;
		@ViewInject(R.id.img_setting)
		ImageView img;
		@ViewInject(R.id.img_left_arrow)
		ImageView imgArrow;
		@ViewInject(R.id.tv_title)
		TextView textTitle;
		@ViewInject(R.id.view_line)
		View view_line;
		@ViewInject(R.id.tv_infor)
		TextView tv_infor;
	}

	/**
	 * A null record is accepted and blanks every value except row 7.
	 */
	public void updataData (BasicDatas basicDatas) {
		this.basicDatas = basicDatas;
		notifyDataSetChanged();
	}
	
	public BasicDatas getBasicData () {
		return basicDatas;
	}
}
