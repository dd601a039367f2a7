/*
 * Shows the level-selection screen as a three-page pager of level fragments and connects it to
 * in-app billing. onCreate starts two looping decorative animations and begins billing setup; a
 * successful setup triggers an inventory query whose results mark matching purchases as bought in
 * the list held by LevelManager, then refresh the pages. Fragments ask for a purchase through
 * onMakePurchase, and onActivityResult must forward results to the helper so that flow can finish
 * in onIabPurchaseFinished. A tap on a playable level calls startLoadingFadeIn, which opens
 * GameActivity when the fade ends. The pager is built on the first onResume, and every later
 * resume rebuilds all pages.
 */
package net.pelsania.candylabyrinth.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import net.pelsania.candylabyrinth.R;
import net.pelsania.candylabyrinth.fragments.LevelSelectFragment;
import net.pelsania.candylabyrinth.manager.LevelManager;
import net.pelsania.candylabyrinth.manager.dataElement.LevelInfo;
import net.pelsania.candylabyrinth.utils.billing.IabHelper;
import net.pelsania.candylabyrinth.utils.billing.IabResult;
import net.pelsania.candylabyrinth.utils.billing.Inventory;
import net.pelsania.candylabyrinth.utils.billing.Purchase;

/**
 * Implements the billing listeners and the fragment purchase listener so that the helper and all
 * three pages call back into this one instance.
 */
