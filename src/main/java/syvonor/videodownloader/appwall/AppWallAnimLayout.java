/*
 * Shows app-wall gifts in a two-view flipper that switches to a new gift on a timer. FlipHandler
 * drives the cycle: each message picks the next gift from AppWallManager according to giftSource,
 * binds it into the hidden ItemHolder and flips to it, then reschedules itself every intervalMs.
 * Attaching, detaching and visibility changes start, pause and resume that timer. It keeps the
 * time of the last flip and of the pause, so a resumed view only waits for the rest of the
 * interval. Tapping an item shows a loading dialog, then opens GiftActivity and the gift's store
 * page.
 */
package syvonor.videodownloader.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import syvonor.videodownloader.R;
import syvonor.videodownloader.appwall.image.ImageLoader;
import syvonor.videodownloader.appwall.util.AppStoreLauncher;
import syvonor.videodownloader.appwall.util.Rotate3dAnimation;
import syvonor.videodownloader.appwall.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class AppWallAnimLayout extends ViewFlipper implements AppWallManager.AppWallListener {

    /**
     * When false, no timer runs, touches are not consumed and the current item is reset to its
     * default content.
     */
    private boolean autoFlip = true;//auto flip update UI
    /**
     * Only mode 1 lets scheduleNext start flipping; any other value resets the item to its default
     * content.
     */
    private int giftMode = 1;
    /**
     * Zero gives a single immediate flip per start with no repeating timer, and visibility changes
     * then skip rescheduling.
     */
    private int intervalMs = 0;//切换间隔时间
    /**
     * Selects which candidate list getNextGift builds; values 0 to 3 are handled, and any other
     * value yields no gift.
     */
    private int giftSource = 0;//礼包来源
    private int animDurationMs = 400;// 切换动画时间
    /**
     * 是否正在翻转
     */
    private boolean flipping = false;
    /**
     * hiddenAt is when pauseAutoFlip cancelled a pending flip (reset to 0 on detach or when a gift
     * is opened). lastShownTime is when the last flip message ran. Both feed the remaining-delay
     * calculation in scheduleNext.
     */
    private long hiddenAt, lastShownTime;

    /**
     * Every flip goes through message 0 on this handler, so removing that message stops the timer.
     */
    private final Handler handler = new FlipHandler();

    private ItemHolder holderA;

    private ItemHolder holderB;

    Drawable defaultImage;
    CharSequence defaultName, defaultSubtitle;

    public AppWallAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = getResources().obtainAttributes(attrs,
                    R.styleable.AppWallLayout);

            // Attributes are read by index from the AppWallLayout styleable. The item layout at
            // index 4 is mandatory, and the array is recycled before throwing.
            int itemLayout = a.getResourceId(4, 0);
            if (itemLayout == 0) {
                a.recycle();
                throw new IllegalArgumentException("itemlayout cannot be null!");
            }

            setAnimStyle(a.getInt(3, 0));
            giftMode = a.getInt(0, giftMode);
            giftSource = a.getInt(1, giftSource);
            autoFlip = a.getBoolean(5, autoFlip);
            intervalMs = a.getInt(2, intervalMs);
            defaultImage = a.getDrawable(6);
            defaultName = a.getText(7);
            defaultSubtitle = a.getText(8);
            a.recycle();

            // Both children inflate the same layout. ItemHolder gives them ids 0 and 1, which
            // getCurrentHolder and getNextHolder compare against the flipper's current child.
            View itemA = inflate(getContext(), itemLayout, null);
            View itemB = inflate(getContext(), itemLayout, null);

            addView(itemA);
            addView(itemB);

            holderA = new ItemHolder(itemA, 0);
            holderB = new ItemHolder(itemB, 1);
        }

    }

    private void scheduleNext() {
        // Clearing any pending flip first keeps at most one timer message queued.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }

        // With flipping disabled, the shown gift is handed back and the item reverts to its
        // default content.
        if (!autoFlip || giftMode != 1) {
            //先移除旧礼包，再显示默认内容
            AppWallManager.getInstance().returnItem(getCurrentHolder().gift);
            getCurrentHolder().bind(null);
            return;
        }

        // Resume case: a flip has happened and the timer was paused after it. Example: with
        // intervalMs 5000, a last flip at 1000 and a pause at 3000 give a delay of 3000. A pause
        // at 8000 gives -2000, which Handler treats as no delay.
        if (flipping && hiddenAt > lastShownTime && lastShownTime > 0) {
            //重新显示时只等待剩余的间隔时间
            handler.sendEmptyMessageDelayed(0, Math.min(intervalMs - (hiddenAt - lastShownTime),
                    intervalMs));
        } else {
            // On a first start, or with no recorded pause, flip right away.
            handler.sendEmptyMessage(0);
        }
    }

    private void pauseAutoFlip() {
        // hiddenAt is recorded only when a flip was actually pending, so pausing an idle timer
        // does not change the resume calculation.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
            hiddenAt = System.currentTimeMillis();
        }
    }


    private ItemHolder getCurrentHolder() {
        // Matches by the ids 0 and 1 set in ItemHolder; getNextHolder is its exact complement.
        return (holderA.itemView.getId() == getCurrentView().getId() ? holderA : holderB);
    }

    private AppWallItem getNextGift() {
        List<AppWallItem> items = new ArrayList<AppWallItem>();
        // Source 0 uses the pending list as it is.
        if (giftSource == 0) {
            items.addAll(AppWallManager.getInstance().getPendingItems());
        } else if (giftSource == 1) {
            AppWallItem headGift = AppWallManager.getInstance().getHeadItem();
            if (headGift == null || headGift.isInstalled() || headGift.isViewed() || !headGift.isAvailable()) {
                items.addAll(AppWallManager.getInstance().getPendingItems());
            } else {
                if (headGift.equals(getCurrentHolder().gift)) {
                    items.addAll(AppWallManager.getInstance().getPendingItems());
                    items.remove(headGift);
                } else {
                    items.add(headGift);
                }
            }
        } else if (giftSource == 2) {
            // Source 2 always picks an eligible head item, even when it is already shown; the
            // check below then skips the flip.
            AppWallItem headGift = AppWallManager.getInstance().getHeadItem();
            if (headGift == null || headGift.isInstalled() || headGift.isViewed() || !headGift.isAvailable()) {
                items.addAll(AppWallManager.getInstance().getPendingItems());
            } else {
                items.add(headGift);
            }
        } else if (giftSource == 3) {
            // Source 3 keeps an eligible head item out of rotation and uses the rest of the
            // pending list.
            items.addAll(AppWallManager.getInstance().getPendingItems());
            AppWallItem headGift = AppWallManager.getInstance().getHeadItem();
            if (headGift != null && !headGift.isInstalled() && !headGift.isViewed() && headGift.isAvailable()) {
                items.remove(headGift);
            }
        }

        final AppWallItem gift;
        if (items.isEmpty()) {
            gift = null;
        } else {
            // No flip happens when the first candidate is already shown. Otherwise the old gift is
            // passed to returnItem, and the chosen one is removed from the manager's pending list.
            if (items.get(0).equals(getCurrentHolder().gift)) {
                gift = null;
            } else {
                AppWallManager.getInstance().returnItem(getCurrentHolder().gift);
                gift = items.remove(0);
                AppWallManager.getInstance().getPendingItems().remove(gift);
            }
        }
        return gift;
    }

    private ItemHolder getNextHolder() {
        return (holderA.itemView.getId() != getCurrentView().getId() ? holderA : holderB);
    }

    private void setAnimStyle(int anim) {
        // Style 0 slides horizontally: the new view enters from one width to the right while the
        // old one leaves one width to the left.
        if (anim == 0) {
            Animation inAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            inAnim.setDuration(animDurationMs);
            inAnim.setFillAfter(true);
            this.setInAnimation(inAnim);

            Animation outAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            outAnim.setDuration(animDurationMs);
            outAnim.setFillAfter(true);
            this.setOutAnimation(outAnim);
        } else if (anim == 1) {
            Animation inAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            inAnim.setDuration(animDurationMs);
            inAnim.setFillAfter(true);
            this.setInAnimation(inAnim);

            Animation outAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f);
            outAnim.setDuration(animDurationMs);
            outAnim.setFillAfter(true);
            this.setOutAnimation(outAnim);
        } else if (anim == 2) {
            Animation inAnim = new Rotate3dAnimation(90, 0);
            // Because its start offset equals the duration, the incoming rotation begins only
            // after the outgoing one has run its full animDurationMs.
            inAnim.setStartOffset(animDurationMs);
            inAnim.setDuration(animDurationMs);
            inAnim.setFillAfter(true);
            this.setInAnimation(inAnim);

            Animation outAnim = new Rotate3dAnimation(0, -90);
            outAnim.setDuration(animDurationMs);
            outAnim.setFillAfter(true);
            this.setOutAnimation(outAnim);
        }
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadCleared() {
    }

    @Override
    public void onLoadFinished(boolean succeeded) {
        // A successful reload resets the current item to its default content and flips
        // immediately, restarting the timer from now.
        if (!autoFlip || !succeeded) {
            return;
        }
        getCurrentHolder().bind(null);
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        handler.sendEmptyMessage(0);

    }

    @Override
    protected void onAttachedToWindow() {
        // The timer starts before the layout registers for load events; registration happens
        // whether or not autoFlip is on.
        if (autoFlip) {
            scheduleNext();
        }
        AppWallManager.getInstance().addListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseAutoFlip();
        // Zeroing hiddenAt makes the next attach flip immediately instead of waiting out a partial
        // interval.
        hiddenAt = 0;
        AppWallManager.getInstance().returnItem(getCurrentHolder().gift);
        getCurrentHolder().bind(null);
        flipping = false;
        AppWallManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (!autoFlip) {
            return;
        }

        // Hidden views stop flipping. Becoming visible resumes only with a positive interval,
        // because with zero there is no repeating timer to resume.
        if (visibility != VISIBLE) {
            pauseAutoFlip();
        } else if (intervalMs > 0) {
            scheduleNext();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Wraps one flipper child and fills its image, name, badge and subtitle views from a gift or
     * from the layout's default content; views missing from the item layout are skipped.
     */
    private class ItemHolder implements View.OnTouchListener {
        protected View itemView;
        ImageView imageView;
        TextView nameView;
        View newBadge;
        TextView subtitleView;
        AppWallItem gift;
        /**
         * Reapplied on every setImage, so a filter set once survives later rebinding.
         */
        ColorFilter colorFilter;

        public ItemHolder(View itemView, int viewId) {
            this.itemView = itemView;
            this.itemView.setId(viewId);
            imageView = itemView.findViewById(R.id.appwall_item_image);
            nameView = itemView.findViewById(R.id.appwall_item_name);
            newBadge = itemView.findViewById(R.id.appwall_item_new);
            subtitleView = itemView.findViewById(R.id.appwall_item_subtitle);
            itemView.setOnTouchListener(this);
            showDefault();
        }

        private void setImage(Drawable image) {
            if (imageView != null) {
                imageView.setColorFilter(colorFilter);
                imageView.setImageDrawable(image);
            }
        }

        private void setName(CharSequence name) {
            if (nameView != null) {
                nameView.setText(name);
            }
        }

        private void setNewBadge(boolean visible) {
            if (newBadge != null) {
                newBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        private void setSubtitle(CharSequence subtitle) {
            if (subtitleView != null) {
                subtitleView.setText(subtitle);
            }
        }

        /**
         * refresh item view
         */
        public void refresh() {
            bind(gift);
        }

        /**
         * apply color filter and refresh item view
         */
        public void applyColorFilter(ColorFilter colorFilter) {
            this.colorFilter = colorFilter;
            refresh();
        }

        public void bind(AppWallItem gift) {
            AppWallManager.getInstance().returnItem(gift);
            this.gift = gift;
            if (gift == null) {
                showDefault();
            } else {
                // When ImageLoader.get returns no bitmap, the whole item shows default content
                // rather than a gift without its image.
                Bitmap bitmap = ImageLoader.get(gift.getImageUrl());
                if (bitmap == null) {
                    showDefault();
                } else {
                    setImage(new BitmapDrawable(getResources(), bitmap));
                    setName(gift.getName());
                    setSubtitle(gift.getSubtitle());
                    // The new badge marks gifts not yet viewed.
                    setNewBadge(!gift.isViewed());
                }
            }
        }

        public void showDefault() {
            setImage(defaultImage);
            setName(defaultName);
            setSubtitle(defaultSubtitle);
            setNewBadge(false);
        }

        public void openGiftWithDialog() {
            LoadingDialog dialog = new LoadingDialog(getContext());
            dialog.show();
            //打开礼包,重置自动翻转计时器
            pauseAutoFlip();
            hiddenAt = 0;
            // The 2000 ms delay keeps the loading dialog on screen before the gift activity opens.
            postDelayed(new OpenGiftRunnable(dialog, getContext()), 2000);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While autoFlip is on, every touch event is consumed, so only a finger lift opens the
            // gift, and a move or cancel does nothing.
            if (AppWallAnimLayout.this.autoFlip) {

                // do not open dialog when finger is moving
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    openGiftWithDialog();
                }
                return true;
            }
            return false;
        }

        class OpenGiftRunnable implements Runnable {
            final LoadingDialog loadingDialog;
            final Context context;

            OpenGiftRunnable(LoadingDialog dialog, Context context) {
                loadingDialog = dialog;
                this.context = context;
            }

            @Override
            public void run() {
                try {
                    // Dismiss can throw if the dialog's window is already gone; the error is
                    // logged and the launch continues.
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(context, GiftActivity.class);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("autoSkip", false);
                context.startActivity(intent);

                // gift is read when the runnable runs, not when the item was tapped; with no gift,
                // only GiftActivity opens.
                if (gift != null) {
                    AppWallManager.getInstance().onItemClicked(gift.getId());

                    // A toast reports when AppStoreLauncher.launch returns false.
                    if (!AppStoreLauncher.launch(getContext(), gift)) {
                        Toast.makeText(getContext(), "AppStore is not found!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    class FlipHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // The next flip is queued before any early return, so the timer keeps its pace even
            // when no new gift is available.
            if (intervalMs > 0) {
                sendEmptyMessageDelayed(0, intervalMs);
            }

            lastShownTime = System.currentTimeMillis();

            AppWallItem nextGift = AppWallAnimLayout.this.getNextGift();
            // With nothing to show, or the same gift, the current view stays and waits for the
            // next tick.
            if (nextGift == null || nextGift.equals(getCurrentHolder().gift)) {
                return;
            }
            flipping = true;
            getNextHolder().bind(nextGift);
            showNext();
        }
    }

    /**
     * 设置叠加层样式
     */
    public void setColorFilter(ColorFilter cf) {
        // Both holders get the filter, so whichever view flips in next shows it too; each rebinds
        // its current gift to apply it.
        holderA.applyColorFilter(cf);
        holderB.applyColorFilter(cf);
    }

}
