/*
 * Lets the user pick an audio track, preview it, choose a segment of it, and mux that segment into
 * the video named in the launching intent using an ffmpeg binary. A pick comes back through
 * onActivityResult, which resolves a file path, rebuilds the MediaPlayer, starts playback, adds a
 * range bar and wires the play, remove and time-display handlers. The range bar and the done
 * action write the audio and video windows to static AppConfig fields. runFfmpeg reads those
 * fields as -ss/-t values on a background thread. While the player runs, updateProgress and a
 * Handler tick update the seek bar and time text once a second. The done action needs a resolved
 * path first; without one it shows a toast instead of mixing.
 */
package hdvideo.converter_editor.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.AppConfig;
import com.RangeSeekBarView;
import com.BaseActivity;

import hdvideo.converter_editor.R;
import hdvideo.converter_editor.VideoTrim.VideoLibTrim;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddMusicActivity extends BaseActivity implements
                                                   OnClickListener {

    /**
     * Request code for the audio picker; onActivityResult acts only on results that carry it
     * together with RESULT_OK.
     */
    public final int pickRequestCode = 1;
    String audioPath;
    /**
     * Left end given to each new range bar; nothing here reassigns it, so every bar starts at 0 s.
     */
    float rangeStart = 0;
    /**
     * Whole seconds of the picked track, e.g. 183500 ms becomes 183; it is the range bar's right
     * end and the default audio length for ffmpeg.
     */
    float audioDurationSeconds;
    /**
     * Read from VideoEditorActivity's static field once, when this activity instance is built; it
     * bounds the timeline and is the default video trim length.
     */
    float videoDurationSeconds = VideoEditorActivity.duration;
    String videoFileName;
    Uri videoUri;
    MediaPlayer mediaPlayer = new MediaPlayer();
    LinearLayout audioPlayPart, rangeSeekbarLayout, rangeSeekbarPart;
    ImageView playButton, addAudioButton, removeAudioButton;
    SeekBar audioSeekBar;
    TextView rangeStartText, rangeEndText;
    private TextView audioPathText;
    ProgressDialog progressDialog;

    private long currentPositionMs = 0;
    private String remainingTime;
    private long audioDurationMs = 0;
    private final Handler handler = new Handler();
    /**
     * The parity of this counter picks the play button's action: odd pauses, even resumes. It is 0
     * while a fresh pick auto-plays, so the first tap pauses.
     */
    int playToggleCount = 0;
    /**
     * Odd counts of taps on the time text make updateProgress show remaining time instead of
     * elapsed time.
     */
    int showToggleCount = 0;
    boolean showRemaining;
    private TextView timeText;
    private VideoLibTrim timeLine;

    /**
     * Resolves a picked URI to a file path by reading the media store DATA column. Any thrown
     * error is swallowed and yields null. A URI with no row whose path is not an existing file
     * also yields null.
     */
    private String getAudioPath(Context context, Uri uri) {
        String result = null;
        Cursor cursor = null;
        try {
            String path = uri.toString();
            CursorLoader cursorLoader = new CursorLoader(
                    getApplicationContext(), uri,
                    new String[] { MediaStore.Audio.Media.DATA }, null, null,
                    null);
            // Called directly like this, loadInBackground runs the query synchronously on the
            // calling thread.
            cursor = cursorLoader.loadInBackground();
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
            } else {

                // With no row for the URI, a path that exists as a file is inserted into the
                // external audio store, and that file path is returned.
                if (new File(uri.getPath()).exists()) {
                    ContentValues values = new ContentValues();
                    // The stored DATA value is the full URI string, while the returned result is
                    // only the URI's path part.
                    values.put(MediaStore.Audio.Media.DATA, path);
                    Uri audioUri = context.getContentResolver().insert(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            values);
                    result = uri.getPath();
                }
            }
        } catch (NullPointerException e) {

        } catch (Throwable e) {

        } finally {
            // Closing in finally releases the cursor on every route, including the swallowed
            // errors.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Moves the seek bar to the player's position. While the player runs, it posts a one-second
     * tick that calls this method again, so each call starts a chain of ticks that lasts until
     * playback stops or the handler is cleared.
     */
    public void updateProgress() {

        try {

            audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // Recursing first schedules the next tick before the text is updated; once
                        // playback has ended, this call takes the else branch and resets the bar.
                        updateProgress();
                        currentPositionMs = mediaPlayer.getCurrentPosition();

                        // Position minus duration is negative, e.g. 30000 - 90000 = -60000 ms.
                        // Every minus sign is stripped from the formatted text and a single one is
                        // put back in front, so the text reads as time left.
                        remainingTime = AppConfig.formatSignedTime(mediaPlayer.getCurrentPosition()
                                - mediaPlayer.getDuration());

                        String remainingtimeStrimng = remainingTime.replaceAll(
                                "-", "");
                        if (showRemaining) {

                            timeText.setText("-" + remainingtimeStrimng);
                        } else {
                            timeText.setText(AppConfig.formatTime(currentPositionMs));
                        }

                        // Covers the tick on which the track finished, so the button stops showing
                        // the pause icon.
                        if (!mediaPlayer.isPlaying()) {

                            playButton.setBackgroundResource(R.drawable.ic_play);
                        }
                    }
                }, 1000);
            } else {
                // Reached at the end of the track (a pause drops the pending tick); the progress
                // bar then snaps back to 0 and the play button's count is set to paused.
                mediaPlayer.pause();
                audioSeekBar.setProgress(0);
                playToggleCount = 1;
            }
        } catch (NumberFormatException e) {

        } catch (NullPointerException e) {
            // A null view or player shows a generic error toast instead of crashing the tick.
            Toast.makeText(getApplicationContext(),
                    R.string.error_something_goes_wrong, Toast.LENGTH_SHORT)
                    .show();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed pick with this screen's request code is handled; every result still
        // reaches the superclass afterwards.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {

            // audioPath may come back null, yet the player and range views are shown either way.
            audioPath = getAudioPath(getApplicationContext(), data.getData());
            addAudioButton.setVisibility(View.GONE);
            audioPlayPart.setVisibility(View.VISIBLE);
            rangeSeekbarPart.setVisibility(View.VISIBLE);

            try {
                if (audioPath != null) {

                    // This replaces (and releases) the player created with the field or for an
                    // earlier pick, so later listeners act on the player for the latest pick.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    // MediaPlayer.create returns null when it cannot prepare the source; the null
                    // then fails on getDuration and is reported by the NullPointerException catch
                    // below.
                    mediaPlayer = MediaPlayer.create(getApplicationContext(),
                            Uri.parse(audioPath));

                    audioPathText.setText(new File(audioPath).getName());
                    long audioDurationMs = mediaPlayer.getDuration();
                    // The long division truncates before the float store: 183500 ms gives 183 s,
                    // so rangeEndText shows 183000 ms formatted rather than the exact length.
                    audioDurationSeconds = audioDurationMs / 1000;
                    String audiDurationString = AppConfig.formatTime((long) (audioDurationSeconds * 1000));
                    rangeEndText.setText(audiDurationString);

                }
            } catch (StringIndexOutOfBoundsException e) {
                Toast.makeText(getApplicationContext(),
                        R.string.error_something_goes_wrong, Toast.LENGTH_SHORT)
                        .show();
            } catch (NumberFormatException e) {

            } catch (NullPointerException e) {
                Toast.makeText(getApplicationContext(),
                        R.string.error_something_goes_wrong, Toast.LENGTH_SHORT)
                        .show();

            }
            // This is built even when no path was resolved, in which case the range spans 0 to the
            // previous audioDurationSeconds. A new bar starts with no audio range chosen.
            AppConfig.audioStart = 0;
            AppConfig.audioDuration = 0;
            // The bar spans 0 to audioDurationSeconds, so the values it reports are in seconds.
            final RangeSeekBarView rangeSeekbar = new RangeSeekBarView(
                    rangeStart, audioDurationSeconds, this);

            rangeSeekbar
                    .setOnRangeSeekBarChangeListener(new RangeSeekBarView.OnRangeChangeListener() {

                                                          @Override
                                                          public void onRangeChanged(Object o1,
                                                                         Object o2) {

                                                              // The listener's values are boxed Floats in seconds.
                                                              // For left 10 and right 40, the audio window becomes
                                                              // start 10 and duration 30, and the labels show
                                                              // 10000 and 40000 ms formatted.
                                                              Float leftRange = (Float) o1;
                                                              Float rightRange = (Float) o2;
                                                              AppConfig.audioStart = leftRange;
                                                              AppConfig.audioDuration = rightRange - leftRange;
                                                              rangeStartText.setText(AppConfig.formatTime((long) (1000 * leftRange)));
                                                              rangeEndText.setText(AppConfig.formatTime((long) (1000 * rightRange)));

                                                          }
                                                      }
                    );

            rangeSeekbarLayout = (LinearLayout) findViewById(R.id.layoutRangeSeekbar);
            // Each handled pick adds its own bar to this layout; only the remove button clears the
            // layout.
            rangeSeekbarLayout.addView(rangeSeekbar);

            try {
                // The seek bar works in milliseconds, the same unit as getCurrentPosition and
                // seekTo.
                audioSeekBar.setMax(mediaPlayer.getDuration());
                audioDurationMs = mediaPlayer.getDuration();
                currentPositionMs = mediaPlayer.getCurrentPosition();


                // Playback starts at once with the pause icon and a tick chain, which is why a
                // playToggleCount of 0 means playing.
                mediaPlayer.start();
                playButton.setBackgroundResource(R.drawable.ic_pause);
                updateProgress();
                audioSeekBar.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Seeking happens only while playing. Returning false lets the SeekBar
                        // handle the same touch afterwards, so the player seeks to the progress
                        // the bar held before this event moved the thumb.
                        if (mediaPlayer.isPlaying()) {
                            SeekBar sb = (SeekBar) v;
                            mediaPlayer.seekTo(sb.getProgress());
                        }
                        return false;
                    }
                });

                playButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        playToggleCount++;
                        // Odd counts pause and clear every pending tick, so the bar freezes at the
                        // paused position; even counts resume and restart the ticks.
                        if (playToggleCount % 2 != 0) {

                            mediaPlayer.pause();
                            handler.removeCallbacksAndMessages(null);
                            audioSeekBar.setProgress(mediaPlayer
                                    .getCurrentPosition());

                            playButton
                                    .setBackgroundResource(R.drawable.ic_play);
                        } else {

                            mediaPlayer.start();
                            updateProgress();
                            playButton.setBackgroundResource(R.drawable.ic_pause);
                        }
                    }
                });

                removeAudioButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        // A null path makes the done action refuse to mix until another pick, and
                        // the counter reset matches a fresh, auto-playing pick.
                        audioPath = null;
                        playToggleCount = 0;
                        rangeSeekbarLayout.removeAllViews();
                        audioPlayPart.setVisibility(View.GONE);
                        rangeSeekbarPart.setVisibility(View.GONE);
                        addAudioButton.setVisibility(View.VISIBLE);
                    }
                });

                timeText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        showToggleCount++;

                        // The new display mode appears on the next one-second tick, not at once.
                        if (showToggleCount % 2 != 0) {
                            showRemaining = true;

                        } else {
                            showRemaining = false;
                        }
                    }
                });
            } catch (NumberFormatException e) {

            } catch (NullPointerException | IllegalStateException e) {
                // IllegalStateException: the field's idle player, when no path was resolved.
                Toast.makeText(getApplicationContext(),
                        R.string.error_something_goes_wrong, Toast.LENGTH_SHORT)
                        .show();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // Pausing stops the track before the screen closes; the static reload flag on
        // VideoEditorActivity is set before the back navigation runs.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        VideoEditorActivity.needsVideoReload = true;
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // Only the add-audio button is registered with this listener. It opens the system picker
        // over the external audio store, and the choice arrives in onActivityResult.
        if (id == R.id.btnAddAudioPlayer) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, pickRequestCode);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        R.string.error_something_goes_wrong, Toast.LENGTH_SHORT)
                        .show();

            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addmusic);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("Add Music Mp3");

        videoFileName = getIntent().getStringExtra("videofilename");
        videoUri = Uri.parse(videoFileName);

        audioPlayPart = (LinearLayout) findViewById(R.id.llAudioPlayPart);
        rangeSeekbarPart = (LinearLayout) findViewById(R.id.llrangeSeekbar);

        addAudioButton = (ImageView) findViewById(R.id.btnAddAudioPlayer);
        timeText = (TextView) findViewById(R.id.txtTimeSet);
        playButton = (ImageView) findViewById(R.id.btnAudioPlay);
        audioPathText = (TextView) findViewById(R.id.txtAudioPath);
        removeAudioButton = (ImageView) findViewById(R.id.btnRemoveAudio);
        audioSeekBar = (SeekBar) findViewById(R.id.seekAudioBar);
        rangeStartText = (TextView) findViewById(R.id.txtRangeStart);
        rangeEndText = (TextView) findViewById(R.id.txtRangeEnd);

        timeLine = (VideoLibTrim) findViewById(R.id.timeLine);

        if (timeLine != null) {
            // The cast drops fractional seconds, e.g. 12.8 s gives a maximum of 12.
            timeLine.setMaxDuration((int) videoDurationSeconds);
            timeLine.setVideoURI(videoUri);
            timeLine.setVideoInformationVisibility(true);
        }

        addAudioButton.setOnClickListener(this);

        try {
            Drawable d = getResources().getDrawable(
                    R.drawable.d_round_select);
            getSupportActionBar().setBackgroundDrawable(d);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation behaves like Back. The done item builds the output name and default
        // windows, then mixes on a background task. Every item reports itself handled.
        int item_id = item.getItemId();

        if (item_id == android.R.id.home) {
            onBackPressed();
        } else if (item_id == R.id.done) {

            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (NullPointerException e) {

            }

            // The base name loses each listed extension wherever it occurs, e.g. holiday.mp4 gives
            // holiday; if building the name throws, Music is used instead.
            String filenameOnSaved = "";
            try {
                // The arguments to replace are taken literally, dot included.
                filenameOnSaved = new File(videoFileName).getName()
                        .replace(".mp4", "").replace(".mkv", "")
                        .replace(".3gp", "").replace(".avi", "")
                        .replace(".vob", "");
            } catch (Exception e) {
                filenameOnSaved = "Music";
            }

            // The stamp follows the pattern HH-mm_dd-MMM. runFfmpeg passes -y, so an existing file
            // with the same output name is overwritten.
            AppConfig.outputName = "Music_" + filenameOnSaved + "_"
                    + new SimpleDateFormat("HH-mm_dd-MMM")
                    .format(new Date());

            AppConfig.outputPath = AppConfig.outputDir + AppConfig.outputName
                    + ".mp4";
            // Both ends still at 0 means no trim was set, so the whole video, from 0 to
            // videoDurationSeconds, is used.
            if (AppConfig.startTime == 0 && AppConfig.endTime == 0) {
                AppConfig.startTime = 0;
                AppConfig.endTime = videoDurationSeconds;
                AppConfig.trimDuration = videoDurationSeconds;
            }

            // Both values at 0 means the range bar was not moved since the pick, so the whole
            // track from 0 s is mixed.
            if (AppConfig.audioStart == 0 && AppConfig.audioDuration == 0) {
                AppConfig.audioStart = 0;
                AppConfig.audioDuration = audioDurationSeconds;
            }

            if (audioPath != null) {
                new MixAudioTask().execute();
            } else {
                Toast.makeText(getApplicationContext(),
                        R.string.toast_first_select_audio, Toast.LENGTH_SHORT)
                        .show();

            }

        }

        return true;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player and its pending progress ticks end with the screen.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Shows a blocking spinner, runs ffmpeg off the UI thread, then dismisses the spinner and
     * opens the saved items screen on success. The String result is null on success and an error
     * text otherwise.
     */
    final class MixAudioTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return runFfmpeg();
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // A dialog whose window is already detached throws IllegalArgumentException, which is
            // only printed.
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            // A failed mix is told, and the saved items are not opened.
            if (result != null) {
                Toast.makeText(getApplicationContext(),
                        R.string.error_something_goes_wrong, Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // Success opens SavedItemActivity on top of this screen, which stays in the back
            // stack.
            Intent intent = new Intent(AddMusicActivity.this,
                    SavedItemActivity.class);
            startActivity(intent);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog = new ProgressDialog(AddMusicActivity.this);
            progressDialog.setMessage("Adding Music...");
            progressDialog.setIndeterminate(true);
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        private String runFfmpeg() {

            String videoPath = videoFileName;
            // Copies the outer field into a local of the same name, read once on the worker
            // thread.
            String audioPath = AddMusicActivity.this.audioPath;

            String outputPath = AppConfig.outputPath;

            try {
                // Options before each -i apply to that input: the video is read from startTime for
                // trimDuration, and the audio from audioStart for audioDuration. The -map options
                // keep the first stream of each input, and both codecs are stream-copied without
                // re-encoding. The output -t cuts the result to trimDuration. Float values become
                // decimal strings, e.g. 10f gives 10.0.
                ProcessBuilder processBuilder = new ProcessBuilder(
                        "/data/data/hdvideo.converter_editor/ffmpeg", "-y", "-ss", AppConfig.startTime
                        + "", "-t", AppConfig.trimDuration + "", "-i", videoPath,
                        "-ss", "" + AppConfig.audioStart, "-t", AppConfig.audioDuration
                        + "", "-i", audioPath, "-map", "0:0", "-map",
                        "1:0", "-acodec", "copy", "-vcodec", "copy",
                        "-ss", "0", "-strict", "-2", "-t",
                        AppConfig.trimDuration + "", outputPath);
                // Merging stderr into stdout lets one reader drain all of ffmpeg's output, and
                // reading to the end before waitFor keeps a full pipe from stalling the process.
                processBuilder.redirectErrorStream(true);
                Process process = processBuilder.start();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                String str;
                Log.v("", "***Starting FFMPEG***");
                while ((str = reader.readLine()) != null) {
                    Log.d("DD->", "***" + str + "***");
                }

                Log.d("Stop", "After While");
                // A non-zero exit code becomes the error text, e.g. ffmpeg exit 1.
                if (process.waitFor() != 0) {
                    return "ffmpeg exit " + process.exitValue();
                }
            } catch (IOException | InterruptedException e) {

                Log.v("", "Catch memory");
                e.printStackTrace();
                // A failed start, read or wait returns the exception's text, so onPostExecute
                // shows the error toast.
                return e.toString();
            }
            // The result is null when ffmpeg wrote the file; otherwise it tells why not, and
            // onPostExecute does not open the saved items screen.
            return null;
        }

    }

}
