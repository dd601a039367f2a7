/*
 * Runs one labyrinth level on screen: it dresses the layout with the level group's artwork, plays
 * a three-step countdown and then starts the canvas, turns tilt-sensor directions into character
 * moves, and reacts to the canvas's events for candies, help, time, failure and completion. The
 * `level` field holds the Level currently bound to the canvas. Each retry path calls resetLevel,
 * which swaps in a freshly loaded Level and rebinds the per-level listeners, and then
 * startCountdown, which ends by starting the canvas. A finished level may store a better stat
 * before handing off to HappyScreenActivity. Sensor input is live only between onResume and
 * onPause.
 */
package net.pelsania.candylabyrinth.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;

import net.pelsania.candylabyrinth.R;
import net.pelsania.candylabyrinth.manager.AccelerateSensorManager;
import net.pelsania.candylabyrinth.manager.LevelManager;
import net.pelsania.candylabyrinth.manager.SoundManager;
import net.pelsania.candylabyrinth.manager.dataElement.Level;
import net.pelsania.candylabyrinth.manager.dataElement.LevelInfo;
import net.pelsania.candylabyrinth.manager.dataElement.LevelStat;
import net.pelsania.candylabyrinth.manager.dataElement.level.ImageComponent;
import net.pelsania.candylabyrinth.ui.dialog.ConfirmDialog;
import net.pelsania.candylabyrinth.ui.dialog.EndGameDialog;
import net.pelsania.candylabyrinth.ui.view.LabyrinthCanvas;
import net.pelsania.candylabyrinth.ui.view.SpotlightView;
import net.pelsania.candylabyrinth.ui.view.core.RenderActivity;
import net.pelsania.candylabyrinth.ui.view.element.CandyBox;
import net.pelsania.candylabyrinth.ui.view.element.GoodCandyBox;
import net.pelsania.candylabyrinth.widget.ClockView;

/**
 * Allows calls above the minimum API level to pass lint; the ViewPropertyAnimator calls in
 * createSpotlightAnimation (withLayer, withEndAction) are reached only on Jelly Bean or later
 * because onCreate checks SDK_INT first.
 */
@SuppressLint ("NewApi")
public class GameActivity extends RenderActivity implements AccelerateSensorManager.AccelerateSensorListener, LabyrinthCanvas.OnRemainingHelpChangedListener
{
    // Delay in ms between the starts of the countdown views. View i begins its scale-in at i *
    // 550, so at 0, 550 and 1100 ms. Each view scales in for 200 ms, waits 350 ms and slides out,
    // so view 0 starts sliding at 550 ms, just as view 1 starts appearing.
    private static final int COUNTDOWN_DURATION = 550;

    RelativeLayout root;

    LabyrinthCanvas labyrinthCanvas;
    ImageView       animal;
    ImageView       menuBtn;
    ImageView       retryBtn;
    ImageSwitcher   candyImage;
    ImageView       borderLeft;
    ImageView       borderRight;
    ImageView       borderTop;
    ImageView       fadeImage;

    RelativeLayout  controlContainer;
    ImageView       helpActivate;
    TextView        helpCountText;
    ImageView       helpImageThunder;
    ClockView       clock;

    RelativeLayout countdownContainer;

    Level           level;

    LevelInfo       levelInfo;
    // Makes the ticking sound play only once per attempt; it is cleared again in resetLevel.
    boolean remainingTimeIsUnder5Sec = false;


