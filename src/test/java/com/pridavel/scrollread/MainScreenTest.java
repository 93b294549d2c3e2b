/*
 * Robolectric tests drive the app's screens through their main flows: the permission set-up, the
 * one-time instruction pages, the service switch, the rate and exit dialogs, the menu, click
 * debouncing and returns from overlay settings. Tests share the app's preference file, the
 * accessibility entry in Settings.Secure, the shadow overlay-permission flag and the main looper's
 * clock. Helpers at the end wrap looper idling, dialog clicks and started-intent checks. Most taps
 * go through tap(), which first moves the clock two seconds forward so the single-click listener
 * accepts them.
 */
package com.pridavel.scrollread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.pridavel.scrollread.notification.SBGA_NotificationService;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_ExitActivity;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_InstructionActivity;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_MainActivity;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_PrivacyPolicyActivity;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_SettingsActivity;
import com.pridavel.scrollread.sbga_floatigbutton.SBGA_OverlayShowingService;
import com.pridavel.scrollread.sbga_fragments.SBGA_Fragment1;
import com.pridavel.scrollread.sbga_fragments.SBGA_Fragment2;
import com.pridavel.scrollread.sbga_fragments.SBGA_Fragment3;
import com.pridavel.scrollread.sbga_util.SBGA_OnSingleClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Flattened package/class component form, used both as the Settings.Secure value that marks
     * the service as enabled and as the expected extra on the accessibility-settings intent.
     */
    private static final String ACCESSIBILITY =
            "com.pridavel.scrollread/com.pridavel.scrollread.notification.SBGA_NotificationAccessibilityService";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingleClickWindow() throws Exception {
        // Static, so it outlives each test's clock.
        Field last = SBGA_OnSingleClickListener.class.getDeclaredField("mLastClickTime");
        // The field is not public, so reflection must lift access checks before writing it.
        last.setAccessible(true);
        // A time far below any clock reading the looper gives, so the first tap in each test falls
        // outside the 1.5 s window measured in
        // singleClickListenerDropsTapsWithinOneAndAHalfSeconds.
        last.setLong(null, -1_000_000L);
    }

    @Test
    public void permissionSetUpAsksOverlayThenAccessibilityThenOpensMain() {
        ActivityController<SBGA_AccessibilityPermissionSetUp> controller =
                Robolectric.buildActivity(SBGA_AccessibilityPermissionSetUp.class).setup();
        SBGA_AccessibilityPermissionSetUp setUp = controller.get();
        View button = setUp.findViewById(R.id.accessibility_service_btn);
        // Without overlay permission, the tap raises an alert whose positive button opens overlay
        // settings for a result.
        tap(button);
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        IntentForResult overlay = shadowOf(setUp).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(103, overlay.requestCode);

        // With overlay granted, the same button moves on to accessibility; the settings activity
        // and filter give the implicit ACTION_ACCESSIBILITY_SETTINGS intent a matching activity in
        // the shadow package manager.
        ShadowSettings.setCanDrawOverlays(true);
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Screen");
        IntentFilter filter = new IntentFilter(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        tap(button);
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        IntentForResult accessibility = shadowOf(setUp).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibility.intent.getAction());
        assertEquals(ACCESSIBILITY, accessibility.intent.getStringExtra(":settings:fragment_args_key"));
        assertEquals(105, accessibility.requestCode);

        // Queued settings intents are cleared so that next() sees only what the screen starts when
        // it resumes with both permissions granted.
        enableAccessibility();
        shadowOf(setUp).clearNextStartedActivities();
        controller.pause().resume();
        assertScreen(SBGA_MainActivity.class, next(setUp));
        assertTrue(setUp.isFinishing());
    }

    @Test
    public void firstStartShowsInstructionOnceWhichPagesBackToMain() {
        // ONLY_FIRST_TIME is unset here, so main redirects to the instruction screen and finishes;
        // a second main finds the flag stored and starts nothing.
        SBGA_MainActivity first = Robolectric.buildActivity(SBGA_MainActivity.class).setup().get();
        Intent instruction = next(first);
        assertScreen(SBGA_InstructionActivity.class, instruction);
        assertEquals("MainOnlyOneTime", instruction.getStringExtra("INTENT_FROM"));
        assertTrue(first.isFinishing());
        assertNull(next(Robolectric.buildActivity(SBGA_MainActivity.class).setup().get()));

        SBGA_InstructionActivity guide = Robolectric.buildActivity(SBGA_InstructionActivity.class, instruction).setup().get();
        // Each pass finds the one resumed fragment, checks it is the expected page, presses next
        // and idles so the fragment transaction commits.
        for (Class<?> page : new Class<?>[]{SBGA_Fragment1.class, SBGA_Fragment2.class, SBGA_Fragment3.class}) {
            Fragment resumed = null;
            for (Fragment f : guide.getSupportFragmentManager().getFragments()) {
                if (f.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) resumed = f;
            }
            assertEquals(page, resumed.getClass());
            guide.findViewById(R.id.btn_next).performClick();
            idle();
        }
        Intent back = next(guide);
        assertScreen(SBGA_MainActivity.class, back);
        assertEquals("Instruction", back.getStringExtra("FROM"));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void serviceSwitchStartsAndStopsControllerAndNotificationTurnsItOff() {
        // The first click, without overlay permission, raises an alert; its negative button leaves
        // the switch off, stops nothing and sends no floating-view broadcast.
        Switch service = main(null).findViewById(R.id.switch_service_enable);
        service.performClick();
        assertEquals(app.getString(R.string.overlay_permission), alertTitle());
        clickAlert(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(service.isChecked());
        assertNull(shadowOf(app).getNextStoppedService());
        assertNull(lastFloatingViewBroadcast());

        ShadowSettings.setCanDrawOverlays(true);
        enableAccessibility();
        service.performClick();
        assertScreen(SBGA_OverlayShowingService.class, shadowOf(app).getNextStartedService());
        assertEquals("showFloatingView", lastFloatingViewBroadcast());
        assertTrue(prefs().getBoolean("SWITCH_SERVICE_ENABLE", false));

        // The started service is built by hand so its start command runs; that command in turn
        // starts the notification service checked below.
        SBGA_OverlayShowingService overlay = Robolectric.buildService(SBGA_OverlayShowingService.class).create().startCommand(0, 1).get();
        Intent notificationStart = shadowOf(overlay).getNextStartedService();
        assertScreen(SBGA_NotificationService.class, notificationStart);
        SBGA_NotificationService notification = Robolectric.buildService(SBGA_NotificationService.class, notificationStart).create().startCommand(0, 1).get();
        // The foreground notification's PendingIntent is unwrapped to its saved intent, which
        // carries NotiClick set to true.
        Intent tapped = shadowOf(shadowOf(notification).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertTrue(tapped.getBooleanExtra("NotiClick", false));

        service.performClick();
        assertStoppedAndHidden();
        // The switch is turned on again so that opening main from the notification intent is what
        // stops both services and finishes that main.
        service.performClick();
        SBGA_MainActivity fromNotification = main(tapped);
        assertStoppedAndHidden();
        assertTrue(fromNotification.isFinishing());
    }

    @Test
    public void backShowsRateDialogThenExitScreen() {
        // The first back press raises the rate dialog; rate now opens a view intent, raises
        // RATE_COUNT to 2 and dismisses the dialog, so the next back press goes to the exit
        // screen.
        SBGA_MainActivity main = main(null);
        main.onBackPressed();
        rateDialogClick(R.id.rate_now);
        Intent store = next(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.pridavel.scrollread", store.getDataString());
        assertEquals(2, prefs().getInt("RATE_COUNT", 1));
        assertFalse(getLatestDialog().isShowing());

        main.onBackPressed();
        assertScreen(SBGA_ExitActivity.class, next(main));
        // Each exit button is checked on a fresh exit screen, since both must finish it.
        for (int button : new int[]{R.id.btn_exit_yes, R.id.btn_exit_no}) {
            SBGA_ExitActivity exit = Robolectric.buildActivity(SBGA_ExitActivity.class).setup().get();
            exit.findViewById(button).performClick();
            assertTrue(exit.isFinishing());
        }
    }

    @Test
    public void rateDialogComesBackAfterADayUntilNeverIsPressedTwice() {
        // Pressing never once raises NEVER_COUNT to 2 and suppresses the dialog until a day
        // passes. Remind me raises TOTAL_LAUNCH_COUNT. A second never stops the dialog for good,
        // so back goes straight to exit.
        SBGA_MainActivity main = main(null);
        main.onBackPressed();
        rateDialogClick(R.id.never);
        assertEquals(2, prefs().getInt("NEVER_COUNT", 1));
        main.onBackPressed();
        assertScreen(SBGA_ExitActivity.class, next(main));

        dayPassed();
        main.onBackPressed();
        // Null means the back press raised the dialog instead of starting the exit screen.
        assertNull(next(main));
        rateDialogClick(R.id.remindme);
        assertEquals(2, prefs().getInt("TOTAL_LAUNCH_COUNT", 1));
        dayPassed();
        main.onBackPressed();
        rateDialogClick(R.id.never);
        dayPassed();
        main.onBackPressed();
        // The latest dialog is the one dismissed by the second never, so no new rate dialog was
        // shown.
        assertFalse(getLatestDialog().isShowing());
        assertScreen(SBGA_ExitActivity.class, next(main));
    }

    @Test
    public void menuOpensShareHelpPrivacyAndSettings() {
        SBGA_MainActivity main = main(null);
        shadowOf(main).clickMenuItem(R.id.action_invite);
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent under EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        shadowOf(main).clickMenuItem(R.id.action_help);
        Intent help = next(main);
        assertScreen(SBGA_InstructionActivity.class, help);
        assertEquals("MainMultipleTime", help.getStringExtra("INTENT_FROM"));

        shadowOf(main).clickMenuItem(R.id.privacy_policy);
        Intent privacy = next(main);
        assertScreen(SBGA_PrivacyPolicyActivity.class, privacy);
        SBGA_PrivacyPolicyActivity policy = Robolectric.buildActivity(SBGA_PrivacyPolicyActivity.class, privacy).setup().get();
        policy.onBackPressed();
        Intent back = next(policy);
        assertScreen(SBGA_MainActivity.class, back);
        assertEquals("PrivacyPolicy", back.getStringExtra("FROM"));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertScreen(SBGA_SettingsActivity.class, next(main));
    }

    @Test
    public void singleClickListenerDropsTapsWithinOneAndAHalfSeconds() {
        // The first tap waits 2 s and shows one dialog. An immediate click and one 1400 ms later
        // are both dropped; 200 ms more makes 1600 ms, past the 1.5 s window, so a second dialog
        // appears.
        View button = Robolectric.buildActivity(SBGA_AccessibilityPermissionSetUp.class).setup().get()
                .findViewById(R.id.accessibility_service_btn);
        tap(button);
        button.performClick();
        idleFor(1400);
        button.performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        idleFor(200);
        button.performClick();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void returnFromOverlaySettingsGoesOnOnlyWithGrant() {
        // With accessibility enabled but overlay refused, a cancelled 103 result in main starts no
        // service and leaves the switch off.
        enableAccessibility();
        SBGA_MainActivity refused = main(null);
        refused.onActivityResult(103, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(((Switch) refused.findViewById(R.id.switch_service_enable)).isChecked());

        // Accessibility is cleared and overlay granted, so the set-up screen and main both raise
        // the accessibility alert on result 103, whether it was cancelled or OK.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        ShadowSettings.setCanDrawOverlays(true);
        SBGA_AccessibilityPermissionSetUp setUp = Robolectric.buildActivity(SBGA_AccessibilityPermissionSetUp.class).setup().get();
        SBGA_MainActivity main = main(null);
        setUp.onActivityResult(103, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.accessibility_permission), alertTitle());
        setUp.onActivityResult(103, Activity.RESULT_OK, null);
        idle();
        assertTrue(getLatestAlertDialog().isShowing());
        main.onActivityResult(103, Activity.RESULT_OK, null);
        idle();
        assertTrue(getLatestAlertDialog().isShowing());
    }

    private SharedPreferences prefs() {
        // The preference file the app reads; mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("EasyAutoScrollerForReadingSharePreference", 0);
    }

    private void enableAccessibility() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, ACCESSIBILITY);
    }

    private SBGA_MainActivity main(Intent intent) {
        // Marking the first start as done keeps main from redirecting to the instruction screen;
        // the idle runs work that main posts during setup.
        prefs().edit().putBoolean("ONLY_FIRST_TIME", false).commit();
        SBGA_MainActivity main = Robolectric.buildActivity(SBGA_MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private void assertStoppedAndHidden() {
        // Services must stop in this order, since getNextStoppedService pops them oldest first.
        assertScreen(SBGA_OverlayShowingService.class, shadowOf(app).getNextStoppedService());
        assertScreen(SBGA_NotificationService.class, shadowOf(app).getNextStoppedService());
        assertEquals("hideFloatingView", lastFloatingViewBroadcast());
        assertFalse(prefs().getBoolean("SWITCH_SERVICE_ENABLE", true));
    }

    private String lastFloatingViewBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from the newest broadcast so the latest show or hide wins; returns null when none
        // was sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.pridavel.forreader.UPDATE_FLOATING_VIEW".equals(sent.get(i).getAction())) {
                return sent.get(i).getStringExtra("FLOATING_VIEW_HIDE_OR_SHOW");
            }
        }
        return null;
    }

    private void dayPassed() {
        // Moves the stored launch time back by 86,400,000 ms, one day, instead of advancing the
        // clock; when no time is stored it starts from 0.
        prefs().edit().putLong("LAUNCH_DATE_TIME", prefs().getLong("LAUNCH_DATE_TIME", 0) - 86_400_000L).commit();
    }

    private static void rateDialogClick(int id) {
        // Fails early if no dialog is showing, so a missing dialog is not reported as a null view.
        assertTrue(getLatestDialog().isShowing());
        getLatestDialog().findViewById(id).performClick();
    }

    private static void assertScreen(Class<?> expected, Intent intent) {
        // Compares only the component class name; an intent without a component throws here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private static Intent next(Activity activity) {
        // Pops the oldest started intent not yet read, or null when there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String alertTitle() {
        return shadowOf(getLatestAlertDialog()).getTitle().toString();
    }

    private static void clickAlert(int which) {
        getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    private static void tap(View view) {
        // Two seconds clears the 1.5 s single-click window left by any earlier tap.
        idleFor(2000);
        view.performClick();
        idle();
    }

    private static void idleFor(long millis) {
        // Advances the paused looper clock and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void idle() {
        // Runs tasks already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
