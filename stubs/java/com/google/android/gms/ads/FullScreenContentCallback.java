// Stand-in for Google Mobile Ads' FullScreenContentCallback (not served here): full-screen ad events.
package com.google.android.gms.ads;

public class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