    // Views are looked up and listeners registered before the closing resetLevel call loads the
    // first Level. The countdown is posted for later, so it runs only after onCreate has returned
    // and a level is bound.
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_game);
        labyrinthCanvas = (LabyrinthCanvas) findViewById (R.id.labyrinthCanvas);
        root = (RelativeLayout) findViewById (R.id.rootLayout);

        animal = (ImageView) findViewById (R.id.animalImage);
        menuBtn = (ImageView) findViewById (R.id.btn_menu);
        retryBtn = (ImageView) findViewById (R.id.btn_retry);
        candyImage = (ImageSwitcher) findViewById (R.id.img_candy);

        borderLeft = (ImageView) findViewById (R.id.iw_border_left);
        borderRight = (ImageView) findViewById (R.id.iw_border_right);
        borderTop = (ImageView) findViewById (R.id.iw_border_top);
        fadeImage = (ImageView) findViewById (R.id.fadeImage);

        controlContainer = (RelativeLayout) findViewById (R.id.control_container);
        helpActivate = (ImageView) findViewById (R.id.btn_help_activate);
        helpCountText = (TextView) findViewById (R.id.text_help_count);
        helpImageThunder = (ImageView) findViewById (R.id.image_help_thunder);

        clock = (ClockView) findViewById (R.id.clockView_levelTime);
        labyrinthCanvas.setPlaceholder (findViewById (R.id.view_labyrinthCanvas_place_holder));
        countdownContainer = (RelativeLayout) findViewById (R.id.countdownContainer);

        // Keeps the screen from timing out, since play is driven by the accelerometer rather than
        // by touches that would reset the timeout.
        getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        addRenderable (labyrinthCanvas);

        // The level number comes from the "levelNum" intent extra and defaults to 1 when the extra
        // is absent.
        levelInfo = LevelManager.getInstance (this).getLevelInfo (getIntent ().getIntExtra ("levelNum", 1));

        // Each artwork load has its own try block, so an IOException for one image leaves only
        // that view without artwork while the rest still load.
        try
        {
            animal.setImageDrawable (levelInfo.getLevelGroup ().getAnimal (this));
        }
        catch (IOException e)
        {
            e.printStackTrace ();
        }

        try
        {
            root.setBackgroundDrawable (levelInfo.getLevelGroup ().getBackground (this));
        }
        catch (IOException e)
        {
            e.printStackTrace ();
        }

        try
        {
            borderLeft.setBackgroundDrawable (levelInfo.getLevelGroup ().getSutureVertical (this));
        }
        catch (IOException e)
        {
            e.printStackTrace ();
        }

        try
        {
            borderRight.setBackgroundDrawable (levelInfo.getLevelGroup ().getSutureVertical (this));
        }
        catch (IOException e)
        {
            e.printStackTrace ();
        }

        try
        {
            borderTop.setBackgroundDrawable (levelInfo.getLevelGroup ().getSutureHorizontal (this));
        }
        catch (IOException e)
        {
            e.printStackTrace ();
        }

        try
        {
            fadeImage.setImageDrawable (levelInfo.getLevelGroup ().getFadeImage (this));
        }
        catch (IOException e)
        {
            e.printStackTrace ();
        }

        // Posted to the main thread's queue with a 50 ms delay, so it runs after onCreate returns
        // and after resetLevel below has bound a level.
        new Handler ().postDelayed (new Runnable ()
        {
            @Override
            public void run ()
            {
                startCountdown ();
            }
        }, 50);

        retryBtn.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                // Confirming a retry reloads the level before the countdown runs. The countdown
                // ends by calling labyrinthCanvas.start, so the new level must already be bound by
                // then.
                ConfirmDialog popUp = new ConfirmDialog (GameActivity.this, getString (R.string.retry_popup_message), new ConfirmDialog.ConfirmDialogListener ()
                {
                    @Override
                    public void onPositiveButtonClick ()
                    {
                        resetLevel ();
                        startCountdown ();
                    }

                    @Override
                    public void onNegativeButtonClick () {
                    }
                });
                popUp.show ();

            }
        });

        menuBtn.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                ConfirmDialog popUp = new ConfirmDialog (GameActivity.this, getString (R.string.exit_popup_message), new ConfirmDialog.ConfirmDialogListener ()
                {
                    @Override
                    public void onPositiveButtonClick ()
                    {
                        finish ();
                    }

                    @Override
                    public void onNegativeButtonClick () {
                    }
                });
                popUp.show ();
            }
        });

        helpActivate.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                labyrinthCanvas.useHelp ();
            }
        });

        labyrinthCanvas.setOnLevelFinishedListener (new LabyrinthCanvas.OnLevelFinishedListener ()
        {
            @Override
            public void onLevelFinished (LevelInfo _levelInfo, LevelStat _levelStat)
            {
                // The stat is saved only on a first completion, when more candies were taken, or
                // when the same number of candies was taken in a lower best time. For example,
                // with 2 candies in 30 s stored, a new run of 2 candies in 25 s replaces it, 3
                // candies in 40 s replaces it, and 1 candy in 10 s does not.
                SoundManager.getInstance (GameActivity.this).playSound ("sounds/happy_screen.mp3");
                LevelStat currentLevelStat = levelInfo.getLevelStat ();
                boolean wasPassedBefore = true;
                if (currentLevelStat == null ||
                        _levelStat.getTakenCandies () > currentLevelStat.getTakenCandies () ||
                        _levelStat.getTakenCandies () == currentLevelStat.getTakenCandies () && _levelStat.getBestTime () < currentLevelStat.getBestTime ())
                {
                    // The group's passed state is read before setLevelStat runs, so it reflects
                    // the state before this save.
                    wasPassedBefore = levelInfo.getLevelGroup ().isPassed ();
                    LevelManager.getInstance (GameActivity.this).setLevelStat (levelInfo, _levelStat);
                }

                Intent i = new Intent (GameActivity.this, HappyScreenActivity.class);
                i.putExtra ("levelNum", levelInfo.getLevelNumber ());
                i.putExtra ("takenCandies", labyrinthCanvas.getTakenCandies ());
                // The flag is true only when the group was not passed before this save and is
                // passed after it. If the stat was not replaced, wasPassedBefore stays true and
                // the flag is false.
                i.putExtra ("hasFinishedGroup", wasPassedBefore ? false : _levelInfo.getLevelGroup ().isPassed ());
                finish ();
                startActivity (i);
            }
        });

        labyrinthCanvas.setOnLevelFailedListener (new LabyrinthCanvas.LevelFailedListener ()
        {
            @Override
            public void onLevelFailed ()
            {
                // The failure dialog uses the group of the currently bound level; choosing retry
                // reloads that level and restarts the countdown.
                EndGameDialog popUp = new EndGameDialog (GameActivity.this, level.getLevelInfo ().getLevelGroup (), getString (R.string.end_game_bad_candy_popup_message), new EndGameDialog.EndGameDialogListener ()
                {
                    @Override
                    public void onRetryButtonClick ()
                    {
                        resetLevel ();
                        startCountdown ();
                    }

                    @Override
                    public void onMenuButtonClick ()
                    {
                        finish ();
                    }
                });
                popUp.show ();
            }
        });

        // The activity itself receives remaining-help counts through onRemainingHelpChanged.
        labyrinthCanvas.setOnRemainingHelpChangedListener (this);

        final SpotlightView spotlight = (SpotlightView) findViewById (R.id.spotlightView);

        // The spotlight intro uses APIs added in Jelly Bean. On older versions the root is made
        // visible at once, the spotlight is removed, and the window background is dropped, which
        // is the same end state the spotlight animation reaches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            spotlight.setAnimationSetupCallback (new SpotlightView.AnimationSetupCallback ()
            {
                @Override
                public void onSetupAnimation (final SpotlightView spotlight)
                {
                    createSpotlightAnimation (spotlight);
                }
            });
        }
        else
        {
            root.setVisibility (View.VISIBLE);
            spotlight.setVisibility (View.GONE);
            getWindow ().setBackgroundDrawable (null);
        }

        // Platform fade animations that the ImageSwitcher plays as the candy image changes in
        // setCandyImage.
        Animation in = AnimationUtils.loadAnimation (this, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation (this, android.R.anim.fade_out);

        candyImage.setInAnimation (in);
        candyImage.setOutAnimation (out);

        // The factory builds the views the switcher alternates between. FIT_START with
        // adjustViewBounds keeps each image's aspect ratio and aligns it to the top-left of the
        // frame.
        candyImage.setFactory (new ViewSwitcher.ViewFactory ()
        {
            @Override
            public View makeView ()
            {
                ImageView img = new ImageView (GameActivity.this);
                img.setScaleType (ImageView.ScaleType.FIT_START);
                img.setAdjustViewBounds (true);
                img.setLayoutParams (new FrameLayout.LayoutParams (FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

                return img;
            }
        });

        // Loads the first Level; after this, `level` is non-null for the dialogs and for
        // onDestroy.
        resetLevel ();
    }

    // Analytics tracking is started and stopped in step with the activity's visible lifetime.
    @Override
    protected void onStart ()
    {
        super.onStart ();
        EasyTracker.getInstance ().activityStart (this);
    }

    @Override
    protected void onStop ()
    {
        super.onStop ();
        EasyTracker.getInstance ().activityStop (this);
    }

    // Stops sensor updates so the character cannot move while the activity is paused.
    @Override
    protected void onPause ()
    {
        super.onPause();
        AccelerateSensorManager.getInstance (this).stopListening ();
    }

    // Re-registers this activity and re-enables the sensor on every resume, because onPause
    // stopped it.
    @Override
    protected void onResume ()
    {
        super.onResume ();
        AccelerateSensorManager sensor = AccelerateSensorManager.getInstance (this);
        sensor.setListener (this);
        sensor.setDisableSensor (false);
        sensor.startListening ();
    }

    private void resetLevel ()
    {
        // Every reset loads a new Level, and the canvas and listeners are rebound to it. The
        // level it replaces, on a retry, is released.
        Level previous = level;
        level = LevelManager.getInstance (this).loadLevel (this, levelInfo);
        labyrinthCanvas.setLevel (level);
        // The previous level is released only after the canvas has been pointed at the new one, so
        // the canvas is never left holding a released level.
        if (previous != null)
        {
            previous.releaseResources ();
        }
        // Per-attempt display state is reset: the tick flag, the candy image for the canvas's
        // current taken count, and the clock at 0 percent.
        remainingTimeIsUnder5Sec = false;
        setCandyImage ();
        clock.setPercent (0);

        labyrinthCanvas.setLevelTimeListener (new LabyrinthCanvas.LevelTimeUpdateListener ()
        {
            @Override
            public void levelTimeUpdate (long levelTime, long currentTime)
            {
                // With levelTime 60000 and currentTime 55000, the remaining time is 5000, so the
                // tick sound plays; the flag then blocks it on later updates in the same attempt.
                if (levelTime - currentTime <= 5000 && !remainingTimeIsUnder5Sec)
                {
                    remainingTimeIsUnder5Sec = true;
                    SoundManager.getInstance (GameActivity.this).playSound ("sounds/tick_tack.mp3");
                }

                // The clock shows elapsed percent. The cast to double avoids long division, which
                // would give 0 until time ran out. For example, 15000 / 60000 * 100 = 25.
                clock.setPercent ((float) ((double) currentTime / levelTime * 100d));
            }

            @Override
            public void onTimesUp ()
            {
                // When time runs out, the same retry or menu dialog as for failure is shown, with
                // the timeout message.
                EndGameDialog popUp = new EndGameDialog (GameActivity.this, level.getLevelInfo ().getLevelGroup (), getString (R.string.end_game_timeout_popup_message), new EndGameDialog.EndGameDialogListener ()
                {
                    @Override
                    public void onRetryButtonClick ()
                    {
                        resetLevel ();
                        startCountdown ();
                    }

                    @Override
                    public void onMenuButtonClick ()
                    {
                        finish ();
                    }
                });
                popUp.show ();
            }
        });
        // Each taken candy advances the indicator image to the new taken count.
        labyrinthCanvas.setOnCandyTakenListener (new CandyBox.OnCandyTakenListener ()
        {

            @Override
            public void onCandyTaken (CandyBox candyBox, ImageComponent candy)
            {
                setCandyImage ();
                SoundManager.getInstance (GameActivity.this).playSound ("sounds/candy_earned.mp3");
            }
        });

        labyrinthCanvas.setOnCandyDisappearListener (new GoodCandyBox.OnCandyDisappearListener ()
        {
            @Override
            public void onCandyDisappear (ImageComponent candy)
            {
                SoundManager.getInstance (GameActivity.this).playSound ("sounds/candy_disappeared.mp3");
            }
        });
    }

    private void setCandyImage ()
    {
        // The taken-candy count indexes candy_image_list, so entry 0 shows no candies taken, entry
        // 1 one candy, and so on. getResourceId returns 0 when the index has no resource. The
        // TypedArray is recycled as soon as the id is read.
        TypedArray candiesImages = getResources ().obtainTypedArray (R.array.candy_image_list);
        candyImage.setImageResource (candiesImages.getResourceId (labyrinthCanvas.getTakenCandies (), 0));
        candiesImages.recycle ();
    }


    // The countdown container must hold exactly three children: the arrays are sized three, the
    // loop fills one slot per child, and all three slots are started below.
    private void startCountdown ()
    {
        // Create animation for three views
        Animation[] animations = new Animation[3];
        View[] countDownViews = new View[3];

        for (int i = 0; i < countdownContainer.getChildCount (); i++)
        {
            countDownViews[i] = countdownContainer.getChildAt (i);
            // The view index doubles as the step number; only step 2, the last, starts the game
            // when it finishes.
            animations[i] = generateCountdownAnimForView (countDownViews[i], i, i * COUNTDOWN_DURATION);
        }

        // Start generated animations
        countDownViews[0].startAnimation (animations[0]);
        countDownViews[1].startAnimation (animations[1]);
        countDownViews[2].startAnimation (animations[2]);
    }

    // Builds the scale-in for one countdown view; its end listener chains a slide-out. For the
    // last view (number 2, offset 1100), the scale-in ends at 1300 ms and the slide runs from 1650
    // to 1850 ms, when the final tick plays and the canvas starts.
    private Animation generateCountdownAnimForView (final View view, final int number, int offset)
    {
        // The scale runs from 0 to full size around the view's centre, and fillAfter keeps the
        // view at full size until the slide replaces the animation.
        Animation animScaleIn = new ScaleAnimation (0.f, 1.f, 0.f, 1.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animScaleIn.setDuration (200);
        animScaleIn.setFillAfter (true);
        animScaleIn.setInterpolator (new AccelerateInterpolator ());
        if (offset != 0)
            animScaleIn.setStartOffset (offset);

        Animation.AnimationListener animListener = new Animation.AnimationListener () {
            @Override
            public void onAnimationStart (Animation animation) {
            }
            @Override
            public void onAnimationRepeat (Animation animation) {
            }
            @Override
            public void onAnimationEnd (Animation animation) {
                // The slide moves the view right by one full parent width, which takes it off
                // screen, and fillAfter keeps it there. Vertical position is unchanged.
                Animation animateToRight = new TranslateAnimation (Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                animateToRight.setDuration (200);
                animateToRight.setFillAfter (true);
                animateToRight.setStartOffset (350);
                view.startAnimation (animateToRight);
                SoundManager.getInstance (GameActivity.this).playSound ("sounds/countdown_tick.wav");

                // Only the last countdown step starts the game, so the canvas begins moving only
                // after every number has been shown and slid away.
                if (number == 2)
                {
                    // last animation, listen to end and start game when done
                    animateToRight.setAnimationListener (new Animation.AnimationListener ()
                    {
                        @Override
                        public void onAnimationStart (Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat (Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd (Animation animation) {
                            SoundManager.getInstance (GameActivity.this).playSound ("sounds/countdown_final_tick.wav");
                            labyrinthCanvas.start ();
                        }
                    });
                }
            }
        };

        animScaleIn.setAnimationListener (animListener);

        return animScaleIn;
    }

    private void createSpotlightAnimation (final SpotlightView spotlight)
    {
        // The spotlight's mask first sits above the view at the horizontal middle of the canvas,
        // one spotlight size above the top edge, and then bounces to the player's absolute
        // position. The size is 80 dp in pixels; at a density of 2 that is 160 px.
        final Point playerPos = labyrinthCanvas.getPlayerAbsolutePosition ();
        final float size = TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 80, getResources ().getDisplayMetrics ());
        final float startX = playerPos.x;
        final float startY = playerPos.y;
        final float endX = labyrinthCanvas.getRight () / 2.f;
        final float endY = -size;

        // Set up the initial location of the spotlight
        spotlight.setMaskX (endX);
        spotlight.setMaskY (endY);

        // The spotlight fades in to full opacity on a hardware layer, and the movement sequence
        // starts only after that fade ends.
        spotlight.animate ()
                .alpha (1f)
                .withLayer ()
                .withEndAction (new Runnable ()
                {
                    public void run ()
                    {
                        // Fall from above down to user location
                        ObjectAnimator moveDown = ObjectAnimator.ofFloat (spotlight, "maskY", endY, startY);
                        moveDown.setInterpolator (new BounceInterpolator ());
                        moveDown.setDuration (800);

                        // Sideways movement toward the layout
                        ObjectAnimator moveLeft = ObjectAnimator.ofFloat (spotlight, "maskX", endX, startX);
                        moveLeft.setInterpolator (new BounceInterpolator ());
                        moveLeft.setDuration (800);

                        // Blow up the spotlight so it's huge
                        float startScale = spotlight.computeMaskScale (size);
                        ObjectAnimator scaleUp = ObjectAnimator.ofFloat (spotlight, "maskScale", startScale, 3.f * startScale);
                        scaleUp.setDuration (1400);

                        // Shift the huge spotlight toward the center of the screen
                        ObjectAnimator moveCenter = ObjectAnimator.ofFloat (spotlight, "maskX", spotlight.getWidth () / 2.f);
                        moveCenter.setDuration (450);

                        ObjectAnimator moveUp = ObjectAnimator.ofFloat (spotlight, "maskY", spotlight.getHeight () / 2.f);
                        moveUp.setDuration (450);

                        // Scale up the spotlight even more
                        float endScale = spotlight.computeMaskScale (Math.max (spotlight.getHeight (), spotlight.getWidth ()) * 1.7f);
                        ObjectAnimator superScale = ObjectAnimator.ofFloat (spotlight, "maskScale", endScale);
                        superScale.setDuration (900);

                        // Run the animation sequence
                        AnimatorSet set = new AnimatorSet ();
                        // moveLeft, moveDown and scaleUp start together. Once scaleUp ends at 1400
                        // ms, the centring moves (450 ms) and the final scale-up (900 ms) run in
                        // parallel, so the whole sequence takes 2300 ms.
                        set.play (moveLeft).with (moveDown).with (scaleUp);
                        set.play (moveCenter).after (scaleUp);
                        set.play (moveUp).after (scaleUp);
                        set.play (superScale).after (scaleUp);
                        set.start ();

                        // After everything has moved away, hide the spotlight
                        set.addListener (new Animator.AnimatorListener () {
                            public void onAnimationStart (Animator animation) {
                            }
                            public void onAnimationRepeat (Animator animation) {
                            }
                            public void onAnimationEnd (Animator animation) {
                                root.setVisibility (View.VISIBLE);
                                spotlight.setVisibility (View.GONE);
                                getWindow ().setBackgroundDrawable (null);
                            }
                            public void onAnimationCancel (Animator animation) {
                            }
                        });
                    }
                });
    }

    // Releases the Level still bound to the canvas; resetLevel ran in onCreate, so one is always
    // present by the time the activity is destroyed.
    @Override
    public void onDestroy ()
    {
        super.onDestroy ();
        level.releaseResources ();
        Log.d ("Labyrinth", "GameActivity onDestroy");
    }

    // Back asks for the same confirmation as the menu button, instead of leaving the level at
    // once.
    @Override
    public void onBackPressed ()
    {
        ConfirmDialog popUp = new ConfirmDialog (GameActivity.this, getString (R.string.exit_popup_message), new ConfirmDialog.ConfirmDialogListener ()
        {
            @Override
            public void onPositiveButtonClick ()
            {
                finish ();
            }

            @Override
            public void onNegativeButtonClick () {}
        });
        popUp.show ();
    }

    // Tilt directions from the sensor are passed straight to the canvas; they arrive only between
    // onResume and onPause.
    @Override
    public void onChangedPosition (int xDirection, int yDirection)
    {
        labyrinthCanvas.moveCharacter (xDirection, yDirection);
    }

    // The count text is always updated. A positive count also pulses the thunder icon between 1x
    // and 2x: 150 ms per pass, repeated 4 times in reverse mode, which gives five passes (750 ms)
    // ending back at normal size. A count of 0 only updates the text.
    @Override
    public void onRemainingHelpChanged (int count)
    {
        helpCountText.setText (Integer.toString (count));
        if (count > 0)
        {
            ScaleAnimation scaleAnimation = new ScaleAnimation (1f, 2f, 1.f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setInterpolator (new AccelerateDecelerateInterpolator ());
            scaleAnimation.setRepeatCount (4);
            scaleAnimation.setDuration (150);
            scaleAnimation.setRepeatMode (Animation.REVERSE);
            helpImageThunder.startAnimation (scaleAnimation);
        }
    }
}
