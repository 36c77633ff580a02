/*
 * Keeps one child view per adapter item, index-aligned, and places child i on page i / (3 *
 * rowCount) during measure and layout. Touch handling is a small state machine.
 * onInterceptTouchEvent decides whether the grid or a cell's own clickable view gets the gesture.
 * onTouchEvent moves from a press (pressedIndex) either to a long-press drag (dragIndex) or to a
 * page pan (pageDragging). A release either drops the cell or settles the pan through
 * scrollToPage, and the Scroller animation is driven by computeScroll. Page position and state
 * changes go to OnPageChangeListener via pageScrolled and setScrollState.
 */
package com.lormerel.zhongxin.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * A paged grid of the adapter's views: 3 columns and setRowCount rows a page, pages side by side,
 * swiped sideways. A tap calls the item click listener, a long press the long click listener; when
 * that returns true the cell follows the finger and, dropped on another cell, is moved there and
 * reported by onRearrange(old, new). The listeners get null as parent. A cell's own views that
 * have click listeners (e.g. a remove badge) keep their taps.
 */
public class DraggableGridViewPager extends ViewGroup {
	/**
	 * Reported through onPageScrollStateChanged: IDLE at rest, DRAGGING while the finger pans
	 * pages, SETTLING while the Scroller animates to a page.
	 */
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;
	/**
	 * A page holds COL_COUNT * rowCount cells, 9 with the default three rows.
	 */
	private static final int COL_COUNT = 3;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public interface OnRearrangeListener {
		void onRearrange(int oldIndex, int newIndex);
	}

