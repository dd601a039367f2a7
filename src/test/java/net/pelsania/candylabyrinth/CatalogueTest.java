/*
 * Checks the level catalogue that LevelManager serves, under Robolectric. It checks that the
 * database is copied into the app's databases folder on first use and that a stored result can
 * still be read after close. It checks the passed, perfect and open rules built on stored results,
 * and the link from a purchase to its levels. The last test runs AIOpponent's path-finding on a
 * small Level built by hand. Each test starts from Host.setUp, which drops LevelManager's
 * singleton, so getInstance builds from the fresh app folder of that test.
 */
package net.pelsania.candylabyrinth;

import android.content.Context;
import android.graphics.Point;

import net.pelsania.candylabyrinth.manager.AIOpponent;
import net.pelsania.candylabyrinth.manager.LevelManager;
import net.pelsania.candylabyrinth.manager.dataElement.Level;
import net.pelsania.candylabyrinth.manager.dataElement.LevelGroup;
import net.pelsania.candylabyrinth.manager.dataElement.LevelInfo;
import net.pelsania.candylabyrinth.manager.dataElement.LevelStat;
import net.pelsania.candylabyrinth.manager.dataElement.Purchase;
import net.pelsania.candylabyrinth.manager.dataElement.level.Component;
import net.pelsania.candylabyrinth.manager.dataElement.level.ImageComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Progress that persists, and the catalogue rules the screens rest on: passed, perfect, open and sold levels, and the enemies' path. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * The Robolectric application, set again before each test; LevelManager and AIOpponent both
     * take it.
     */
    private Context context;

    @Before
    public void setUp() {
        // Must run before any getInstance call: it clears singletons left by an earlier test,
        // whose app folder no longer exists.
        Host.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void catalogueIsCopiedOnFirstRunAndResultsSurviveARestart() {
        // The copied catalogue sits in databases beside the files folder; checking it is absent
        // first proves that getInstance created it.
        File copy = new File(context.getFilesDir().getParentFile(), "databases/labirynth.db");
        assertFalse(copy.exists());
        LevelManager levels = LevelManager.getInstance(context);
        assertTrue(copy.exists());
        // The shipped catalogue holds 15 groups and 9 level infos; these counts change if the
        // bundled database does.
        assertEquals(15, levels.getLevelGroups().size());
        assertEquals(9, levels.getLevelInfos().size());
        // LevelStat takes the best time first, then the candies taken, as the getters read back
        // below show.
        levels.setLevelStat(levels.getLevelInfo(1), new LevelStat(4200, 2));
        // The reads after close check that the 4200 and 2 are still there once the manager has
        // been closed.
        levels.close();

        LevelInfo reloaded = LevelManager.getInstance(context).getLevelInfo(1);
        assertEquals(4200, reloaded.getLevelStat().getBestTime());
        assertEquals(2, reloaded.getLevelStat().getTakenCandies());
        // Level 2 opens because level 1 now has a result, the rule checked in
        // levelOpensOnceThePreviousHasAResult.
        assertTrue(LevelManager.getInstance(context).getLevelInfo(2).isLevelAvailable());
    }

    @Test
    public void groupIsPassedWithAResultForEachLevelAndPerfectWithThreeCandiesEach() {
        List<LevelGroup> groups = LevelManager.getInstance(context).getLevelGroups();
        LevelGroup group = groups.get(0);
        // Group 15 has no results at all, so it is neither passed nor perfect.
        assertFalse(groups.get(14).isPassed());
        assertFalse(groups.get(14).isPerfect());

        // Two levels with three candies each still leave the third level without a result, so the
        // group is neither passed nor perfect.
        group.getLevels().get(0).setLevelStat(new LevelStat(1000, 3));
        group.getLevels().get(1).setLevelStat(new LevelStat(1000, 3));
        assertFalse(group.isPassed());
        assertFalse(group.isPerfect());

        // A result with 0 candies is enough for passed but not for perfect.
        group.getLevels().get(2).setLevelStat(new LevelStat(1000, 0));
        assertTrue(group.isPassed());
        assertFalse(group.isPerfect());

        // Replacing it with 3 candies gives each level three, so the group becomes perfect; the
        // time of 900 plays no part.
        group.getLevels().get(2).setLevelStat(new LevelStat(900, 3));
        assertTrue(group.isPerfect());
    }

    @Test
    public void levelOpensOnceThePreviousHasAResult() {
        LevelManager levels = LevelManager.getInstance(context);
        // Level 1 is open with no result anywhere; level 4 stays shut while level 3 has none.
        assertTrue(levels.getLevelInfo(1).isLevelAvailable());
        assertFalse(levels.getLevelInfo(4).isLevelAvailable());
        // Setting the stat on the LevelInfo itself, not through the manager, is enough to open the
        // next level.
        levels.getLevelInfo(3).setLevelStat(new LevelStat(5000, 0));
        assertTrue(levels.getLevelInfo(4).isLevelAvailable());
        // The previous-level link is the very object the manager returns, so a stat set on one
        // shows through the other.
        assertSame(levels.getLevelInfo(3), levels.getLevelInfo(4).getPreviousLevel());
    }

    @Test
    public void purchaseListsTheLevelsItsRowsName() {
        LevelManager levels = LevelManager.getInstance(context);
        // The first purchase is the frog pack, which lists three levels.
        Purchase purchase = levels.getPurchases().get(0);
        assertEquals("net.pelsania.candylabyrinth.levels.frog", purchase.getSku());
        assertEquals(3, purchase.getLevels().size());
        // Levels 7 to 9 all sit in group 3 and map back to that same purchase object.
        for (int n = 7; n <= 9; n++) {
            assertSame(purchase, levels.getPurchaseForLevel(levels.getLevelInfo(n)));
            assertEquals(3, levels.getLevelInfo(n).getLevelGroup().getGroupNumber());
        }
        // Level 6 belongs to no purchase, so the lookup gives null.
        assertNull(levels.getPurchaseForLevel(levels.getLevelInfo(6)));
    }

    /**
     * Builds a blocked image component covering width by height cells from (x, y); the path test
     * relies on its cells being impassable once makeMap runs.
     */
    private static ImageComponent wall(int x, int y, int width, int height) {
        ImageComponent wall = new ImageComponent();
        wall.setPosition(new Point(x, y));
        wall.setSize(new Point(width, height));
        wall.setBlocked(true);
        return wall;
    }

    @Test
    public void enemyStepsAlongTheShortestPathAroundWalls() {
        // 5x3 board; a wall at x=2 leaves only row 2 open, so from (1,0) to (4,0) the way goes down first.
        Level level = new Level();
        level.setSize(new Point(5, 3));
        Component start = new Component();
        start.setPosition(new Point(0, 0));
        level.setStart(start);
        ImageComponent finish = new ImageComponent();
        finish.setPosition(new Point(4, 2));
        level.setFinish(finish);
        level.addWall(wall(2, 0, 1, 2));
        // makeMap runs after every part is placed; the second call, after another wall is added,
        // shows that the map is rebuilt from the current walls.
        level.makeMap();

        // The last argument is the enemy's start cell; move then takes the current cell and the
        // target and returns the next cell.
        AIOpponent ai = new AIOpponent(context, level, new Point(0, 0));
        // From (1,0), the wall cells (2,0) and (2,1) leave row 2 as the only way across, so the
        // first step is down to (1,1).
        assertEquals(new Point(1, 1), ai.move(new Point(1, 0), new Point(4, 0)));
        // From (0,2) the shortest way runs right along row 2, so the step is (1,2).
        assertEquals(new Point(1, 2), ai.move(new Point(0, 2), new Point(4, 0)));
        // From a cell next to the target, the step is the target itself.
        assertEquals(new Point(3, 0), ai.move(new Point(3, 1), new Point(3, 0)));
        // Already on the target there is no step, so move gives null.
        assertNull(ai.move(new Point(4, 0), new Point(4, 0)));

        // A wall at (2,2) closes row 2, the last gap, so (4,0) cannot be reached and move gives
        // null.
        level.addWall(wall(2, 2, 1, 1));
        level.makeMap();
        assertNull(new AIOpponent(context, level, new Point(0, 0)).move(new Point(0, 0), new Point(4, 0)));
    }
}
