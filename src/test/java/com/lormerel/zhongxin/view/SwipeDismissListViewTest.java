/*
 * Builds a SwipeDismissListView of three rows, lays it out 480 pixels wide and drags the second
 * row sideways with raw touch events. It expects the dismiss callback to receive that row's
 * position and the adapter given along with the callback.
 */
package com.lormerel.zhongxin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;

/** The alarm rows of AlarmAdapter: swiping a row sideways hands its position and adapter back. */
@RunWith(RobolectricTestRunner.class)
public class SwipeDismissListViewTest {

	@Test
	public void swipingARowCallsBackWithThatRow() {
		Context context = RuntimeEnvironment.getApplication();
		SwipeDismissListView list = new SwipeDismissListView(context);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList("超速报警", "断电报警", "震动报警")));
		list.setAdapter(adapter);
		final Object[] dismissed = new Object[2];
		list.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback() {
			public void onDismiss(int position, ArrayAdapter adapter) {
				dismissed[0] = position;
				dismissed[1] = adapter;
			}
		}, adapter);
		// Measuring and laying out the list creates its row views, which getChildAt needs.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		list.layout(0, 0, 480, list.getMeasuredHeight());

		View row = list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		// The drag goes down at x 20, moves to 150 and then 400, and lifts at 400, all at the
		// row's vertical centre: a purely horizontal drag of 380 pixels over 60 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 150, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 400, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 400, y, 0));

		// Position 1 matches the row dragged, and the adapter is the one passed to
		// setOnDismissCallback.
		assertEquals(1, dismissed[0]);
		assertSame(adapter, dismissed[1]);
	}
}
