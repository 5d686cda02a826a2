/*
 * Keeps start and end as values in min..max and maps them to x positions on a track inset by the
 * thumb radius at both ends. Touches are mapped back the same way, clamped, and never let one
 * thumb pass the other. Each change redraws the bar and, when a listener is set, reports the pair
 * as boxed Floats.
 */
package com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range between min and max; a drag moves the nearer thumb and
 * the listener gets the chosen start and end as Floats.
 */
public class RangeSeekBarView extends View {
    private static final float THUMB_RADIUS = 24f;

    /**
     * Fixed by the constructor; the thumbs start at both ends, so the whole range is chosen until
     * the user drags.
     */
    private final float min;
    private final float max;
    private float start;
    private float end;
    /**
     * Chosen on the down event and kept for the gesture, so a drag never switches thumbs midway.
     */
    private boolean draggingStart;
    private OnRangeChangeListener listener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnRangeChangeListener {
        void onRangeChanged(Object start, Object end);
    }

    public RangeSeekBarView(float min, float max, Context context) {
        super(context);
        this.min = min;
        this.max = max;
        start = min;
        end = max;
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(8f);
        rangePaint.setColor(Color.rgb(21, 101, 192));
        rangePaint.setStrokeWidth(8f);
        thumbPaint.setColor(Color.rgb(255, 111, 0));
        setMinimumHeight((int) (THUMB_RADIUS * 3));
    }

    public void setOnRangeSeekBarChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height asks for the minimum of three thumb radii unless
        // the parent limits it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    private float toX(float value) {
        float width = getWidth() - 2 * THUMB_RADIUS;
        // Example: width 548, min 0, max 10 and value 5 give 24 + 0.5 * 500 = 274. When max equals
        // min every value sits at the left end, which avoids dividing by zero.
        return THUMB_RADIUS + (max > min ? (value - min) / (max - min) * width : 0);
    }

    private float toValue(float x) {
        // The inverse of toX, with the track width held at 1 or more so an unmeasured view cannot
        // divide by zero; the result is clamped to min..max. Example: x 274 in the view above
        // gives 5.
        float width = Math.max(1f, getWidth() - 2 * THUMB_RADIUS);
        float value = min + (x - THUMB_RADIUS) / width * (max - min);
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(toX(min), y, toX(max), y, linePaint);
        canvas.drawLine(toX(start), y, toX(end), y, rangePaint);
        canvas.drawCircle(toX(start), y, THUMB_RADIUS, thumbPaint);
        canvas.drawCircle(toX(end), y, THUMB_RADIUS, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // On a tie, as when both thumbs sit at one spot, the end thumb is taken.
                draggingStart = Math.abs(event.getX() - toX(start)) < Math.abs(event.getX() - toX(end));
                // fall through: a tap moves the nearer thumb too
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingStart) {
                    // Start is held at or below end and end at or above start, so the range never
                    // turns inside out.
                    start = Math.min(value, end);
                } else {
                    end = Math.max(value, start);
                }
                invalidate();
                if (listener != null) {
                    // The float fields autobox to Float for the Object parameters.
                    listener.onRangeChanged(start, end);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
