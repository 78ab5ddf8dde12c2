/*
 * Collects one finger stroke: a down resets the Path and the point list, each move extends the
 * drawn red line and may keep a point, and a lift clears both and hands the kept points to the
 * listener as an array. The view redraws after each handled event, so after a lift it shows
 * nothing.
 */
package com.calsatix.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a finger stroke and, on lift, hands its points to the listener: the first, then each one
 * SPACING pixels or more from the last kept one.
 */
public class DrawLineView extends View {

    public interface OnFinishListener {
        void onDrawLineFinish(Point[] points);
    }

    /**
     * Least distance in pixels between kept points: from a kept (0, 0), a move to (30, 0) is
     * skipped and one to (40, 0) is kept, since hypot gives 40.
     */
    private static final int SPACING = 40;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final List<Point> points = new ArrayList<>();
    private OnFinishListener listener;

    public DrawLineView(Context context) {
        this(context, null);
    }

    public DrawLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnFinishListener(OnFinishListener l) {
        listener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Rounded to whole pixels, since Point holds ints.
        int x = Math.round(event.getX()), y = Math.round(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                points.clear();
                path.moveTo(x, y);
                points.add(new Point(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                // The list can be empty if a move comes with no down before it; that move is then
                // kept as the first point.
                Point last = points.isEmpty() ? null : points.get(points.size() - 1);
                // Distance is taken from the last kept point, not the last event, so a slow drag
                // still keeps a point every 40 px.
                if (last == null || Math.hypot(x - last.x, y - last.y) >= SPACING) {
                    points.add(new Point(x, y));
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clearing the path makes the stroke vanish once the finger lifts.
                path.reset();
                // The array is made before the list is cleared, so the listener gets its own copy.
                Point[] result = points.toArray(new Point[0]);
                points.clear();
                if (listener != null) {
                    listener.onDrawLineFinish(result);
                }
                break;
            default:
                // Other actions, cancel among them, return at once, leaving the path and points as
                // they are and skipping the redraw.
                return true;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
