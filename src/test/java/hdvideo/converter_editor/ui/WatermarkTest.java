/*
 * Robolectric tests of the watermark screen and the emoji sticker tool. Native graphics mode makes
 * bitmaps hold real pixels, so colours can be found in the overlay PNG and in decoded video
 * frames. Most tests open the editor on a plain gray clip and go to the watermark tool. There they
 * add text, emoji or snap-text overlays, which live as children of the frm_sticker frame, and then
 * tap Done. typeText drives the text dialog and touch sends raw events to the overlay views. Red
 * in the output that is absent from the source shows the overlay was burnt in.
 */
package hdvideo.converter_editor.ui;

import static hdvideo.converter_editor.ui.EditorTest.editor;
import static hdvideo.converter_editor.ui.EditorTest.next;
import static hdvideo.converter_editor.ui.EditorTest.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.AppConfig;
import com.StickerView;

import hdvideo.converter_editor.R;
import hdvideo.converter_editor.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkTest {
    private File root;
    private File clip;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = TestMedia.storage();
        // A two-second 320x240 solid gray clip at 25 fps. It holds neither red nor the emoji's
        // colour, so any found in the output came from an overlay.
        clip = TestMedia.clip(new File(root, "Movies/gray.mp4"), 2, "color=c=gray:size=320x240:rate=25");
    }

    private WaterMarkVideoActivity watermark() throws Exception {
        VideoEditorActivity editor = editor(clip);
        // The tool at position 9 leads to WaterMarkVideoActivity.
        tool(editor, 9);
        return next(editor, WaterMarkVideoActivity.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(AbsListView list, int position) {
        // Each pick gets a fresh cell view, followed by an idle so the tap's posted work runs.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Types the text in the text dialog, picks a font and the first colour (red), and taps Done. */
    private static void typeText(Activity screen, int button, String text) {
        screen.findViewById(button).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // One character too many, taken back with the delete key.
        EditText edit = dialog.findViewById(R.id.edittext);
        edit.setText(text + "!");
        // Focus and a caret at the end make the delete key remove the last character.
        edit.requestFocus();
        edit.setSelection(edit.length());
        // Both down and up are sent, as a real key press would be.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals(text, edit.getText().toString());
        dialog.findViewById(R.id.iv_fontstyle).performClick();
        // Font cell 3, then colour cell 0. Each grid is opened by its own button first.
        pick(dialog.findViewById(R.id.gvfontlist), 3);
        dialog.findViewById(R.id.iv_color).performClick();
        pick(dialog.findViewById(R.id.gvcolorlist), 0);
        idle();
        // Done adds the text as a sticker, unless the text is empty.
        dialog.findViewById(R.id.iv_done).performClick();
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are the same instant; metaState 0 means no modifier keys.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * The frame may hold children before anything is added, so tests count relative to the number
     * they saw first.
     */
    private static ViewGroup stickers(Activity screen) {
        return screen.findViewById(R.id.frm_sticker);
    }

    @Test
    public void textWatermarkIsBurntIntoTheVideo() throws Exception {
        WaterMarkVideoActivity screen = watermark();
        int before = stickers(screen).getChildCount();
        typeText(screen, R.id.ll_Text, "");
        // Empty text is refused with a toast and nothing is added. The dialog is dismissed by hand
        // before the next typeText.
        assertEquals("Enter Text", ShadowToast.getTextOfLatestToast());
        assertEquals(before, stickers(screen).getChildCount());
        ShadowDialog.getLatestDialog().dismiss();

        typeText(screen, R.id.ll_Text, "HELLO");
        assertEquals(before + 1, stickers(screen).getChildCount());
        // The new sticker sits right after the children that were there before.
        assertTrue(stickers(screen).getChildAt(before) instanceof StickerView);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        idle();
        // Done first renders the stickers into temp/temp.png in the app folder, then burns that
        // image into the video.
        File overlay = new File(root, AppConfig.appFolderName + "/temp/temp.png");
        assertTrue(TestMedia.hasColor(BitmapFactory.decodeFile(overlay.getPath()), Color.RED));
        next(screen, ShareVideoActvity.class);
        File out = new File(AppConfig.outputPath);
        assertTrue(out.getName().startsWith("Watermark_gray"));
        // The output frame has red while the source frame has none.
        assertTrue(TestMedia.hasColor(TestMedia.frame(out), Color.RED));
        assertFalse(TestMedia.hasColor(TestMedia.frame(clip), Color.RED));
    }

    @Test
    public void emojiStickersMoveSelectAndDelete() throws Exception {
        WaterMarkVideoActivity screen = watermark();
        ViewGroup frame = stickers(screen);
        int before = frame.getChildCount();
        // Each pick adds one emoji, and the newest one is in edit mode.
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.ll_emoji).performClick();
            pick(ShadowDialog.getLatestDialog().findViewById(R.id.gridSmiley), i);
        }
        assertEquals(before + 2, frame.getChildCount());
        StickerView first = (StickerView) frame.getChildAt(before);
        StickerView second = (StickerView) frame.getChildAt(before + 1);
        assertTrue(second.isInEdit());

        RectF start = first.getStickerBounds();
        // Dragging from the centre by (30, 20) moves the bounds by the same amount. It also
        // selects the first sticker and takes edit mode from the second.
        touch(first, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY());
        touch(first, MotionEvent.ACTION_MOVE, start.centerX() + 30, start.centerY() + 20);
        touch(first, MotionEvent.ACTION_UP, start.centerX() + 30, start.centerY() + 20);
        assertEquals(start.left + 30, first.getStickerBounds().left, 0.5);
        assertEquals(start.top + 20, first.getStickerBounds().top, 0.5);
        assertTrue(first.isInEdit());
        assertFalse(second.isInEdit());

        RectF moved = first.getStickerBounds();
        // A down on the top-left corner of the bounds removes the sticker from the frame.
        touch(first, MotionEvent.ACTION_DOWN, moved.left, moved.top);
        assertEquals(before + 1, frame.getChildCount());
        assertEquals(-1, frame.indexOfChild(first));
    }

    @Test
    public void snapTextGetsADraggableBarWhoseBackgroundCanBeSet() throws Exception {
        WaterMarkVideoActivity screen = watermark();
        // A background before any snap text is refused and the colour panel stays hidden.
        screen.findViewById(R.id.ll_snapBG).performClick();
        assertEquals("First Add SnapText..", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.include_snapBg).getVisibility());

        typeText(screen, R.id.ll_snapText, "SNAP");
        ViewGroup frame = stickers(screen);
        // The snap text is a plain TextView added last to the frame.
        TextView bar = (TextView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals("SNAP", bar.getText().toString());
        float y = bar.getY();
        // A 40 px downward move after the down shifts the bar's y.
        touch(bar, MotionEvent.ACTION_DOWN, 5, 5);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 45, 0));
        assertNotEquals(y, bar.getY(), 0.1);

        screen.findViewById(R.id.ll_snapBG).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.include_snapBg).getVisibility());
        // Colour cell 2 gives the bar a ColorDrawable at alpha 128. Setting the opacity bar to 200
        // gives alpha 220.
        EditorTest.pick(screen.findViewById(R.id.gv_snapcolorlist), 2);
        ColorDrawable background = (ColorDrawable) bar.getBackground();
        assertEquals(128, background.getAlpha());
        ((SeekBar) screen.findViewById(R.id.seekbar_snapopacity)).setProgress(200);
        assertEquals(220, background.getAlpha());
        // Cancel hides the colour panel and shows the main menu again.
        screen.findViewById(R.id.btn_cancel_snapcolor).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_menu).getVisibility());
    }

    @Test
    public void anOverlayFfmpegRefusesIsToldAndOpensNothing() throws Exception {
        // 161x121 in full-colour H.264: the overlay's 4:2:0 output needs even sides.
        clip = new File(root, "Movies/odd.mp4");
        TestMedia.run("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=161x121:duration=2",
                "-c:v", "libx264", "-pix_fmt", "yuv444p", clip.getPath());
        // Registering the clip lets the editor find it.
        TestMedia.register(clip);
        WaterMarkVideoActivity screen = watermark();
        typeText(screen, R.id.ll_Text, "HI");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        idle();
        // The ffmpeg failure is reported with a toast and no share screen opens.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void saveWithNothingAddedSaysSo() throws Exception {
        WaterMarkVideoActivity screen = watermark();
        // Done with no overlay gives the "Bitmap null" toast.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertEquals("Bitmap null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emojiStickerToolWritesTheOverlaidVideo() throws Exception {
        VideoEditorActivity editor = editor(clip);
        // The tool at position 10 leads to AddStickerActivity, whose frame starts empty here.
        tool(editor, 10);
        AddStickerActivity screen = next(editor, AddStickerActivity.class);
        screen.findViewById(R.id.btnadd).performClick();
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.gridSmiley), 0);
        assertEquals(1, stickers(screen).getChildCount());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        next(screen, ShareVideoActvity.class);
        File out = new File(AppConfig.outputPath);
        assertTrue(out.getName().startsWith("Emoji_gray"));
        // The output frame holds rgb(255, 213, 0), which the gray source lacks.
        assertTrue(TestMedia.hasColor(TestMedia.frame(out), Color.rgb(255, 213, 0)));
    }
}
