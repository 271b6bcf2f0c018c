/*
 * Stand-in for the ads service (play-services-ads is not served): it loads and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The banner's place in a layout; it stays empty. */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A request never completes, so no ad is shown. */
    public void loadAd(AdRequest adRequest) {
    }
}
