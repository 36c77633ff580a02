package com.lormerel.zhongxin.utils;

import com.lormerel.zhongxin.view.WheelView;

/**
 * Wheel scrolled listener interface.
 * <p>
 * 摇轮滚动监听器接口。
 * 
 * The onScrollingStarted() method is called when the wheel picker's
 * dragging or scrolling is started: <br/>
 * The onScrollingFinished() method is called when the wheel picker's
 * state is changed. 当摇轮选择器的状态被更改。</br>
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 当滚动开始时，回调方法被调用。
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 *            其状态已更改的车轮轮子的视图
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 当滚动结束时，回调方法被调用。
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 *            车轮轮毂的状态已改为
	 */
	void onScrollingFinished(WheelView wheel);
}
