/*
 * Stores the gap between the view's position and the finger's screen position on the down event
 * and reapplies it on each move, so the view follows the finger without jumping under it.
 */
package com;

import android.view.MotionEvent;
import android.view.View;

/** Moves the touched view with the finger and reports it selected when the touch starts. */
public class DragTouchListener implements View.OnTouchListener {
    private final ViewSelectedCallback callback;
    private float offsetX, offsetY;

    public interface ViewSelectedCallback {
        void onViewSelected(View view);
    }

    public DragTouchListener(ViewSelectedCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-relative and do not shift as the view moves. Example:
                // a view at x 100 touched at raw x 150 gives an offset of -50; the finger at 200
                // then puts the view at 150.
                offsetX = view.getX() - event.getRawX();
                offsetY = view.getY() - event.getRawY();
                callback.onViewSelected(view);
                return true;
            case MotionEvent.ACTION_MOVE:
                view.setX(event.getRawX() + offsetX);
                view.setY(event.getRawY() + offsetY);
                return true;
            // Every other action is consumed too, so the view keeps getting the rest of the
            // gesture.
            default:
                return true;
        }
    }
}
