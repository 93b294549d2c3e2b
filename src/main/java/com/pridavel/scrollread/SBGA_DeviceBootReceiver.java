/*
 * For a non-null intent, compares its action with the boot-completed action and does nothing
 * further with the outcome.
 */
package com.pridavel.scrollread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class SBGA_DeviceBootReceiver extends BroadcastReceiver {
    private SharedPreferences sharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction());
        }
    }
}
