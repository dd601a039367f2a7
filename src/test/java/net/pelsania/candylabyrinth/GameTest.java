/*
 * Drives GameActivity through Host as a player would. play starts a level by number and runs 2.5 s
 * of frames, drag sends a swipe measured in cells, and waitUntil steps the looper until a moving
 * piece reaches a state. The tests cover moves by drag and by tilt, the end dialogs for a catch
 * and a timeout with retry and menu, and a finish that stores a result and opens the next level.
 * They also cover bananas, enemy behaviour and the spotlight's set-up. field reads private state
 * by reflection, so renaming those fields in the app breaks these tests.
 */
package net.pelsania.candylabyrinth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import net.pelsania.candylabyrinth.activities.GameActivity;
import net.pelsania.candylabyrinth.activities.HappyScreenActivity;
import net.pelsania.candylabyrinth.activities.LakeActivity;
import net.pelsania.candylabyrinth.activities.LevelSelectActivity;
import net.pelsania.candylabyrinth.manager.LevelManager;
import net.pelsania.candylabyrinth.manager.SoundManager;
import net.pelsania.candylabyrinth.manager.dataElement.Level;
import net.pelsania.candylabyrinth.manager.dataElement.LevelStat;
import net.pelsania.candylabyrinth.manager.dataElement.level.Banana;
import net.pelsania.candylabyrinth.manager.dataElement.level.EndGameCandy;
import net.pelsania.candylabyrinth.ui.dialog.ConfirmDialog;
import net.pelsania.candylabyrinth.ui.dialog.EndGameDialog;
import net.pelsania.candylabyrinth.ui.view.LabyrinthCanvas;
import net.pelsania.candylabyrinth.ui.view.SpotlightView;
import net.pelsania.candylabyrinth.ui.view.element.EnemyCandyBox;
import net.pelsania.candylabyrinth.widget.ClockView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing a level by drag and by tilt, failing it and finishing it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @After
    public void tearDown() {
        // Ends any activity Host started, so no screen carries into the next test.
        Host.tearDown();
    }

    @Before
    public void setUp() {
        Host.setUp();
    }

    /**
     * Reads a field declared on the owner's own class, not an inherited one; if the app renames
     * it, getDeclaredField throws and the test fails.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static GameActivity play(int levelNum) {
        // The levelNum extra picks the level to load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("levelNum", levelNum);
        GameActivity game = Host.start(GameActivity.class, intent);
        // Runs 2.5 s of frames before the test touches the board, so every drag starts after this
        // wait.
        Host.play(game, 2500);
        return game;
    }

    /** A finger put on the player's cell and dragged by the given cells, then lifted. */
    static void drag(GameActivity game, int cellsX, int cellsY) throws Exception {
        LabyrinthCanvas canvas = game.findViewById(R.id.labyrinthCanvas);
        // The cell size in pixels, so a drag of n cells moves the finger n * boxSize; with boxSize
        // 60, drag(game, 2, -1) goes from (x, y) to (x + 120, y - 60).
        int box = (Integer) field(canvas, "boxSize");
        Point from = canvas.getPlayerAbsolutePosition();
        long t = SystemClock.uptimeMillis();
        // Down, move and up share the down time t, and the move at t + 50 and the up at t + 60 end
        // on the same point, making one swipe.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, from.x + cellsX * box, from.y + cellsY * box, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, from.x + cellsX * box, from.y + cellsY * box, 0));
        // 50 ms of frames let the moves the swipe set off finish before the caller reads the
        // position.
        Host.play(game, 50);
    }

    static Point player(GameActivity game) {
        // A copy of the canvas's cell position, so later moves cannot change the value a test
        // holds.
        return new Point(((LabyrinthCanvas) game.findViewById(R.id.labyrinthCanvas)).getPlayerPosition());
    }

    /** Lets the screen run, in real time as the board's moves do, until the condition holds (10 s at most). */
    static void waitUntil(GameActivity game, BooleanSupplier condition) {
        // Uses the wall clock, since the board moves in real time; each pass runs 16 ms of frames,
        // and the test fails once 10 s have gone by.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            Host.play(game, 16);
        }
    }

    @Test
    public void dragMovesThePlayerCellByCellWallsStopItAndCandiesCount() throws Exception {
        GameActivity game = play(1);
        LabyrinthCanvas canvas = game.findViewById(R.id.labyrinthCanvas);
        // Before any move the canvas takes input and the root layout is shown.
        assertTrue(canvas.isEnabled());
        assertEquals(android.view.View.VISIBLE, game.findViewById(R.id.rootLayout).getVisibility());

        // Each one-cell drag right moves one cell; the second lands on (2,0), where a candy is
        // taken.
        drag(game, 1, 0);
        assertEquals(new Point(1, 0), player(game));
        drag(game, 1, 0);
        assertEquals(new Point(2, 0), player(game));
        assertEquals(1, canvas.getTakenCandies());
        // Three cells down from (2,0) leaves the player in place, since a wall blocks the way.
        drag(game, 0, 3);
        assertEquals(new Point(2, 0), player(game));
        // A drag across both axes walks them all, the longer one first.
        drag(game, 2, 2);
        assertEquals(new Point(4, 2), player(game));
        // From (4,2) the longer left leg goes first and reaches (1,2); the down step is then
        // stopped, so the player stays on row 2 instead of reaching (1,3).
        drag(game, -3, 1);
        assertEquals(new Point(1, 2), player(game));
    }

    @Test
    public void anEnemysCatchAndTheClockEndTheLevelAndRetryReloadsIt() throws Exception {
        // Seven cells down on level 3 runs into a bad candy, which brings up an EndGameDialog with
        // the bad-candy message and disables the canvas.
        GameActivity game = play(3);
        drag(game, 0, 7);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EndGameDialog);
        assertEquals(game.getString(R.string.end_game_bad_candy_popup_message), ((TextView) dialog.findViewById(R.id.txt_popupMessage)).getText().toString());
        assertFalse(game.findViewById(R.id.labyrinthCanvas).isEnabled());

        // Keeps the failed Level, to check after retry that a new Level replaced it and that its
        // background bitmap was recycled.
        Object failed = field(game, "level");
        dialog.findViewById(R.id.btn_retry).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(failed != field(game, "level"));
        assertTrue(((BitmapDrawable) ((Level) failed).getBackground()).getBitmap().isRecycled());
        // Retry puts the player back on (0,0).
        assertEquals(new Point(0, 0), player(game));

        game = play(1);
        ClockView clock = game.findViewById(R.id.clockView_levelTime);
        // loadedSounds is read to show that the alarm sound is loaded only once time runs out, not
        // before.
        Map<?, ?> sounds = (Map<?, ?>) field(SoundManager.getInstance(game), "loadedSounds");
        assertFalse(sounds.containsKey("sounds/alarm.mp3"));
        assertNull(clock.getAnimation());
        ((Level) field(game, "level")).setLevelTime(1);
        Host.play(game, 100);
        assertTrue(sounds.containsKey("sounds/alarm.mp3"));
        assertNotNull(clock.getAnimation());
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EndGameDialog);
        assertEquals(game.getString(R.string.end_game_timeout_popup_message), ((TextView) dialog.findViewById(R.id.txt_popupMessage)).getText().toString());
        // Menu in the end dialog finishes the game activity.
        dialog.findViewById(R.id.btn_menu).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void backAsksBeforeLeavingTheLevel() {
        GameActivity game = play(1);
        // Back brings up a ConfirmDialog and leaves the activity running until the player answers.
        game.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertFalse(game.isFinishing());
    }

    @Test
    public void tiltPastTheThresholdMovesThePlayerOneCell() {
        // The accelerometer must be added to the shadow SensorManager before play, so the game
        // finds it when it starts listening.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        GameActivity game = play(1);
        // A y value of 1, lying flat with z at 9.8, is below the tilt threshold, so the player
        // stays on (0,0).
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 1f, 9.8f}).build());
        assertEquals(new Point(0, 0), player(game));
        // A y value of 3 passes the threshold and moves the player one cell along x, to (1,0).
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 3f, 9.8f}).build());
        assertEquals(new Point(1, 0), player(game));
    }

    @Test
    public void levelFourIsPlayedPastItsSlidingCandyToTheFinish() throws Exception {
        GameActivity game = play(4);
        Level level = (Level) field(game, "level");
        // The end-game candy slides between (3, 2) and (3, 4): each row is crossed while it is at the other end.
        drag(game, 4, 0);
        drag(game, 0, 2);
        // The player waits here until the candy has slid to (3,4), so the next row it crosses is
        // clear.
        waitUntil(game, () -> level.getComponent(new Point(3, 4), EndGameCandy.class) != null);
        drag(game, -4, 0);
        drag(game, 0, 2);
        waitUntil(game, () -> level.getComponent(new Point(3, 2), EndGameCandy.class) != null);
        drag(game, 4, 0);
        drag(game, 0, 2);
        // The last drag left reaches the finish, so the activity finishes.
        drag(game, -4, 0);
        assertTrue(game.isFinishing());
        LevelManager levels = LevelManager.getInstance(game);
        // Level 4 stores all three candies and opens level 5.
        assertEquals(3, levels.getLevelInfo(4).getLevelStat().getTakenCandies());
        assertTrue(levels.getLevelInfo(5).isLevelAvailable());
    }

    @Test
    public void aBananaDroppedInASecondGameIsDrawn() throws Exception {
        // Runs level 2 twice with the same moves, ending the first game through Host.end before
        // the second starts, so the check covers a drop made after an earlier game was closed.
        GameActivity game = null;
        for (int run = 0; run < 2; run++) {
            if (game != null) Host.end(game);
            game = play(2);
            drag(game, 2, 0);
            drag(game, 0, 2);
            drag(game, 3, 0);
            // The help button drops the banana, which then becomes the level's last candy.
            game.findViewById(R.id.btn_help_activate).performClick();
            Host.play(game, 50);
        }
        List<?> candies = ((Level) field(game, "level")).getCandies();
        Banana dropped = (Banana) candies.get(candies.size() - 1);
        assertEquals(Banana.BananaType.DROPPED, dropped.getBananaType());
        // Its bitmap must still be live in the second game, after the first game has ended.
        assertFalse(((BitmapDrawable) dropped.getImage()).getBitmap().isRecycled());
    }

    @Test
    public void anEnemyFreezesOnADroppedBananaAndTurnsFromAPlayerHidingOnTheCrossing() throws Exception {
        GameActivity game = play(3);
        Level level = (Level) field(game, "level");
        LabyrinthCanvas canvas = game.findViewById(R.id.labyrinthCanvas);
        // The first EnemyCandyBox among the canvas's candies, picked out by type.
        EnemyCandyBox enemy = (EnemyCandyBox) ((List<?>) field(canvas, "candies")).stream().filter(box -> box instanceof EnemyCandyBox).findFirst().get();
        // The banana taken at (0, 4) is dropped on (0, 3), on the enemy's way up to the player.
        drag(game, 0, 4);
        drag(game, 0, -1);
        game.findViewById(R.id.btn_help_activate).performClick();
        drag(game, 0, -3);
        // The enemy walks up the column and reaches the dropped banana on (0,3).
        waitUntil(game, () -> enemy.getPosition().equals(new Point(0, 3)));
        // On reaching it, the enemy takes the level's freeze time as its freezeDuration, and the
        // banana is removed from the board.
        assertEquals(level.getFreezeTime(), field(enemy, "freezeDuration"));
        assertNull(level.getComponent(new Point(0, 3), Banana.class));
        // After 1.2 s of real time the enemy has still not left (0,3).
        long until = System.currentTimeMillis() + 1200;
        waitUntil(game, () -> System.currentTimeMillis() > until);
        assertEquals(new Point(0, 3), enemy.getPosition());

        // Hiding on the crossing at (1, 0) sends the enemy after another cell, until the player steps off.
        drag(game, 1, 0);
        // Pressing help while on the crossing gives the enemy a targetPosition that is set and is
        // not the Point object the canvas returns for the player.
        game.findViewById(R.id.btn_help_activate).performClick();
        Point target = (Point) field(enemy, "targetPosition");
        assertNotNull(target);
        assertNotSame(canvas.getPlayerPosition(), target);
        // Stepping back off the crossing clears targetPosition.
        drag(game, -1, 0);
        assertNull(field(enemy, "targetPosition"));
    }

    @Test
    public void theSpotlightIsSetUpOnThePlayersStartCell() throws Exception {
        // Built step by step and only created, so a callback can be put in before start;
        // Host.start would run the whole set-up in one go.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("levelNum", 1)).create();
        GameActivity game = controller.get();
        LabyrinthCanvas canvas = game.findViewById(R.id.labyrinthCanvas);
        SpotlightView spotlight = game.findViewById(R.id.spotlightView);
        // The spotlight's own set-up callback, kept so the wrapper can still call it after
        // recording.
        SpotlightView.AnimationSetupCallback setup = (SpotlightView.AnimationSetupCallback) field(spotlight, "animationSetupCallback");
        List<Point> atSetup = new ArrayList<Point>();
        // Records the player's pixel position at the moment the spotlight sets up its animation.
        spotlight.setAnimationSetupCallback(view -> {
            atSetup.add(canvas.getPlayerAbsolutePosition());
            setup.onSetupAnimation(view);
        });
        try {
            controller.start().postCreate(null).resume().visible();
            Host.play(game, 100);
            // Exactly one set-up took place, at the position the player holds after 100 ms of
            // frames, which is its start cell.
            assertEquals(List.of(canvas.getPlayerAbsolutePosition()), atSetup);
        } finally {
            // Ends the activity here, since it is not in Host's list and tearDown would not reach
            // it.
            controller.pause().stop().destroy();
        }
    }

    /** Plays level 1 to its finish with its first candy and returns the happy screen's Intent. */
    static Intent finishLevelOne(GameActivity game) throws Exception {
        // From (0,0), four cells right and six down reach level 1's finish, taking one candy on
        // the way.
        drag(game, 4, 0);
        drag(game, 0, 6);
        assertTrue(game.isFinishing());
        // The happy screen's Intent is read before Host.end destroys the game.
        Intent happy = shadowOf(game).getNextStartedActivity();
        Host.end(game);
        return happy;
    }

    @Test
    public void finishingStoresTheBetterResultAndOpensTheNextLevel() throws Exception {
        LevelManager levels = LevelManager.getInstance(RuntimeEnvironment.getApplication());
        // Goes from the lake to the level select to the game as a user does, with Host.next
        // starting each activity the last one asked for.
        LakeActivity lake = Host.start(LakeActivity.class, null);
        lake.playPressed(null);
        LevelSelectActivity select = (LevelSelectActivity) Host.next(lake);
        Host.play(select, 100);
        assertFalse(levels.getLevelInfo(2).isLevelAvailable());
        ViewGroup pager = select.findViewById(R.id.viewPager);
        // Walks the pager's child views down to the first page; the indexes follow the layout, so
        // changing it breaks this lookup.
        ViewGroup page = (ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        ((ViewGroup) page.getChildAt(0)).getChildAt(0).findViewById(R.id.number_level1).performClick();
        // 1.6 s of frames pass before the game activity is started from the select screen.
        Host.play(select, 1600);
        GameActivity game = (GameActivity) Host.next(select);
        Host.play(game, 2500);

        Intent happy = finishLevelOne(game);
        assertEquals(HappyScreenActivity.class.getName(), happy.getComponent().getClassName());
        // The happy screen gets one candy and level 1 in its extras.
        assertEquals(1, happy.getIntExtra("takenCandies", -1));
        assertEquals(1, happy.getIntExtra("levelNum", -1));
        assertEquals(1, levels.getLevelInfo(1).getLevelStat().getTakenCandies());
        // Back on the level select, its resume rebuilds the pages.
        ((ViewPager) pager).getAdapter().notifyDataSetChanged();
        assertEquals("2", ((TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(0).findViewById(R.id.number_level2)).getText().toString());

        // Candies rank first, then the time: a slower run with as many candies is not stored.
        levels.setLevelStat(levels.getLevelInfo(1), new LevelStat(1, 1));
        finishLevelOne(play(1));
        assertEquals(1, levels.getLevelInfo(1).getLevelStat().getBestTime());
        // With 0 candies stored, a one-candy run ranks higher despite its longer time, so it
        // replaces the stored result.
        levels.setLevelStat(levels.getLevelInfo(1), new LevelStat(1, 0));
        finishLevelOne(play(1));
        assertEquals(1, levels.getLevelInfo(1).getLevelStat().getTakenCandies());
        assertTrue(levels.getLevelInfo(1).getLevelStat().getBestTime() > 1);
        // A stored time of Integer.MAX_VALUE with one candy loses to any real run with one candy,
        // so the time goes down.
        levels.setLevelStat(levels.getLevelInfo(1), new LevelStat(Integer.MAX_VALUE, 1));
        finishLevelOne(play(1));
        assertTrue(levels.getLevelInfo(1).getLevelStat().getBestTime() < Integer.MAX_VALUE);
    }
}
