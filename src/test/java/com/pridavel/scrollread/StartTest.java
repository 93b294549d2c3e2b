/*
 * Drives the splash screen under Robolectric: fake launchable packages are put in the shadow
 * package manager, the splash is created and the main looper's clock advanced past its timer, and
 * each test checks which activity the splash started and what the static
 * SBGA_AppUtil.commonAppsList holds. The second test holds back the background list task by
 * swapping the AsyncTask executor during setup. This lets it show that a pause and resume before
 * the list exists starts nothing, and that running the held task afterwards still reaches the
 * permission set-up screen.
 */
package com.pridavel.scrollread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_SplashScreenActivity;
import com.pridavel.scrollread.sbga_util.SBGA_AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: the splash lists the launchable apps and opens the next screen. The README's
 * start command runs this class and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashListsLaunchableAppsAndOpensPermissionSetUp() throws InterruptedException {
        // Zoom is installed first and also sorts before apple by character code ('Z' is 90, 'a' is
        // 97), so the index 0 check holds for install order or a case-sensitive sort but not for a
        // case-insensitive one.
        installLaunchableApp("org.example.zoom", "Zoom");
        installLaunchableApp("org.example.apple", "apple");

        SBGA_SplashScreenActivity splash = Robolectric.buildActivity(SBGA_SplashScreenActivity.class).setup().get();
        // Moves the main looper's clock 3 seconds ahead, so delayed posts such as the splash timer
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = null;
        // The app list is built on a background thread, which may finish after the timer.
        for (int i = 0; i < 500 && next == null; i++) {
            // Up to 500 polls of 2 ms, about a second in all, giving the real background thread
            // time to finish and then running what it posted to the main thread.
            Thread.sleep(2);
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // If nothing started within the polls, next is still null and this throws
        // NullPointerException instead of failing an assertion.
        System.out.println("Screen reached: " + next.getComponent().getClassName());
        assertEquals(SBGA_AccessibilityPermissionSetUp.class.getName(), next.getComponent().getClassName());
        assertEquals(2, SBGA_AppUtil.commonAppsList.size());
        assertEquals("Zoom", SBGA_AppUtil.commonAppsList.get(0).getAppName());
        assertFalse(SBGA_AppUtil.commonAppsList.contains(null));
    }

    @Test
    public void splashResumedTwiceStillWaitsForAppList() {
        List<Runnable> listTask = new ArrayList<>();
        // AsyncTasks started while this is set are added to listTask instead of run, so the app
        // list stays unbuilt.
        ShadowPausedAsyncTask.overrideExecutor(listTask::add);
        ActivityController<SBGA_SplashScreenActivity> splash = Robolectric.buildActivity(SBGA_SplashScreenActivity.class).setup();
        // Reset right after setup, so only tasks started during setup are held back.
        ShadowPausedAsyncTask.overrideExecutor(null);
        splash.pause().resume();
        // 4 seconds is past the 3 the first test needs, so any timer has fired; no activity may
        // start yet because the list task has not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // The held task runs on the test thread; the idle then runs what it posted to the main
        // looper.
        listTask.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SBGA_AccessibilityPermissionSetUp.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Registers a package with a MAIN/LAUNCHER activity named packageName + ".Main", labelled with
     * label and given a red icon drawable.
     */
    static void installLaunchableApp(String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.requestedPermissions = new String[]{"android.permission.INTERNET"};
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.name = label;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.icon = android.R.drawable.ic_dialog_info;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.RED));
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        // addIntentFilterForActivity needs the activity to be registered already, so this call
        // comes first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }
}
