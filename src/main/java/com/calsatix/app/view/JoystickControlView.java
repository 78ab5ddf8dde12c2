/*
 * Turns the finger's position into the knob's offset from the view centre, cut back to the pad
 * radius, keeps it in knobX and knobY and gives it to the listener in pixels. getXValue and
 * getYValue map the same offsets linearly into a range the caller picks. Lifting or cancelling
 * sets the offset to zero, which gives the centre value. The fields are volatile, so another
 * thread can poll the values while touches come in.
 */
package com.calsatix.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round pad with a knob that follows the finger inside the pad and springs back to the centre.
 * The values map the knob from one edge (min) to the other (max); Y reads top = min unless
 * setDirection(false) turns it over.
 */
public class JoystickControlView extends View {

    public interface OnMoveChangeListener {
        void onMoveChange(float tempX, float tempY);
    }

    private final Paint padPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Offsets in pixels from the centre, each within minus to plus radius.
     */
    private volatile float knobX;
    private volatile float knobY;
    /**
     * Half the shorter side, set in onSizeChanged; zero before the first layout.
     */
    private volatile float radius;
    private volatile boolean direction = true;
    private OnMoveChangeListener listener;

    public JoystickControlView(Context context) {
        this(context, null);
    }

    public JoystickControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padPaint.setColor(Color.argb(96, 128, 128, 128));
        knobPaint.setColor(Color.DKGRAY);
    }

    public void setOnMoveChangeListener(OnMoveChangeListener l) {
        listener = l;
    }

    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    public int getXValue(int min, int max) {
        return scale(knobX, min, max);
    }

    public int getYValue(int min, int max) {
        // With direction false, Y is negated, so the top edge gives max.
        return direction ? scale(knobY, min, max) : scale(-knobY, min, max);
    }

    private int scale(float d, int min, int max) {
        float r = radius;
        // f runs from 0 at offset -r to 1 at offset r; with r 100, d 50, min 0 and max 255, f is
        // 0.75 and the result is round(191.25), 191. The centre gives round(127.5), 128; a radius
        // of zero gives the middle value.
        float f = r > 0 ? (d + r) / (2 * r) : 0.5f;
        return min + Math.round(f * (max - min));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The knob returns to the centre so an old offset cannot exceed the new radius.
        radius = Math.min(w, h) / 2f;
        knobX = 0;
        knobY = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, padPaint);
        // The knob's radius is a third of the pad's.
        canvas.drawCircle(cx + knobX, cy + knobY, radius / 3f, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = 0, dy = 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dx = event.getX() - getWidth() / 2f;
                dy = event.getY() - getHeight() / 2f;
                float d = (float) Math.hypot(dx, dy);
                // The d > 0 test keeps the division off zero; the clamp keeps the direction and
                // scales to the rim, so with radius 100 an offset of (300, 0) becomes (100, 0).
                if (d > radius && d > 0) {
                    dx = dx * radius / d;
                    dy = dy * radius / d;
                }
                break;
            // dx and dy stay 0, so the knob returns to the centre and the listener gets (0, 0).
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                // Other actions are consumed with no change to the knob and no callback.
                return true;
        }
        knobX = dx;
        knobY = dy;
        if (listener != null) {
            listener.onMoveChange(dx, dy);
        }
        invalidate();
        return true;
    }
}
