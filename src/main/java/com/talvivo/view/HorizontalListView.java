/*
 * Lays every adapter row out in one left-to-right strip and scrolls it sideways by drag or fling.
 * setAdapter and the data observer both rebuild all children through fillRows, which offers old
 * children back as convertView. onMeasure lets each child take its own width, and onLayout places
 * the children end to end and records mContentWidth. That width bounds drags, flings (in
 * computeScroll), setSelection and relayout through clampScroll. onInterceptTouchEvent takes a
 * gesture from the children once it passes the touch slop, and onTouchEvent then scrolls, flings
 * or, if no drag happened, passes the up to clickRowAt as a tap.
 */
package com.talvivo.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its adapter's rows side by side and scrolls sideways. Every row is made when
 * the adapter is set or its data changes; a tap on a row that does not take the tap itself goes
 * to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Drives flings; computeScroll reads its position each frame until it finishes.
	 */
	private Scroller mScroller;
	/**
	 * Obtained on the first touch event and recycled by endTouch, so it lives only for one
	 * gesture.
	 */
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private float mDownX;
	/**
	 * X of the last handled move; each drag step scrolls by the difference between it and the new
	 * X.
	 */
	private float mLastX;
	/**
	 * Shared by onInterceptTouchEvent and onTouchEvent: once true, moves scroll the strip and an
	 * up flings instead of tapping.
	 */
	private boolean mIsDragging;
	/**
	 * Padded width of all rows laid end to end, set by onLayout; it stays zero until the first
	 * layout, which keeps getMaxScroll at zero too.
	 */
	private int mContentWidth;

	/**
	 * Any change or invalidation rebuilds every row.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRows();
		}

		@Override
		public void onInvalidated() {
			fillRows();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		setHorizontalScrollBarEnabled(true);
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
		// Old views are dropped before fillRows so they are not offered as convertView to the new
		// adapter.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		fillRows();
	}

	/**
	 * Makes a child per adapter row, handing the old child at that place back as convertView.
	 */
	private void fillRows() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// Children are captured before removal: child i is offered for position i, and children
		// beyond the new count are dropped. For example, 5 old children and 3 rows reuse children
		// 0 to 2.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			// Passing true skips a layout request per child; the single requestLayout after the
			// loop covers them all.
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Out-of-range positions are ignored. The row's left edge goes to the left padding,
		// clamped: a row at 300 with padding 10 and a max scroll of 200 gives scrollX 200.
		if (position >= 0 && position < getChildCount()) {
			scrollTo(clampScroll(getChildAt(position).getLeft() - getPaddingLeft()), 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int childrenHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A fixed width is kept exactly. Otherwise the child measures unbounded, since the
			// strip has no width limit.
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
			child.measure(childWidthSpec, childHeightSpec);
			childrenHeight = Math.max(childrenHeight, child.getMeasuredHeight());
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// UNSPECIFIED wraps the tallest row plus padding, AT_MOST wraps without exceeding the
		// limit, and EXACTLY keeps the given height.
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			height = childrenHeight + verticalPadding;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, childrenHeight + verticalPadding);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Padding 10 on each side and rows 100 and 150 wide give 10+100+150+10 = 270.
		mContentWidth = x + getPaddingRight();
		// A smaller strip can leave the old scroll past the new end, so the scroll is clamped
		// again.
		scrollTo(clampScroll(getScrollX()), 0);
	}

	private int getMaxScroll() {
		// A strip narrower than the view cannot scroll. Content 270 in a 200-wide view gives 70.
		return Math.max(0, mContentWidth - getWidth());
	}

	private int clampScroll(int x) {
		return Math.max(0, Math.min(x, getMaxScroll()));
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return mContentWidth;
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the scroller's position and asks for another frame until the fling
		// ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(clampScroll(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			// A down during a running fling stops it and takes the gesture at once, so that touch
			// does not tap a row.
			mIsDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastX restarts here so the first scroll step does not include the slop distance.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mIsDragging = true;
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = ev.getX();
			mLastX = mDownX;
			break;
		case MotionEvent.ACTION_MOVE:
			// Gestures that no child took reach onTouchEvent directly, so the slop is checked here
			// too; here mLastX is still the down point.
			if (!mIsDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mIsDragging = true;
			}
			if (mIsDragging) {
				// Moving the finger left raises scrollX: mLastX 200 and a new X of 180 scroll by
				// +20.
				scrollTo(clampScroll(getScrollX() + Math.round(mLastX - ev.getX())), 0);
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinimumVelocity) {
					// The velocity is negated because a rightward swipe must lower scrollX; the
					// fling stays within 0..getMaxScroll.
					mScroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScroll(), 0, 0);
					invalidate();
				}
			} else {
				clickRowAt(ev.getX(), ev.getY());
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		mIsDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void clickRowAt(float x, float y) {
		// Adding the scroll converts the view point into child layout coordinates: x 50 with
		// scrollX 120 hits content x 170.
		int contentX = Math.round(x) + getScrollX();
		int contentY = Math.round(y) + getScrollY();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (contentX >= child.getLeft() && contentX < child.getRight()
					&& contentY >= child.getTop() && contentY < child.getBottom()) {
				// The child index equals the adapter position, because fillRows adds one child per
				// row in order.
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}
}
