/*
 * A vertical picker whose position is currentItem plus scrollOffset pixels. Touch events pass
 * through a GestureDetector, and drags move the items at once through doScroll. A fling starts the
 * Scroller and the animation runnable, which on each frame passes the Scroller's change in Y to
 * doScroll. doScroll turns each whole item height moved into a change of currentItem through
 * setCurrentItem(pos, false), so the changing listeners hear of every item passed. When a fling or
 * a drag ends, justify runs a short second scroll onto the nearest item, then finishScrolling
 * tells the scrolling listeners; onDraw reads only currentItem and scrollOffset.
 */
package com.lormerel.zhongxin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.lormerel.zhongxin.adapter.WheelAdapter;
import com.lormerel.zhongxin.utils.OnWheelChangedListener;
import com.lormerel.zhongxin.utils.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：shows the adapter's items around the current one, which sits in the highlighted middle
 * row. Dragging and flinging scroll the items; when the scroll ends the wheel settles on the
 * nearest item. Changing listeners hear every change of the current item, scrolling listeners the
 * start and the end of each scroll. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int currentItem;
	/**
	 * Sets the measured height in rows; onDraw draws visibleItems / 2 + 1 rows on each side of the
	 * middle, so rows sliding in at the edges are also drawn.
	 */
	private int visibleItems = 5;
	/**
	 * In pixels; it also sets the row height, which is twice this value.
	 */
	private int textSize;
	private String label;
	private boolean cyclic;
	/** Pixels the items are moved down from their rest position, less than one item once settled. */
	private int scrollOffset;
	/**
	 * scrolling is true between the started and finished notifications; justifying marks the
	 * running animation as the settling one, so its end calls finishScrolling instead of
	 * justifying again.
	 */
	private boolean scrolling, justifying;
	/**
	 * The Scroller reports an absolute Y that starts at 0, while doScroll takes deltas, so the
	 * last Y is kept and reset to 0 before each new scroll.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector detector;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true here lets the detector go on to report scrolls and flings for
				// this gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the old position minus the new one, so a finger moving down gives a
				// positive delta and moves the items down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling is not a settling scroll, so when the Scroller finishes, the animation
				// calls justify.
				justifying = false;
				lastScrollY = 0;
				// The bounds are so wide that the fling is in effect unbounded; for a wheel that
				// is not cyclic, doScroll stops it at either end.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postOnAnimation(animation);
				return true;
			}
		});
		// With long press on, the detector stops reporting scrolls once a finger rests in place;
		// off, a slow drag keeps scrolling.
		detector.setIsLongpressEnabled(false);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The offset was measured against the old items; currentItem is left as it was.
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		// Wrapping does not change the size, so only a redraw is needed.
		invalidate();
	}

	/** Text size in pixels. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index outside the items wraps on a cyclic wheel and is ignored otherwise. Animated, the
	 * wheel scrolls to the item.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps both ways: with 10 items, -3 becomes (-3 % 10 + 10) % 10 = 7 and 23 becomes 3.
			index = (index % count + count) % count;
		}
		// Returns even when scrollOffset is not zero, and no listener is told.
		if (index == currentItem) {
			return;
		}
		if (animated) {
			startScrolling();
			justifying = true;
			// Example: currentItem 2, index 5, row 72 px, offset 10 give (2 - 5) * 72 - 10 = -226.
			// In doScroll that is -216, or three rows up, which reaches item 5 with offset 0, and
			// the listeners hear each item passed on the way.
			startScroll((currentItem - index) * getItemHeight() - scrollOffset);
		} else {
			int old = currentItem;
			currentItem = index;
			// Clears any part-row offset; doScroll relies on this and sets its own remainder
			// afterwards.
			scrollOffset = 0;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	private int getItemHeight() {
		return textSize * 2;
	}

	/** The text of the item at index, wrapped on a cyclic wheel; null where there is none. */
	private String itemAt(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		if (cyclic) {
			index = (index % count + count) % count;
		}
		return index >= 0 && index < count ? adapter.getItem(index) : null;
	}

	/** Moves the items down by delta pixels, changing the current item every item height. */
	private void doScroll(int delta) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		int itemHeight = getItemHeight();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		int offset = scrollOffset + delta;
		// Integer division truncates towards zero, which keeps the remainder within one row either
		// way: with a 72 px row, an offset of 150 gives 2 steps and 6 px left, and -150 gives -2
		// steps and -6 px.
		int steps = offset / itemHeight;
		// Items moving down bring earlier items to the middle, so positive steps lower the index.
		int pos = currentItem - steps;
		if (cyclic) {
			pos = (pos % count + count) % count;
		} else if (pos <= 0 || pos >= count - 1) {
			// at either end the items move at most half an item past the last one
			pos = Math.max(0, Math.min(pos, count - 1));
			// Steps are counted again after clamping, so the pixels that no item could absorb stay
			// in the offset.
			steps = currentItem - pos;
			int rest = offset - steps * itemHeight;
			// True only when the remainder is over half a row and points past the end: down at the
			// first item, or up at the last item.
			if (Math.abs(rest) > itemHeight / 2 && (pos == 0) == (rest > 0)) {
				// Example: 5 items, currentItem 0, row 72, delta 100 clamp pos -1 to 0. The rest
				// is 100, so the offset is cut to 36 and the fling is stopped, which makes the
				// animation justify back.
				offset = steps * itemHeight + (rest > 0 ? itemHeight / 2 : -itemHeight / 2);
				scroller.forceFinished(true);
			}
		}
		// This call zeroes scrollOffset, so the remainder must be set after it.
		setCurrentItem(pos, false);
		scrollOffset = offset - steps * itemHeight;
		invalidate();
	}

	private void startScroll(int distance) {
		lastScrollY = 0;
		// A 300 ms scroll from Y 0 by distance pixels.
		scroller.startScroll(0, 0, 0, distance, 300);
		postOnAnimation(animation);
	}

	private Runnable animation = new Runnable() {
		@Override
		public void run() {
			// Moves the Scroller to the current time before its Y is read.
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else if (!justifying) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	/** Settles on the item nearest to the middle row. */
	private void justify() {
		int itemHeight = getItemHeight();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		int distance = -scrollOffset;
		// Example with a 72 px row: an offset of 50 gives a distance of 22, and doScroll turns the
		// 72 px total into one step to the earlier item with offset 0. An offset of 30 gives -30,
		// back to the same item.
		if (scrollOffset > itemHeight / 2 && (cyclic || currentItem > 0)) {
			distance = itemHeight - scrollOffset;
		} else if (scrollOffset < -itemHeight / 2 && (cyclic || currentItem < count - 1)) {
			distance = -itemHeight - scrollOffset;
		}
		// Set before startScroll, so the end of this animation goes to finishScrolling.
		justifying = true;
		if (distance == 0) {
			finishScrolling();
		} else {
			startScroll(distance);
		}
	}

	private void startScrolling() {
		// onScroll calls this on every move; the flag keeps it to one start notice per scroll.
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is still consumed, so a disabled wheel does not pass touches on.
		if (!isEnabled() || adapter == null) {
			return true;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			scroller.forceFinished(true);
			// Stops a running fling or settling scroll and drops its next frame, so the finger
			// takes over from where the items are; scrolling stays true, so no second start notice
			// is sent.
			removeCallbacks(animation);
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		if (!detector.onTouchEvent(event) && (event.getActionMasked() == MotionEvent.ACTION_UP
				|| event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
			// On a fling, the detector handles the up event and the animation settles later. A
			// release after a drag, a tap or a cancel is not handled, so the wheel settles here,
			// and a zero distance only finishes.
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize);
		int length = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 1);
		// The longest item in digit widths plus two more for margins: with a length of 4 and a 10
		// px digit, that is 60 px plus the label.
		float width = paint.measureText("0") * (length + 2) + (label == null ? 0 : paint.measureText(label));
		// For example, 5 rows of 72 px need 360 px before padding.
		int height = getItemHeight() * visibleItems;
		setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// the selected row
		paint.setColor(0x220080FF);
		canvas.drawRect(0, cy - itemHeight / 2f, getWidth(), cy + itemHeight / 2f, paint);
		paint.setColor(0xFF0080FF);
		canvas.drawLine(0, cy - itemHeight / 2f, getWidth(), cy - itemHeight / 2f, paint);
		canvas.drawLine(0, cy + itemHeight / 2f, getWidth(), cy + itemHeight / 2f, paint);
		// Ascent is negative, so this offset centres the text's height on a row's middle y.
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		// With 5 visible rows, half is 3 and rows -3 to 3 are drawn.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = itemAt(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = cy + i * itemHeight + scrollOffset;
			// items fade towards the top and the bottom
			float fade = Math.max(0f, 1 - Math.abs(y - cy) / (cy + itemHeight));
			// Picked by index, so the current item stays black even while it is offset.
			paint.setColor(i == 0 ? Color.BLACK : Color.DKGRAY);
			// After setColor, which resets the alpha.
			paint.setAlpha((int) (255 * fade));
			canvas.drawText(text, cx, y + baseline, paint);
		}
		if (label != null) {
			// the label follows the middle item's text
			int length = adapter == null ? 2 : adapter.getMaximumLength();
			// The text is centred, so half the longest length in digit widths plus half a digit
			// reaches past its right edge.
			float x = cx + paint.measureText("0") * (length / 2f + 0.5f);
			paint.setColor(0xFF0080FF);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(textSize * 0.8f);
			canvas.drawText(label, x, cy + baseline, paint);
		}
	}
}
