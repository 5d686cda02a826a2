package com;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The app's shared state: its folders under external storage, the saved media lists the tabs show,
 * the file a job has just written and the range the timeline picked, with the file helpers the
 * screens use.
 */
public class AppConfig {
    public static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String appFolderName = "HDVideoEditor";
    public static String audioFolderName = "Audio";
    public static String imageFolderName = "Image";
    public static String videoFolderName = "Video";

    /** root/app/video/, root/app/audio/ and root/app/image/, each ending with a separator. */
    public static String outputDir = storageRoot + "/" + appFolderName + "/" + videoFolderName + "/";
    public static String audioDir = storageRoot + "/" + appFolderName + "/" + audioFolderName + "/";
    public static String gifDir = storageRoot + "/" + appFolderName + "/" + imageFolderName + "/";

    public static ArrayList<String> videoList = new ArrayList<>();
    public static ArrayList<String> audioPaths = new ArrayList<>();
    public static ArrayList<String> imagePaths = new ArrayList<>();
    public static long totalVideoSize;
    public static long totalAudioSize;
    public static long imageTotalSize;
    public static long documentTotalSize;
    public static long otherTotalSize;

    /** The file a job has just written, and its name without the extension. */
    public static String outputPath;
    public static String outputName;

    /** Timeline range in seconds; all 0 means the whole video. */
    public static float startTime;
    public static float endTime;
    public static float trimDuration;
    /** Range of the added music, in seconds. */
    public static float audioStart;
    public static float audioDuration;
    /** Output lengths of the fast and slow motion jobs, in seconds. */
    public static float fastDuration;
    public static float slowDuration;
    public static int segmentCount;
    /** Text waiting to be told to the user; empty when there is none. */
    public static String pendingText = "";

    /** Makes root/relativePath and its parents. */
    public static void createFolder(String relativePath) {
        File folder = new File(storageRoot + relativePath);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.w("AppConfig", "Could not create " + folder);
        }
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteRecursive(File fileOrFolder) {
        File[] children = fileOrFolder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrFolder.delete();
    }

    public static final String[] VIDEO_EXTENSIONS = {".mp4", ".mkv", ".3gp", ".avi", ".vob"};

    public static void scanVideoFiles(File folder) {
        totalVideoSize += scan(folder, videoList, VIDEO_EXTENSIONS);
    }

    public static void scanAudioFiles(File folder) {
        totalAudioSize += scan(folder, audioPaths, ".mp3", ".aac", ".wav", ".m4a");
    }

    public static void scanImageFiles(File folder) {
        imageTotalSize += scan(folder, imagePaths, ".jpg", ".jpeg", ".png", ".gif");
    }

    /** Walks the folder and its subfolders, adds each file of the given kinds to the list and returns their size. */
    public static long scan(File folder, ArrayList<String> list, String... extensions) {
        long size = 0;
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                size += scan(file, list, extensions);
                continue;
            }
            String name = file.getName().toLowerCase(Locale.US);
            for (String extension : extensions) {
                if (name.endsWith(extension)) {
                    list.add(file.getAbsolutePath());
                    size += file.length();
                    break;
                }
            }
        }
        return size;
    }

    /** Milliseconds as mm:ss, or h:mm:ss from one hour on. */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Like formatTime, with a leading minus for a negative value. */
    public static String formatSignedTime(long millis) {
        return (millis < 0 ? "-" : "") + formatTime(Math.abs(millis));
    }

    /** Milliseconds as hh:mm:ss. */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Writes the frame as a JPEG into the image folder and returns its path, or null on failure. */
    public static String saveSnapshot(Bitmap frame) {
        File folder = new File(gifDir);
        folder.mkdirs();
        File file = new File(folder, "Snap_" + new SimpleDateFormat("HH-mm-ss-SSS_dd-MMM", Locale.US).format(new Date()) + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean shouldShowPrompt() {
        return pendingText != null && !pendingText.isEmpty();
    }

    /** Logs the pending text and clears it. */
    public static void showPrompt() {
        Log.i("AppConfig", pendingText);
        pendingText = "";
    }
}
