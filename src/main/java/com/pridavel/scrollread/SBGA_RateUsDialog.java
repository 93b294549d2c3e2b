/*
 * Builds and shows the rating dialog from a caller's layout and button ids, and records each
 * button tap as a counter in the app's shared preferences. app_launched stamps launch times before
 * showing. showRateDialog can also be called directly, for instance with a cancel button. Each tap
 * bumps its counter and dismisses the dialog; the rate button also opens the app's store page.
 */
package com.pridavel.scrollread;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.pridavel.scrollread.sbga_util.SBGA_Constant;

/**
 * The rate-us dialog and the counters that SBGA_MainActivity.onBackPressed reads to decide when it
 * comes back: "never" counts NEVER_COUNT, "remind me" TOTAL_LAUNCH_COUNT and "rate now"
 * RATE_COUNT, each starting from 1 as onBackPressed reads them.
 */
public class SBGA_RateUsDialog {

    /**
     * Records the first and the latest time the dialog came up, then shows it.
     */
    public static void app_launched(Activity activity, int layout, int neverId, int remindId, int rateId, String from, String theme) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SBGA_Constant.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long now = System.currentTimeMillis();
        // Zero is the default for a missing key, so the first-launch time is written once and
        // later launches leave it alone; apply writes asynchronously.
        if (sharedPreferences.getLong(SBGA_Constant.KEY_FIRST_LAUNCH_DATE_TIME, 0) == 0) {
            editor.putLong(SBGA_Constant.KEY_FIRST_LAUNCH_DATE_TIME, now);
        }
        editor.putLong(SBGA_Constant.KEY_LAUNCH_DATE_TIME, now);
        editor.apply();

        // Called without a cancel button, so the cancel id of 0 is never looked up.
        showRateDialog(activity, layout, neverId, remindId, rateId, from, false, 0, theme);
    }

    /**
     * With showCancel, the layout's cancelId button closes the dialog too. Any theme other than
     * "ThemeWhite" (ignoring case) gets the dark colours.
     */
    public static void showRateDialog(final Activity activity, int layout, int neverId, int remindId, int rateId, String from, boolean showCancel, int cancelId, String theme) {
        final Dialog dialog = new Dialog(activity);
        // The layout must contain txt_rate_title, txt_rate_message and the three button ids, since
        // the findViewById results below are used without null checks.
        dialog.setContentView(layout);

        TextView title = dialog.findViewById(R.id.txt_rate_title);
        TextView message = dialog.findViewById(R.id.txt_rate_message);
        boolean white = theme.equalsIgnoreCase("ThemeWhite");
        // The colour goes on the window's decor view, so it fills the whole dialog window rather
        // than only the inflated layout.
        dialog.getWindow().getDecorView().setBackgroundColor(activity.getColor(white ? R.color.main_bg_white : R.color.main_bg_black));
        title.setTextColor(activity.getColor(white ? R.color.colorBlack : R.color.colorWhite));
        message.setTextColor(activity.getColor(white ? R.color.colorBlack : R.color.colorWhite));

        dialog.findViewById(neverId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count(activity, SBGA_Constant.KEY_NEVER_COUNT);
                dialog.dismiss();
            }
        });
        dialog.findViewById(remindId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count(activity, SBGA_Constant.KEY_TOTAL_LAUNCH_COUNT);
                dialog.dismiss();
            }
        });
        dialog.findViewById(rateId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count(activity, SBGA_Constant.KEY_RATE_COUNT);
                dialog.dismiss();
                // Started after dismissing, from the calling activity, and opens the Google Play
                // details page for this app's own package name.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
        });
        if (showCancel) {
            dialog.findViewById(cancelId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    private static void count(Activity activity, String key) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SBGA_Constant.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 1, so the first tap stores 2 and each later tap adds one: 2, 3,
        // 4.
        sharedPreferences.edit().putInt(key, sharedPreferences.getInt(key, 1) + 1).apply();
    }
}
