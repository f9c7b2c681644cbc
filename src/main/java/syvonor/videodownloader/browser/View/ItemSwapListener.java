/*
 * Receives the two grid positions of a finished item swap.
 */
package syvonor.videodownloader.browser.View;

public interface ItemSwapListener {
    public void onItemSwapped(int draggedPosition, int pos);
}
