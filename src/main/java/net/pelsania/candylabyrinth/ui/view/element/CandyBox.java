/*
 * Base for the on-board boxes that draw a level component and respond when the player reaches it.
 * Each box holds the current CanvasDrawable in image and replaces it as its state changes: reach()
 * swaps in a fade-and-grow, and makeDisappear() sets flags that the next draw() turns into a
 * shrink-then-fall animation. The flags taken, available, shouldDisappear and isDisappearing
 * decide whether reach works and what hasDisappeared reports. Subclasses call super.draw first and
 * then set bounds and draw image. candyBoxFactory chooses the subclass from the component's
 * runtime type.
 */
package net.pelsania.candylabyrinth.ui.view.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import net.pelsania.candylabyrinth.manager.dataElement.level.Banana;
import net.pelsania.candylabyrinth.manager.dataElement.level.Component;
import net.pelsania.candylabyrinth.manager.dataElement.level.EndGameCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.EnemyCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.GoodCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.ImageComponent;
import net.pelsania.candylabyrinth.manager.dataElement.level.InverseCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.ShieldBubble;
import net.pelsania.candylabyrinth.manager.dataElement.level.Teleport;
import net.pelsania.candylabyrinth.manager.dataElement.level.ZebraCrossing;
import net.pelsania.candylabyrinth.ui.drawable.AlphaDrawable;
import net.pelsania.candylabyrinth.ui.drawable.AnimationDrawable;
import net.pelsania.candylabyrinth.ui.drawable.CanvasDrawable;
import net.pelsania.candylabyrinth.ui.drawable.DrawableWrapper;
import net.pelsania.candylabyrinth.ui.drawable.ScaleDrawable;
import net.pelsania.candylabyrinth.ui.drawable.TranslationDrawable;

public abstract class CandyBox<T extends ImageComponent> implements Component.ReachListener {
    /**
     * These reach values are used by reach() here, not the copies declared in GoodCandyBox.
     */
    private static final int REACH_SCALE = 20;
    private static final int REACH_DURATION = 600;
    private static final int LOSE_CANDY_ALPHA_AND_SCALE_TIME = 100;
    private static final int LOSE_CANDY_FALL_TIME = 300;
    private static final int LOSE_CANDY_FALL_WAIT  = 100;
    private static final int LOSE_CANDY_SCALE_SIZE = 5;
    /**
     * Lowest alpha used at the start of the disappear animation.
     */
    private static final int MINIMAL_CANDY_ALPHA = 40;

    /**
     * Swapped for new wrappers as the state changes, so any reference kept outside the box can go
     * stale.
     */
    protected CanvasDrawable image;
    protected boolean taken = false;
    /**
     * When false, reach() does nothing unless forceReach is used.
     */
    protected boolean available = true;
    protected boolean shouldDisappear = false;
    protected boolean isDisappearing = false;

    protected OnCandyTakenListener onCandyTakenListener;
    protected GoodCandyBox.OnCandyDisappearListener onCandyDisappearListener;

    protected T candy;
    /**
     * Grid cells, not pixels; copied from the candy so that later moves do not change the candy's
     * own Point.
     */
    protected Point curPos;
    protected Point lastPos;

    public ImageComponent getCandy() {
        return candy;
    }

    public CandyBox(Context context, T candy) {
        this.candy = candy;
        curPos = new Point(candy.getPosition());
        lastPos = new Point(candy.getPosition());
        image = new DrawableWrapper(candy.getImage());
        // The component calls back into reach() when the player touches it.
        candy.setReachListener(this);
    }

    /**
     * The order matters: Banana and ShieldBubble are also GoodCandy, because their boxes pass them
     * to GoodCandyBox, so the plain GoodCandy check must come last. Any other type returns null.
     */
    public static CandyBox candyBoxFactory(Context context, ImageComponent candy) {
        return candy instanceof InverseCandy ? new InverseCandyBox(context, (InverseCandy) candy) :
                candy instanceof EndGameCandy ? new EndGameCandyBox(context, (EndGameCandy) candy) :
                candy instanceof EnemyCandy ? new EnemyCandyBox(context, (EnemyCandy) candy) :
                candy instanceof ZebraCrossing ? new ZebraCrossingBox(context, (ZebraCrossing) candy) :
                candy instanceof Teleport ? new TeleportBox(context, (Teleport) candy) :
                candy instanceof Banana ? new BananaBox(context, (Banana) candy) :
                candy instanceof ShieldBubble ? new ShieldBubbleBox(context, (ShieldBubble) candy) :
                candy instanceof GoodCandy ? new GoodCandyBox(context, (GoodCandy) candy) : null;
    }

