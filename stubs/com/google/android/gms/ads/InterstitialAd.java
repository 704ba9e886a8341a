// Stand-in for the ad service's full-screen ad: no ads library is served here, and it draws nothing.
// A request is filled a moment later on the main thread; showing uses the ad up and reports it
// closed. See README.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        main.post(new Runnable() {
            public void run() {
                loaded = true;
            }
        });
    }

    /** Whether an ad has loaded and is not yet shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void show() {
        loaded = false;
        main.post(new Runnable() {
            public void run() {
                listener.onAdClosed();
            }
        });
    }
}
