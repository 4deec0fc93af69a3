/*
 * Moves the floating memo by turning raw touch events into DragCallback calls and passing them on
 * to MemoDragController. A press reports its absolute point to onDragStart, and each move reports
 * the whole-pixel step since the last point to onDragMove. A release reports the remaining offset
 * to onDragEnd and, when QuickMemoUtils.minimizedSide is set, plays a shrink animation toward that
 * side. The controller draws its shadow over the children after they are drawn.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.teltario.quickmemo.R;
import com.teltario.quickmemo.QuickMemoUtils;

import java.util.ArrayList;
import java.util.List;

public class MovingView extends FrameLayout {
    private List<DragCallback> listeners;

    private MemoDragController dragController;

    private boolean touchActive = false;
    /**
     * -100 marks no active touch; ACTION_DOWN sets both to the raw press point and a release
     * resets them.
     */
    private float lastX = -100f;
    private float lastY = -100f;
    /**
     * Unlike lastX and lastY, the press point stays fixed for the whole gesture, and the
     * tap-in-place test measures from it.
     */
    private float pressX = -100f;
    private float pressY = -100f;
    private boolean moved = false;
    private long downTime = 0;

    private Animation mAnimation = null;
    private DragPosition touchStart = null;
    private Context mContext = null;

    public MovingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        listeners = new ArrayList<DragCallback>();
    }

    /**
     * Returns the offset of the event from the last recorded point, not an absolute position.
     */
    private DragPosition buildTouchPoint(MotionEvent e) {
        DragPosition point = new DragPosition();
        float offsetX = e.getRawX() - lastX;
        float offsetY = e.getRawY() - lastY;

        point.setPositionX(offsetX);
        point.setPositionY(offsetY);
        return point;
    }

    public final void addDragListener(DragCallback listener) {
        // A listener already registered is not added twice, so each callback fires once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (dragController != null) {
            dragController.drawShadow(canvas);
        }
    }

    public final void setDragController(MemoDragController controller) {
        dragController = controller;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        MemoDragController controller = null;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touchActive = true;
                moved = false;
                downTime = System.currentTimeMillis();
                lastX = event.getRawX();
                lastY = event.getRawY();
                pressX = lastX;
                pressY = lastY;

                QuickMemoUtils.tapInPlace = false;

                // buildTouchPoint only supplies the object here; its offset is replaced with the
                // absolute press point right away.
                touchStart = buildTouchPoint(event);
                touchStart.setPositionX(lastX);
                touchStart.setPositionY(lastY);

                DragPosition position = touchStart;
                // Listeners get the press point through onDragStart.
                for (DragCallback cb : listeners) {
                    cb.onDragStart(position);
                }

                controller = dragController;

                if (controller != null) {
                    controller.handleTouch(event);
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (touchActive) {
                    boolean isTap = false;

                    DragPosition point = buildTouchPoint(event);
                    // Distance from the press point. Under half of QuickMemoUtils.touchSlop on both
                    // axes counts as a tap. Example: a touchSlop of 40 gives a 20 px window.
                    float offX = Math.abs(event.getRawX() - touchStart.getPositionX());
                    float offY = Math.abs(event.getRawY() - touchStart.getPositionY());

                    if (offX < QuickMemoUtils.touchSlop / 2.0 &&
                            offY < QuickMemoUtils.touchSlop / 2.0) {
                        isTap = true;
                    }

                    for (DragCallback cb : listeners) {
                        cb.onDragEnd(point);
                    }

                    // Side 1 picks the left shrink animation and any other nonzero value picks the
                    // right one; 0 plays none.
                    if (QuickMemoUtils.minimizedSide != 0) {
                        int mIdRes;
                        if (QuickMemoUtils.minimizedSide == 1) {
                            mIdRes = R.anim.memo_shrink_animation_left;
                        } else {
                            mIdRes = R.anim.memo_shrink_animation_right;
                        }
                        mAnimation = AnimationUtils.loadAnimation(mContext, mIdRes);
                        startAnimation(mAnimation);
                        mAnimation.setAnimationListener(new MovingViewAnimationListener(MovingView.this));
                    }

                    touchActive = false;
                    moved = false;
                    lastX = -100F;
                    lastY = -100F;

                    controller = dragController;
                    // A release that is not a tap goes to the controller and is consumed; a tap's
                    // release does not reach the controller.
                    if (!isTap && controller != null) {
                        controller.handleTouch(event);
                        return true;
                    }

                    // Without a controller, a non-tap held over 200 ms is consumed. Anything else
                    // falls through to FrameLayout, where the presenter's click listener can fire.
                    // Example: a non-tap lifted after 150 ms reaches the superclass.
                    long deltaTime = System.currentTimeMillis() - downTime;
                    if (!isTap && deltaTime > 200) {
                        return true;
                    }
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (touchActive) {
                    DragPosition point = buildTouchPoint(event);
                    // Only the whole pixels of the step move the window; the last point advances
                    // by them alone, so the fraction is carried into the next move.
                    point.setPositionX((int) point.getPositionX());
                    point.setPositionY((int) point.getPositionY());
                    // Example: lastX 100 and a raw x of 103.7 give a step of 3, so lastX becomes
                    // 103 and the next step is measured from 103.
                    lastX += point.getPositionX();
                    lastY += point.getPositionY();
                    float offX = Math.abs(event.getRawX() - pressX);
                    float offY = Math.abs(event.getRawY() - pressY);

                    // tapInPlace stays true while the finger is within half a touchSlop of the press
                    // point, and the controller ignores events while it is set.
                    if (offX < QuickMemoUtils.touchSlop / 2.0 && offY < QuickMemoUtils.touchSlop / 2.0)
                        QuickMemoUtils.tapInPlace = true;
                    else
                        QuickMemoUtils.tapInPlace = false;

                    for (DragCallback cb : listeners) {
                        cb.onDragMove(point);
                    }

                    controller = dragController;

                    if (controller != null) {
                        controller.handleTouch(event);
                    }
                    // Moves during an active touch are consumed and do not reach FrameLayout.
                    return true;
                }
            }
            break;
            default:
                break;
        }

        // Presses, other actions and releases without an active touch reach the superclass, and
        // its result is returned.
        result = super.onTouchEvent(event);
        return result;
    }
}
