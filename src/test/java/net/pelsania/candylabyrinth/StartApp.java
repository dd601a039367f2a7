/*
 * Runs the app screen by screen under Robolectric's native graphics and writes a PNG of each
 * screen. The launcher intent is used unless start.activity names another class. After each
 * screenshot the main looper is advanced in 100 ms steps until the next activity appears, and the
 * intro video is completed at 2 s. The run stops when no next activity appears or after five
 * screens.
 */
package net.pelsania.candylabyrinth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app as Android's launcher does and follows it screen by screen, printing
 * each screen and saving its screenshot under target/screens/. With -Dstart.activity=CLASS it opens
 * that activity by an Intent instead, as its caller would.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Counter that numbers screenshots in the order they are taken.
     */
    private int shot = 0;

    @Test
    public void start() throws Exception {
        Host.setUp();
        String name = System.getProperty("start.activity");
        // An absent or empty start.activity property falls back to the package's launch intent.
        Intent intent = name == null || name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.pelsania.candylabyrinth")
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        // The activity class is taken from the intent's component, so both kinds of intent start
        // the same way.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // At most five screens are followed.
        for (int screens = 0; activity != null && screens < 5; screens++) {
            show(activity);
            Activity next = null;
            // Gives each screen up to 6000 ms, in steps of 100 ms, to start the next one.
            for (int waited = 0; next == null && waited < 6000; waited += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                VideoView video = activity.findViewById(R.id.videoView);
                // The device's player reaches the clip's end after its 2 s.
                if (video != null && waited == 2000) shadowOf(video).getOnCompletionListener().onCompletion(null);
                next = Host.next(activity);
            }
            // When nothing follows, the same screen is saved once more after the wait.
            if (next == null) show(activity);
            activity = next;
        }
    }

    /**
     * Advances the looper 500 ms and draws the whole decor view into a bitmap of its size. It then
     * saves it as target/screens/<count>-<ActivityName>.png and prints its path.
     */
    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens the first time a screenshot is saved.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " -> " + file);
    }
}
