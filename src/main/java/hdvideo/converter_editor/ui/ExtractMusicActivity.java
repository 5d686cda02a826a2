/*
 * Lets the user choose a time range of a video on a trim timeline, then runs one ffmpeg job on
 * that range. The job is picked by the "position" mode in the launching intent: extract audio,
 * cut, reverse, mute, or make a GIF. Each job is an AsyncTask. Its onPreExecute shows a progress
 * dialog and writes the output name and path into shared static AppConfig fields. Its
 * doInBackground runs the ffmpeg binary with AppConfig.startTime and trimDuration, and its
 * onPostExecute shows an error toast or opens the next screen. The GIF job chains a palette task,
 * an encode task and a temp-folder cleanup task.
 */
package hdvideo.converter_editor.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.AppConfig;
import com.BaseActivity;

import hdvideo.converter_editor.R;
import hdvideo.converter_editor.VideoTrim.VideoLibTrim;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExtractMusicActivity extends BaseActivity {
    String videoFileName;
    ProgressDialog progressDialog;
    Uri videoUri;
    /**
     * Read once, when the activity object is built, from VideoEditorActivity's static duration. It
     * bounds the timeline and becomes the trim length when no range was chosen.
     */
    float maxDuration=VideoEditorActivity.duration;
    /**
     * Set in the done handler before any task starts, because every task's onPreExecute builds its
     * output name from it.
     */
    String timestamp;
    /**
     * Selects both the action bar title and the task started on done. A value other than 0, 1, 4,
     * 7 or 15 gets neither.
     */
    int mode;
    /**
     * Written by GifPaletteTask before its ffmpeg run and read by GifConvertTask as its second
     * input, so the palette task must run first.
     */
    String paletteFile;

    private VideoLibTrim trimView;

    // Reverses the selected clip (video and audio) with ffmpeg and returns the command that was
    // run, or null when ffmpeg failed
    public static String[] reverseVideo(Context context, String intputfilename, String outputfilename) {

        // The clip window comes from AppConfig.startTime and trimDuration, set elsewhere. "-y"
        // lets ffmpeg overwrite an existing output instead of waiting on a prompt that nothing
        // here answers.
        String[] complexCommand =  {"-y", "-ss", "" + AppConfig.startTime, "-t", "" + AppConfig.trimDuration, "-i", intputfilename, "-vf", "reverse", "-af", "areverse", outputfilename};
        // The binary path takes slot 0 and every argument shifts up by one, so the 12 arguments
        // above become a 13-entry command.
        String[] finalCommand = new String[complexCommand.length + 1];
        finalCommand[0] = "/data/data/" + context.getPackageName() + "/ffmpeg";
        for (int i = 0; i < complexCommand.length; i++)
            finalCommand[i + 1] = complexCommand[i];

        Process process=null;
        try {
            ProcessBuilder builder = new ProcessBuilder(finalCommand);
            // With stderr merged into stdout, one reader drains all of ffmpeg's log. An unread
            // stderr pipe could otherwise fill and stall the process.
            builder.redirectErrorStream(true);
            process = builder.start();
            OutputStream stdin = process.getOutputStream();
            InputStream stdout = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stdout));
            String line = "";
            Log.v("DDD->", "---Starting FFMPEG---");
            // Draining to end of stream, then waitFor, waits for ffmpeg to finish. Reading stops
            // when the process closes its output; the exit code tells a failure.
            while ((line = reader.readLine()) != null){}
            Log.v("DDD->", "---Ending FFMPEG---");
            if (process.waitFor() != 0)
                return null;
        }catch (IOException | InterruptedException e){
            e.printStackTrace();
            return null;
        }finally {
            // Runs on every exit from the try, including the early null returns, so no child
            // process is left behind.
            if(process!=null)
                process.destroy();
        }
        return finalCommand;
    }



    @Override
    public void onBackPressed() {
        // Sets VideoEditorActivity's static reload flag before leaving, for that screen to read
        // when it comes back.
        VideoEditorActivity.needsVideoReload=true;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle MusicState) {
        super.onCreate(MusicState);
        setContentView(R.layout.activity_extractmusic);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        Intent intent=getIntent();
        videoFileName=intent.getStringExtra("videofilename");
        mode=intent.getIntExtra("position",0);
        // The same string serves as a URI for the timeline here and as a plain file path for
        // ffmpeg and the output names.
        videoUri = Uri.parse(videoFileName);
        System.out.println("VIDEOFILE->"+videoUri.toString());

        try {
            // A missing drawable is caught and logged so the screen still opens.
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.d_round_select));
        }catch (Resources.NotFoundException nfex){
            nfex.printStackTrace();
        }
        if (mode==0) {
            getSupportActionBar().setTitle(R.string.title_extract_mp3);
        }else if (mode==1) {
            getSupportActionBar().setTitle(R.string.title_trim_video);
        }else if (mode==4) {
            getSupportActionBar().setTitle(R.string.title_reverse_video);
        }else if (mode==7) {
            getSupportActionBar().setTitle(R.string.title_mute_video);
        }else if (mode==15) {
            getSupportActionBar().setTitle(R.string.title_gif);
        }
        // If the layout has no timeline view, the null check skips its setup and the range stays
        // as AppConfig already holds it.
        trimView = (VideoLibTrim)findViewById(R.id.timeLine);
        if (trimView != null) {
            trimView.setMaxDuration((int)maxDuration);
            trimView.setVideoURI(videoUri);
            trimView.setVideoInformationVisibility(true);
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
        switch (item.getItemId()){
            case android.R.id.home:
                // The up arrow goes through onBackPressed so the editor's reload flag is set on
                // this path too.
                onBackPressed();
                break;
            case R.id.done:
                // Formats hour-minute then day and short month. For example, 14:05 on 3 March
                // gives "14-05_03-Mar" in an English locale. It has no year or seconds, so two
                // runs in the same minute build the same output name.
                timestamp=new SimpleDateFormat("HH-mm_dd-MMM").format(new Date());
                // Both values at zero mean no range was picked, so the whole video is used. For
                // example, maxDuration 30 gives start 0, length 30 and end 30.
                if (AppConfig.startTime==0&&AppConfig.trimDuration==0){
                    AppConfig.startTime=0;AppConfig.trimDuration=AppConfig.endTime=maxDuration;}
                //-------------------------Choose action according to mode---------------------------------//
                if (mode==0){new ExtractMp3Task().execute();}
                else if (mode==1){new CutVideoTask().execute();}
                else if (mode==4){new ReverseVideoTask().execute();}
                else if (mode==7){new MuteVideoTask().execute();}
                else if (mode==15){new GifPaletteTask().execute();}
                break;
        }
        return true;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Task for cutting video
     */
    final class CutVideoTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs on a worker thread. The String it returns reaches onPostExecute as the result.
            return runFfmpegCut();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is null when ffmpeg succeeded.
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            // A non-null result holds the exit code or the exception text. Only its presence is
            // checked, and the text is not shown.
            if (result != null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent=new Intent(ExtractMusicActivity.this, ShareVideoActvity.class);
            startActivity(intent);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // progressDialog is one shared field, and each task replaces it with its own dialog
            // here.
            progressDialog= new ProgressDialog(ExtractMusicActivity.this);
            progressDialog.setMessage("Cutting Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // "Vid" stays as the name only if reading the file name throws.
            String videoName="Vid";
            try {
                // replace takes the extension text literally, so "a_mp4x.mp4" becomes "a_mp4x";
                // the text is removed wherever it appears in the name.
                videoName = new File(videoFileName).getName().replace(".mp4", "").replace(".mkv", "").replace(".3gp", "").replace(".avi", "").replace(".vob", "");
            }catch (Exception e){}
            // For "/x/clip.mp4" at "14-05_03-Mar" this gives "Trim_clip_14-05_03-Mar". outputPath
            // is plain concatenation, so outputDir must end with a separator.
            AppConfig.outputName = "Trim_" + videoName + "_" + timestamp;
            AppConfig.outputPath=AppConfig.outputDir+AppConfig.outputName+".mp4";
        }

        /**
         * Blocks until ffmpeg exits. It returns null for exit code 0 and otherwise a short
         * message. The range comes from the static AppConfig fields at the moment it runs.
         */
        private String runFfmpegCut() {
            final String temp = videoFileName;
            String out = AppConfig.outputPath;
            String s;
            // "-c copy" writes the source streams without re-encoding them.
            try {
                // ffmpeg reads "-t" as a duration, so the value after it is the range length.
                String[] command = {"/data/data/hdvideo.converter_editor/ffmpeg","-y","-ss",""+ AppConfig.startTime,"-t",""+ AppConfig.trimDuration,
                                    "-i",temp,"-c","copy","-strict","experimental",out};
                ProcessBuilder builder = new ProcessBuilder(command);
                builder.redirectErrorStream(true);
                Process process = builder.start();
                InputStream stderr = process.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stderr));
                Log.v("", "***Starting FFMPEG***");
                // The log has to be read to the end before waitFor, or ffmpeg could block on a
                // full pipe.
                while ((s = reader.readLine()) != null) {
                    Log.d("", "***" + s + "***");
                }
                Log.d("Stop", "After While");
                if (process.waitFor() != 0) {
                    // exitValue is valid here because waitFor has already returned.
                    return "ffmpeg exit " + process.exitValue();
                }
            } catch (IOException | InterruptedException e) {
                Log.v("", "Catch memory");
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }
    }

    /**
     * Task for reversing a video
     */
    final class ReverseVideoTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            // Uses the shared outputPath set in onPreExecute. reverseVideo returns the command, or
            // null when ffmpeg failed.
            return reverseVideo(ExtractMusicActivity.this,videoFileName, AppConfig.outputPath) == null ? "failed" : null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            // ShareVideoActvity opens only if ffmpeg succeeded.
            if (result != null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent=new Intent(ExtractMusicActivity.this,ShareVideoActvity.class);
            startActivity(intent);
        }

        /**
         * The reverse and areverse filters make ffmpeg decode and re-encode the range, unlike the
         * stream-copy cut and mute jobs. That is why this dialog warns that it may take a while.
         */
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog= new ProgressDialog(ExtractMusicActivity.this);
            progressDialog.setTitle("Reversing Video...");
            progressDialog.setMessage("Sit back and relax.. This may take "+
                    "min while, depending on file size.");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            String videoName="Vid";
            try {
                videoName = new File(videoFileName).getName().replace(".mp4", "").replace(".mkv", "").replace(".3gp", "").replace(".avi", "").replace(".vob", "");
            }catch (Exception e){e.printStackTrace();}
            // Uses the same name scheme as the cut task, with a "Reverse_" prefix. For example,
            // "clip.mp4" gives "Reverse_clip_14-05_03-Mar.mp4".
            AppConfig.outputName = "Reverse_" + videoName + "_" + timestamp;
            AppConfig.outputPath=AppConfig.outputDir+ AppConfig.outputName+".mp4";
        }
    }

    /**
     * Task for mute a video
     */
    final class MuteVideoTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            return runFfmpegMute();
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent=new Intent(getApplicationContext(),ShareVideoActvity.class);
            startActivity(intent);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog= new ProgressDialog(ExtractMusicActivity.this);
            progressDialog.setMessage("Mutting Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            String videoName="Vid";
            try {
                videoName = new File(videoFileName).getName().replace(".mp4", "").replace(".mkv", "").replace(".3gp", "").replace(".avi", "").replace(".vob", "");
            }catch (Exception e){}
            // For example, "clip.mp4" at "14-05_03-Mar" gives "Mute_clip_14-05_03-Mar.mp4" in
            // outputDir.
            AppConfig.outputName = "Mute_" + videoName + "_" + timestamp;
            AppConfig.outputPath=AppConfig.outputDir+AppConfig.outputName+".mp4";
        }

        private String runFfmpegMute() {
            final String temp = videoFileName;
            String out = AppConfig.outputPath;
            String s;
            // "-vcodec copy" keeps the video stream as it is, and "-an" leaves out every audio
            // stream.
            try {
                String[] command = {"/data/data/hdvideo.converter_editor/ffmpeg","-y","-ss",""+ AppConfig.startTime,"-t",""+ AppConfig.trimDuration,
                                    "-i",temp,"-vcodec","copy","-an",out};
                Process process = null;
                ProcessBuilder builder = new ProcessBuilder(command);
                builder.redirectErrorStream(true);
                process = builder.start();
                InputStream stderr = process.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stderr));
                Log.v("", "***Starting FFMPEG***");
                while ((s = reader.readLine()) != null) {
                    Log.d("", "***" + s + "***");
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
    }

    /**
     * Task to extract mp3 from video
     */
    final class ExtractMp3Task extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            return runFfmpegExtract();
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }

            String songName="Audio";
            try {
                songName = new File(videoFileName).getName().replace(".mp4", "").replace(".mkv", "").replace(".3gp", "").replace(".avi", "").replace(".vob", "");
            }catch (Exception e){}
            AppConfig.outputName = songName + "_" + new SimpleDateFormat("HH-mm_dd-MMM").format(new Date());
            // Moves the file ffmpeg wrote into audioDir, named from the source file plus a fresh
            // timestamp, for example "clip_14-06_03-Mar.mp3". The time is read again here, so it
            // can differ from the one in the temporary name.
            File file = new File(AppConfig.outputPath);
            file.renameTo(new File(AppConfig.audioDir + AppConfig.outputName + ".mp3"));
            Intent intent=new Intent(ExtractMusicActivity.this, SavedItemActivity.class);
            intent.putExtra("Value", 1);
            startActivity(intent);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog= new ProgressDialog(ExtractMusicActivity.this);
            progressDialog.setMessage("Extracting Mp3...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            // A horizontal bar from 0 to 100, which the values in onProgressUpdate are read
            // against.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.show();
            // This first name is temporary. onPostExecute renames the file after a successful run.
            AppConfig.outputName = "Audio_" + timestamp;
            AppConfig.outputPath=AppConfig.audioDir+AppConfig.outputName+".aac";
        }

        
        private String runFfmpegExtract() {
            final String temp = videoFileName;
            String out = AppConfig.outputPath;
            String s;
            // "-vn" drops the video, and "-acodec copy" writes the audio stream without
            // re-encoding it.
            try {
                String[] command = {"/data/data/hdvideo.converter_editor/ffmpeg","-y","-ss",""+ AppConfig.startTime,"-t",""+ AppConfig.trimDuration,
                                    "-i",temp,"-y","-vn","-acodec","copy","-strict","experimental",out};
                Process process = null;
                ProcessBuilder builder = new ProcessBuilder(command);
                builder.redirectErrorStream(true);
                process = builder.start();
                InputStream stderr = process.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stderr));
                while ((s = reader.readLine()) != null) {
                    Log.d("", "***" + s + "***");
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
        protected final void onProgressUpdate(Object[] progress) {
            // Reads the first value as a decimal integer. A non-numeric string would throw
            // NumberFormatException on the UI thread.
            String[] values=(String[]) progress;
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }
    }

    /**
     * Start Gif conversion by calling first palette generate task
     */
    final class GifPaletteTask extends AsyncTask {

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ExtractMusicActivity.this);
            progressDialog.setMessage("Converting Gif...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // mkdir creates only the last folder level, so storageRoot/appFolderName must already
            // exist or the palette cannot be written.
            if(!new File(AppConfig.storageRoot+"/"+AppConfig.appFolderName+"/temp/").exists())
                new File(AppConfig.storageRoot + "/" + AppConfig.appFolderName + "/temp/").mkdir();
            // The palette path is fixed, so each run reuses it, and "-y" lets ffmpeg replace the
            // old file.
            paletteFile = AppConfig.storageRoot + "/" + AppConfig.appFolderName + "/temp/palette.png";

        }

        protected final Object doInBackground(Object[] params) {
            return runPaletteGen();
        }

        private String runPaletteGen() {
            final String temp = videoFileName;
            final String out = paletteFile;
            String s = null;
            try {
                // palettegen builds one colour table from frames sampled at 10 fps and scaled to
                // 320 pixels wide, with "-1" keeping the aspect ratio. GifConvertTask must use the
                // same fps and scale so that the palette matches the frames it maps.
                String[] command = {
                        "/data/data/hdvideo.converter_editor/ffmpeg",
                        "-y",
                        "-ss", ""+ AppConfig.startTime,
                        "-t", ""+ AppConfig.trimDuration,
                        "-i", temp,
                        "-vf", "fps=10,scale=320:-1:flags=lanczos,palettegen",
                        out
                };
                ProcessBuilder builder = new ProcessBuilder(command);
                builder.redirectErrorStream(true);
                Process process = builder.start();
                InputStream stderr = process.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stderr));
                Log.v("", "***Starting FFMPEG***");
                while ((s = reader.readLine()) != null) {
                    Log.d("", "***" + s + "***");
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
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // On failure the dialog is closed here. On success it stays open for GifConvertTask to
            // close, so the user sees one dialog across both steps.
            if (result != null) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            // Starting the next task from onPostExecute runs it on the main thread and only after
            // the palette file is complete.
            new GifConvertTask().execute();
        }
    }

    /**
     * Task for converting video to gif
     */
    final class GifConvertTask extends AsyncTask {
        /**
         * It makes no dialog of its own and relies on the one GifPaletteTask left open.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            // For example, a timestamp of "14-05_03-Mar" gives "GIF_14-05_03-Mar.gif" in gifDir.
            AppConfig.outputName = "GIF_" + timestamp;
            AppConfig.outputPath = AppConfig.gifDir + AppConfig.outputName + ".gif";
        }

        protected final Object doInBackground(Object[] params) {
            return runGifEncode();
        }

        private String runGifEncode() {
            final String temp = videoFileName;
            final String out = AppConfig.outputPath;
            String s = null;
            try {

                // Input 0 is the video range and input 1 is the palette image. The scaled frames
                // are labelled [x], and paletteuse maps them onto the colours of [1:v], the
                // palette's image stream.
                String[] command = {
                        "/data/data/hdvideo.converter_editor/ffmpeg",
                        "-y",
                        "-ss", ""+ AppConfig.startTime,
                        "-t", ""+ AppConfig.trimDuration,
                        "-i", temp,
                        "-i", paletteFile,
                        "-filter_complex", "fps=10,scale=320:-1:flags=lanczos[x];[x][1:v]paletteuse",
                        out
                };
                ProcessBuilder builder = new ProcessBuilder(command);
                builder.redirectErrorStream(true);
                Process process = builder.start();
                InputStream stderr = process.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stderr));
                Log.v("", "***Starting FFMPEG***");
                while ((s = reader.readLine()) != null) {
                    Log.d("", "***" + s + "***");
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
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Cleanup starts before the result check, so the temp folder is cleared whether this
            // encode succeeded or failed.
            new TempCleanupTask().execute();
            if (progressDialog != null)
                progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getApplicationContext(), ShareVideoActvity.class);
            startActivity(intent);
        }
    }

    /**
     * Task for palette file deletion
     */
    final class TempCleanupTask extends AsyncTask {
        protected final Object doInBackground(Object[] params) {
            // Hands the temp folder made in GifPaletteTask, which holds the palette, to
            // AppConfig.deleteRecursive. The task returns null because it has no result.
            File dir = new File(AppConfig.storageRoot+"/"+AppConfig.appFolderName+"/temp/");
            AppConfig.deleteRecursive(dir);
            return null;
        }
    }
}
