/*
 * Shows the stored "more" menu entries as a grid of buttons, each with an icon and a label looked
 * up from the entry's dec. addMainMenus loads both lists from MainMenuDao, and only mainMenusMore
 * drives the grid. setIsShowDelete marks one cell to show its remove badge on a grey background,
 * and setInit or updateIndex clears that mark. Tapping the badge saves the change through the DAO
 * and reloads the lists. It then calls the Finish callback when no entries remain, and otherwise
 * refreshes the grid.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.showcar.R;
import com.lormerel.zhongxin.db.dao.MainMenuDao;
import com.lormerel.zhongxin.entity.MainMenu;
import com.lormerel.zhongxin.enums.MainMenuEnum;
import com.lormerel.zhongxin.utils.Constanst;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.lormerel.zhongxin.view.BaseViewHolder;

import java.util.HashMap;
import java.util.List;

public class MainMoreGridViewAdapter extends BaseAdapter {
	/**
	 * isShowDelete and index together pick at most one cell for the remove badge; index -1 matches
	 * no position because positions start at 0.
	 */
	boolean isShowDelete = false;
	int index = -1;
	private AbsListView.LayoutParams params;
	private Context context;
	private LayoutInflater inflater;
	private List<MainMenu> mainMenus, mainMenusMore;
	private int itemHeightGridView;

	public MainMoreGridViewAdapter(Context context, int itemHeightGridView) {
		this.context = context;
		this.itemHeightGridView = itemHeightGridView;
		// The lists must be loaded here, before the adapter is attached, because getCount reads
		// mainMenusMore directly.
		addMainMenus();
		this.inflater = LayoutInflater.from(context);
	}

	public void addMainMenus() {
		mainMenus = MainMenuDao.getMainMenuDao(context).getMainMenusUi();
		mainMenusMore = MainMenuDao.getMainMenuDao(context).getMainMenusMore();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mainMenusMore.size();
	}

	@Override
	public MainMenu getItem(int position) {
		return mainMenusMore.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new cell gets its views looked up once and stored in the tag, and a recycled cell
		// reuses that holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gridview_main, null);
			holder = new ViewHolder();
			holder.btn = BaseViewHolder.get(convertView,
					R.id.btn_gridview_item);
			holder.alerm_tip_main = BaseViewHolder.get(convertView,
					R.id.alerm_tip_main);

			holder.grid_item_remove = BaseViewHolder.get(convertView,
					R.id.grid_item_remove);
			holder.rl_longclick = BaseViewHolder.get(convertView,
					R.id.rl_longclick);
			params = new AbsListView.LayoutParams(Constanst.screenWidth / 3,
					itemHeightGridView);

			params.height = itemHeightGridView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.grid_item_remove.setBackgroundResource(R.drawable.ic_add);
		final MainMenu mainMenu = mainMenusMore.get(position);
		// The returned map holds a drawable id under key 1 and a string id under key 2; getView
		// reads both.
		HashMap<Integer, Integer> hashMap = MainMenuEnum
				.getName(mainMenu.dec);
		// 报警
		if (XNGlobal.getIsExistedAlerm(context) && mainMenu.dec == 5) {
			holder.alerm_tip_main.setVisibility(View.VISIBLE);
		} else {
			holder.alerm_tip_main.setVisibility(View.GONE);
		}
		// A drawable id of -1 falls back to the car_locatin icon and the home_cheliangweizhi text.
		if (hashMap.get(1) == -1) {
			holder.btn.setBackgroundResource(R.drawable.car_locatin);
			holder.btn
					.setText(context.getString(R.string.home_cheliangweizhi));
		} else {
			holder.btn.setBackgroundResource(hashMap.get(1));
			holder.btn
					.setText(context.getString(hashMap.get(2)));
		}
		holder.grid_item_remove.setVisibility(View.GONE);
		// Cells are recycled, so every branch resets both the badge visibility and the background.
		// For example, after setIsShowDelete(true, 2) only cell 2 shows the badge and grey
		// background, and after setIsShowDelete(false, 2) it looks like the others.
		if (position == index) {
			if (isShowDelete) {
				holder.grid_item_remove.setVisibility(View.VISIBLE);
				holder.rl_longclick.setBackgroundColor(Color.GRAY);
			} else {
				holder.grid_item_remove.setVisibility(View.GONE);
				holder.rl_longclick.setBackgroundResource(R.drawable.bg_gv);
			}
		} else {
			holder.grid_item_remove.setVisibility(View.GONE);
			holder.rl_longclick.setBackgroundResource(R.drawable.bg_gv);
		}
		// The listener is replaced on each bind, so it always acts on the entry now shown in this
		// cell.
		holder.grid_item_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainMenuDao.getMainMenuDao(context).update(mainMenu.dec, 0);
				addMainMenus();
				// The mark is cleared so that, once the entries shift, no other cell shows the
				// remove badge.
				index = -1;
				mainMenusMore.remove(mainMenu);
				// Without a Finish callback, an emptied list just refreshes to an empty grid.
				if (mainMenusMore.size() == 0 && finish != null) {
					finish.finish();
				} else {
					notifyDataSetChanged();
				}

			}
		});
		return convertView;
	}

	/**
	 * Moves an entry and saves the new order. For example, with [A,B,C], updateIndex(A,2) removes
	 * A to give [B,C], then inserts at 2 to give [B,C,A]; position must not exceed the size after
	 * removal.
	 */
	public void updateIndex(MainMenu mainMenu, int position) {
		mainMenusMore.remove(mainMenu);
		mainMenusMore.add(position, mainMenu);
		index = -1;
		notifyDataSetChanged();
		MainMenuDao.getMainMenuDao(context).updatePosition(mainMenusMore);
	}

	public void setIsShowDelete(boolean isShowDelete, int index) {
		this.isShowDelete = isShowDelete;
		this.index = index;
		notifyDataSetChanged();
	}

	public boolean getIsShowDelete() {
		return isShowDelete;
	}

	public void setInit() {
		index = -1;
		isShowDelete = false;
		notifyDataSetChanged();
	}

	class ViewHolder {
		Button btn;
		ImageView alerm_tip_main;
		ImageView grid_item_remove;
		RelativeLayout rl_longclick;
	}

	/**
	 * Optional callback, run by the remove listener when the last entry is removed.
	 */
	private Finish finish = null;

	public void finish(Finish finish) {
		this.finish = finish;
	}

	public interface Finish {
		public void finish();
	}
}
