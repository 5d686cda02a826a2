/*
 * Tests the more-apps screen against a local HTTP server: a Python script serves a copy of
 * stubs/moreapps.json on the port taken from the moreapps.url system property. Each test gets its
 * own copy of the data, so it can rewrite the reply, and the server is started before and stopped
 * after every test. openFromHome reaches the screen through the home button, builds it from that
 * intent and drains the main looper before reading the list. The offline case checks that the home
 * screen does not open it.
 */
package hdvideo.converter_editor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import hdvideo.converter_editor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    private Process server;
    private File data;

    @Before
    public void startServer() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A temporary copy lets a test rewrite the reply without touching the file under stubs.
        data = File.createTempFile("moreapps", ".json");
        Files.copy(new File("stubs/moreapps.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Uri url = Uri.parse(System.getProperty("moreapps.url"));
        // The port comes from the configured URL; inheritIO sends the server's output to the test
        // console.
        server = new ProcessBuilder("python3", "stubs/moreapps-server.py", String.valueOf(url.getPort()), data.getPath()).inheritIO().start();
        // Up to 101 connection attempts 50 ms apart, about 5 seconds in all; the last failure is
        // rethrown if the server never listens.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket(url.getHost(), url.getPort())) {
                break;
            } catch (java.io.IOException notYet) {
                if (i == 100) {
                    throw notYet;
                }
                Thread.sleep(50);
            }
        }
    }

    @After
    public void stopServer() {
        // Stopping the process and deleting the copy keeps each test's server and data separate.
        server.destroy();
        data.delete();
    }

    private RecyclerView openFromHome() {
        AlphaStartActivity home = Robolectric.buildActivity(AlphaStartActivity.class).setup().get();
        home.findViewById(R.id.dMoreApp).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MoreAppsActivity.class.getName(), open.getComponent().getClassName());
        MoreAppsActivity screen = Robolectric.buildActivity(MoreAppsActivity.class, open).setup().get();
        // Draining the looper lets posted work on the main thread run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.listAppListFooter2);
    }

    @Test
    public void listsTheServersAppsButThisOneAndOpensThem() {
        RecyclerView list = openFromHome();
        // Row 1 must show the name and description from the served data, and tapping it opens that
        // app's store page.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals("Voice Recorder", ((TextView) row.itemView.findViewById(R.id.app_name)).getText().toString());
        assertEquals("Record talks and lectures", ((TextView) row.itemView.findViewById(R.id.app_description)).getText().toString());
        row.itemView.performClick();
        // The start is read from the application's shadow rather than from the screen's.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=example.voice.recorder", view.getDataString());
    }

    @Test
    public void aReplyThatIsNotTheListLeavesItEmpty() throws Exception {
        // A reply that is not the JSON list must leave the adapter empty instead of failing.
        Files.write(data.toPath(), "<html>busy</html>".getBytes());
        assertEquals(0, openFromHome().getAdapter().getItemCount());
    }

    @Test
    public void offlineHomeSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, More Apps only toasts and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AlphaStartActivity home = Robolectric.buildActivity(AlphaStartActivity.class).setup().get();
        home.findViewById(R.id.dMoreApp).performClick();
        assertEquals("Check Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
