/*
 * Robolectric tests that drive the app's custom widgets, drawables and tilt helper, and check what
 * they show or report. The tests cover a level button's pressed tint, click sound and listener;
 * clock and arc percents, including a clock run by its own timer; the rate curve of
 * AnimationDrawable; and the tilt control's threshold and rate limit. JUnit runs Host.setUp before
 * each test and Host.tearDown after it, and the context is taken fresh from Robolectric each time.
 * GameTest.field reads non-public fields by reflection, so assertions can look at internal state
 * such as loaded sounds and the clock's bitmap.
 */
package net.pelsania.candylabyrinth;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.pelsania.candylabyrinth.activities.GameActivity;
import net.pelsania.candylabyrinth.manager.AccelerateSensorManager;
import net.pelsania.candylabyrinth.manager.SoundManager;
import net.pelsania.candylabyrinth.ui.drawable.AnimationDrawable;
import net.pelsania.candylabyrinth.ui.drawable.CanvasDrawable;
import net.pelsania.candylabyrinth.widget.ArcView;
import net.pelsania.candylabyrinth.widget.ClockView;
import net.pelsania.candylabyrinth.widget.MyTextView;
import net.pelsania.candylabyrinth.widget.SAutoBgButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's widgets, and the timing rules of its drawables and of the tilt control. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Context context;

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Before
    public void setUp() {
        Host.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pressedButtonIsTintedAndItsClickSoundsAndReachesTheListener() throws Exception {
        // Inflated with a null parent, so the level slot comes back detached; the button is taken
        // from inside it.
        ViewGroup slot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_level_container, null);
        SAutoBgButton button = slot.findViewById(R.id.number_level1);
        final List<View> clicks = new ArrayList<View>();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(v);
            }
        });
        // The background has no colour filter at rest, gets one while pressed and loses it again
        // on release, so the tint must follow the pressed state both ways.
        assertNull(button.getBackground().getColorFilter());
        button.setPressed(true);
        assertNotNull(button.getBackground().getColorFilter());
        button.setPressed(false);
        assertNull(button.getBackground().getColorFilter());

        button.performClick();
        assertEquals(1, clicks.size());
        // The sound manager's map is read by reflection; its key for the click is the asset path
        // of the sound file.
        Map<?, ?> loaded = (Map<?, ?>) GameTest.field(SoundManager.getInstance(context), "loadedSounds");
        assertTrue(loaded.containsKey("sounds/click.mp3"));

        // With the highlight off (app:highlightPressed="false"), a background taken away leaves none.
        java.lang.reflect.Field highlight = SAutoBgButton.class.getDeclaredField("highlightPressed");
        highlight.setAccessible(true);
        highlight.set(button, false);
        button.setBackground(null);
        assertNull(button.getBackground());
    }

    @Test
    public void clockAndArcShowAPercent() throws Exception {
        GameActivity game = GameTest.play(1);
        ClockView clock = game.findViewById(R.id.clockView_levelTime);
        assertTrue(clock.getPercent() < 10);
        clock.setPercent(50);
        assertEquals(50, clock.getPercent(), 0.01);
        // The test expects true for 120, which ends clamped to 100, and false for a second call
        // with 100, which leaves the value where it was.
        assertTrue(clock.setPercent(120));
        assertEquals(100, clock.getPercent(), 0.01);
        assertFalse(clock.setPercent(100));

        // Run by its own timer, the clock redraws its face as time passes and ends the time once.
        ClockView timer = new ClockView(game, Robolectric.buildAttributeSet().addAttribute(R.attr.clockImage, "@drawable/clock")
                .addAttribute(R.attr.clockPointer, "@drawable/clock2").addAttribute(R.attr.clockPercent, "0").build());
        // The second clock is attached to the activity's content at 48 by 48 pixels before its
        // timer is started.
        game.addContentView(timer, new ViewGroup.LayoutParams(48, 48));
        final int[] ended = {0};
        timer.setOnTimeEndedListener(new ClockView.OnTimeEndedListener() {
            @Override
            public void onTimeEnded() {
                ended[0]++;
            }
        });
        // A copy is kept because the clock may draw over the same Bitmap object in place;
        // comparing against the copy detects a redraw even if the field still holds that object.
        Bitmap face = ((Bitmap) GameTest.field(timer, "finalBitmap")).copy(Bitmap.Config.ARGB_8888, false);
        timer.setMaxTime(600);
        timer.start();
        // Real time passes with Thread.sleep, and Host.play then advances the game so the timer's
        // work can run; after this first part the percent must lie strictly between 0 and 100.
        Thread.sleep(300);
        Host.play(game, 100);
        assertTrue(timer.getPercent() > 0 && timer.getPercent() < 100);
        assertFalse(face.sameAs((Bitmap) GameTest.field(timer, "finalBitmap")));
        // A further 400 ms brings real time to 700 ms in all, which the test expects to pass the
        // 600 given to setMaxTime, so the clock must stand at 100 and have reported its end
        // exactly once.
        Thread.sleep(400);
        Host.play(game, 300);
        assertEquals(100, timer.getPercent(), 0.01);
        assertEquals(1, ended[0]);

        ArcView arc = new ArcView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.percent, "25").addAttribute(R.attr.image, "@drawable/clock").build());
        assertEquals(25, arc.getPercent(), 0.01);
        arc.setPercent(75);
        assertEquals(75, arc.getPercent(), 0.01);

        View happy = LayoutInflater.from(context).inflate(R.layout.activity_happyscreen, null);
        MyTextView rating = happy.findViewById(R.id.ratingText);
        // Reference equality: the test relies on getFont returning the very Typeface instance the
        // text view already uses for that path.
        assertTrue(rating.getTypeface() == MyTextView.getFont(context, "fonts/DejaVuSans-Bold.ttf"));
    }

    /**
     * Gives the drawable a draw that does nothing and exposes calcRate through a rate method, so
     * tests can feed elapsed times directly without a canvas.
     */
    private static AnimationDrawable animation(float from, float to, int duration, boolean repeat) {
        return new AnimationDrawable(null, from, to, duration, repeat) {
            @Override
            public void draw(android.graphics.Canvas canvas, int diff) {
            }

            float rate(int diff) {
                return calcRate(diff);
            }
        };
    }

    /**
     * Reflection is needed because rate is declared only on the anonymous subclass, which the
     * AnimationDrawable type does not expose.
     */
    private static float rate(AnimationDrawable animation, int diff) throws Exception {
        java.lang.reflect.Method m = animation.getClass().getDeclaredMethod("rate", int.class);
        m.setAccessible(true);
        return (Float) m.invoke(animation, diff);
    }

    @Test
    public void animationRatesRunOnceRepeatAndWaitOutTheirDelay() throws Exception {
        AnimationDrawable once = animation(0, 100, 1000, false);
        final int[] ended = {0};
        once.setOnAnimationEndListener(new AnimationDrawable.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                ended[0]++;
            }
        });
        // The diffs add up: 250 of 1000 gives 25; adding 800 reaches 1050, past the end, so the
        // rate holds at 100; a further 100 stays at 100, and the end listener has fired once in
        // all.
        assertEquals(25, rate(once, 250), 0.01);
        assertEquals(100, rate(once, 800), 0.01);
        assertEquals(100, rate(once, 100), 0.01);
        assertEquals(1, ended[0]);

        AnimationDrawable repeated = animation(0, 100, 1000, true);
        // Repeating wraps around: 500 gives 50, and adding 1000 reaches 1500, which lands on 500
        // of the next cycle, so again 50.
        assertEquals(50, rate(repeated, 500), 0.01);
        assertEquals(50, rate(repeated, 1000), 0.01);
        assertEquals(0, ended[0] - 1);

        AnimationDrawable delayed = animation(10, 20, 100, false);
        delayed.setDelay(100);
        // The test expects the call that uses up the delay (60 + 60 = 120 against 100) still to
        // give the start value 10, and only the next 50 to move the rate halfway, to 15; so the 20
        // past the delay do not count.
        assertEquals(10, rate(delayed, 60), 0.01);
        assertEquals(10, rate(delayed, 60), 0.01);
        assertEquals(15, rate(delayed, 50), 0.01);
    }

    @Test
    public void tiltMovesOnlyPastItsThresholdAndAtMostEvery150ms() throws Exception {
        // An accelerometer is added through Robolectric's shadow sensor manager so that the tilt
        // helper finds one to listen to.
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        AccelerateSensorManager tilt = AccelerateSensorManager.getInstance(context);
        final List<int[]> moves = new ArrayList<int[]>();
        tilt.setListener(new AccelerateSensorManager.AccelerateSensorListener() {
            @Override
            public void onChangedPosition(int x, int y) {
                moves.add(new int[] {x, y});
            }
        });
        // The helper starts out disabled, so this call registers nothing; only after
        // setDisableSensor(false) does a second call add it as a listener.
        tilt.startListening();
        assertFalse(shadowOf(sensors).hasListener(tilt));
        tilt.setDisableSensor(false);
        tilt.startListening();
        assertTrue(shadowOf(sensors).hasListener(tilt));

        // A tilt of 2 on both axes gives no move and 3 does, so the threshold lies between them;
        // the axes are swapped, with sensor (3, -3) giving (-1, 1) and later (-3, 0) giving (0,
        // -1).
        tilt.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {2f, -2f, 9.8f}).build());
        assertEquals(0, moves.size());
        tilt.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {3f, -3f, 9.8f}).build());
        assertEquals(1, moves.size());
        assertEquals(-1, moves.get(0)[0]);
        assertEquals(1, moves.get(0)[1]);
        // A tilt past the threshold that comes straight after a move is dropped; after sleeping
        // 160 ms, longer than the 150 ms limit, the next tilt is reported.
        tilt.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {3f, 0f, 9.8f}).build());
        assertEquals(1, moves.size());
        Thread.sleep(160);
        tilt.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {-3f, 0f, 9.8f}).build());
        assertEquals(2, moves.size());
        assertEquals(0, moves.get(1)[0]);
        assertEquals(-1, moves.get(1)[1]);
    }
}