    @Override
    public void reach() {
        // This guard means each box is taken at most once.
        if(available && !taken) {
            taken = true;
            // The old bounds are kept so that the new drawable starts where the candy was drawn.
            Rect bound = image.getBounds();
            // Alpha animates from 255 to 0 while scale goes from 1 to 20, both over 600 ms.
            image = new AlphaDrawable(new DrawableWrapper(candy.getImage()), 255, 0, REACH_DURATION, false);
            image = new ScaleDrawable(image, 1f, REACH_SCALE, REACH_DURATION, false);
            image.setBounds(bound.left, bound.top, bound.right, bound.bottom);
            // The listener runs after the animation is set up.
            if(onCandyTakenListener != null)
                onCandyTakenListener.onCandyTaken(this, candy);
        }
    }

    /**
     * This bypasses only the availability check; a box that is already taken stays untouched.
     */
    public void forceReach() {
        available = true;
        reach();
    }

    public boolean isTaken() {
        return taken;
    }

    public void setOnCandyTakenListener(OnCandyTakenListener onCandyTakenListener) {
        this.onCandyTakenListener = onCandyTakenListener;
    }

    public void setOnCandyDisappearListener(GoodCandyBox.OnCandyDisappearListener onCandyDisappearListener) {
        this.onCandyDisappearListener = onCandyDisappearListener;
    }

    public interface OnCandyTakenListener {
        public void onCandyTaken(CandyBox candyBox, ImageComponent candy);
    }

    public Point getPosition() {
        return curPos;
    }

    public void setPosition(Point newPos) {
        curPos = newPos;
    }

    /**
     * This only raises flags; the animation starts on the next draw(). The listener is told right
     * away.
     */
    public void makeDisappear() {
        shouldDisappear = true;
        isDisappearing = false;
        available = false;
        if (onCandyDisappearListener != null)
            onCandyDisappearListener.onCandyDisappear(candy);
    }

    public boolean hasDisappeared() {
        // Returns true as soon as any flag blocks it, so it is true from makeDisappear onward and
        // not only after the fall ends.
        return !(available && !shouldDisappear && !(isDisappearing));
    }

    /**
     * This casts image to AnimationDrawable, so the current image must be an animation when the
     * disappear starts.
     */
    private void drawDisappearAnimation() {
        // isDisappearing keeps later frames from restarting the animation.
        if (shouldDisappear && !isDisappearing) {
            isDisappearing = true;
            // Scale runs from the current image's last rate to 5 while alpha runs from 40 to 255,
            // both over 100 ms.
            image = new ScaleDrawable( //make candy last scale
                    new AlphaDrawable( //make candy alpha
                            new DrawableWrapper(candy.getImage()), //assume alpha's number is byte (0-255)
                            MINIMAL_CANDY_ALPHA, 255, LOSE_CANDY_ALPHA_AND_SCALE_TIME,
                            false
                    ),
                    ((AnimationDrawable) image).getLastRate(),
                    LOSE_CANDY_SCALE_SIZE,
                    LOSE_CANDY_ALPHA_AND_SCALE_TIME,
                    false);
            ((AnimationDrawable) image).setOnAnimationEndListener(new AnimationDrawable.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    // After a 100 ms wait the candy slides 0 to 2000 along Y over 300 ms.
                    image = new TranslationDrawable(
                            image,
                            0, 2000,
                            LOSE_CANDY_FALL_TIME,
                            false,
                            TranslationDrawable.TranslationDirection.Y
                    );
                    ((AnimationDrawable) image).setDelay(LOSE_CANDY_FALL_WAIT);
                    ((AnimationDrawable) image).setOnAnimationEndListener(new AnimationDrawable.OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            // The flags end with available false, so hasDisappeared stays true.
                            isDisappearing = false;
                            shouldDisappear = false;
                            available = false;
                        }
                    });
                }
            });

        }
    }

    /**
     * The base only advances the disappear state; it draws nothing itself.
     */
    public void draw(Canvas canvas, int diffTime, int diffFromStart, int gameBoxSize, Point gameZeroPoint, boolean enabled) {

        drawDisappearAnimation();

    }

}
