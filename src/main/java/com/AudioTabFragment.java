/*
 * Lists audio files from AppConfig.audioPaths and plays a tapped one in a full-screen dialog with
 * a seek bar, a play/pause button and a time label. A tap releases any earlier MediaPlayer,
 * creates a new one, starts it and calls updateProgress. updateProgress keeps re-posting itself on
 * the shared Handler once a second to move the bar and redraw the label. The dialog's listeners
 * share the fields mediaPlayer, seekBar, playButton, timeText, clickCount and showRemaining with
 * that loop, so each tap rebinds them to the newest dialog.
 */
package com;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import hdvideo.converter_editor.R;

import java.io.File;

public final class AudioTabFragment extends Fragment {
    /**
     * Time left in the track as formatted by AppConfig.formatSignedTime, refreshed on each tick.
     */
    private String remainingTime;
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    /**
     * Track length in ms, read when a track is opened; currentPosition below is the playback
     * position in ms, refreshed on each tick and shown when showRemaining is false.
     */
    private long duration = 0;
    private long currentPosition = 0;
    ListView audioList;
    AudioListAdapter adapter;
    /**
     * Derived from the screen size in onCreateView: a third of the width in landscape, a fifth of
     * the height in portrait.
     */
    int itemSize;
    /**
     * Carries every pending progress tick; removeCallbacksAndMessages(null) on it stops the update
     * loop.
     */
    private final Handler handler = new Handler();
    /**
     * The parity of this count decides what the play button does: an odd count pauses, an even one
     * resumes.
     */
    int clickCount = 0;
    ImageButton playButton;
    /**
     * Toggled by tapping the time label; true shows the time remaining, false the time elapsed.
     */
    boolean showRemaining;
    TextView timeText;
    AudioManager audioManager;

