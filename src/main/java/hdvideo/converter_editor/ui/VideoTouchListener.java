/*
 * Performs the same play/pause toggle as PlayButtonClickListener when the preview itself is
 * touched. It uses the same shared counter, so touches and button presses advance one sequence. It
 * returns false, so the touch is not reported as consumed.
 */
package hdvideo.converter_editor.ui;

import android.view.MotionEvent;
import android.view.View;

import hdvideo.converter_editor.R;

final class VideoTouchListener implements View.OnTouchListener {
    final VideoEditorActivity editor;

    VideoTouchListener(VideoEditorActivity activity) {
        editor = activity;
    }

    @Override public final boolean onTouch(View v, MotionEvent event) {
        editor.playToggleCount++;

        // Load the video on first play, replacing the thumbnail
        if (VideoEditorActivity.needsVideoReload) {
            editor.thumbnailView.setVisibility(View.INVISIBLE);
            editor.videoView.setVideoURI(editor.videoUri);
            VideoEditorActivity.needsVideoReload = false;
        }

        if (editor.playToggleCount % 2 == 0) {
            editor.videoView.pause();

            editor.playButton.setVisibility(View.VISIBLE);
            editor.playButton.setBackgroundResource(R.drawable.d_playwhite);
        } else {
            editor.videoView.start();
            editor.startProgressUpdates();
            editor.playButton.setVisibility(View.GONE);
        }
        return false;
    }
}
