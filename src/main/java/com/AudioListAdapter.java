/*
 * Lists AppConfig.audioPaths with the platform's one-line row. The adapter holds that same shared
 * list, so paths a scan adds appear after notifyDataSetChanged.
 */
package com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hdvideo.converter_editor.R;

import java.io.File;

/** Rows of the audio tab: the name of each saved audio file in AppConfig.audioPaths. */
public class AudioListAdapter extends ArrayAdapter<String> {
    public AudioListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, AppConfig.audioPaths);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class makes or recycles the TextView and sets the full path; the next lines
        // replace it with the file name alone and put the music icon on the left.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(new File(getItem(position)).getName());
        row.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_music, 0, 0, 0);
        return row;
    }
}
