/*
 * Records the format tapped in the dialog's list as the activity's outputExtension, with a leading
 * dot, and shows it in the dialog's label; the confirm button reads that field later.
 */
package hdvideo.converter_editor.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class FormatItemClickListener implements AdapterView.OnItemClickListener {
    final VideoEditorActivity editor;
    final String[] formats;
    final TextView label;

    FormatItemClickListener(VideoEditorActivity activity, String[] formatList, TextView labelView) {
        editor = activity;
        formats = formatList;
        label = labelView;
    }

    @Override public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the same array that backs the list adapter, so with
        // {"avi","mp4","mkv","vob"} position 1 gives ".mp4". The dot lets the value be appended
        // straight to an output path and matched with endsWith.
        editor.outputExtension = "." + formats[position];
        label.setText(editor.outputExtension);
    }
}
