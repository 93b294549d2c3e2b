/*
 * A start-only service: each start request launches SBGA_NotificationService and asks to be
 * restarted if the system kills it, and on destruction it sets "ONLY_FIRST_TIME_CALL" to true in
 * the shared preferences file.
 */
package com.pridavel.scrollread.sbga_floatigbutton;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.pridavel.scrollread.notification.SBGA_NotificationService;

public class SBGA_OverlayShowingService extends Service {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SBGA_OverlayShowingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; they can only start it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startService(new Intent(this, SBGA_NotificationService.class));
        // START_STICKY has the system recreate the service after killing it, passing a null
        // intent, which this method does not read.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = getSharedPreferences("EasyAutoScrollerForReadingSharePreference", MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The editor comes from onCreate, which the system always runs before onDestroy.
        editor.putBoolean("ONLY_FIRST_TIME_CALL", true);
        editor.apply();
    }
}
