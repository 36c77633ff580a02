package com.lormerel.zhongxin.view;

import android.view.View;

/**
 * Finds a child of an adapter's row by id, typed as the caller's field. The row's tag is left to
 * the caller (the adapters keep their own holder in it).
 */
public class BaseViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		return (T) view.findViewById(id);
	}
}
