/*
 * Robolectric tests of the saved-items screen: its tabs, the audio list with its playback dialog,
 * the image grid with its viewer, and the round button that leads through the gallery to the
 * editor. savedItems grants storage permission, then builds the screen on the tab given in the
 * "Value" extra. The tests make their files under the app folder before building the screen, so
 * the listing sees them. Positions are looked up in AppConfig.audioPaths and imagePaths rather
 * than assumed. playerControls is also used by MusicAndMergeTest for the music screen's player.
 */
package hdvideo.converter_editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.AppConfig;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import hdvideo.converter_editor.R;
import hdvideo.converter_editor.MediaStoreStandIn;
import hdvideo.converter_editor.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SavedItemsTest {
    private File app;

    @Before
    public void setUp() {
        // The app's own folder under the storage root. The screen makes Audio, Image and Video
        // inside it.
        app = new File(TestMedia.storage(), AppConfig.appFolderName);
    }

    private SavedItemActivity savedItems(int tab) {
        // The grant must come before the build, so the screen makes its folders and lists the
        // files without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HomeTest.STORAGE);
        return Robolectric.buildActivity(SavedItemActivity.class, new Intent().putExtra("Value", tab)).setup().get();
    }

    private static void click(AbsListView list, int position) {
        // Each click gets a freshly built row view. The idle then lets posted work, such as
        // dialogs and toasts, run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes an 8x8 PNG of one colour into the Image folder. mkdirs is needed because the folder
     * may not exist yet when this runs before the screen is built.
     */
    private File image(String name, int color) throws Exception {
        File file = new File(app, "Image/" + name);
        file.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void opensOnTheAskedTabAndMakesTheFolders() {
        // Tab 1 is the audio tab, as the audio test opens on it.
        SavedItemActivity activity = savedItems(1);
        for (String folder : new String[] {"Audio", "Image", "Video"}) {
            assertTrue(folder, new File(app, folder).isDirectory());
        }
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        SmartTabLayout tabs = activity.findViewById(R.id.tabs);
        // Tab 0 is titled "Images". The strip follows the pager in both directions: the tab asked
        // for starts selected, and tapping a tab moves the pager.
        assertEquals("Images", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(tabs.getChildAt(1).isSelected());
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void withoutPermissionItAsksAndARefusalIsToldAbout() {
        // Built without a grant, the screen asks with request code 4 and makes no folders yet.
        SavedItemActivity activity = Robolectric.buildActivity(SavedItemActivity.class).setup().get();
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(new File(app, "Audio").exists());
        // -1 is PackageManager.PERMISSION_DENIED and 0 is PERMISSION_GRANTED. Refusal gives a
        // toast; a later grant makes the folders.
        activity.onRequestPermissionsResult(4, HomeTest.STORAGE, new int[] {-1, -1});
        assertEquals("Permission Not Granted", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(4, HomeTest.STORAGE, new int[] {0, 0});
        assertTrue(new File(app, "Audio").isDirectory());
    }

    @Test
    public void audioTabListsAndPlaysTheSavedAudio() throws Exception {
        TestMedia.audio(new File(app, "Audio/first.mp3"), 3);
        TestMedia.audio(new File(app, "Audio/second.mp3"), 2);
        // Three bytes that are not audio, so this file lists but cannot load.
        try (FileOutputStream out = new FileOutputStream(new File(app, "Audio/broken.mp3"))) {
            out.write(new byte[] {1, 2, 3});
        }
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        SavedItemActivity activity = savedItems(1);
        AbsListView list = activity.findViewById(R.id.audio_list);
        // All three files are listed, the broken one included.
        assertEquals(3, list.getAdapter().getCount());
        click(list, AppConfig.audioPaths.indexOf(new File(app, "Audio/broken.mp3").getPath()));
        // A load failure shows the error string and leaves the list in place, with the empty text
        // still hidden.
        assertEquals(activity.getString(R.string.error_audio_load_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.txtNoVideo).getVisibility());

        click(list, AppConfig.audioPaths.indexOf(new File(app, "Audio/first.mp3").getPath()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is titled with the file name and starts playing. The player reports the
        // three-second length within 50 ms.
        assertEquals("first.mp3", ((TextView) dialog.findViewById(R.id.txtAudioTitle)).getText().toString());
        assertTrue(player[0].isPlaying());
        assertEquals(3000, player[0].getDuration(), 50);

        // Seeks to 1500 ms, halfway through the three-second file.
        playerControls(player[0], dialog.findViewById(R.id.btnplay), dialog.findViewById(R.id.seekBarAudio),
                dialog.findViewById(R.id.txttime), 1500);
        // After the time toggle the button still pauses.
        View play = dialog.findViewById(R.id.btnplay);
        play.performClick();
        assertFalse(player[0].isPlaying());
        play.performClick();
        assertTrue(player[0].isPlaying());

        // Back closes the dialog and pauses the player.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertFalse(player[0].isPlaying());
        MediaPlayer closed = player[0];
        click(list, AppConfig.audioPaths.indexOf(new File(app, "Audio/second.mp3").getPath()));
        // Opening another file releases the player from the closed dialog, which then reports END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(closed).getState());
    }

    /** Pause and resume, a seek to seekTo ms, and the remaining-time toggle of a playing player. */
    static void playerControls(MediaPlayer player, View play, SeekBar seek, TextView time, int seekTo) {
        play.performClick();
        assertFalse(player.isPlaying());
        play.performClick();
        assertTrue(player.isPlaying());
        // Progress is set directly. The cancel touch and the idle let the screen's handlers run
        // before the position is checked against seekTo exactly.
        seek.setProgress(seekTo);
        seek.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seekTo, player.getCurrentPosition());
        // Tapping the time label switches it to remaining time, shown with a leading "-". The
        // one-second idle runs delayed main-thread work that redraws the label.
        time.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("-"));
    }

    @Test
    public void emptyAudioFolderShowsTheNoItemsText() {
        // No audio is made here, so the list is empty and the no-items text is shown.
        SavedItemActivity activity = savedItems(1);
        AbsListView list = activity.findViewById(R.id.audio_list);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.txtNoVideo).getVisibility());
    }

    @Test
    public void imageTabShowsSharesAndDeletesTheSavedImages() throws Exception {
        MediaStoreStandIn.install();
        File red = image("red.png", 0xffff0000);
        File blue = image("blue.png", 0xff0000ff);
        SavedItemActivity activity = savedItems(0);
        AbsListView grid = activity.findViewById(R.id.gridView2);
        // Both images are listed.
        assertEquals(2, grid.getAdapter().getCount());

        // Tapping cell 0 opens the viewer dialog on page 0.
        click(grid, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewPager pager = dialog.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        String name = new File(AppConfig.imagePaths.get(0)).getName();
        // The title is the file name cut at its first dot.
        assertEquals(name.substring(0, name.indexOf('.')), ((TextView) dialog.findViewById(R.id.txtImageTitle)).getText().toString());
        // The left arrow is hidden on the first page and shown once the pager moves right.
        assertEquals(View.GONE, dialog.findViewById(R.id.left_arrow).getVisibility());
        dialog.findViewById(R.id.right_arrow).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.left_arrow).getVisibility());
        dialog.findViewById(R.id.left_arrow).performClick();
        assertEquals(0, pager.getCurrentItem());

        // The path is read before the delete, since deleting removes it from imagePaths.
        String first = AppConfig.imagePaths.get(0);
        dialog.findViewById(R.id.imgShare).performClick();
        // Share starts a chooser. The send intent inside its EXTRA_INTENT carries a file Uri of
        // the image.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(first)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        dialog.findViewById(R.id.btndeleteImage).performClick();
        // Delete asks first with a support AlertDialog. Its positive button removes the file, the
        // MediaStore row, the grid cell and the AppConfig entry.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(first).exists());
        assertEquals(first, MediaStoreStandIn.deleted.get(0));
        assertEquals(1, grid.getAdapter().getCount());
        // The XOR holds only if exactly one of the two images is left.
        assertTrue(red.exists() ^ blue.exists());
        assertEquals(1, AppConfig.imagePaths.size());
    }

    @Test
    public void roundButtonOpensTheGalleryWhoseTapOpensTheEditor() throws Exception {
        // A one-second clip in Movies, the only video the gallery lists.
        File clip = TestMedia.video(new File(TestMedia.storage(), "Movies/clip.mp4"), 1, "160x120");
        SavedItemActivity activity = savedItems(0);
        // The round button opens the gallery without a result request. Tapping a cell then opens
        // the editor with the clip's path in "videofilename".
        activity.findViewById(R.id.dStartApp).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoGalleryActivity.class.getName(), open.getComponent().getClassName());
        VideoGalleryActivity gallery = Robolectric.buildActivity(VideoGalleryActivity.class, open).setup().get();
        AdapterView<?> grid = gallery.findViewById(R.id.gridVideos);
        assertEquals(1, grid.getAdapter().getCount());
        click((AbsListView) grid, 0);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(clip.getPath(), editor.getStringExtra("videofilename"));
    }
}
