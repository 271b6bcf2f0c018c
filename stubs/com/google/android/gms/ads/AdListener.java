/*
 * Stand-in for the ads service (play-services-ads is not served): it loads and shows no ad.
 */
package com.google.android.gms.ads;

/** Ad events; the stand-in never fires any of them. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }
}
