/*
 * A minimal horizontal strip. The first layout creates every adapter view at once, gives each a
 * quarter of the width and shifts them all left by mCurrentX. A drag sets mCurrentX directly; a
 * fling hands it to a Scroller that onLayout polls, posting another layout until the fling ends.
 * The offset is always clamped to the range 0 to mMaxX, where mMaxX brings the last cell to the
 * right edge.
 */
package com.lanvenia.dount2.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Lays its adapter's views out left to right, four cells to its width, and scrolls them with a
 * drag or a fling. A tap calls the OnItemClickListener with the tapped position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private static final int CELLS_SHOWN = 4;

	/** The index of the cell just left of the first one shown: -1 at the start. */
	public int mLeftViewIndex = -1;

	private ListAdapter mAdapter;
	private int mCurrentX = 0;
	private int mMaxX = 0;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stopping a running fling on touch lets a new drag start from where the strip now
				// is.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the last step, positive when the finger moves left, so the content
				// follows the finger.
				scrollTo(mCurrentX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling (negative velocity) must raise
				// mCurrentX; the Scroller is bounded to the range 0 to mMaxX.
				mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				// This starts the onLayout polling that animates the fling.
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Only x is tested, since every child spans the full height.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// The child index equals the adapter position, because every item has a
						// child in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	private void scrollTo(int x) {
		// Example: with mMaxX 300, x 340 gives 300 and x -15 gives 0.
		mCurrentX = Math.max(0, Math.min(x, mMaxX));
		requestLayout();
	}

	/** The list takes its touches here, ahead of an OnTouchListener that may consume them. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event first, even one that a child or a listener consumes, so a
		// drag over the cells still scrolls.
		boolean handled = mGesture.onTouchEvent(ev);
		// The event counts as handled if either normal dispatch or the detector took it, so the
		// rest of the gesture keeps arriving.
		return super.dispatchTouchEvent(ev) | handled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		int cellW = getWidth() / CELLS_SHOWN;
		int height = getHeight();
		// Children are built only once; setAdapter removes them, so the next layout rebuilds. A
		// changed count is seen only after setAdapter.
		if (getChildCount() == 0) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
			}
		}
		// Example: 7 cells in a 400 px width give cellW 100 and mMaxX 300; 4 or fewer cells give
		// 0.
		mMaxX = Math.max(0, (getChildCount() - CELLS_SHOWN) * cellW);
		// While a fling runs, its position is taken and another layout is posted; posting avoids
		// requesting a layout in the middle of one.
		if (mScroller.computeScrollOffset()) {
			mCurrentX = Math.max(0, Math.min(mScroller.getCurrX(), mMaxX));
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Exact specs force every cell to cellW by the full height, whatever the child asks
			// for.
			child.measure(MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			int childLeft = i * cellW - mCurrentX;
			child.layout(childLeft, 0, childLeft + cellW, height);
		}
		// Example: mCurrentX 300 and cellW 100 give 2, since cell 3 is the first one shown.
		mLeftViewIndex = cellW == 0 ? -1 : mCurrentX / cellW - 1;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		// Dropping the old children makes the next onLayout build the new adapter's views from the
		// start.
		removeAllViewsInLayout();
		mCurrentX = 0;
		requestLayout();
	}

	/**
	 * No selection is tracked: this returns null and setSelection does nothing.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
