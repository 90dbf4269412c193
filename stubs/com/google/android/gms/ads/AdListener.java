/*
 * Stand-in for the ad service's client library, which is not rebuilt here: only the members
 * that CKBAds calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
