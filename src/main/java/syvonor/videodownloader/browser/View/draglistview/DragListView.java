/*
 * A ListView that starts a drag when a touch goes down on a row's handle image, then takes over
 * the rest of the gesture. onInterceptTouchEvent finds the handle hit and primes the
 * DragListAdapter. onTouchEvent walks the held row toward the row under the finger, one step at a
 * time, and reports each step. ACTION_UP or ACTION_CANCEL clears holdPosition, which is
 * INVALID_POSITION whenever no drag is active, so normal scrolling returns.
 */
package syvonor.videodownloader.browser.View.draglistview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.View.ItemSwapListener;

/**
 * A list whose rows are dragged by their image (drag_list_item_image) to a new place. The held row
 * moves one place at a time through the DragListAdapter, and each step is reported to the
 * listener as a swap of two neighbours.
 */
public class DragListView extends ListView
{
	private ItemSwapListener listener;
	private int holdPosition = INVALID_POSITION;

	public DragListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setListener(ItemSwapListener listener)
	{
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Only a DragListAdapter can be dragged; with any other adapter the list behaves as a
		// plain ListView.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getAdapter() instanceof DragListAdapter)
		{
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Children are indexed from the first visible row, so position 12 with row 10 at the
			// top is child 2.
			View row = getChildAt(position - getFirstVisiblePosition());
			if (position != INVALID_POSITION && row != null && onHandle(row, (int) ev.getX(), (int) ev.getY()))
			{
				DragListAdapter adapter = (DragListAdapter) getAdapter();
				holdPosition = position;
				// The adapter is primed before returning true, which routes every later event of
				// this gesture to onTouchEvent.
				adapter.loadWorkingCopy();
				adapter.setItemHeight(row.getHeight());
				adapter.setScrollDirection(-1);
				adapter.setShowHeldItem(true);
				adapter.setHoldPosition(position);
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean onHandle(View row, int x, int y)
	{
		View handle = row.findViewById(R.id.drag_list_item_image);
		if (handle == null)
		{
			return false;
		}
		Rect rect = new Rect();
		handle.getHitRect(rect);
		// getHitRect is relative to the row while the touch is relative to the list, so the
		// rectangle is shifted by the row's offset.
		rect.offset(row.getLeft(), row.getTop());
		return rect.contains(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (holdPosition == INVALID_POSITION)
		{
			return super.onTouchEvent(ev);
		}
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				int target = pointToPosition((int) ev.getX(), (int) ev.getY());
				// Pointing at a gap, or at the held row's own place, changes nothing.
				if (target != INVALID_POSITION && target != holdPosition)
				{
					while (holdPosition != target)
					{
						// Example: holding row 2 and moving over row 5 makes the moves 2 to 3, 3
						// to 4 and 4 to 5, each reported to the listener as its own swap.
						int next = holdPosition + (target > holdPosition ? 1 : -1);
						adapter.moveItem(holdPosition, next);
						if (listener != null)
						{
							listener.onItemSwapped(holdPosition, next);
						}
						holdPosition = next;
					}
					// The working copy is committed once after all the steps, and the adapter is
					// then told where the held row now is.
					adapter.commitWorkingCopy();
					adapter.setHoldPosition(holdPosition);
					adapter.notifyDataSetChanged();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cleared so the next gesture falls back to ListView unless a new handle touch
				// starts a drag.
				holdPosition = INVALID_POSITION;
				adapter.setHoldPosition(INVALID_POSITION);
				adapter.notifyDataSetChanged();
				break;
		}
		// Returning true consumes every event while a row is held, so the list does not scroll
		// during a drag.
		return true;
	}
}
