package net.pelsania.candylabyrinth;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;

import com.lorbevel.selfad.database.BannerDatabase;
import com.lorbevel.selfad.managers.SelfAdManager;

import net.pelsania.candylabyrinth.manager.AccelerateSensorManager;
import net.pelsania.candylabyrinth.manager.LevelManager;
import net.pelsania.candylabyrinth.manager.SoundManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a device plays: it knows the app's raw media, and it starts the activity
 * an Intent names. The app's singletons are dropped, since each test has a new app folder.
 */
public class Host {
    public static void setUp() {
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

    /** Starts the activity that the given one asked for last, as Android would, or returns null. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
