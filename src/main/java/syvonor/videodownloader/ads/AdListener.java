package syvonor.videodownloader.ads;

/**
 * Listener of the ads part, passed to AdView.setAdListener.
 */
public abstract class AdListener extends com.google.android.gms.ads.AdListener {
}
