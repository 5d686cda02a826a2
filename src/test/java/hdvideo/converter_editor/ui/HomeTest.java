/*
 * Tests the splash screen and the home screen: the storage-permission flow behind Start, the
 * ffmpeg install, help, rating, sharing, the rotating tagline and leaving with a double back
 * press. Each test builds a fresh activity, acts through clicks or by calling callbacks directly,
 * then moves the paused main looper forward with idle() to fire delayed work. It checks the
 * started intents, dialogs, toasts and Snackbar texts, which findText locates by their text.
 * STORAGE and findText are package-visible because EditorTest reuses them.
 */
package hdvideo.converter_editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdRequest;

import hdvideo.converter_editor.CustomText.DDTextView;
import hdvideo.converter_editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The two permissions in this order form the request the screens answer, and the result arrays
     * below follow the same order.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        // AsyncTask bodies run inline, so work started by a click is done before the next
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private AlphaStartActivity home() {
        return Robolectric.buildActivity(AlphaStartActivity.class).setup().get();
    }

    /**
     * idleFor moves the main looper's clock forward by the given time and runs every task that
     * falls due; 0 runs only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly, returning the
     * first in child order or null; Snackbar texts and actions are found this way.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void splashAnimatesThenOpensHomeAndFinishes() {
        // Only create() runs here, so the animations set during creation are checked before the
        // rest of the lifecycle.
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).create();
        WelcomeActivity activity = splash.get();
        assertNotNull(activity.findViewById(R.id.textview).getAnimation());
        assertNotNull(activity.findViewById(R.id.imageview).getAnimation());
        // The delay is timed from creation: at 1350 ms after it nothing has started, and 100 ms
        // later the home screen has, so the splash leaves between 1350 and 1450 ms.
        long created = SystemClock.uptimeMillis();
        splash.start().resume().visible();
        idle(created + 1350 - SystemClock.uptimeMillis());
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(100);
        assertEquals(AlphaStartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startAsksForStorageAndHandlesEachAnswer() {
        AlphaStartActivity activity = home();
        ShadowActivity shadow = shadowOf(activity);
        // Without permission, Start shows a dialog; No closes it and shows a toast.
        activity.findViewById(R.id.dStart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ddDialogNo).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("After Allow Permissions to Use this App !", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.dStart).performClick();
        // Allow requests the permissions, READ_EXTERNAL_STORAGE first.
        ShadowDialog.getLatestDialog().findViewById(R.id.ddDialogAllow).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // A plain refusal: the Snackbar's Allow asks again.
        for (String permission : STORAGE) {
            // With the rationale flag set, a denial counts as a plain refusal and the Snackbar
            // offers Allow; the next test leaves it unset and gets Setting.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(request.requestCode, STORAGE, denied);
        idle(100);
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "Allow Permission First !"));
        findText(root, "Allow").performClick();
        // A new request object shows that Allow asked again.
        assertTrue(shadow.getLastRequestedPermission() != request);

    }

    @Test
    public void startRefusedForGoodOffersTheAppSettings() {
        AlphaStartActivity activity = home();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.dStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ddDialogAllow).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Without the rationale flag this denial is treated as final, so the Snackbar action reads
        // "Setting".
        activity.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle(100);
        findText(activity.getWindow().getDecorView(), "Setting").performClick();
        // The settings screen is started for a result and opens this package's app details.
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:hdvideo.converter_editor", settings.getDataString());
    }

    @Test
    public void startWithPermissionInstallsFfmpegAndOpensSavedItems() throws Exception {
        File ffmpeg = new File("/data/data/hdvideo.converter_editor/ffmpeg");
        // Deleting the binary first makes the later checks prove that Start installs it.
        ffmpeg.delete();
        shadowOf(app).grantPermissions(STORAGE);
        AlphaStartActivity activity = home();
        activity.findViewById(R.id.dStart).performClick();
        // With permission already granted, Start opens the saved-items screen with no dialog.
        assertEquals(SavedItemActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A later interstitial load that fails (as the reload after an ad can) opens nothing more.
        activity.interstitialAd.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        // Zero idle runs only tasks already due, which is enough for anything the listener posted.
        idle(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ffmpeg.canExecute());
        // The installed binary must really run on the host: "-version" exits with 0 and its first
        // line begins "ffmpeg version"; stderr is merged so one stream is read.
        Process version = new ProcessBuilder(ffmpeg.getPath(), "-version").redirectErrorStream(true).start();
        String firstLine = new BufferedReader(new InputStreamReader(version.getInputStream())).readLine();
        assertEquals(0, version.waitFor());
        assertTrue(firstLine, firstLine.startsWith("ffmpeg version"));
    }

    @Test
    public void helpOpensAndItsUpButtonClosesIt() {
        AlphaStartActivity activity = home();
        activity.findViewById(R.id.dHelpApp).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // android.R.id.home is the action bar's up button.
        helpActivity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(helpActivity.isFinishing());
    }

    @Test
    public void rateOpensTheMarketOrToastsWithoutAStore() {
        // With activity checks on, a start that no app resolves throws, so with no store installed
        // both the button and the menu item toast; the reset makes the second check need a new
        // toast.
        shadowOf(app).checkActivities(true);
        AlphaStartActivity activity = home();
        activity.findViewById(R.id.dRateApp).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        // With checks off the start is recorded, and both entry points use the same store URI.
        shadowOf(app).checkActivities(false);
        activity.findViewById(R.id.dRateApp).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=hdvideo.converter_editor"), market.getData());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shareSendsTheBannerAndTheStoreLinkThroughAChooser() {
        // The device's media store, which keeps the banner image the share attaches.
        ByteArrayOutputStream[] images = {new ByteArrayOutputStream(), new ByteArrayOutputStream()};
        // Starting the insert counter at 0 gives the two inserted images ids 1 and 2, matching the
        // registered streams.
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(0);
        for (int i = 0; i < 2; i++) {
            // Each stream receives the bytes written for its row, so a non-zero size shows the
            // banner image was written.
            shadowOf(app.getContentResolver()).registerOutputStream(
                    Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(i + 1)), images[i]);
        }
        AlphaStartActivity activity = home();
        // The first share goes through the button and the second through the menu, and each
        // inserts its own image.
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                activity.findViewById(R.id.dShareApp).performClick();
            } else {
                activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
            }
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", send.getType());
            assertEquals("market://details?id=hdvideo.converter_editor", send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(i + 1)),
                    send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertTrue(images[i].size() > 0);
        }
    }

    @Test
    public void taglineChangesEverySecondAndWraps() {
        ActivityController<AlphaStartActivity> home = Robolectric.buildActivity(AlphaStartActivity.class).setup();
        AlphaStartActivity activity = home.get();
        DDTextView tagline = activity.findViewById(R.id.textview);
        // At 500 ms the first text still shows; each further second moves to the next tagline, and
        // with round % 7 the eighth check expects taglines[0] again.
        idle(500);
        assertEquals("Video Editor", tagline.getText().toString());
        for (int round = 0; round < 8; round++) {
            idle(1000);
            assertEquals(activity.taglines[round % 7], tagline.getText().toString());
        }
        // The eighth round left taglines[0] on screen; it still shows 2 seconds after destroy, so
        // the rotation has stopped.
        home.pause().stop().destroy();
        idle(2000);
        assertEquals(activity.taglines[0], tagline.getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        AlphaStartActivity activity = home();
        // The first back press toasts; after 2100 ms it has expired, so the second only starts a
        // new window, and the third, 1000 ms later, exits.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        idle(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idle(1000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
