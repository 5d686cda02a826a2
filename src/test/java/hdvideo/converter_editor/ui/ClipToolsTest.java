/*
 * Runs the editor's clip tools end to end on a real six-second 320x240 clip made by ffmpeg. Each
 * test opens a tool from the editor and may drag the timeline's thumbs to set a range. It then
 * presses done, follows to the next screen and reads the result from AppConfig.outputPath. Finally
 * it checks the written file with ffprobe or ffmpeg. AsyncTask work is made to run inline, so the
 * tools' work completes before the assertions. The range and output paths live in AppConfig
 * statics, which TestMedia.storage resets for each test.
 */
package hdvideo.converter_editor.ui;

import static hdvideo.converter_editor.ui.EditorTest.editor;
import static hdvideo.converter_editor.ui.EditorTest.next;
import static hdvideo.converter_editor.ui.EditorTest.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.AppConfig;
import com.RangeSeekBarView;

import hdvideo.converter_editor.R;
import hdvideo.converter_editor.TestMedia;
import hdvideo.converter_editor.VideoTrim.VideoLibTrim;

import org.angmarch.views.NiceSpinner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class ClipToolsTest {
    /**
     * The assumed inset, in pixels, of each thumb from the bar's edge. range maps seconds onto the
     * track between the two insets.
     */
    private static final float THUMB = 24f;
    private File root;
    private File clip;

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work synchronously on the thread that posts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = TestMedia.storage();
        clip = TestMedia.video(new File(root, "Movies/clip.mp4"), 6, "320x240");
    }

    /** Opens the tool's screen from the editor. */
    private <T extends Activity> T open(int position, Class<T> screen) throws Exception {
        VideoEditorActivity editor = editor(clip);
        tool(editor, position);
        return next(editor, screen);
    }

    static void drag(View view, float fromX, float toX) {
        // Idling first lets pending layout and posts finish, so the view reports its real height.
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // One down, one move and one up, all at half the height; the single move jumps straight to
        // the target.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Drags the timeline's thumbs to start..end seconds of a max-second bar. */
    static void range(Activity screen, float start, float end, float max) {
        shadowOf(Looper.getMainLooper()).idle();
        VideoLibTrim timeline = screen.findViewById(R.id.timeLine);
        RangeSeekBarView bar = (RangeSeekBarView) timeline.getChildAt(1);
        // For example, a bar 348 px wide leaves a 300 px track, so 1 s of 6 lands at 24 + 50 = 74
        // px and 3 s at 174 px.
        float width = bar.getWidth() - 2 * THUMB;
        // The left thumb is grabbed first at its rest spot; the second drag grabs the right thumb
        // at the far end.
        drag(bar, THUMB, THUMB + start / max * width);
        drag(bar, bar.getWidth() - THUMB, THUMB + end / max * width);
    }

    private static void done(Activity screen) {
        // Simulates the done menu item, then idles so the work the screen posted runs.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String videoSize(File file) throws Exception {
        return TestMedia.probe(file, "stream=width,height", "v:0");
    }

    @Test
    public void timelineDragsSetTheRange() throws Exception {
        // Position 1 opens the trim tool.
        ExtractMusicActivity screen = open(1, ExtractMusicActivity.class);
        range(screen, 1, 3, 6);
        assertEquals(1f, AppConfig.startTime, 0.05);
        assertEquals(3f, AppConfig.endTime, 0.05);
        assertEquals(2f, AppConfig.trimDuration, 0.05);
        VideoLibTrim timeline = screen.findViewById(R.id.timeLine);
        // The timeline's children are the player, the bar and the text, in that order, so index 2
        // is the text showRange writes.
        assertEquals("1.0 - 3.0 s (2.0 s)", ((TextView) timeline.getChildAt(2)).getText().toString());
        // The static player holds the URI given to the newest timeline.
        assertEquals(Uri(clip), shadowOf(VideoLibTrim.player).getVideoURIString());
    }

    private static String Uri(File file) {
        // Parsing the plain file path gives the string the screen's player is expected to hold.
        return android.net.Uri.parse(file.getPath()).toString();
    }

    @Test
    public void mp3ExtractsTheRangesAudioIntoTheAudioTab() throws Exception {
        // Position 0 opens the audio extraction tool.
        ExtractMusicActivity screen = open(0, ExtractMusicActivity.class);
        range(screen, 1, 3, 6);
        done(screen);
        SavedItemActivity saved = next(screen, SavedItemActivity.class);
        File[] audio = new File(root, "HDVideoEditor/Audio").listFiles();
        assertEquals(1, audio.length);
        assertTrue(audio[0].getName().endsWith(".mp3"));
        // An empty probe of video streams means the mp3 has none.
        assertEquals("", TestMedia.probe(audio[0], "stream=codec_type", "v"));
        assertEquals(2.0, TestMedia.seconds(audio[0]), 0.15);
        // The saved-items screen must list exactly the one new audio file.
        assertEquals(1, ((AdapterView<?>) saved.findViewById(R.id.audio_list)).getAdapter().getCount());
    }

    @Test
    public void trimCutsTheRangeOrKeepsTheWholeClip() throws Exception {
        ExtractMusicActivity screen = open(1, ExtractMusicActivity.class);
        range(screen, 1, 3, 6);
        done(screen);
        ShareVideoActvity result = next(screen, ShareVideoActvity.class);
        assertEquals(2.0, Double.parseDouble(TestMedia.probe(new File(AppConfig.outputPath), "stream=duration", "v:0")), 0.1);
        // The result screen shows the 2 s range as a duration label.
        assertEquals("00:00:02", ((TextView) result.findViewById(R.id.dVideoDuration)).getText().toString());

        // Again, most often within the minute, so onto the same name.
        screen = open(1, ExtractMusicActivity.class);
        // No range is dragged this time, so the tool must keep the whole 6 s clip.
        done(screen);
        next(screen, ShareVideoActvity.class);
        assertEquals(6.0, TestMedia.seconds(new File(AppConfig.outputPath)), 0.1);
    }

    @Test
    public void reverseWritesTheRangeBackwards() throws Exception {
        ExtractMusicActivity screen = open(4, ExtractMusicActivity.class);
        range(screen, 0, 2, 6);
        done(screen);
        next(screen, ShareVideoActvity.class);
        File out = new File(AppConfig.outputPath);
        assertTrue(out.getName().startsWith("Reverse_clip"));
        assertEquals(2.0, TestMedia.seconds(out), 0.15);
        // Its first frame is the range's last.
        assertTrue(TestMedia.psnr(out, clip, 1.96, "null") > TestMedia.psnr(out, clip, 0, "null") + 5);
    }

    @Test
    public void muteDropsTheAudioOfTheWholeClipAfterARangedTool() throws Exception {
        VideoEditorActivity editor = editor(clip);
        tool(editor, 1);
        ExtractMusicActivity trim = next(editor, ExtractMusicActivity.class);
        range(trim, 1, 3, 6);
        // Backing out of trim leaves a 1..3 range in AppConfig. The mute screen must not use it:
        // the assertions expect the whole 6 s clip with video and no audio.
        trim.onBackPressed();
        tool(editor, 7);
        ExtractMusicActivity screen = next(editor, ExtractMusicActivity.class);
        done(screen);
        next(screen, ShareVideoActvity.class);
        File out = new File(AppConfig.outputPath);
        assertEquals("", TestMedia.probe(out, "stream=codec_type", "a"));
        assertEquals("video", TestMedia.probe(out, "stream=codec_type", "v"));
        assertEquals(6.0, TestMedia.seconds(out), 0.1);
        // A range set on the mute screen itself does cut the output, to 2 s.
        screen = open(7, ExtractMusicActivity.class);
        range(screen, 1, 3, 6);
        done(screen);
        next(screen, ShareVideoActvity.class);
        assertEquals(2.0, TestMedia.seconds(new File(AppConfig.outputPath)), 0.1);
    }

    @Test
    public void gifGoesToTheImageFolderAndItsPaletteIsRemoved() throws Exception {
        // Position 15 makes a GIF, written to the image folder.
        ExtractMusicActivity screen = open(15, ExtractMusicActivity.class);
        range(screen, 0, 2, 6);
        done(screen);
        next(screen, ShareVideoActvity.class);
        File gif = new File(AppConfig.outputPath);
        assertEquals(new File(root, "HDVideoEditor/Image"), gif.getParentFile());
        // ffprobe quotes the format name here, so the quotes are stripped before comparing.
        assertEquals("gif", TestMedia.probe(gif, "format=format_name", "v:0").replace("\"", ""));
        assertEquals(2.0, TestMedia.seconds(gif), 0.15);
        // The temp folder, which holds the palette, must be gone once the GIF is written.
        assertFalse(new File(root, "HDVideoEditor/temp").exists());
        screen = open(15, ExtractMusicActivity.class);
        range(screen, 0, 1, 6);
        done(screen);
        next(screen, ShareVideoActvity.class);
        assertEquals(1.0, TestMedia.seconds(new File(AppConfig.outputPath)), 0.15);
    }

    private VideoMotionActivity motion(int position, int choice) throws Exception {
        return motion(position, choice, 0, 0);
    }

    /** The tool at position with the spinner's choice, over start..end s of the timeline (untouched when end is 0). */
    private VideoMotionActivity motion(int position, int choice, float start, float end) throws Exception {
        VideoMotionActivity screen = open(position, VideoMotionActivity.class);
        if (end > 0) {
            range(screen, start, end, 6);
        }
        NiceSpinner spinner = screen.findViewById(R.id.nice_spinner);
        spinner.performClick();
        // The spinner's dropdown is the latest popup window. Its ListView is clicked directly,
        // with the choice as both position and id.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getAdapter().getView(choice, null, list), choice, choice);
        assertEquals(list.getAdapter().getItem(choice), spinner.getText().toString());
        // The screen mirrors the chosen label into tv_size.
        assertEquals(spinner.getText().toString(), ((TextView) screen.findViewById(R.id.tv_size)).getText().toString());
        done(screen);
        next(screen, ShareVideoActvity.class);
        return screen;
    }

    @Test
    public void toolsTellWhenFfmpegCannotReadTheClip() throws Exception {
        // A clip cut short, as a download that stopped: ffmpeg finds no index in it.
        try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
            // setUp registered the full clip with the media shadows before this truncation, so the
            // screens still see a 6 s video while ffmpeg cannot read the file.
            file.setLength(4000);
        }
        // One timeline tool (trim) and one spinner tool (position 2) are each checked for the
        // failure toast.
        Activity[] screens = {open(1, ExtractMusicActivity.class), open(2, VideoMotionActivity.class)};
        for (Activity screen : screens) {
            done(screen);
            assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
            // On failure the screen stays where it is and starts nothing.
            assertNull(shadowOf(screen).getNextStartedActivity());
            ShadowToast.reset();
        }
    }

    @Test
    public void fastAndSlowMotionChangeTheSpeed() throws Exception {
        motion(2, 1);
        // Choice 1 at position 2 plays the 6 s clip twice as fast, giving 3 s.
        assertEquals(3.0, TestMedia.seconds(new File(AppConfig.outputPath)), 0.2);
        new File(AppConfig.outputPath).delete();
        // The range 1..3 s of the 6 s clip, at half speed.
        motion(3, 0, 1, 3);
        // The 2 s range stretched to half speed gives 4 s.
        assertEquals(4.0, TestMedia.seconds(new File(AppConfig.outputPath)), 0.3);
    }

    @Test
    public void resizeWritesTheChosenSize() throws Exception {
        motion(12, 1);
        // Choice 1 of the resize tool is 480 by 320.
        assertEquals("480,320", videoSize(new File(AppConfig.outputPath)));
    }

    @Test
    public void rotateTurnsOrMirrorsTheVideo() throws Exception {
        motion(13, 0);
        File out = new File(AppConfig.outputPath);
        assertEquals("240,320", videoSize(out));
        // The 320x240 clip turned a quarter turn becomes 240x320. Its frame, after ffmpeg's
        // transpose=1 rotation, must match the output's first frame above 30 dB.
        assertTrue(TestMedia.psnr(out, clip, 0, "transpose=1") > 30);
        // Again, most often within the minute, so onto the same name.
        motion(13, 3);
        out = new File(AppConfig.outputPath);
        assertEquals("320,240", videoSize(out));
        // Choice 3 keeps the size and must match the source mirrored left to right.
        assertTrue(TestMedia.psnr(out, clip, 0, "hflip") > 30);
    }
}
