/*
 * Stand-in for NiceSpinner's item adapter (stubs/, see README): the rows of the spinner's list,
 * styled with the spinner's text colour, background and text size.
 */
package com;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Each row is a reused or new TextView showing the item's string value, styled with the colours,
 * pixel text size and gravity given at construction.
 */
public class SpinnerItemAdapter<T> extends BaseAdapter {
    private final List<T> items;
    private final int textColor;
    private final int backgroundColor;
    private final float textSize;
    private final int gravity;

    public SpinnerItemAdapter(List<T> items, int textColor, int backgroundColor, float textSize, int gravity) {
        this.items = items;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.textSize = textSize;
        this.gravity = gravity;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        row.setText(String.valueOf(getItem(position)));
        row.setTextColor(textColor);
        row.setBackgroundColor(backgroundColor);
        row.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        row.setGravity(gravity | Gravity.CENTER_VERTICAL);
        row.setPadding(24, 24, 24, 24);
        return row;
    }
}
