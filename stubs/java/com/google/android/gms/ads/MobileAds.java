// Stand-in for Google Mobile Ads' MobileAds (not served here): initialisation does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
