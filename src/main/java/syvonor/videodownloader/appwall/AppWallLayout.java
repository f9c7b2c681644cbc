/*
 * Shows one promoted item from AppWallManager at a time in its image, name, subtitle and "new"
 * badge children, and swaps items on a timer. Each RotationHandler tick (message what 0) posts the
 * next tick when intervalMillis is positive, stamps lastShownTime and calls advanceItem.
 * advanceItem picks the next item by switchMode, hands the previous one back to the manager and
 * redraws through refreshView. Attaching registers the view as a listener and starts rotation, and
 * detaching undoes both. A tap shows a loading dialog, pauses rotation and, two seconds later,
 * opens GiftActivity and the shown item's store page.
 */
package syvonor.videodownloader.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import syvonor.videodownloader.R;
import syvonor.videodownloader.appwall.dialog.LoadingDialog;
import syvonor.videodownloader.appwall.image.ImageLoader;
import syvonor.videodownloader.appwall.util.AppStoreLauncher;

import java.util.ArrayList;
import java.util.List;

public class AppWallLayout extends RelativeLayout implements View.OnClickListener,
		ViewGroup.OnHierarchyChangeListener, AppWallManager.AppWallListener {

	/**
	 * The only image mode in which rotation runs; with any other mode scheduleRotation returns the
	 * item and shows the default content.
	 */
	private static final int IMAGE_MODE_CAROUSEL = 1;

	// Switch modes, matching the "switchMode" layout attribute
	private static final int SWITCH_FORCE_SWITCH = 3;
	private static final int SWITCH_FINISHED_ONLY = 0;
	private static final int SWITCH_DIRECT_SWITCH = 2;
	private static final int SWITCH_NEXT_IN_QUEUE = 1;
	
	/**
	 * Also decides whether touches are consumed and whether visibility changes pause or restart
	 * rotation.
	 */
	private boolean switchEnabled = true;
	private int imageMode = IMAGE_MODE_CAROUSEL;
	/**
	 * With 0 the handler never posts another tick, so each scheduling switches at most once.
	 */
	private int intervalMillis = 0;
	
	/**
	 * 0 is SWITCH_FINISHED_ONLY.
	 */
	private int switchMode = 0;
	
	private ImageView imageView;
	private TextView titleView;
	private TextView subtitleView;
	private View newBadgeView;
	private Drawable defaultImage;
	private CharSequence defaultTitle;
	private CharSequence defaultSubtitle;
	private long lastShownTime;
	/**
	 * Used with lastShownTime to resume a paused rotation with only the rest of the interval.
	 */
	private long pausedTime;
	/**
	 * Applied only while the default image is shown; item bitmaps are drawn with no filter.
	 */
	private ColorFilter colorFilter;
	
	/**
	 * Taken out of the manager's pending list while shown, and passed to returnItem when replaced,
	 * cleared or detached.
	 */
	private AppWallItem currentItem;
	
	private final Handler rotationHandler = new RotationHandler();

	public AppWallLayout(Context context) {
		super(context);
		setupView(null);
	}

	public AppWallLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(attrs);
	}

	public AppWallLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView(attrs);
	}


	/**
	 * Builds a candidate list by mode, where an eligible head item is not installed, not viewed
	 * and available. NEXT_IN_QUEUE shows the eligible head unless it is already shown, then the
	 * other pending items. DIRECT_SWITCH shows the eligible head even if it is already shown.
	 * FORCE_SWITCH takes pending items minus the eligible head. An unknown mode leaves the list
	 * empty.
	 */
	private void advanceItem() {
		// A local copy, so removing candidates leaves the manager's pending list untouched.
		List<AppWallItem> newItems = new ArrayList<AppWallItem>();
		if (this.switchMode == SWITCH_FINISHED_ONLY) {
			newItems.addAll(AppWallManager.getInstance().getPendingItems());
		} else if (this.switchMode == SWITCH_NEXT_IN_QUEUE) {
			AppWallItem headItem = AppWallManager.getInstance().getHeadItem();
			if (headItem != null && !headItem.isInstalled() && !headItem.isViewed() && headItem.isAvailable()) {
				if (headItem.equals(currentItem)) {
					newItems.addAll(AppWallManager.getInstance().getPendingItems());
					newItems.remove(headItem);
				} else {
					newItems.add(headItem);
				}
			} else {
				newItems.addAll(AppWallManager.getInstance().getPendingItems());
			}
		} else if (this.switchMode == SWITCH_DIRECT_SWITCH) {
			AppWallItem headItem = AppWallManager.getInstance().getHeadItem();
			if (headItem != null && !headItem.isInstalled() && !headItem.isViewed() && headItem.isAvailable()) {
				newItems.add(headItem);
			} else {
				newItems.addAll(AppWallManager.getInstance().getPendingItems());
			}
		} else if (this.switchMode == SWITCH_FORCE_SWITCH) {
			newItems.addAll(AppWallManager.getInstance().getPendingItems());
			AppWallItem headItem = AppWallManager.getInstance().getHeadItem();
			if (headItem != null && !headItem.isInstalled() && !headItem.isViewed() && headItem.isAvailable()) {
				newItems.remove(headItem);
			}
		}
		
		// With no candidate the current item stays and is only redrawn.
		if (newItems.isEmpty()) {
			refreshView();
		} else {
			AppWallManager.getInstance().returnItem(currentItem);
			currentItem = newItems.remove(0);
			// Removed from pending so that later picks skip it while it is on screen.
			AppWallManager.getInstance().getPendingItems().remove(currentItem);
			refreshView();
		}
	}

	/**
	 * Draws the defaults when no item is shown. An item is drawn only if its bitmap is already in
	 * ImageLoader; without an image view its text is shown with no bitmap check.
	 */
	private void refreshView() {
		if (currentItem == null) {
			if (imageView != null) {
				imageView.setColorFilter(colorFilter);
				imageView.setImageDrawable(defaultImage);
			}
			if (titleView != null) {
				titleView.setText(defaultTitle);
			}
			if (subtitleView != null) {
				subtitleView.setText(defaultSubtitle);
			}
			if (newBadgeView != null) {
				newBadgeView.setVisibility(View.GONE);
			}
		} else {
			if (imageView != null) {
				Bitmap bm = ImageLoader.get(currentItem.getImageUrl());
				if (bm == null) {
					// Image not available yet: hand the item back and fall back to the default content
					AppWallManager.getInstance().returnItem(currentItem);
					currentItem = null;
					imageView.setColorFilter(colorFilter);
					imageView.setImageDrawable(defaultImage);
					if (titleView != null) {
						titleView.setText(defaultTitle);
					}
					if (subtitleView != null) {
						subtitleView.setText(defaultSubtitle);
					}
					if (newBadgeView != null) {
						newBadgeView.setVisibility(View.GONE);						
					}
					return;
				}
				// Clears the filter so the item image keeps its own colours.
				imageView.setColorFilter(null);
				imageView.setImageBitmap(bm);
			}
			if (titleView != null) {
				titleView.setText(currentItem.getName());
			}
			if (subtitleView != null) {
				subtitleView.setText(currentItem.getSubtitle());
			}
			if (newBadgeView != null) {
				newBadgeView.setVisibility(currentItem.isViewed() ? View.GONE
						: View.VISIBLE);
			}
		}
	}

	/**
	 * Cancels any pending tick before deciding, so two schedules never leave two ticks queued.
	 */
	private void scheduleRotation() {
		if (rotationHandler.hasMessages(0)) {
			rotationHandler.removeMessages(0);
		}
		
		if (!switchEnabled || imageMode != IMAGE_MODE_CAROUSEL) {
			AppWallManager.getInstance().returnItem(currentItem);
			currentItem = null;
			refreshView();
			return;
		}
		
		// Resume with the remaining part of the interval if rotation was paused
		if (pausedTime > lastShownTime && lastShownTime > 0) {
			// Example: interval 10000, shown at 1000, paused at 4000, so the next tick comes after
			// min(10000 - 3000, 10000) = 7000 ms. lastShownTime > 0 requires at least one earlier
			// tick.
			rotationHandler.sendEmptyMessageDelayed(0,
					Math.min(intervalMillis - (pausedTime - lastShownTime),
							intervalMillis));
		} else {
			rotationHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * pausedTime is stamped only when a tick was pending, so a second pause keeps the first stamp.
	 */
	private void pauseRotation() {
		if (rotationHandler.hasMessages(0)) {
			rotationHandler.removeMessages(0);
			pausedTime = System.currentTimeMillis();
		}
	}

	/**
	 * Attributes are read by index into R.styleable.AppWallLayout, so the indices
	 * must follow that array's order. Missing numeric attributes keep the field defaults.
	 */
	private void setupView(AttributeSet attrs) {
		// Views built in code keep the field defaults, with null default image, title and subtitle
		// until setDefaultContent.
		if (attrs != null) {
			TypedArray arr = getResources().obtainAttributes(attrs,
					R.styleable.AppWallLayout);
			this.imageMode = arr.getInt(0, imageMode);
			this.switchMode = arr.getInt(1, switchMode);
			this.switchEnabled = arr.getBoolean(5, switchEnabled);
			this.intervalMillis = arr.getInt(2, intervalMillis);
			this.defaultImage = arr.getDrawable(6);
			this.defaultTitle = arr.getText(7);
			this.defaultSubtitle = arr.getText(8);
			arr.recycle();
		}

		// Lets onChildViewAdded find the item views as children are added.
		setOnHierarchyChangeListener(this);
	}

	
	@Override
	public void onLoadStarted() {
	}

	/**
	 * Leaves the subtitle unchanged; the defaults appear on screen through the refresh that
	 * scheduleRotation triggers.
	 */
	public void setDefaultContent(Drawable defaultImage, String defaultTitle) {
		this.defaultImage = defaultImage;
		this.defaultTitle = defaultTitle;
		scheduleRotation();
	}

	@Override
	public void onLoadFinished(boolean succeeded) {
		// After a successful load, drops the shown item, draws the defaults and restarts rotation
		// with an immediate tick.
		if (switchEnabled && succeeded) {
			currentItem = null;
			refreshView();
			if (rotationHandler.hasMessages(0)) {
				rotationHandler.removeMessages(0);
			}
			rotationHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onLoadCleared() {
	}

	@Override
	protected void onAttachedToWindow() {
		// Rotation is scheduled before the listener is added.
		if (switchEnabled) {
			scheduleRotation();
		}
		AppWallManager.getInstance().addListener(this);
		super.onAttachedToWindow();
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		// Each view is searched for by id on every child add until found, and starts with default
		// content.
		if (child != null) {
			if (imageView == null) {
				imageView = findViewById(R.id.appwall_item_image);
				if (imageView != null) {
					imageView.setColorFilter(colorFilter);
					imageView.setImageDrawable(defaultImage);
				}
			}
			if (titleView == null) {
				titleView = findViewById(R.id.appwall_item_name);
				if (titleView != null) {
					titleView.setText(defaultTitle);
				}
			}
			if (subtitleView == null) {
				subtitleView = findViewById(R.id.appwall_item_subtitle);
				if (subtitleView != null) {
					subtitleView.setText(defaultSubtitle);
				}
			}
			if (newBadgeView == null) {
				newBadgeView = findViewById(R.id.appwall_item_new);
				if (newBadgeView != null) {
					newBadgeView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		// Clears the image or title reference so that a later add finds the view again.
		if (child != null) {
			if (child.getId() == R.id.appwall_item_image) {
				imageView = null;
			} else if (child.getId() == R.id.appwall_item_name) {
				titleView = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The dialog stays up until GiftLaunchTask dismisses it two seconds later.
		final LoadingDialog dialog = new LoadingDialog(getContext());
		dialog.show();

		pauseRotation();
		// Zeroing pausedTime makes the next scheduleRotation tick at once instead of resuming the
		// rest of the interval.
		pausedTime = 0;
		postDelayed(new GiftLaunchTask(dialog, getContext()), 2000);
	}

	/**
	 * Stops rotation, hands the item back to the manager and stops listening while the view is off
	 * screen. onAttachedToWindow adds the listener again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		pauseRotation();
		AppWallManager.getInstance().returnItem(currentItem);
		currentItem = null;
		refreshView();
		AppWallManager.getInstance().removeListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Acts on ACTION_UP. Returning true keeps the gesture's later events coming to this view,
		// so ACTION_UP arrives.
		if (switchEnabled && event.getAction() == MotionEvent.ACTION_UP) {
			onClick(this);
		}
		return switchEnabled;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (switchEnabled) {
			// A hidden view pauses rotation; a visible one restarts it only when an interval is
			// set.
			if (visibility != View.VISIBLE) {
				pauseRotation();
			} else if (this.intervalMillis > 0) {
				scheduleRotation();
			}
			super.onVisibilityChanged(changedView, visibility);
		}
	}
	
	public void setColorFilter(ColorFilter colorFilter) {
		this.colorFilter = colorFilter;
		refreshView();
	}
	
	/**
	 * The setters reschedule only when the value really changes.
	 */
	public void setImageMode(int imageMode) {
		if (this.imageMode != imageMode) {
			this.imageMode = imageMode;
			scheduleRotation();
		}
	}

	public void setSwitchEnabled(boolean switchEnabled) {
		if (this.switchEnabled != switchEnabled) {
			this.switchEnabled = switchEnabled;
			scheduleRotation();
		}
	}

	public void setSwitchMode(int switchMode) {
		if (this.switchMode != switchMode) {
			this.switchMode = switchMode;
			scheduleRotation();
		}
	}
	
	/**
	 * Runs two seconds after a tap and reads currentItem at run time.
	 */
	class GiftLaunchTask implements Runnable {
		
		final LoadingDialog dialog;
		final Context context;
		
		GiftLaunchTask(LoadingDialog dialog, Context context) {
			this.dialog = dialog;
			this.context = context;
		}

		@Override
		public void run() {
			try {
				dialog.dismiss();
			} catch (Exception ex) {ex.printStackTrace();}
			Intent intent = new Intent(context, GiftActivity.class);
			if (!(context instanceof Activity)) {
				// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// false stops GiftActivity from opening an item on its own, since its default is true.
			intent.putExtra("autoSkip", false);
			context.startActivity(intent);
			
			if (currentItem != null) {
				AppWallManager.getInstance().markClicked(currentItem.getPackageName());
				if (!AppStoreLauncher.launch(getContext(), currentItem)) {
					Toast.makeText(getContext(), "AppStore is not found!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	/**
	 * Posts the next tick before advancing, so the schedule continues even while advanceItem
	 * redraws.
	 */
	class RotationHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (intervalMillis > 0) {
				sendEmptyMessageDelayed(0, intervalMillis);
			}
			lastShownTime = System.currentTimeMillis();
			advanceItem();
		}
	}
}