	private int rowCount = 3;
	private int cellWidth, cellHeight;
	private Adapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;
	private AdapterView.OnItemLongClickListener onItemLongClickListener;
	private OnPageChangeListener onPageChangeListener;
	private OnRearrangeListener onRearrangeListener;
	private Scroller scroller;
	private int touchSlop;
	/**
	 * currentPage is the page being shown or settled to; scrollState is the last state reported.
	 */
	private int currentPage, scrollState = SCROLL_STATE_IDLE;
	/**
	 * downX and downY are where the finger went down; slop and cell translation are measured from
	 * them. lastX is the previous move's x, used for incremental panning.
	 */
	private float downX, downY, lastX;
	/**
	 * True from the moment horizontal motion passes the slop until up or cancel; it also stops
	 * onLayout from snapping the scroll.
	 */
	private boolean pageDragging;
	/** The cell pressed, while a tap or a long press is still possible; -1 otherwise. */
	private int pressedIndex = -1;
	/** The cell being dragged after a long press; -1 otherwise. */
	private int dragIndex = -1;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}

		@Override
		public void onInvalidated() {
			dataSetChanged();
		}
	};

	/**
	 * Posted on down and removed by cancelPress. It reads pressedIndex when it fires, and when the
	 * listener accepts, clearing pressedIndex keeps the later up from also counting as a tap.
	 */
	private Runnable longPress = new Runnable() {
		@Override
		public void run() {
			int index = pressedIndex;
			if (index >= 0 && onItemLongClickListener != null
					&& onItemLongClickListener.onItemLongClick(null, getChildAt(index), index, adapter.getItemId(index))) {
				pressedIndex = -1;
				dragIndex = index;
				invalidate();
			}
		}
	};

	public DraggableGridViewPager(Context context) {
		this(context, null);
	}

	public DraggableGridViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DraggableGridViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Needed for getChildDrawingOrder to be consulted, which draws the dragged cell on top.
		setChildrenDrawingOrderEnabled(true);
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Runs even for a null adapter, which removes every child.
		dataSetChanged();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
		requestLayout();
	}

	public int getPageCount() {
		int pageSize = COL_COUNT * rowCount;
		// Ceiling division: 10 children at 9 per page give 2 pages; no children give 0.
		return (getChildCount() + pageSize - 1) / pageSize;
	}

	public int getCurrentItem() {
		return currentPage;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		onItemLongClickListener = listener;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		onPageChangeListener = listener;
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		onRearrangeListener = listener;
	}

	/** Child i shows item i: views are rebound through getView(i, child, this), extra ones removed. */
	private void dataSetChanged() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View view = adapter.getView(i, old, this);
			// A new view replaces the child at i; a recycled one stays in place.
			if (view != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(view, i);
			}
		}
		// Removes trailing children left when the item count shrinks.
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		// Keeps the page valid after shrinking, e.g. on page 1 with only 5 items left it moves to
		// page 0. With no items, Math.max keeps it at 0.
		if (currentPage >= getPageCount()) {
			currentPage = Math.max(0, getPageCount() - 1);
			scrollTo(currentPage * getWidth(), 0);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Integer division, so up to 2 pixels at the right of each page stay unused.
		cellWidth = width / COL_COUNT;
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			cellHeight = MeasureSpec.getSize(heightMeasureSpec) / rowCount;
		} else {
			// as high as the highest cell
			cellHeight = 0;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).measure(cellWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				cellHeight = Math.max(cellHeight, getChildAt(i).getMeasuredHeight());
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellWidthSpec, MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
		}
		// Only as many rows as are filled: 4 children with three rows give 2 rows, so the height
		// is 2 * cellHeight, resolved against the spec.
		int rows = Math.min(rowCount, (getChildCount() + COL_COUNT - 1) / COL_COUNT);
		setMeasuredDimension(width, resolveSize(cellHeight * rows, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, pageSize = COL_COUNT * rowCount;
		for (int i = 0; i < getChildCount(); i++) {
			int k = i % pageSize;
			// Example with 9 per page: child 10 has k = 1, so it sits one page width plus one cell
			// from the left, in row 0.
			int left = i / pageSize * width + k % COL_COUNT * cellWidth;
			int top = k / COL_COUNT * cellHeight;
			getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
		}
		// Snapping is skipped while animating or panning, so a layout pass mid-gesture does not
		// jump.
		if (scroller.isFinished() && !pageDragging) {
			scrollTo(currentPage * width, 0);
		}
	}

	/** The dragged cell is drawn last, above the others. */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (dragIndex < 0 || dragIndex >= childCount) {
			return i;
		}
		// The dragged index moves to the end and the rest shift down. Example with 5 children and
		// dragIndex 1: the order is 0, 2, 3, 4, 1.
		return i == childCount - 1 ? dragIndex : i >= dragIndex ? i + 1 : i;
	}

	/** The index of the cell at the point (view coordinates), or -1. */
	private int indexAt(float x, float y) {
		// Before the first layout the sizes are 0, and no cell can be hit.
		if (cellWidth == 0 || cellHeight == 0 || getWidth() == 0 || x < 0 || y < 0) {
			return -1;
		}
		int contentX = (int) x + getScrollX();
		int col = contentX % getWidth() / cellWidth, row = (int) y / cellHeight;
		if (col >= COL_COUNT || row >= rowCount) {
			return -1;
		}
		// contentX includes the scroll. Example: width 900, cellWidth 300, cellHeight 200, scrollX
		// 900, point (350, 250) gives page 1, row 1, col 1, index 9 + 3 + 1 = 13. Points in the
		// leftover right pixels give col 3, and the method returns -1.
		int index = contentX / getWidth() * COL_COUNT * rowCount + row * COL_COUNT + col;
		return index < getChildCount() ? index : -1;
	}

	/** Whether a visible view with a click listener lies under the point (coordinates of view). */
	private static boolean hasClickListenerAt(View view, float x, float y) {
		if (view.getVisibility() != VISIBLE || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
			return false;
		}
		if (view.hasOnClickListeners()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// The last child is checked first because it is drawn topmost. Coordinates are
			// converted into each child's space, including the group's scroll.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (hasClickListenerAt(child, x + view.getScrollX() - child.getLeft(), y + view.getScrollY() - child.getTop())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = y;
			int index = indexAt(x, y);
			// the grid takes the touch unless a cell's own clickable view is pressed
			return index < 0 || !hasClickListenerAt(getChildAt(index), x + getScrollX() - getChildAt(index).getLeft(),
					y - getChildAt(index).getTop());
		case MotionEvent.ACTION_MOVE:
			// Only horizontal motion takes a gesture back from a child view.
			return Math.abs(x - downX) > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = y;
			pageDragging = false;
			// Each new gesture starts with no drag and no pan.
			dragIndex = -1;
			pressedIndex = indexAt(x, y);
			if (pressedIndex >= 0) {
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// While a cell is dragged, it follows the finger by translation and the pages do not
			// move.
			if (dragIndex >= 0) {
				getChildAt(dragIndex).setTranslationX(x - downX);
				getChildAt(dragIndex).setTranslationY(y - downY);
				break;
			}
			// Moving past the slop in either direction ends the tap and the long-press wait.
			if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
				cancelPress();
			}
			if (!pageDragging && Math.abs(x - downX) > touchSlop) {
				pageDragging = true;
				scroller.forceFinished(true);
				if (getParent() != null) {
					// Stops an enclosing scroller from taking the horizontal pan.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				setScrollState(SCROLL_STATE_DRAGGING);
			}
			if (pageDragging) {
				int maxX = Math.max(0, (getPageCount() - 1) * getWidth());
				// Moving the finger left (x < lastX) increases scrollX; the result is clamped
				// between the first and last page.
				scrollTo(Math.max(0, Math.min(getScrollX() - (int) (x - lastX), maxX)), 0);
				pageScrolled();
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
			if (dragIndex >= 0) {
				// The drop target is the cell under the finger; off any cell it is -1, and the
				// cell returns to its place.
				drop(indexAt(x, y));
			} else if (pageDragging) {
				float dx = x - downX;
				// A swipe beyond a quarter of the width flips one page. Width 1000: dx -300 goes
				// to the next page, dx 200 stays.
				scrollToPage(currentPage + (dx < -getWidth() / 4 ? 1 : dx > getWidth() / 4 ? -1 : 0));
			} else if (pressedIndex >= 0 && onItemClickListener != null) {
				playSoundEffect(android.view.SoundEffectConstants.CLICK);
				onItemClickListener.onItemClick(null, getChildAt(pressedIndex), pressedIndex, adapter.getItemId(pressedIndex));
			}
			cancelPress();
			pageDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragIndex >= 0) {
				drop(-1);
			} else if (pageDragging) {
				scrollToPage(currentPage);
			}
			cancelPress();
			pageDragging = false;
			break;
		}
		// Always consumes, so the following moves and the up arrive here.
		return true;
	}

	private void cancelPress() {
		removeCallbacks(longPress);
		pressedIndex = -1;
	}

	/** Ends a cell drag: on another cell the dragged view is moved to that index and reported. */
	private void drop(int target) {
		int from = dragIndex;
		View view = getChildAt(from);
		view.setTranslationX(0);
		view.setTranslationY(0);
		dragIndex = -1;
		if (target >= 0 && target != from) {
			removeViewAt(from);
			// Only the child views move, not the adapter's items, so a later dataSetChanged
			// rebinds child i to item i. Example: from 1 to 4 turns A B C D E F into A C D E B F.
			addView(view, target);
			if (onRearrangeListener != null) {
				onRearrangeListener.onRearrange(from, target);
			}
		}
		invalidate();
	}

	private void scrollToPage(int page) {
		// Clamped to the existing pages; with no pages, the page becomes 0.
		page = Math.max(0, Math.min(page, getPageCount() - 1));
		boolean changed = page != currentPage;
		currentPage = page;
		setScrollState(SCROLL_STATE_SETTLING);
		// A 300 ms animation from the current scroll to the page's start, advanced frame by frame
		// in computeScroll.
		scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, 300);
		invalidate();
		if (changed && onPageChangeListener != null) {
			onPageChangeListener.onPageSelected(page);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			pageScrolled();
			postInvalidateOnAnimation();
		} else if (scrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	private void pageScrolled() {
		int width = getWidth();
		if (onPageChangeListener != null && width > 0) {
			int x = getScrollX();
			// Example: width 1000 and scrollX 1250 report page 1, offset 0.25 and 250 pixels.
			onPageChangeListener.onPageScrolled(x / width, (float) (x % width) / width, x % width);
		}
	}

	private void setScrollState(int state) {
		if (scrollState != state) {
			scrollState = state;
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}
}
