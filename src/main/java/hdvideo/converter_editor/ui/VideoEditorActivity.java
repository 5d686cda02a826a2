/*
 * Runs the video editor screen. It resolves the video path from the launching intent, shows a
 * thumbnail and a playable preview with a seek bar, and offers a horizontal tools menu. Most menu
 * entries open another activity with the path. The format and split entries open dialogs whose
 * listeners set outputExtension or splitParts and then start ConvertVideoTask or SplitVideoTask,
 * which run an ffmpeg binary that ExtractFfmpegTask copies out of the assets during setup. Setup
 * runs only once storage permissions are granted, and onDestroy stops the progress loop and
 * releases the metadata retriever.
 */
package hdvideo.converter_editor.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.StickerDialog;
import com.StringArrayAdapter;
import com.ToolsMenuAdapter;
import com.StreamToFileWriter;
import com.AppConfig;
import com.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import hdvideo.converter_editor.R;
import hdvideo.converter_editor.Views.HorizontalListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class VideoEditorActivity extends BaseActivity implements AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Length of the video in seconds, read in setupEditor; because it is static, it keeps an
     * earlier value when a new setup reads none.
     */
    public static float duration;
    /**
     * The first entry is both the asset name and the file name the binary is written to.
     */
    public String[] ffmpegAssetNames = {"ffmpeg"};
    /**
     * True after setupEditor until the first play or touch loads the video URI into the view.
     */
    public static boolean needsVideoReload;
    HorizontalListView menuList;
    Uri videoUri;
    VideoView videoView;
    ImageButton playButton;
    private TextView currentTimeText, durationText;
    ImageView thumbnailView;
    /**
     * Path of the source video, taken from MediaStore, from the URI's path or from the
     * "videofilename" extra, and passed on to every tool.
     */
    String videoPath;
    /**
     * Seconds per part, set by SplitConfirmClickListener before SplitVideoTask reads it.
     */
    int segmentTime;
    private Handler handler = new Handler();
    private SeekBar seekBar;
    /**
     * Extension with its leading dot, used as the suffix of the converted file's path.
     */
    String outputExtension;
    ProgressDialog progressDialog;
    /**
     * Number of parts, from 2 to 10, chosen in the split dialog.
     */
    int splitParts;
    MediaMetadataRetriever metadataRetriever;
    int snapshotPosition;
    View rootView;
    /**
     * Only permission results carrying this code can run setupEditor in
     * onRequestPermissionsResult.
     */
    int permissionRequestCode = 201;


    /**
     * Refreshes the seek bar and time labels every 100 ms while scheduled; it reposts itself, so
     * it runs until removed with removeCallbacks (at the latest in onDestroy).
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            // Position and max both come from the VideoView in milliseconds, so the thumb shows
            // how far through the clip playback is.
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);

            durationText.setText("" + AppConfig.formatTime(videoView.getDuration()));
            currentTimeText.setText("" + AppConfig.formatTime(videoView.getCurrentPosition()));
        }
    };

    /**
     * Called from each task's onPostExecute and from onDestroy; progressDialog is null before the
     * first task starts, hence the null check.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Counts play toggles from the button and the touch listener; an odd count means playing.
     */
    int playToggleCount = 0;


    /**
     * Runs once per setupEditor. It copies the ffmpeg asset into app storage if it is absent, then
     * makes the file executable; SplitVideoTask and ConvertVideoTask run that file. It always
     * returns null.
     */
    final class ExtractFfmpegTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object args[]) {
            return installFfmpeg();
        }

        private String installFfmpeg() {
            // The file's existence is the only check, so an earlier copy is not rewritten.
            File file = new File("/data/data/hdvideo.converter_editor/ffmpeg");
            if (!file.exists()) {
                InputStream inputStream = null;
                try {
                    inputStream = getAssets().open(ffmpegAssetNames[0]);
                    String fileName = "/data/data/hdvideo.converter_editor/" + ffmpegAssetNames[0];
                    StreamToFileWriter sampleStreamToFileWriter = new StreamToFileWriter(inputStream, fileName);
                    sampleStreamToFileWriter.copy();
                } catch (IOException e) {
                    // A part-copied binary is removed, so the next start copies it again.
                    file.delete();
                    e.printStackTrace();
                }

            }

            Process process = null;
            try {
                // Mode 755 lets the app execute the file. waitFor blocks this background thread
                // until chmod ends, and destroy then frees the process. This step runs even when
                // the file already existed.
                process = new ProcessBuilder("/system/bin/chmod", "755", "/data/data/hdvideo.converter_editor/ffmpeg").start();
                try {
                    process.waitFor();
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
                process.destroy();

            } catch (IOException e) {

                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Splits the video into pieces of segmentTime seconds without re-encoding. onPreExecute shows
     * a spinner and builds the output name on the UI thread, doInBackground runs ffmpeg, and
     * onPostExecute reports the result.
     */
    final class SplitVideoTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VideoEditorActivity.this);
            progressDialog.setMessage("Creating Videos...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            //Make a filename using date-time
            java.text.SimpleDateFormat s = new java.text.SimpleDateFormat("HH-mm_dd-MMM");
            String format = s.format(new Date());
            String name = "Vid";
            try {
                // replace takes the extension text literally, dot included.
                name = new File(videoPath).getName()
                        .replace(".mp4", "")
                        .replace(".mkv", "")
                        .replace(".3gp", "")
                        .replace(".avi", "")
                        .replace(".vob", "");
            } catch (Exception e) {

            }

            // ffmpeg's segment muxer replaces %d with the piece number, so one pattern gives each
            // part its own file.
            name = "Series_%d_" + name + "_" + format;

            AppConfig.outputName = name;
            // Parts are always written as .mp4, whatever the source container.
            AppConfig.outputPath = AppConfig.outputDir + name + ".mp4";

        }

        @Override
        protected Object doInBackground(Object args[]) {

            return splitVideo();
        }

        private String splitVideo() {
            String FFMPEG_LOCATION = "/data/data/hdvideo.converter_editor/ffmpeg";

            // get video path from calling activity
            String FILE_LOCATION = videoPath;
            String CHUNK_SIZE = String.valueOf(segmentTime);
            String OUT_FILENAME = AppConfig.outputPath;

            try {
                // "-c copy" copies streams without re-encoding and "-map 0" keeps every input
                // stream. With stream copy, cuts fall on keyframes, so piece lengths are close to
                // segmentTime rather than exact.
                ProcessBuilder processBuilder = new ProcessBuilder(
                        FFMPEG_LOCATION, //
                        "-i", FILE_LOCATION, //
                        "-f", "segment", //
                        "-segment_time", CHUNK_SIZE, //
                        "-c", "copy", //
                        "-map", "0", //
                        OUT_FILENAME //
                );

                // ffmpeg writes its progress to stderr. Merging it into stdout and reading to the
                // end keeps the pipe from filling and stalling the process before waitFor.
                processBuilder.redirectErrorStream(true);
                Process process = processBuilder.start();

                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String currentSplit;
                Log.v("", "***Starting FFMPEG***");
                while ((currentSplit = br.readLine()) != null) {
                    if (currentSplit != null) {
                        Log.d("", "***" + currentSplit + "***");
                    }
                }
                Log.d("Stop", "After While");
                // A nonzero exit code becomes a message string, which onPostExecute turns into the
                // error toast.
                if (process.waitFor() != 0) {
                    return "ffmpeg exit " + process.exitValue();
                }
            } catch (IOException | InterruptedException e) {
                Log.v("", "Catch memory");
                e.printStackTrace();
                // Exceptions also return a non-null string, which counts as failure.
                return e.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is null only when ffmpeg succeeded; otherwise the failure is told.
            super.onPostExecute(result);
            hideProgressDialog();
            if (result != null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Re-encodes the video into the chosen container. It follows the same steps as SplitVideoTask,
     * but on success it also opens ShareVideoActvity.
     */
    final class ConvertVideoTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VideoEditorActivity.this);
            progressDialog.setMessage("Converting...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            //Make a filename using date-time
            java.text.SimpleDateFormat s = new java.text.SimpleDateFormat("HH-mm_dd-MMM");
            String format = s.format(new Date());
            String name = "Vid";
            try {
                name = new File(videoPath).getName()
                        .replace(".mp4", "")
                        .replace(".mkv", "")
                        .replace(".3gp", "")
                        .replace(".avi", "")
                        .replace(".vob", "");
            } catch (Exception e) {

            }

            name = "Format_" + name + "_" + format;

            AppConfig.outputName = name;
            // outputExtension comes from the format dialog, for example ".mkv", and ffmpeg picks
            // the output container from this extension.
            AppConfig.outputPath = AppConfig.outputDir + name + outputExtension;

        }

        @Override
        protected Object doInBackground(Object args[]) {
            return convertVideo();
        }

        private String convertVideo() {
            String FFMPEG_LOCATION = "/data/data/hdvideo.converter_editor/ffmpeg";

            // get video path from calling activity
            String FILE_LOCATION = videoPath;
            String OUT_FILENAME = AppConfig.outputPath;

            try {
                // Video is re-encoded to H.264 at the fastest preset. No audio option is given, so
                // ffmpeg uses its default for the container.
                ProcessBuilder processBuilder = new ProcessBuilder(
                        FFMPEG_LOCATION, //
                        "-i", FILE_LOCATION, //
                        "-c:v", "libx264", //
                        "-preset", "ultrafast", //
                        OUT_FILENAME
                );

                processBuilder.redirectErrorStream(true);
                Process process = processBuilder.start();

                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

                String currentSplit;
                Log.v("", "***Starting FFMPEG***");
                while ((currentSplit = br.readLine()) != null) {
                    if (currentSplit != null) {
                        Log.d("", "***" + currentSplit + "***");
                    }
                }
                Log.d("Stop", "After While");
                if (process.waitFor() != 0) {
                    return "ffmpeg exit " + process.exitValue();
                }
            } catch (IOException | InterruptedException e) {
                Log.v("", "Catch memory");
                e.printStackTrace();
                return e.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // Opens the share screen only when ffmpeg succeeded.
            if (result != null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(getApplicationContext(), ShareVideoActvity.class));
            Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_SHORT).show();
        }
    }

    final void startProgressUpdates() {
        // Posts the first tick after 100 ms; the runnable then reposts itself.
        handler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Updates stop while the user drags, so the loop does not move the thumb under the finger.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removed again so that the restart below leaves one repost loop, not two. The progress is
        // in milliseconds, as seekTo expects.
        handler.removeCallbacks(progressUpdater);
        videoView.seekTo(this.seekBar.getProgress());
        startProgressUpdates();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    /**
     * Runs only after storage permissions are settled in onCreate or onRequestPermissionsResult.
     * It sets the shared output folders, resolves videoPath, wires the views and listeners, reads
     * the duration, starts ExtractFfmpegTask and shows the thumbnail.
     */
    private void setupEditor() {

        try {
            Drawable logo = getResources().getDrawable(R.drawable.d_round_select);
            getSupportActionBar().setHomeAsUpIndicator(logo);
        } catch (Resources.NotFoundException e) { e.printStackTrace(); }

        // Paths where directories are created
        AppConfig.storageRoot = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).toString();
        AppConfig.createFolder("/" + AppConfig.appFolderName + "/" + AppConfig.audioFolderName);
        AppConfig.createFolder("/" + AppConfig.appFolderName + "/" + AppConfig.imageFolderName);
        AppConfig.createFolder("/" + AppConfig.appFolderName + "/" + AppConfig.videoFolderName);
        // The tasks build their output paths from outputDir, so it must be set before any tool
        // runs.
        AppConfig.outputDir = AppConfig.storageRoot + "/" + AppConfig.appFolderName + "/" + AppConfig.videoFolderName + "/";
        AppConfig.audioDir = AppConfig.storageRoot + "/" + AppConfig.appFolderName + "/" + AppConfig.audioFolderName + "/";
        AppConfig.gifDir = AppConfig.storageRoot + "/" + AppConfig.appFolderName + "/" + AppConfig.imageFolderName + "/";

        // Get intent and action
        Intent intent = getIntent();

        //Read which media have we to load in editor
        Bundle extras = intent.getExtras();
        // A shared stream is resolved to a file path through MediaStore's DATA column; if that
        // gives no path the URI's own path is used.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {

            // Let start to check from where have come.. From Local or external
            if (extras.containsKey(Intent.EXTRA_STREAM)) {

                // Get resource path from intent
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    String[] proj = { MediaStore.Images.Media.DATA };

                    // Get the cursor
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    // Move to first row
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            //Get the column index of MediaStore.Images.Media.DATA
                            int column_index = cursor.getColumnIndex(proj[0]);
                            // Gets the file path; a provider without the column gives -1.
                            if (column_index != -1) {
                                videoPath = cursor.getString(column_index);
                            }

                        }
                        cursor.close();
                    }
                    // No cursor, row, column or value: the URI's own path.
                    if (videoPath == null) {
                        videoPath = uri.getPath();
                    }
                }

            }
        }
        else {
            // A launch from inside the app passes the path under this key.
            videoPath = intent.getStringExtra("videofilename");
        }



        videoView = (VideoView) findViewById(R.id.ivPreview);
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        seekBar = (SeekBar) findViewById(R.id.seekBarVideo);
        currentTimeText = (TextView) findViewById(R.id.txtTime);
        durationText = (TextView) findViewById(R.id.txtDuration);
        thumbnailView = (ImageView) findViewById(R.id.tempImage);
        // The plain path is parsed as a URI, which the first play loads into videoView.
        videoUri = Uri.parse(videoPath);

        menuList = (HorizontalListView) findViewById(R.id.grid_menu);
        menuList.setAdapter(new ToolsMenuAdapter(this));
        menuList.setOnItemClickListener(this);

        try {
            try {
                metadataRetriever = new MediaMetadataRetriever();
                metadataRetriever.setDataSource(getApplicationContext(), Uri.parse(videoPath));
            } catch (RuntimeException e) {
            }
            // METADATA_KEY_DURATION is in milliseconds, so "12500" gives 12.5 s. If setDataSource
            // failed above, its RuntimeException was swallowed. A missing value then makes
            // parseLong throw NumberFormatException, which is caught, and duration keeps its
            // earlier value.
            duration = (float) Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;

        }

        catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // displaying video duration
        durationText.setText("" + AppConfig.formatTime((long) (duration * 1000)));

        seekBar.setOnSeekBarChangeListener(this);

        // touch to play the video
        videoView.setOnTouchListener(new VideoTouchListener(this));

        // button to play video
        playButton.setOnClickListener(new PlayButtonClickListener(this));

        // The trim range shared through AppConfig starts at zero on each setup.
        AppConfig.startTime = 0f;
        AppConfig.endTime = 0f;
        AppConfig.trimDuration = 0f;

        // Install ffmpeg binary if not installed
        new ExtractFfmpegTask().execute();

        Glide.with(getApplicationContext()).load(videoPath).apply(new RequestOptions().placeholder(R.drawable.ic_transparent)).into(thumbnailView);
        // Set at the end of setup, so the first play or touch replaces the thumbnail with the
        // video.
        needsVideoReload = true;
        AppConfig.pendingText = "";
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editormenu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("Edit Video Tools");

        getSupportActionBar().setElevation(0f);


        rootView = findViewById(R.id.editor_activity);




        // After 1.5 s, shows the AppConfig prompt if shouldShowPrompt allows it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (AppConfig.shouldShowPrompt()) {
                    AppConfig.showPrompt();
                }
            }
        }, 1500);

        // Below API 23, permissions are granted at install time, so setup runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setupEditor();
            return;
        }

        // Android API23+ needs to ask for runtime permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setupEditor();
            return;
        }

        // The answer arrives in onRequestPermissionsResult with this code; the editor stays unset
        // until then.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, permissionRequestCode);


    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Closes any task dialog first, then stops the repeating updater so it no longer touches
        // the views, then frees the retriever.
        hideProgressDialog();
        handler.removeCallbacks(progressUpdater);
        if (metadataRetriever != null) {
            try {
                metadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so no selection is passed on from here.
        return true;
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode !=permissionRequestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // If request is cancelled, the result arrays are empty
        if (grantResults.length == 2 &&grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupEditor();
        }
        else {
            Snackbar.make(rootView, "Allow Permission First !", Snackbar.LENGTH_LONG).show();

        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Each menu position picks a tool. Most positions start another activity with the video
        // path, and most also pass the position so that activity knows which tool was chosen.
        // Positions 5 and 8 open the format and split dialogs, and 6 saves the current frame.
        if (position == 0) {

            Intent i = new Intent(VideoEditorActivity.this, ExtractMusicActivity.class);
            i.putExtra("videofilename", videoPath);
            i.putExtra("position", position);
            startActivity(i);
        }

        else if (position == 1) {
            Intent i = new Intent(VideoEditorActivity.this, ExtractMusicActivity.class);
            i.putExtra("videofilename", videoPath);
            i.putExtra("position", position);
            startActivity(i);

        }


        else if (position == 2) {
            Intent i = new Intent(VideoEditorActivity.this, VideoMotionActivity.class);
            i.putExtra("videofilename", videoPath);
            i.putExtra("position", position);
            startActivity(i);

        }

        else if (position == 3) {
            Intent i = new Intent(VideoEditorActivity.this, VideoMotionActivity.class);
            i.putExtra("videofilename", videoPath);
            i.putExtra("position", position);
            startActivity(i);

        }


        else if (position == 4) {
            Intent i = new Intent(VideoEditorActivity.this, ExtractMusicActivity.class);
            i.putExtra("videofilename", videoPath);
            i.putExtra("position", position);
            startActivity(i);

        }


        else if (position == 5) {
            final Dialog dialog = new StickerDialog(VideoEditorActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ViewGroup vg = (ViewGroup)(dialog.getWindow().getDecorView());
            View mContentView = vg.getChildAt(0);
            mContentView.startAnimation(AnimationUtils.loadAnimation(VideoEditorActivity.this, R.anim.anim_slide_up));
            final View formatDialog = getLayoutInflater().inflate(R.layout.dialog_convertformate, null);
            final TextView format = (TextView) formatDialog.findViewById(R.id.tv_formatevalue);
            final String[] items = {"avi", "mp4", "mkv", "vob"};
            HorizontalListView hlistSplit = (HorizontalListView) formatDialog.findViewById(R.id.hlist_convert);
            hlistSplit.setAdapter(new StringArrayAdapter(VideoEditorActivity.this, items));



            // Matches the first list item, so confirming without a tap converts to AVI.
            outputExtension = ".avi";

            hlistSplit.setOnItemClickListener(new FormatItemClickListener(VideoEditorActivity.this, items, format));

            Button done = (Button) formatDialog.findViewById(R.id.btnDone);
            done.setOnClickListener(new FormatConfirmClickListener(VideoEditorActivity.this, dialog));


            dialog.setContentView(formatDialog);
            dialog.show();
        }


        else if(position == 6) {

            // Capture current frame and save it
            snapshotPosition = videoView.getCurrentPosition();
            Log.e("currentPosition", "" + snapshotPosition);

            // Getting the current frame
            Bitmap b = metadataRetriever.getFrameAtTime(snapshotPosition * 1000L);
            // Without a frame, nothing is saved and no sound or dialog appears.
            if (b == null) {
                Toast.makeText(this, R.string.error_something_goes_wrong, Toast.LENGTH_LONG).show();
                return;
            }
            MediaPlayer mp = MediaPlayer.create(this, R.raw.screen);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    // The shutter sound's player releases itself once playback completes.
                    player.release();
                }
            });
            mp.start();
            final Dialog d = new Dialog(this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.dialog_capturesnap);

            d.setCancelable(true);
            ImageView image = (ImageView) d.findViewById(R.id.imgSnapshot);
            image.setImageBitmap(b);
            d.show();
            // The frame is saved while the preview shows; DismissDialogRunnable closes the preview
            // after 2 s.
            AppConfig.saveSnapshot(b);
            Toast.makeText(this, R.string.toast_capture_snapshot, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new DismissDialogRunnable(this, d), 2000);
        }

        else if (position == 7) {


            Intent i = new Intent(VideoEditorActivity.this, ExtractMusicActivity.class);
            i.putExtra("videofilename", videoPath);
            i.putExtra("position", position);
            startActivity(i);

        }


        else if (position == 8) {
            final Dialog dialog = new StickerDialog(VideoEditorActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ViewGroup vg = (ViewGroup)(dialog.getWindow().getDecorView());
            View mContentView = vg.getChildAt(0);
            mContentView.startAnimation(AnimationUtils.loadAnimation(VideoEditorActivity.this, R.anim.anim_slide_up));
            final View formatDialog = getLayoutInflater().inflate(R.layout.dialog_split, null);
            final TextView value = (TextView) formatDialog.findViewById(R.id.tv_value);

            final String[] items = {"2", "3", "4", "5", "6", "7", "8", "9", "10"};

            Button done = (Button) formatDialog.findViewById(R.id.btnokk2);
            TextView textTimetotal = (TextView) formatDialog.findViewById(R.id.txtTimetotal);
            // Shown in whole seconds, truncated from duration.
            textTimetotal.setText("Total Time in(sec) : " + (int)duration);


            HorizontalListView hlistSplit = (HorizontalListView) formatDialog.findViewById(R.id.hlist_split);
            hlistSplit.setAdapter(new StringArrayAdapter(VideoEditorActivity.this, items));



            // Matches the first item "2", so confirming without a tap splits the video in two.
            splitParts = 2;

            hlistSplit.setOnItemClickListener(new SplitItemClickListener(VideoEditorActivity.this, value, items));

            done.setOnClickListener(new SplitConfirmClickListener(VideoEditorActivity.this, dialog));


            dialog.setContentView(formatDialog);
            dialog.show();
        }
        else if(position == 9){
            Intent i = new Intent(VideoEditorActivity.this, WaterMarkVideoActivity.class);
            i.putExtra("position", position);
            i.putExtra("videofilename", videoPath);
            startActivity(i);
        }

        else if(position == 10){
            Intent i = new Intent(VideoEditorActivity.this, AddStickerActivity.class);
            i.putExtra("position", position);
            i.putExtra("videofilename", videoPath);
            startActivity(i);
        }


        else if(position == 11){
            // Unlike most entries, positions 11 and 14 pass no position extra.
            Intent i = new Intent(VideoEditorActivity.this, MergeVideoActivity.class);
            i.putExtra("videofilename", videoPath);
            startActivity(i);

        }


        else if (position == 12) {
            Intent i = new Intent(VideoEditorActivity.this, VideoMotionActivity.class);
            i.putExtra("videofilename", videoPath);
            i.putExtra("position", position);
            startActivity(i);

        }

        else if (position == 13) {
            Intent i = new Intent(VideoEditorActivity.this, VideoMotionActivity.class);
            i.putExtra("videofilename", videoPath);
            i.putExtra("position", position);
            startActivity(i);

        }



        else if (position == 14) {

            Intent i = new Intent(VideoEditorActivity.this, AddMusicActivity.class);
            i.putExtra("videofilename", videoPath);
            startActivity(i);

        }


        else if (position == 15) {

            Intent i = new Intent(VideoEditorActivity.this, ExtractMusicActivity.class);
            i.putExtra("videofilename", videoPath);
            i.putExtra("position", position);
            startActivity(i);

        }

    }
}
