/*
 * Toggles playback of the preview from the play button. It shares the activity's playToggleCount
 * with VideoTouchListener. Each press increments the count: an odd count starts playback and the
 * progress updates, and an even count pauses and shows the play icon again. The first press also
 * loads the video URI in place of the thumbnail.
 */
package hdvideo.converter_editor.ui;

import android.view.View;

import hdvideo.converter_editor.R;

final class PlayButtonClickListener implements View.OnClickListener {
    final VideoEditorActivity editor;

    PlayButtonClickListener(VideoEditorActivity activity) {
        editor = activity;
    }

    @Override public final void onClick(View view) {
        editor.playToggleCount++;

        // Load the video on first play, replacing the thumbnail
        if (VideoEditorActivity.needsVideoReload) {
            editor.thumbnailView.setVisibility(View.INVISIBLE);
            editor.videoView.setVideoURI(editor.videoUri);
            // Cleared so that later toggles keep the loaded video and its position; setupEditor
            // sets it again.
            VideoEditorActivity.needsVideoReload = false;
        }
        // First press gives count 1 and starts playback; the second gives 2 and pauses.
        if (editor.playToggleCount % 2 == 0) {
            editor.videoView.pause();
            editor.playButton.setVisibility(View.VISIBLE);
            editor.playButton.setBackgroundResource(R.drawable.d_playwhite);
        } else {
            editor.videoView.start();
            editor.startProgressUpdates();
            editor.playButton.setVisibility(View.GONE);
        }
    }
}
