/*
 * Stand-in for the ad service's client library, which is not rebuilt here: no network and no
 * account. loadAd reports later, on the main thread, that a plain ad has loaded; show reports that
 * the ad was closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loaded = true;
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reports closing at once, even when nothing is loaded; the real class shows the ad first.
     */
    public void show() {
        loaded = false;
        adListener.onAdClosed();
    }
}
