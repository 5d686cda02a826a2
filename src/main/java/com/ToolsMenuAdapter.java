/*
 * Shows TOOLS through the platform's one-line text cell, each label centred under the shared tool
 * icon. A row's position is its index in TOOLS.
 */
package com;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hdvideo.converter_editor.R;

/** The editor's tools, each an icon and its label, in the order VideoEditorActivity.onItemClick dispatches them. */
public class ToolsMenuAdapter extends ArrayAdapter<String> {
    /**
     * Sixteen entries; inserting or reordering one shifts the position of every later entry.
     */
    static final String[] TOOLS = {"Video to MP3", "Trim", "Fast Motion", "Slow Motion", "Reverse",
            "Convert", "Snapshot", "Mute", "Split", "Watermark", "Emoji Sticker", "Merge", "Resize",
            "Rotate", "Add Music", "GIF"};

    public ToolsMenuAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, TOOLS);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView item = (TextView) super.getView(position, convertView, parent);
        item.setGravity(Gravity.CENTER);
        // The icon goes above the label, in the top slot of the compound drawables, and is the
        // same on every row.
        item.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tool, 0, 0);
        return item;
    }
}