    /**
     * Re-posts itself every 1000 ms while playback runs. Once playback stops at the end of the
     * track, it pauses, resets the bar to 0 and sets the play button's count to paused.
     */
    public final void updateProgress() {
        // Progress is in ms, matching the max set from getDuration when the track opened.
        this.seekBar.setProgress(this.mediaPlayer.getCurrentPosition());
        if (this.mediaPlayer.isPlaying()) {
            this.handler.postDelayed(new Runnable() {
                public final void run() {
                    // The runnable calls updateProgress first, so the next tick is already posted,
                    // or the end-of-track reset already done, before the label is redrawn.
                    AudioTabFragment.this.updateProgress();
                    AudioTabFragment.this.currentPosition = AudioTabFragment.this.mediaPlayer.getCurrentPosition();
                    // Current minus duration is zero or negative, e.g. 30000 - 180000 = -150000
                    // ms; any minus signs in the formatted text are stripped and one leading minus
                    // is added back.
                    remainingTime = AppConfig.formatSignedTime(mediaPlayer.getCurrentPosition() - mediaPlayer.getDuration());
                    String diff = remainingTime.replaceAll("-", "");
                    if (showRemaining) {
                        timeText.setText("-" + diff);
                    }
                    else {
                        timeText.setText(AppConfig.formatTime(currentPosition));
                    }
                    // When the tick finds playback stopped, the button icon switches back to play.
                    if (!mediaPlayer.isPlaying()) {
                        playButton.setBackgroundResource(R.drawable.ic_play);
                    }
                }
            }, 1000);
            return;
        }
        // Setting clickCount to 1 makes the next button press the second, an even count, so that
        // press restarts playback.
        this.mediaPlayer.pause();
        this.seekBar.setProgress(0);
        this.clickCount = 1;
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int visibility;
        View audioView = inflater.inflate(R.layout.fragment_audiotab, container, false);
        this.audioList = (ListView) audioView.findViewById(R.id.audio_list);
        this.adapter = new AudioListAdapter(getActivity());
        this.audioList.setAdapter(this.adapter);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Example: a 1920x1080 landscape display gives 1920 / 3 = 640; 1080x1920 portrait gives
        // 1920 / 5 = 384.
        if (width > height) {
            this.itemSize = width / 3;
        } else {
            this.itemSize = height / 5;
        }
        View emptyText;
        // The empty-list message shows only when there are no items.
        if (this.adapter.getCount() == 0) {
            emptyText = audioView.findViewById(R.id.txtNoVideo);
            visibility = View.VISIBLE;
        } else {
            emptyText = audioView.findViewById(R.id.txtNoVideo);
            visibility = View.GONE;
        }
        emptyText.setVisibility(visibility);
        this.audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Volume keys in the dialog and in the activity then act on the music stream.
                AudioTabFragment.this.audioManager = (AudioManager) AudioTabFragment.this.getActivity().getSystemService(Context.AUDIO_SERVICE);
                AudioTabFragment.this.getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                // The player of a track opened before is released, with its pending updates.
                AudioTabFragment.this.handler.removeCallbacksAndMessages(null);
                if (AudioTabFragment.this.mediaPlayer != null) {
                    AudioTabFragment.this.mediaPlayer.release();
                }
                // MediaPlayer.create returns null if the source cannot be prepared.
                AudioTabFragment.this.mediaPlayer = MediaPlayer.create(AudioTabFragment.this.getActivity(), Uri.parse(AppConfig.audioPaths.get(position)));
                if (AudioTabFragment.this.mediaPlayer == null) {
                    Toast.makeText(AudioTabFragment.this.getActivity(), AudioTabFragment.this.getActivity().getResources().getString(R.string.error_audio_load_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reset so the first play-button press gives 1, an odd count, and pauses the track
                // started below.
                AudioTabFragment.this.clickCount = 0;
                AudioTabFragment.this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // A translucent, untitled full-screen theme; with cancel turned off, dismissal is
                // left to the key listener.
                final Dialog dialog = new Dialog(AudioTabFragment.this.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_player);
                dialog.setCancelable(false);
                dialog.show();
                TextView txtAudioTitle = (TextView) dialog.findViewById(R.id.txtAudioTitle);
                // Bound to the fields so that updateProgress and the listeners reach this dialog's
                // views.
                AudioTabFragment.this.timeText = (TextView) dialog.findViewById(R.id.txttime);
                AudioTabFragment.this.playButton = (ImageButton) dialog.findViewById(R.id.btnplay);
                // Setup runs only for a non-null path; the title is the file name with its
                // extension.
                if (AppConfig.audioPaths.get(position) != null) {
                    txtAudioTitle.setText(new File(AppConfig.audioPaths.get(position)).getName());
                    AudioTabFragment.this.seekBar = (SeekBar) dialog.findViewById(R.id.seekBarAudio);
                    try {
                        AudioTabFragment.this.duration = AudioTabFragment.this.mediaPlayer.getDuration();
                        AudioTabFragment.this.currentPosition = AudioTabFragment.this.mediaPlayer.getCurrentPosition();
                        // The bar's range equals the track length in ms, so progress values and
                        // seekTo positions share one unit.
                        AudioTabFragment.this.seekBar.setMax(AudioTabFragment.this.mediaPlayer.getDuration());
                        AudioTabFragment.this.mediaPlayer.start();
                        AudioTabFragment.this.updateProgress();
                        AudioTabFragment.this.playButton.setBackgroundResource(R.drawable.ic_pause);
                        // The touch listener runs before the SeekBar handles the event, so each
                        // seek uses the progress left by the previous event; returning false lets
                        // the bar still follow the finger. No seek happens while paused.
                        AudioTabFragment.this.seekBar.setOnTouchListener(new View.OnTouchListener() {
                            public final boolean onTouch(View v, MotionEvent event) {
                                if (AudioTabFragment.this.mediaPlayer.isPlaying()) {
                                    AudioTabFragment.this.mediaPlayer.seekTo(((SeekBar) v).getProgress());
                                }
                                return false;
                            }
                        });
                        AudioTabFragment.this.playButton.setOnClickListener(new View.OnClickListener() {
                            public final void onClick(View v) {
                                // Odd clicks pause (the pending update is dropped, so the bar
                                // keeps the position), even clicks resume.
                                AudioTabFragment.this.clickCount = AudioTabFragment.this.clickCount + 1;
                                if (AudioTabFragment.this.clickCount % 2 != 0) {
                                    AudioTabFragment.this.mediaPlayer.pause();
                                    AudioTabFragment.this.handler.removeCallbacksAndMessages(null);
                                    AudioTabFragment.this.seekBar.setProgress(AudioTabFragment.this.mediaPlayer.getCurrentPosition());
                                    AudioTabFragment.this.playButton.setBackgroundResource(R.drawable.ic_play);
                                    return;
                                }
                                AudioTabFragment.this.mediaPlayer.start();
                                AudioTabFragment.this.updateProgress();
                                AudioTabFragment.this.playButton.setBackgroundResource(R.drawable.ic_pause);
                            }
                        });
                        // The label changes on the next tick, up to a second later, not at once.
                        AudioTabFragment.this.timeText.setOnClickListener(new View.OnClickListener() {
                            public final void onClick(View v) {
                                if (!AudioTabFragment.this.showRemaining) {
                                    AudioTabFragment.this.showRemaining = true;
                                } else {
                                    AudioTabFragment.this.showRemaining = false;
                                }
                            }
                        });
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                // Returning true consumes every key, so the dialog closes only
                                // through BACK.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    // BACK pauses but keeps the player; the next tapped track
                                    // releases it.
                                    if (AudioTabFragment.this.mediaPlayer.isPlaying()) {
                                        AudioTabFragment.this.mediaPlayer.pause();
                                    }
                                    dialog.dismiss();
                                }
                                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                                    AudioTabFragment.this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                                }
                                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                                    AudioTabFragment.this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                                }
                                return true;
                            }
                        });
                        return;
                    } catch (NullPointerException nullPointerException) {
                        dialog.dismiss();
                        Toast.makeText(AudioTabFragment.this.getActivity(), AudioTabFragment.this.getActivity().getResources().getString(R.string.error_audio_load_failed), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                return;
                }
                });
        return audioView;
    }
}
