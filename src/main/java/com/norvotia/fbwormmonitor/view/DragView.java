/*
 * Follows the finger in screen coordinates, clamped to the parent's bounds, and tells a drag from
 * a tap with the system touch slop. downX and downY hold the last finger position, and drag stays
 * set from the move that passed the slop until the next touch starts.
 */
package com.norvotia.fbwormmonitor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * A floating icon that the finger can move within its parent. A gesture that moved it is a drag,
 * not a click: isDrag tells the two apart.
 */
public class DragView extends ImageView {
    private float downX;
    private float downY;
    private boolean drag;

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDrag() {
        return drag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drag = false;
                // Raw coordinates are used because view-relative ones would shift as the view
                // moves under the finger.
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once past the slop every move counts: with a slop of 8, a 5 px move does nothing
                // and a 10 px move shifts the view by the whole 10.
                if (drag || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    drag = true;
                    View parent = (View) getParent();
                    // Clamped to 0 .. parent size minus own size, so the view stays fully inside
                    // its parent.
                    setX(Math.max(0, Math.min(parent.getWidth() - getWidth(), getX() + dx)));
                    setY(Math.max(0, Math.min(parent.getHeight() - getHeight(), getY() + dy)));
                    // Reset so the next move applies only its own delta.
                    downX = event.getRawX();
                    downY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture that never passed the slop is a click.
                if (!drag) {
                    performClick();
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
