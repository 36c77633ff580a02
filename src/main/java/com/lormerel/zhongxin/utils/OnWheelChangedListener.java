package com.lormerel.zhongxin.utils;

import com.lormerel.zhongxin.view.WheelView;

/**
 * Wheel changed listener interface. <br/>
 * 摇轮更改监听器的接口。
 * <p>
 * 
 * The onChanged() method is called whenever current wheel positions is changed:
 * <br/>
 * onChanged（）方法是执行时，当前车轮位置的变化：
 * <ul>
 * <li>New Wheel position <br/>
 * 新摇轮位置</li>
 * <li>Old Wheel position <br/>
 * 旧的轮位置</li>
 * </ul>
 */
public interface OnWheelChangedListener {
	/**
	 * oldValue and newValue are the wheel positions before and after the change.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
