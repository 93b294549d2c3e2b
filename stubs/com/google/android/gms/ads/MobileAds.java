// Stand-in for Google Mobile Ads (not served here): never serves an ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private MobileAds() {
    }

    /**
     * There is nothing to start, so the listener is answered at once, before this returns.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The SDK calls the listener later, once start-up completes.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
