/*
 * Robolectric checks of the splash screen, the intro video, the lake screen and the rating prompt.
 * The main looper is advanced by hand so that timed steps happen at known moments. Results are
 * read from the recorded started activities, the latest dialog, the shared preferences and pixel
 * colours. Each test calls Host.setUp before it and Host.tearDown after it.
 */
package net.pelsania.candylabyrinth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.DrawableWrapper;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import net.pelsania.candylabyrinth.activities.IntroActivity;
import net.pelsania.candylabyrinth.activities.LakeActivity;
import net.pelsania.candylabyrinth.activities.SplashActivity;
import net.pelsania.candylabyrinth.manager.LevelManager;
import net.pelsania.candylabyrinth.manager.SoundManager;
import net.pelsania.candylabyrinth.manager.dataElement.LevelInfo;
import net.pelsania.candylabyrinth.manager.dataElement.LevelStat;
import net.pelsania.candylabyrinth.ui.dialog.ConfirmDialog;
import net.pelsania.candylabyrinth.utils.AppRater;
import net.pelsania.candylabyrinth.widget.RoundProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, intro, lake screen and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Before
    public void setUp() {
        Host.setUp();
    }

    /**
     * Runs main-looper tasks due within the next ms milliseconds.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * At 1000 ms the ring is partly filled and nothing has opened. By 2200 ms it is full, the
     * intro has started, the splash is finishing, and one launch has been counted in the apprater
     * preferences.
     */
    @Test
    public void splashFillsTheRingAndOpensTheIntro() {
        SplashActivity splash = Host.start(SplashActivity.class, null);
        RoundProgress ring = splash.findViewById(R.id.progressBar);
        idle(1000);
        assertTrue(ring.getProgress() > 0 && ring.getProgress() < 100);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(1200);
        assertEquals(100, ring.getProgress());
        assertEquals(IntroActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(1, splash.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));
    }

    /**
     * Completion, error and touch all fire on one intro, yet LakeActivity is recorded only once. A
     * touch alone also opens the lake. The coming_soon clip finishes on error without starting
     * anything.
     */
    @Test
    public void introOpensTheLakeOnceOnCompletionErrorOrTouch() {
        IntroActivity intro = Host.start(IntroActivity.class, null);
        VideoView video = intro.findViewById(R.id.videoView);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        intro.onError(null, 1, 0);
        intro.onTouch(video, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(LakeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // A second read returns null, which shows that only one start was recorded.
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertTrue(intro.isFinishing());

        IntroActivity touched = Host.start(IntroActivity.class, null);
        touched.onTouch(video, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(LakeActivity.class.getName(), shadowOf(touched).getNextStartedActivity().getComponent().getClassName());

        Intent clip = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra("video", "coming_soon");
        IntroActivity comingSoon = Host.start(IntroActivity.class, clip);
        comingSoon.onError(null, 1, 0);
        assertNull(shadowOf(comingSoon).getNextStartedActivity());
        assertTrue(comingSoon.isFinishing());
    }

    /**
     * Samples the pixel at the horizontal centre of row 3 of the animal's bitmap.
     */
    private static int topPixel(ImageView animal) {
        Bitmap bitmap = ((BitmapDrawable) animal.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, 3);
    }

    /**
     * Every level of group 0 gets a stat, and then the lake is opened. The layout holds one extra
     * child plus 15 animals. The animal tagged 0 must be in colour, and the other 14 must be gray.
     */
    @Test
    public void lakePlacesOneAnimalPerGroupGrayUntilPassed() {
        LevelManager levels = LevelManager.getInstance(RuntimeEnvironment.getApplication());
        for (LevelInfo level : levels.getLevelGroups().get(0).getLevels()) {
            levels.setLevelStat(level, new LevelStat(1000, 1));
        }
        LakeActivity lake = Host.start(LakeActivity.class, null);
        idle(100);
        RelativeLayout layout = lake.findViewById(R.id.image_lake_layout);
        assertEquals(1 + 15, layout.getChildCount());

        int passed = 0;
        int gray = 0;
        // Child 0 is skipped; only the children after it are animals.
        for (int i = 1; i < layout.getChildCount(); i++) {
            ImageView animal = (ImageView) layout.getChildAt(i);
            int pixel = topPixel(animal);
            // The alpha byte is masked off, so only the RGB value is compared with the gray.
            boolean isGray = (pixel & 0xFFFFFF) == 0xA8A8A8;
            if ((Integer) animal.getTag() == 0) {
                assertFalse(isGray);
                passed++;
            } else if (isGray) {
                gray++;
            }
        }
        assertEquals(1, passed);
        assertEquals(14, gray);
    }

    /**
     * The sound button toggles the manager's mute and switches to the mute icon. Back opens a
     * ConfirmDialog instead of finishing, and its OK button finishes the lake.
     */
    @Test
    public void lakeSoundButtonMutesAndBackAsksFirst() {
        LakeActivity lake = Host.start(LakeActivity.class, null);
        ImageView sound = lake.findViewById(R.id.btn_sound);
        sound.performClick();
        assertTrue(SoundManager.getInstance(lake).isMuted());
        assertEquals(R.drawable.mute, shadowOf(((DrawableWrapper) sound.getDrawable()).getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertFalse(SoundManager.getInstance(lake).isMuted());

        lake.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        assertFalse(lake.isFinishing());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(lake.isFinishing());
    }

    /**
     * Seven launches with a recent first-launch date show no rating dialog. Once the first launch
     * is moved four days back, the dialog shows, and its positive button opens the store page for
     * the package.
     */
    @Test
    public void rateDialogShowsOnlyWhenEnoughLaunchesAndDaysPassed() {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 7; i++) AppRater.appStarted(context);
        Activity lake = Host.start(LakeActivity.class, null);
        // A ConfirmDialog does not count here; only another AlertDialog would be the rating
        // prompt.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ConfirmDialog));

        // The 4L keeps the product a long; four days is 345,600,000 ms.
        context.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
        lake = Host.start(LakeActivity.class, null);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs tasks already queued on the main looper before the started activity is read.
        idle(0);
        assertEquals("market://details?id=net.pelsania.candylabyrinth", shadowOf(lake).getNextStartedActivity().getDataString());
    }
}
