/*
 * Lays out every adapter view side by side and shifts them by a scroll offset, mCurrentX, which is
 * kept between 0 and mMaxX. All item views are created at once in reset and kept in mItems, with
 * no recycling. onLayout attaches only the views that fall inside the visible width. Drags move
 * the offset through scrollToX. Flings run a Scroller that onLayout reads, and onLayout posts
 * further layout passes until the Scroller finishes.
 */
package com.belvotia.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 横向滑动的列表：按适配器的顺序从左到右排开各项，可拖动、甩动，点击一项时回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** 各项的视图，数据变化时重新向适配器取 */
	private ArrayList<View> mItems = new ArrayList<View>();
	/**
	 * mCurrentX is the number of pixels scrolled from the left. mMaxX is the total item width
	 * minus the inner width, recomputed in onLayout; it is 0 when all items fit.
	 */
	private int mCurrentX;
	private int mMaxX;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A data change keeps the scroll position, while an invalidation jumps back to the
			// start.
			reset(false);
		}

		@Override
		public void onInvalidated() {
			reset(true);
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so a new drag starts where the fling stopped. Returning
				// true lets the detector report the scroll and fling events that follow.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so the offset grows and the
				// content moves left.
				scrollToX(mCurrentX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling, with negative velocityX, must
				// increase the offset; the fling is bounded to 0..mMaxX.
				mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Children hold only the visible items, so the adapter position comes from
						// mItems. For example, if items 3 and 4 are visible, child 0 maps to
						// position 3.
						int position = mItems.indexOf(child);
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset(true);
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		int x = 0;
		// Sums the widths of the items before the position. For example, widths 100 and 120 with
		// position 2 give x = 220, which scrollToX then clamps; before the first measure every
		// width is 0.
		for (int i = 0; i < position && i < mItems.size(); i++) {
			x += mItems.get(i).getMeasuredWidth();
		}
		scrollToX(x);
	}

	private void reset(boolean toStart) {
		// Rebuilds every item view, calling getView with no view to reuse, so stale views never
		// linger.
		removeAllViewsInLayout();
		mItems.clear();
		if (toStart) {
			mCurrentX = 0;
			mScroller.forceFinished(true);
		}
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				mItems.add(mAdapter.getView(i, null, this));
			}
		}
		requestLayout();
		invalidate();
	}

	private void scrollToX(int x) {
		// Uses the mMaxX from the last layout. For example, with mMaxX 300, x = -20 becomes 0 and
		// x = 350 becomes 300.
		mCurrentX = Math.max(0, Math.min(x, mMaxX));
		requestLayout();
	}

	private LayoutParams paramsOf(View child) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// Items without layout params default to wrap-content width and parent height.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		return params;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childHeight = 0;
		int totalWidth = 0;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (View child : mItems) {
			LayoutParams params = paramsOf(child);
			// Each item is measured with unbounded width so it takes its natural width. Its height
			// follows the parent's spec minus padding, or is unbounded when the parent's height
			// is.
			int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
					? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
					: ViewGroup.getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			childHeight = Math.max(childHeight, child.getMeasuredHeight());
			totalWidth += child.getMeasuredWidth();
		}
		int wantHeight = childHeight + getPaddingTop() + getPaddingBottom();
		int wantWidth = totalWidth + getPaddingLeft() + getPaddingRight();
		// An exact height is used as given; otherwise the tallest item plus padding is resolved
		// against the spec.
		setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec),
				heightMode == MeasureSpec.EXACTLY ? height : resolveSize(wantHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// computeScrollOffset advances a running fling and returns true until it ends.
		if (mScroller.computeScrollOffset()) {
			mCurrentX = mScroller.getCurrX();
		}
		int width = right - left;
		int totalWidth = 0;
		for (View child : mItems) {
			totalWidth += child.getMeasuredWidth();
		}
		// For example, three items of 150 give 450; a width of 320 with 10 padding on each side
		// leaves 300 inside, so mMaxX is 150.
		mMaxX = Math.max(0, totalWidth - (width - getPaddingLeft() - getPaddingRight()));
		// The offset is clamped again because the data or the view size may have shrunk since the
		// last scroll.
		mCurrentX = Math.max(0, Math.min(mCurrentX, mMaxX));
		removeAllViewsInLayout();
		// Starts at the left padding shifted back by the offset; with padding 10 and offset 100,
		// the first item begins at -90.
		int x = getPaddingLeft() - mCurrentX;
		int y = getPaddingTop();
		for (View child : mItems) {
			int w = child.getMeasuredWidth();
			// 只放入看得见的项
			if (x + w > 0 && x < width) {
				// addViewInLayout attaches the child without triggering another layout request
				// during this pass.
				addViewInLayout(child, -1, paramsOf(child), true);
				child.layout(x, y, x + w, y + child.getMeasuredHeight());
			}
			x += w;
		}
		if (!mScroller.isFinished()) {
			// Posts another layout pass so the fling keeps moving frame by frame until the
			// Scroller reports it is finished.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = mGesture.onTouchEvent(ev);
		// The detector sees every event, even those a child consumes, and the event counts as
		// handled if either side handled it.
		return super.dispatchTouchEvent(ev) || handled;
	}
}
