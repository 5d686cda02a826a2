/*
 * Lets the user collect up to five videos, pick a trim range for each on a timeline view, and join
 * them into one file. Each clip adds one entry to each parallel list in mergeData (path, start,
 * end, width, height), and currentPosition marks the entry shown on the timeline. Before another
 * clip is shown or the merge starts, setupSegment copies the range from AppConfig back into that
 * entry. Merging is a chain of AsyncTasks: PrepareEncodeTask trims and resizes clip 0,
 * EncodeSegmentTask repeats this for each later clip, and FfmpegMergeTask joins the temporary
 * segments by stream copy and opens the share screen. CleanTempDirTask empties and recreates the
 * temp folder on creation and after a merge.
 */
package hdvideo.converter_editor.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.AppConfig;
import com.FfmpegCommands;
import com.MergeData;
import com.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import hdvideo.converter_editor.R;
import hdvideo.converter_editor.VideoTrim.VideoLibTrim;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class MergeVideoActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Looked up again on every showVideoAt call and given the shown clip's duration and Uri.
     */
    private VideoLibTrim timeLineView;
    /**
     * Set true when the gallery is launched, and back to false when a pick longer than 6
     * characters returns or the gallery is left without a pick.
     */
    static boolean galleryOpen = false;
    /**
     * Uri of the clip on the timeline, reassigned by showVideoAt.
     */
    Uri videoUri;
    /**
     * Index into the mergeData lists of the clip on the timeline; setupSegment writes the user's
     * trim range at this index.
     */
    int currentPosition;
    String pickedVideoPath;
    /**
     * Scratch results of readVideoMetadata, which storeVideoInfo and showVideoAt read afterwards.
     * If reading fails they keep the values of the previously read clip.
     */
    float durationSeconds;
    /**
     * Stays 0 in this class, so each clip is stored with start second 0 until setupSegment
     * overwrites it.
     */
    float startTime = 0f;
    int frameWidth, frameHeight;
    String videoFileName;

    /**
     * Entry i of videoPaths, startTimes, endTimes, widths and heights together describe clip i.
     * segmentPaths holds the temp files written during a merge, in clip order.
     */
    MergeData mergeData = new MergeData();

    /**
     * Created by PrepareEncodeTask; dismissed when a segment fails or after concatenation.
     */
    ProgressDialog progressDialog;

    ImageView firstThumb;
    ImageView secondThumb;
    ImageView thirdThumb;
    ImageView fourthThumb;
    ImageView fifthThumb;
    ImageButton addVideoButton;
    View firstPathView, secondPathView, thirdPathView, fourthPathView, fifthPathView;

    /**
     * The "WxH" string is passed to every trimAndResize call, so all segments share one frame size
     * before they are joined by stream copy.
     */
    double aspectRatio;
    String outputSize;
    /**
     * Clip the encode chain is working on: reset to 0 by PrepareEncodeTask and raised by one after
     * each successful segment.
     */
    int segmentIndex;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_videomerge);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_merge_video));
        getSupportActionBar().setElevation(0.0f);
        try {
            Drawable drawable = getResources().getDrawable(R.drawable.d_round_select);

            getSupportActionBar().setHomeAsUpIndicator(drawable);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // The starting clip comes from the launching intent and becomes entry 0 once the lists are
        // cleared.
        videoFileName = getIntent().getStringExtra("videofilename");
        videoUri = Uri.parse(videoFileName);
        // Clear every parallel list so that the starting clip lands at index 0 in all of them.
        mergeData.videoPaths.clear();
        mergeData.startTimes.clear();
        mergeData.endTimes.clear();
        mergeData.segmentPaths.clear();
        mergeData.widths.clear();
        mergeData.heights.clear();
        // Metadata must be read first because storeVideoInfo copies the scratch fields that this
        // call fills.
        readVideoMetadata(videoFileName);

        storeVideoInfo(videoFileName);

        firstPathView = findViewById(R.id.mvideopath1);
        secondPathView = findViewById(R.id.mvideopath2);
        thirdPathView = findViewById(R.id.mvideopath3);
        fourthPathView = findViewById(R.id.mvideopath4);
        fifthPathView = findViewById(R.id.mvideopath5);

        firstThumb = (ImageView) firstPathView.findViewById(R.id.videopath);
        secondThumb = (ImageView) secondPathView.findViewById(R.id.videopath);
        thirdThumb = (ImageView) thirdPathView.findViewById(R.id.videopath);
        fourthThumb = (ImageView) fourthPathView.findViewById(R.id.videopath);
        fifthThumb = (ImageView) fifthPathView.findViewById(R.id.videopath);
        addVideoButton = (ImageButton) findViewById(R.id.btnaddvideo);

        addVideoButton.setOnClickListener(this);
        firstPathView.setOnClickListener(this);
        secondPathView.setOnClickListener(this);
        thirdPathView.setOnClickListener(this);
        fourthPathView.setOnClickListener(this);
        fifthPathView.setOnClickListener(this);
        if (mergeData.videoPaths.size() == 1) {
            Glide.with(getApplicationContext()).load(mergeData.videoPaths.get(0)).apply(new RequestOptions().placeholder(R.drawable.ic_overlay)).into(firstThumb);
        }
        // Shows the newest entry, here the starting clip, and sets currentPosition to its index.
        showVideoAt(mergeData.videoPaths.get(mergeData.videoPaths.size() - 1), mergeData.videoPaths.size() - 1);
        // Runs in the background; the temp folder is emptied and then recreated before any merge
        // writes segments.
        new CleanTempDirTask().execute();
    }

    /**
     * Appends one entry to each parallel list. The end defaults to the whole duration cut to whole
     * seconds, e.g. 12.8 s is stored as 12, and the start is startTime.
     */
    private void storeVideoInfo(String videoPath) {
        mergeData.addVideoPath(videoPath);
        mergeData.addStartTime((int) startTime);
        mergeData.addEndTime((int) durationSeconds);
        mergeData.addWidth(frameWidth);
        mergeData.addHeight(frameHeight);
    }

    /**
     * Sets currentPosition, which later setupSegment calls use as the index to overwrite, and sizes
     * the bar from the shown clip's own metadata.
     */
    private void showVideoAt(String videoPath, int position) {
        currentPosition = position;
        videoUri = Uri.parse(videoPath);
        // Re-reads metadata because the scratch fields may still hold values from the last clip
        // read, not this one.
        readVideoMetadata(videoPath);
        timeLineView = (VideoLibTrim) findViewById(R.id.timeLine);
        if (timeLineView != null) {
            timeLineView.setMaxDuration((int) durationSeconds);
            timeLineView.setVideoURI(videoUri);
            timeLineView.setVideoInformationVisibility(true);
        }
    }

    /**
     * Fills frameWidth, frameHeight and durationSeconds. A null path or any caught exception
     * leaves all three unchanged.
     */
    private void readVideoMetadata(String videoPath) {
        if (videoPath != null) {
            try {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(getApplicationContext(), Uri.parse(videoPath));
                // The duration key is in milliseconds, e.g. "12800" becomes 12.8 s below.
                float durationMillis = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // Width and height come from a decoded frame, so they describe the picture as it
                // decodes, not a stored size tag.
                frameWidth = mediaMetadataRetriever.getFrameAtTime().getWidth();
                frameHeight = mediaMetadataRetriever.getFrameAtTime().getHeight();
                durationSeconds = durationMillis / 1000.0f;
                mediaMetadataRetriever.release();
            } catch (IllegalArgumentException | NullPointerException | IOException e) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2) {
            pickedVideoPath = intent.getStringExtra("videofilemerge");
            if (pickedVideoPath.length() > 6) {
                galleryOpen = false;
                // Same order as onCreate: read metadata, store it, then show the new last entry,
                // which moves currentPosition to it.
                readVideoMetadata(pickedVideoPath);
                storeVideoInfo(pickedVideoPath);
                showVideoAt(mergeData.videoPaths.get(mergeData.videoPaths.size() - 1), mergeData.videoPaths.size() - 1);
                // Reloads every thumbnail up to the new count and reveals only the newest slot;
                // earlier slots were made visible by earlier picks.
                if (mergeData.videoPaths.size() == 1) {
                    Glide.with(getApplicationContext()).load(mergeData.videoPaths.get(0)).apply(new RequestOptions().placeholder(R.drawable.ic_overlay)).into(firstThumb);
                } else if (mergeData.videoPaths.size() == 2) {
                    Glide.with(getApplicationContext()).load(mergeData.videoPaths.get(0)).apply(new RequestOptions().placeholder(R.drawable.ic_overlay)).into(firstThumb);
                    Glide.with(getApplicationContext()).load(mergeData.videoPaths.get(1)).apply(new RequestOptions().placeholder(R.drawable.ic_overlay)).into(secondThumb);
                    secondPathView.setVisibility(View.VISIBLE);
                } else if (mergeData.videoPaths.size() == 3) {
                    Glide.with(getApplicationContext()).load(mergeData.videoPaths.get(0)).apply(new RequestOptions().placeholder(R.drawable.ic_overlay)).into(firstThumb);
                    Glide.with(getApplicationContext()).load(mergeData.videoPaths.get(1)).apply(new RequestOptions().placeholder(R.drawable.ic_overlay)).into(secondThumb);
                    Glide.with(getApplicationContext()).load(mergeData.videoPaths.get(2)).apply(new RequestOptions().placeholder(R.drawable.ic_overlay)).into(thirdThumb);
                    thirdPathView.setVisibility(View.VISIBLE);
                } else if (mergeData.videoPaths.size() == 4) {
                    Glide.with(getApplicationContext()).load(mergeData.videoPaths.get(0)).apply(new RequestOptions().placeholder(R.drawable.ic_overlay)).into(firstThumb);
                    Glide.with(getApplicationContext()).load(mergeData.videoPaths.get(1)).apply(new RequestOptions().placeholder(R.drawable.ic_overlay)).into(secondThumb);
                    Glide.with(getApplicationContext()).load(mergeData.videoPaths.get(2)).apply(new RequestOptions().placeholder(R.drawable.ic_overlay)).into(thirdThumb);
                    Glide.with(getApplicationContext()).load(mergeData.videoPaths.get(3)).apply(new RequestOptions().placeholder(R.drawable.ic_overlay)).into(fourthThumb);
                    fourthPathView.setVisibility(View.VISIBLE);
                } else if (mergeData.videoPaths.size() == 5) {
                    Glide.with(getApplicationContext()).load(mergeData.videoPaths.get(0)).apply(new RequestOptions().placeholder(R.drawable.ic_overlay)).into(firstThumb);
                    Glide.with(getApplicationContext()).load(mergeData.videoPaths.get(1)).apply(new RequestOptions().placeholder(R.drawable.ic_overlay)).into(secondThumb);
                    Glide.with(getApplicationContext()).load(mergeData.videoPaths.get(2)).apply(new RequestOptions().placeholder(R.drawable.ic_overlay)).into(thirdThumb);
                    Glide.with(getApplicationContext()).load(mergeData.videoPaths.get(3)).apply(new RequestOptions().placeholder(R.drawable.ic_overlay)).into(fourthThumb);
                    Glide.with(getApplicationContext()).load(mergeData.videoPaths.get(4)).apply(new RequestOptions().placeholder(R.drawable.ic_overlay)).into(fifthThumb);
                    fifthPathView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        VideoEditorActivity.needsVideoReload = true;
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnaddvideo) {
            // Saved before the gallery opens, because the returned pick moves currentPosition to
            // the new clip.
            setupSegment(currentPosition);
            // Playback is checked on the static player of VideoLibTrim, not on the timeLineView
            // instance.
            if (VideoLibTrim.player.isPlaying()) {
                timeLineView.stopPlayback();
            }
            // Five matches the five thumbnail slots; the starting clip counts toward the limit.
            if (mergeData.videoPaths.size() < 5) {
                Intent intent = new Intent(this, VideoGalleryActivity.class);
                galleryOpen = true;
                startActivityForResult(intent, 2);
                return;
            }
            Toast.makeText(getApplicationContext(), "Maximum 5 video Merge..", Toast.LENGTH_SHORT).show();
        } else if (view.getId() == R.id.mvideopath1) {
            // A slot only responds once a clip exists at its index.
            if (mergeData.videoPaths.size() > 0) {
                setupSegment(currentPosition);
                showVideoAt(mergeData.videoPaths.get(0), 0);
            }
        } else if (view.getId() == R.id.mvideopath2) {
            if (mergeData.videoPaths.size() >= 2) {
                setupSegment(currentPosition);
                showVideoAt(mergeData.videoPaths.get(1), 1);
            }
        } else if (view.getId() == R.id.mvideopath3) {
            if (mergeData.videoPaths.size() >= 3) {
                setupSegment(currentPosition);
                showVideoAt(mergeData.videoPaths.get(2), 2);
            }
        } else if (view.getId() == R.id.mvideopath4) {
            if (mergeData.videoPaths.size() >= 4) {
                setupSegment(currentPosition);
                showVideoAt(mergeData.videoPaths.get(3), 3);
            }
        } else if (view.getId() == R.id.mvideopath5 && mergeData.videoPaths.size() == 5) {
            setupSegment(currentPosition);
            showVideoAt(mergeData.videoPaths.get(4), 4);
        }
    }

    // Stores the current trim range for the clip at the given position; none chosen (0/0) keeps its stored range
    private void setupSegment(int i) {
        if (AppConfig.startTime == 0 && AppConfig.endTime == 0) {
            return;
        }
        // Removing and inserting at the same index keeps the list length and every other clip's
        // index. Example: startTimes [0, 0, 0], i = 1, AppConfig.startTime 5 gives [0, 5, 0].
        mergeData.removeStartTime(i);
        mergeData.insertStartTime(i, (int) AppConfig.startTime);
        mergeData.removeEndTime(i);
        mergeData.insertEndTime(i, (int) AppConfig.endTime);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.done:
                setupSegment(currentPosition);
                try {
                    // Minimum and maximum are taken across every stored clip. The maximums give
                    // the ratio and the minimums give the base side.
                    int minWidth = findMinimum(mergeData.widths);
                    int maxWidth = findMaximum(mergeData.widths);
                    int minHeight = findMinimum(mergeData.heights);
                    int maxHeight = findMaximum(mergeData.heights);
                    // Max width and max height may come from different clips. Example: 1920x1080
                    // and 1280x720 give ratio 1.777, output width (int)(720*1.777) = 1280 and
                    // height 720. Ratio 1 keeps the min width and min height. For 720x1280 and
                    // 1080x1920 the ratio is 0.5625, giving 405 and 720.
                    aspectRatio = (double) maxWidth / (double) maxHeight;
                    int outWidth = minWidth;
                    int outHeight = minHeight;
                    if (aspectRatio > 1.0d) {
                        outWidth = (int) (minHeight * aspectRatio);
                        outHeight = minHeight;
                    } else if (aspectRatio < 1.0d) {
                        outWidth = (int) (minWidth * aspectRatio);
                        outHeight = minWidth;
                    }
                    outputSize = outWidth + "x" + outHeight;
                } catch (ArithmeticException e) {
                    e.printStackTrace();
                }
                // The output size is computed even for a single clip, but only the message is
                // shown then.
                if (mergeData.videoPaths.size() > 1) {
                    new PrepareEncodeTask().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "At leaset two video selected..", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Seeds with the first element and then visits every element, the first included. An empty
     * list makes get(0) throw IndexOutOfBoundsException. Example: [1920, 1280] returns 1280.
     */
    private static int findMinimum(ArrayList<Integer> arrayList) {
        int intValue = arrayList.get(0);
        Iterator<Integer> it = arrayList.iterator();
        while (true) {
            int i = intValue;
            if (!it.hasNext()) {
                return i;
            }
            int num = it.next();
            intValue = num < i ? num : i;
        }
    }

    /**
     * Mirror of findMinimum keeping the larger value. Example: [1920, 1280] returns 1920.
     */
    private static int findMaximum(ArrayList<Integer> arrayList) {
        int intValue = arrayList.get(0);
        Iterator<Integer> it = arrayList.iterator();
        while (true) {
            int i = intValue;
            if (!it.hasNext()) {
                return i;
            }
            int num = it.next();
            intValue = num > i ? num : i;
        }
    }

    // Re-encodes the remaining clips one after another, then starts the concatenation
    final class EncodeSegmentTask extends AsyncTask<String, Void, String> {

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Names the temp file after the clip index, e.g. Vid_1.mp4, and appends it so
            // segmentPaths stays in clip order for the concat list.
            AppConfig.outputPath = AppConfig.storageRoot + "/" + AppConfig.appFolderName + "/temp/Vid_" + segmentIndex + ".mp4";
            mergeData.segmentPaths.add(AppConfig.outputPath);
        }

        @Override
        protected final String doInBackground(String... params) {
            // Start and length (end minus start) are passed as whole-second strings, e.g. "0" and "12".
            // AppConfig.outputPath is shared, so only one step may run at a time, which the
            // chaining guarantees.
            return FfmpegCommands.trimAndResize(mergeData.videoPaths.get(segmentIndex), mergeData.startTimes.get(segmentIndex) + "", (mergeData.endTimes.get(segmentIndex) - mergeData.startTimes.get(segmentIndex)) + "", outputSize, AppConfig.outputPath) ? null : "failed";
        }

        /**
         * A failure stops the chain. Otherwise it moves to the next clip, or starts concatenation
         * once every clip is done. Example with 3 clips: PrepareEncodeTask does 0, this task does
         * 1 and 2, then segmentIndex 3 equals the size and the merge starts.
         */
        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            if (segmentFailed(result)) {
                return;
            }
            segmentIndex++;
            if (mergeData.videoPaths.size() > segmentIndex) {
                new EncodeSegmentTask().execute();
            } else {
                new FfmpegMergeTask().execute();
            }
        }
    }

    final class FfmpegMergeTask extends AsyncTask<String, Void, String> {

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // The final name carries the hour, minute, day and month of the merge, and the file
            // goes to AppConfig.outputDir.
            AppConfig.outputName = "VidMerge_" + new SimpleDateFormat("HH-mm_dd-MMM").format(new Date());
            AppConfig.outputPath = AppConfig.outputDir + AppConfig.outputName + ".mp4";
        }

        @Override
        protected final String doInBackground(String... params) {
            String listPath;
            try {
                String outputPath = AppConfig.outputPath;
                // Writes segmentPaths in order and returns the path that is passed to ffmpeg's -i.
                listPath = FfmpegCommands.writeConcatList(mergeData.segmentPaths);
                try {
                    // Runs the ffmpeg binary directly. "-f concat" reads the list, "-safe 0"
                    // accepts absolute paths in it, "-c copy" joins without re-encoding, and "-y"
                    // overwrites an existing output. stderr is merged into stdout so one reader
                    // sees all output.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new ProcessBuilder("/data/data/hdvideo.converter_editor/ffmpeg",
                            "-y", "-f", "concat", "-safe", "0", "-i", listPath, "-c", "copy", outputPath).redirectErrorStream(true).start().getInputStream()));
                    Log.v("", "---Starting FFMPEG---");
                    // Reading until end of stream drains the pipe and returns once ffmpeg closes
                    // its output; the exit code is not checked.
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        Log.v("", "***" + readLine + "***");
                    }
                    Log.v("", "---Ending FFMPEG---");
                } catch (IOException e) {
                    Log.v("", "SAmple Catch memory");
                    e.printStackTrace();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Returns null on every path, so onPostExecute always dismisses the dialog and opens
            // the share screen.
            return null;
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Removes the temp segments now that they are joined, and recreates an empty temp
            // folder.
            new CleanTempDirTask().execute();
            startActivity(new Intent(getApplicationContext(), ShareVideoActvity.class));
        }
    }

    /**
     * First step of the merge: shows a spinner that cannot be cancelled, starts a new segment list
     * and encodes clip 0.
     */
    final class PrepareEncodeTask extends AsyncTask<String, Void, String> {

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            segmentIndex = 0;
            progressDialog = new ProgressDialog(MergeVideoActivity.this);
            progressDialog.setTitle("Merge Videos...");
            progressDialog.setMessage("Sit back and relax. This may take Min while, depending on file size.");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // First segment path, Vid_0.mp4, because segmentIndex was just reset to 0.
            AppConfig.outputPath = AppConfig.storageRoot + "/" + AppConfig.appFolderName + "/temp/Vid_" + segmentIndex + ".mp4";
            // A new merge starts a new list of segments.
            mergeData.segmentPaths.clear();
            mergeData.segmentPaths.add(AppConfig.outputPath);
        }

        @Override
        protected final String doInBackground(String... params) {
            // "failed" marks a false return from trimAndResize; segmentFailed turns it into a
            // message.
            return FfmpegCommands.trimAndResize(mergeData.videoPaths.get(segmentIndex), mergeData.startTimes.get(segmentIndex) + "", (mergeData.endTimes.get(segmentIndex) - mergeData.startTimes.get(segmentIndex)) + "", outputSize, AppConfig.outputPath) ? null : "failed";
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            if (segmentFailed(result)) {
                return;
            }
            segmentIndex++;
            // Always hands over to EncodeSegmentTask, which relies on the size > 1 check in
            // onOptionsItemSelected so that clip 1 exists.
            new EncodeSegmentTask().execute();
        }
    }

    /** A segment that ffmpeg could not write ends the merge with a message. */
    private boolean segmentFailed(String result) {
        // Dismisses the dialog created by PrepareEncodeTask, so this may only be called during a
        // merge.
        if (result != null) {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
        }
        return result != null;
    }

    /**
     * Deletes the whole temp folder in the background, then recreates it on the UI thread so that
     * later segments have a folder to be written into.
     */
    final class CleanTempDirTask extends AsyncTask<String, Integer, String> {

        @Override
        protected final String doInBackground(String... params) {
            AppConfig.deleteRecursive(new File(AppConfig.storageRoot + "/" + AppConfig.appFolderName + "/temp/"));
            return null;
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!new File(AppConfig.storageRoot + "/" + AppConfig.appFolderName + "/temp/").exists()) {
                // mkdir creates only the last folder level, so the app folder above temp must
                // already exist.
                new File(AppConfig.storageRoot + "/" + AppConfig.appFolderName + "/temp/").mkdir();
            }
        }
    }
}
