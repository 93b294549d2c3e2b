/*
 * Robolectric tests that drive real activities end to end. Each test builds a screen, clicks
 * views, and follows the next started intent into the next screen through start. Results are
 * checked in the shared preferences file opened in setUp and in SBGA_StorageUtils. Work that
 * completes later is awaited with idle or waitFor before asserting.
 */
package com.pridavel.scrollread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flask.colorpicker.ColorPickerView;
import com.pridavel.scrollread.models.SBGA_DeviceApplicationsModel;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_AppsListActivity;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_InstructionActivity;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_MainActivity;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_SettingsActivity;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_SplashScreenActivity;
import com.pridavel.scrollread.sbga_util.SBGA_AppUtil;
import com.pridavel.scrollread.sbga_util.SBGA_StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Choosing apps (apps list, storage, main preview) and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AppsAndSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = app.getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE);
        // commit rather than apply, so the value is written before any activity in the test reads
        // it.
        prefs.edit().putBoolean("ONLY_FIRST_TIME", false).commit();
    }

    @Test
    public void appsListTogglesSelectionAndMainShowsIt() {
        for (char c = 'A'; c <= 'F'; c++) {
            // The StartTest helper registers six launchable packages, A to F, for the splash to
            // find.
            StartTest.installLaunchableApp("org.example." + c, "App" + c);
        }
        Robolectric.buildActivity(SBGA_SplashScreenActivity.class).setup();
        // Polls until the splash has put all six apps in the shared list, whichever thread does
        // the work.
        waitFor(() -> SBGA_AppUtil.commonAppsList.size() == 6);

        SBGA_MainActivity main = Robolectric.buildActivity(SBGA_MainActivity.class).setup().get();
        main.findViewById(R.id.add_apps_btn).performClick();
        // start builds the list screen from the exact intent main fired, so whatever extras main
        // put on it reach the screen.
        RecyclerView list = start(main, SBGA_AppsListActivity.class).findViewById(R.id.recycler_all_apps);
        assertEquals(6, list.getAdapter().getItemCount());

        View row = row(list, 0);
        // A tap on the row body toggles three things: the switch image, the boolean preference
        // keyed by package name, and the stored list. Only the stored list changes after a delay.
        row.findViewById(R.id.linear_main).performClick();
        assertEquals(R.drawable.white_switch_on, resId(row.findViewById(R.id.img_selector)));
        assertTrue(prefs.getBoolean("org.example.A", false));
        waitFor(() -> storedApps().size() == 1);
        assertEquals("org.example.A", storedApps().get(0).getAppPackageName());
        row.findViewById(R.id.linear_main).performClick();
        assertEquals(R.drawable.white_switch_off, resId(row.findViewById(R.id.img_selector)));
        assertFalse(prefs.getBoolean("org.example.A", true));
        waitFor(() -> storedApps().isEmpty());

        for (int i = 0; i < 6; i++) {
            row(list, i).findViewById(R.id.linear_main).performClick();
            // The lambda cannot capture the changing loop variable, so the expected count n = i +
            // 1 is copied to a local. Waiting on it lets each store finish before the next tap.
            int n = i + 1;
            waitFor(() -> storedApps().size() == n);
        }
        ((Activity) list.getContext()).onBackPressed();
        // Back from the list must start a fresh main screen, whose preview is checked next.
        main = (SBGA_MainActivity) start((Activity) list.getContext(), SBGA_MainActivity.class);
        RecyclerView preview = main.findViewById(R.id.recycler_apps_list);
        waitFor(() -> preview.getAdapter() != null);
        // Six apps are stored, but the preview holds five rows.
        assertEquals(5, preview.getAdapter().getItemCount());

        main.findViewById(R.id.see_all_apps).performClick();
        Activity all = start(main, SBGA_AppsListActivity.class);
        assertFalse(all.getIntent().getBooleanExtra("CanSelect", true));
        RecyclerView selected = all.findViewById(R.id.recycler_all_apps);
        // Without CanSelect the screen lists the stored selection, all six, with every switch
        // hidden.
        assertEquals(6, selected.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(View.GONE, row(selected, i).findViewById(R.id.img_selector).getVisibility());
        }
    }

    @Test
    public void settingsThemeAndColoursAreSavedAppliedAndBroadcast() {
        SBGA_MainActivity main = Robolectric.buildActivity(SBGA_MainActivity.class).setup().get();
        // The menu item must start settings; start fails the test if a different activity was
        // started.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SBGA_SettingsActivity settings = (SBGA_SettingsActivity) start(main, SBGA_SettingsActivity.class);

        // Switching on saves ThemeBlack at once. Screens read the theme when built, which is why a
        // new main screen is built to check its background.
        settings.findViewById(R.id.switch_dark_mode).performClick();
        assertEquals("ThemeBlack", prefs.getString("LAST_SELECTED_APP_THEME", null));
        int black = app.getColor(R.color.main_bg_black);
        main = Robolectric.buildActivity(SBGA_MainActivity.class).setup().get();
        assertEquals(black, bg(main.findViewById(R.id.linear_main_layout)));
        SBGA_DeviceApplicationsModel on = model("org.example.B");
        on.setChecked(true);
        // Replaces the shared list directly with one unchecked and one checked model, so the
        // selectable screen has known rows.
        SBGA_AppUtil.commonAppsList = new ArrayList<>(List.of(model("org.example.A"), on));
        Activity list = Robolectric.buildActivity(SBGA_AppsListActivity.class,
                new Intent(app, SBGA_AppsListActivity.class).putExtra("CanSelect", true)).setup().get();
        View off = row(list.findViewById(R.id.recycler_all_apps), 0);
        assertEquals(black, bg(off.findViewById(R.id.linear_main_item_layout)));
        assertEquals(R.drawable.switch_off_for_black, resId(off.findViewById(R.id.img_selector)));
        // As asserted here, a checked row keeps the same on drawable in the dark theme, while the
        // off drawable has a dark variant.
        assertEquals(R.drawable.white_switch_on, resId(row(list.findViewById(R.id.recycler_all_apps), 1).findViewById(R.id.img_selector)));
        Activity guide = Robolectric.buildActivity(SBGA_InstructionActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.view_pager_info)).setCurrentItem(1);
        // Idling after moving to page 1 lets the pager create pages 0 to 2 under its default
        // offscreen limit of one, so both image views exist.
        idle();
        assertEquals(R.drawable.info_2_bar_theme_black, resId(guide.findViewById(R.id.image_info_2)));
        assertEquals(R.drawable.info_3_bar_theme_black, resId(guide.findViewById(R.id.image_info_3)));
        settings.findViewById(R.id.switch_dark_mode).performClick();
        assertEquals("ThemeWhite", prefs.getString("LAST_SELECTED_APP_THEME", null));

        // The broadcast count before the cancelled pick is the baseline for proving that nothing
        // was sent.
        int sent = shadowOf(app).getBroadcastIntents().size();
        pick(settings, R.id.linear_icon_color, "#FF445566", DialogInterface.BUTTON_NEGATIVE);
        // The negative button must neither save nor broadcast the typed colour.
        assertFalse(prefs.contains("LAST_SELECTED_ICON_COLOR"));
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());

        pick(settings, R.id.linear_bg_color, "#FF112233", DialogInterface.BUTTON_POSITIVE);
        assertColourApplied(settings, "Background", 0xFF112233, R.id.img_bg_color);
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN),
                ((ImageView) settings.findViewById(R.id.img_bg_color_picker)).getColorFilter());
        pick(settings, R.id.linear_icon_color, "#FFEEDDCC", DialogInterface.BUTTON_POSITIVE);
        assertColourApplied(settings, "Icon", 0xFFEEDDCC, R.id.img_icon_color);

        settings.onBackPressed();
        // Back from settings must start a new main screen tagged FROM "Settings".
        assertEquals("Settings", start(settings, SBGA_MainActivity.class).getIntent().getStringExtra("FROM"));
    }

    @Test
    public void storageTogglesByPackageDropsUninstalledAndReadsNullAsEmpty() {
        SBGA_StorageUtils storage = SBGA_StorageUtils.getInstance();
        StartTest.installLaunchableApp("org.example.A", "AppA");
        // storeApplication toggles by package name, so storing an equal model a second time
        // removes it.
        storage.storeApplication(model("org.example.A"));
        storage.storeApplication(model("org.example.gone"));
        assertEquals(2, storage.getApps().size());
        assertTrue(storage.isApp(model("org.example.gone")));
        storage.storeApplication(model("org.example.gone"));
        assertEquals(1, storage.getApps().size());
        assertFalse(storage.isApp(model("org.example.gone")));
        storage.storeApplication(model("org.example.gone"));
        // getAllApps returns only installed packages and also drops the uninstalled one from
        // storage, as the count of 1 below shows.
        List<SBGA_DeviceApplicationsModel> installed = storage.getAllApps();
        assertEquals(1, installed.size());
        assertEquals("org.example.A", installed.get(0).getAppPackageName());
        assertEquals(1, storage.getApps().size());

        // A stored list that holds only null reads as empty from both getters.
        prefs.edit().putString("KEY_SELECTED_APPLICATIONS", "[null]").commit();
        assertTrue(storage.getApps().isEmpty());
        assertTrue(storage.getAllApps().isEmpty());
    }

    @Test
    public void savedColourPicksPickerGlyphAtThreshold() {
        // These two values are adjacent ints. The background, at the lower one, gets a white glyph
        // and the icon, one higher, a black one, which pins where the choice flips.
        prefs.edit().putInt("LAST_SELECTED_BACKGROUND_COLOR", -10000000)
                .putInt("LAST_SELECTED_ICON_COLOR", -9999999).commit();
        Activity settings = Robolectric.buildActivity(SBGA_SettingsActivity.class).setup().get();
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN),
                ((ImageView) settings.findViewById(R.id.img_bg_color_picker)).getColorFilter());
        assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN),
                ((ImageView) settings.findViewById(R.id.img_icon_color_picker)).getColorFilter());
    }

    private void assertColourApplied(Activity settings, String target, int colour, int swatch) {
        // The key is built from the target, so "Background" becomes
        // LAST_SELECTED_BACKGROUND_COLOR.
        assertEquals(colour, prefs.getInt("LAST_SELECTED_" + target.toUpperCase() + "_COLOR", 0));
        GradientDrawable drawable = (GradientDrawable) settings.findViewById(swatch).getBackground();
        assertEquals(colour, drawable.getColor().getDefaultColor());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, so this must be called right after the pick
        // it verifies.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.pridavel.forreader.UPDATE_FLOATING_VIEW", last.getAction());
        assertEquals(target, last.getStringExtra("COLOR_FROM_BG_OR_ICON"));
        assertEquals(colour, last.getIntExtra("SELECTED_COLOR_CODE", 0));
    }

    private static void pick(Activity settings, int row, String hex, int button) {
        settings.findViewById(row).performClick();
        idle();
        // Idling first lets the click's dialog appear, so the latest dialog is the picker just
        // opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        // Requires exactly one picker view and one text field in the whole dialog tree, so the
        // typed hex cannot land in the wrong field.
        assertEquals(1, views.stream().filter(v -> v instanceof ColorPickerView).count());
        List<View> fields = views.stream().filter(v -> v instanceof EditText).toList();
        assertEquals(1, fields.size());
        ((EditText) fields.get(0)).setText(hex);
        dialog.getButton(button).performClick();
        // Idling again runs the button's handlers and any posted work before the caller asserts.
        idle();
    }

    private static void collect(View view, List<View> out) {
        // Pre-order and depth-first: each view is added before its children.
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static Activity start(Activity from, Class<? extends Activity> expected) {
        // Takes the next started intent off the queue, so each call consumes one start; checking
        // the class name catches a wrong destination.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from that intent hands its extras to the new activity.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        idle();
        // Idling first lets the list lay out; the view holder is null for a position that is not
        // laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int resId(ImageView view) {
        // Reads the resource id Robolectric recorded when the drawable was loaded, to tell which
        // drawable an image shows.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int bg(View view) {
        // The view's background must be a plain ColorDrawable, or this cast throws.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static SBGA_DeviceApplicationsModel model(String pkg) {
        SBGA_DeviceApplicationsModel model = new SBGA_DeviceApplicationsModel();
        model.setAppPackageName(pkg);
        model.setAppName(pkg);
        return model;
    }

    private static List<SBGA_DeviceApplicationsModel> storedApps() {
        return SBGA_StorageUtils.getInstance().getApps();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds, each advancing the main looper 10 ms and sleeping 2 ms to give other
        // threads time, which allows at most about 5 s of looper time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The final check sits outside the loop, so a condition still false after 500 rounds fails
        // here.
        assertTrue(condition.getAsBoolean());
    }
}
