/*
 * Data contract for a wheel picker: the item count, the text of each item by index, and the
 * maximum item length.
 */
package com.lormerel.zhongxin.adapter;

public interface WheelAdapter {
    public int getItemsCount();

    public String getItem(int index);

    public int getMaximumLength();
}
