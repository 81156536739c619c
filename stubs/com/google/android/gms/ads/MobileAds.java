// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service that cannot
// be had here: there is nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
