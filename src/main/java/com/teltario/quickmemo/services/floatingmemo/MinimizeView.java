/*
 * An image view for the minimized memo that decides whether a touch is a tap and passes every
 * touch on to a target view. A down records the time, the raw position and a copy of the event,
 * and a move clears clickPending once the finger leaves touchSlop. An up starts the expand
 * animation on the target and, for a quick tap, calls the service's onMemoClick. On devices older
 * than Lollipop, while the QuickMemoUtils flags say the minimized view is dragged over the remove
 * icon, a red circle mask is drawn on the canvas kept from the last onDraw.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.teltario.quickmemo.R;
import com.teltario.quickmemo.QuickMemoUtils;

public final class MinimizeView extends ImageView {
    private FloatingMemoService service;
    private MemoDragController listener;
    private Context mContext = null;
    private View mTargetView;
    private Canvas canvas = null;
    private double downRawX;
    private double downRawY;
    private boolean clickPending = true;
    private MotionEvent downEvent;
    private Animation mAnimation = null;
    private long downTime = 0;

    public MinimizeView(Context context, View targetView, FloatingMemoService service) {
        super(context);
        this.mContext = context;
        this.mTargetView = targetView;
        this.service = service;
    }

    /**
     * Draws a red circle at alpha 150, sized to the minimize bitmap's width, using integer halves:
     * a 96-pixel-wide bitmap gives centre (48, 48) and radius 48. It paints on the canvas saved by
     * onDraw, so onDraw must have run at least once.
     */
    private void drawMinimizeMask() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int width = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.asus_supernote_minimize_notes).getWidth();
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setAlpha(150);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.save();
            canvas.drawCircle(width / 2, width / 2, width / 2, paint);
        }
    }

    /**
     * The listener must be set through setListener before this is called.
     */
    public void notifyListener() {
        listener.onMinimized();
    }

    public void setListener(MemoDragController listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Keeps the canvas so that drawMinimizeMask can paint on it during a move.
        this.canvas = canvas;
        if (QuickMemoUtils.draggingMinimized && QuickMemoUtils.overRemoveIcon) {
            drawMinimizeMask();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no target view the touch is consumed and nothing else happens.
        if (mTargetView == null) {
            return true;
        }

        Log.i("Minimize", "Minimize_mLayoutParams.x:" + event.getRawX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // A copy is kept because it must outlive this callback, so it can be replayed to
                // the target view below.
                downEvent = MotionEvent.obtain(event);
                // Each press starts as a click until a move says otherwise.
                clickPending = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The touch remains a click only while the finger stays within
                // QuickMemoUtils.touchSlop of the down point on both axes.
                clickPending = (Math.abs(event.getRawX() - downRawX)
                        < QuickMemoUtils.touchSlop) && (Math.abs(event.getRawY() - downRawY) < QuickMemoUtils.touchSlop);
                if (QuickMemoUtils.draggingMinimized && QuickMemoUtils.overRemoveIcon) {
                    drawMinimizeMask();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clickPending = true;
                break;
            // Every up starts the expand animation on the target, whether or not the touch counts
            // as a click.
            case MotionEvent.ACTION_UP:
                mAnimation = AnimationUtils.loadAnimation(service, R.anim.memo_expand_animation);
                mTargetView.startAnimation(mAnimation);
                // A click needs no move beyond touchSlop, less than 200 ms since the down, and
                // pinnedMemoMissing off.
                if (clickPending && (System.currentTimeMillis() - downTime) < 200
                        && !QuickMemoUtils.pinnedMemoMissing) {
                    service.onMemoClick();
                }
                // Cleared after every up; the next press sets it again.
                clickPending = false;
                break;
        }

        // Touches reach the target only while it is attached. A saved down copy is sent first and
        // then cleared, so a target attached after the down still receives the down before the
        // later events.
        if (mTargetView.getParent() != null) {
            if (downEvent != null) {
                mTargetView.onTouchEvent(downEvent);
                downEvent = null;
            }

            mTargetView.onTouchEvent(event);
        }

        // Always returns true, so this view keeps receiving the rest of the gesture after the
        // down.
        return true;
    }
}
