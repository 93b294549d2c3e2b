/*
 * Gathers stateless helpers: checks on system settings and packages, status bar styling, and a
 * shared toolbar and theme setup. The one piece of shared mutable state is the static apps list.
 * The splash screen writes that list, and the apps list screen and tests read or replace it.
 */
package com.pridavel.scrollread.sbga_util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pridavel.scrollread.R;
import com.pridavel.scrollread.models.SBGA_DeviceApplicationsModel;

import java.util.ArrayList;

/**
 * Static helpers shared by the screens and the services.
 */
public class SBGA_AppUtil {
    /**
     * The launchable apps that the splash screen lists; the apps list screen shows them.
     */
    public static ArrayList<SBGA_DeviceApplicationsModel> commonAppsList = new ArrayList<>();

    /**
     * True when the system's list of enabled accessibility services holds the given service of
     * this app.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> service) {
        // The setting is a single string of flattened component names joined by colons, and it may
        // be null.
        String enabledServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServices == null) {
            return false;
        }
        ComponentName expected = new ComponentName(context, service);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabledServices);
        for (String enabledService : splitter) {
            // unflattenFromString gives null for a malformed entry, and equals against null is
            // false, so bad entries are skipped. Comparing whole components avoids matching a name
            // that is only a prefix of another.
            if (expected.equals(ComponentName.unflattenFromString(enabledService))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Below API 23 the permission is granted at install time.
     */
    public static boolean isOverlayPermissionEnabled(Context context) {
        // Settings.canDrawOverlays exists only from API 23, and the short-circuit keeps it from
        // being called below that.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static int pxToDp(Context context, int px) {
        // Divides by the display density and rounds to the nearest integer: 300 px at density 2.0
        // gives 150, and 3 px gives 1.5, rounded to 2.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flags 0 asks for no extra details; only the thrown NameNotFoundException signals
            // that the package is absent.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Light status bar with dark icons. The flag is set on the window's decor view whatever view is
     * given (null too), so that clearLightStatusBar undoes it.
     */
    public static void setLightStatusBar(View view, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // OR keeps the system UI flags already set, and the white bar suits the dark icons.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(activity.getColor(R.color.colorWhite));
        }
    }

    public static void clearLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // AND with the inverse removes only the light flag and leaves the rest.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(activity.getColor(R.color.colorBlack));
        }
    }

    /**
     * Sets up a screen's toolbar as the settings screen does, with an up arrow that acts as back,
     * and the dark colours when the saved theme isn't "ThemeWhite". Returns the saved theme.
     */
    public static String setUpScreen(final AppCompatActivity activity, int rootId, int toolbarId, int titleRes) {
        // Must run after setContentView, since the toolbar and the root are found by id and used
        // without null checks.
        Toolbar toolbar = activity.findViewById(toolbarId);
        toolbar.setTitle(activity.getResources().getString(titleRes));
        toolbar.setTitleTextAppearance(activity, R.style.BitterTextAppearance);
        activity.setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow calls the activity's own onBackPressed, so screens that override it
                // route the arrow the same way.
                activity.onBackPressed();
            }
        });

        String theme = activity.getSharedPreferences(SBGA_Constant.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(SBGA_Constant.KEY_LAST_SELECTED_APP_THEME, "ThemeWhite");
        if (!theme.equalsIgnoreCase("ThemeWhite")) {
            activity.findViewById(rootId).setBackgroundColor(activity.getResources().getColor(R.color.main_bg_black));
            toolbar.setBackgroundColor(activity.getResources().getColor(R.color.colorBlack));
        }
        return theme;
    }
}
