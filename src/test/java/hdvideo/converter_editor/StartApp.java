/*
 * Drives the app's start-up under Robolectric. It asks the package manager for the MAIN/LAUNCHER
 * activity in the app's own package and builds it. It lets the main looper run 1.5 s of posted
 * work, then builds whichever activity the launcher started and lets that one settle too. Native
 * graphics mode makes the final decor view draw real pixels into the bitmap saved as PNG.
 */
package hdvideo.converter_editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would (README: mvn test -Dtest=StartApp): the launcher activity named
 * by the manifest, then the screen it opens; prints that screen and draws it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first matching activity; get(0) throws if the manifest declares no launcher.
        ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo;
        // The explicit component lets open load the activity class by name.
        launch.setClassName(launcher.packageName, launcher.name);
        Activity splash = open(launch);
        System.out.println("Launcher: " + splash.getClass().getName());
        // Advances the paused looper's clock so the launcher's delayed posts fire. If it started
        // nothing by then, getNextStartedActivity gives null and open fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Activity screen = open(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        System.out.println("Screen showing: " + screen.getClass().getName() + " (" + screen.getTitle() + ")");
        View root = screen.getWindow().getDecorView();
        // The decor view has a real size here because setup has already laid it out.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, postCreate and resume and makes it
        // visible, with the given intent as its own.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
