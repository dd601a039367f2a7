/*
 * Checks HappyScreenActivity as its Intent extras (levelNum, takenCandies, hasFinishedGroup) set
 * it up. It checks the rating text and candy placeholders shown for 0 to 3 candies, and what
 * nextPressed does with and without a just-completed group. A third test puts
 * LabirynthAnimationDrawable and LabirynthScaleAnimationDrawable in bounds of another aspect and
 * checks where each places its frame or pulsing image. The screens are only created, never
 * started, and each one is destroyed by calling onDestroy directly.
 */
package net.pelsania.candylabyrinth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import net.pelsania.candylabyrinth.activities.HappyScreenActivity;
import net.pelsania.candylabyrinth.activities.LakeActivity;
import net.pelsania.candylabyrinth.ui.drawable.LabirynthAnimationDrawable;
import net.pelsania.candylabyrinth.ui.drawable.LabirynthAnimationFrame;
import net.pelsania.candylabyrinth.ui.drawable.LabirynthScaleAnimationDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The happy screen's candies and rating, and where next leads. */
@RunWith(RobolectricTestRunner.class)
public class HappyScreenTest {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Before
    public void setUp() {
        Host.setUp();
    }

    /**
     * Only created: once its ending animation is buffered, the screen redraws from a thread of its
     * own every 10 ms, which keeps Robolectric's main looper from ever being idle.
     */
    private static HappyScreenActivity happy(int candies, boolean finishedGroup) {
        // Always level 3; only the candies and the group flag vary between calls.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HappyScreenActivity.class)
                .putExtra("levelNum", 3).putExtra("takenCandies", candies).putExtra("hasFinishedGroup", finishedGroup);
        return Robolectric.buildActivity(HappyScreenActivity.class, intent).create().get();
    }

    @Test
    public void ratingAndCandiesFollowTheCandiesTaken() {
        // Indexed by candies taken: with 2, the screen shows game_rating_2 and the first two
        // placeholders, and the third stays invisible.
        int[] ratings = {R.string.game_rating_0, R.string.game_rating_1, R.string.game_rating_2, R.string.game_rating_3};
        int[] candies = {R.id.candy_placeholder1, R.id.candy_placeholder2, R.id.candy_placeholder3};
        for (int taken = 0; taken <= 3; taken++) {
            HappyScreenActivity screen = happy(taken, false);
            assertEquals(screen.getString(ratings[taken]), ((TextView) screen.findViewById(R.id.ratingText)).getText().toString());
            for (int c = 0; c < 3; c++) {
                assertEquals(c < taken ? View.VISIBLE : View.INVISIBLE, screen.findViewById(candies[c]).getVisibility());
            }
            // onDestroy is called directly, since the activity never went through a controller's
            // destroy.
            screen.onDestroy();
        }
    }

    @Test
    public void nextGoesBackToTheLakeWithTheGroupOnlyWhenItWasJustCompleted() {
        // Without a finished group, next only finishes the screen and starts nothing.
        HappyScreenActivity screen = happy(2, false);
        screen.nextPressed(null);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.onDestroy();

        // With a finished group, next starts LakeActivity with groupNumber 1 for level 3 and
        // hasFinishedGroup true, then finishes.
        screen = happy(2, true);
        screen.nextPressed(null);
        Intent lake = shadowOf(screen).getNextStartedActivity();
        assertEquals(LakeActivity.class.getName(), lake.getComponent().getClassName());
        assertEquals(1, lake.getIntExtra("groupNumber", -1));
        assertTrue(lake.getBooleanExtra("hasFinishedGroup", false));
        assertTrue(screen.isFinishing());
        screen.onDestroy();
    }

    private static BitmapDrawable image(Activity activity, int width, int height) {
        return new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void animationsFitTheirBackgroundAndPlaceTheirFrames() {
        // A plain activity, used only for its resources when building the bitmaps.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // A tall background in bounds too narrow for it keeps its aspect; the frame keeps its share of it.
        LabirynthAnimationFrame frame = new LabirynthAnimationFrame(image(activity, 40, 40), 100);
        // A 400x800 background in 300x800 bounds is limited by width, so the scale is 300 / 400 =
        // 0.75, giving 300x600. The 100 and 200 times 0.75 give the frame's top left (75,150), and
        // its 40x40 image scales to 30x30, ending at (105,180).
        LabirynthAnimationDrawable ending = new LabirynthAnimationDrawable(activity, image(activity, 400, 800), Collections.singletonList(frame), 100, 200);
        ending.setBounds(0, 0, 300, 800);
        assertEquals(300, ending.getIntrinsicWidth());
        assertEquals(600, ending.getIntrinsicHeight());
        assertEquals(new Rect(75, 150, 105, 180), frame.getDrawable().getBounds());

        // A wide one in bounds too low for it, pulsing about the centre.
        BitmapDrawable wide = image(activity, 800, 400);
        LabirynthScaleAnimationDrawable pulse = new LabirynthScaleAnimationDrawable(activity, wide, 0.5, 1.5, 10, 10);
        // An 800x400 image in 600x200 bounds is limited by height, a scale of 0.5, so it is 400
        // wide.
        pulse.setBounds(0, 0, 600, 200);
        assertEquals(400, pulse.getIntrinsicWidth());
        pulse.start();
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888));
        // It is drawn at 30 and then at 0. After the second draw the image's bounds are 20 by 10,
        // keeping its 2:1 aspect, centred on (300,100), the middle of the 600x200 bounds.
        pulse.draw(canvas, 30);
        pulse.draw(canvas, 0);
        assertEquals(new Rect(290, 95, 310, 105), wide.getBounds());
    }
}
