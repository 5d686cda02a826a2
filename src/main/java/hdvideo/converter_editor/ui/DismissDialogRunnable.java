/*
 * Closes one dialog when run; the editor posts it on a Handler so that its snapshot preview closes
 * itself after a delay.
 */
package hdvideo.converter_editor.ui;

import android.app.Dialog;

final class DismissDialogRunnable implements Runnable {
    final VideoEditorActivity editor;
    final Dialog dialog;

    DismissDialogRunnable(VideoEditorActivity activity, Dialog dialogWindow) {
        editor = activity;
        dialog = dialogWindow;
    }

    @Override public final void run() { dialog.dismiss(); }
}
