/*
 * Keeps the bitmap's place as a rectangle in view coordinates: setBitmap sizes it to the bitmap,
 * the first onSizeChanged after that centres it, and drags shift it. Touches outside the rectangle
 * are refused so that stickers stacked under this one can take them. The delete corner is a circle
 * of radius CORNER / 2 centred on the rectangle's top-left point, and it works only while in edit.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker: draws its bitmap, which a drag moves. While in edit it draws a frame round the bitmap
 * and a delete corner at its top left; a tap there removes the sticker. Touching the bitmap
 * reports the sticker selected and raised.
 */
public class StickerView extends View {
    /**
     * Diameter of the delete circle, in pixels.
     */
    private static final float CORNER = 48f;

    private Bitmap bitmap;
    private final RectF bounds = new RectF();
    private boolean inEdit;
    /**
     * Whether bounds has been centred since the last setBitmap; keeps later size changes from
     * undoing a drag.
     */
    private boolean placed;
    /**
     * True only between a down on the bitmap and its up or cancel; moves are ignored otherwise.
     */
    private boolean dragging;
    private float lastX, lastY;
    private StickerListener listener;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface StickerListener {
        void onStickerRemoved(StickerView sticker);

        void onStickerSelected(StickerView sticker);

        void onStickerRaised(StickerView sticker);
    }

    public StickerView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
        framePaint.setColor(Color.WHITE);
        cornerPaint.setColor(Color.RED);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The bitmap is drawn at its own pixel size, at the view's top left until the next
        // onSizeChanged centres it.
        bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        placed = false;
        invalidate();
    }

    public void setOperationListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public boolean isInEdit() {
        return inEdit;
    }

    /** Where the bitmap stands in this view. */
    public RectF getStickerBounds() {
        // A copy, so callers cannot move the sticker through it.
        return new RectF(bounds);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && bitmap != null) {
            // Example: a 200 by 100 bitmap in a 1080 by 600 view moves to left 440, top 250.
            bounds.offsetTo((w - bounds.width()) / 2, (h - bounds.height()) / 2);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // A null source rectangle draws the whole bitmap scaled into bounds.
        canvas.drawBitmap(bitmap, null, bounds, null);
        if (inEdit) {
            canvas.drawRect(bounds, framePaint);
            canvas.drawCircle(bounds.left, bounds.top, CORNER / 2, cornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Checked before the bounds test because three quarters of the circle lie outside
                // the rectangle.
                if (inEdit && Math.hypot(x - bounds.left, y - bounds.top) <= CORNER / 2) {
                    if (listener != null) {
                        listener.onStickerRemoved(this);
                    }
                    return true;
                }
                if (!bounds.contains(x, y)) {
                    // Lets the touch reach the stickers below this one.
                    return false;
                }
                dragging = true;
                lastX = x;
                lastY = y;
                if (listener != null) {
                    listener.onStickerSelected(this);
                    // Selection and raising are both reported before bringToFront reorders this
                    // view among its siblings.
                    listener.onStickerRaised(this);
                }
                bringToFront();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Moves by the change since the last event; the view itself stays put, so its
                    // coordinates stay steady. Example: the finger going from (50, 60) to (55, 70)
                    // shifts bounds by 5 and 10.
                    bounds.offset(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports the gesture handled only if it began on the bitmap, then resets for the
                // next one.
                boolean handled = dragging;
                dragging = false;
                return handled;
            default:
                return dragging;
        }
    }
}
