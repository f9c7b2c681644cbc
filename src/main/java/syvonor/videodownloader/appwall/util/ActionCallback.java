/*
 * One abstract method, which GiftSession.release runs at most once for each callback set on it.
 */
package syvonor.videodownloader.appwall.util;

/**
 * Run once when a gift session is released (see GiftSession.setCallback).
 */
public abstract class ActionCallback {

	public abstract void onAction();
}
