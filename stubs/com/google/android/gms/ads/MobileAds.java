/*
 * Stand-in for the ads service (play-services-ads is not served): it loads and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }
}
