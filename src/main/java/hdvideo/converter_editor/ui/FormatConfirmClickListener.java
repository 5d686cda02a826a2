/*
 * Handles the confirm button of the format dialog. It falls back to ".avi" when no format was
 * picked and refuses a conversion into the format the source already has. Otherwise it starts the
 * activity's ConvertVideoTask, which reads outputExtension to name its output. The dialog closes
 * in either case.
 */
package hdvideo.converter_editor.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import hdvideo.converter_editor.R;

final class FormatConfirmClickListener implements View.OnClickListener {
    final VideoEditorActivity editor;
    final Dialog dialog;

    FormatConfirmClickListener(VideoEditorActivity activity, Dialog dialogWindow) {
        editor = activity;
        dialog = dialogWindow;
    }

    @Override public final void onClick(View view) {
        if (editor.outputExtension == null) { editor.outputExtension = ".avi"; }
        System.out.println(editor.outputExtension);
        // The file's own extension, in any letter case, is compared with the chosen one.
        if (editor.videoPath.toLowerCase().endsWith(editor.outputExtension)) {
            // For example, "Clip.MP4" with ".mp4" chosen shows this toast and starts nothing.
            Toast.makeText(editor.getApplicationContext(), R.string.error_dia_format, Toast.LENGTH_SHORT).show();
        }
        else { editor.new ConvertVideoTask().execute(); }
        dialog.dismiss();
    }
}
