/*
 * Builds one page of the level selector. Page n shows level groups 5n to 5n+4, with three groups
 * in the top row and two centred in the bottom row. Each group has up to three level buttons
 * styled from purchase, availability and stats data held by LevelManager. onClick sends taps on
 * unpaid levels to the OnMakePurchaseListener and starts playable levels by sliding both rows out
 * while LevelSelectActivity fades in its loading overlay. It shakes locked levels and opens the
 * intro with "coming_soon" for buttons without a level. The adapter calls buildLayout again to
 * redraw after purchases or play, and onResume undoes the slide-out.
 */
package net.pelsania.candylabyrinth.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.List;

import net.pelsania.candylabyrinth.R;
import net.pelsania.candylabyrinth.activities.IntroActivity;
import net.pelsania.candylabyrinth.activities.LevelSelectActivity;
import net.pelsania.candylabyrinth.manager.LevelManager;
import net.pelsania.candylabyrinth.manager.dataElement.LevelGroup;
import net.pelsania.candylabyrinth.manager.dataElement.LevelInfo;
import net.pelsania.candylabyrinth.manager.dataElement.LevelStat;
import net.pelsania.candylabyrinth.manager.dataElement.Purchase;
import net.pelsania.candylabyrinth.widget.SAutoBgButton;

public class LevelSelectFragment extends Fragment implements View.OnClickListener {
    /**
     * Three pages of five groups cover group indexes 0 to 14.
     */
    private static final int LEVEL_GROUP_PER_PAGE = 5;


    /**
     * LevelSelectActivity uses the same duration for its loading fade, so the slide-out and the
     * fade end together.
     */
    public static final int ANIMATION_DURATION = 1400;


    private int mNumberOfFragment = 0;
    private LayoutInflater mInflater;

