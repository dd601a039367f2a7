/*
 * Robolectric checks of the level rules. Levels come from the bundled files through LevelManager,
 * or from a temporary directory through LevelParser. Small Level objects are also built by hand to
 * test which cells are open. Moves, helps and inverse candies are driven through a running
 * GameActivity from the GameTest helpers. A lone EnemyCandyBox is stepped by draw calls to test
 * freezing. Every test calls Host.setUp before it and Host.tearDown after it, and setUp also takes
 * the Robolectric application as the context.
 */
package net.pelsania.candylabyrinth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import net.pelsania.candylabyrinth.activities.GameActivity;
import net.pelsania.candylabyrinth.manager.AIOpponent;
import net.pelsania.candylabyrinth.manager.LevelManager;
import net.pelsania.candylabyrinth.manager.LevelParser;
import net.pelsania.candylabyrinth.manager.dataElement.Level;
import net.pelsania.candylabyrinth.manager.dataElement.level.Banana;
import net.pelsania.candylabyrinth.manager.dataElement.level.Component;
import net.pelsania.candylabyrinth.manager.dataElement.level.EndGameCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.EnemyCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.GoodCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.ImageComponent;
import net.pelsania.candylabyrinth.manager.dataElement.level.InverseCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.MoveableImageComponent;
import net.pelsania.candylabyrinth.manager.dataElement.level.ShieldBubble;
import net.pelsania.candylabyrinth.manager.dataElement.level.Teleport;
import net.pelsania.candylabyrinth.manager.dataElement.level.ZebraCrossing;
import net.pelsania.candylabyrinth.ui.view.LabyrinthCanvas;
import net.pelsania.candylabyrinth.ui.view.element.EnemyCandyBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the game rests on: level files, the board, moves, helps, candies and frozen enemies. */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {
    /**
     * Application context set in setUp; load, the directory test and the enemy test all use it.
     */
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

    /**
     * Resolves levelNum through the LevelManager singleton's level info, then loads that level;
     * the tests count levels from 1.
     */
    private Level load(int levelNum) {
        LevelManager levels = LevelManager.getInstance(context);
        return levels.loadLevel(context, levels.getLevelInfo(levelNum));
    }

    /**
     * Maps each candy's concrete class to that candy, so a test can fetch one candy of each kind;
     * when a level holds two of the same class, the later one in getCandies replaces the earlier
     * in the map.
     */
    private static Map<Class<?>, ImageComponent> byType(Level level) {
        Map<Class<?>, ImageComponent> found = new HashMap<Class<?>, ImageComponent>();
        for (ImageComponent c : level.getCandies()) found.put(c.getClass(), c);
        return found;
    }

    /**
     * Compares parsed values against the bundled level files: level 2 for size, time, help count,
     * start, finish, walls and most candy kinds; level 3 for freeze time, enemies, shields and
     * teleports; level 4 only for an end-game candy.
     */
    @Test
    public void parserReadsEveryElement() {
        Level two = load(2);
        assertEquals(new Point(6, 7), two.getSize());
        assertEquals(60000, two.getLevelTime());
        assertEquals(1, two.getMaxAvailableHelp());
        assertEquals(new Point(0, 0), two.getStart().getPosition());
        assertEquals(new Point(5, 6), two.getFinish().getPosition());
        // The first wall of level 2 must block its cell.
        assertTrue(two.getWalls().get(0).isBlocked());
        Map<Class<?>, ImageComponent> found = byType(two);
        assertEquals(20000, ((GoodCandy) found.get(GoodCandy.class)).getAvailableTime());
        InverseCandy inverse = (InverseCandy) found.get(InverseCandy.class);
        assertEquals(2, inverse.getDistance());
        assertEquals(700, inverse.getSpeed());
        // Orientation X means the inverse candy's path of distance 2 runs along x.
        assertEquals(MoveableImageComponent.Orientation.X, inverse.getOrientation());
        assertNotNull(found.get(Banana.class));
        assertNotNull(found.get(ZebraCrossing.class));
        // A zebra crossing is read as an open cell, unlike a wall.
        assertFalse(found.get(ZebraCrossing.class).isBlocked());

        Level three = load(3);
        assertEquals(3000, three.getFreezeTime());
        found = byType(three);
        assertEquals(900, ((EnemyCandy) found.get(EnemyCandy.class)).getStepTime());
        assertEquals(3, ((ShieldBubble) found.get(ShieldBubble.class)).getShieldSize());
        assertEquals(5000, ((ShieldBubble) found.get(ShieldBubble.class)).getShieldTime());
        assertEquals(new Point(3, 4), ((Teleport) found.get(Teleport.class)).getTo());
        assertNotNull(byType(load(4)).get(EndGameCandy.class));
    }

    /**
     * For levels 1 to 9, each sliding candy's last cell (start coordinate plus distance on its
     * axis) must fall inside the board. For example, a candy at x 3 with distance 2 on a board 6
     * wide ends at 5 < 6 and passes; at x 4 it would end at 6 and fail.
     */
    @Test
    public void everySlidingCandyKeepsItsWholePathOnItsBoard() {
        for (int levelNum = 1; levelNum <= 9; levelNum++) {
            Level level = load(levelNum);
            for (ImageComponent c : level.getCandies()) {
                // Candies that do not slide have no path to check.
                if (!(c instanceof MoveableImageComponent)) continue;
                MoveableImageComponent m = (MoveableImageComponent) c;
                boolean alongX = m.getOrientation() == MoveableImageComponent.Orientation.X;
                int end = (alongX ? m.getPosition().x : m.getPosition().y) + m.getDistance();
                // The message names the level so a failure points to its file.
                assertTrue("level " + levelNum, end < (alongX ? level.getSize().x : level.getSize().y));
            }
        }
    }

    /**
     * Builds a level directory on disk: four images copied from the assets into leveldata, the
     * player image from the groups assets, and a 3 by 2 level with a wall at (1,0), a 5000 ms
     * candy at (2,0) and the finish at (2,1).
     */
    @Test
    public void levelFromADirectoryReadsItsImagesThere() throws Exception {
        Path dir = Files.createTempDirectory("level");
        Files.createDirectories(dir.resolve("leveldata"));
        for (String image : new String[] {"wall.png", "candy.png", "finish.png", "background.png"}) {
            try (InputStream in = context.getAssets().open("levels/leveldata/" + image)) {
                Files.copy(in, dir.resolve("leveldata/" + image), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.copy(context.getAssets().open("groups/player.png"), dir.resolve("leveldata/player.png"));
        Files.write(dir.resolve("mine.xml"), ("<level id=\"m\" width=\"3\" height=\"2\" background=\"background.png\" player=\"player.png\">"
                + "<image id=\"w\" image=\"wall.png\" width=\"1\" height=\"1\"/><image id=\"c\" image=\"candy.png\" width=\"1\" height=\"1\"/>"
                + "<image id=\"f\" image=\"finish.png\" width=\"1\" height=\"1\"/><start id=\"s\" x=\"0\" y=\"0\"/>"
                + "<finish id=\"f\" x=\"2\" y=\"1\" image=\"f\"/><wall x=\"1\" y=\"0\" image=\"w\"/><candy x=\"2\" y=\"0\" image=\"c\" time=\"5000\"/></level>").getBytes());

        // The directory is passed with a trailing separator and the file name separately.
        Level level = LevelParser.loadLevelFromSDCardXml(context, dir + File.separator, "mine.xml");
        assertEquals("m", level.getName());
        assertEquals(new Point(3, 2), level.getSize());
        assertNotNull(level.getPlayer());
        assertNotNull(level.getBackground());
        assertEquals(1, level.getWalls().size());
        assertEquals(5000, ((GoodCandy) level.getCandies().get(0)).getAvailableTime());
        // The wall written at (1,0) closes that cell on the loaded board.
        assertFalse(level.isCellAvailable(new Point(1, 0)));
        // A file that does not exist yields null rather than an exception.
        assertNull(LevelParser.loadLevelFromSDCardXml(context, dir + File.separator, "missing.xml"));
    }

    /**
     * Hand-built 3 by 2 board with a wall three cells wide across row 0, a start at (0,0) and a
     * candy at (2,0) lying over it. Only (1,0) stays closed, which shows that the start and the
     * candy open the wall's cells under them.
     */
    @Test
    public void laterComponentsTakeTheCellAndTheBoardEndsAtItsEdges() {
        Level level = new Level();
        level.setSize(new Point(3, 2));
        Component start = new Component();
        start.setPosition(new Point(0, 0));
        level.setStart(start);
        ImageComponent finish = new ImageComponent();
        finish.setPosition(new Point(2, 1));
        level.setFinish(finish);
        ImageComponent wall = new ImageComponent();
        wall.setPosition(new Point(0, 0));
        wall.setSize(new Point(3, 1));
        wall.setBlocked(true);
        level.addWall(wall);
        GoodCandy candy = new GoodCandy();
        candy.setPosition(new Point(2, 0));
        candy.setSize(new Point(1, 1));
        level.addCandy(candy);
        // makeMap runs once every component is set and before any cell is queried.
        level.makeMap();

        assertTrue(level.isCellAvailable(new Point(0, 0)));
        assertFalse(level.isCellAvailable(new Point(1, 0)));
        assertTrue(level.isCellAvailable(new Point(2, 0)));
        assertTrue(level.isCellAvailable(new Point(2, 1)));
        // The points at x -1, x 3 and y 2 lie just outside a 3 by 2 board, so each one is closed.
        assertFalse(level.isCellAvailable(new Point(-1, 1)));
        assertFalse(level.isCellAvailable(new Point(3, 1)));
        assertFalse(level.isCellAvailable(new Point(0, 2)));
        assertEquals(candy, level.getComponent(new Point(2, 0), GoodCandy.class));
    }

    /**
     * In level 1, starting at (0,0), a diagonal request of (1,1) returns the step (1,0). A request
     * of (1,2) also returns (1,0), so the player ends at (2,0). From there, (0,1) returns (0,0)
     * and the player does not move.
     */
    @Test
    public void aBlockedMoveFallsBackToTheOtherAxis() {
        GameActivity game = GameTest.play(1);
        LabyrinthCanvas canvas = game.findViewById(R.id.labyrinthCanvas);
        assertEquals(new Point(1, 0), canvas.moveCharacter(1, 1));
        assertEquals(new Point(1, 0), canvas.moveCharacter(1, 2));
        assertEquals(new Point(2, 0), canvas.getPlayerPosition());
        assertEquals(new Point(0, 0), canvas.moveCharacter(0, 1));
        assertEquals(new Point(2, 0), canvas.getPlayerPosition());
    }

    /**
     * Reads the help counter as shown on screen, so the checks see the text the player sees.
     */
    private static String helps(GameActivity game) {
        return ((TextView) game.findViewById(R.id.text_help_count)).getText().toString();
    }

    /**
     * Level 2: drags bring the player to (5,2), where the counter shows 2, and then to (0,4) with
     * one candy taken. The first help leaves no banana at (0,4), and the second drops one there.
     * Level 3: after one drag the counter shows 2, the first help raises a shield, and the next
     * help at (1,2) moves the player to (3,4), the teleport target that level 3 declares.
     */
    @Test
    public void helpUsesTheCellsHelpFirstThenAShieldThenABanana() throws Exception {
        GameActivity game = GameTest.play(2);
        LabyrinthCanvas canvas = game.findViewById(R.id.labyrinthCanvas);
        GameTest.drag(game, 2, 0);
        GameTest.drag(game, 0, 2);
        GameTest.drag(game, 3, 0);
        assertEquals(new Point(5, 2), canvas.getPlayerPosition());
        assertEquals("2", helps(game));
        GameTest.drag(game, 0, 2);
        GameTest.drag(game, -5, 0);
        assertEquals(new Point(0, 4), canvas.getPlayerPosition());
        assertEquals(1, canvas.getTakenCandies());

        // The activity's level is read through GameTest.field so the banana drop can be checked on
        // the board itself.
        Level level = (Level) GameTest.field(game, "level");
        game.findViewById(R.id.btn_help_activate).performClick();
        assertEquals("1", helps(game));
        assertNull(level.getComponent(new Point(0, 4), Banana.class));
        game.findViewById(R.id.btn_help_activate).performClick();
        assertEquals("0", helps(game));
        assertEquals(Banana.BananaType.DROPPED, ((Banana) level.getComponent(new Point(0, 4), Banana.class)).getBananaType());

        game = GameTest.play(3);
        canvas = game.findViewById(R.id.labyrinthCanvas);
        GameTest.drag(game, 2, 0);
        assertEquals("2", helps(game));
        game.findViewById(R.id.btn_help_activate).performClick();
        assertEquals("1", helps(game));
        // A shield counts as raised while the canvas holds an active shield bubble.
        assertNotNull(GameTest.field(canvas, "activeShieldBubble"));
        GameTest.drag(game, -2, 0);
        GameTest.drag(game, 0, 2);
        GameTest.drag(game, 1, 0);
        assertEquals(new Point(1, 2), canvas.getPlayerPosition());
        game.findViewById(R.id.btn_help_activate).performClick();
        assertEquals(new Point(3, 4), canvas.getPlayerPosition());
        assertEquals("0", helps(game));
    }

    /**
     * After one drag right to (1,0), taking an inverse candy makes the next right drag go back to
     * (0,0). Taking it again restores the normal direction, so the player returns to (1,0).
     * Neither take adds to the taken-candy count.
     */
    @Test
    public void anInverseCandyTurnsTheDragAround() throws Exception {
        GameActivity game = GameTest.play(1);
        LabyrinthCanvas canvas = game.findViewById(R.id.labyrinthCanvas);
        GameTest.drag(game, 1, 0);
        InverseCandy inverse = new InverseCandy();
        // onCandyTaken is called directly with null as its first argument, so no candy has to lie
        // on the board.
        canvas.onCandyTaken(null, inverse);
        GameTest.drag(game, 1, 0);
        assertEquals(new Point(0, 0), canvas.getPlayerPosition());
        canvas.onCandyTaken(null, inverse);
        GameTest.drag(game, 1, 0);
        assertEquals(new Point(1, 0), canvas.getPlayerPosition());
        assertEquals(0, canvas.getTakenCandies());
    }

    /**
     * Steps an enemy on a 4 by 1 board from (0,0) toward (3,0), one step per 100 ms. Each draw
     * passes a time since the last call and a running total (150, 450, 600, 700, 750, 900). The
     * enemy takes one step by 150 and then freezes for 500 ms. It stays at (1,0) through 750 and
     * reaches (2,0) by 900.
     */
    @Test
    public void aFrozenEnemyWaitsOutItsFreezeTime() {
        Level level = new Level();
        level.setSize(new Point(4, 1));
        Component start = new Component();
        start.setPosition(new Point(3, 0));
        level.setStart(start);
        ImageComponent finish = new ImageComponent();
        finish.setPosition(new Point(3, 0));
        level.setFinish(finish);
        EnemyCandy enemy = new EnemyCandy();
        enemy.setPosition(new Point(0, 0));
        enemy.setSize(new Point(1, 1));
        enemy.setStepTime(100);
        enemy.setImage(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        level.addCandy(enemy);
        level.makeMap();

        EnemyCandyBox box = new EnemyCandyBox(context, enemy);
        // The opponent searches the same level from the enemy's start cell.
        box.setAIOpponent(new AIOpponent(context, level, enemy.getPosition()));
        box.setOnEnemyShouldMoveListener(new EnemyCandyBox.OnEnemyShouldMoveListener() {
            @Override
            public Point onEnemyShouldMove(EnemyCandyBox caller, EnemyCandy enemyCandy) {
                // Every move request aims at (3,0), the start and finish cell.
                return new Point(3, 0);
            }
        });
        // The canvas is 40 by 10 pixels, ten per cell of the 4 by 1 board.
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888));
        Point zero = new Point(0, 0);
        box.draw(canvas, 150, 150, 10, zero, true);
        // 150 ms at a step time of 100 gives exactly one step.
        assertEquals(new Point(1, 0), box.getPosition());

        box.freeze(500);
        box.draw(canvas, 300, 450, 10, zero, true);
        box.draw(canvas, 150, 600, 10, zero, true);
        assertEquals(new Point(1, 0), box.getPosition());
        box.draw(canvas, 100, 700, 10, zero, true);
        box.draw(canvas, 50, 750, 10, zero, true);
        assertEquals(new Point(1, 0), box.getPosition());
        box.draw(canvas, 150, 900, 10, zero, true);
        assertEquals(new Point(2, 0), box.getPosition());
    }
}
