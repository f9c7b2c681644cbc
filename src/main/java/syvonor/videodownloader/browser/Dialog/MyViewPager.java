/*
 * Swiping is enabled at construction. When it is switched off, both touch hooks return false, so
 * the pager neither takes touches from its children nor consumes them. Page changes made through
 * the ViewPager API still work.
 */
package syvonor.videodownloader.browser.Dialog;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager whose swiping can be switched off with setScrollable.
 */
public class MyViewPager extends ViewPager {
    private boolean scrollable;

    public MyViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.scrollable = true;
    }

    public MyViewPager(Context context) {
        super(context);
        this.scrollable = true;
    }

    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (this.scrollable) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        // Returning false leaves the gesture with the child views.
        return false;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.scrollable) {
            return super.onTouchEvent(motionEvent);
        }
        // An unconsumed event passes back up to the parent.
        return false;
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
