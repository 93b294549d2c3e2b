/*
 * Drops repeat clicks: onClick lets a click through to onSingleClick only when more than 1500 ms
 * of uptime have passed since the last accepted click.
 */
package com.pridavel.scrollread.sbga_util;

import android.os.SystemClock;
import android.view.View;

public abstract class SBGA_OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1500;
    /**
     * This field is static, so every instance shares it. An accepted click on one view blocks
     * clicks on all other views for 1500 ms.
     */
    private static long mLastClickTime;

    @Override
    public final void onClick(View view) {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;

        // Uses <=, so a click exactly 1500 ms later is still dropped. Dropped clicks do not reset
        // the timer.
        if (elapsedTime <= MIN_CLICK_INTERVAL)
            return;
        mLastClickTime = currentClickTime;

        onSingleClick(view);
    }

    public abstract void onSingleClick(View v);
}
