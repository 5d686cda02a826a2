package com;

import android.content.Context;
import android.widget.ArrayAdapter;

/** One text cell per string, for the format and part pickers. */
public class StringArrayAdapter extends ArrayAdapter<String> {
    public StringArrayAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
