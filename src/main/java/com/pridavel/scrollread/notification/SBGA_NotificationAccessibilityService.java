/*
 * Runs an accessibility service that puts a draggable floating controller over other apps and
 * scrolls the app in front, either by dispatching swipe gestures or by asking a scrollable node to
 * scroll. Window and scroll events keep isScrollView current, and every scroll button needs it;
 * with the selected-apps switch on, the same events show or hide the overlay for each app
 * according to the shared preferences. The controller, two 1-pixel markers whose centers give the
 * swipe endpoints, and a corner probe window are built together in addViews once the service
 * switch is on. Continuous scrolling is a chain: a button dispatches one gesture built by
 * createScroll, and the gesture callback dispatches the next until RUNNING_SCROLL is cleared or
 * playback is paused, with each swipe's length taken from the speed seek bar. Broadcasts from the
 * app's settings and main screens recolor, show or hide the overlay, and a configuration broadcast
 * repositions it after rotation.
 */
package com.pridavel.scrollread.notification;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.GestureDescription;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.pridavel.scrollread.R;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_MainActivity;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_SettingsActivity;
import com.pridavel.scrollread.sbga_floatigbutton.SBGA_OverlayShowingService;
import com.pridavel.scrollread.sbga_util.SBGA_AppUtil;
import com.pridavel.scrollread.sbga_view.SBGA_VerticalSeekBar;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@SuppressLint("NewApi")
public class SBGA_NotificationAccessibilityService extends AccessibilityService implements View.OnTouchListener {

    /**
     * Longest duration the platform accepts for one gesture; createScroll uses it to work out how
     * many repeat strokes fit into a single gesture.
     */
    private final long MAX_DURATION = GestureDescription.getMaxGestureDuration();
    /**
     * Item range reported by the last TYPE_VIEW_SCROLLED event.
     */
    private int fromIndex = 0;
    private int toIndex = 0;

    /**
     * True once a drag of the move button has shifted the overlay; onTouch uses it to tell a drag
     * from a tap, and ACTION_UP slides to an edge only when it is set.
     */
    private boolean moving;
    private WindowManager windowManager;
    private LinearLayout.LayoutParams imgParam, buttonViewParam;

    /**
     * Screen size in pixels, taken in onServiceConnected and refreshed by the orientation
     * receiver; it places the controller and the markers and bounds the right-edge slide.
     */
    private int mWidth, mHeight;
    private int originalXPos;
    private int originalYPos;
    /**
     * Gap from the finger to the overlay's top-left corner at ACTION_DOWN, added to each raw move
     * position so the grip point stays under the finger.
     */
    private float offsetX;
    private float offsetY;
    private WindowManager.LayoutParams mainCenterIconParams;
    /**
     * Distance used to place the markers around the screen center in the portrait branch of the
     * orientation receiver.
     */
    private int difference;
    private SharedPreferences preferences;
    private AccessibilityNodeInfo node;
    /**
     * Side in pixels of each marker window; at 1, half of it is 0 in integer math, so a marker's
     * center point equals its layout position.
     */
    private int imageSize = 1;
    private int mainLayoutWidth;
    private int mainLayoutHeight;
    private int imgViewWidth;
    private int imgViewHeight;
    private int imgPadding;
    // FLOATING ICONS AND BUTTONS
    private ImageView imgLandscapeButton;
    private ImageView imgToTopButton;
    private ImageView imgPageUpScrollButton;
    private ImageView imgScreenPageUpButton;
    private ImageView imgMoveButton;
    private ImageView imgScreenPageDownButton;
    private ImageView imgPageDownScrollButton;
    private ImageView imgToBottomButton;
    private ImageView imgCloseControllerButton;
    private ImageView imgPlayPauseButton;
    private ImageView imgCloseSpeedButton;
    private LinearLayout mainLayout;
    private LinearLayout controllerLayout, blankLayout, speedLayout;
    private CountDownTimer timer;
    /** The slide to an edge after the last drop; a new touch stops it. */
    private Thread slideThread;
    /**
     * Empty overlay window pinned at (0, 0); its on-screen position gives the offset between
     * screen coordinates and overlay window coordinates during a drag.
     */
    private FrameLayout topLeftView;
    private boolean viewHide = true;
    /**
     * When true, each completed gesture makes callback dispatch the next; the page-by-page and
     * jump buttons clear it so the chain ends after the swipe in progress.
     */
    private boolean RUNNING_SCROLL;
    /**
     * Direction the callback chain keeps: true swipes from the center toward the bottom marker,
     * false toward the top marker.
     */
    private boolean IS_SCROLL_UP = false;
    /**
     * Direction chosen by the last page-up or page-down style button, read when play resumes after
     * a pause.
     */
    private boolean pageUpButton;
    /**
     * Replaced by a new bar of the other orientation each time the layout button is pressed;
     * ImageDetails.setColor tints whichever bar is current.
     */
    private SeekBar speedSeekBar;
    private int LAYOUT_FLAG;

    /**
     * Set once setServiceInfo has run; onInterrupt clears it so the next connection applies the
     * event filter again.
     */
    private boolean isInit = false;
    /**
     * Whether the front window was seen to scroll or to hold a scrollable node; every scroll
     * button does nothing while it is false.
     */
    private boolean isScrollView = false;
    /**
     * Created as the service is built on the main thread, so runnables posted to it may touch the
     * overlay views.
     */
    private Handler mHandler = new Handler();
    Handler mHandler2 = new Handler();
    /**
     * Layout of the overlay, not of the screen: landscape means the button column and speed column
     * stand side by side; the layout button toggles it.
     */
    private String orientation = "landscape";
    /**
     * The one scheduled scroll task; each button removes the previous one before replacing it, and
     * the periodic tasks repost whatever this field holds.
     */
    private Runnable runnable;
    Runnable runnable2;
    /**
     * True means paused: the callback chain stops and the play/pause button shows the play icon.
     * updateOverlayViewIconColor also sets it, so the overlay starts out paused.
     */
    private boolean playScroll = false;

    private SharedPreferences.Editor editor;

    /**
     * Milliseconds per continuous swipe and the period of the page-by-page tasks; the speed bar
     * sets it between 400 and 20000.
     */
    private long delayMilli = 3000;
    /**
     * Recolorable icons in a fixed order; indexes 9 and 10 are the play/pause button's stop and
     * play icons, and the click handlers rely on those positions.
     */
    private ArrayList<ImageDetails> imageDetails;
    private final HashMap<String, Integer> valueMap = new HashMap<>();
    /**
     * Last icon color, reused whenever the play/pause icon is swapped and repainted.
     */
    int selectedColor;
    /**
     * Speed bar maximum, 196; with the +4 in seekBarListener the delay runs from (0 + 4) * 100 =
     * 400 ms up to (196 + 4) * 100 = 20000 ms.
     */
    private final int seekMax = 200 - 4;
    /**
     * Swipe endpoints in screen pixels: every continuous swipe starts at the center and ends at
     * the up or down marker's center.
     */
    private int centerPointY;
    private int centerPointX;
    private int downPointY;
    private int downPointX;
    private int upPointY;
    private int upPointX;
    private ImageView imageUp, imageDown;
    private WindowManager.LayoutParams paramsDownPoint, paramsUpPoint;

    /**
     * This system broadcast reaches only receivers registered at run time, which is how
     * onServiceConnected registers it.
     */
    private static final String BROADCAST_CONFIG_CHANGED = "android.intent.action.CONFIGURATION_CHANGED";