public class LevelSelectActivity extends BaseFragmentActivity implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener, LevelSelectFragment.OnMakePurchaseListener {
    private ViewPager mViewPager;
    private ImageView animalsGlow;
    private RelativeLayout animalsLayout;
    private ImageView loadingImage;
    private ImageButton prevButton;
    private ImageButton nextButton;
    /**
     * Stays null when the IabHelper constructor throws, and is reset to null in onDestroy after
     * dispose.
     */
    IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_level_select);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);
        prevButton = (ImageButton) findViewById(R.id.prevButton);
        nextButton = (ImageButton) findViewById(R.id.nextButton);
        animalsGlow = (ImageView) findViewById(R.id.animalsGlow);
        animalsLayout = (RelativeLayout) findViewById(R.id.animalsLayout);

        // The glow fades between 0.8 and 0.2 alpha in 1500 ms and then reverses, so one full pulse
        // takes 3 s and repeats forever.
        AlphaAnimation fadeAnim = new AlphaAnimation(0.8f, 0.2f);
        fadeAnim.setDuration(1500);
        fadeAnim.setRepeatMode(Animation.REVERSE);
        fadeAnim.setRepeatCount(Animation.INFINITE);
        animalsGlow.startAnimation(fadeAnim);

        // Shrinks the layout to 90% around its centre and back with the same 1500 ms half-cycle as
        // the glow, so both pulse in step.
        ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(1500);
        scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnim.setRepeatMode(Animation.REVERSE);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        animalsLayout.startAnimation(scaleAnim);

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Any exception while constructing the helper or starting setup shows a toast and leaves
        // billing off, while level selection keeps working.
        try {
            mHelper = new IabHelper(this, base64EncodedPublicKey);
            mHelper.startSetup(this);
        } catch (Exception ex) {
            Toast.makeText(this, R.string.google_play_billing_not_supported, Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // Only a successful setup queries the inventory; otherwise the purchase flags are left as
        // they are.
        if (result.isSuccess()) {
            try {
                mHelper.queryInventoryAsync(this);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        List<net.pelsania.candylabyrinth.manager.dataElement.Purchase> purchases = LevelManager.getInstance(this).getPurchases();
        // Sets the flag on every entry whose SKU equals the bought one. The pages are not rebuilt
        // here, so the change shows on the next adapter refresh, such as the one onResume
        // performs.
        if (result.isSuccess() && info != null) {
            for (net.pelsania.candylabyrinth.manager.dataElement.Purchase purchase : purchases) {
                if (purchase.getSku().equals(info.getSku())) {
                    purchase.setPurchased(true);
                }
            }
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        if (result.isSuccess() && inventory != null) {
            List<net.pelsania.candylabyrinth.manager.dataElement.Purchase> purchases = LevelManager.getInstance(this).getPurchases();
            for (net.pelsania.candylabyrinth.manager.dataElement.Purchase purchase : purchases) {
                // Flags are only ever set to true here, never cleared, so an SKU missing from the
                // inventory keeps its current flag.
                if (inventory.hasPurchase(purchase.getSku())) {
                    purchase.setPurchased(true);
                }
            }
            // The adapter is still null if the query ends before the first onResume; initViewPager
            // then builds the pages with the flags already set.
            if (mViewPager.getAdapter() != null) mViewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a game, this clears the loading overlay that the fill-after fade left
        // opaque, and shows the next button that startLoadingFadeIn hid.
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        // The first resume creates the pages; later resumes call the adapter's
        // notifyDataSetChanged, which rebuilds every fragment so new results and unlocks appear.
        if (mViewPager.getAdapter() == null) initViewPager();
        else mViewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    /**
     * Creates three fragments, and each one gets its page index under "mNumberOfFragment". The
     * fragment multiplies that index by five to pick its level groups, so page 1 shows groups 5 to
     * 9.
     */
    private void initViewPager() {
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        ArrayList<LevelSelectFragment> fragments = new ArrayList<LevelSelectFragment>();
        for (int i = 0; i < 3; i++) {
            LevelSelectFragment levelPage = new LevelSelectFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("mNumberOfFragment", i);
            levelPage.setArguments(bundle);
            levelPage.setOnMakePurchaseListener(this);
            fragments.add(levelPage);
        }
        // With three pages, a limit of 2 keeps every page's fragment attached whichever page is
        // shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new LevelPagerAdapter(getSupportFragmentManager(), fragments));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Index 2 is the last page, so the next button is hidden there.
                nextButton.setVisibility(i == 2 ? View.INVISIBLE : View.VISIBLE);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void prevPressed(View v) {
        int currentItem = mViewPager.getCurrentItem();
        // On the first page Back is not a page change, so the screen is closed instead.
        if (currentItem != 0) {
            currentItem--;
            mViewPager.setCurrentItem(currentItem, true);
        } else {
            finish();
        }
    }

    public void nextPressed(View v) {
        int currentItem = mViewPager.getCurrentItem();
        // Advances only while the index is below the pager's child view count minus one; with all
        // three pages attached, that stops at index 2.
        if (currentItem < mViewPager.getChildCount() - 1) {
            currentItem++;
            mViewPager.setCurrentItem(currentItem, true);
        }
    }

    public void animalsPressed(View v) {
        finish();
    }

    AlphaAnimation animationFadeIn;

    /**
     * Called by a fragment when a playable level is tapped. It fades the loading overlay from 0 to
     * 1 over ANIMATION_DURATION (1400 ms), the same length as the fragment's slide-out, and
     * fill-after keeps the overlay opaque until onResume clears it.
     */
    public void startLoadingFadeIn(final LevelInfo level) {
        nextButton.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
        animationFadeIn.setDuration(LevelSelectFragment.ANIMATION_DURATION);
        animationFadeIn.setFillAfter(true);
        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The game is opened only when the fade has finished, and the chosen level number
                // is passed as the "levelNum" extra.
                Intent i = new Intent(LevelSelectActivity.this, GameActivity.class);
                i.putExtra("levelNum", level.getLevelNumber());
                startActivity(i);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loadingImage.startAnimation(animationFadeIn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the helper finish a purchase flow started with request code 1001 and deliver the
        // result to onIabPurchaseFinished.
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMakePurchase(net.pelsania.candylabyrinth.manager.dataElement.Purchase purchase) {
        try {
            // 1001 is the request code the helper matches when the result comes back through
            // onActivityResult; any throwable from launching is printed and the tap does nothing
            // more.
            mHelper.launchPurchaseFlow(this, purchase.getSku(), 1001, this);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Serves a fixed list of fragment instances, so each page keeps the purchase listener set in
     * initViewPager.
     */
    class LevelPagerAdapter extends FragmentPagerAdapter {
        private List<LevelSelectFragment> fragments;

        public LevelPagerAdapter(FragmentManager fm, List<LevelSelectFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // FragmentPagerAdapter does not recreate fragments it already holds, so each page's
            // buildLayout is called to redraw its buttons from the current level and purchase
            // data.
            super.notifyDataSetChanged();
            for (LevelSelectFragment fragment : this.fragments) {
                fragment.buildLayout();
            }
        }

    }


}
