/*
 * Feeds the home-screen grid of function buttons. Grid entries come from
 * MainMenuDao.getMainMenusUi, and entries taken off the grid come from getMainMenusMore; when any
 * of the latter exist, a blank MainMenu is added at the end as the "more" cell. The caller drives
 * remove mode through setIsShowDelete, which shows a remove badge on one cell. Tapping that badge
 * updates the store, reloads both lists and calls setInit, which calls back through the listener
 * registered with callBackRemove. updateIndex reorders the grid and saves the new positions.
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

/**
 * 类说明 功能选择GridView适配器
 */
public class MainGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<MainMenu> mainMenus;
    private List<MainMenu> mainMenusMore;
    private LayoutInflater inflater;
    /**
     * Cell height supplied by the caller; it is used with a third of the screen width to build
     * params.
     */
    private int itemHeightGridView;
    private AbsListView.LayoutParams params;
    /**
     * Remove mode only affects the cell at index.
     */
    boolean isShowDelete = false;
    /**
     * Position of the cell that may show the remove badge; -1 means no cell does.
     */
    int index = -1;
    /**
     * setInit calls this without a null check, so it must be registered before a remove badge is
     * tapped.
     */
    private CallBackRemove callBackRemove = null;

    public MainGridViewAdapter(Context context, int itemHeightGridView) {
        super();
        this.context = context;
        this.itemHeightGridView = itemHeightGridView;
        // addMainMenus calls notifyDataSetChanged before inflater is assigned; no view is bound at
        // this point.
        addMainMenus();
        inflater = LayoutInflater.from(context);
    }

    public void addMainMenus() {
        // Both lists are read again on each call, so the placeholder is added to a fresh list and
        // never appears twice.
        mainMenus = MainMenuDao.getMainMenuDao(context).getMainMenusUi();
        mainMenusMore = MainMenuDao.getMainMenuDao(context).getMainMenusMore();
        // a trailing placeholder entry stands for the "more" item
        if (mainMenusMore.size() != 0) {
            // Adding at index size appends. With 5 grid entries and 2 hidden ones, getCount
            // returns 6 and position 5 is the "more" cell.
            mainMenus.add(mainMenus.size(), new MainMenu());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count includes the "more" placeholder when it is present.
        return mainMenus.size();
    }

    /**
     * The number of hidden entries, without the placeholder.
     */
    public int getMoreCount() {
        return mainMenusMore.size();
    }

    @Override
    public MainMenu getItem(int position) {
        return mainMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gridview_main, null);
            holder = new ViewHolder();
            holder.btn = BaseViewHolder.get(convertView,
                    R.id.btn_gridview_item);
            holder.alerm_tip_main = BaseViewHolder.get(convertView,
                    R.id.alerm_tip_main);
            holder.grid_item_remove = BaseViewHolder.get(
                    convertView, R.id.grid_item_remove);
            holder.rl_longclick = BaseViewHolder.get(convertView, R.id.rl_longclick);
            params = new AbsListView.LayoutParams(Constanst.screenWidth / 3,
                    itemHeightGridView);
            params.height = itemHeightGridView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The last cell is the "more" cell only while hidden entries exist; otherwise the last
        // position is an ordinary entry.
        if (holder != null && position + 1 == getCount() && mainMenusMore.size() != 0) {
            holder.btn.setText(context.getString(R.string.more));
            holder.alerm_tip_main.setVisibility(View.GONE);
            holder.grid_item_remove.setVisibility(View.GONE);
            holder.btn.setBackgroundResource(R.drawable.ic_more);
            holder.rl_longclick.setBackgroundResource(R.drawable.bg_gv);
        } else if (holder != null && holder.grid_item_remove != null) {
            final MainMenu mainMenu = mainMenus.get(position);
            // The alarm dot appears only on the entry whose dec is 5, and only while an alarm
            // exists.
            if (XNGlobal.getIsExistedAlerm(context)
                    && mainMenu.dec == 5) {
                holder.alerm_tip_main.setVisibility(View.VISIBLE);
            } else {
                holder.alerm_tip_main.setVisibility(View.GONE);
            }
            // Key 1 of the map holds the background drawable and key 2 the label string. A -1
            // under key 1 falls back to the vehicle-location button.
            HashMap<Integer, Integer> hashMap = MainMenuEnum.getName(mainMenu.dec);
            if (hashMap.get(1) == -1) {
                holder.btn.setBackgroundResource(R.drawable.car_locatin);
                holder.btn.setText(context.getString(R.string.home_cheliangweizhi));
            } else {
                holder.btn.setBackgroundResource(hashMap.get(1));
                holder.btn.setText(context.getString(hashMap.get(2)));
            }
            holder.grid_item_remove.setVisibility(View.GONE);
            // Every path sets the badge and background, so a recycled cell never keeps remove-mode
            // styling from another position.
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
            // moves the menu entry out of the grid into the "more" list
            holder.grid_item_remove
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After the store is updated, both lists are reloaded, so the entry
                            // leaves the grid and the placeholder is re-added if needed. setInit
                            // then fires the callback and leaves remove mode.
                            MainMenuDao
                                    .getMainMenuDao(context)
                                    .update(mainMenu.dec, 1);
                            addMainMenus();
                            setInit();
                        }
                    });
        }
        return convertView;
    }

    class ViewHolder {
        Button btn;
        ImageView alerm_tip_main;
        ImageView grid_item_remove;
        RelativeLayout rl_longclick;
    }

    /**
     * Moves the entry to the new position, clears any remove badge, and saves the order of the
     * whole list. While the "more" placeholder is shown it stays last, so an entry dropped on the
     * "more" cell lands just before it.
     */
    public void updateIndex(MainMenu mainMenu, int index) {
        // All later positions shift down by one before the insert.
        mainMenus.remove(mainMenu);
        // With 6 cells including the placeholder, removing one leaves 5. A target index of 5
        // becomes 4, so the entry goes in just before the placeholder.
        if (mainMenusMore.size() != 0 && index >= mainMenus.size()) {
            index = mainMenus.size() - 1;
        }
        mainMenus.add(index, mainMenu);
        // The badge position is cleared, but isShowDelete keeps its value.
        this.index = -1;
        notifyDataSetChanged();
        // The whole list, including any placeholder, is passed to updatePosition.
        MainMenuDao.getMainMenuDao(context).updatePosition(mainMenus);
    }

    /**
     * The badge shows on cell index only while flag is true.
     */
    public void setIsShowDelete(boolean flag, int index) {
        isShowDelete = flag;
        this.index = index;
        notifyDataSetChanged();
    }

    public boolean getIsShowDelete() {
        return isShowDelete;
    }

    public void setInit() {
        // The callback runs before the remove-mode state is reset.
        callBackRemove.remove();
        index = -1;
        isShowDelete = false;
        notifyDataSetChanged();
    }

    public interface CallBackRemove {
        void remove();
    }

    public void callBackRemove(CallBackRemove callBackRemove) {
        this.callBackRemove = callBackRemove;
    }
}