    /**
     * Repositions the overlay and markers after a configuration change: the controller snaps to
     * whichever side edge is nearer its current position, and the marker points are recomputed
     * from the new display size.
     */
    public BroadcastReceiver OrientationChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, Intent intent) {

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // The overlay may not have been created yet
            if (mainLayout == null) {
                return;
            }

            WindowManager.LayoutParams param = (WindowManager.LayoutParams) mainLayout.getLayoutParams();

            // The overlay's current screen position decides which edge it snaps to, compared
            // against half of the new width.
            int[] loca = new int[2];
            mainLayout.getLocationOnScreen(loca);
            int startx = loca[0];
            int starty = loca[1];
            if (Objects.equals(intent.getAction(), BROADCAST_CONFIG_CHANGED)) {

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    mWidth = display.getWidth();
                    mHeight = display.getHeight();

                    // Example: new width 2340 with the overlay at x = 900 gives 1170 >= 900, so it
                    // snaps to x = 0; at x = 1500 it moves to x = 2340. Only this landscape branch
                    // also moves y, to the new height less imgPadding.
                    if ((mWidth / 2) >= startx) {
                        param.x = 0;
                        param.y = mHeight - imgPadding;
                        windowManager.updateViewLayout(mainLayout, param);
                    } else {
                        param.x = mWidth;
                        param.y = mHeight - imgPadding;
                        windowManager.updateViewLayout(mainLayout, param);
                    }

                    // These marker positions are set first, then twoDoteViewUpdate below replaces
                    // both params objects and recomputes the gesture points from the new size, so
                    // the positions it sets are the ones that last.
                    paramsUpPoint.x = (mWidth / 2);
                    paramsUpPoint.y = (mHeight / 2) - (imgViewWidth);
                    windowManager.updateViewLayout(imageUp, paramsUpPoint);

                    paramsDownPoint.x = (mWidth / 2);
                    paramsDownPoint.y = (mHeight / 2) + (imgViewHeight);
                    windowManager.updateViewLayout(imageDown, paramsDownPoint);

                    twoDoteViewUpdate();
                } else {
                    mWidth = display.getWidth();
                    mHeight = display.getHeight();

                    if ((mWidth / 2) >= startx) {
                        param.x = 0;
                        windowManager.updateViewLayout(mainLayout, param);
                    } else {
                        param.x = mWidth;
                        windowManager.updateViewLayout(mainLayout, param);
                    }

                    paramsUpPoint.x = (mWidth / 2);
                    paramsUpPoint.y = (mHeight / 2) - difference;
                    windowManager.updateViewLayout(imageUp, paramsUpPoint);

                    paramsDownPoint.x = (mWidth / 2);
                    paramsDownPoint.y = (mHeight / 2) + difference;
                    windowManager.updateViewLayout(imageDown, paramsDownPoint);

                    twoDoteViewUpdate();
                }

            }
        }
    };

    /**
     * Handles the app's own update broadcast: from the settings screen it recolors the background
     * or the icons, and from the main screen it shows or hides the overlay, building it first if
     * needed.
     */
    private BroadcastReceiver UpdateFloatingView = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "com.pridavel.forreader.UPDATE_FLOATING_VIEW")) {
                String comeFromWitchActivity = intent.getStringExtra("COME_FROM_WITCH_ACTIVITY");
                // A broadcast without this extra throws NullPointerException here; the same holds
                // for the two extras checked below.
                Objects.requireNonNull(comeFromWitchActivity);
                if (comeFromWitchActivity.equalsIgnoreCase(SBGA_SettingsActivity.class.getName())) {
                    String colorFromBackgroundOrIcon = intent.getStringExtra("COLOR_FROM_BG_OR_ICON");
                    Objects.requireNonNull(colorFromBackgroundOrIcon);
                    if (colorFromBackgroundOrIcon.equalsIgnoreCase("Background")) {
                        // The try drops any exception from recoloring, for example when the
                        // overlay has not been built and controllerLayout is still null.
                        try {
                            updateOverlayViewBackgroundColor(intent.getIntExtra("SELECTED_COLOR_CODE", -1617455209));
                        } catch (Exception ignored) {
                        }
                    } else {
                        selectedColor = intent.getIntExtra("SELECTED_COLOR_CODE", Color.BLACK);
                        updateOverlayViewIconColor(intent.getIntExtra("SELECTED_COLOR_CODE", Color.BLACK));
                    }
                }
                if (comeFromWitchActivity.equalsIgnoreCase(SBGA_MainActivity.class.getName())) {
                    String floatingViewHideOrShow = intent.getStringExtra("FLOATING_VIEW_HIDE_OR_SHOW");
                    Objects.requireNonNull(floatingViewHideOrShow);
                    if (floatingViewHideOrShow.equalsIgnoreCase("showFloatingView")) {
                        if (mainLayout == null) {
                            // addViews builds nothing unless SWITCH_SERVICE_ENABLE is true, and in
                            // that case showOverlayView then does nothing.
                            addViews();
                        }
                        showOverlayView();
                    } else {
                        hideOverlayView();
                    }
                }
            }
        }
    };

    /**
     * Walks the children depth first; any visible, scrollable node below sets isScrollView, and a
     * direct child with that property ends the loop with true.
     */
    private boolean buildChildren(AccessibilityNodeInfo node) {

        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                if ((child != null && child.isVisibleToUser() && child.isScrollable())) {
                    isScrollView = true;
                    return true;
                } else {
                    buildChildren(child);
                }
            }
        }

        return false;
    }

    /**
     * Names the event type for the log line in onAccessibilityEvent; types not listed give
     * "default".
     */
    private String getEventType(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                return "TYPE_VIEW_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                return "TYPE_VIEW_LONG_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                return "TYPE_VIEW_FOCUSED";
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                return "TYPE_VIEW_SELECTED";
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                return "TYPE_NOTIFICATION_STATE_CHANGED";
            case AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_START:
                return "TYPE_TOUCH_EXPLORATION_GESTURE_START";
            case AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_END:
                return "TYPE_TOUCH_EXPLORATION_GESTURE_END";
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                return "TYPE_WINDOW_CONTENT_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                return "TYPE_VIEW_SCROLLED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
                return "TYPE_VIEW_TEXT_CHANGED";
            case AccessibilityEvent.TYPE_WINDOWS_CHANGED:
                return "TYPE_WINDOWS_CHANGED";
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                return "TYPE_WINDOW_STATE_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                return "TYPE_VIEW_HOVER_ENTER";
            case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
                return "TYPE_VIEW_HOVER_EXIT";
            case AccessibilityEvent.TYPE_ANNOUNCEMENT:
                return "TYPE_ANNOUNCEMENT";
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                return "TYPE_VIEW_TEXT_SELECTION_CHANGED";
            default:
                return "default";
        }
    }


    /**
     * Keeps isScrollView current and shows or hides the overlay per app: a scroll event marks the
     * window scrollable, a window-state change searches the new window for a scrollable node, and
     * a notification leaves the flag as it is.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        SBGA_AppUtil.logError("accessibility", "onAccessibilityEvent " + getEventType(event) + "<<<>>>" + event.toString());
        if (event != null) {

            final int eventType = event.getEventType();
            final CharSequence packageName = event.getPackageName();
            final CharSequence className = event.getClassName();

            node = event.getSource();

            if (eventType == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
                fromIndex = event.getFromIndex();
                toIndex = event.getToIndex();
                isScrollView = true;
            } else if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && packageName != null && className != null) {

                // When the event has no source node, the flag keeps its previous value.
                if (node != null) {
                    boolean isScrollNode = findScrollableNodes(node);
                    if (isScrollNode) {
                        isScrollView = true;
                    } else {
                        isScrollView = false;
                    }
                }
                // Per-app showing applies only when both the selected-apps switch and the service
                // switch are on; otherwise window changes neither show nor hide the overlay.
                if (preferences.getBoolean("SWITCH_SELECTED_APPS_ENABLE", false) && preferences.getBoolean("SWITCH_SERVICE_ENABLE", false)) {

                    Map<String, ?> prefsMap = preferences.getAll();
                    // The apps' entries are keyed by package name, true when selected. Only the
                    // entry of the package whose window came up decides; no entry counts as not
                    // selected.
                    if (Boolean.TRUE.equals(prefsMap.get(packageName.toString()))) {
                        if (mainLayout == null) {
                            addViews();
                        }
                        showOverlayView();
                    } else {
                        hideOverlayView();
                    }
                    // This app's own windows always show the overlay, even when the app is not
                    // among the selected ones, overriding the hide just above.
                    if (packageName.toString().equalsIgnoreCase(getPackageName())) {
                        if (mainLayout == null) {
                            addViews();
                        }
                        showOverlayView();
                    }
                }

            } else if (eventType != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                // A notification says nothing of the window in front, so it leaves the flag.
                isScrollView = false;
            }

        }

    }

    /**
     * Breadth-first search from root for a node offering scroll forward or backward, returning
     * true at the first one. Below Lollipop no node can match, so the whole tree is visited and
     * false returned.
     */
    private boolean findScrollableNodes(AccessibilityNodeInfo root) {

        ArrayDeque<AccessibilityNodeInfo> deque = new ArrayDeque<>();
        deque.add(root);
        while (!deque.isEmpty()) {

            AccessibilityNodeInfo node = deque.removeFirst();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (node.getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD) || node.getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD)) {
                    return true;
                }
            }

            // Null children are skipped so removeFirst never hands back null.
            for (int i = 0; i < node.getChildCount(); i++) {
                if (node.getChild(i) != null)
                    deque.addLast(node.getChild(i));
            }

        }

        return false;
    }

    /**
     * Same breadth-first search, returning the shallowest scroll-capable node in level order, or
     * null when root is null or none qualifies; the page-by-page buttons send their scroll action
     * to it.
     */
    private AccessibilityNodeInfo findScrollableNode(AccessibilityNodeInfo root) {
        if (root == null) {
            return null;
        }
        ArrayDeque<AccessibilityNodeInfo> deque = new ArrayDeque<>();
        deque.add(root);
        while (!deque.isEmpty()) {
            AccessibilityNodeInfo node = deque.removeFirst();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (node.getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD) || node.getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD)) {
                    return node;
                }
            }

            for (int i = 0; i < node.getChildCount(); i++) {
                AccessibilityNodeInfo child = node.getChild(i);
                if (child != null)
                    deque.addLast(child);
            }
        }
        return null;
    }


    /*Interface Override Methods Here*/
    @Override
    public void onInterrupt() {
        // Clearing the flag makes the next onServiceConnected apply the service info again.
        isInit = false;
    }

    /**
     * Runs when the system binds the service: registers both receivers, loads preferences and
     * sizes, sets the swipe delay to 10200 ms, sets the event filter once and opens the main
     * screen. The overlay is not built here; addViews runs later from a broadcast or a window
     * event.
     */
    @Override
    public void onServiceConnected() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pridavel.forreader.UPDATE_FLOATING_VIEW");
        // Only this app's broadcasts reach it: from API 33 it is registered as not exported, and
        // before that a sender must hold this app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(UpdateFloatingView, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(UpdateFloatingView, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        IntentFilter configFilter = new IntentFilter();
        configFilter.addAction(BROADCAST_CONFIG_CHANGED);
        registerReceiver(OrientationChangeBroadcastReceiver, configFilter);

        // Shared by every handler in this class through preferences and editor.
        preferences = getSharedPreferences("EasyAutoScrollerForReadingSharePreference", MODE_PRIVATE);
        this.editor = preferences.edit();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Window type used for every window this service adds.
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        }

        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mWidth = size.x;
        mHeight = size.y;
        // Each size is read in pixels from resources and passed through SBGA_AppUtil.pxToDp; the
        // results are then used as pixel sizes in the layout params.
        mainLayoutWidth = SBGA_AppUtil.pxToDp(this, (int) getResources().getDimension(R.dimen.main_layout_width));
        mainLayoutHeight = SBGA_AppUtil.pxToDp(this, (int) getResources().getDimension(R.dimen.main_layout_height));
        imgViewWidth = SBGA_AppUtil.pxToDp(this, (int) getResources().getDimension(R.dimen.main_overlay_img_width));
        imgViewHeight = SBGA_AppUtil.pxToDp(this, (int) getResources().getDimension(R.dimen.main_overlay_img_height));
        imgPadding = SBGA_AppUtil.pxToDp(this, (int) getResources().getDimension((R.dimen.default_margin)));
        difference = SBGA_AppUtil.pxToDp(this, (int) getResources().getDimension((R.dimen.difference_between_points)));

        // The stored delay is read, then replaced: both the preference and delayMilli become 10200
        // ms, the same value the speed bar's starting progress of 98 gives, (196 - 98 + 4) * 100.
        delayMilli = preferences.getInt("DURATION_MILLI_SECOND", 3000);
        this.editor.putInt("DURATION_MILLI_SECOND", 10200);
        this.editor.apply();
        delayMilli = 10200;

        if (!isInit) {

            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            // Only scroll, notification and window-state events are delivered after this, matching
            // the branches in onAccessibilityEvent.
            info.eventTypes = AccessibilityEvent.TYPE_VIEW_SCROLLED | AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
            info.flags = AccessibilityServiceInfo.DEFAULT;
            // Views marked not important are included, so the breadth-first searches also visit
            // them.
            info.flags |= AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
            info.flags |= AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
            info.flags |= AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
            // Events of one type are delivered no more often than every 100 ms.
            info.notificationTimeout = 100;

            setServiceInfo(info);
            isInit = true;
        }
        startingMainActivity();
    }

    /**
     * Opens SBGA_MainActivity in a new task, which a start from a service requires; the FROM extra
     * carries "SplashScreen" for the activity to read.
     */
    private void startingMainActivity() {
        Intent i = new Intent(this, SBGA_MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("FROM", "SplashScreen");
        startActivity(i);
    }


    /**
     * Prints the odd numbers from 1 to n to standard output, each followed by a space; n = 6
     * prints 1 3 5, and n below 1 prints nothing.
     */
    public static void writeOdds(int n) {
        for (int i = 1; i <= n; i += 2) {
            System.out.print((i) + " ");
        }
    }

    /**
     * Builds every overlay window, but only while SWITCH_SERVICE_ENABLE is on; otherwise
     * mainLayout stays null and the show, hide and destroy paths skip the overlay. Callers test
     * mainLayout first, since a second call would add a second set of windows.
     */
    private void addViews() {
        Log.e("addViews123", "   addViews");

        if (preferences.getBoolean("SWITCH_SERVICE_ENABLE", false)) {
            twoDoteView();
            mainView();
            topLeftView();
        }
    }

    /**
     * Builds the floating controller: a column of nine buttons, a transparent spacer and a speed
     * panel holding play/pause, the seek bar and close, side by side in one horizontal layout. The
     * spacer and speed panel start hidden and the scroll buttons reveal them.
     */
    private void mainView() {

        // A fresh list on each build; the order of adds below fixes the indexes 9 and 10 that the
        // click handlers use.
        imageDetails = new ArrayList<>();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mainLayoutWidth, mainLayoutHeight);

        mainLayout = new LinearLayout(this);
        mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setPadding(5, 0, 5, 0);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setLayoutParams(layoutParams);

        controllerLayout = new LinearLayout(this);
        controllerLayout.setBackgroundResource(R.drawable.round_corner_main_floating_bg);
        controllerLayout.setOrientation(LinearLayout.VERTICAL);
        controllerLayout.setGravity(Gravity.CENTER);
        controllerLayout.setPadding(0, 5, 0, 5);

        buttonViewParam = new LinearLayout.LayoutParams(imgViewWidth, imgViewHeight);
        buttonViewParam.setMargins(10, 5, 10, 5);

        // Landscape Button
        imgLandscapeButton = new ImageView(this);
        imgLandscapeButton.setLayoutParams(buttonViewParam);
        imgLandscapeButton.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        imgLandscapeButton.setImageResource(R.drawable.ic_vertical_horizontal);
        imgLandscapeButton.setOnClickListener(imgLandscapeOnClickListener);

        // To top
        imgToTopButton = new ImageView(this);
        imgToTopButton.setLayoutParams(buttonViewParam);
        imgToTopButton.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        imgToTopButton.setImageResource(R.drawable.ic_page_scroll_top);
        imgToTopButton.setOnClickListener(imgToTopOnClickListener);

        // Page Up Scroll
        imgPageUpScrollButton = new ImageView(this);
        imgPageUpScrollButton.setLayoutParams(buttonViewParam);
        imgPageUpScrollButton.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        imgPageUpScrollButton.setImageResource(R.drawable.ic_continue_scroll_up);
        imgPageUpScrollButton.setOnClickListener(imgPageUpScrollOnClickListener);

        // Screen Page Up
        imgScreenPageUpButton = new ImageView(this);
        imgScreenPageUpButton.setLayoutParams(buttonViewParam);
        imgScreenPageUpButton.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        imgScreenPageUpButton.setImageResource(R.drawable.ic_full_page_scroll_up);
        imgScreenPageUpButton.setOnClickListener(imgScreenPageUpOnClickListener);

        // move button
        imgMoveButton = new ImageView(this);
        imgMoveButton.setLayoutParams(buttonViewParam);
        imgMoveButton.setImageResource(R.drawable.ic_adjust);
        imgMoveButton.setOnClickListener(imgMoveButtonOnClickListener);
        imgMoveButton.setOnTouchListener(this);

        // Screen Page Down
        imgScreenPageDownButton = new ImageView(this);
        imgScreenPageDownButton.setLayoutParams(buttonViewParam);
        imgScreenPageDownButton.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        imgScreenPageDownButton.setImageResource(R.drawable.ic_full_page_scroll_down);
        imgScreenPageDownButton.setOnClickListener(imgScreenPageDownOnClickListener);

        // Page Down Scroll
        imgPageDownScrollButton = new ImageView(this);
        imgPageDownScrollButton.setLayoutParams(buttonViewParam);
        imgPageDownScrollButton.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        imgPageDownScrollButton.setImageResource(R.drawable.ic_continue_scroll_down);
        imgPageDownScrollButton.setOnClickListener(imgPageDownScrollOnClickListener);

        // To Bottom
        imgToBottomButton = new ImageView(this);
        imgToBottomButton.setLayoutParams(buttonViewParam);
        imgToBottomButton.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        imgToBottomButton.setImageResource(R.drawable.ic_page_scroll_end);
        imgToBottomButton.setOnClickListener(imgToBottomOnClickListener);

        // Close Controller Button
        imgCloseControllerButton = new ImageView(this);
        imgCloseControllerButton.setLayoutParams(buttonViewParam);
        imgCloseControllerButton.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        imgCloseControllerButton.setImageResource(R.drawable.ic_cancel);
        imgCloseControllerButton.setOnClickListener(imgControllerCloseOnClickListener);

        controllerLayout.addView(imgLandscapeButton);
        controllerLayout.addView(imgToTopButton);
        controllerLayout.addView(imgPageUpScrollButton);
        controllerLayout.addView(imgScreenPageUpButton);
        controllerLayout.addView(imgMoveButton);
        controllerLayout.addView(imgScreenPageDownButton);
        controllerLayout.addView(imgPageDownScrollButton);
        controllerLayout.addView(imgToBottomButton);
        controllerLayout.addView(imgCloseControllerButton);

        blankLayout = new LinearLayout(this);
        blankLayout.setBackgroundColor(Color.TRANSPARENT);
        blankLayout.setOrientation(LinearLayout.VERTICAL);
        blankLayout.setPadding(5, 5, 5, 5);

        speedLayout = new LinearLayout(this);
        speedLayout.setBackgroundResource(R.drawable.round_corner_main_floating_bg);
        speedLayout.setOrientation(LinearLayout.VERTICAL);
        speedLayout.setGravity(Gravity.CENTER);
        speedLayout.setPadding(0, 5, 0, 5);

        // Play Pause Button
        imgPlayPauseButton = new ImageView(this);
        imgPlayPauseButton.setLayoutParams(buttonViewParam);
        imgPlayPauseButton.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        imgPlayPauseButton.setImageResource(R.drawable.ic_stop);
        imgPlayPauseButton.setOnClickListener(imgSpeedPlayPauseOnClickListener);

        LinearLayout.LayoutParams paramsVertical = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imgViewHeight * 7);
        paramsVertical.setMargins(10, 5, 10, 5);

        speedSeekBar = new SBGA_VerticalSeekBar(this);
        speedSeekBar.setLayoutParams(paramsVertical);
        speedSeekBar.setThumbOffset(10);
        // Progress 98 is set while the maximum is still the default 100, so it is not clamped; it
        // matches the starting 10200 ms delay.
        speedSeekBar.setProgress(seekMax / 2);
        speedSeekBar.setMax(seekMax);
        speedSeekBar.setPadding(10 + imgPadding, imgPadding, 10 + imgPadding, imgPadding);
        // The second setColorFilter replaces the first, so white with SRC_ATOP is what shows until
        // setColor tints the bar.
        speedSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorWhite), android.graphics.PorterDuff.Mode.DST_ATOP);
        speedSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorWhite), android.graphics.PorterDuff.Mode.SRC_ATOP);
        speedSeekBar.setThumb(getResources().getDrawable(R.drawable.seek_drawable_thumb));
        speedSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Close Speed Button
        imgCloseSpeedButton = new ImageView(this);
        imgCloseSpeedButton.setLayoutParams(buttonViewParam);
        imgCloseSpeedButton.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        imgCloseSpeedButton.setImageResource(R.drawable.ic_cancel);
        imgCloseSpeedButton.setOnClickListener(imgSpeedCloseOnClickListener);

        // Read before the color updates below, since the play/pause icon swaps reuse it.
        selectedColor = preferences.getInt("LAST_SELECTED_ICON_COLOR", Color.BLACK);

        imageDetails.add(new ImageDetails(imgLandscapeButton, R.drawable.ic_vertical_horizontal, new ArrayList<>(Arrays.asList("upper_layer1"))));
        imageDetails.add(new ImageDetails(imgToTopButton, R.drawable.ic_page_scroll_top, new ArrayList<>(Arrays.asList("upper_layer1"))));
        imageDetails.add(new ImageDetails(imgPageUpScrollButton, R.drawable.ic_continue_scroll_up, new ArrayList<>(Arrays.asList("upper_layer1", "upper_layer2", "upper_layer3", "upper_layer4"))));
        imageDetails.add(new ImageDetails(imgScreenPageUpButton, R.drawable.ic_full_page_scroll_up, new ArrayList<>(Arrays.asList("upper_layer1"))));
        imageDetails.add(new ImageDetails(imgMoveButton, R.drawable.ic_adjust, new ArrayList<>(Arrays.asList("upper_layer1", "upper_layer2", "upper_layer3", "upper_layer4", "upper_layer5"))));
        imageDetails.add(new ImageDetails(imgScreenPageDownButton, R.drawable.ic_full_page_scroll_down, new ArrayList<>(Arrays.asList("upper_layer1"))));
        imageDetails.add(new ImageDetails(imgPageDownScrollButton, R.drawable.ic_continue_scroll_down, new ArrayList<>(Arrays.asList("upper_layer1", "upper_layer2", "upper_layer3", "upper_layer4"))));
        imageDetails.add(new ImageDetails(imgToBottomButton, R.drawable.ic_page_scroll_end, new ArrayList<>(Arrays.asList("upper_layer1"))));
        imageDetails.add(new ImageDetails(imgCloseControllerButton, R.drawable.ic_cancel, new ArrayList<>(Arrays.asList("upper_layer1"))));
        imageDetails.add(new ImageDetails(imgPlayPauseButton, R.drawable.ic_stop, new ArrayList<>(Arrays.asList("upper_layer1", "upper_layer2"))));
        // Same view as entry 9 but with the play icon; the play/pause handlers pick 9 or 10 to
        // match the icon they have just set.
        imageDetails.add(new ImageDetails(imgPlayPauseButton, R.drawable.ic_play, new ArrayList<>(Arrays.asList("upper_layer1"))));
        imageDetails.add(new ImageDetails(imgCloseSpeedButton, R.drawable.ic_cancel, new ArrayList<>(Arrays.asList("upper_layer1"))));


        // Colors are applied before the panels join mainLayout; the background cast expects the
        // round-corner resources to be GradientDrawables. Applying the icon color also pauses
        // playback by setting playScroll.
        updateOverlayViewBackgroundColor(preferences.getInt("LAST_SELECTED_BACKGROUND_COLOR", -1617455209));
        updateOverlayViewIconColor(preferences.getInt("LAST_SELECTED_ICON_COLOR", Color.BLACK));

        speedLayout.addView(imgPlayPauseButton);
        speedLayout.addView(speedSeekBar);
        speedLayout.addView(imgCloseSpeedButton);

        mainLayout.addView(controllerLayout);
        mainLayout.addView(blankLayout);
        mainLayout.addView(speedLayout);

        blankLayout.setVisibility(View.GONE);
        speedLayout.setVisibility(View.GONE);

        mainCenterIconParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        mainCenterIconParams.gravity = Gravity.START | Gravity.TOP;
        // x = mWidth places the window at the right edge, and y centers the nine-button column:
        // with imgViewHeight 40 and mHeight 2340, y = 1170 - 180 = 990.
        mainCenterIconParams.x = mWidth;
        mainCenterIconParams.y = mHeight / 2 - (buttonViewParam.height * 9) / 2;
        windowManager.addView(mainLayout, mainCenterIconParams);

    }

    /**
     * Adds the two 1 x 1 marker windows and derives the swipe points. The up marker sits at the
     * top center with TOP gravity; the down marker has BOTTOM gravity with y = mHeight. On a 1080
     * x 2340 screen the points are up (540, 0), down (540, 2340) and center (540, 1170).
     */
    private void twoDoteView() {
        imgParam = new LinearLayout.LayoutParams(imageSize, imageSize);

        imageUp = new ImageView(this);
        imageUp.setImageResource(R.drawable.target);
        imageUp.setLayoutParams(imgParam);

        paramsUpPoint = new WindowManager.LayoutParams(imageSize, imageSize, LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        paramsUpPoint.gravity = Gravity.TOP | Gravity.LEFT;
        paramsUpPoint.x = (mWidth / 2) - ((imgParam.width) / 2);
        paramsUpPoint.y = 0;
        windowManager.addView(imageUp, paramsUpPoint);

        imageDown = new ImageView(this);
        imageDown.setImageResource(R.drawable.target);
        imageDown.setLayoutParams(imgParam);

        paramsDownPoint = new WindowManager.LayoutParams(imageSize, imageSize, LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        paramsDownPoint.gravity = Gravity.BOTTOM | Gravity.LEFT;
        paramsDownPoint.x = (mWidth / 2) - ((imgParam.width) / 2);
        paramsDownPoint.y = mHeight;
        windowManager.addView(imageDown, paramsDownPoint);

        // The param's y is used here as a screen coordinate, so the down swipe point lies on the
        // bottom edge of the mHeight-pixel screen.
        downPointX = paramsDownPoint.x + (imgParam.width / 2);
        downPointY = paramsDownPoint.y + (imgParam.height / 2);

        upPointX = paramsUpPoint.x + (imgParam.width / 2);
        upPointY = paramsUpPoint.y + (imgParam.height / 2);

        centerPointX = mWidth / 2;
        centerPointY = mHeight / 2;

    }

    /**
     * Same layout as twoDoteView for an existing pair of markers: new params objects replace the
     * fields and the views are only updated, not added, so twoDoteView must have run first. The
     * gesture points follow the new mWidth and mHeight.
     */
    private void twoDoteViewUpdate() {

        paramsUpPoint = new WindowManager.LayoutParams(imageSize, imageSize, LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        paramsUpPoint.gravity = Gravity.TOP | Gravity.LEFT;
        paramsUpPoint.x = (mWidth / 2) - ((imgParam.width) / 2);
        paramsUpPoint.y = 0;
        windowManager.updateViewLayout(imageUp, paramsUpPoint);

        paramsDownPoint = new WindowManager.LayoutParams(imageSize, imageSize, LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        paramsDownPoint.gravity = Gravity.BOTTOM | Gravity.LEFT;
        paramsDownPoint.x = (mWidth / 2) - ((imgParam.width) / 2);
        paramsDownPoint.y = mHeight;
        windowManager.updateViewLayout(imageDown, paramsDownPoint);

        downPointX = paramsDownPoint.x + (imgParam.width / 2);
        downPointY = paramsDownPoint.y + (imgParam.height / 2);

        upPointX = paramsUpPoint.x + (imgParam.width / 2);
        upPointY = paramsUpPoint.y + (imgParam.height / 2);

        centerPointX = mWidth / 2;
        centerPointY = mHeight / 2;

    }

    /**
     * Adds an empty wrap-content window at overlay origin (0, 0); its screen location gives the
     * offset between raw touch coordinates and window coordinates.
     */
    @SuppressLint("RtlHardcoded")
    private void topLeftView() {
        topLeftView = new FrameLayout(this);
        topLeftView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager.addView(topLeftView, layoutParams);
    }

    // ON TOUCH LISTNER
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Drags the overlay by the move button: DOWN records the grip offset and stops any slide,
        // MOVE places the window under the finger, and UP after a drag slides it to the nearer
        // side edge. A tap without movement returns false throughout, so the button's click
        // listener still fires.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            float x = motionEvent.getRawX();
            float y = motionEvent.getRawY();
            moving = false;

            int[] location = new int[2];
            mainLayout.getLocationOnScreen(location);
            originalXPos = location[0];
            originalYPos = location[1];

            offsetX = originalXPos - x;
            offsetY = originalYPos - y;
            // Interrupting the sleeping slide thread ends its loop; positions it has already
            // posted to mHandler still run.
            if (slideThread != null) {
                slideThread.interrupt();
            }

        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mainLayout.getLayoutParams();
            if (timer != null) {
                timer.cancel();
            }
            int[] topLeftLocationOnScreen = new int[2];
            topLeftView.getLocationOnScreen(topLeftLocationOnScreen);

            float x = motionEvent.getRawX();
            float y = motionEvent.getRawY();

            int newX = (int) (offsetX + x);
            int newY = (int) (offsetY + y);

            // Movement under one pixel before a drag has begun is ignored, so a tap stays a click.
            if (Math.abs(newX - originalXPos) < 1 && Math.abs(newY - originalYPos) < 1 && !moving) {
                return false;
            }

            // Raw coordinates are screen-based while window x and y are measured from the overlay
            // origin; subtracting topLeftView's screen position converts them. Example: origin at
            // (0, 63) and target (900, 1000) give window position (900, 937).
            layoutParams.x = newX - (topLeftLocationOnScreen[0]);
            layoutParams.y = newY - (topLeftLocationOnScreen[1]);

            windowManager.updateViewLayout(mainLayout, layoutParams);
            moving = true;

        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

            if (moving) {
                final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mainLayout.getLayoutParams();
                // Read now, since the event is recycled once this call returns.
                final int dropX = (int) motionEvent.getRawX();
                // The side is chosen by the finger's x at release, and the slide starts from that
                // x. Example: width 1080, release at 300 gives 540 >= 300, so positions 300 down
                // to 0 are posted, one about every millisecond.
                if ((mWidth / 2) >= dropX) {

                    // Slide the controller to the left edge
                    slideThread = new Thread(new Runnable() {
                        public void run() {
                            // Sleeping before each step lets an interrupt from a new touch end the
                            // loop.
                            for (int i = dropX; i >= 0; i--) {
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                    return;
                                }
                                // Copied into a final local for the posted runnable; the layout
                                // update runs on mHandler's thread, not on this worker.
                                final int finalI = i;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        layoutParams.x = finalI;
                                        windowManager.updateViewLayout(mainLayout, layoutParams);
                                    }
                                });
                            }
                        }
                    });
                    slideThread.start();

                } else {

                    // Slide the controller to the right edge
                    slideThread = new Thread(new Runnable() {
                        public void run() {
                            for (int i = dropX; i <= mWidth; i++) {
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                    return;
                                }
                                final int finalI = i;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        layoutParams.x = finalI;
                                        windowManager.updateViewLayout(mainLayout, layoutParams);
                                    }
                                });
                            }
                        }
                    });
                    slideThread.start();
                }
                // Consuming the UP after a drag keeps the move button's click listener from
                // firing.
                return true;
            }
        }
        return false;
    }


    // ON BUTTON CLICK LISTENER

    //region:Controller button clicks
    // CLOSE CONTROLLER CLICK
    private View.OnClickListener imgControllerCloseOnClickListener = new View.OnClickListener() {
        // Turns the feature off: hides the overlay, saves SWITCH_SERVICE_ENABLE as false so later
        // window events and addViews leave it hidden, stops the two companion services and
        // broadcasts TOGGLE_BCST_RECVR. This handler does not disable the accessibility service
        // itself.
        @Override
        public void onClick(View view) {
            imgCloseControllerButton.setBackground(getResources().getDrawable(R.drawable.floating_circle_bg));
            // Briefly highlights the pressed button; the circle background is cleared after 100
            // ms. Every button handler below does the same.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgCloseControllerButton.setBackground(null);
                }
            }, 100);

            hideOverlayView();

            editor.putBoolean("SWITCH_SERVICE_ENABLE", false);
            editor.apply();
            stopService(new Intent(SBGA_NotificationAccessibilityService.this, SBGA_NotificationService.class));
            stopService(new Intent(SBGA_NotificationAccessibilityService.this, SBGA_OverlayShowingService.class));

            sendBroadcast(new Intent("TOGGLE_BCST_RECVR"));
        }
    };

    // HORIZONTAL TO VERTICAL CLICK
    private final View.OnClickListener imgLandscapeOnClickListener = new View.OnClickListener() {
        // Toggles the overlay between a tall layout with columns side by side and a wide one with
        // rows stacked, rebuilding the seek bar in the matching orientation. The delay is reset to
        // 10200 ms so it agrees with the new bar's progress of 98.
        @Override
        public void onClick(View v) {
            imgLandscapeButton.setBackground(getResources().getDrawable(R.drawable.floating_circle_bg));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgLandscapeButton.setBackground(null);
                }
            }, 100);
            editor.putInt("DURATION_MILLI_SECOND", 102 * 100);
            editor.apply();
            delayMilli = 102 * 100;

            // orientation starts as landscape, so the first press switches to the wide portrait
            // layout.
            if (orientation.equalsIgnoreCase("portrait")) {
                orientation = "landscape";

                imgLandscapeButton.setRotation(0);
                mainLayout.setOrientation(LinearLayout.HORIZONTAL);
                controllerLayout.setOrientation(LinearLayout.VERTICAL);
                blankLayout.setOrientation(LinearLayout.VERTICAL);

                speedLayout.setOrientation(LinearLayout.VERTICAL);
                // The seek bar and close button are removed and re-added so the new bar sits
                // between play/pause, which stays first, and close.
                speedLayout.removeView(speedSeekBar);
                speedLayout.removeView(imgCloseSpeedButton);

                LinearLayout.LayoutParams paramsVertical = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imgViewHeight * 7);
                paramsVertical.setMargins(10, 5, 10, 5);
                speedSeekBar = new SBGA_VerticalSeekBar(SBGA_NotificationAccessibilityService.this);
                speedSeekBar.setLayoutParams(paramsVertical);
                speedSeekBar.setThumbOffset(10);
                speedSeekBar.setProgress(seekMax / 2);
                speedSeekBar.setMax(seekMax);
                speedSeekBar.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
                speedSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorWhite), android.graphics.PorterDuff.Mode.DST_ATOP);
                speedSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorWhite), android.graphics.PorterDuff.Mode.SRC_ATOP);
                speedSeekBar.setThumb(getResources().getDrawable(R.drawable.seek_drawable_thumb));
                speedSeekBar.setOnSeekBarChangeListener(seekBarListener);
                speedLayout.addView(speedSeekBar);
                speedLayout.addView(imgCloseSpeedButton);

            } else {
                orientation = "portrait";

                imgLandscapeButton.setRotation(90);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                controllerLayout.setOrientation(LinearLayout.HORIZONTAL);
                blankLayout.setOrientation(LinearLayout.HORIZONTAL);

                speedLayout.setOrientation(LinearLayout.HORIZONTAL);
                speedLayout.removeView(speedSeekBar);
                speedLayout.removeView(imgCloseSpeedButton);

                LinearLayout.LayoutParams paramsVertical = new LinearLayout.LayoutParams(imgViewWidth * 7, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsVertical.setMargins(10, 5, 10, 5);
                speedSeekBar = new SeekBar(SBGA_NotificationAccessibilityService.this);
                speedSeekBar.setLayoutParams(paramsVertical);
                speedSeekBar.setThumbOffset(10);
                speedSeekBar.setProgress(seekMax / 2);
                speedSeekBar.setMax(seekMax);
                speedSeekBar.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
                speedSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorWhite), android.graphics.PorterDuff.Mode.DST_ATOP);
                speedSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorWhite), android.graphics.PorterDuff.Mode.SRC_ATOP);
                speedSeekBar.setThumb(getResources().getDrawable(R.drawable.seek_drawable_thumb));
                speedSeekBar.setOnSeekBarChangeListener(seekBarListener);
                speedLayout.addView(speedSeekBar);
                speedLayout.addView(imgCloseSpeedButton);

            }
        }
    };

    // MOVE BUTTON CLICK
    private View.OnClickListener imgMoveButtonOnClickListener = new View.OnClickListener() {
        // Only flashes the button; dragging lives in onTouch, which returns false on a tap so this
        // still runs.
        @Override
        public void onClick(View view) {
            imgMoveButton.setBackground(getResources().getDrawable(R.drawable.floating_circle_bg));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgMoveButton.setBackground(null);
                }
            }, 100);
        }
    };

    // CONTINUOUS SCROLL DOWN CLICK
    private View.OnClickListener imgPageDownScrollOnClickListener = new View.OnClickListener() {
        // Starts continuous downward reading, only when isScrollView: clears any pending task,
        // shows the speed panel with the stop icon and, on API 24 and above, dispatches one swipe
        // of delayMilli from the center to the top marker. RUNNING_SCROLL is set and playScroll
        // cleared, so callback keeps chaining swipes after this first one.
        @Override
        public void onClick(final View v) {
            imgPageDownScrollButton.setBackground(getResources().getDrawable(R.drawable.floating_circle_bg));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgPageDownScrollButton.setBackground(null);
                }
            }, 100);
            if (isScrollView) {
                pageUpButton = false;
                playScroll = false;
                RUNNING_SCROLL = true;
                mHandler.removeCallbacks(runnable);

                blankLayout.setVisibility(View.VISIBLE);
                speedLayout.setVisibility(View.VISIBLE);

                imgPlayPauseButton.setImageResource(R.drawable.ic_stop);
                // Entry 9 is the play/pause button's stop icon, repainted to match after the image
                // swap.
                imageDetails.get(9).setColor(v.getContext(), selectedColor);

                runnable = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            IS_SCROLL_UP = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                dispatchGesture(createScroll(upPointX, upPointY, centerPointX, centerPointY, (int) delayMilli), callback, null);
                            }
                        } catch (Exception e) {
                            Log.e("Exception_Scroll", "" + e);
                        }
                    }
                };
                // Posting with a 1 ms delay runs the first swipe from the handler's queue rather
                // than inside the click.
                mHandler.postDelayed(runnable, 1);
            }
        }
    };

    // CONTINUOUS SCROLL UP CLICK
    private View.OnClickListener imgPageUpScrollOnClickListener = new View.OnClickListener() {
        // Mirror of continuous down: swipes from the center toward the bottom marker, and sets
        // RUNNING_SCROLL and IS_SCROLL_UP when the posted task runs. It also records pageUpButton
        // so a later resume goes upward.
        @Override
        public void onClick(final View v) {
            imgPageUpScrollButton.setBackground(getResources().getDrawable(R.drawable.floating_circle_bg));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgPageUpScrollButton.setBackground(null);
                }
            }, 100);
            if (isScrollView) {
                pageUpButton = true;
                playScroll = false;
                mHandler.removeCallbacks(runnable);
                blankLayout.setVisibility(View.VISIBLE);
                speedLayout.setVisibility(View.VISIBLE);

                imgPlayPauseButton.setImageResource(R.drawable.ic_stop);
                imageDetails.get(9).setColor(v.getContext(), selectedColor);

                runnable = new Runnable() {
                    @Override
                    public void run() {
                        RUNNING_SCROLL = true;
                        IS_SCROLL_UP = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            dispatchGesture(createScroll(downPointX, downPointY, centerPointX, centerPointY, (int) delayMilli), callback, null);
                        }
                    }
                };
                mHandler.postDelayed(runnable, 1);
            }
        }
    };

    // SCREEN PAGE DOWN CLICK
    private View.OnClickListener imgScreenPageDownOnClickListener = new View.OnClickListener() {
        // Scrolls a page at a time with no gesture: every delayMilli the task finds the shallowest
        // scrollable node of the active window and asks it to scroll forward. The speed panel
        // stays hidden, and clearing RUNNING_SCROLL ends any gesture chain once its current swipe
        // completes.
        @Override
        public void onClick(final View view) {
            imgScreenPageDownButton.setBackground(getResources().getDrawable(R.drawable.floating_circle_bg));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgScreenPageDownButton.setBackground(null);
                }
            }, 100);
            if (isScrollView) {
                pageUpButton = false;
                playScroll = false;
                RUNNING_SCROLL = false;
                mHandler.removeCallbacks(runnable);

                blankLayout.setVisibility(View.VISIBLE);
                speedLayout.setVisibility(View.GONE);

                imgPlayPauseButton.setImageResource(R.drawable.ic_stop);
                imageDetails.get(9).setColor(view.getContext(), selectedColor);

                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Searched afresh each round, so the task follows whichever window is
                        // active; with no root or no scrollable node it skips that round but keeps
                        // rescheduling.
                        AccessibilityNodeInfo node = findScrollableNode(getRootInActiveWindow());
                        if (node != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                node.performAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD.getId());
                            }
                        }

                        // Reposts the task held in runnable, so it repeats until something removes
                        // it, such as hiding the overlay, another scroll button or onDestroy.
                        mHandler.postDelayed(runnable, delayMilli);
                    }
                };
                mHandler.postDelayed(runnable, 1);

            }
        }
    };

    // SCREEN PAGE UP CLICK
    private View.OnClickListener imgScreenPageUpOnClickListener = new View.OnClickListener() {
        // Same periodic task as screen page down, sending scroll backward; pageUpButton is set so
        // a later resume goes upward.
        @Override
        public void onClick(final View v) {
            imgScreenPageUpButton.setBackground(getResources().getDrawable(R.drawable.floating_circle_bg));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgScreenPageUpButton.setBackground(null);
                }
            }, 100);
            if (isScrollView) {
                pageUpButton = true;
                playScroll = false;
                RUNNING_SCROLL = false;
                mHandler.removeCallbacks(runnable);

                blankLayout.setVisibility(View.VISIBLE);
                speedLayout.setVisibility(View.GONE);

                imgPlayPauseButton.setImageResource(R.drawable.ic_stop);
                imageDetails.get(9).setColor(v.getContext(), selectedColor);

                runnable = new Runnable() {
                    @Override
                    public void run() {
                        AccessibilityNodeInfo node = findScrollableNode(getRootInActiveWindow());
                        if (node != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                node.performAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD.getId());
                            }
                        }

                        mHandler.postDelayed(runnable, delayMilli);
                    }
                };
                mHandler.postDelayed(runnable, 1);

            }
        }
    };

    /**
     * Hides the speed panel and spacer and pauses: the pending task is dropped and playScroll set,
     * so callback stops after the swipe in progress. The play icon, entry 10, is shown for a later
     * resume.
     */
    private View.OnClickListener imgSpeedCloseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            imgCloseSpeedButton.setBackground(getResources().getDrawable(R.drawable.floating_circle_bg));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgCloseSpeedButton.setBackground(null);
                }
            }, 100);
            blankLayout.setVisibility(View.GONE);
            speedLayout.setVisibility(View.GONE);

            mHandler.removeCallbacks(runnable);
            imgPlayPauseButton.setImageResource(R.drawable.ic_play);
            imageDetails.get(10).setColor(v.getContext(), selectedColor);
            playScroll = true;
        }
    };

    /**
     * playScroll true means paused, so a press then resumes with a new swipe in the pageUpButton
     * direction; otherwise it pauses and drops the pending task. A swipe already in flight
     * finishes, and callback then ends the chain because playScroll is set.
     */
    private View.OnClickListener imgSpeedPlayPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playScroll) {
                playScroll = false;
                RUNNING_SCROLL = true;

                imgPlayPauseButton.setImageResource(R.drawable.ic_stop);
                imageDetails.get(9).setColor(v.getContext(), selectedColor);

                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (pageUpButton) {
                            dispatchGesture(createScroll(downPointX, downPointY, centerPointX, centerPointY, (int) delayMilli), callback, null);
                        } else {
                            dispatchGesture(createScroll(upPointX, upPointY, centerPointX, centerPointY, (int) delayMilli), callback, null);
                        }
                    }
                };
                mHandler.postDelayed(runnable, 1);

            } else {
                playScroll = true;

                mHandler.removeCallbacks(runnable);
                imgPlayPauseButton.setImageResource(R.drawable.ic_play);
                imageDetails.get(10).setColor(v.getContext(), selectedColor);
                // Only logs through the callback; the gesture in progress keeps running.
                callback.onCancelled(null);
            }


        }
    };

    /**
     * Jumps toward the end: for 100 ms it dispatches a 1 ms swipe from the center to the top
     * marker about every millisecond, then a second handler removes the task. RUNNING_SCROLL false
     * keeps callback from adding swipes of its own.
     */
    private View.OnClickListener imgToBottomOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RUNNING_SCROLL = false;
            imgToBottomButton.setBackground(getResources().getDrawable(R.drawable.floating_circle_bg));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgToBottomButton.setBackground(null);
                }
            }, 100);
            if (isScrollView) {
                mHandler.removeCallbacks(runnable);
                blankLayout.setVisibility(View.GONE);
                speedLayout.setVisibility(View.GONE);

                imgPlayPauseButton.setImageResource(R.drawable.ic_stop);
                imageDetails.get(9).setColor(v.getContext(), selectedColor);

                // Repeat very short swipes until the callbacks are removed below
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // With duration 1, createScroll's duration - 200 is negative, so each
                            // gesture is a single 1 ms stroke.
                            dispatchGesture(createScroll(upPointX, upPointY, centerPointX, centerPointY, 1), callback, null);
                        }
                        mHandler.postDelayed(runnable, 1);
                    }
                };
                mHandler.postDelayed(runnable, 1);
                // Ends the repetition after 100 ms, which allows at most about a hundred posts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeCallbacks(runnable);
                    }
                }, 100);
            }
        }
    };

    /**
     * Same 100 ms burst as the to-bottom button, with swipes from the center toward the bottom
     * marker.
     */
    private View.OnClickListener imgToTopOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RUNNING_SCROLL = false;
            imgToTopButton.setBackground(getResources().getDrawable(R.drawable.floating_circle_bg));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgToTopButton.setBackground(null);
                }
            }, 100);
            if (isScrollView) {
                mHandler.removeCallbacks(runnable);
                blankLayout.setVisibility(View.GONE);
                speedLayout.setVisibility(View.GONE);

                imgPlayPauseButton.setImageResource(R.drawable.ic_stop);
                imageDetails.get(9).setColor(v.getContext(), selectedColor);

                runnable = new Runnable() {
                    @Override
                    public void run() {
                        dispatchGesture(createScroll(downPointX, downPointY, centerPointX, centerPointY, 1), callback, null);
                        mHandler.postDelayed(runnable, 1);
                    }
                };
                mHandler.postDelayed(runnable, 1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeCallbacks(runnable);
                    }
                }, 100);
            }

        }
    };
    //endregion

    // ON Destroy service
    @Override
    public void onDestroy() {
        // Removes the overlay windows, drops the pending task and unregisters both receivers
        // registered in onServiceConnected.
        super.onDestroy();

        // mainLayout, topLeftView and the two markers are created together in addViews, so one
        // check covers them all.
        if (mainLayout != null) {
            windowManager.removeView(mainLayout);
            windowManager.removeView(topLeftView);
            windowManager.removeView(imageUp);
            windowManager.removeView(imageDown);
            // Cleared so the null checks in the receivers and the show and hide methods treat the
            // overlay as gone.
            mainLayout = null;
            topLeftView = null;
        }
        mHandler.removeCallbacks(runnable);
        unregisterReceiver(UpdateFloatingView);
        unregisterReceiver(OrientationChangeBroadcastReceiver);
    }

    // SERVICE STOP BUTTON
    private void serviceStop() {
        // disableSelf turns this accessibility service off, on API 24 and above.
        disableSelf();
    }

    // HIDE AND SHOW METHODS
    private void hideOverlayView() {
        // Hiding also drops any pending scroll task and ends the gesture chain.
        if (mainLayout != null) {
            RUNNING_SCROLL = false;
            mainLayout.setVisibility(View.GONE);
            imageUp.setVisibility(View.GONE);
            imageDown.setVisibility(View.GONE);

            mHandler.removeCallbacks(runnable);
        }
    }

    private void showOverlayView() {
        // Does nothing until addViews has built the overlay; both markers share the controller's
        // visibility.
        if (mainLayout != null) {
            mainLayout.setVisibility(View.VISIBLE);
            imageUp.setVisibility(View.VISIBLE);
            imageDown.setVisibility(View.VISIBLE);
        }
    }

    // COLOR UPDATABLE BACKGROUND AND ICON
    public void updateOverlayViewBackgroundColor(int colorCode) {
        // Recolors both panels with an SRC_IN filter over their rounded drawables, which keeps the
        // shape. mainView must have run, and the casts expect GradientDrawable backgrounds.
        GradientDrawable drawableController = (GradientDrawable) controllerLayout.getBackground();
        drawableController.setColorFilter(colorCode, PorterDuff.Mode.SRC_IN);
        controllerLayout.setBackground(drawableController);

        GradientDrawable durationLayoutDrawable = (GradientDrawable) speedLayout.getBackground();
        durationLayoutDrawable.setColorFilter(colorCode, PorterDuff.Mode.SRC_IN);
        speedLayout.setBackground(durationLayoutDrawable);
    }

    public void updateOverlayViewIconColor(int colorCode) {
        // Changing icon colors also pauses continuous scrolling: playScroll is set and the pending
        // task dropped. Every entry, both play/pause icons included, is repainted, and each
        // setColor also tints the seek bar.
        playScroll = true;
        mHandler.removeCallbacks(runnable);
        if (imageDetails != null && imageDetails.size() > 0) {
            for (int i = 0; i < imageDetails.size(); i++) {
                imageDetails.get(i).setColor(this, colorCode);
            }
        }
    }

    private void setIconColor(Context context, int color, ImageView view, int iconRes) {
        // Colors a one-foreground icon: upper_layer turns white for colors at or below -10000000
        // as signed ints and black otherwise, and bg_layer takes the color itself. Color.BLACK is
        // -16777216, giving white on black; Color.WHITE is -1, giving black on white.
        VectorDrawableCompat.VFullPath upper = new VectorChildFinder(context, iconRes, view).findPathByName("upper_layer");
        if (color <= -10000000) {
            upper.setFillColor(Color.WHITE);
        } else {
            upper.setFillColor(Color.BLACK);
        }
        new VectorChildFinder(context, iconRes, view).findPathByName("bg_layer").setFillColor(color);
        view.invalidate();
    }

    public GestureDescription createScroll(float x1, float y1, float x2, float y2, int duration) {
        // Builds one swipe along a straight path from (x2, y2) to (x1, y1), so callers pass the
        // target marker first and the center second. The first stroke lasts duration; when
        // duration exceeds 200, a second stroke on the same path starts 200 ms before the first
        // ends and lasts duration + 200, so with 10200 it runs from 10000 to 20400 ms.
        Path path = new Path();

        path.moveTo(x2, y2);
        path.lineTo(x1, y1);
        Log.i("MAXXXDURATION", MAX_DURATION + "<<<>>>" + duration + "<<<>>>");

        GestureDescription.StrokeDescription clickStroke = new GestureDescription.StrokeDescription(path, 0L, duration);
        GestureDescription.Builder clickBuilder = new GestureDescription.Builder();
        clickBuilder.addStroke(clickStroke);

        int incrementalDuration = duration - 200;
        // Skipped when duration is 200 or less, so short swipes such as the 1 ms jumps stay
        // single-stroke gestures.
        if (incrementalDuration > 0) {
            clickStroke = new GestureDescription.StrokeDescription(path, incrementalDuration, duration + 200);
            clickBuilder.addStroke(clickStroke);

            // How many whole durations fit in the maximum gesture length. Above 9 the extra
            // strokes use i = 2..9, from 4 to 9 they use i = 2..incrementPath - 1, and below 4
            // none are added. Each stroke starts at 90% of i * duration (integer division). For
            // example, with a 60000 ms maximum and duration 10200, incrementPath is 5, so strokes
            // start at 18360, 27540 and 36720 ms.
            int incrementPath = (int) Math.floor((float) MAX_DURATION / duration);
            if (incrementPath > 9) {
                for (int i = 2; i < 10; i++) {
                    int repeatStart = i * duration;
                    clickStroke = new GestureDescription.StrokeDescription(path, repeatStart - repeatStart / 10, duration);
                    clickBuilder.addStroke(clickStroke);
                }
            } else if (incrementPath >= 4) {
                for (int i = 2; i < incrementPath; i++) {
                    int repeatStart = i * duration;
                    clickStroke = new GestureDescription.StrokeDescription(path, repeatStart - repeatStart / 10, duration);
                    clickBuilder.addStroke(clickStroke);
                }
            }
        }

        return clickBuilder.build();

    }

    /**
     * Chains continuous scrolling. Each completed gesture starts the next one while RUNNING_SCROLL
     * is true and playback is not paused (playScroll), in the direction IS_SCROLL_UP gives.
     * Clearing RUNNING_SCROLL or pausing only stops the chain once the current gesture completes.
     */
    public AccessibilityService.GestureResultCallback callback = new AccessibilityService.GestureResultCallback() {
        @Override
        public void onCancelled(GestureDescription gestureDescription) {
            // Logs only; a cancelled gesture does not restart the chain.
            super.onCancelled(gestureDescription);
            SBGA_AppUtil.logError("Exception_Scroll", "gesture cancelled");
        }

        @Override
        public void onCompleted(GestureDescription gestureDescription) {
            super.onCompleted(gestureDescription);
            SBGA_AppUtil.logError("Exception_Scroll", "gesture completed" + gestureDescription);
            if (!RUNNING_SCROLL || playScroll) {
                return;
            }
            // delayMilli is read at this moment, so a speed change takes effect from the next
            // swipe in the chain.
            if (IS_SCROLL_UP) {
                dispatchGesture(createScroll(downPointX, downPointY, centerPointX, centerPointY, (int) delayMilli), callback, null);
            } else {
                dispatchGesture(createScroll(upPointX, upPointY, centerPointX, centerPointY, (int) delayMilli), callback, null);
            }

        }
    };

    /**
     * Turns the bar position into the swipe duration, with the top of the range giving the
     * shortest and so fastest swipe.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user moves count, so setProgress calls in code never overwrite the stored
            // delay.
            if (fromUser) {

                // Reversed so higher progress gives a shorter swipe: progress 0 gives 20000 ms, 98
                // gives 10200 ms and 196 gives 400 ms.
                int new_Value = (seekMax - progress + 4) * 100;

                editor.putInt("DURATION_MILLI_SECOND", new_Value);
                editor.apply();
                delayMilli = new_Value;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Touching the bar pauses playback; the new delay takes effect when play is pressed
            // again.
            mHandler.removeCallbacks(runnable);
            imgPlayPauseButton.setImageResource(R.drawable.ic_play);
            imageDetails.get(10).setColor(seekBar.getContext(), selectedColor);
            playScroll = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Pairs an overlay ImageView with its vector icon resource and the names of its foreground
     * paths, so the icon can be repainted in a new color.
     */
    public class ImageDetails {
        /**
         * Foreground path names that setColor paints white or black.
         */
        ArrayList<String> pathName = new ArrayList<>();
        View iconImageView;
        int imageIcon;

        public ImageDetails(View iconImageView, int imageIcon, ArrayList<String> pathName) {
            this.iconImageView = iconImageView;
            this.imageIcon = imageIcon;
            this.pathName = pathName;
        }

        public View getIconImageView() {
            return iconImageView;
        }

        public void setIconImageView(View iconImageView) {
            this.iconImageView = iconImageView;
        }

        public int getImageIcon() {
            return imageIcon;
        }

        public void setImageIcon(int imageIcon) {
            this.imageIcon = imageIcon;
        }

        /**
         * Paints each foreground path white or black and bg_layer in the given color, then
         * invalidates the view. The split is at -10000000 as a signed int, so a dark color such as
         * Color.BLACK, -16777216, gets white foregrounds and Color.WHITE, -1, gets black ones.
         */
        public void setColor(Context context, int color) {
            VectorChildFinder vector = new VectorChildFinder(context, imageIcon, (ImageView) iconImageView);
            for (String path : pathName) {
                VectorDrawableCompat.VFullPath upper = vector.findPathByName(path);
                if (color <= -10000000) {
                    upper.setFillColor(Color.WHITE);
                } else {
                    upper.setFillColor(Color.BLACK);
                }
            }

            // Tints the current speed bar too, so speedSeekBar must exist before any setColor
            // call; mainView creates it before the first color update.
            speedSeekBar.getProgressDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode.DST_ATOP);
            speedSeekBar.getProgressDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);

            VectorDrawableCompat.VFullPath bgLayer = vector.findPathByName("bg_layer");
            bgLayer.setFillColor(color);
            ((ImageView) iconImageView).invalidate();
        }
    }
}
