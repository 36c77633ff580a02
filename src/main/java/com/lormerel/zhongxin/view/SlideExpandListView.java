package com.lormerel.zhongxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.example.showcar.R;

/**
 * An ExpandableListView whose group rows slide to reveal their delete button (btn_delete, gone in
 * the row layout): a swipe to the left shows the row's button and hides the one shown before, a
 * swipe to the right hides it. A swipe is no group click; taps still reach the listeners.
 */
public class SlideExpandListView extends ExpandableListView {
	private float downX, downY;
	private View shownButton;
	private int touchSlop;

	public SlideExpandListView(Context context) {
		this(context, null);
	}

	public SlideExpandListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.expandableListViewStyle);
	}

	public SlideExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			int position = pointToPosition((int) downX, (int) downY);
			if (Math.abs(dx) > touchSlop * 2 && Math.abs(dx) > Math.abs(ev.getY() - downY)
					&& position != INVALID_POSITION
					&& getPackedPositionType(getExpandableListPosition(position)) == PACKED_POSITION_TYPE_GROUP) {
				View button = getChildAt(position - getFirstVisiblePosition()).findViewById(R.id.btn_delete);
				if (shownButton != null) {
					shownButton.setVisibility(View.GONE);
					shownButton = null;
				}
				if (button != null && dx < 0) {
					button.setVisibility(View.VISIBLE);
					shownButton = button;
				} else if (button != null) {
					button.setVisibility(View.GONE);
				}
				// the swipe ends as a cancel, so it does not also click the group
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
