/*
 * Runs a screen that turns a floating-view overlay service on and off, shows a short sorted list
 * of stored app choices, and places a banner and an interstitial ad. onCreate loads the ads,
 * restores the saved switch states and theme colors, starts an AsyncTask that fills appsList, and
 * registers a receiver that unchecks the service switch. Turning the service switch on runs a
 * permission chain: the overlay dialog opens the overlay settings screen, onActivityResult then
 * opens the accessibility dialog, and once both grants hold the overlay service is started and a
 * broadcast asks for the floating view to be shown. The shared editor, the alert field and the
 * permissionNotGranted flag are shared by the switch listener, the dialogs and onActivityResult,
 * so they must agree on what each flag value means.
 */
package com.pridavel.scrollread.sbga_activitiesonoff;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridavel.scrollread.R;
import com.pridavel.scrollread.SBGA_RateUsDialog;
import com.pridavel.scrollread.models.SBGA_DeviceApplicationsModel;
import com.pridavel.scrollread.notification.SBGA_NotificationAccessibilityService;
import com.pridavel.scrollread.notification.SBGA_NotificationService;
import com.pridavel.scrollread.sbga_adpters.SBGA_DeviceAppListAdapter;
import com.pridavel.scrollread.sbga_floatigbutton.SBGA_OverlayShowingService;
import com.pridavel.scrollread.sbga_util.SBGA_AppUtil;
import com.pridavel.scrollread.sbga_util.SBGA_StorageUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One listener serves both switches, so onCheckedChanged tells them apart by view id.
 */
public class SBGA_MainActivity extends AppCompatActivity implements  CompoundButton.OnCheckedChangeListener {

    private Toolbar toolbar;
    private Switch switchServiceEnable;
    private Switch switchSelectedApps;
    private RecyclerView recyclerSelectedApp;

    private TextView txtStartService;
    private TextView txtShowFloatingViewOnSelectedApp;
    private TextView txt_selected_apps_title;
    private ProgressBar txtLoading;
    private LinearLayout linearMainLayout;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private AlertDialog alert;
    /**
     * Replaced as a whole by each background load and sorted by name in onPostExecute; the adapter
     * may hold this list or a five-item copy of it.
     */
    private ArrayList<SBGA_DeviceApplicationsModel> appsList = new ArrayList<>();
    private ProgressDialog progressDialog;
    private SBGA_DeviceAppListAdapter deviceAppListAdapter;
    /**
     * Holds the FROM extra naming the launching screen, defaulting to SplashScreen, so the
     * equalsIgnoreCase calls in onCheckedChanged never see null.
     */
    private String from;
    /**
     * Set when a permission dialog is cancelled or a settings screen returns without the grants;
     * while set, unchecking the service switch only stores false and stops nothing.
     */
    private boolean permissionNotGranted = false;
    /**
     * Passed to the overlay settings screen so onActivityResult can move on to the accessibility
     * step when it returns OK.
     */
    public static final int OVERLAY_PERMISSION_REQUEST_CODE = 103;
    /**
     * Passed to the accessibility settings screen from accessibilityRedirect; an OK result with
     * this code starts the service directly.
     */
    private static final int ACCESSIBILITY_REQUEST_CODE = 105;
    private FrameLayout frameLayoutRecycler;
    /**
     * Log tag for the ad callbacks; the full-screen callbacks log under the literal "TAG" instead.
     */
    String TAG = "adsLog";

    private AdView adView;
    private FrameLayout adContainerView;
    /**
     * Null until a load succeeds, and cleared again on load failure or once an ad is shown, so
     * showInterstitialAd uses null as its ready check.
     */
    private InterstitialAd mInterstitialAd;



    @Override
    public void onPause() {

        // adView is created only inside the callback posted in onCreate, so it can still be null
        // if the activity pauses before layout.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Builds an anchored adaptive banner size for the current orientation from the container width
     * in density-independent units.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            // Falls back to the full display width in pixels, which the division below then
            // converts like a measured width.
            adWidthPixels = outMetrics.widthPixels;
        }

