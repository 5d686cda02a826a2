/*
 * Each row is the platform's one-line text cell showing "Abc" centred in the typeface of the asset
 * font file at that position, so the string array becomes a list of font previews.
 */
package com;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** A sample of each font in the app's assets. */
public class FontListAdapter extends ArrayAdapter<String> {
    public FontListAdapter(Context context, String[] fontFiles) {
        super(context, android.R.layout.simple_list_item_1, fontFiles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView sample = (TextView) super.getView(position, convertView, parent);
        sample.setText("Abc");
        sample.setGravity(Gravity.CENTER);
        // The item is a path inside the app's assets; the typeface is created anew on every bind.
        sample.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getItem(position)));
        return sample;
    }
}
