/*
 * Draws the gauge in three passes with one paint: a stroked rounded outline, a filled cap and a
 * fill bar whose width follows the charge. setPower and setColor store their value and invalidate,
 * so onDraw repaints with it; until setColor is called the colour is gray.
 */
package com.norvotia.fbwormmonitor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.norvotia.fbwormmonitor.R;

/**
 * A horizontal battery: an outline with a cap on the right, filled from the left by the charge
 * (0-100) in the colour given as a colour resource.
 */
public class BatteryView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int power;
    private int color;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = ContextCompat.getColor(context, R.color.gray);
    }

    public void setPower(int power) {
        // Clamped to 0-100: 150 becomes 100 and -5 becomes 0.
        this.power = Math.max(0, Math.min(100, power));
        invalidate();
    }

    public void setColor(int colorRes) {
        color = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every size follows the view's size: at 100 x 40 the stroke is 4, the cap 10 wide and the
        // body 90.
        float stroke = getHeight() / 10f;
        float cap = getWidth() / 10f;
        float body = getWidth() - cap;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // A stroke is centred on the rectangle's edge, so the outline is inset by half a stroke to
        // stay inside the view: 2 to 88 by 2 to 38.
        rect.set(stroke / 2, stroke / 2, body - stroke / 2, getHeight() - stroke / 2);
        canvas.drawRoundRect(rect, stroke, stroke, paint);
        paint.setStyle(Paint.Style.FILL);
        rect.set(body, getHeight() / 3f, getWidth(), getHeight() * 2 / 3f);
        canvas.drawRect(rect, paint);
        float inset = stroke * 2;
        // The fill sits two strokes inside; at power 50 it runs from 8 to 8 + 74 * 0.5 = 45.
        rect.set(inset, inset, inset + (body - 2 * inset) * power / 100f, getHeight() - inset);
        canvas.drawRect(rect, paint);
    }
}
