/*
 * Maps the tapped entry of the split dialog to a number of parts and shows that entry's text in
 * the label.
 */
package hdvideo.converter_editor.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class SplitItemClickListener implements AdapterView.OnItemClickListener {
    final VideoEditorActivity editor;
    final TextView label;
    final String[] values;

    SplitItemClickListener(VideoEditorActivity activity, TextView labelView, String[] valueList) {
        editor = activity;
        label = labelView;
        values = valueList;
    }

    /**
     * Positions 0 to 8 give 2 to 10 parts, which is position plus 2 and matches the items "2" to
     * "10" that the activity passes as values; position 3 gives 5 parts and the label "5". Any
     * other position leaves splitParts as it was, which the activity presets to 2.
     */
    @Override public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            editor.splitParts = 2;
        } else if (position == 1) {
            editor.splitParts = 3;
        } else if (position == 2) {
            editor.splitParts = 4;
        } else if (position == 3) {
            editor.splitParts = 5;
        } else if (position == 4) {
            editor.splitParts = 6;
        } else if (position == 5) {
            editor.splitParts = 7;
        } else if (position == 6) {
            editor.splitParts = 8;
        } else if (position == 7) {
            editor.splitParts = 9;
        } else if (position == 8) {
            editor.splitParts = 10;
        }
        label.setText(values[position]);
    }
}
