/*
 * Prepares input for, and runs, an ffmpeg binary stored in the app's private data directory.
 * writeConcatList writes the list file read by ffmpeg's concat demuxer. overlayVideos and
 * trimAndResize each start ffmpeg through a ProcessBuilder, log every output line and wait for the
 * process to exit. Both run methods block the calling thread for the whole encode and report
 * success only by a zero exit code.
 */
package com;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

public final class FfmpegCommands {

    // Writes an ffmpeg concat list file and returns its path, or "/" on failure.
    public static String writeConcatList(ArrayList<String> paths) throws IOException {
        String path = Environment.getExternalStorageDirectory().getPath();
        // The same file is truncated and rewritten on each call, so only the latest list survives.
        File file = new File(path + "/" + AppConfig.appFolderName + "/temp/sample.txt");
        File parentFile = file.getParentFile();
        parentFile.mkdirs();
        Writer bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            for (String videoPath : paths) {
                // Each line has the concat demuxer's form, e.g. file '/sdcard/a.mp4'.
                bufferedWriter.write("file '" + videoPath + "'" + "\n");
                Log.d("", "Writing to list file: file '" + videoPath + "'");
            }
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.d("Wrote list file to " + file.getAbsolutePath(), "");
            return file.getAbsolutePath();
        } catch (IOException writeError) {
            writeError.printStackTrace();
            if (bufferedWriter == null) {
                return "/";
            }
            try {
                bufferedWriter.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            return "/";
        } catch (Throwable throwable) {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                    return "/";
                }
            }
            throw throwable;
        }
    }
    
    // Returns whether ffmpeg wrote the output.
    public static boolean overlayVideos(String pathFirstVideo,String pathSecondVideo,String outputFilepath){
        Process localProcess;
        try {
            ProcessBuilder cmdBuilder
             = new ProcessBuilder("/data/data/hdvideo.converter_editor/ffmpeg",
             "-y",
             "-ss",""+AppConfig.startTime,
             "-t",""+AppConfig.trimDuration,
             "-i",pathFirstVideo,
             "-i",pathSecondVideo,
             "-filter_complex","'overlay'",
             "-pix_fmt","yuv420p",
             "-c:v","libx264",
             "-preset","ultrafast",
             outputFilepath);

            // Stderr is merged into stdout, so reading one stream drains all of ffmpeg's output
            // and the process cannot stall on a full pipe.
            cmdBuilder.redirectErrorStream(true);
            localProcess = cmdBuilder.start();
            String currentLine;
            BufferedReader localBufferedReader = new BufferedReader(
                    new InputStreamReader(localProcess.getInputStream()));
            Log.v("", "***Starting FFMPEG***");
            // Blocks until ffmpeg closes its output; its exit code tells a failed run apart.
            while ((currentLine = localBufferedReader.readLine()) != null) {
                Log.d("", "***" + currentLine + "***");
            }
            Log.d("Stop", "After While");
            return localProcess.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    
    // Returns whether ffmpeg wrote the output.
    public static boolean trimAndResize(String originalFilepath,
                                     String startTime,
                                     String duration,
                                     String resolution,
                                     String outputFilepath) {

        Process localProcess;
        try {
            Log.i("original","original");
            // startTime, duration and resolution go to ffmpeg as given, e.g. "00:00:05", "10" and
            // "640x480"; -ss, -t and -r 25 come before -i, so they act on how the input is read.
            ProcessBuilder cmdBuilder = new ProcessBuilder("/data/data/hdvideo.converter_editor/ffmpeg",
                    "-y",
                    "-ss", startTime,
                    "-t", duration,
                    "-r",
                    "25",
                    "-i", originalFilepath,
                    "-s", resolution,
                    "-c:v", "h264",
                    "-preset", "ultrafast",
                    "-c", "copy",
                    "-strict",
                    "-2",

                    outputFilepath);
            cmdBuilder.redirectErrorStream(true);
            localProcess = cmdBuilder.start();
            String currentLine;
            BufferedReader localBufferedReader = new BufferedReader(
                    new InputStreamReader(localProcess.getInputStream()));
            Log.v("", "***Starting FFMPEG***");
            while ((currentLine = localBufferedReader.readLine()) != null) {
                Log.v("", "***" + currentLine + "***");
            }
            Log.v("", "***Ending FFMPEG***");
            // The output is read to its end first, so waitFor returns right after ffmpeg closes
            // its stream.
            return localProcess.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
        return false;
    }
}
