/*
 * Declares one callback that delivers both summary flags together, so a single call can set the
 * select-all box and the delete button at the same time.
 */
package syvonor.videodownloader.browser.gesture;

/**
 * Told by the check-list adapters how the boxes stand after a change, so a screen can update its
 * select-all box and delete button.
 */
public interface CheckStateListener {
    public void onCheckStateChanged(boolean allChecked, boolean anyChecked);
}
