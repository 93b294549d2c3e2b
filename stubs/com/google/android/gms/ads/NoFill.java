// Stand-in for Google Mobile Ads (not served here): the "no ad available" answer every load gets.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {

    public static final String MESSAGE = "No ad available (Google Mobile Ads stand-in: ads are not served here).";

    /** Whoever is told that the load failed. */
    public interface Receiver {
        void onAdFailedToLoad(LoadAdError loadAdError);
    }

    private NoFill() {
    }

    /**
     * Posts the no-fill error to the main looper, so it arrives after load() returns, as a real
     * load would.
     */
    public static void answer(final Receiver receiver) {
        final LoadAdError error = new LoadAdError(MESSAGE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.onAdFailedToLoad(error);
            }
        });
    }
}
