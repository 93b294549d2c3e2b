/*
 * Registers itself for activity callbacks and process lifecycle events as soon as it is
 * constructed. This lets it track the activity on screen and learn when the whole app returns to
 * the foreground. On each return it either shows the ad it holds over that activity or starts a
 * load. A loaded ad stays in one field until it is shown and dismissed. The field is then cleared
 * and the next load begins.
 */
package com.pridavel.scrollread;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pridavel.scrollread.sbga_util.SBGA_AppUtil;

/**
 * Shows an app-open ad over the current activity each time the app's process comes to the
 * foreground (SBGA_AppOpenManager_LifecycleAdapter calls onStart), and loads the next one.
 */
public class SBGA_AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private final Application application;
    private AppOpenAd appOpenAd;
    /**
     * Set on start and resume, and cleared only when that same activity is destroyed, so it can
     * point at a stopped but living activity while the app is in the background.
     */
    private Activity currentActivity;
    private boolean isShowingAd = false;

    public SBGA_AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Any missing piece turns this start into a load attempt. fetchAd does nothing while an ad
        // is held, so a start during a showing ad loads nothing.
        if (isShowingAd || appOpenAd == null || currentActivity == null) {
            fetchAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing the field first lets the fetchAd call below start a load, since it
                // returns early while an ad is held.
                appOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }
        });
        appOpenAd.show(currentActivity);
    }

    private void fetchAd() {
        if (appOpenAd != null) {
            return;
        }
        AppOpenAd.load(application, application.getString(R.string.open_id), new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load leaves the field null, so the next foreground start tries
                        // again.
                        SBGA_AppUtil.logError("AppOpenManager", loadAdError.getMessage());
                    }
                });
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
