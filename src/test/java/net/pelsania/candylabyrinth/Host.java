package net.pelsania.candylabyrinth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.lorbevel.selfad.database.BannerDatabase;
import com.lorbevel.selfad.managers.SelfAdManager;

import net.pelsania.candylabyrinth.manager.AccelerateSensorManager;
import net.pelsania.candylabyrinth.manager.LevelManager;
import net.pelsania.candylabyrinth.manager.SoundManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a device plays: it knows the app's raw media, and it starts the activity
 * an Intent names. The app's singletons are dropped, since each test has a new app folder.
 */
public class Host {
    public static void setUp() {
        tearDown();
        for (int raw : new int[] {R.raw.anim_intro, R.raw.bg_music, R.raw.coming_soon}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://net.pelsania.candylabyrinth/" + raw),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        drop(LevelManager.class, "instance");
        drop(SoundManager.class, "uniqInstance");
        drop(AccelerateSensorManager.class, "uniqInstance");
        drop(BannerDatabase.class, "instance");
        drop(SelfAdManager.class, "instance");
    }

    private static void drop(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's screen: runs the main looper for ms, drawing the window each frame so view animations advance. */
    public static void play(Activity activity, long ms) {
        View decor = activity.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(screen);
        }
    }

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();

    /** Starts the activity an Intent names, as Android does. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        started.add(controller);
        return controller.get();
    }

    /** Starts the activity that the given one asked for last, as Android would, or returns null; a finishing one is ended. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) return null;
        Activity next;
        try {
            next = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (from.isFinishing()) end(from);
        return next;
    }

    /** Ends a finishing activity as Android does. */
    public static void end(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity && !activity.isDestroyed()) controller.pause().stop().destroy();
        }
    }

    /** Ends every activity still running, as leaving the app does. */
    public static void tearDown() {
        for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(started)) {
            end(controller.get());
        }
        started.clear();
    }
}