        // For example, a 1080-pixel container at density 2.75 gives 1080 / 2.75 = 392.7, cut to
        // 392 by the int cast.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Starts an asynchronous load whose callback fills mInterstitialAd; a showInterstitialAd call
     * before it completes only logs.
     */
    public void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this,
                getString(R.string.full_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i(TAG, loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows the loaded ad once; in this class loadInterstitialAd runs only from onCreate, so after
     * one ad is shown later calls just log until the activity is created again.
     */
    public void showInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            // The callback is attached right after show; its dismissal and failure handlers only
            // log.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("TAG", "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("TAG", "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                }
            });
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Order matters: findViewById must run before sharedPreferences() and the AsyncTask, since
     * both use the cached views, and it also attaches the switch listeners that restored states
     * then trigger.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sbga_activity_main);



        // getAdSize reads this container's width, which is why the banner is built in a posted
        // callback rather than here.
        adContainerView = findViewById(R.id.ad_view_container);
// Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView.post(() -> {
            adView = new AdView(SBGA_MainActivity.this);
            adView.setAdUnitId(getString(R.string.banner_id));
            // Clearing first keeps the container holding only this one AdView.
            adContainerView.removeAllViews();
            adContainerView.addView(adView);

            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);


            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        });

        // The interstitial is requested once per creation and shown later from the add-button and
        // settings menu handlers.
        loadInterstitialAd();


        // The same preference file holds the switch flags, the theme name, the first-run flag and
        // per-package selection flags, and onBackPressed reads it again.
        sharedPreferences = getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        from = getIntent().getStringExtra("FROM");
        if (from == null) {
            from = "SplashScreen";
        }
        findViewById();

        // Below API 23 the saved switch states and theme colors are not applied, so the layout's
        // defaults stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sharedPreferences();
        }

        // Only on a fresh start: a launch carrying NotiClick true unchecks the service switch,
        // which, if it was on, runs the stop branch of onCheckedChanged, then finishes the
        // activity.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                boolean notificationClick = extras.getBoolean("NotiClick");
                if (notificationClick) {
                    switchServiceEnable.setChecked(false);
                    finish();
                }
            }
        }

        // Loads the stored choices off the main thread; its onPostExecute builds the adapter on
        // the first run.
        getAppsSelectedList getApps = new getAppsSelectedList();
        getApps.execute();

        // The flag is written before the instruction screen opens, so the instruction screen is
        // reached this way on the first launch only, and this activity then finishes.
        if (sharedPreferences.getBoolean("ONLY_FIRST_TIME", true)) {
            editor.putBoolean("ONLY_FIRST_TIME", false);
            editor.apply();

            Intent instructionActivityIntent = new Intent(SBGA_MainActivity.this, SBGA_InstructionActivity.class);
            instructionActivityIntent.putExtra("INTENT_FROM", "MainOnlyOneTime");
            startActivity(instructionActivityIntent);
            finish();
        }
        postViews();

        // Unregistered in onDestroy; the receiver itself is toggleOnOffBcstRcvr below.
        registerReceiver(toggleOnOffBcstRcvr, new IntentFilter("TOGGLE_BCST_RECVR"));
    }

    @Override
    public void onResume() {
        super.onResume();


        if (adView != null) {
            adView.resume();
        }
        // Reloads the stored choices on return to the screen; the adapter check skips this until a
        // first load has built the adapter.
        if (!recyclerSelectedApp.isComputingLayout() && deviceAppListAdapter != null && appsList != null) {
            getAppsSelectedList getApps = new getAppsSelectedList();
            getApps.execute();
        }
    }

    /**
     * Unchecks the service switch on the TOGGLE_BCST_RECVR broadcast; if the switch was on, the
     * stop branch of onCheckedChanged stops both services, sends the hide broadcast and stores
     * false.
     */
    BroadcastReceiver toggleOnOffBcstRcvr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switchServiceEnable.setChecked(false);
        }
    };


    /**
     * The add button opens the app list with CanSelect true, tries an interstitial and finishes
     * this screen.
     */
    private void postViews() {
        findViewById(R.id.add_apps_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),
                        SBGA_AppsListActivity.class);
                intent.putExtra("CanSelect", true);
                startActivity(intent);
                showInterstitialAd();
                finish();
            }
        });
    }

    /**
     * Theme name read in sharedPreferences(); any value other than ThemeWhite, compared ignoring
     * case, selects the dark colors, and the value is also passed to the adapters and rate
     * dialogs.
     */
    private String whiteTheme = "ThemeWhite";

    /**
     * A no-argument overload of Activity.findViewById that caches the views, sets up the toolbar
     * as action bar and attaches this activity as listener to both switches.
     */
    private void findViewById() {
        toolbar = findViewById(R.id.privacy_toolbar);
        toolbar.setTitle(getResources().getString(R.string.title_activity_main));
        toolbar.setTitleTextAppearance(this, R.style.BitterTextAppearance);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);


        switchServiceEnable = findViewById(R.id.switch_service_enable);
        switchSelectedApps = findViewById(R.id.switch_selected_apps_enable);
        recyclerSelectedApp = findViewById(R.id.recycler_apps_list);

        linearMainLayout = findViewById(R.id.linear_main_layout);
        txtStartService = findViewById(R.id.txt_start_service);
        txtShowFloatingViewOnSelectedApp = findViewById(R.id.txt_show_floating_view);

        frameLayoutRecycler = findViewById(R.id.frame_layout_recycler);

        txtLoading = findViewById(R.id.txt_loading);
        txt_selected_apps_title = findViewById(R.id.txt_selected_apps_title);


        switchServiceEnable.setOnCheckedChangeListener(this);
        switchSelectedApps.setOnCheckedChangeListener(this);
    }

    /**
     * Case-insensitive substring match: the query "RE" matches "Reader" and "Bookstore", and an
     * empty query matches every name; the no-results text shows only when nothing matches.
     */
    private void textFilter(CharSequence charSequence) {
        ArrayList<SBGA_DeviceApplicationsModel> searchedApps = new ArrayList<>();
        for (SBGA_DeviceApplicationsModel mApps : appsList) {
            if (mApps.getAppName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                searchedApps.add(mApps);
            }
        }
        if (searchedApps.size() == 0) {
            findViewById(R.id.txt_no_search).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.txt_no_search).setVisibility(View.GONE);
        }
        deviceAppListAdapter.searchOperation(searchedApps);
    }

    /**
     * Each setChecked here fires onCheckedChanged when it changes the switch, so a saved true for
     * the service switch re-enters the permission checks and may start the service.
     */
    private void sharedPreferences() {
        if (sharedPreferences.getBoolean("SWITCH_SERVICE_ENABLE", false)) {
            switchServiceEnable.setChecked(true);
        } else {
            switchServiceEnable.setChecked(false);
        }

        if (sharedPreferences.getBoolean("SWITCH_SELECTED_APPS_ENABLE", false)) {
            switchSelectedApps.setChecked(true);
        } else {
            switchSelectedApps.setChecked(false);
        }

        whiteTheme = sharedPreferences.getString("LAST_SELECTED_APP_THEME", "ThemeWhite");
        // Both branches set the same views, so a new themed view needs a color in each branch.
        if (whiteTheme.equalsIgnoreCase("ThemeWhite")) {
            linearMainLayout.setBackgroundColor(getResources().getColor(R.color.main_bg_white));
            txtStartService.setTextColor(getResources().getColor(R.color.colorWhite));
            txtShowFloatingViewOnSelectedApp.setTextColor(getResources().getColor(R.color.colorWhite));
            txt_selected_apps_title.setTextColor(getResources().getColor(R.color.colorBlack));
            frameLayoutRecycler.setBackgroundColor(getResources().getColor(R.color.main_bg_white));

            switchServiceEnable.setTrackResource(R.drawable.switch_track_selector);
            switchSelectedApps.setTrackResource(R.drawable.switch_track_selector);
            ((TextView) findViewById(R.id.text_no_apps)).setTextColor(getColor(R.color.sub_text_white));
            findViewById(R.id.see_all_apps).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.see_all_white)));
            ((TextView) findViewById(R.id.text_see_all)).setTextColor(getColor(R.color.see_all_color));

            toolbar.setPopupTheme(R.style.MyOverFlowMenu);
        } else {
            linearMainLayout.setBackgroundColor(getResources().getColor(R.color.main_bg_black));
            txtStartService.setTextColor(getResources().getColor(R.color.colorWhite));
            txtShowFloatingViewOnSelectedApp.setTextColor(getResources().getColor(R.color.colorWhite));
            txt_selected_apps_title.setTextColor(getResources().getColor(R.color.colorWhite));
            frameLayoutRecycler.setBackgroundColor(getResources().getColor(R.color.main_bg_black));

            switchServiceEnable.setTrackResource(R.drawable.switch_track_selector);
            switchSelectedApps.setTrackResource(R.drawable.switch_track_selector);
            ((TextView) findViewById(R.id.text_no_apps)).setTextColor(getColor(R.color.sub_text_black));
            findViewById(R.id.see_all_apps).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.see_all_black)));
            ((TextView) findViewById(R.id.text_see_all)).setTextColor(getColor(R.color.colorWhite));
            toolbar.setPopupTheme(R.style.PopupOverlay);

        }
    }

    /**
     * Chooses between the rate dialog and the exit screen; the superclass is not called, so back
     * never closes this activity on its own.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences sharedPreferences = getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE);
        int totalLounchCount = sharedPreferences.getInt("TOTAL_LAUNCH_COUNT", 1);
        int neverCount = sharedPreferences.getInt("NEVER_COUNT", 1);
        int rateCOunt = sharedPreferences.getInt("RATE_COUNT", 1);

        Long firstLaunchDateTime = sharedPreferences.getLong("FIRST_LAUNCH_DATE_TIME", 0);
        Long lounchDateTime = sharedPreferences.getLong("LAUNCH_DATE_TIME", 0);

        if (firstLaunchDateTime == 0) {
            SBGA_RateUsDialog.app_launched(SBGA_MainActivity.this, R.layout.sbga_rate_us_layout, R.id.never, R.id.remindme, R.id.rate_now, "Stay", whiteTheme);
        } else if (System.currentTimeMillis() >= lounchDateTime + 86400000 && totalLounchCount <= 5 && neverCount <= 2 && rateCOunt <= 2) {
            SBGA_RateUsDialog.app_launched(SBGA_MainActivity.this, R.layout.sbga_rate_us_layout, R.id.never, R.id.remindme, R.id.rate_now, "Stay", whiteTheme);
        } else {
            Intent iExit = new Intent(SBGA_MainActivity.this, SBGA_ExitActivity.class);
            startActivity(iExit);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch prints it instead of letting destruction fail.
            unregisterReceiver(toggleOnOffBcstRcvr);
        } catch (Exception e) {
            System.out.println("Broadcast" + e);



        }
    }

    /**
     * The selected-apps switch only stores its state; the service switch starts or stops the
     * overlay service, and apply() runs at the end of each case even when nothing was put.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.switch_selected_apps_enable:
                if (b) {
                    editor.putBoolean("SWITCH_SELECTED_APPS_ENABLE", true);
                } else {
                    editor.putBoolean("SWITCH_SELECTED_APPS_ENABLE", false);
                }
                editor.apply();
                break;

            case R.id.switch_service_enable:
                if (b) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Overlay is checked before accessibility, so a user missing both sees the
                        // overlay dialog first and reaches the accessibility dialog through
                        // onActivityResult.
                        if (!SBGA_AppUtil.isOverlayPermissionEnabled(SBGA_MainActivity.this)) {
                            overlayPermissionDialog();
                        } else if (!SBGA_AppUtil.isAccessibilityServiceEnabled(SBGA_MainActivity.this, SBGA_NotificationAccessibilityService.class)) {
                            accessibilityPermissionDialog();
                        } else {
                            if (from.equalsIgnoreCase("Settings") || from.equalsIgnoreCase("PrivacyPolicy")
                                    || from.equalsIgnoreCase("Instruction")) {
                                // The running check keeps a repeated check from sending another
                                // start and show broadcast while the service is up.
                                if (!isMyServiceRunning(SBGA_OverlayShowingService.class)) {
                                    startService(new Intent(SBGA_MainActivity.this, SBGA_OverlayShowingService.class));
                                    sendToAccessibilityService("showFloatingView");
                                    permissionNotGranted = false;
                                    editor.putBoolean("SWITCH_SERVICE_ENABLE", true);
                                }
                            }
                            else {
                                if (!isMyServiceRunning(SBGA_OverlayShowingService.class)) {
                                    startService(new Intent(SBGA_MainActivity.this, SBGA_OverlayShowingService.class));
                                    sendToAccessibilityService("showFloatingView");
                                    permissionNotGranted = false;
                                    editor.putBoolean("SWITCH_SERVICE_ENABLE", true);
                                }
                            }

                        }
                    }
                } else {
                    // The flag is set by a cancelled dialog or failed re-check just before it
                    // unchecks the switch, so nothing was started and only false is stored.
                    if (permissionNotGranted) {
                        editor.putBoolean("SWITCH_SERVICE_ENABLE", false);
                    } else {
                        // hiding floating button

                        stopService(new Intent(SBGA_MainActivity.this, SBGA_OverlayShowingService.class));
                        // Both services are stopped, though the on path starts only the overlay
                        // service; stopService on a service that is not running does nothing.
                        stopService(new Intent(SBGA_MainActivity.this, SBGA_NotificationService.class));
                        sendToAccessibilityService("hideFloatingView");

                        editor.putBoolean("SWITCH_SERVICE_ENABLE", false);
                    }
                }
                editor.apply();
                break;
        }
    }

    /**
     * Compares fully qualified class names against each running service; from API 26
     * getRunningServices lists only this app's own services, and the one checked here is among
     * them.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * An OK overlay result goes on to the accessibility dialog and an OK accessibility result
     * starts the service; anything else, including the cancel result settings screens usually
     * return, falls to the re-check below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
            if (alert != null)
                alert.dismiss();
            accessibilityPermissionDialog();
            }

        else if (resultCode == RESULT_OK && requestCode == ACCESSIBILITY_REQUEST_CODE) {
            startService(new Intent(SBGA_MainActivity.this, SBGA_OverlayShowingService.class));
            sendToAccessibilityService("showFloatingView");

            permissionNotGranted = false;
            // alert holds only the dialog created most recently by one of the dialog methods, so
            // this dismisses that one.
            switchServiceEnable.setChecked(true);
            editor.putBoolean("SWITCH_SERVICE_ENABLE", true);
            editor.apply();
            if (alert != null)
                alert.dismiss();
        } else {
            // Settings screens do not report through the result code whether the permission was
            // granted. This branch therefore re-reads the actual overlay and accessibility state.
            // Both checks can pass in one call: the accessibility dialog may be shown and the
            // service also started. The service starts only while the overlay is granted too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (SBGA_AppUtil.isOverlayPermissionEnabled(SBGA_MainActivity.this)) {
                    accessibilityPermissionDialog();
                } else {
                    // Setting the flag before unchecking makes the listener call that follows
                    // store false without stopping services.
                    permissionNotGranted = true;
                    switchServiceEnable.setChecked(false);
                }
            }

            if (SBGA_AppUtil.isOverlayPermissionEnabled(SBGA_MainActivity.this)
                    && SBGA_AppUtil.isAccessibilityServiceEnabled(SBGA_MainActivity.this, SBGA_NotificationAccessibilityService.class)) {
                startService(new Intent(SBGA_MainActivity.this, SBGA_OverlayShowingService.class));

                sendToAccessibilityService("showFloatingView");

                permissionNotGranted = false;
                switchServiceEnable.setChecked(true);
                editor.putBoolean("SWITCH_SERVICE_ENABLE", true);
                editor.apply();
                if (alert != null)
                    alert.dismiss();
            } else {
                permissionNotGranted = true;
                switchServiceEnable.setChecked(false);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.exit_dialog_title));
        builder.setMessage(getResources().getString(R.string.exit_dialog_text))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.exit_dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // finishAffinity closes this activity and those below it in the same task.
                        finishAffinity();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.exit_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alert = builder.create();
        // Button colors are set once shown because the dialog's buttons exist only after show has
        // built its views.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });
        alert.show();
    }

    /**
     * Second step of the chain: going to settings calls accessibilityRedirect, whose result
     * returns with ACCESSIBILITY_REQUEST_CODE.
     */
    private void accessibilityPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.accessibility_permission));

        builder.setMessage(getResources().getString(R.string.perm_msg_enableAccessibility))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.perm_dialog_go_to_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        accessibilityRedirect(getApplicationContext());
                    }
                })
                .setNegativeButton(getResources().getString(R.string.perm_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        permissionNotGranted = true;
                        // The flag is set before unchecking so onCheckedChanged only records
                        // false.
                        switchServiceEnable.setChecked(false);
                    }
                });
        alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.material_deep_teal_500));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.material_deep_teal_500));
            }
        });
        alert.show();
    }

    /**
     * context serves only to resolve the intent, show the toast and read the package name; the
     * activity itself starts the screen for a result.
     */
    public void accessibilityRedirect(Context context) {
        Intent intent = new Intent("com.samsung.accessibility.installed_service");
        // A vendor-specific settings action is tried first, then the standard accessibility
        // settings action; if neither resolves, a toast shows and no screen opens.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                Toast.makeText(context, "Missing Accessibility Service", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String pkg = context.getPackageName();
        // Builds the package/class component string, so a package named a.b yields
        // a.b/com.pridavel.scrollread.notification.SBGA_NotificationAccessibilityService.
        String cls = pkg + "/" + SBGA_NotificationAccessibilityService.class.getName();
        Bundle bundle = new Bundle();
        bundle.putString(":settings:fragment_args_key", cls);
        intent.putExtra(":settings:fragment_args_key", cls);
        intent.putExtra(":settings:show_fragment_args", bundle);

        // The result comes back to onActivityResult; settings screens usually return a cancel
        // code, so the re-check branch there decides whether to start.
        startActivityForResult(intent, ACCESSIBILITY_REQUEST_CODE);

    }

    /**
     * First step of the chain: cancelling sets permissionNotGranted before unchecking, the same
     * way as the accessibility dialog.
     */
    private void overlayPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.overlay_permission));

        builder.setMessage(getResources().getString(R.string.perm_msg_enableOverlayLegacyPermission))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.perm_dialog_go_to_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The package: URI makes the overlay settings screen open for this app
                        // rather than the full list.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
                        startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.perm_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        permissionNotGranted = true;
                        switchServiceEnable.setChecked(false);
                    }
                });
        alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });
        alert.show();
    }

