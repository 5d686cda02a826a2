/*
 * Starts the split once the user confirms the number of parts. The activity's duration in seconds
 * is divided by splitParts to get the length of each piece, which SplitVideoTask passes to ffmpeg
 * as the segment time.
 */
package hdvideo.converter_editor.ui;

import android.app.Dialog;
import android.view.View;

import com.AppConfig;

final class SplitConfirmClickListener implements View.OnClickListener {
    final VideoEditorActivity editor;
    final Dialog dialog;

    SplitConfirmClickListener(VideoEditorActivity activity, Dialog dialogWindow) {
        editor = activity;
        dialog = dialogWindow;
    }

    @Override public final void onClick(View view) {
        // The int cast truncates, so 125.6 s in 4 parts gives 31 s per piece.
        editor.segmentTime = (int) (VideoEditorActivity.duration / editor.splitParts);

        if (editor.segmentTime == 0) {
            AppConfig.segmentCount = (int) (VideoEditorActivity.duration / editor.segmentTime);
        } else {
            editor.new SplitVideoTask().execute();
            dialog.dismiss();
        }
    }
}
