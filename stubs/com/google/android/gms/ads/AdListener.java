// Stand-in for the ad service's listener: no ads library is served here. See README.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called when a shown interstitial has been closed. */
    public void onAdClosed() {
    }

    /** Called when an ad has loaded. */
    public void onAdLoaded() {
    }
}
