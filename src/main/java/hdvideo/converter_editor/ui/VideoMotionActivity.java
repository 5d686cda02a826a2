/*
 * Lets the user pick one speed, resolution or rotation option for a video and renders the result
 * with a bundled ffmpeg binary. onCreate reads the video path and a mode (2 fast, 3 slow, 12
 * resize, 13 rotate) from the intent, fills a spinner with that mode's options and tracks the
 * picked index. The done menu item stamps the time and starts the matching AsyncTask. Its
 * onPreExecute maps the index to an ffmpeg filter and writes the output name and path into
 * AppConfig statics, doInBackground runs ffmpeg, and onPostExecute shows a toast on failure or
 * opens ShareVideoActvity. Trim bounds are also read from AppConfig statics, so they are shared
 * with other screens.
 */
package hdvideo.converter_editor.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.AppConfig;
import com.SpinnerItemAdapter;
import com.BaseActivity;

import hdvideo.converter_editor.R;
import hdvideo.converter_editor.VideoTrim.VideoLibTrim;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

public class VideoMotionActivity
    extends BaseActivity {
  /**
   * Timeline view bound to the input video; onCreate null-checks it and skips its setup when the
   * layout has no such view.
   */
  private VideoLibTrim timeLine;
  String videoFileName;
  int screenWidth, screenHeight;
  ProgressDialog progressDialog;
  /**
   * mode comes from the intent's position extra and picks both the option list and the task.
   * selectedIndex stays 0 until the spinner reports a pick, which matches the first option that
   * onCreate writes into sizeText.
   */
  int mode, selectedIndex;
  /**
   * Filter text shared by FastVideoTask and SlowVideoTask; each sets it in onPreExecute before its
   * doInBackground reads it.
   */
  String speedFilter;
  Uri videoUri;
  TextView sizeText, labelText;
  String resizeFilter;
  String rotateFilter;
  String selectedOption;
  /**
   * Set in onOptionsItemSelected just before a task starts and read by that task's onPreExecute
   * when naming the output, so it must be set first.
   */
  String timestamp;

  /**
   * Copied from VideoEditorActivity.duration once, when this activity object is constructed; later
   * changes to that static are not seen here. It serves as the timeline cap and as the whole-video
   * trim length.
   */
  float maxDuration = VideoEditorActivity.duration;

  @Override
  public void onBackPressed() {
    // Raises VideoEditorActivity's static reload flag before the inherited back handling runs; the
    // action bar home button also comes through here.
    VideoEditorActivity.needsVideoReload = true;
    super.onBackPressed();
  }

  /**
   * Option labels for the current mode. The spinner position indexes this list, and each task's
   * if-chain relies on the same order.
   */
  List<String> options;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_motionvideo);

    getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getDelegate().getSupportActionBar().setTitle(getResources().
        getString(R.string.title_fastmotion));
    getDelegate().getSupportActionBar().setElevation(0.0F);

    Intent motion = getIntent();
    videoFileName = motion.getStringExtra("videofilename");
    // A missing extra gives 0, which matches none of the four modes handled below.
    mode = motion.getIntExtra("position", 0);
    // The path is parsed as a Uri only for the timeline; the ffmpeg tasks pass the raw string as
    // their input.
    videoUri = Uri.parse(this.videoFileName);

    try {
      Drawable img = getResources().getDrawable(R.drawable.d_round_select);
      getDelegate().getSupportActionBar().setHomeAsUpIndicator(img);
    }
    catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }

    labelText = (TextView) findViewById(R.id.txtlable);
    sizeText = (TextView) findViewById(R.id.tv_size);

    // Each mode sets the titles, the option list and the initial sizeText. sizeText shows the
    // option at index 0, so it agrees with selectedIndex before any pick.
    if (mode == 2) {
      getDelegate().getSupportActionBar().setTitle(getResources().
          getString(R.string.title_fastmotion));
      ( (TextView) findViewById(R.id.SelectTitle)).setText("Select Fast Spped : ");
      labelText.setText("Speed is : ");
      sizeText.setText("1.5x");
      // Order matters: FastVideoTask maps indices 0 to 5 to these labels, e.g. index 1 ("2x")
      // becomes setpts=0.5*PTS.
      options = new LinkedList<String>(Arrays.asList("1.5x", "2x", "3x", "4x", "5x",
                                                     "6x"));
    }
    else if (mode == 3) {
      getDelegate().getSupportActionBar().setTitle(getResources().
          getString(R.string.title_slowmotion));
      ( (TextView) findViewById(R.id.SelectTitle)).setText("Select Slow Spped : ");
      labelText.setText("Speed is : ");
      options = new LinkedList<String>(Arrays.asList("1/2x", "1/3x", "1/4x", "1/5x",
                                                     "1/6x"));
      sizeText.setText("1/2x");
    }
    else if (mode == 12) {
      getDelegate().getSupportActionBar().setTitle(getResources().
          getString(R.string.title_resize_video));
      ( (TextView) findViewById(R.id.SelectTitle)).setText("Select Resolution : ");
      labelText.setText("Resolution is : ");
      // Indices 0 to 7 go straight into a scale filter in this order. Index 8, DisplayFIT, is
      // resolved by ResizeVideoTask from the screen size read below.
      options = new LinkedList<String>(Arrays.asList("240x120", "480x320", "840x420",
                                                     "1080x720", "120x240", "320x480",
                                                     "420x840", "720x1080",
                                                     "DisplayFIT"));
      sizeText.setText("240x120");

    }
    else if (mode == 13) {
      getDelegate().getSupportActionBar().setTitle(getResources().
          getString(R.string.title_rotate_video));
      ( (TextView) findViewById(R.id.SelectTitle)).setText("Select Rotation : ");
      labelText.setText("Angle is : ");
      // Indices 0 to 3 select the filter chains in RotateVideoTask in this order.
      options = new LinkedList<String>(Arrays.asList("90", "180", "270", "Mirror"));
      sizeText.setText("90");
    }

    timeLine = (VideoLibTrim) findViewById(R.id.timeLine);
    if (timeLine != null) {
      // The cast drops any fraction: a duration of 12.9 becomes 12.
      timeLine.setMaxDuration( (int) maxDuration);
      timeLine.setVideoURI(videoUri);
      timeLine.setVideoInformationVisibility(true);

    }
    // screen size
    Display display = getWindowManager().getDefaultDisplay();
    // Raw display pixels, used only for the DisplayFIT resize option; e.g. a width of 1080 and a
    // height of 1920 give scale=1080:1920.
    screenWidth = display.getWidth();
    screenHeight = display.getHeight();

    NiceSpinner sizeSpinner = (NiceSpinner) findViewById(R.id.nice_spinner);

    // attach the option list to the spinner with its current styling
    // The adapter is built from the spinner's own styling fields so the replaced list keeps its
    // look. setAdapterInternal then installs it without the public adapter path.
    sizeSpinner.adapter = new SpinnerItemAdapter<>(options, sizeSpinner.textColor,
        sizeSpinner.backgroundColor, sizeSpinner.textSize, sizeSpinner.textGravity);
    sizeSpinner.setAdapterInternal(sizeSpinner.adapter);
    sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position,
                                 long id) {
        // Only the index drives the tasks; the label is echoed into sizeText for the user.
        selectedIndex = position;
        selectedOption = options.get(position);
        sizeText.setText(selectedOption);
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
      }
    });

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Home and done are tested separately with no early return. True is returned for every item,
    // so the superclass menu handling is never reached.
    if (id == android.R.id.home) {
      onBackPressed();
    }
    if (id == R.id.done) {
      // Both bounds at 0 are taken to mean that no trim range was set, so the whole video is used.
      // For example, with maxDuration 30.0 the task gets startTime 0.0 and endTime and
      // trimDuration 30.0. Any other AppConfig values are used as they stand.
      if (AppConfig.startTime == 0.0f &&
          AppConfig.endTime == 0.0f) {
        AppConfig.startTime = 0.0f;
        AppConfig.trimDuration = AppConfig.endTime = maxDuration;
      }
      // Minute precision only, e.g. "14-05_03-Mar". Two runs of the same operation on the same
      // file within one minute produce the same output name, and the later one (ffmpeg -y) replaces
      // the earlier.
      SimpleDateFormat dateFormat = new SimpleDateFormat("HH-mm_dd-MMM");
      timestamp = dateFormat.format(new Date());
      // Modes other than these four start no task, so done then only stamps the time.
      if (mode == 2) {
        new FastVideoTask().execute();
      }
      else if (mode == 3) {
        new SlowVideoTask().execute();
      }
      else if (mode == 12) {
        new ResizeVideoTask().execute();
      }
      else if (mode == 13) {
        new RotateVideoTask().execute();
      }
    }

    return true;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Renders the chosen range with a rotate filter. Its result is null on success or an error text;
   * progressDialog is the shared activity field, so only the latest task's dialog is tracked.
   */
  final class RotateVideoTask
      extends AsyncTask {

    @Override
    protected final void onPreExecute() {
      super.onPreExecute();
      progressDialog = new ProgressDialog(VideoMotionActivity.this);
      progressDialog.setMessage("Rotating Video...");
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(false);
      progressDialog.getWindow().setGravity(Gravity.CENTER);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.show();
      // selectedIndex follows the option order "90", "180", "270", "Mirror"; index 1 applies
      // transpose=1 twice.
      if (selectedIndex == 0) {
        rotateFilter = "transpose=1";
      }
      else if (selectedIndex == 1) {
        rotateFilter = "transpose=1,transpose=1";
      }
      else if (selectedIndex == 2) {
        rotateFilter = "transpose=2";
      }
      else if (selectedIndex == 3) {
        rotateFilter = "transpose=0,transpose=1";
      }
      // Strips the listed extensions from the base name: "clip.mp4" gives "clip". Each replace
      // removes every match anywhere in the name, so "a.mp4.mkv" also gives "a".
      String fileName = "Vid";
      try {
        // replace takes the extension text literally, dot included. Any exception leaves the
        // default "Vid".
        fileName = (new File(videoFileName).getName()).
            replace(".mp4", "")
            .replace(".mkv", "").
            replace(".3gp", "")
            .replace(".avi", "")
            .replace(".vob", "");
      }
      catch (Exception e) {
      }

      // With base name clip and timestamp T the name is Rotate_clip_T. outputPath joins outputDir,
      // that name and .mp4 with no separator added, so outputDir must carry its own trailing
      // separator.
      AppConfig.outputName = "Rotate_" + fileName + "_" + timestamp;
      AppConfig.outputPath = AppConfig.outputDir + AppConfig.outputName +
          ".mp4";
    }

    @Override
    protected final Object doInBackground(Object[] arg0) {

      // Runs on a worker thread and blocks until ffmpeg exits.
      return encodeRotatedVideo();
    }

    @Override
    protected final void onPostExecute(Object string) {

      super.onPostExecute(string);
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      // Any non-null result, whether an exit-code message or an exception text, counts as failure,
      // and only a toast is shown.
      if (string != null) {
        Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
        return;
      }
      Intent intent;
      intent = new Intent(getApplicationContext(),
                          ShareVideoActvity.class);
      // Hands the finished file's path to the share screen under the same extra key that this
      // activity reads.
      intent.putExtra("videofilename", AppConfig.outputPath);
      startActivity(intent);
    }

    /**
     * Argument order matters to ffmpeg. -ss and -t before -i cut the input to the trim range, -r
     * 25 sets the output frame rate, and -y overwrites an existing output file. Floats turn into
     * text such as "2.5" through string concatenation.
     */
    private String encodeRotatedVideo() {
      // run the bundled ffmpeg binary and log its output
      String video_edit_command[] = {
          "/data/data/hdvideo.converter_editor/ffmpeg",
          "-y",
          "-ss", AppConfig.startTime + "",
          "-t", AppConfig.trimDuration + "",
          "-i", VideoMotionActivity.this.videoFileName,
          "-r", "25",
          "-vf", rotateFilter,
          "-c:v", "libx264",
          "-preset", "ultrafast",
          AppConfig.outputPath};

      try {
        ProcessBuilder processBuilder = new ProcessBuilder(video_edit_command);
        // Merging stderr into stdout lets one reader drain everything ffmpeg prints, most of which
        // goes to stderr. A pipe that is never read could fill up and stall the process.
        processBuilder.redirectErrorStream(true);
        Process process = processBuilder.start();
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(process.getInputStream()));

        Log.v("", "***Starting FFMPEG***");
        String outtext;
        // Reading to end of stream before waitFor keeps the pipe empty; the loop ends once ffmpeg
        // closes its output.
        while ( (outtext = reader.readLine()) != null) {
          Log.d("", "***" + outtext + "***");
        }
        Log.d("Stop", "After While");
        // A nonzero exit becomes the error result, e.g. exit code 1 gives "ffmpeg exit 1".
        if (process.waitFor() != 0) {
          return "ffmpeg exit " + process.exitValue();
        }
      }
      catch (IOException | InterruptedException e) {
        e.printStackTrace();
        return e.toString();
      }
      // The task result is null when ffmpeg wrote the file; otherwise onPostExecute tells the
      // failure.
      return null;

    }

  }

  /**
   * Scales the chosen range to the picked resolution with the same run-and-report flow as
   * RotateVideoTask.
   */
  final class ResizeVideoTask
      extends AsyncTask {

    @Override
    protected final void onPreExecute() {
      super.onPreExecute();
      progressDialog = new ProgressDialog(VideoMotionActivity.this);
      progressDialog.setMessage("Resizing Video...Sit back and " +
                                "relax.This may take Min while, depending on file size.");
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(false);
      progressDialog.getWindow().setGravity(Gravity.CENTER);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.show();
      // Indices 0 to 7 map to the fixed labels in order, width before height; e.g. index 3
      // ("1080x720") gives scale=1080:720.
      if (selectedIndex == 0) {
        resizeFilter = "scale=240:120";
      }
      else if (selectedIndex == 1) {
        resizeFilter = "scale=480:320";
      }
      else if (selectedIndex == 2) {
        resizeFilter = "scale=840:420";
      }
      else if (selectedIndex == 3) {
        resizeFilter = "scale=1080:720";
      }
      else if (selectedIndex == 4) {
        resizeFilter = "scale=120:240";
      }
      else if (selectedIndex == 5) {
        resizeFilter = "scale=320:480";
      }
      else if (selectedIndex == 6) {
        resizeFilter = "scale=420:840";
      }
      else if (selectedIndex == 7) {
        resizeFilter = "scale=720:1080";
      }
      else if (selectedIndex == 8) {
        // DisplayFIT uses the screenWidth and screenHeight that onCreate captured.
        resizeFilter = "scale=" + screenWidth + ":" + screenHeight;
      }

      String fileName = "Vid";
      try {
        fileName = (new File(videoFileName).getName()).
            replace(".mp4", "")
            .replace(".mkv", "").
            replace(".3gp", "")
            .replace(".avi", "")
            .replace(".vob", "");
      }
      catch (Exception e) {
      }

      // The output name puts the Resize_ prefix before the stripped file name and the timestamp.
      AppConfig.outputName = "Resize_" + fileName + "_'" + timestamp;
      AppConfig.outputPath = AppConfig.outputDir + AppConfig.outputName +
          ".mp4";
    }

    @Override
    protected final Object doInBackground(Object[] arg0) {
      return encodeResizedVideo();
    }

    @Override
    protected final void onPostExecute(Object data) {

      super.onPostExecute(data);
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      if (data != null) {
        Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
        return;
      }
      Intent intent = new Intent(getApplicationContext(),
                                 ShareVideoActvity.class);
      startActivity(intent);
    }

    /**
     * No -r or codec options are given, so ffmpeg chooses its defaults for the .mp4 output.
     * -strict experimental lets ffmpeg use encoders it marks experimental, and -ss, -t and -i work
     * as in the rotate command.
     */
    private String encodeResizedVideo() {
      // run the bundled ffmpeg binary and log its output
      String video_edit_command[] = {
          "/data/data/hdvideo.converter_editor/ffmpeg",
          "-y",
          "-ss", AppConfig.startTime + "",
          "-t", AppConfig.trimDuration + "",
          "-i", VideoMotionActivity.this.videoFileName,
          "-vf", resizeFilter,
          "-strict", "experimental",
          AppConfig.outputPath};

      try {
        ProcessBuilder processBuilder = new ProcessBuilder(video_edit_command);
        processBuilder.redirectErrorStream(true);
        Process process = processBuilder.start();
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(process.getInputStream()));

        Log.v("", "***Starting FFMPEG***");
        String outtext;
        while ( (outtext = reader.readLine()) != null) {
          Log.d("", "***" + outtext + "***");
        }
        Log.d("Stop", "After While");
        if (process.waitFor() != 0) {
          return "ffmpeg exit " + process.exitValue();
        }
      }
      catch (IOException | InterruptedException e) {
        Log.v("", "Catch memory");
        e.printStackTrace();
        return e.toString();
      }
      return null;

    }

  }

  /**
   * Speeds up the chosen range by compressing video timestamps, with the same run-and-report flow
   * as the other tasks.
   */
  final class FastVideoTask
      extends AsyncTask {

    @Override
    protected final void onPreExecute() {
      super.onPreExecute();
      progressDialog = new ProgressDialog(VideoMotionActivity.this);
      progressDialog.setMessage("Speed Video Loading...");
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(false);
      progressDialog.getWindow().setGravity(Gravity.CENTER);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.show();
      if (selectedIndex == 0) {
        speedFilter = "setpts=0.667*PTS";
        // fastDuration estimates the output length as trimDuration times the same factor. A 10 s
        // trim gives 5.0 at index 1 (2x) and about 6.67 at index 0 (1.5x).
        AppConfig.fastDuration = (float) (AppConfig.trimDuration * 0.667);
      }
      else if (selectedIndex == 1) {
        speedFilter = "setpts=0.5*PTS";
        AppConfig.fastDuration = (float) (AppConfig.trimDuration * 0.5);
      }
      else if (selectedIndex == 2) {
        speedFilter = "setpts=0.333*PTS";
        AppConfig.fastDuration = (float) (AppConfig.trimDuration * 0.333);
      }
      else if (selectedIndex == 3) {
        speedFilter = "setpts=0.25*PTS";
        AppConfig.fastDuration = (float) (AppConfig.trimDuration * 0.25);
      }
      else if (selectedIndex == 4) {
        speedFilter = "setpts=0.2*PTS";
        AppConfig.fastDuration = (float) (AppConfig.trimDuration * 0.2);
      }
      else if (selectedIndex == 5) {
        speedFilter = "setpts=0.1667*PTS";
        AppConfig.fastDuration = (float) (AppConfig.trimDuration * 0.1667);
      }

      String fileName = "Vid";
      try {
        fileName = (new File(videoFileName).getName()).
            replace(".mp4", "")
            .replace(".mkv", "").
            replace(".3gp", "")
            .replace(".avi", "")
            .replace(".vob", "");
      }
      catch (Exception e) {
      }
      // The output name follows the same pattern as the rotate task, with a Fast_ prefix.
      AppConfig.outputName = "Fast_" + fileName + "_" + timestamp;
      AppConfig.outputPath = AppConfig.outputDir + AppConfig.outputName +
          ".mp4";

    }

    @Override
    protected final Object doInBackground(Object[] arg0) {
      return encodeFastVideo();
    }

    @Override
    protected final void onPostExecute(Object string) {
      super.onPostExecute(string);
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      if (string != null) {
        Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
        return;
      }
      Intent intent = new Intent(getApplicationContext(),
                                 ShareVideoActvity.class);
      startActivity(intent);

    }

    /**
     * -an drops the audio stream, so only video timing changes, and -r 12 fixes the output frame
     * rate at 12.
     */
    private String encodeFastVideo() {
      // run the bundled ffmpeg binary and log its output
      String video_edit_command[] = {
          "/data/data/hdvideo.converter_editor/ffmpeg",
          "-y",
          "-ss", AppConfig.startTime + "",
          "-t", AppConfig.trimDuration + "",
          "-i", VideoMotionActivity.this.videoFileName,
          "-r", "12",
          "-vf", speedFilter,
          "-an",
          AppConfig.outputPath};
      try {
        ProcessBuilder processBuilder = new ProcessBuilder
            (video_edit_command);
        processBuilder.redirectErrorStream(true);
        Process process = processBuilder.start();
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(process.getInputStream()));

        Log.v("", "***Starting FFMPEG***");
        String outtext;
        while ( (outtext = reader.readLine()) != null) {
          Log.d("", "***" + outtext + "***");
        }
        Log.d("Stop", "After While");
        if (process.waitFor() != 0) {
          return "ffmpeg exit " + process.exitValue();
        }
      }
      catch (IOException | InterruptedException e) {
        Log.v("", "Catch memory");
        e.printStackTrace();
        return e.toString();
      }
      return null;

    }

  }

  /**
   * Slows the chosen range by stretching video timestamps. The command matches FastVideoTask's;
   * only the filter factor and the AppConfig.slowDuration estimate differ.
   */
  final class SlowVideoTask
      extends AsyncTask {

    @Override
    protected final void onPreExecute() {
      super.onPreExecute();
      progressDialog = new ProgressDialog(VideoMotionActivity.this);
      progressDialog.setMessage("Slowing Video...");
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(false);
      progressDialog.getWindow().setGravity(Gravity.CENTER);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.show();
      if (selectedIndex == 0) {
        // A factor above 1 stretches timestamps; each is the option's divisor (1/2x is 2). With
        // 2, a 10 s trim gives slowDuration 20.0.
        speedFilter = "setpts=2.0*PTS";
        AppConfig.slowDuration = (float) (AppConfig.trimDuration * 2.0);
      }
      else if (selectedIndex == 1) {
        speedFilter = "setpts=3.0*PTS";
        AppConfig.slowDuration = (float) (AppConfig.trimDuration * 3.0);
      }
      else if (selectedIndex == 2) {
        speedFilter = "setpts=4.0*PTS";
        AppConfig.slowDuration = (float) (AppConfig.trimDuration * 4.0);
      }
      else if (selectedIndex == 3) {
        speedFilter = "setpts=5.0*PTS";
        AppConfig.slowDuration = (float) (AppConfig.trimDuration * 5.0);
      }
      else if (selectedIndex == 4) {
        speedFilter = "setpts=6.0*PTS";
        AppConfig.slowDuration = (float) (AppConfig.trimDuration * 6.0);
      }
      else if (selectedIndex == 5) {
        speedFilter = "setpts=4.0*PTS";
        AppConfig.slowDuration = (float) (AppConfig.trimDuration * 4.0);
      }
      String fileName = "Vid";
      try {
        fileName = (new File(videoFileName).getName()).
            replace(".mp4", "")
            .replace(".mkv", "").
            replace(".3gp", "")
            .replace(".avi", "")
            .replace(".vob", "");
      }
      catch (Exception e) {
      }
      // The output name follows the same pattern as the other tasks, with a Slow_ prefix.
      AppConfig.outputName = "Slow_" + fileName + "_" + timestamp;
      AppConfig.outputPath = AppConfig.outputDir + AppConfig.outputName +
          ".mp4";

    }

    @Override
    protected final Object doInBackground(Object[] arg0) {
      return encodeSlowVideo();
    }

    @Override
    protected final void onPostExecute(Object string) {
      super.onPostExecute(string);
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      if (string != null) {
        Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
        return;
      }
      Intent intent;
      intent = new Intent(getApplicationContext(),
                          ShareVideoActvity.class);
      startActivity(intent);

    }

    /**
     * Same command as encodeFastVideo apart from the filter chosen in onPreExecute; with -an the
     * output has no audio track.
     */
    private String encodeSlowVideo() {
      // run the bundled ffmpeg binary and log its output
      String video_edit_command[] = {
          "/data/data/hdvideo.converter_editor/ffmpeg",
          "-y",
          "-ss", AppConfig.startTime + "",
          "-t", AppConfig.trimDuration + "",
          "-i", VideoMotionActivity.this.videoFileName,
          "-r", "12",
          "-vf", speedFilter,
          "-an",
          AppConfig.outputPath};

      try {
        ProcessBuilder processBuilder = new ProcessBuilder
            (video_edit_command);
        processBuilder.redirectErrorStream(true);
        Process process = processBuilder.start();
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(process.getInputStream()));

        Log.v("", "***Starting FFMPEG***");
        String outtext;
        while ( (outtext = reader.readLine()) != null) {
          Log.d("", "***" + outtext + "***");
        }
        Log.d("Stop", "After While");
        if (process.waitFor() != 0) {
          return "ffmpeg exit " + process.exitValue();
        }
      }
      catch (IOException | InterruptedException e) {
        e.printStackTrace();
        return e.toString();
      }
      return null;

    }

  }

}
