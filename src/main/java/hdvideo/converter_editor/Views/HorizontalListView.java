/*
 * Shows every adapter item as a child in one row and pans the row by a shared scroll offset.
 * Children are built from the adapter only when the view has none. The data observer empties the
 * view and asks for layout, and onLayout then rebuilds the children and places them from x =
 * -scrollOffset. Gestures change the offset only through scrollTo, which clamps it and requests
 * another layout, so no child is moved directly. A tap is matched to a child by its x range and
 * reported with that child's index as the position.
 */
package hdvideo.converter_editor.Views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * An AdapterView that lays its items out in one row and scrolls them sideways; a tap on an item
 * calls the OnItemClickListener with this view, the item's view, position and id.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * How far, in pixels, the row is panned left. scrollTo keeps it between 0 and the content
     * width minus the view width.
     */
    private int scrollOffset;
    private final GestureDetector gestures;

    /**
     * Any change or invalidation drops all children, so the next layout builds them afresh from
     * the adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            removeAllViewsInLayout();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector go on to report scrolls and
                // taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so adding it pans the row
                // toward later items.
                scrollTo(scrollOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Children's left and right edges already include the scroll offset, so they
                    // compare directly with the tap's x. The child index equals the adapter
                    // position because each item has exactly one child.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            // Unregisters from the old adapter so its changes no longer clear this view.
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        adapter.registerDataSetObserver(observer);
        // A new adapter starts at the beginning of the row.
        scrollOffset = 0;
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls the row so that the item at position comes first. */
    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // getLeft is measured from the panned row, so adding the current offset gives the
            // item's distance from the start of the content. scrollTo then clamps that value, so
            // items near the end may not reach the first slot.
            scrollTo(scrollOffset + getChildAt(position).getLeft());
        }
    }

    private void scrollTo(int offset) {
        // Children are laid out from -scrollOffset, so the last child's right edge plus the offset
        // is the full content width. For example, offset 50 and last right 450 give 500, and in a
        // 300 px view the offset is held to 0..200. When the content is narrower than the view,
        // the max makes the offset 0.
        int contentWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + scrollOffset;
        scrollOffset = Math.max(0, Math.min(offset, contentWidth - getWidth()));
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        if (getChildCount() == 0) {
            // Every adapter item gets a view at once, with no recycling. Views without params wrap
            // their width and fill the height.
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        int x = -scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getLayoutParams().width;
            // A positive fixed width is imposed exactly. WRAP_CONTENT and MATCH_PARENT are
            // negative constants, so they measure unconstrained. The height is always the view's
            // own.
            child.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
