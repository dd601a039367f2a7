/*
 * Robolectric checks of LevelSelectActivity. Level stats or store purchases are set up first, then
 * the activity is started and given time to draw. Each group's buttons are found by their place in
 * the ViewPager, and their looks are compared by the resource id each drawable was created from.
 * Clicks are judged by the next activity Robolectric recorded as started, or by a shake animation
 * when nothing opens.
 */
package net.pelsania.candylabyrinth;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import net.pelsania.candylabyrinth.activities.GameActivity;
import net.pelsania.candylabyrinth.activities.IntroActivity;
import net.pelsania.candylabyrinth.activities.LevelSelectActivity;
import net.pelsania.candylabyrinth.manager.LevelManager;
import net.pelsania.candylabyrinth.manager.dataElement.LevelStat;
import net.pelsania.candylabyrinth.utils.billing.IabHelper;
import net.pelsania.candylabyrinth.utils.billing.IabResult;
import net.pelsania.candylabyrinth.utils.billing.Inventory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The level select pages and the purchases behind the dollar. */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectTest {
    /**
     * LevelManager singleton; stats written to it before the activity starts decide what the pages
     * show.
     */
    private LevelManager levels;

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Before
    public void setUp() {
        Host.setUp();
        levels = LevelManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Finds group index on its ViewPager page. Each page holds five groups: the first three sit in
     * row 0 at children 0 to 2, and the fourth and fifth sit in row 1 at children 1 and 3.
     * Example: index 8 gives page 1, 8 % 5 = 3, row 1, child 1.
     */
    private static View group(LevelSelectActivity select, int index) {
        ViewPager pager = select.findViewById(R.id.viewPager);
        ViewGroup page = (ViewGroup) ((ViewGroup) pager.getChildAt(index / 5)).getChildAt(0);
        ViewGroup row = (ViewGroup) page.getChildAt(index % 5 < 3 ? 0 : 1);
        return index % 5 < 3 ? row.getChildAt(index % 5) : row.getChildAt(index % 5 == 3 ? 1 : 3);
    }

    /**
     * For slot n from 0 to 2, returns the ids of the level button, the image over it and its candy
     * layout, in that order.
     */
    private static int[] slot(int n) {
        return new int[] {new int[] {R.id.number_level1, R.id.number_level2, R.id.number_level3}[n],
                new int[] {R.id.number_level1_bg, R.id.number_level2_bg, R.id.number_level3_bg}[n],
                new int[] {R.id.candy_layout1, R.id.candy_layout2, R.id.candy_layout3}[n]};
    }

    /**
     * Unwraps the button's DrawableWrapper background and returns the resource id of the drawable
     * inside.
     */
    private static int background(View button) {
        return shadowOf(((android.graphics.drawable.DrawableWrapper) button.getBackground()).getDrawable()).getCreatedFromResId();
    }

    /**
     * Yields 0 for an image view that has no drawable, so an empty slot compares unequal to any
     * resource.
     */
    private static int image(View view) {
        ImageView image = (ImageView) view;
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Level 1 has 3 candies and level 2 has 1, so the bear group shows a green first button with
     * candy_3 and an active second button with candy_1. The fox group is locked and the frog group
     * is sold. Clicking a locked level shakes the group, the fourth group's first button opens
     * IntroActivity, and level 3 opens the game after a loading image.
     */
    @Test
    public void pageShowsEachLevelsStateAndOpensOrShakes() {
        levels.setLevelStat(levels.getLevelInfo(1), new LevelStat(9000, 3));
        levels.setLevelStat(levels.getLevelInfo(2), new LevelStat(9000, 1));
        LevelSelectActivity select = Host.start(LevelSelectActivity.class, null);
        Host.play(select, 100);

        View bear = group(select, 0);
        Button first = bear.findViewById(slot(0)[0]);
        assertEquals("1", first.getText().toString());
        assertEquals(R.drawable.button_circle_green_bg, background(first));
        assertEquals(R.drawable.candy_3, image(bear.findViewById(slot(0)[2]).findViewById(R.id.image_candies)));
        Button second = bear.findViewById(slot(1)[0]);
        assertEquals(R.drawable.button_circle_active_bg, background(second));
        assertEquals(R.drawable.candy_1, image(bear.findViewById(slot(1)[2]).findViewById(R.id.image_candies)));
        Button third = bear.findViewById(slot(2)[0]);
        assertEquals("3", third.getText().toString());

        View fox = group(select, 1);
        assertEquals(R.drawable.lock, image(fox.findViewById(slot(0)[1])));
        assertEquals(R.drawable.button_circle_inactive_bg, background(fox.findViewById(slot(0)[0])));
        View frog = group(select, 2);
        assertEquals(R.drawable.dollar, image(frog.findViewById(slot(0)[1])));
        assertEquals(R.drawable.button_circle_dollar_bg, background(frog.findViewById(slot(0)[0])));

        fox.findViewById(slot(0)[0]).performClick();
        assertNotNull(fox.getAnimation());
        // A locked level starts no activity.
        assertNull(shadowOf(select).getNextStartedActivity());

        group(select, 3).findViewById(slot(0)[0]).performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

        third.performClick();
        // The game is started only after this wait, while the loading image shows.
        Host.play(select, 1600);
        assertEquals(View.VISIBLE, select.findViewById(R.id.loadingImage).getVisibility());
        Intent game = shadowOf(select).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(3, game.getIntExtra("levelNum", 0));
    }

    /**
     * Clicking a sold level keeps the dollar and leaves its purchase unowned. An inventory that
     * owns the frog SKU then marks the purchase as bought, removes the dollar and shows the
     * inactive background, the same look the locked fox group has.
     */
    @Test
    public void soldLevelsStayBehindTheDollarUntilTheirSkuIsOwned() {
        LevelSelectActivity select = Host.start(LevelSelectActivity.class, null);
        Host.play(select, 100);
        View sold = group(select, 2).findViewById(slot(0)[0]);
        sold.performClick();
        assertEquals(R.drawable.dollar, image(group(select, 2).findViewById(slot(0)[1])));
        assertTrue(levels.getPurchases().get(0).getSku().length() > 0);
        assertFalse(levels.getPurchases().get(0).isPurchased());

        // A test-only inventory that owns the SKU, as the store would answer after a purchase.
        select.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "owned"), new Inventory() {
            @Override
            public boolean hasPurchase(String sku) {
                // Only this SKU counts as owned, so the first purchase must carry it for the frog
                // group to open.
                return sku.equals("net.pelsania.candylabyrinth.levels.frog");
            }
        });
        Host.play(select, 100);
        assertTrue(levels.getPurchases().get(0).isPurchased());
        View frog = group(select, 2);
        assertNotEquals(R.drawable.dollar, image(frog.findViewById(slot(0)[1])));
        assertEquals(R.drawable.button_circle_inactive_bg, background(frog.findViewById(slot(0)[0])));
    }
}
