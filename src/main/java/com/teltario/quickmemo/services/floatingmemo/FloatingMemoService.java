/*
 * Keeps a pinned memo on screen as a system overlay window while running as a foreground service.
 * onStartCommand loads the first stored memo, restores its saved position and builds two overlay
 * views, a normal view and a small minimized image; activeView names the one in use. The service
 * implements FloatingMemoController, whose methods moveTo, onDragStart, onDragEnd, show,
 * onMemoClick and onHide act on those views, and a FloatingMemoPresenter is built over both views
 * with the service passed in. A view placed within 15 px of a screen edge is swapped for the
 * minimized one, with the mode kept in QuickMemoUtils.minimizedSide. Every move writes the
 * position into the "settings" preferences per orientation, and a configuration change rebuilds
 * the views from it. onMemoClick, also reached from the notification, saves the position, removes
 * the views, opens the editor and stops the service.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.activities.edit.MemoEditActivity;
import com.teltario.quickmemo.analytics.AnalyticsTracker;
import com.teltario.quickmemo.data.floating.FloatingMemo;
import com.teltario.quickmemo.data.floating.FloatingMemoRepository;
import com.teltario.quickmemo.data.floating.FloatingMemoStoreFactory;
import com.teltario.quickmemo.helper.ForwardingServiceChecker;
import com.teltario.quickmemo.helper.KeyguardUtils;
import com.teltario.quickmemo.helper.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class FloatingMemoService extends Service implements FloatingMemoController {

    /**
     * Intent extra key telling whether the keyguard was locked when the edit page is opened.
     */
    public static String pinMemoLockScreenExtra = "FROM_PIN_MEMO_LOCK_SCREEN";

    /**
     * store memo data
     */
    private FloatingMemo currentMemo;

    /**
     * A view is currently active.
     * It is either the normal mode view (mRootView)
     * or the minimize mode view (minimizedView).
     */
    View activeView = null;

    /**
     * Window layout parameter of the normal mode view.
     */
    WindowManager.LayoutParams rootLayoutParams;

    /**
     * WindowManager used to add and remove views.
     */
    WindowManager windowManager = null;

    /**
     * Window layout parameter of the minimize mode view.
     */
    WindowManager.LayoutParams minimizedLayoutParams;

    /**
     * View of the normal mode.
     */
    View mRootView;

    /**
     * View of the minimize mode.
     */
    MinimizeView minimizedView = null;

    /**
     * Built in setupViews over both views; release asks it to dismiss any drag still in progress.
     */
    private FloatingMemoPresenter gestureHandler;

    /**
     * The "settings" file opened in onCreate that holds the per-orientation position keys; the pin
     * option and the is_pining flag are read from the default preferences, a separate store.
     */
    private SharedPreferences preferences = null;

    /**
     * Registered in onCreate for the lid event action and unregistered in onDestroy.
     */
    private BroadcastReceiver lidEventReceiver = new LidEventReceiver(this);

    /**
     * The last slide and fade animators are kept only so release can cancel them if they are still
     * running when the views are torn down.
     */
    private ValueAnimator slideAnimator = null;

    private ValueAnimator fadeAnimator = null;

    /**
     * Resets the minimized view before each animation: it is hidden, fully opaque and given an
     * identity matrix with MATRIX scale type, and the layout is pushed to the window manager. This
     * way the ScaleUpdateListener starts from a clean state around the pivot (midX, midY). The
     * animator is returned so the caller can attach an end listener and keep it for cancellation.
     */
    private ValueAnimator createAnimator(float startValue, float endValue, long duration, float midX, float midY, long startDelay) {
        // prepare the minimize mode view
        minimizedView.setVisibility(View.INVISIBLE);
        minimizedLayoutParams.alpha = 1.0f;
        minimizedView.setScaleType(ImageView.ScaleType.MATRIX);
        minimizedView.setImageMatrix(new Matrix());
        windowManager.updateViewLayout(minimizedView, minimizedLayoutParams);
        minimizedView.invalidate();

        // start animation
        final ValueAnimator animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ScaleUpdateListener(this, midX, midY));
        animator.setStartDelay(startDelay);
        animator.start();
        return animator;
    }

    /**
     * Pixel width of the minimize drawable, decoded in onStartCommand; it places the minimized
     * view against the right edge and is used for the right-edge hit test while minimized.
     */
    private int minimizedWidth = 0;

    /**
     * Create WindowManager layout parameter for the views.
     * The style is same for both root view and minimize mode view.
     * <p/>
     * If PIN option is set to always shown, WindowManager layout type parameter is set to TYPE_SYSTEM_ERROR.
     * For other PIN options, the layout type parameter is TYPE_SYSTEM_ALERT.
     *
     * @param hasWidth true if is for root view, false for minimize mode view
     */
    private WindowManager.LayoutParams createLayoutParams(boolean hasWidth, int width) {
        // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let keyboard input and touches outside the
        // view reach the apps beneath, and FLAG_LAYOUT_NO_LIMITS allows positions past the screen
        // bounds.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                (hasWidth ? width : WindowManager.LayoutParams.WRAP_CONTENT),
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                , PixelFormat.TRANSLUCENT);

        // The pin option is read from preferences on every call, so the window type follows the
        // setting at the moment the views are built.
        if (getPinOption() == 0) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        // START|TOP gravity makes x and y offsets from the top-left corner, so every x computed in
        // this class is a distance from the left edge.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        return layoutParams;
    }

    private void animateSlide(float startValue, float endValue, long duration, long delay, boolean pivotAtLeft) {
        // The scale 0.4 to 1.0, the 300 ms duration and the 300 ms delay are fixed here, so only
        // pivotAtLeft changes the result: it pivots at x 0 when true and at the view's right edge when
        // false.
        slideAnimator = createAnimator(0.4f, 1.0f, 300, (pivotAtLeft ? 0 : minimizedView.getWidth()), minimizedView.getHeight() / 2, 300);
        // ContainerVisibilityListener receives the service, so the swap from root to minimized
        // view after the slide is left to it rather than done directly as in the non-animated
        // branch.
        slideAnimator.addListener(new ContainerVisibilityListener(this));
    }

    /**
     * QuickMemoUtils.minimizedSide holds the mode: 0 normal, 1 minimized at the left edge, 2 minimized at
     * the right edge. An edge is hit within 15 px, and the slide animation only runs when coming
     * from normal mode.
     */
    private void snapToEdge(int x, boolean animation) {
        boolean animationEnabled;
        int currentWidth;
        Point displaySize = ScreenUtils.getDisplaySize(this);
        // The right-edge test uses the width of the view currently showing: the root width in
        // normal mode, the minimize drawable width otherwise.
        if (QuickMemoUtils.minimizedSide == 0) {
            currentWidth = rootLayoutParams.width;
        } else {
            currentWidth = minimizedWidth;
        }

        // Left edge: any x up to 15 px, including negative x from a drag past the edge, counts as
        // a hit.
        if (x <= 15) {
            animationEnabled = animation;
            // The empty branch keeps the caller's animation flag only in normal mode; an already
            // minimized view is repositioned without animation.
            if (QuickMemoUtils.minimizedSide == 0) {
            } else {
                animationEnabled = false;
            }

            // The minimized view is placed flush at x 0 and takes the root's y, so both views stay
            // at the same height.
            minimizedLayoutParams.x = 0;
            minimizedLayoutParams.y = rootLayoutParams.y;
            if (animationEnabled) {
                this.animateSlide(0.4f, 1.0f, 300, 300, true);
            } else {
                mRootView.setVisibility(View.GONE);
                minimizedView.setVisibility(View.VISIBLE);
            }
            QuickMemoUtils.minimizedSide = 1;
            activeView = minimizedView;
        } else if (currentWidth + x >= displaySize.x - 15) {
            animationEnabled = animation;
            if (QuickMemoUtils.minimizedSide == 0) {
            } else {
                animationEnabled = false;
            }

            final Point edgeDisplaySize = ScreenUtils.getDisplaySize(this);
            minimizedLayoutParams.x = edgeDisplaySize.x - minimizedWidth;
            minimizedLayoutParams.y = rootLayoutParams.y;
            if (animationEnabled) {
                animateSlide(0.4f, 1.0f, 300, 300, false);
            } else {
                mRootView.setVisibility(View.GONE);
                minimizedView.setVisibility(View.VISIBLE);
            }
            QuickMemoUtils.minimizedSide = 2;
            activeView = minimizedView;
        } else {
            // Away from both edges the root becomes active again; only the minimized view is
            // hidden here. wasMinimized is true only when leaving the left side, and the animated
            // fade is used only when coming from a minimized mode.
            activeView = mRootView;
            if (QuickMemoUtils.minimizedSide == 1) {
                this.fadeOut(animation, true);
                wasMinimized = true;
            } else {
                if (QuickMemoUtils.minimizedSide == 2) {
                    this.fadeOut(animation, false);
                    wasMinimized = false;
                } else {
                    this.fadeOut(false, false);
                    wasMinimized = false;
                }
            }
            QuickMemoUtils.minimizedSide = 0;
        }
    }

    /**
     * Removes the view only when it is attached, because WindowManager.removeView fails for a view
     * that was never added.
     */
    public static void removeViewSafely(final View view, final WindowManager wm) {
        if (view.getParent() != null) {
            wm.removeView(view);
        }
    }

    /**
     * Moves the normal mode view to the given position, kept inside the screen.
     */
    void moveRootView(int x, int y) {
        // Keeps the whole view on screen: x in [0, display width - view width], and y leaves
        // floating_view_min_bottom px free at the bottom. For example, a requested x of 700 with a
        // 1080 px display and a 600 px view becomes 480.
        final Point displaySize = ScreenUtils.getDisplaySize(this);
        final int minBottom = getResources().getDimensionPixelSize(R.dimen.floating_view_min_bottom);
        rootLayoutParams.x = clamp(0, x, displaySize.x - mRootView.getWidth());
        rootLayoutParams.y = clamp(0, y, displaySize.y - minBottom - mRootView.getHeight());
        windowManager.updateViewLayout(mRootView, rootLayoutParams);
    }

    /**
     * Set by snapToEdge each time the root view becomes active; true only when it was restored
     * from the left side.
     */
    private boolean wasMinimized = false;

    /**
     * When animated, the view fades from 1.0 to 0.5 over 200 ms with the pivot at 0,0 and no
     * delay, and the final visibility is left to ServiceVisibilityListener with the side flag.
     * Without animation, the minimized view is hidden at once.
     */
    private void fadeOut(boolean animate, boolean minimized) {
        if (animate) {
            fadeAnimator = createAnimator(1.0f, 0.5f, 200, 0, 0, 0);
            fadeAnimator.addListener(new ServiceVisibilityListener(this, minimized));
        } else {
            minimizedView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads is_pining from the default preferences, defaulting to false; onHide writes it back to
     * false.
     */
    boolean isPinning() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_pining", false);
    }

    /**
     * Returns true if the top running task belongs to a home launcher.
     */
    boolean isHomeOnTop() {
        // Only the top task is requested, so the check concerns the foreground app alone.
        final List<ActivityManager.RunningTaskInfo> runningTasks =
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1);
        final List<String> homePackages = new ArrayList<>();
        final PackageManager packageManager = getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Every activity resolving MAIN with CATEGORY_HOME is counted, so any installed launcher
        // counts as home, not only the default one.
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            homePackages.add(info.activityInfo.packageName);
        }
        return homePackages.contains(runningTasks.get(0).topActivity.getPackageName());
    }

    /**
     * Writes the saved position for the current orientation into currentMemo, which setupViews
     * then copies into rootLayoutParams. It therefore must run after currentMemo is set and before
     * setupViews.
     */
    private void restorePosition() {
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // A stored x of -1 counts as no saved position, and values are
        // clamped to the display width and height, not to the view size.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (preferences.contains("landscape position x") && preferences.getInt("landscape position x", 0) != -1) {
                currentMemo.setX(clamp(0, preferences.getInt("landscape position x", 0), wm.getDefaultDisplay().getWidth()));
                currentMemo.setY(clamp(0, preferences.getInt("landscape position y", 0), wm.getDefaultDisplay().getHeight()));
            }
        } else {
            if (preferences.contains("portrait position x") && preferences.getInt("portrait position x", 0) != -1) {
                currentMemo.setX(clamp(0, preferences.getInt("portrait position x", 0), wm.getDefaultDisplay().getWidth()));
                currentMemo.setY(clamp(0, preferences.getInt("portrait position y", 0), wm.getDefaultDisplay().getHeight()));
            }
        }
    }

    /**
     * Callers here use only element 0 of the returned list.
     */
    private List<FloatingMemo> loadMemos() {
        return FloatingMemoStoreFactory.create(this).loadMemos();
    }

    private void setupViews() {
        // Views from an earlier setup are detached first, so a rebuild after a configuration
        // change leaves no duplicate overlay; any failure during removal is ignored.
        windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        try {
            if (mRootView != null && mRootView.getParent() != null) {
                windowManager.removeView(mRootView);
            }
            if (minimizedView != null && minimizedView.getParent() != null) {
                windowManager.removeView(minimizedView);
            }
        } catch (Exception e) {
        }
        mRootView = (ViewGroup) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.floating_main, null);
        final View mRootViewLayer = mRootView.findViewById(R.id.movingView);
        // The minimized view is given the root's movingView layer and the service, tying it to the
        // normal view it replaces.
        minimizedView = new MinimizeView(getApplicationContext(), mRootViewLayer, this);

        minimizedView.setImageResource(R.drawable.asus_supernote_minimize_notes);
        minimizedView.setClickable(false);
        gestureHandler = new FloatingMemoPresenter(this, mRootView, minimizedView, this);

        // Width example: an origin width of 400 with a ratio of 1.5 gives 600, plus 16 px of
        // padding on each side of noteEditText, for a window width of 632.
        final int contentWidth = (int) (currentMemo.getOriginWidth() * QuickMemoUtils.getFloatingMemoRatio(this));
        final View noteText = mRootView.findViewById(R.id.noteEditText);
        int wantWidth = contentWidth + noteText.getPaddingLeft() + noteText.getPaddingRight();

        rootLayoutParams = createLayoutParams(true, wantWidth);
        final Point displaySize = ScreenUtils.getDisplaySize(this);
        // This is the same test restorePosition makes: a saved x other than -1 for the current
        // orientation means currentMemo already holds a restored position. Any other orientation
        // value falls through to the default placement.
        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && preferences.contains("landscape position x") &&
                preferences.getInt("landscape position x", 0) != -1)
                ||
                (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        && preferences.contains("portrait position x") &&
                        preferences.getInt("portrait position x", 0) != -1)) {
            rootLayoutParams.x = currentMemo.getX();
            rootLayoutParams.y = currentMemo.getY();
        } else {
            // The default placement is centered horizontally: a 1080 px display and a 632 px view
            // give x = (1080 - 632) / 2 = 224, at floating_view_init_y from the top.
            rootLayoutParams.x = (displaySize.x - wantWidth) / 2;
            rootLayoutParams.y = getResources().getDimensionPixelSize(R.dimen.floating_view_init_y);
        }
        minimizedLayoutParams = createLayoutParams(false, 0);
        final Point minimizedDisplaySize = ScreenUtils.getDisplaySize(this);

        // minimizedSide lives in QuickMemoUtils, so the side chosen before a rebuild still decides
        // where the minimized view is placed.
        if (QuickMemoUtils.minimizedSide == 1) {
            minimizedLayoutParams.x = 0;
        } else if (QuickMemoUtils.minimizedSide == 2) {
            minimizedLayoutParams.x = minimizedDisplaySize.x - minimizedWidth;
        } else {
            minimizedLayoutParams.x = 0;
        }
        minimizedLayoutParams.y = rootLayoutParams.y;
        // The root starts hidden; show() later makes the active view visible.
        mRootView.setVisibility(View.GONE);
        activeView = mRootView;

        // Without overlay permission neither view is attached, but the layout fields are still
        // set.
        addViewIfAllowed(mRootView, windowManager, rootLayoutParams);
        addViewIfAllowed(minimizedView, windowManager, minimizedLayoutParams);

        // initiate flag by checking snapToEdge function
        int currentX = (QuickMemoUtils.minimizedSide == 0) ? rootLayoutParams.x : minimizedLayoutParams.x;
        snapToEdge(currentX, false);
        // On Lollipop and later, pin option 1 is reported as "no lock screen" with value 2,
        // matching the pre-Lollipop option 2. An option outside 0 to 2 leaves the label as the
        // string "null".
        if (QuickMemoUtils.analyticsEnabled) {
            final AnalyticsTracker tracker = new AnalyticsTracker(this.getApplicationContext());
            String option = null;
            switch (getPinOption()) {
                case 0:
                    option = "always show";
                    break;
                case 1:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        option = "no lock screen";
                    } else {
                        option = "home screen only";
                    }
                    break;
                case 2:
                    option = "no lock screen";
                    break;
            }
            tracker.sendPinEvent("use pin option", option + "/" + Integer.toString(Build.VERSION.SDK_INT),
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getPinOption() == 1 ?
                            getPinOption() + 1 : getPinOption()));
        }

    }

    /**
     * Skips the add on Marshmallow and later without overlay permission, and skips views that
     * already have a parent, so repeated calls never add a view twice.
     */
    public final void addViewIfAllowed(View mView, WindowManager windowManager, WindowManager.LayoutParams mLayoutParams) {
        boolean allowed;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                allowed = false;
            } else {
                allowed = true;
            }
        } else {
            allowed = true;
        }
        if (allowed && mView.getParent() == null) {
            windowManager.addView(mView, mLayoutParams);
        }
    }

    /**
     * The default is 1 on Lollipop and later and 2 before. On Lollipop and later a stored 2 is
     * read as 1, so the options there are 0 and 1. For example, a stored 2 on a pre-Lollipop
     * device stays 2.
     */
    private int getPinOption() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final int defaultValue = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1 : 2);
        final int optionValue = sp.getInt("pin_option", defaultValue);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && optionValue == 2) {
            return 1;
        }
        return optionValue;
    }

    /**
     * Create an intent for starting MemoEditActivity
     *
     * @return MemoEditActivity intent
     */
    private Intent createEditIntent() {
        // The memo file name is added only when a memo is loaded; the keyguard state is taken at
        // the moment the intent is built.
        final Intent intent = new Intent(this, MemoEditActivity.class);
        if (currentMemo != null) {
            intent.putExtra("extra_memo_file_name", currentMemo.getFileName());
        }
        intent.putExtra(pinMemoLockScreenExtra, KeyguardUtils.isKeyguardLocked(this));
        // NEW_TASK is needed because the activity is started from a Service context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Clamps b into the range [a, c].
     *
     * @return a if b <= a
     *         c if b >= c
     *         b otherwise
     */
    static int clamp(int a, int b, int c) {
        // The first test is true only when b > a, and the second returns c when b >= c. For
        // example, clamp(0, -5, 100) is 0, clamp(0, 150, 100) is 100 and clamp(0, 40, 100) is 40.
        return (Math.min(a, b) != b) ? ((Math.max(b, c) == b) ? c : b) : a;
    }

    /**
     * Moves the normal mode view next to the minimize mode view.
     */
    void alignRootViewWithMinimizedView() {
        final Point displaySize = ScreenUtils.getDisplaySize(this);
        // The root is placed a third of its width left of the minimized view, then clamped to the
        // display width. For example, minimized x 1000 and root width 600 give x 800.
        rootLayoutParams.x = clamp(0, minimizedLayoutParams.x - mRootView.getWidth() / 3, displaySize.x);
        windowManager.updateViewLayout(mRootView, rootLayoutParams);
    }

    /**
     * Clears activeView and both layout parameter fields, so moveTo, show, onDragEnd and the save
     * step of onMemoClick do nothing until setupViews runs again.
     */
    private void release() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (mRootView != null && mRootView.getParent() != null) {
            wm.removeView(mRootView);
            mRootView = null;
        }
        if (minimizedView != null && minimizedView.getParent() != null) {
            wm.removeView(minimizedView);
            minimizedView = null;
        }

        activeView = null;
        rootLayoutParams = null;
        minimizedLayoutParams = null;

        if (fadeAnimator != null)
            fadeAnimator.cancel();
        if (slideAnimator != null)
            slideAnimator.cancel();
        if (gestureHandler != null)
            gestureHandler.dismissDrag();
    }

    @Override
    public IBinder onBind(Intent intent) {
        /** not support binding */
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While minimized, the minimized view is notified first, since its edge position depends
        // on the old screen size.
        if (activeView != null && minimizedView != null && activeView == minimizedView) {
            minimizedView.notifyListener();
        }
        // With no memo and no active view, the missing memo is only flagged; with memos, the views
        // are rebuilt for the new orientation from the saved position; otherwise onMemoClick saves
        // and opens the editor.
        final List<FloatingMemo> memos = loadMemos();
        if (activeView == null && memos.size() <= 0) {
            QuickMemoUtils.pinnedMemoMissing = true;
        } else if (memos != null && memos.size() > 0) {
            currentMemo = memos.get(0);
            restorePosition();
            setupViews();
            gestureHandler.loadMemo(currentMemo.getFileName());
        } else {
            this.onMemoClick();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // add notification bar to return editing page.
        final Intent i = new Intent(this, FloatingMemoService.class);
        i.putExtra("extra_action_type", "action_type_return_edit");
        final PendingIntent pi = PendingIntent.getService(this, 1234, i, PendingIntent.FLAG_UPDATE_CURRENT);
        final Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.return_editing_page))
                .setSmallIcon(R.drawable.quickmemo_notification)
                .setPriority(Notification.PRIORITY_MIN)
                .setContentIntent(pi);

        // The foreground notification id matches the PendingIntent request code, 1234.
        startForeground(1234, builder.build());
        // add broadcast receiver to detect LID event.
        final IntentFilter filter = new IntentFilter("android.asus.action.LID_EVENT");
        registerReceiver(lidEventReceiver, filter);

        // The preferences are opened here, so position reads and writes rely on onCreate having
        // run first.
        preferences = getSharedPreferences("settings", MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release runs before the timer is cancelled and the receiver is unregistered, so the
        // overlay views are removed first.
        this.stopForeground(true);

        release();
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        unregisterReceiver(lidEventReceiver);
        isRunning = false;
    }

    /**
     * true if floating memo service is running.
     */
    boolean isRunning = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final int result;
        final String actionType = intent.getStringExtra("extra_action_type");
        if (actionType != null && actionType.equals("action_type_return_edit")) {
            this.onMemoClick();
            result = super.onStartCommand(intent, flags, startId);
        } else {
            final List<FloatingMemo> memos = this.loadMemos();
            if ((memos != null && memos.size() > 0)) {
                currentMemo = memos.get(0);
                // The minimize drawable width is decoded before setupViews, which uses it for
                // right-edge placement.
                minimizedWidth = BitmapFactory.decodeResource(getResources(), R.drawable.asus_supernote_minimize_notes).getWidth();

                restorePosition();
                setupViews();
                gestureHandler.loadMemo(currentMemo.getFileName());

                // Only one poll timer is created, and only on pre-Lollipop devices with pin option
                // 1; it runs VisibilityTimerTask every 500 ms with no initial delay.
                if (getPinOption() == 1 && pollTimer == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    pollTimer = new Timer();
                    final VisibilityTimerTask task = new VisibilityTimerTask(this);
                    pollTimer.scheduleAtFixedRate(task, 0, 500);
                }
                // START_REDELIVER_INTENT makes the system restart the service with the same intent
                // if it is killed while the memo is shown.
                result = Service.START_REDELIVER_INTENT;
            } else {
                this.onMemoClick();
                result = super.onStartCommand(intent, flags, startId);
            }
        }
        return result;
    }

    Handler handler = new Handler();

    /**
     * Timer running VisibilityTimerTask on pre-Lollipop devices with the home screen only PIN option.
     */
    private Timer pollTimer = null;


    boolean trackingEnabled = true;

    /**
     * true while LidEventReceiver has taken the active view off the window on a closed lid.
     */
    boolean removedByLid = false;

    /**
     * The position is read from the active view's layout parameters before release nulls them, so
     * the save must come first. Only this one memo is saved.
     */
    @Override
    public final void onMemoClick() {
        // Save position
        if (activeView != null) {
            final FloatingMemoRepository s = FloatingMemoStoreFactory.create(this);
            final List<FloatingMemo> memos = new ArrayList<>();
            if (activeView == mRootView) {
                currentMemo.setX(rootLayoutParams.x);
                currentMemo.setY(rootLayoutParams.y);
            } else {
                currentMemo.setX(minimizedLayoutParams.x);
                currentMemo.setY(minimizedLayoutParams.y);
            }
            memos.add(currentMemo);
            s.saveMemos(memos);
        }
        release();

        // forward the intent if the forwarding service is installed, otherwise launch quick memo directly.
        if (ForwardingServiceChecker.isForwardingServiceInstalled(FloatingMemoService.this)) {
            final Intent intent = createEditIntent();
            try {
                final Intent forwardIntent = new Intent();
                forwardIntent.setAction("com.teltario.quickmemoservice.forwardingaction");
                forwardIntent.setPackage("com.teltario.quickmemoservice");
                forwardIntent.putExtra("extra_forwarded_intent", intent);
                startService(forwardIntent);
            } catch (final Exception e) {
                System.out.println(e.toString());
            }
        } else {
            startActivity(createEditIntent());
        }


        // The service stops after every click, whichever route opened the editor.
        stopSelf();
    }

    @Override
    public final void onHide() {
        // Clears the stored memos and the is_pining flag, then removes the views and stops the
        // service without opening the editor.
        final FloatingMemoRepository store = FloatingMemoStoreFactory.create(this);
        store.saveMemos(null);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FloatingMemoService.this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_pining", false);
        editor.commit();

        release();
        stopSelf();
    }

    @Override
    public final void onDragStart() {
        // Records whether the minimized view was active when the drag started.
        QuickMemoUtils.draggingMinimized = activeView == minimizedView;
    }

    @Override
    public final void onDragEnd() {
        if (activeView != null) {
            int currentX = (activeView == mRootView) ? rootLayoutParams.x : minimizedLayoutParams.x;
            // At drag end the active view snaps to an edge with animation and is then relaid out.
            snapToEdge(currentX, true);
            // snapToEdge only edits the layout parameters and visibility, so the active view's
            // layout is pushed here to apply the new position.
            windowManager.updateViewLayout(activeView, (activeView == mRootView) ? rootLayoutParams : minimizedLayoutParams);
        }
    }

    @Override
    public final void moveTo(float dx, float dy) {
        if (activeView != null) {
            final WindowManager wm = (WindowManager) getSystemService(Service.WINDOW_SERVICE);

            // Navigate over workspace
            rootLayoutParams.x += dx;
            rootLayoutParams.y += dy;
            minimizedLayoutParams.x += dx;
            minimizedLayoutParams.y += dy;

            final Point screenSize = ScreenUtils.getDisplaySize(this);

            int minX = getResources().getDimensionPixelSize(R.dimen.floating_view_min_width);

            int viewWidth = (activeView == mRootView ? mRootView.getWidth() : minimizedView.getWidth());

            // maxX comes from the active view's width and bounds both views. For example, a 1080
            // px screen and a 600 px root give maxX 480.
            int maxX = screenSize.x - viewWidth;
            QuickMemoUtils.draggingMinimized = activeView == minimizedView;
            rootLayoutParams.x = rootLayoutParams.x > 0 ? rootLayoutParams.x : 0;
            rootLayoutParams.x = rootLayoutParams.x < maxX ? rootLayoutParams.x : maxX;
            minimizedLayoutParams.x = clamp(0, minimizedLayoutParams.x, maxX);

            Point screenSizeWithSystemUi = ScreenUtils.getDisplaySize(this);
            final int minTop = getResources().getDimensionPixelSize(R.dimen.floating_view_min_top);
            final int minBottom = getResources().getDimensionPixelSize(R.dimen.floating_view_min_bottom);


            // minY is minTop less the root's layout height, and maxY leaves
            // floating_view_min_bottom px below the active view. Both bounds are applied to both
            // parameter sets.
            int minY = minTop - rootLayoutParams.height;
            int maxY = (activeView == mRootView ? mRootView.getHeight() : minimizedView.getHeight());
            maxY = screenSize.y - minBottom - (screenSizeWithSystemUi.y - screenSize.y) - maxY;
            rootLayoutParams.y = rootLayoutParams.y > minY ? rootLayoutParams.y : minY;
            rootLayoutParams.y = rootLayoutParams.y < maxY ? rootLayoutParams.y : maxY;
            minimizedLayoutParams.y = clamp(minY, minimizedLayoutParams.y, maxY);

            Log.i("FloatingMemoService", "FloatingMemoService_minY:" + minY);
            Log.i("FloatingMemoService", "FloatingMemoService_minTop" + minTop);
            Log.i("FloatingMemoService", "FloatingMemoService_mLayoutParams.height" + rootLayoutParams.height);
            Log.i("FloatingMemoService", "FloatingMemoService_mLayoutParams.y" + ":" + rootLayoutParams.y);

            final int requiredX = rootLayoutParams.x;
            final int requiredY = rootLayoutParams.y;

            SharedPreferences.Editor editor = preferences.edit();
            Point displaySize = ScreenUtils.getDisplaySize(FloatingMemoService.this);
            // The saved position is clamped to the display size, not the view size, matching the
            // bounds restorePosition applies when reading it.
            final int saveX = FloatingMemoService.clamp(0, requiredX, displaySize.x);
            final int saveY = FloatingMemoService.clamp(0, requiredY, displaySize.y);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                editor.putInt("landscape position x", saveX);
                editor.putInt("landscape position y", saveY);
            } else {
                editor.putInt("portrait position x", saveX);
                editor.putInt("portrait position y", saveY);
            }
            // commit writes synchronously on every move step, so restorePosition always sees the
            // latest position.
            editor.commit();
            wm.updateViewLayout(activeView, (activeView == mRootView) ? rootLayoutParams : minimizedLayoutParams);
        }
    }

    @Override
    public final void show() {
        if (activeView != null) {
            // On pre-Lollipop devices with the home screen only option, the view is not shown here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || getPinOption() != 1) {
                activeView.setVisibility(View.VISIBLE);
                final WindowManager wm = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
                // The layout parameters matching the active view are pushed so a view made visible
                // again shows at its current position.
                wm.updateViewLayout(activeView, (activeView == mRootView) ? rootLayoutParams : minimizedLayoutParams);
            }
        }
    }
}
