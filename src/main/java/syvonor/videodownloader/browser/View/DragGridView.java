/*
 * A GridView whose cells can be long-pressed and dragged as a translucent floating copy to be
 * reordered or dropped on MainActivity.dropTarget. dispatchTouchEvent records the pressed cell,
 * takes a bitmap of it and schedules LongPressRunnable after dragResponseMs; leaving the cell,
 * lifting the finger or cancelling the gesture cancels that schedule. Once dragging, onTouchEvent
 * moves the floating view, which is added to the WindowManager, and toggles the drop target's
 * highlight. AutoScrollRunnable scrolls the grid while the finger is in the top or bottom quarter.
 * On release, finishDrag reports any swap through OnChangeListener and may hand the item to
 * MainActivity.onItemDropped; positions 0 and 1 and the last cell are never moved.
 */
package syvonor.videodownloader.browser.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import syvonor.videodownloader.browser.activities.MainActivity;

import java.lang.reflect.Field;

/**
 * 继承自GridView的拖拽排序控件
 */
public class DragGridView extends GridView {
	/**
	 * Delay in milliseconds between touch-down and the start of a drag; it can be changed with
	 * setDragResponseMS.
	 */
	private long dragResponseMs = 1000;
	private boolean dragging = false;
	private int downX, downY;
	/**
	 * Subtracted from window y positions so the floating image lines up with the touch below the
	 * status bar.
	 */
	private int statusBarHeight;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private ImageView dragImageView;
	private OnChangeListener changeListener;
	private Vibrator vibrator;
	private View draggedView = null;
	private Bitmap dragBitmap;
	private int draggedPosition;
	private Handler handler = new Handler();
	private Runnable longPressRunnable = new LongPressRunnable();
	private Runnable scrollRunnable = new AutoScrollRunnable(); // 拖动到边缘时自动向上或向下滚动的Runnable
	private int scrollTopEdge; // 控件上方范围，拖动到这个范围内开始向上滚动
	private int scrollBottomEdge; // 控件下方范围，拖动到这个范围内开始向下滚动
	/**
	 * touchOffset is the gap between screen and grid coordinates at touch-down; itemOffset is
	 * where the finger sits inside the pressed cell.
	 */
	private int touchOffsetX, touchOffsetY;
	private int itemOffsetX, itemOffsetY;
	private int currentX, currentY;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight = getStatusBarHeight(context);
	}
	/**
	 * 获取状态栏高度
	 */
	private static int getStatusBarHeight(Context context) {
		// This reads the top of the visible display frame; if that is 0, it falls back to the
		// platform's internal status_bar_height dimen, and it returns 0 if the lookup throws. The
		// context must be an Activity because of the cast.
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int resourceId = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return statusBarHeight;
	}
	/**
	 * 删除拖动时的View
	 */
	private void removeDragView() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}
	/**
	 * 更新拖动时View的位置
	 */
	private void updateDragView(int x, int y) {
		// Example: with downX 150 and a cell left of 100, itemOffsetX is 50; with a screen offset
		// of 20, a finger at x 300 puts the image at 300 - 50 + 20 = 270 on screen, keeping the
		// finger at the same spot on the image.
		layoutParams.x = x - itemOffsetX + touchOffsetX;
		layoutParams.y = y - itemOffsetY + touchOffsetY - statusBarHeight;
		windowManager.updateViewLayout(dragImageView, layoutParams);
		onDragHover(x, y);
		// Posted on every move in place of any pending run, so one chain scrolls; the runnable
		// re-posts itself only while the finger is in an edge band.
		handler.removeCallbacks(scrollRunnable);
		handler.post(scrollRunnable);
	}
	private void onDragHover(int x, int y) {
	}
	/**
	 * 显示拖动时的View
	 */
	private void showDragView(Bitmap bitmap, int x, int y) {
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.format = PixelFormat.TRANSLUCENT; // 图片之外的其他地方透明
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.x = x - itemOffsetX + touchOffsetX;
		layoutParams.y = y - itemOffsetY + touchOffsetY - statusBarHeight + 0;
		layoutParams.alpha = 0.55f; // 透明度
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not touchable, so moves keep reaching this grid instead of the floating image; not
		// focusable, so the window below keeps input focus.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

		dragImageView = new ImageView(getContext());
		dragImageView.setImageBitmap(bitmap);
		windowManager.addView(dragImageView, layoutParams);
	}


	/**
	 * Tests against the child's bounds in grid coordinates, with edges inclusive; a null view
	 * always gives false.
	 */
	private boolean isPointInView(View view, int x, int y) {
		if (view == null) {
			return false;
		}
		int left = view.getLeft();
		int top = view.getTop();
		if (x >= left && x <= left + view.getWidth() && y >= top && y <= top + view.getHeight()) {
			return true;
		}
		return false;
	}


	/**
	 * Created on the first long press and reused to read the drop target's hit rectangle.
	 */
	Rect hitRect;
	/**
	 * 结束移动
	 */
	private void finishDrag() {
		// A swap needs both ends to be valid and different, and neither may be 0, 1 or the last
		// cell. With 10 items, positions 0, 1 and 9 are excluded, as is -1 after a cancel.
		int pos = pointToPosition(currentX, currentY);
		if (pos != draggedPosition && pos != INVALID_POSITION && pos != getAdapter().getCount() - 1 && draggedPosition != getAdapter().getCount() - 1
		&& pos != 0 && pos != 1 && draggedPosition != 0 && draggedPosition != 1)
		{
			if (changeListener != null) {
				changeListener.onItemSwapped(draggedPosition, pos);
			}
			// After a swap the target cell is hidden and the origin cell is shown; draggedPosition
			// then follows the item to its new position for the drop and restore steps below.
			View dragged = getChildAt(pos - getFirstVisiblePosition());
			if (dragged != null) {
				dragged.setVisibility(View.INVISIBLE);
			}
			View hover = getChildAt(draggedPosition - getFirstVisiblePosition());
			if (hover != null) {
				hover.setVisibility(View.VISIBLE);
			}
			draggedPosition = pos;
		}




		// Dropping on dropTarget's bounds hands the item to MainActivity, except for the AppWallItem
		// entries.
		MainActivity.dropTarget.getHitRect(hitRect);
		// Adapter items must be Strings, since the item is cast and compared by value.
		String draggedItem=(String) this.getAdapter().getItem(draggedPosition);
		if (hitRect.contains(currentX, currentY)&&!draggedItem.equals("AppWallItem1")&&!draggedItem.equals("AppWallItem2"))

		{
			MainActivity.onItemDropped(draggedPosition);
		}

		// Drag mode is cleared after every drag, whether or not anything was swapped or dropped.
		MainActivity.setDragMode(false);
		View hover = getChildAt(draggedPosition - getFirstVisiblePosition());

		if (hover != null) {

			hover.setVisibility(View.VISIBLE);


		}

		// Resetting the last position keeps a stale point from triggering a swap or drop on a
		// later drag.
		currentX = 0;
		currentY = 0;
		removeDragView();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Tracks long-press state for every event and then always passes the event on to normal
		// dispatch, except on a down over no cell, which returns early.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				draggedPosition = pointToPosition(downX, downY);
				Log.i("changle",""+draggedPosition);
				if (draggedPosition != INVALID_POSITION )
				{
					// The snapshot is taken now, while the cell is still visible, because
					// LongPressRunnable hides the cell before showing the floating copy.
					handler.postDelayed(longPressRunnable, dragResponseMs);

					draggedView = getChildAt(draggedPosition - getFirstVisiblePosition());
					itemOffsetX = downX - draggedView.getLeft();
					itemOffsetY = downY - draggedView.getTop();
					touchOffsetX = (int) (ev.getRawX() - downX);
					touchOffsetY = (int) (ev.getRawY() - downY);
					// These are the auto-scroll bands: with a height of 800, the grid scrolls up
					// above y 200 and down below y 600.
					scrollTopEdge = getHeight() / 4;
					scrollBottomEdge = getHeight() * 3 / 4;
					draggedView.setDrawingCacheEnabled(true);
					dragBitmap = Bitmap.createBitmap(draggedView.getDrawingCache());
					draggedView.destroyDrawingCache();
				}else{
					return super.dispatchTouchEvent(ev);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Leaving the pressed cell before the delay ends cancels the drag start, so a
				// normal scroll never turns into a drag.
				if (!isPointInView(draggedView, (int) ev.getX(), (int) ev.getY())) {
					handler.removeCallbacks(longPressRunnable);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(longPressRunnable);
				handler.removeCallbacks(scrollRunnable);
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Handles the event itself and consumes it only while a drag is active and the floating
		// view exists; otherwise the grid scrolls and clicks as usual.
		if (!dragging || dragImageView == null)
			return super.onTouchEvent(ev);

		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				currentX = (int) ev.getX();
				currentY = (int) ev.getY();
				MainActivity.dropTarget.getHitRect(hitRect);
				if (hitRect.contains(currentX, currentY)) {
					MainActivity.setDropTargetActive(true);
				} else {
					MainActivity.setDropTargetActive(false);

				}
				// Moving the image also restarts the auto-scroll check from the new position.
				updateDragView(currentX, currentY);
				break;


			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture ends the drag off every cell, so nothing is swapped or
				// dropped.
				currentX = -1;
				currentY = -1;
			case MotionEvent.ACTION_UP:
				finishDrag();
				dragging = false;
				break;
		}
		return true;
	}
	public void setDragResponseMS(long dragResponseMS) {
		this.dragResponseMs = dragResponseMS;
	}
	public void setOnChangeListener(OnChangeListener l) {
		this.changeListener = l;
	}
	/**
	 * 拖动事件监听器
	 */
	public interface OnChangeListener {
		/**
		 * 结束拖动事件
		 */
 		public void onItemSwapped(int from, int to);
	}
	/**
	 * 拖动到边缘时自动向上或向下滚动的Runnable
	 *
	 */
	class AutoScrollRunnable implements Runnable {
		/**
		 * Each run scrolls 20 pixels over 10 ms and posts itself again after 25 ms while the
		 * finger stays in a band; outside the bands the chain stops.
		 */
		@Override
		public void run() {
			int speed = 0;
			if (currentY > scrollBottomEdge) { // 拖动到控件下方，向下滚动
				speed = 20;
				handler.postDelayed(scrollRunnable, 25);
			} else if (currentY < scrollTopEdge) { // 拖动到控件上方，向上滚动
				speed = -20;
				handler.postDelayed(scrollRunnable, 25);
			} else {
				handler.removeCallbacks(scrollRunnable);
			}
			onDragHover(currentX, currentY);
			smoothScrollBy(speed, 10);
		}
	}
	/**
	 * 长按监听，长按手指后开始拖动
	 */
	class LongPressRunnable implements Runnable {
		@Override
		public void run() {
			// Positions 0, 1 and the last cell never start a drag, matching the swap rule in
			// finishDrag.
			if(draggedPosition!=0&&draggedPosition!=1&&draggedPosition!=getAdapter().getCount()-1)
			{


				if (hitRect == null) {
					hitRect = new Rect();
				}
				String item=(String) DragGridView.this.getAdapter().getItem(draggedPosition);
				if (!item.equals("AppWallItem1")&&!item.equals("AppWallItem2"))
				{MainActivity.setDragMode(true);

				}else{
				MainActivity.setDragMode(true);}
				// From here onTouchEvent takes over; the original cell is hidden and the floating
				// copy appears at the touch-down point.
				dragging = true;
				vibrator.vibrate(50);
				draggedView.setVisibility(View.INVISIBLE);
				showDragView(dragBitmap, downX, downY);
			}}
	}

}
