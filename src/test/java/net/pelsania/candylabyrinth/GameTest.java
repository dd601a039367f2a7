package net.pelsania.candylabyrinth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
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
import net.pelsania.candylabyrinth.manager.dataElement.Level;
import net.pelsania.candylabyrinth.manager.dataElement.LevelStat;
import net.pelsania.candylabyrinth.ui.dialog.ConfirmDialog;
import net.pelsania.candylabyrinth.ui.dialog.EndGameDialog;
import net.pelsania.candylabyrinth.ui.view.LabyrinthCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7, 8 and 12: playing a level by drag and by tilt, failing it and finishing it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Before
    public void setUp() {
        Host.setUp();
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static GameActivity play(int levelNum) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("levelNum", levelNum);
        GameActivity game = Host.start(GameActivity.class, intent);
        Host.play(game, 2500);
        return game;
    }

    /** A finger put on the player's cell and dragged by the given cells, then lifted. */
    static void drag(GameActivity game, int cellsX, int cellsY) throws Exception {
        LabyrinthCanvas canvas = game.findViewById(R.id.labyrinthCanvas);
        int box = (Integer) field(canvas, "boxSize");
        Point from = canvas.getPlayerAbsolutePostition();
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, from.x + cellsX * box, from.y + cellsY * box, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, from.x + cellsX * box, from.y + cellsY * box, 0));
        Host.play(game, 50);
    }

    static Point player(GameActivity game) {
        return new Point(((LabyrinthCanvas) game.findViewById(R.id.labyrinthCanvas)).getPlayerPosition());
    }

    @Test
    public void dragMovesThePlayerCellByCellWallsStopItAndCandiesCount() throws Exception {
        GameActivity game = play(1);
        LabyrinthCanvas canvas = game.findViewById(R.id.labyrinthCanvas);
        assertTrue(canvas.isEnabled());
        assertEquals(android.view.View.VISIBLE, game.findViewById(R.id.rootLayout).getVisibility());

        drag(game, 1, 0);
        assertEquals(new Point(1, 0), player(game));
        drag(game, 1, 0);
        assertEquals(new Point(2, 0), player(game));
        assertEquals(1, canvas.getTakenCandies());
        drag(game, 0, 3);
        assertEquals(new Point(2, 0), player(game));
    }

    @Test
    public void anEnemysCatchAndTheClockEndTheLevelAndRetryReloadsIt() throws Exception {
        GameActivity game = play(3);
        drag(game, 0, 7);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EndGameDialog);
        assertEquals(game.getString(R.string.end_game_bad_candy_popup_message), ((TextView) dialog.findViewById(R.id.txt_popupMessage)).getText().toString());
        assertFalse(game.findViewById(R.id.labyrinthCanvas).isEnabled());

        Object failed = field(game, "level");
        dialog.findViewById(R.id.btn_retry).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(failed != field(game, "level"));
        assertEquals(new Point(0, 0), player(game));

        game = play(1);
        ((Level) field(game, "level")).setLevelTime(1);
        Host.play(game, 100);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EndGameDialog);
        assertEquals(game.getString(R.string.end_game_timeout_popup_message), ((TextView) dialog.findViewById(R.id.txt_popupMessage)).getText().toString());
        dialog.findViewById(R.id.btn_menu).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void backAsksBeforeLeavingTheLevel() {
        GameActivity game = play(1);
        game.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertFalse(game.isFinishing());
    }

    @Test
    public void tiltPastTheThresholdMovesThePlayerOneCell() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        GameActivity game = play(1);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 1f, 9.8f}).build());
        assertEquals(new Point(0, 0), player(game));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 3f, 9.8f}).build());
        assertEquals(new Point(1, 0), player(game));
    }

    /** Plays level 1 to its finish with its first candy and returns the happy screen's Intent. */
    static Intent finishLevelOne(GameActivity game) throws Exception {
        drag(game, 4, 0);
        drag(game, 0, 6);
        assertTrue(game.isFinishing());
        Intent happy = shadowOf(game).getNextStartedActivity();
        Host.end(game);
        return happy;
    }

    @Test
    public void finishingStoresTheBetterResultAndOpensTheNextLevel() throws Exception {
        LevelManager levels = LevelManager.getInstance(RuntimeEnvironment.getApplication());
        LakeActivity lake = Host.start(LakeActivity.class, null);
        lake.playPressed(null);
        LevelSelectActivity select = (LevelSelectActivity) Host.next(lake);
        Host.play(select, 100);
        assertFalse(levels.getLevelInfo(2).isLevelAvailable());
        ViewGroup pager = select.findViewById(R.id.viewPager);
        ViewGroup page = (ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        ((ViewGroup) page.getChildAt(0)).getChildAt(0).findViewById(R.id.number_level1).performClick();
        Host.play(select, 1600);
        GameActivity game = (GameActivity) Host.next(select);
        Host.play(game, 2500);

        Intent happy = finishLevelOne(game);
        assertEquals(HappyScreenActivity.class.getName(), happy.getComponent().getClassName());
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
        levels.setLevelStat(levels.getLevelInfo(1), new LevelStat(1, 0));
        finishLevelOne(play(1));
        assertEquals(1, levels.getLevelInfo(1).getLevelStat().getTakenCandies());
        assertTrue(levels.getLevelInfo(1).getLevelStat().getBestTime() > 1);
        levels.setLevelStat(levels.getLevelInfo(1), new LevelStat(Integer.MAX_VALUE, 1));
        finishLevelOne(play(1));
        assertTrue(levels.getLevelInfo(1).getLevelStat().getBestTime() < Integer.MAX_VALUE);
    }
}
