/*
 * End-to-end Robolectric tests of the add-music and merge tools. Each test opens the editor on a
 * six-second 320x240 clip, chooses a tool by its position, and moves on to that tool's screen. It
 * then drives the screen through clicks, faked picker results and range drags, and reads the
 * finished file back with TestMedia probes. The screens report back through static AppConfig
 * fields (audioStart, audioDuration, outputPath), which the tests read after each step. done and
 * add are shared helpers: one taps Done and drains the main looper, the other walks a clip through
 * the gallery and back.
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
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.AppConfig;

import hdvideo.converter_editor.MediaStoreStandIn;
import hdvideo.converter_editor.R;
import hdvideo.converter_editor.TestMedia;
import hdvideo.converter_editor.VideoTrim.VideoLibTrim;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicAndMergeTest {
    /**
     * Fresh storage root from TestMedia. The clips and songs for every test are made under it.
     */
    private File root;
    /**
     * The clip every test opens in the editor. Its six seconds are the max passed to range and the
     * "0 - 6 s" the merge timeline shows.
     */
    private File big;

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work on the calling thread, so a tool's output is ready by the time the
        // click or menu call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // After this, the tests map content URIs to file paths in MediaStoreStandIn.files, so a
        // picked URI resolves to a real file.
        MediaStoreStandIn.install();
        root = TestMedia.storage();
        big = TestMedia.video(new File(root, "Movies/big.mp4"), 6, "320x240");
    }

    /**
     * Taps the Done menu item, then idles the main looper so posted work such as toasts and
     * started activities runs before the asserts.
     */
    private static void done(Activity screen) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addMusicPutsThePickedRangeUnderTheVideo() throws Exception {
        File song = TestMedia.audio(new File(root, "Music/song.mp3"), 5);
        Uri row = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "7");
        MediaStoreStandIn.files.put(row, song.getPath());
        // One-element array so the create listener's lambda can record the MediaPlayer the screen
        // makes; a captured local could not be reassigned.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        VideoEditorActivity editor = editor(big);
        // The tool at position 14 is the one that leads to AddMusicActivity, as the next line
        // requires.
        tool(editor, 14);
        AddMusicActivity screen = next(editor, AddMusicActivity.class);
        // Done before any audio is picked is refused with a toast, and the screen stays.
        done(screen);
        assertEquals("Please select audio first", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btnAddAudioPlayer).performClick();
        // Add starts the system picker for a result. The test checks its action and data, then
        // feeds row back as if the user had chosen it.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(row));
        // The label shows only the file name of the resolved path, and playback starts at once.
        assertEquals("song.mp3", ((TextView) screen.findViewById(R.id.txtAudioPath)).getText().toString());
        assertTrue(player[0].isPlaying());
        // Seeks to 3000 ms, which lies inside the five-second song.
        SavedItemsTest.playerControls(player[0], screen.findViewById(R.id.btnAudioPlay), screen.findViewById(R.id.seekAudioBar),
                screen.findViewById(R.id.txtTimeSet), 3000);

        // The music's range bar: 1..3 s of the 5 s song.
        View bar = ((ViewGroup) screen.findViewById(R.id.layoutRangeSeekbar)).getChildAt(0);
        // The thumbs are treated as sitting 24 px in from each edge, so the track spans width -
        // 48. With a width of 548 the track is 500 px: the left thumb goes to 24 + 0.24 * 500 =
        // 144 (1.2 s) and the right to 24 + 0.64 * 500 = 344 (3.2 s).
        ClipToolsTest.drag(bar, 24, 24 + 1.2f / 5 * (bar.getWidth() - 48));
        ClipToolsTest.drag(bar, bar.getWidth() - 24, 24 + 3.2f / 5 * (bar.getWidth() - 48));
        // Start 1.2 s and duration 3.2 - 1.2 = 2.0 s, each within 0.05 s.
        assertEquals(1.2f, AppConfig.audioStart, 0.05);
        assertEquals(2f, AppConfig.audioDuration, 0.05);
        done(screen);
        next(screen, SavedItemActivity.class);
        File out = new File(AppConfig.outputPath);
        // The output is named with the Music_ prefix plus the clip's name. Its audio is MP3
        // trimmed to the 2 s range, and its video stays H.264.
        assertTrue(out.getName().startsWith("Music_big"));
        assertEquals("mp3", TestMedia.probe(out, "stream=codec_name", "a"));
        assertEquals(2.0, Double.parseDouble(TestMedia.probe(out, "stream=duration", "a")), 0.15);
        assertEquals("h264", TestMedia.probe(out, "stream=codec_name", "v"));

        // Remove drops the range bar and shows Add again, so Done is refused as if nothing had
        // been picked.
        screen.findViewById(R.id.btnRemoveAudio).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnAddAudioPlayer).getVisibility());
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.layoutRangeSeekbar)).getChildCount());
        done(screen);
        assertEquals("Please select audio first", ShadowToast.getTextOfLatestToast());

        // Picked again with its range left alone: the whole song, and the last player is released.
        MediaPlayer first = player[0];
        // The intent from the first pick is reused as the request. The idle lets the screen
        // release the earlier player, which then reports the END state.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(row));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        done(screen);
        next(screen, SavedItemActivity.class);
        // With no drag, the audio track keeps the song's full five seconds, within 0.15 s.
        assertEquals(5.0, Double.parseDouble(TestMedia.probe(new File(AppConfig.outputPath), "stream=duration", "a")), 0.15);

        // A WAV song can't be copied into MP4: the failure is told and the saved items don't open.
        Uri wav = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "8");
        // Row 8 maps to a two-second WAV.
        MediaStoreStandIn.files.put(wav, TestMedia.audio(new File(root, "Music/tone.wav"), 2).getPath());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(wav));
        // Clears earlier starts, so the null check below sees only what this Done started.
        shadowOf(screen).clearNextStartedActivities();
        done(screen);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // No saved-items screen is opened after the failure.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Picks a clip through the gallery, as the merge screen's Add does. */
    private static void add(MergeVideoActivity merge, File clip) {
        // Add starts VideoGalleryActivity for a result. The gallery is then built from that very
        // intent, so it knows to return its pick rather than open the editor.
        merge.findViewById(R.id.btnaddvideo).performClick();
        ShadowActivity.IntentForResult open = shadowOf(merge).getNextStartedActivityForResult();
        assertEquals(VideoGalleryActivity.class.getName(), open.intent.getComponent().getClassName());
        VideoGalleryActivity gallery = Robolectric.buildActivity(VideoGalleryActivity.class, open.intent).setup().get();
        AbsListView grid = gallery.findViewById(R.id.gridVideos);
        // The cell is found by the clip's path in gallery.videos, so the test does not depend on
        // the order of the list.
        int position = gallery.videos.indexOf(clip.getPath());
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertTrue(gallery.isFinishing());
        // The gallery's own result code and intent are passed back to the merge screen, just as
        // the framework would do.
        shadowOf(merge).receiveResult(open.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** The merge screen, opened from the editor on the big clip. */
    private MergeVideoActivity merge() throws Exception {
        // Slot 1 of the returned screen already holds the big clip.
        VideoEditorActivity editor = editor(big);
        // The tool at position 11 leads to MergeVideoActivity.
        tool(editor, 11);
        return next(editor, MergeVideoActivity.class);
    }

    private static void range(Activity screen, float start, float end, float max) {
        // Sets the range of the slot now shown, in seconds, out of max seconds.
        ClipToolsTest.range(screen, start, end, max);
    }

    @Test
    public void mergeSlotsHoldUpToFiveClipsEachWithItsRange() throws Exception {
        File small = TestMedia.video(new File(root, "Movies/small.mp4"), 3, "160x120");
        MergeVideoActivity merge = merge();
        // Slot 1 is shown from the start, holding the clip the editor was opened on.
        assertEquals(View.VISIBLE, merge.findViewById(R.id.mvideopath1).getVisibility());
        done(merge);
        // One clip is not enough to merge, so a toast refuses Done.
        assertEquals("At leaset two video selected..", ShadowToast.getTextOfLatestToast());

        // The range is set before the second clip is added, so it belongs to slot 1.
        range(merge, 2.2f, 6, 6);
        add(merge, small);
        assertEquals(View.VISIBLE, merge.findViewById(R.id.mvideopath2).getVisibility());
        // Adding a clip loads it into the shared trim player; tapping a slot loads that slot's
        // clip again.
        assertEquals(Uri.parse(small.getPath()).toString(), shadowOf(VideoLibTrim.player).getVideoURIString());
        range(merge, 1.2f, 3, 3);
        merge.findViewById(R.id.mvideopath1).performClick();
        assertEquals(Uri.parse(big.getPath()).toString(), shadowOf(VideoLibTrim.player).getVideoURIString());
        // Leaving the first clip's slot untouched keeps its range.
        merge.findViewById(R.id.mvideopath2).performClick();
        // Ranges are stored in whole seconds: 2.2 comes back as 2 and 1.2 as 1, while the ends 6
        // and 3 stay as they are.
        assertEquals(2, (int) merge.mergeData.startTimes.get(0));
        assertEquals(6, (int) merge.mergeData.endTimes.get(0));
        assertEquals(1, (int) merge.mergeData.startTimes.get(1));
        assertEquals(3, (int) merge.mergeData.endTimes.get(1));

        // Slots 3 to 5 are filled, which makes five clips in all.
        for (int slot = 3; slot <= 5; slot++) {
            add(merge, small);
        }
        assertEquals(View.VISIBLE, merge.findViewById(R.id.mvideopath5).getVisibility());
        // A sixth Add is refused with a toast and the list stays at five.
        merge.findViewById(R.id.btnaddvideo).performClick();
        assertEquals("Maximum 5 video Merge..", ShadowToast.getTextOfLatestToast());
        assertEquals(5, merge.mergeData.videoPaths.size());
    }

    @Test
    public void mergeJoinsTwoClipsOfDifferentSizes() throws Exception {
        File small = TestMedia.video(new File(root, "Movies/small.mp4"), 3, "160x120");
        MergeVideoActivity merge = merge();
        // The stored ranges are 2..6 of the big clip and 1..3 of the small one, so (6 - 2) + (3 -
        // 1) = 6 s is expected.
        range(merge, 2.2f, 6, 6);
        add(merge, small);
        range(merge, 1.2f, 3, 3);
        done(merge);
        next(merge, ShareVideoActvity.class);
        File out = new File(AppConfig.outputPath);
        assertTrue(out.getName().startsWith("VidMerge_"));
        assertEquals(6.0, TestMedia.seconds(out), 0.25);
        // Decodes the whole output to the null muxer; -xerror makes ffmpeg stop at the first
        // decode error.
        TestMedia.run("ffmpeg", "-nostdin", "-v", "error", "-xerror", "-i", out.getPath(), "-f", "null", "-");
        // Done again: each clip once more, not twice.
        done(merge);
        next(merge, ShareVideoActvity.class);
        // Still six seconds rather than twelve, so the second Done rebuilt the list instead of
        // adding to it.
        assertEquals(6.0, TestMedia.seconds(new File(AppConfig.outputPath)), 0.25);
    }

    @Test
    public void aClipThatCannotBeCutEndsTheMergeWithAMessage() throws Exception {
        // An AVI with PCM sound, which an MP4 segment can't hold.
        File avi = new File(root, "Movies/camera.avi");
        TestMedia.run("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=3:size=160x120",
                "-f", "lavfi", "-i", "sine=duration=3", "-c:a", "pcm_s16le", avi.getPath());
        // Registering the file lets the gallery list the AVI.
        TestMedia.register(avi);
        MergeVideoActivity merge = merge();
        add(merge, avi);
        // Clears the gallery start, so the later null check sees only what Done opened.
        shadowOf(merge).clearNextStartedActivities();
        done(merge);
        // The failed cut is reported with a toast and no share screen opens.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(merge).getNextStartedActivity());
    }

    @Test
    public void mergeJoinsARangeReChosenInSlotOneWithAnUntouchedClip() throws Exception {
        File small = TestMedia.video(new File(root, "Movies/small.mp4"), 3, "160x120");
        MergeVideoActivity merge = merge();
        add(merge, small);
        // Tapping slot 1 after the add brings back its range row. Its third child reads the clip's
        // full length because no range was set before.
        merge.findViewById(R.id.mvideopath1).performClick();
        ViewGroup timeline = merge.findViewById(R.id.timeLine);
        assertEquals("0 - 6 s", ((TextView) timeline.getChildAt(2)).getText().toString());
        // The range 3..6 gives 3 s. The untouched small clip adds its full 3 s, making 6 s.
        range(merge, 3, 6, 6);
        done(merge);
        next(merge, ShareVideoActvity.class);
        assertEquals(6.0, TestMedia.seconds(new File(AppConfig.outputPath)), 0.25);
    }

    @Test
    public void leavingTheGalleryWithoutAPickKeepsTheMergeScreen() throws Exception {
        MergeVideoActivity merge = merge();
        merge.findViewById(R.id.btnaddvideo).performClick();
        ShadowActivity.IntentForResult open = shadowOf(merge).getNextStartedActivityForResult();
        VideoGalleryActivity gallery = Robolectric.buildActivity(VideoGalleryActivity.class, open.intent).setup().get();
        // Back leaves the gallery finishing with no pick. The merge screen keeps running with only
        // its first clip.
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        shadowOf(merge).receiveResult(open.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertFalse(merge.isFinishing());
        assertEquals(1, merge.mergeData.videoPaths.size());

        // Built with no merge intent, the gallery opens the editor when a cell is tapped instead
        // of returning a result.
        gallery = Robolectric.buildActivity(VideoGalleryActivity.class).setup().get();
        AbsListView grid = gallery.findViewById(R.id.gridVideos);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(VideoEditorActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }
}
