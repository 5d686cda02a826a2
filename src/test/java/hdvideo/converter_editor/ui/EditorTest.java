/*
 * Drives the video editor and its result screen under Robolectric, covering preview playback,
 * format conversion, splitting, snapshots, sharing and how each tool opens its screen. Each test
 * makes a real clip with TestMedia under the storage root and opens the editor through editor().
 * It taps tools and list items with tool() and pick(), which send real touches and drain the main
 * looper, and follows any started screen with next(). Because setUp runs AsyncTask work inline, a
 * job started by a click has finished or failed before the next assertion. The static
 * AppConfig.outputPath and outputName carry the written file from the editor to the result screen.
 */
package hdvideo.converter_editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.AppConfig;

import hdvideo.converter_editor.MediaStoreStandIn;
import hdvideo.converter_editor.R;
import hdvideo.converter_editor.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Storage root from TestMedia.storage(), taken again before each test; clips are made below it
     * and outputs are looked for in its HDVideoEditor folders.
     */
    File root;

    @Before
    public void setUp() {
        // Running AsyncTask bodies on the calling thread means each conversion, split or snapshot
        // completes inside the click that starts it, so the assertions right after performClick
        // see its files and toasts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = TestMedia.storage();
    }

    /** The editor as the gallery opens it, with storage permission. */
    public static VideoEditorActivity editor(File video) throws Exception {
        // The snapshot's shutter sound, as the device's player would read it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://hdvideo.converter_editor/" + R.raw.screen),
                new ShadowMediaPlayer.MediaInfo((int) (1000 * TestMedia.seconds(new File("src/main/res/raw/screen.wav"))), 0));
        // Both storage permissions are granted before setup, so the editor goes on to load the
        // clip; withoutPermissionTheEditorAsksAndARefusalShowsTheSnackbar covers the branch where
        // it asks instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HomeTest.STORAGE);
        // The clip's path goes in the "videofilename" extra, the same key the tools pass on to
        // their screens; setup() runs create through resume, so the views are filled when this
        // returns.
        return Robolectric.buildActivity(VideoEditorActivity.class,
                new Intent().putExtra("videofilename", video.getPath())).setup().get();
    }

    /** A tap on a tool of the editor's tools menu. */
    public static void tool(VideoEditorActivity editor, int position) {
        // The position is a child index of the tools grid, so it only works for tools whose cells
        // are laid out.
        pick(editor.findViewById(R.id.grid_menu), position);
    }

    /** A tap on an item of a horizontal list. */
    public static void pick(AdapterView<?> list, int position) {
        // Draining the looper first lets pending layout run, so getChildAt finds the item; a
        // position past the laid-out children gives null and the next line throws.
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.getChildAt(position);
        // The tap lands on the item's centre in the list's coordinates, e.g. an item with left 200
        // and width 100 is tapped at x = 250.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point read as a tap rather than a scroll or a
        // long press, so the list's item-click handling runs.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Draining again lets what the click posted (dialogs, toasts, activity starts) run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity opened last, built from its intent, after registering the file just written. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Posted work is drained so a start made from a handler is already recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the recorded queue, so each start can be
        // read only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Only an existing file is registered; a null path or a path whose write failed is
        // skipped.
        if (AppConfig.outputPath != null && new File(AppConfig.outputPath).isFile()) {
            TestMedia.register(new File(AppConfig.outputPath));
        }
        // The next screen is built from the very intent that was started, so it receives the same
        // extras as a real launch.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void editorPreviewsTheVideoAndInstallsFfmpeg() throws Exception {
        // Deleting the binary first makes the later canExecute check prove the editor installs it
        // and sets its execute bit.
        File ffmpeg = new File("/data/data/hdvideo.converter_editor/ffmpeg");
        ffmpeg.delete();
        File clip = TestMedia.video(new File(root, "Movies/clip.mp4"), 6, "160x120");
        VideoEditorActivity editor = editor(clip);
        assertTrue(ffmpeg.canExecute());
        // A 6-second clip shows as "00:06", minutes then seconds.
        assertEquals("00:06", ((TextView) editor.findViewById(R.id.txtDuration)).getText().toString());

        VideoView video = editor.findViewById(R.id.ivPreview);
        ShadowVideoView shadow = shadowOf(video);
        // Play gives the preview the clip's path as its URI and starts it, and the play button is
        // hidden while it plays.
        editor.findViewById(R.id.btnPlay).performClick();
        assertEquals(Uri.parse(clip.getPath()).toString(), shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(View.GONE, editor.findViewById(R.id.btnPlay).getVisibility());
        // Each touch on the preview toggles playback: the first pauses and shows the play button
        // again, the second resumes.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btnPlay).getVisibility());
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        SeekBar seek = editor.findViewById(R.id.seekBarVideo);
        // A max of 6000 matches the 6-second clip in milliseconds; setProgress does not run the
        // stop-tracking callback, so the test calls it, and progress 4000 becomes a seek to 4000
        // ms.
        seek.setMax(6000);
        seek.setProgress(4000);
        editor.onStopTrackingTouch(seek);
        assertEquals(4000, video.getCurrentPosition());
        // Once the editor is destroyed its updater no longer runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(editor);
        // The time text is overwritten after destroy; if the updater still ran during the next 300
        // ms it would replace "gone".
        TextView time = editor.findViewById(R.id.txtTime);
        time.setText("gone");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("gone", time.getText().toString());
    }

    @Test
    public void withoutPermissionTheEditorAsksAndARefusalShowsTheSnackbar() {
        // No permission is granted here and the path names no file.
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class,
                new Intent().putExtra("videofilename", "/nowhere.mp4")).setup().get();
        // The request carries code 201; answering it with two denials (-1 is PERMISSION_DENIED)
        // puts the Snackbar text in the window, which findText looks up.
        assertEquals(201, shadowOf(editor).getLastRequestedPermission().requestCode);
        editor.onRequestPermissionsResult(201, HomeTest.STORAGE, new int[] {-1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(HomeTest.findText(editor.getWindow().getDecorView(), "Allow Permission First !"));
    }

    @Test
    public void aVideoSharedFromAnotherAppOpensInTheEditor() throws Exception {
        File clip = TestMedia.video(new File(root, "Download/shared.mp4"), 2, "160x120");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HomeTest.STORAGE);
        // A share from another app: ACTION_SEND with the clip's file URI in EXTRA_STREAM, from
        // which the editor takes videoPath.
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clip));
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class, send).setup().get();
        assertEquals(clip.getPath(), editor.videoPath);
        assertEquals("00:02", ((TextView) editor.findViewById(R.id.txtDuration)).getText().toString());

        // A media-store item without a row: the editor opens on the URI's path.
        MediaStoreStandIn.install();
        Uri row = Uri.parse("content://media/external/video/media/99");
        send.putExtra(Intent.EXTRA_STREAM, row);
        editor = Robolectric.buildActivity(VideoEditorActivity.class, send).setup().get();
        // For this URI getPath() is "/external/video/media/99", so that string is the expected
        // videoPath.
        assertEquals(row.getPath(), editor.videoPath);
    }

    @Test
    public void convertWritesTheChosenFormatAndOpensTheResult() throws Exception {
        File clip = TestMedia.video(new File(root, "Movies/clip.mp4"), 2, "160x120");
        VideoEditorActivity editor = editor(clip);
        // Tool 5 opens the convert dialog; picking item 1 selects a format the editor treats as
        // the clip's own, so Done only toasts and starts nothing.
        tool(editor, 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog.findViewById(R.id.hlist_convert), 1);
        dialog.findViewById(R.id.btnDone).performClick();
        assertEquals("The video is already in this format", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // Each tap shows a new dialog, so the latest dialog is read again.
        tool(editor, 5);
        dialog = ShadowDialog.getLatestDialog();
        pick(dialog.findViewById(R.id.hlist_convert), 2);
        assertEquals(".mkv", ((TextView) dialog.findViewById(R.id.tv_formatevalue)).getText().toString());
        dialog.findViewById(R.id.btnDone).performClick();
        // The conversion leaves AppConfig.outputPath set; the file must be an .mkv in
        // HDVideoEditor/Video, use the matroska container and keep the 2-second length within 0.2
        // s.
        File out = new File(AppConfig.outputPath);
        assertEquals(new File(root, "HDVideoEditor/Video"), out.getParentFile());
        assertTrue(out.getName().endsWith(".mkv"));
        assertTrue(TestMedia.probe(out, "format=format_name", "v:0").contains("matroska"));
        assertEquals(2.0, TestMedia.seconds(out), 0.2);
        // next() registers the new file and builds the result screen, whose title is
        // AppConfig.outputName.
        ShareVideoActvity result = next(editor, ShareVideoActvity.class);
        assertEquals(AppConfig.outputName, ((TextView) result.findViewById(R.id.dVideoTitle)).getText().toString());
    }

    @Test
    public void splitCutsTheClipIntoTheChosenNumberOfParts() throws Exception {
        File clip = TestMedia.video(new File(root, "Movies/six.mp4"), 6, "160x120");
        VideoEditorActivity editor = editor(clip);
        // Tool 8 opens the split dialog, which first shows the clip's whole seconds.
        tool(editor, 8);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Total Time in(sec) : 6", ((TextView) dialog.findViewById(R.id.txtTimetotal)).getText().toString());
        // Item 1 sets the part count to 3, so the 6-second clip becomes 3 files of about 2
        // seconds, each named with the "Series_" prefix.
        pick(dialog.findViewById(R.id.hlist_split), 1);
        assertEquals("3", ((TextView) dialog.findViewById(R.id.tv_value)).getText().toString());
        dialog.findViewById(R.id.btnokk2).performClick();
        // The count of 3 holds only if nothing else was written to this folder during the test.
        File[] parts = new File(root, "HDVideoEditor/Video").listFiles();
        assertEquals(3, parts.length);
        for (File part : parts) {
            assertTrue(part.getName(), part.getName().startsWith("Series_"));
            assertEquals(2.0, Double.parseDouble(TestMedia.probe(part, "stream=duration", "v:0")), 0.1);
        }
        // After a successful split the dialog is dismissed.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void convertAndSplitTellWhenFfmpegCannotReadTheClip() throws Exception {
        // A clip cut short, as a download that stopped: ffmpeg finds no index in it.
        File clip = TestMedia.video(new File(root, "Movies/cut.mp4"), 6, "160x120");
        // Cutting the file to its first 4000 bytes keeps it in place under an .mp4 name while
        // ffmpeg can no longer read it, so both tools must report the failure.
        try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
            file.setLength(4000);
        }
        VideoEditorActivity editor = editor(clip);
        tool(editor, 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog.findViewById(R.id.hlist_convert), 2);
        dialog.findViewById(R.id.btnDone).performClick();
        // Draining the looper lets the failure toast posted after the job appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        tool(editor, 8);
        dialog = ShadowDialog.getLatestDialog();
        pick(dialog.findViewById(R.id.hlist_split), 1);
        // Clearing toasts keeps the split check from passing on the toast the convert tool already
        // showed.
        ShadowToast.reset();
        dialog.findViewById(R.id.btnokk2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splitStartsNothingForAClipShorterThanThePartCount() throws Exception {
        File clip = TestMedia.video(new File(root, "Movies/two.mp4"), 2, "160x120");
        VideoEditorActivity editor = editor(clip);
        tool(editor, 8);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Item 1 asks for 3 parts while the clip lasts 2 seconds, so OK starts nothing: the dialog
        // stays up and the output folder stays empty.
        pick(dialog.findViewById(R.id.hlist_split), 1);
        dialog.findViewById(R.id.btnokk2).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(0, new File(root, "HDVideoEditor/Video").listFiles().length);
    }

    @Test
    public void snapshotSavesTheCurrentFrameIntoTheImageTab() throws Exception {
        File clip = TestMedia.video(new File(root, "Movies/clip.mp4"), 1, "160x120");
        VideoEditorActivity editor = editor(clip);
        // Tool 6 saves the frame at the current position as one 160x120 image in
        // HDVideoEditor/Image, which the saved-items grid then lists.
        tool(editor, 6);
        assertEquals("Snapshot saved", ShadowToast.getTextOfLatestToast());
        File[] images = new File(root, "HDVideoEditor/Image").listFiles();
        assertEquals(1, images.length);
        assertEquals("160,120", TestMedia.probe(images[0], "stream=width,height", "v:0"));
        SavedItemActivity saved = Robolectric.buildActivity(SavedItemActivity.class).setup().get();
        assertEquals(1, ((AdapterView<?>) saved.findViewById(R.id.gridView2)).getAdapter().getCount());

        // After a seek to 500 ms in the 1-second clip, the second snapshot shows the generic
        // failure toast.
        editor.videoView.seekTo(500);
        tool(editor, 6);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultScreenShowsPlaysAndSharesTheNewFile() throws Exception {
        File clip = TestMedia.video(new File(root, "HDVideoEditor/Video/Trim_clip.mp4"), 2, "160x120");
        // Here the test sets AppConfig itself, so the result screen is checked without running the
        // editor.
        AppConfig.outputPath = clip.getPath();
        AppConfig.outputName = "Trim_clip";
        ShareVideoActvity result = Robolectric.buildActivity(ShareVideoActvity.class).setup().get();
        assertEquals("Trim_clip", ((TextView) result.findViewById(R.id.dVideoTitle)).getText().toString());
        // This screen writes the length as hours, minutes and seconds, unlike the editor's
        // "00:02", and the size in whole kilobytes by integer division, e.g. 5000 bytes shows "4
        // KB".
        assertEquals("00:00:02", ((TextView) result.findViewById(R.id.dVideoDuration)).getText().toString());
        assertEquals(clip.length() / 1024 + " KB", ((TextView) result.findViewById(R.id.txtsize)).getText().toString());

        // Tapping the card opens a viewer with a content URI from the app's own provider authority
        // rather than a file URI.
        result.findViewById(R.id.dCardView).performClick();
        Intent view = shadowOf(result).getNextStartedActivity();
        assertEquals("video/*", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("hdvideo.converter_editor.provider", view.getData().getAuthority());

        // With activity checks on, a start that no installed app resolves throws, so each of the
        // three named share buttons toasts that its app is missing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        int[] named = {R.id.ll_facebook, R.id.ll_whatsapp, R.id.ll_instagram};
        String[] names = {"Facebook", "Whatsapp", "Instagram"};
        for (int i = 0; i < 3; i++) {
            result.findViewById(named[i]).performClick();
            assertEquals(names[i] + " doesn't installed", ShadowToast.getTextOfLatestToast());
        }
        // An audio result with no player app: the tap on its card is ignored.
        AppConfig.outputPath = TestMedia.audio(new File(root, "HDVideoEditor/Audio/MP3_clip.mp3"), 1).getPath();
        // The audio path is used only for this card tap and is put back right after, so the later
        // share checks still see the video.
        Robolectric.buildActivity(ShareVideoActvity.class).setup().get().findViewById(R.id.dCardView).performClick();
        AppConfig.outputPath = clip.getPath();
        // With checks off every start is recorded: More sends a chooser whose inner intent carries
        // the clip's file URI, and a named button targets that app's package.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        result.findViewById(R.id.ll_more).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.fromFile(clip), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        result.findViewById(R.id.ll_whatsapp).performClick();
        assertEquals("com.whatsapp", shadowOf(result).getNextStartedActivity().getPackage());

        // The home menu item opens the saved-items screen and finishes this one.
        result.onOptionsItemSelected(new RoboMenuItem(R.id.d_home));
        assertEquals(SavedItemActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void everyOtherToolOpensItsScreenWithThePathAndPosition() throws Exception {
        File clip = TestMedia.video(new File(root, "Movies/clip.mp4"), 1, "160x120");
        VideoEditorActivity editor = editor(clip);
        // screens[i] is the screen tool i should open; null marks tools 5, 6 and 8, which show a
        // dialog or take a snapshot and are covered above.
        Class<?>[] screens = {ExtractMusicActivity.class, ExtractMusicActivity.class, VideoMotionActivity.class,
                VideoMotionActivity.class, ExtractMusicActivity.class, null, null, ExtractMusicActivity.class, null,
                WaterMarkVideoActivity.class, AddStickerActivity.class, MergeVideoActivity.class, VideoMotionActivity.class,
                VideoMotionActivity.class, AddMusicActivity.class, ExtractMusicActivity.class};
        for (int position = 0; position < 16; position++) {
            if (screens[position] == null) {
                continue;
            }
            tool(editor, position);
            // Each start is taken off the recorded queue, so every round reads only the start
            // caused by its own tap.
            Intent open = shadowOf(editor).getNextStartedActivity();
            assertEquals(screens[position].getName(), open.getComponent().getClassName());
            assertEquals(clip.getPath(), open.getStringExtra("videofilename"));
            // The "position" extra is not checked for tools 11 and 14; every other tool must pass
            // its own index.
            if (position != 11 && position != 14) {
                assertEquals(position, open.getIntExtra("position", -1));
            }
        }
    }
}