//------------------------------------ Options Menu & Sharing --------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Privacy policy, help and settings each open a screen and finish this one; the method returns
     * the superclass result in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {

            case R.id.privacy_policy:
                intent = new Intent(SBGA_MainActivity.this, SBGA_PrivacyPolicyActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.action_invite:
                try {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    // The shared text ends in a store web address built from this app's package
                    // name; any exception from starting the chooser is caught and ignored.
                    String share_text = "Download " + getResources().getString(R.string.app_name) + " app from - " + "https://play.google.com/store/apps/details?id=" + getPackageName();
                    intent.putExtra(Intent.EXTRA_TEXT, share_text);
                    startActivity(Intent.createChooser(intent, "Share Application"));

                } catch (Exception e) {
                }
                break;
            case R.id.action_help:
                intent = new Intent(SBGA_MainActivity.this, SBGA_InstructionActivity.class);
                // MainMultipleTime marks a launch from the menu, where the first-run path in
                // onCreate passes MainOnlyOneTime.
                intent.putExtra("INTENT_FROM", "MainMultipleTime");
                startActivity(intent);
                finish();
                break;

            case R.id.action_rate:

                // Opens the rate-only layout; the whiteTheme value lets the dialog follow the
                // stored theme.
                SBGA_RateUsDialog.showRateDialog(SBGA_MainActivity.this, R.layout.sbga_rate_us_layout_only_rateus, R.id.never, R.id.remindme, R.id.rate_now, "", true, R.id.cancel_rate_us, whiteTheme);

                break;

            case R.id.action_settings:
                intent = new Intent(SBGA_MainActivity.this, SBGA_SettingsActivity.class);
                startActivity(intent);
                showInterstitialAd();
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    // ------------------------------- Asynch Task For Selected Apps ------------------------------

    private class getAppsSelectedList extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the main thread before the load, hiding the see-all button and no-results text
         * and showing the progress bar.
         */
        public void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.see_all_apps).setVisibility(View.GONE);
            findViewById(R.id.txt_no_search).setVisibility(View.GONE);
            txtLoading.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on the main thread after the load; String.compareTo is case-sensitive, so "Zeta"
         * sorts before "alpha".
         */
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            Collections.sort(appsList, new Comparator<SBGA_DeviceApplicationsModel>() {
                @Override
                public int compare(SBGA_DeviceApplicationsModel app, SBGA_DeviceApplicationsModel t1) {

                    return app.getAppName().compareTo(t1.getAppName());
                }
            });
           
            if (deviceAppListAdapter == null) {
                // With more than five stored apps the adapter gets a copy of the first five;
                // otherwise it gets appsList itself, and later runs leave an existing adapter
                // unchanged.
                if (appsList.size() > 5) {
                    deviceAppListAdapter = new SBGA_DeviceAppListAdapter(SBGA_MainActivity.this, new ArrayList<>(appsList.subList(0, 5)), whiteTheme,false);
                } else {
                    deviceAppListAdapter = new SBGA_DeviceAppListAdapter(SBGA_MainActivity.this, appsList, whiteTheme,false);
                }
                recyclerSelectedApp.setLayoutManager(new LinearLayoutManager(SBGA_MainActivity.this));
                recyclerSelectedApp.setAdapter(deviceAppListAdapter);
            }

            if (appsList.size() > 0) {
                findViewById(R.id.txt_no_search).setVisibility(View.GONE);
                findViewById(R.id.see_all_apps).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.txt_no_search).setVisibility(View.VISIBLE);
                findViewById(R.id.see_all_apps).setVisibility(View.GONE);
                // An empty list shows the no-results text and suppresses layout of the recycler.
                recyclerSelectedApp.suppressLayout(true);
            }

            // The see-all button opens the app list with CanSelect false and finishes this screen.
            findViewById(R.id.see_all_apps).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), SBGA_AppsListActivity.class);
                    intent.putExtra("CanSelect", false);
                    startActivity(intent);
                    finish();
                }
            });

            txtLoading.setVisibility(View.GONE);
        }

        /**
         * Runs off the main thread and replaces appsList with what SBGA_StorageUtils returns;
         * onPostExecute reads the field afterwards on the main thread.
         */
        @Override
        public Void doInBackground(Void... voids) {
            appsList = new ArrayList<>();
            SBGA_StorageUtils storageUtils = SBGA_StorageUtils.getInstance();
            appsList = storageUtils.getAllApps();
            return null;
        }
    }

    // ------------------------ Asynch Task For Selected Apps From Installed List ------------------------

    private class getAppsList extends AsyncTask<Void, Void, Void> {

        /**
         * Same pre-load screen state as getAppsSelectedList.
         */
        public void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.see_all_apps).setVisibility(View.GONE);
            findViewById(R.id.txt_no_search).setVisibility(View.GONE);
            txtLoading.setVisibility(View.VISIBLE);
        }

        /**
         * Unlike getAppsSelectedList, an existing adapter is handed the new list through
         * searchOperation instead of being left unchanged.
         */
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            Collections.sort(appsList, new Comparator<SBGA_DeviceApplicationsModel>() {
                @Override
                public int compare(SBGA_DeviceApplicationsModel app, SBGA_DeviceApplicationsModel t1) {

                    return app.getAppName().compareTo(t1.getAppName());
                }
            });

            if(deviceAppListAdapter == null){
                deviceAppListAdapter = new SBGA_DeviceAppListAdapter(SBGA_MainActivity.this, appsList, whiteTheme,false);
                recyclerSelectedApp.setAdapter(deviceAppListAdapter);
            }else{
                deviceAppListAdapter.searchOperation(appsList);
            }

            if(appsList.size()>0){
                findViewById(R.id.txt_no_search).setVisibility(View.GONE);
                findViewById(R.id.see_all_apps).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.txt_no_search).setVisibility(View.VISIBLE);
                findViewById(R.id.see_all_apps).setVisibility(View.GONE);
                recyclerSelectedApp.suppressLayout(true);
            }

            findViewById(R.id.see_all_apps).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), SBGA_AppsListActivity.class);
                    intent.putExtra("CanSelect", false);
                    startActivity(intent);
                    finish();
                }
            });

            txtLoading.setVisibility(View.GONE);
        }

        /**
         * Walks installed packages, skipping this app and those that request no permissions, and
         * keeps the ones whose package name is stored true in the preference file.
         */
        @Override
        public Void doInBackground(Void... voids) {
            PackageManager packageManager = getPackageManager();
            List<ApplicationInfo> appList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            appsList = new ArrayList<>();
            for (ApplicationInfo appInfo : appList) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_PERMISSIONS);
                    if (packageInfo.requestedPermissions != null) {
                        if (!packageInfo.packageName.equals(getPackageName())) {
                            String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                            String packageName = packageInfo.packageName;
                            packageInfo.applicationInfo.loadIcon(packageManager);
                            SBGA_DeviceApplicationsModel application = new SBGA_DeviceApplicationsModel();
                            application.setChecked(sharedPreferences.getBoolean(packageName, false));
                            application.setAppName(appName);
                            application.setAppPackageName(packageName);
                            // The check comes before the add, so the loop stops at the first
                            // qualifying package after five are collected: with three stored
                            // choices it runs to the end, with seven it stops at five.
                            if(appsList.size()>=5){
                                break;
                            }
                            if(application.isChecked()){
                                appsList.add(application);
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Sends a broadcast, not a service call; the extras carry this class's name and the action
     * word, which this class passes as showFloatingView or hideFloatingView.
     */
    public void sendToAccessibilityService(String action){
        Intent service = new Intent("com.pridavel.forreader.UPDATE_FLOATING_VIEW");
        service.putExtra("COME_FROM_WITCH_ACTIVITY", SBGA_MainActivity.class.getName());
        service.putExtra("FLOATING_VIEW_HIDE_OR_SHOW",action);
        sendBroadcast(service);
    }
}