    private LinearLayout topLinearLayout;
    private LinearLayout bottomLinearLayout;
    /**
     * An inclusive range computed in onActivityCreated; for page 2 it is 10 to 14.
     */
    private int firstGroup = 0;
    private int lastGroup = 0;
    private OnMakePurchaseListener onMakePurchaseListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_level_select, container, false);
        mNumberOfFragment = getArguments().getInt("mNumberOfFragment");

        topLinearLayout = (LinearLayout) view.findViewById(R.id.topLinearLayout);
        bottomLinearLayout = (LinearLayout) view.findViewById(R.id.bottomLinearLayout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // buildLayout inflates containers with this inflater, so it has to run after
        // onActivityCreated.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        firstGroup = mNumberOfFragment * LEVEL_GROUP_PER_PAGE;
        lastGroup = LEVEL_GROUP_PER_PAGE - 1 + mNumberOfFragment * LEVEL_GROUP_PER_PAGE;
        buildLayout();
    }

    public void buildLayout() {
        try {
            // Clears the rows first, so a repeated call replaces the groups instead of appending a
            // second copy.
            topLinearLayout.removeAllViews();
            bottomLinearLayout.removeAllViews();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        List<LevelGroup> levelGroups = LevelManager
                .getInstance(getActivity()).getLevelGroups();
        for (int i = firstGroup; i <= lastGroup; i++) {
            // The group list must hold at least lastGroup + 1 entries for this page.
            LevelGroup curLevelGroup = levelGroups.get(i);

            LinearLayout animalView = (LinearLayout) mInflater.inflate(
                    R.layout.view_level_container, null);
            // onClick finds this container again through findViewWithTag with the group, so it can
            // shake it.
            animalView.setTag(curLevelGroup);
            ImageView image = (ImageView) animalView
                    .findViewById(R.id.animalImage);
            ImageView perfectImage = (ImageView) animalView
                    .findViewById(R.id.perfect);
            try {
                Drawable animal = curLevelGroup.getAnimal(getActivity());
                image.setImageDrawable(animal);
            } catch (IOException e) {
                e.printStackTrace();
            }
            perfectImage.setVisibility(curLevelGroup.isPerfect() ? View.VISIBLE
                    : View.INVISIBLE);
            // If the group has no levels, level stays null. initLevel then sets a null tag and the
            // click listener before it throws at getLevelStat, and a tap on that button opens the
            // "coming soon" intro. If a group has one or two levels, get(j) throws first, so the
            // remaining buttons get no listener. Both exceptions are swallowed.
            for (int j = 0; j < 3; j++) {
                LevelInfo curLevelInfo = null;
                try {
                    if (curLevelGroup.getLevels().size() > 0)
                        curLevelInfo = curLevelGroup.getLevels().get(j);
                    initLevel(curLevelGroup, curLevelInfo, animalView, j);
                } catch (Exception e) {
                }
            }


            // the first three groups go to the top row, the remaining two to the bottom row
            if (i <= firstGroup + 2) {
                // Three groups of weight 0.33 fill the top row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT, 0.33f);

                animalView.setLayoutParams(params);

                topLinearLayout.addView(animalView);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT, 0.33f);
                animalView.setGravity(Gravity.CENTER);
                animalView.setLayoutParams(params);
                View v = new View(getActivity());
                LinearLayout.LayoutParams params_left = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT, i == firstGroup + 3 ? 0.15f : 0.04f);
                bottomLinearLayout.addView(v, params_left);
                bottomLinearLayout.addView(animalView);
                if (i == firstGroup + 4) {
                    View v1 = new View(getActivity());
                    LinearLayout.LayoutParams params_right = new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.MATCH_PARENT, 0.15f);
                    bottomLinearLayout.addView(v1, params_right);
                }


            }

        }

    }

    /**
     * LevelSelectActivity registers itself here before the page is shown; onClick uses it for
     * unpaid levels.
     */
    public void setOnMakePurchaseListener(OnMakePurchaseListener listener) {
        onMakePurchaseListener = listener;
    }

    /**
     * buttonIndex 0 to 2 selects the button, candy layout and background of that slot.
     */
    private void initLevel(LevelGroup levelGroup, LevelInfo level,
                           View animalView, int buttonIndex) {
        SAutoBgButton levelButton = null;
        LinearLayout candyLayout = null;
        ImageView levelBg = null;
        if (buttonIndex == 0)
            levelButton = (SAutoBgButton) animalView
                    .findViewById(R.id.number_level1);
        if (buttonIndex == 1)
            levelButton = (SAutoBgButton) animalView
                    .findViewById(R.id.number_level2);
        if (buttonIndex == 2)
            levelButton = (SAutoBgButton) animalView
                    .findViewById(R.id.number_level3);
        if (buttonIndex == 0)
            candyLayout = (LinearLayout) animalView
                    .findViewById(R.id.candy_layout1);
        if (buttonIndex == 1)
            candyLayout = (LinearLayout) animalView
                    .findViewById(R.id.candy_layout2);
        if (buttonIndex == 2)
            candyLayout = (LinearLayout) animalView
                    .findViewById(R.id.candy_layout3);

        if (buttonIndex == 0)
            levelBg = (ImageView) animalView
                    .findViewById(R.id.number_level1_bg);
        if (buttonIndex == 1)
            levelBg = (ImageView) animalView
                    .findViewById(R.id.number_level2_bg);
        if (buttonIndex == 2)
            levelBg = (ImageView) animalView
                    .findViewById(R.id.number_level3_bg);
        // The tag is the level that onClick reads back, and it is null when the group has no
        // levels.
        levelButton.setTag(level);
        levelButton.setOnClickListener(this);
        LevelStat levelStat = level.getLevelStat();

        Purchase purchase = LevelManager.getInstance(getActivity()).getPurchaseForLevel(level);
        // An unpaid purchase overrides everything else: the slot shows the dollar look with no
        // number and returns before the lock and stats styling.
        if (purchase != null && !purchase.isPurchased()) {
            levelBg.setImageResource(R.drawable.dollar);
            levelButton
                    .setBackgroundResource(R.drawable.button_circle_dollar_bg);
            levelButton.setText("");
            return;
        }

        if (!level.isLevelAvailable()) {
            levelBg.setImageResource(R.drawable.lock);
            levelButton
                    .setBackgroundResource(R.drawable.button_circle_inactive_bg);
            levelButton.setText("");
        } else {
            levelBg.setImageDrawable(null);
            levelButton.setText(Integer.toString(level.getLevelNumber()));
            levelButton
                    .setBackgroundResource(R.drawable.button_circle_active_bg);
        }
        if (levelStat != null) {
            // A perfect level replaces the active or locked background with the green one.
            if (levelStat.isLevelPerfect())
                levelButton.setBackgroundResource(R.drawable.button_circle_green_bg);
            ImageView candiesImage = (ImageView) candyLayout
                    .findViewById(R.id.image_candies);
            // A count of 0 removes the padding and centres the number, since no candy image is
            // shown. Counts 1 to 3 pick the matching candy image, and any other value leaves the
            // image unchanged.
            if (levelStat.getTakenCandies() == 0) {
                levelButton.setPadding(0, 0, 0, 0);
                levelButton.setGravity(Gravity.CENTER);
            } else if (levelStat.getTakenCandies() == 1)
                candiesImage.setImageResource(R.drawable.candy_1);
            else if (levelStat.getTakenCandies() == 2)
                candiesImage.setImageResource(R.drawable.candy_2);
            else if (levelStat.getTakenCandies() == 3)
                candiesImage.setImageResource(R.drawable.candy_3);
        } else {
            // A level with no stats gets the same centred, unpadded look as zero candies.
            levelButton.setPadding(0, 0, 0, 0);
            levelButton.setGravity(Gravity.CENTER);
        }
    }

    private void startExitAnimation(LevelInfo level) {
        // The top row slides right by its own width and the bottom row slides left. Both bounce
        // over 1400 ms and stay off-screen through fill-after until onResume clears them.
        Animation animationRight = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animationRight.setDuration(ANIMATION_DURATION);
        animationRight.setFillAfter(true);
        animationRight.setInterpolator(new BounceInterpolator());

        topLinearLayout.startAnimation(animationRight);

        Animation animationLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animationLeft.setDuration(ANIMATION_DURATION);
        animationLeft.setFillAfter(true);
        animationLeft.setInterpolator(new BounceInterpolator());
        bottomLinearLayout.startAnimation(animationLeft);
        // The loading fade starts at the same moment as the slide, and GameActivity is opened when
        // that fade ends.
        LevelSelectActivity activity = (LevelSelectActivity) getActivity();
        activity.startLoadingFadeIn(level);
    }

    @Override
    public void onClick(View v) {
        LevelInfo levelInfo = (LevelInfo) v.getTag();
        // A null tag comes from a group without levels, and the tap shows the "coming_soon" intro
        // video.
        if (levelInfo == null) {
            Intent i = new Intent(getActivity(), IntroActivity.class);
            i.putExtra("video", "coming_soon");
            startActivity(i);
        } else {
            Purchase purchase = LevelManager.getInstance(getActivity()).getPurchaseForLevel(levelInfo);
            // Checks purchase before availability, so an unpaid level starts the billing flow even
            // when it is unlocked.
            if (purchase != null && !purchase.isPurchased()) {
                onMakePurchaseListener.onMakePurchase(purchase);
            } else {
                if (levelInfo.isLevelAvailable()) {
                    startExitAnimation(levelInfo);

                } else {
                    Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_shake);
                    // Finds the tapped level's group container by the group tag set in
                    // buildLayout, so the whole group shakes.
                    View animalView = getView().findViewWithTag(levelInfo.getLevelGroup());
                    animalView.startAnimation(shake);
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings back rows that the fill-after slide-out left off-screen, for example after
        // returning from a game.
        topLinearLayout.clearAnimation();
        bottomLinearLayout.clearAnimation();
    }

    /**
     * Implemented by LevelSelectActivity to launch the billing flow for the given purchase's SKU.
     */
    public static interface OnMakePurchaseListener {
        void onMakePurchase(Purchase info);
    }
}
