/*
 * Runs the drag of the floating memo toward a remove target. MovingView passes touch events in
 * through handleTouch. The first move of a gesture adds two windows, a full-width strip at the
 * bottom and a centred remove icon, and fades them in; every move then tests whether the dragged
 * memo overlaps the icon. Releasing fades the windows out and calls the callback's onHide when the
 * memo was over the icon. AlphaUpdateListener and RemoveViewsListener work on the package window
 * fields, and the static flags in QuickMemoUtils are shared with MovingView.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.listeners.PointDistance;

import java.lang.ref.WeakReference;

public final class MemoDragController {
    private Context mContext = null;

    /**
     * Fetched on the first drag start; AlphaUpdateListener and RemoveViewsListener use it too, so
     * it must be set before either window exists.
     */
    WindowManager mWindowManager = null;
    /**
     * Built once and reused; its x and y, together with the icon's measured size, form the icon
     * rectangle in the overlap test.
     */
    WindowManager.LayoutParams removeIconParams = null;

    /**
     * Consulted before a drag builds its windows; a null gate lets every drag through.
     */
    private VisibilityChecker gate = null;
    private WeakReference<View> memoViewRef;
    /**
     * Width of the minimize drawable, used as the side of the square hit box while a minimized
     * memo is dragged.
     */
    private int memoWidth = 0;
    /**
     * Raw press point of the current gesture, or null after release; the slop test measures from
     * it.
     */
    private Point downPoint = null;

    private FloatingMemoController callback;
    /**
     * Platform touch slop in pixels; a move farther than this from the press point marks the
     * gesture as moved.
     */
    private final int touchSlop;
    /**
     * Result of the last overlap test; drawShadow paints the red highlight only while it is true.
     */
    private boolean overRemove = false;
    private boolean moved = false;
    /**
     * Set on the first move of a gesture, so the windows are built at most once per gesture;
     * cleared on release.
     */
    private boolean dragStarted = false;
    /**
     * Raw coordinates of the latest move; the minimized hit box is centred on them.
     */
    private int rawX = 0;
    private int rawY = 0;

    private long animDuration = 200L;

    /**
     * Held weakly, so the shadow bitmap can be reclaimed and rebuilt on a later draw; removeViews
     * recycles it.
     */
    private WeakReference<Bitmap> cachedShadow = null;
    private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    View removeIconView = null;
    View overlayView = null;
    /**
     * Kept so the next drag start can cancel a fade still running from the last release.
     */
    private ValueAnimator fadeOutAnimator = null;
    WindowManager.LayoutParams overlayParams = null;

    public MemoDragController(Context context, View view, FloatingMemoController cb) {
        mContext = context;
        memoViewRef = new WeakReference<View>(view);
        callback = cb;
        touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

        Bitmap bitmap = BitmapFactory.decodeResource(
                mContext.getResources(),
                R.drawable.asus_supernote_minimize_notes);

        memoWidth = bitmap.getWidth();
    }

    /**
     * Starts a float animator from begin to end, with AlphaUpdateListener applying each value to
     * both drag windows. The animator is returned already running, so callers can attach listeners
     * to it.
     */
    private ValueAnimator animateAlpha(
            float begin,
            float end,
            long duration,
            TimeInterpolator interpolator) {
        AlphaUpdateListener listener = new AlphaUpdateListener(
                this);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(begin, end);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(listener);
        valueAnimator.start();

        return valueAnimator;
    }

    private boolean isOverRemoveIcon() {
        View view = memoViewRef.get();

        // Reset first, so a missing view or missing window counts as not over the icon.
        overRemove = false;

        if (view != null && removeIconParams != null && removeIconView != null) {
            int[] coords = new int[2];
            view.getLocationOnScreen(coords);

            // A minimized memo is tested as a memoWidth square centred on the finger; otherwise
            // the view's screen bounds are used. Example: a memoWidth of 80 and a touch at (300,
            // 500) give the box (260, 460, 340, 540).
            int coordsX = QuickMemoUtils.draggingMinimized ? rawX : coords[0];
            int coordsY = QuickMemoUtils.draggingMinimized ? rawY : coords[1];

            if (Rect.intersects(
                    new Rect(
                            QuickMemoUtils.draggingMinimized ? (coordsX - memoWidth / 2) : coords[0],
                            QuickMemoUtils.draggingMinimized ? (coordsY - memoWidth / 2) : coords[1],
                            QuickMemoUtils.draggingMinimized ? (coordsX + memoWidth / 2) : (coords[0] + view.getMeasuredWidth()),
                            QuickMemoUtils.draggingMinimized ? (coordsY + memoWidth / 2) : (coords[1] + view.getMeasuredHeight())
                    ),
                    new Rect(
                            removeIconParams.x,
                            removeIconParams.y,
                            removeIconParams.x + removeIconView.getMeasuredWidth(),
                            removeIconParams.y + removeIconView.getMeasuredHeight()
                    )
            )) {
                // The static flag mirrors the result for code outside this controller.
                overRemove = true;
                QuickMemoUtils.overRemoveIcon = true;
            } else {
                overRemove = false;
                QuickMemoUtils.overRemoveIcon = false;
            }
        }

        view.invalidate();

        if (removeIconView != null) {
            // The icon's selected state follows the result of every test.
            removeIconView.setSelected(overRemove);
        }

        return overRemove;
    }

    /**
     * Picks the window type for both drag windows from the pin_option preference: 0 gives
     * TYPE_SYSTEM_OVERLAY and any other value gives TYPE_TOAST. The default is 1 on Lollipop and
     * later and 2 before. On Lollipop and later a stored 2 is read as 1, which yields the same
     * TYPE_TOAST.
     */
    private int getOverlayType() {
        int optionCode = PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .getInt(
                        "pin_option",
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1 : 2
                );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && optionCode == 2)
            optionCode = 1;
        return optionCode == 0 ?
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY :
                WindowManager.LayoutParams.TYPE_TOAST;
    }

    public final void setGate(VisibilityChecker gate) {
        this.gate = gate;
    }

    /**
     * Paints a red highlight around the dragged memo while it is over the remove icon; MovingView
     * calls this after drawing its children.
     */
    public final void drawShadow(Canvas canvas) {
        if (overRemove) {
            Bitmap cachedBitmap = null;
            if (cachedShadow != null)
                cachedBitmap = cachedShadow.get();

            // The bitmap is built on first use or after the weak cache was cleared. A collected
            // view stores an empty reference, so the next call tries again.
            if (cachedBitmap == null) {
                View view = memoViewRef.get();

                Bitmap resultBitmap;
                if (view != null) {
                    Paint paint = new Paint();
                    int paddingLeft = view.getPaddingLeft();
                    // The padding is the blur radius; with the 10 px padding the presenter sets, a
                    // 200 by 150 view gives a 180 by 130 black mask.
                    paint.setMaskFilter(new BlurMaskFilter(paddingLeft, BlurMaskFilter.Blur.OUTER));

                    Bitmap bitmap = Bitmap.createBitmap(
                            view.getMeasuredWidth() - 2 * paddingLeft,
                            view.getMeasuredHeight() - 2 * paddingLeft,
                            Bitmap.Config.ARGB_8888);

                    new Canvas(bitmap).drawColor(Color.BLACK);
                    // One alpha copy carries the outer blur and the other is the sharp mask. The
                    // result takes the blurred copy's size, the sharp copy is drawn shifted by the
                    // padding, and both are drawn in red at alpha 200.
                    Bitmap blurBitmap = bitmap.extractAlpha(paint, null);
                    bitmap = bitmap.extractAlpha();

                    resultBitmap = Bitmap.createBitmap(
                            blurBitmap.getWidth(),
                            blurBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888
                    );
                    Paint mPaint = new Paint();
                    mPaint.setColor(Color.RED);
                    mPaint.setAlpha(200);
                    Canvas shadowCanvas = new Canvas(resultBitmap);
                    shadowCanvas.drawColor(Color.TRANSPARENT);

                    shadowCanvas.save();
                    shadowCanvas.translate(paddingLeft, paddingLeft);
                    shadowCanvas.drawBitmap(bitmap, 0, 0, mPaint);
                    shadowCanvas.restore();
                    shadowCanvas.drawBitmap(blurBitmap, 0, 0, mPaint);
                } else {
                    resultBitmap = null;
                }

                cachedBitmap = resultBitmap;
                cachedShadow = new WeakReference<Bitmap>(resultBitmap);
            }

            if (cachedBitmap != null) {
                canvas.drawBitmap(cachedBitmap, 0, 0, shadowPaint);
            }
        }
    }

    /**
     * Removes both drag windows at once, without animation. It nulls their fields so later checks
     * see no windows, and recycles any cached shadow so it is rebuilt on the next highlight.
     */
    public final void removeViews() {
        if (removeIconView != null)
            mWindowManager.removeView(removeIconView);
        removeIconView = null;

        if (overlayView != null)
            mWindowManager.removeView(overlayView);
        overlayView = null;

        if (cachedShadow != null) {
            Bitmap bitmap = cachedShadow.get();
            if (bitmap != null) {
                bitmap.recycle();
            }
            cachedShadow = null;
        }
    }

    /**
     * With both windows present, it fades them out and leaves their removal to RemoveViewsListener
     * when the fade ends or is cancelled. Otherwise it removes whatever exists straight away. The
     * static dragging and over-icon flags are cleared in either case.
     */
    public final void finishDrag() {
        if (removeIconView != null && overlayView != null) {
            ValueAnimator animate = animateAlpha(1f, 0f, animDuration, new DecelerateInterpolator());
            animate.setStartDelay(100L);
            animate.addListener(new RemoveViewsListener(this));
            fadeOutAnimator = animate;
        } else {
            removeViews();
        }

        QuickMemoUtils.draggingMinimized = false;
        QuickMemoUtils.overRemoveIcon = false;
    }

    /**
     * Called through the minimized view just before the service rebuilds its views on a
     * configuration change; this controller is dropped then, so its drag ends here.
     */
    public final void onMinimized() {
        finishDrag();
    }

    /**
     * Drives the drag from MovingView's events. A press records its point. Each move builds the
     * windows once, updates the moved flag and repeats the overlap test. A release tests once
     * more, ends the drag, and hides the memo when it was dropped on the icon.
     */
    public final void handleTouch(MotionEvent event) {
        View view = memoViewRef.get();

        // A collected view ends any drag and the event is dropped.
        if (view == null)
            finishDrag();

        if (view == null) {
            overRemove = false;
            return;
        }

        // While MovingView reports the finger still within half a slop of the press point, events
        // are not handled here.
        if (QuickMemoUtils.tapInPlace)
            return;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPoint = new Point(
                        (int) event.getRawX(),
                        (int) event.getRawY()
                );
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downPoint = null;

                // The overlap is read before finishDrag, which may remove the icon window and null
                // removeIconView at once; testing afterwards would report false.
                boolean overRemove = isOverRemoveIcon();
                moved = false;
                this.overRemove = false;
                finishDrag();

                if (overRemove) {
                    callback.onHide();
                }
                dragStarted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = (int) event.getRawX();
                rawY = (int) event.getRawY();

                // Windows are built only when a press point is known and the slop has not yet been
                // passed. Otherwise dragStarted is still set and this gesture gets no windows.
                if (!dragStarted && (gate == null || gate.isContentVisible())) {
                    if (downPoint != null && !moved) { // We should start drag
                        if (mWindowManager == null) {
                            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                        }

                        // A fade left from the last release removes its own windows now, so its
                        // end cannot take the new ones.
                        if (fadeOutAnimator != null) {
                            fadeOutAnimator.cancel();
                        }
                        if (overlayView != null) {
                            removeViews();
                        }

                        // Overlay params are created once and reused for later drags.
                        if (overlayParams == null) {
                            overlayParams = new WindowManager.LayoutParams(getOverlayType());
                            overlayParams.gravity = Gravity.START | Gravity.BOTTOM;
                            overlayParams.format = PixelFormat.TRANSLUCENT;
                            overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

                            // Full width. The height is the black drawable's
                            // bitmap height.
                            overlayParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            overlayParams.height = BitmapFactory.decodeResource(
                                    mContext.getResources(), R.drawable.black).getHeight();
                            overlayParams.x = 0;
                            overlayParams.y = 0;
                        }

                        overlayView = new View(mContext);
                        overlayView.setBackgroundResource(R.drawable.black);
                        mWindowManager.addView(overlayView, overlayParams);

                        if (mWindowManager == null) {
                            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                        }

                        // Drops any icon left from an earlier drag before inflating a new one.
                        if (removeIconView != null) {
                            removeViews();
                        }

                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        removeIconView = inflater.inflate(R.layout.remove_icon, null);

                        // Measured up front so its size is known for centring and for the overlap
                        // test before the window lays it out.
                        removeIconView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                        if (removeIconParams == null) {
                            removeIconParams = new WindowManager.LayoutParams(
                                    getOverlayType()
                            );
                            removeIconParams.gravity = Gravity.START | Gravity.TOP;
                            removeIconParams.format = PixelFormat.TRANSLUCENT;
                            removeIconParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                            removeIconParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                            removeIconParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        }

                        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                        // The icon is centred horizontally, with its top edge the bottom-gap
                        // dimension above the bottom of the screen. Example: a 1080 px wide screen
                        // and a 120 px icon give x = 480.
                        removeIconParams.x = (metrics.widthPixels - removeIconView.getMeasuredWidth()) / 2;
                        removeIconParams.y = metrics.heightPixels -
                                (int) mContext.getResources().getDimension(R.dimen.remove_icon_bottom_gap);

                        mWindowManager.addView(removeIconView, removeIconParams);

                        // Fades both new windows in. This animator is not stored, so only the
                        // fade-out can be cancelled by the next drag.
                        animateAlpha(
                                0f,
                                1f,
                                animDuration,
                                new AccelerateInterpolator()
                        );

                        if (isOverRemoveIcon()) {
                            removeIconView.setSelected(true);
                        }
                    }
                    dragStarted = true;
                }

                // Once past the slop, the gesture stays moved until release and the distance is no
                // longer measured. Example: with a slop of 24, a finger 30 px from the press point
                // sets moved.
                if (!moved) {
                    Point point = new Point(
                            (int) event.getRawX(),
                            (int) event.getRawY()
                    );
                    if (new PointDistance(point, downPoint).getDistance() > touchSlop) {
                        moved = true;
                    }
                }

                // Repeated on every move, so the icon selection and the shadow follow the finger.
                isOverRemoveIcon();
                break;
        }
    }
}
