/*
 * Keeps one medium-rectangle ad view preloaded. load starts a request only when the model is
 * enabled and no request is outstanding, and the listener records the result. take hands out the
 * view only after it has loaded, and starts loading its replacement at once.
 */
package syvonor.videodownloader.ads;

import android.content.Context;

import syvonor.videodownloader.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * 方形广告管理
 */
public class RectAdModel {

    private String adUnitId;
    private Context context;
    private AdView adView;
    private boolean enabled = true;

    private boolean loaded = false;
    /**
     * False while a request is pending or a loaded view is waiting to be taken; a load failure or
     * take sets it back to true.
     */
    private boolean canLoad = true;

    public RectAdModel(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void load() {
        Logger.log("RectModel", "load()");
        if (!enabled || !canLoad) {
            return;
        }
        try {
            Logger.log("RectModel", "load() allowed");
            canLoad = false;
            if (adView != null) {
                adView.setAdListener(null);
                adView = null;
            }
            loaded = false;
            adView = new AdView(context);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new RectAdListener());
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            this.adView = null;
            loaded = false;
        }
    }

    /**
     * Example: after onAdLoaded, take returns the loaded view, then load swaps in a fresh unloaded
     * one. Before loading finishes, take returns null, and load usually returns at once because a
     * request is still pending.
     */
    public AdView take() {
        AdView view = this.adView;
        if (loaded) {
            canLoad = true;
            load();
        } else {
            load();
            view = null;
        }
        return view;
    }

    class RectAdListener extends AdListener {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            Logger.log("RectModel", "onAdFailedToLoad:errorCode=" + errorCode);
            // Allows the next load or take to retry.
            canLoad = true;
        }

        @Override
        public void onAdLoaded() {
            Logger.log("RectModel", "onAdLoaded");
            loaded = true;
        }
    }


}
