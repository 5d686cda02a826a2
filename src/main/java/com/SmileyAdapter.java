/*
 * A grid adapter over a fixed array of drawable ids: the public constructor uses smileyIds, and
 * subclasses pass their own array through the protected one. The item at a position is its
 * drawable id and its item id is the position, so a click handler can index the same array.
 */
package com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import hdvideo.converter_editor.R;

/** The smiley pictures of the sticker picker; smileyIds is in the grid's order. */
public class SmileyAdapter extends BaseAdapter {
    public static final int[] smileyIds = {R.drawable.smiley1, R.drawable.smiley2, R.drawable.smiley3,
            R.drawable.smiley4, R.drawable.smiley5, R.drawable.smiley6};

    private final Context context;
    /**
     * Held as given, not copied; the count and every cell come from it.
     */
    private final int[] ids;

    public SmileyAdapter(Context context) {
        this(context, smileyIds);
    }

    /** A grid of the given pictures. */
    protected SmileyAdapter(Context context, int[] ids) {
        this.context = context;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return ids.length;
    }

    @Override
    public Integer getItem(int position) {
        return ids[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This adapter only ever makes ImageViews, so anything else handed back is replaced with a
        // fresh one.
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // 64 dp in pixels: at density 2.0 each cell is 128 px square.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        // Size and picture are set on reused cells as well, so a recycled cell never keeps its old
        // image.
        cell.setImageResource(ids[position]);
        return cell;
    }
}
