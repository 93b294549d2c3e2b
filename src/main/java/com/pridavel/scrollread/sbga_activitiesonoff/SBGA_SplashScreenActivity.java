/*
 * Shows a splash screen while a background task collects the launchable installed apps, each with
 * its saved checked state. A boolean latch joins two events on the main thread: a 3-second timer
 * and the end of that task. Whichever finishes first only sets the flag, and the second one opens
 * the accessibility set-up screen and finishes the splash. The sorted list is published in a
 * static field of SBGA_AppUtil.
 */
package com.pridavel.scrollread.sbga_activitiesonoff;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.pridavel.scrollread.R;
import com.pridavel.scrollread.SBGA_AccessibilityPermissionSetUp;
import com.pridavel.scrollread.models.SBGA_DeviceApplicationsModel;
import com.pridavel.scrollread.sbga_util.SBGA_AppUtil;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SBGA_SplashScreenActivity extends AppCompatActivity {
    /**
     * Filled only in doInBackground and read only in onPostExecute, after the background work is
     * done.
     */
    private ArrayList<SBGA_DeviceApplicationsModel> appsList = new ArrayList<>();

    private SharedPreferences sharedPreferences;
    /**
     * Latch flag, false until the first of the timer and the task completes. Both read and set it
     * on the main thread, so they never race.
     */
    private boolean startActivity;
    private long splashDuration;
    Handler splashHandler;
    Runnable splashRunnable;
    private AsyncTask<Void, Void, Void> appsListTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sbga_activity_splash);
        // Starts ad SDK initialization, but the splash does not wait for its callback.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        initActivity();
    }

    private void initActivity() {
        sharedPreferences = getSharedPreferences("EasyAutoScrollerForReadingSharePreference",Context.MODE_PRIVATE);
        startActivity = false;
        // The task starts before onResume posts the timer, so a fast list load can finish first,
        // and the latch handles either order.
        appsListTask = new getAppsList().execute();

        // The next screen opens once both the splash delay and the app list loading have finished
        splashHandler = new Handler();
        splashRunnable = new Runnable() {
            @Override
            public void run() {
                if (startActivity) {
                    Intent intent = new Intent(SBGA_SplashScreenActivity.this, SBGA_AccessibilityPermissionSetUp.class);
                    // CLEAR_TOP removes any activities above an existing instance of the set-up
                    // screen in the task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("FROM", "SplashScreen");
                    startActivity(intent);
                    SBGA_SplashScreenActivity.this.finish();
                } else {
                    startActivity = true;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, so the 3000 ms delay restarts each time the activity comes back
        // to the foreground. A timer still pending from before is dropped first, so the latch
        // counts only one.
        splashHandler.removeCallbacks(splashRunnable);
        splashHandler.postDelayed(splashRunnable, 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending timer and cancels the list task so neither can start the next screen
        // after this activity is gone.
        splashHandler.removeCallbacks(splashRunnable);
        appsListTask.cancel(false);
    }

    /**
     * Inner class, so it reads the activity's preferences and appends to its list directly.
     */
    public class getAppsList extends AsyncTask<Void, Void, Void> {

        private getAppsList() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            PackageManager packageManager = getPackageManager();
            // Lists every installed application, then looks each package up again below to get its
            // requested permissions.
            List<ApplicationInfo> allAppsList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo appinfo : allAppsList) {
                try {
                    // A package removed between the list call and this lookup throws
                    // NameNotFoundException, which is logged while the loop moves on.
                    PackageInfo packageInfo = packageManager.getPackageInfo(appinfo.packageName, PackageManager.GET_PERMISSIONS);
                    String[] requestedPermissions = packageInfo.requestedPermissions;

                    // Keeps only packages that request at least one permission, and leaves out
                    // this app itself.
                    if (requestedPermissions != null && !packageInfo.packageName.equals(getPackageName())) {
                        if (hasIcon(SBGA_SplashScreenActivity.this, packageInfo)) {
                            String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                            String appPackageName = packageInfo.packageName;
                            // logo is a resource id inside that app, 0 when it declares none.
                            int appIcon = packageInfo.applicationInfo.logo;
                            SBGA_DeviceApplicationsModel model = new SBGA_DeviceApplicationsModel();

                            // The checked state is keyed by package name in the shared preferences
                            // and is false when never saved.
                            model.setChecked(sharedPreferences.getBoolean(appPackageName, false));
                            model.setAppName(appName);
                            model.setAppPackageName(appPackageName);
                            model.setAppIcon(appIcon);
                            appsList.add(model);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Accepts an app only if it has a launch intent and a launch icon that is not the system's
         * default activity icon.
         */
        private boolean hasIcon(Context c, PackageInfo packageInfo) {
            PackageManager pm = c.getPackageManager();
            final Drawable defaultActivityIcon = pm.getDefaultActivityIcon();
            try {
                final Intent launchIntentForPackage = pm.getLaunchIntentForPackage(packageInfo.packageName);
                if (launchIntentForPackage == null) {
                    return false;
                }
                final Drawable activityIcon = pm.getActivityIcon(launchIntentForPackage);
                if (activityIcon == null || defaultActivityIcon.equals(activityIcon)) {
                    return false;
                }
                // A label containing "launcher" or "ui" removes the app only when it is a system
                // app. For example, a system app labelled "Guide" lowercases to "guide", contains
                // "ui" and is dropped, while a user-installed one is kept.
                if (packageInfo.applicationInfo.loadLabel(pm).toString().trim().toLowerCase().contains("launcher")
                        || packageInfo.applicationInfo.loadLabel(pm).toString().trim().toLowerCase().contains("ui")) {
                    if (isSystemPackage(packageInfo)) {
                        return false;
                    }
                }
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.i("MyTag", "Unknown package name " + packageInfo.packageName);
                return false;
            }
        }

        private boolean isSystemPackage(PackageInfo pi) {
            // True when the FLAG_SYSTEM bit is set in the app's flags.
            return ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones:
            // "Zoom" comes before "android".
            Collections.sort(appsList, new Comparator<SBGA_DeviceApplicationsModel>() {
                @Override
                public int compare(SBGA_DeviceApplicationsModel lhs, SBGA_DeviceApplicationsModel rhs) {
                    return lhs.getAppName().compareTo(rhs.getAppName());
                }
            });
            // Published before the latch check, so the list is already in place whichever event
            // opens the next screen.
            SBGA_AppUtil.commonAppsList = appsList;

            if (startActivity) {
                Intent intent = new Intent(SBGA_SplashScreenActivity.this, SBGA_AccessibilityPermissionSetUp.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FROM", "SplashScreen");
                startActivity(intent);
                SBGA_SplashScreenActivity.this.finish();
            } else {
                startActivity = true;
            }
        }
    }
}
