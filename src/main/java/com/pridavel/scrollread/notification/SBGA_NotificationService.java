/*
 * Runs as a started, unbound service that puts itself in the foreground with a low-importance
 * ongoing notification each time it is started. The notification's tap intent relaunches the main
 * activity in a fresh task.
 */
package com.pridavel.scrollread.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.pridavel.scrollread.R;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_MainActivity;

/**
 * Keeps an ongoing notification in the foreground while the controller is on. Tapping it opens
 * the main screen with "NotiClick", which switches the controller off.
 */
public class SBGA_NotificationService extends Service {
    private static final String CHANNEL_ID = "SCROLL_CONTROLLER";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O; creating one again with the same ID on each
            // start does not add a second channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        Intent mainIntent = new Intent(this, SBGA_MainActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // clears any existing task first.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.putExtra("NotiClick", true);
        // UPDATE_CURRENT keeps the extra on an existing pending intent current; a mutability flag
        // such as IMMUTABLE is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_text))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build());
        // The system may restart the service after killing it and call this again with a null
        // intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }
}
