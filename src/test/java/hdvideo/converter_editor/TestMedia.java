package hdvideo.converter_editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.AppConfig;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/** Real media files made and read with Debian's ffmpeg, and told to Robolectric's media shadows. */
public final class TestMedia {
    /** Points AppConfig at this test's external storage, as the app's screens do on a device, and resets the range. */
    public static File storage() {
        File root = Environment.getExternalStorageDirectory();
        AppConfig.storageRoot = root.getAbsolutePath();
        String app = AppConfig.storageRoot + "/" + AppConfig.appFolderName + "/";
        AppConfig.outputDir = app + AppConfig.videoFolderName + "/";
        AppConfig.audioDir = app + AppConfig.audioFolderName + "/";
        AppConfig.gifDir = app + AppConfig.imageFolderName + "/";
        AppConfig.startTime = AppConfig.endTime = AppConfig.trimDuration = 0;
        AppConfig.outputPath = null;
        return root;
    }

    public static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                output.append(line).append('\n');
            }
        }
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + " failed:\n" + output);
        }
        return output.toString().trim();
    }

    /** A clip of testsrc video (a keyframe each second) with a sine tone. */
    public static File video(File file, double seconds, String size) throws Exception {
        return clip(file, seconds, "testsrc=size=" + size + ":rate=25");
    }

    /** A clip of the given lavfi video source (a keyframe each second) with a sine tone. */
    public static File clip(File file, double seconds, String source) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi", "-i", source + ":duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:v", "libx264", "-preset", "ultrafast",
                "-g", "25", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getPath());
        register(file);
        return file;
    }

    public static File audio(File file, double seconds) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds, file.getPath());
        register(file);
        return file;
    }

    /** ffprobe's value of one entry, e.g. "format=duration" or "stream=width,height". */
    public static String probe(File file, String entries, String streams) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", streams, "-show_entries", entries, "-of", "csv=p=0", file.getPath());
    }

    public static double seconds(File file) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()));
    }

    /** How alike (PSNR, dB) a's first frame is to b's frame at bAt seconds after the filter. */
    public static double psnr(File a, File b, double bAt, String filter) throws Exception {
        String out = run("ffmpeg", "-nostdin", "-i", a.getPath(), "-ss", String.valueOf(bAt), "-i", b.getPath(),
                "-lavfi", "[1:v]" + filter + "[r];[0:v][r]psnr", "-frames:v", "1", "-f", "null", "-");
        java.util.regex.Matcher average = java.util.regex.Pattern.compile("average:([0-9.]+|inf)").matcher(out);
        average.find();
        return average.group(1).equals("inf") ? 100 : Double.parseDouble(average.group(1));
    }

    /** The first frame of a video, decoded by ffmpeg. */
    public static Bitmap frame(File video) throws Exception {
        File png = File.createTempFile("frame", ".png");
        run("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-i", video.getPath(), "-frames:v", "1", png.getPath());
        Bitmap frame = BitmapFactory.decodeFile(png.getPath());
        png.delete();
        return frame;
    }

    /** Whether some pixel is close to the colour. */
    public static boolean hasColor(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(android.graphics.Color.red(p) - android.graphics.Color.red(color)) < 40
                        && Math.abs(android.graphics.Color.green(p) - android.graphics.Color.green(color)) < 40
                        && Math.abs(android.graphics.Color.blue(p) - android.graphics.Color.blue(color)) < 40
                        && android.graphics.Color.alpha(p) > 200) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Gives Robolectric the file's duration, frame size and first frame, as a device's decoders would. */
    public static void register(File file) throws Exception {
        String path = file.getPath();
        int millis = (int) Math.round(seconds(file) * 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        String size = probe(file, "stream=width,height", "v:0");
        if (!size.isEmpty()) {
            String[] wh = size.split(",");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, wh[0]);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, wh[1]);
            Bitmap first = frame(file);
            ShadowMediaMetadataRetriever.addFrame(path, 0, first);
            // getFrameAtTime() without a time: the shadow looks up 1 us.
            ShadowMediaMetadataRetriever.addFrame(path, 1, first);
        }
    }
}
