/*
 * Robolectric tests for the accessibility service that owns the floating controller window: how it
 * is shown and hidden by broadcasts and per-app selection, how its buttons scroll by dispatched
 * gestures or node actions, how continuous scrolling stops, how close shuts things down, and how
 * colours, the speed bar, stroke splitting and drag snapping behave. connect() must run first,
 * since it stores the service every other helper reads. The controller is found among the shadow
 * window manager's views: its first child is the button row and its third holds the speed
 * controls. Helpers idle the paused main looper so posted work and broadcasts take effect.
 */
package com.pridavel.scrollread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.GestureDescription;
import android.accessibilityservice.GestureDescription.StrokeDescription;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import com.devs.vectorchildfinder.VectorDrawableCompat;
import com.pridavel.scrollread.notification.SBGA_NotificationAccessibilityService;
import com.pridavel.scrollread.notification.SBGA_NotificationService;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_MainActivity;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_SettingsActivity;
import com.pridavel.scrollread.sbga_floatigbutton.SBGA_OverlayShowingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService.GestureDispatch;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

/** The accessibility service's floating controller: showing, scrolling, recolouring, dragging. */
@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {

    /**
     * Indices into the controller's button row; index 0 has no name, but the recolour test covers
     * indices 0 to 8.
     */
    private static final int TO_TOP = 1, UP = 2, PAGE_UP = 3, MOVE = 4, PAGE_DOWN = 5, DOWN = 6, TO_BOTTOM = 7,
            CLOSE = 8;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            app.getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE);
    /**
     * Set by connect(); every other helper dereferences it.
     */
    private SBGA_NotificationAccessibilityService service;

    @Test
    public void connectOpensMainAndBroadcastsShowAndHideController() {
        // Connecting starts main with FLAG_ACTIVITY_NEW_TASK, which a start from a non-activity
        // context needs, and adds no window until main broadcasts show.
        connect();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(SBGA_MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(windows().isEmpty());

        fromMain("showFloatingView");
        assertEquals(View.VISIBLE, controller().getVisibility());
        fromMain("hideFloatingView");
        assertEquals(View.GONE, controller().getVisibility());
        fromMain("showFloatingView");
        assertEquals(View.VISIBLE, controller().getVisibility());
    }

    @Test
    public void windowOfSelectedAppShowsControllerAndOfDeselectedHidesIt() {
        // With per-app selection on, visibility follows each package's boolean; the order switches
        // both ways so that show and hide are each proven after the other.
        prefs.edit().putBoolean("SWITCH_SELECTED_APPS_ENABLE", true).putBoolean("org.a", true)
                .putBoolean("org.b", false).putBoolean("org.c", true).commit();
        connect();
        for (String pkg : new String[]{"org.a", "org.b", "org.c", "org.b", "org.a", "org.c"}) {
            event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, pkg);
            assertEquals(pkg, pkg.equals("org.b") ? View.GONE : View.VISIBLE, controller().getVisibility());
        }
    }

    @Test
    public void controllerButtonsScrollOnlyScrollableContent() {
        // The scroll event from org.a sets the target list; a later notification event from org.n
        // leaves it in place.
        AccessibilityNodeInfo list = showWithScrollableList();
        event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "org.n");
        click(DOWN);
        assertSwipe(gesture(0), 0, 10200);
        // Completing the first 10200 ms swipe makes the service dispatch another, so downward
        // scrolling continues until stopped.
        gestures().get(0).callback().onCompleted(gesture(0));
        assertSwipe(gesture(1), 0, 10200);
        click(UP);
        assertSwipe(gesture(2), 470, 10200);
        // The first speed control pauses: 30 s pass with no new gesture; a second click resumes
        // with the last direction, up.
        click(speed(0));
        idle(Duration.ofSeconds(30));
        assertEquals(3, gestures().size());
        click(speed(0));
        assertSwipe(gesture(3), 470, 10200);

        // Page buttons perform scroll actions on the node rather than dispatching gestures.
        click(PAGE_DOWN);
        click(PAGE_UP);
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD,
                AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD), shadowOf(list).getPerformedActions());

        assertBurst(TO_TOP, 470);
        assertBurst(TO_BOTTOM, 0);

        int sent = gestures().size();
        // After a click event no button sends a gesture or node action, even after 30 s.
        event(AccessibilityEvent.TYPE_VIEW_CLICKED, "org.a");
        for (int b : new int[]{TO_TOP, UP, PAGE_UP, PAGE_DOWN, DOWN, TO_BOTTOM}) {
            click(b);
        }
        idle(Duration.ofSeconds(30));
        assertEquals(sent, gestures().size());
        assertEquals(2, shadowOf(list).getPerformedActions().size());
    }

    @Test
    public void pausingOrClosingEndsContinuousScroll() {
        showWithScrollableList();
        // Each stop control ends a running down scroll: completing the last gesture afterwards
        // must not dispatch another.
        for (View stop : new View[]{speed(0), speed(2), button(CLOSE)}) {
            click(DOWN);
            click(stop);
            int sent = gestures().size();
            gestures().get(sent - 1).callback().onCompleted(gesture(sent - 1));
            assertEquals(sent, gestures().size());
        }
    }

    @Test
    public void closeHidesControllerStopsServicesAndUnchecksMainSwitch() {
        // Main is built from the intent the service starts, with both permissions granted, so its
        // switch starts checked and can be seen unchecked after close.
        prefs.edit().putBoolean("ONLY_FIRST_TIME", false).commit();
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.pridavel.scrollread/" + SBGA_NotificationAccessibilityService.class.getName());
        connect();
        SBGA_MainActivity main = Robolectric.buildActivity(SBGA_MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle(Duration.ZERO);
        Switch serviceSwitch = main.findViewById(R.id.switch_service_enable);
        assertTrue(serviceSwitch.isChecked());
        assertEquals(View.VISIBLE, controller().getVisibility());

        click(CLOSE);
        assertEquals(View.GONE, controller().getVisibility());
        assertFalse(prefs.getBoolean("SWITCH_SERVICE_ENABLE", true));
        for (Class<?> c : new Class<?>[]{SBGA_NotificationService.class, SBGA_OverlayShowingService.class}) {
            assertEquals(c.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
        // Close also sends this broadcast in addition to stopping the notification and overlay
        // services.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().equals("TOGGLE_BCST_RECVR")));
        assertFalse(serviceSwitch.isChecked());
    }

    @Test
    public void settingsBroadcastRecoloursButtonsAndBackground() throws Exception {
        connect();
        fromMain("showFloatingView");
        // Pairs of broadcast colour and expected foreground colour; the last two sit side by side
        // where the expected foreground switches from white to black.
        int[][] colours = {{0xFF000080, Color.WHITE}, {-10000000, Color.WHITE}, {-9999999, Color.BLACK}};
        for (int[] c : colours) {
            broadcast(SBGA_SettingsActivity.class, "COLOR_FROM_BG_OR_ICON", "Icon", c[0]);
            for (int b = 0; b < 9; b++) {
                ImageView button = button(b);
                assertEquals(c[0], (int) fill(button, "bg_layer"));
                int n = 1;
                // Counts upper layers until findPath returns null; n > 1 requires each button to
                // have at least one.
                for (; fill(button, "upper_layer" + n) != null; n++) {
                    assertEquals(b + "/" + n, c[1], (int) fill(button, "upper_layer" + n));
                }
                assertTrue(n > 1);
            }
        }
        broadcast(SBGA_SettingsActivity.class, "COLOR_FROM_BG_OR_ICON", "Background", 0xFF336699);
        // A background colour tints the button row's background with an SRC_IN filter.
        assertEquals(new PorterDuffColorFilter(0xFF336699, PorterDuff.Mode.SRC_IN),
                ((ViewGroup) controller().getChildAt(0)).getBackground().getColorFilter());
    }

    @Test
    public void userDragOfSpeedBarAloneSetsSwipeDuration() {
        showWithScrollableList();
        click(DOWN);
        SeekBar bar = (SeekBar) speed(1);
        // A touch a quarter of the way down the bar must land progress between 100 and 196;
        // duration is (196 - p + 4) * 100, so p = 150 gives 5000 ms.
        float y = bar.getHeight() / 4f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
        }
        int p = bar.getProgress(), ms = (196 - p + 4) * 100;
        assertTrue(p > 100 && p < 196);
        assertEquals(ms, prefs.getInt("DURATION_MILLI_SECOND", 0));
        // A programmatic setProgress is not a user drag, so the stored duration stays the same.
        bar.setProgress(10);
        assertEquals(ms, prefs.getInt("DURATION_MILLI_SECOND", 0));
        click(speed(0));
        assertSwipe(gesture(gestures().size() - 1), 0, ms);
    }

    @Test
    public void createScrollOverlapsStrokesWithinMaxGestureDuration() {
        connect();
        // Durations of 1 and 200 ms give one stroke. 10200 ms gives five overlapping strokes,
        // starting 10000 ms then 8360 and 9180 ms apart, the second lasting 10400 ms; 400 ms gives
        // ten.
        assertEquals(1, swipe(1).getStrokeCount());
        assertEquals(1, swipe(200).getStrokeCount());
        GestureDescription g = swipe(10200);
        long[][] strokes = {{0, 10200}, {10000, 10400}, {18360, 10200}, {27540, 10200}, {36720, 10200}};
        assertEquals(strokes.length, g.getStrokeCount());
        for (int i = 0; i < strokes.length; i++) {
            assertArrayEquals(strokes[i], new long[]{g.getStroke(i).getStartTime(), g.getStroke(i).getDuration()});
        }
        assertEquals(10, swipe(400).getStrokeCount());
        // Every duration the speed bar can give, from 400 to 20000 ms in 100 ms steps, must build
        // without the builder's IllegalStateException for too many strokes or too long a gesture.
        for (int d = 400; d <= 20000; d += 100) {
            try {
                swipe(d);
            } catch (IllegalStateException e) {
                throw new AssertionError("speed bar duration " + d, e);
            }
        }
    }

    @Test
    public void droppedControllerSlidesToNearerEdge() throws Exception {
        connect();
        fromMain("showFloatingView");
        // Dropped at x 100 after a leftward drag, the controller slides to 0; dropped at 250, it
        // slides to 320.
        drag(345, 100, 0);
        drag(10, 250, 320);
    }

    private GestureDescription swipe(int duration) {
        // Fixed coordinates; only the duration varies between calls.
        return service.createScroll(10, 20, 30, 40, duration);
    }

    private void drag(float fromX, float toX, int edge) throws Exception {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) controller().getLayoutParams();
        View move = button(MOVE);
        // Touches go straight to the service's onTouch; mid-drag the window must not yet sit at
        // the target edge, and the up event must be consumed.
        service.onTouch(move, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        service.onTouch(move, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, 150, 0));
        assertTrue(params.x != edge);
        assertTrue(service.onTouch(move, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 150, 0)));
        // The slide finishes over several passes, so this polls up to a thousand times with 5 ms
        // sleeps before asserting the final x.
        for (int i = 0; i < 1000 && params.x != edge; i++) {
            idle(Duration.ZERO);
            Thread.sleep(5);
        }
        assertEquals(edge, params.x);
    }

    private void assertBurst(int button, float y) {
        int before = gestures().size();
        click(button);
        // The burst must be over within 150 ms: a further second adds nothing, and it holds more
        // than ten one-stroke gestures of 1 ms each toward y.
        idle(Duration.ofMillis(150));
        int after = gestures().size();
        idle(Duration.ofSeconds(1));
        assertEquals(after, gestures().size());
        assertTrue(after - before > 10);
        for (int i = before; i < after; i++) {
            assertEquals(1, gesture(i).getStrokeCount());
            assertSwipe(gesture(i), y, 1);
        }
    }

    private void connect() {
        // The service-enable flag is stored before connecting; gesture dispatch must be allowed so
        // the shadow records gestures.
        prefs.edit().putBoolean("SWITCH_SERVICE_ENABLE", true).commit();
        service = Robolectric.setupService(SBGA_NotificationAccessibilityService.class);
        service.onServiceConnected();
        shadowOf(service).setCanDispatchGestures(true);
    }

    private AccessibilityNodeInfo showWithScrollableList() {
        connect();
        fromMain("showFloatingView");
        // A root with one child offering scroll forward and backward; the scroll event then gives
        // the service this list as its target.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo list = AccessibilityNodeInfo.obtain();
        list.addAction(AccessibilityAction.ACTION_SCROLL_FORWARD);
        list.addAction(AccessibilityAction.ACTION_SCROLL_BACKWARD);
        shadowOf(root).addChild(list);
        shadowOf(service).setRootInActiveWindow(root);
        event(AccessibilityEvent.TYPE_VIEW_SCROLLED, "org.a");
        return list;
    }

    private void fromMain(String action) {
        // Show and hide broadcasts carry no colour, so 0 fills the colour extra.
        broadcast(SBGA_MainActivity.class, "FLOATING_VIEW_HIDE_OR_SHOW", action, 0);
    }

    private void broadcast(Class<?> from, String key, String value, int colour) {
        app.sendBroadcast(new Intent("com.pridavel.forreader.UPDATE_FLOATING_VIEW")
                .putExtra("COME_FROM_WITCH_ACTIVITY", from.getName()).putExtra(key, value)
                .putExtra("SELECTED_COLOR_CODE", colour));
        idle(Duration.ZERO);
    }

    private void event(int type, String pkg) {
        AccessibilityEvent event = new AccessibilityEvent(type);
        event.setPackageName(pkg);
        // Each package gets a class name so events look like a window from that app.
        event.setClassName(pkg + ".Main");
        service.onAccessibilityEvent(event);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private ViewGroup controller() {
        // The controller is the first LinearLayout the service added, or null when none is shown.
        return (ViewGroup) windows().stream().filter(v -> v instanceof LinearLayout).findFirst().orElse(null);
    }

    private ImageView button(int i) {
        return (ImageView) ((ViewGroup) controller().getChildAt(0)).getChildAt(i);
    }

    private View speed(int i) {
        return ((ViewGroup) controller().getChildAt(2)).getChildAt(i);
    }

    private void click(int b) {
        click(button(b));
    }

    private void click(View v) {
        // performClick returns true only when a click listener ran, so a missing listener fails
        // here.
        assertTrue(v.performClick());
        idle(Duration.ofMillis(5));
    }

    private List<GestureDispatch> gestures() {
        return shadowOf(service).getGesturesDispatched();
    }

    private GestureDescription gesture(int i) {
        return gestures().get(i).description();
    }

    /** First stroke: from the centre (160, 235) to the marker at y over duration ms. */
    private static void assertSwipe(GestureDescription g, float y, long duration) {
        StrokeDescription s = g.getStroke(0);
        assertEquals(0, s.getStartTime());
        assertEquals(duration, s.getDuration());
        // approximate returns (fraction, x, y) triples, so indices 1-2 and 4-5 are the start and
        // end points of a straight path.
        float[] p = s.getPath().approximate(1f);
        assertArrayEquals(new float[]{160, 235, 160, y}, new float[]{p[1], p[2], p[4], p[5]}, 0f);
    }

    private static Integer fill(ImageView view, String name) throws Exception {
        // findPath is not public, so it is reached by reflection; a layer name not in the drawable
        // gives null.
        Method find = VectorDrawableCompat.class.getDeclaredMethod("findPath", String.class);
        find.setAccessible(true);
        Object path = find.invoke(view.getDrawable(), name);
        return path == null ? null : ((VectorDrawableCompat.VFullPath) path).getFillColor();
    }

    private static void idle(Duration d) {
        // Advances the paused main looper clock by d and runs all tasks due by then.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}
