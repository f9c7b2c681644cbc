// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (play-services-ads is not
// served here): the two callbacks the project overrides, doing nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
