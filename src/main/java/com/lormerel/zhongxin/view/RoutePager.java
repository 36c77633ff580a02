package com.lormerel.zhongxin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The trip pager of RouteManagerActivity (viewpager_route).
 */
public class RoutePager extends ViewPager {

	public RoutePager(Context context) {
		super(context);
	}

	public RoutePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
