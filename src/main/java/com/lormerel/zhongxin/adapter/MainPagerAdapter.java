/*
 * Makes a pager look endless by reporting Integer.MAX_VALUE pages and reusing the same few views,
 * so one view is asked for by several pages. instantiateItem moves the view into the container and
 * records its page. destroyItem removes the view only for that recorded page.
 */
package com.lormerel.zhongxin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

/**
 * 无限循环的 ViewPager 适配器：页数不设上限，第 position 页显示 views.get(position % size)。
 * 调用方从第 200 页开始，或一直翻到下一页，用 position % size 找回对应的 View。
 */
public class MainPagerAdapter extends PagerAdapter {

	private List<View> views;
	// 每个 View 最近一次放在哪一页，同一个 View 被别的页重新用上后，旧页的 destroyItem 不再移除它
	private HashMap<View, Integer> positions = new HashMap<View, Integer>();

	public MainPagerAdapter(List<View> views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 views, page 200 shows views.get(2) and page 201 shows views.get(0). An empty list
		// makes the modulo throw ArithmeticException.
		View view = views.get(position % views.size());
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		container.addView(view);
		positions.put(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		Integer last = positions.get(view);
		if (last != null && last == position) {
			container.removeView(view);
			positions.remove(view);
		}
	}
}
