/*
 * Draws a collectible candy with a pulsing scale. When the candy has an availableTime, a brown
 * circular arc also runs over that time, and the candy disappears once it runs out untaken.
 */
package net.pelsania.candylabyrinth.ui.view.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import net.pelsania.candylabyrinth.manager.dataElement.level.GoodCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.ImageComponent;
import net.pelsania.candylabyrinth.ui.drawable.ArcDrawable;
import net.pelsania.candylabyrinth.ui.drawable.DrawableWrapper;
import net.pelsania.candylabyrinth.ui.drawable.ScaleDrawable;

public class GoodCandyBox extends CandyBox<GoodCandy> {

    protected static final int REACH_DURATION = 600;
    protected static final int REACH_SCALE = 20;
    private static final int DURATION = 400;
    private static final float FROM_SCALE = 0.6f;
    private static final float TO_SCALE = 2.2f;

    public interface OnCandyDisappearListener {
        void onCandyDisappear(ImageComponent candy);
    }

    public GoodCandyBox(Context context, GoodCandy candy) {
        super(context, candy);
        this.candy = candy;
        DrawableWrapper wrapper = new DrawableWrapper(candy.getImage());
        Paint paint = new Paint();
        // A semi-transparent brown paint for the timer arc.
        paint.setColor(Color.argb(185, 51, 34, 21));
        // An availableTime of 0 means no time limit, so no arc is made.
        if (candy.getAvailableTime() != 0) {
            // The arc sweeps 0 to 360 degrees over availableTime ms, at 1.065 times the candy's
            // size.
            image = new ArcDrawable(wrapper, 1.065f, 0, 360, candy.getAvailableTime(), false, paint);
        }
        // Scale animates between 0.6 and 2.2 over 400 ms around the arc or plain image.
        image = new ScaleDrawable(image == null ? wrapper : image, FROM_SCALE, TO_SCALE, DURATION, true);
    }

    @Override
    public void draw(Canvas canvas, int diffTime, int diffFromStart, int gameBoxSize, Point gameZeroPoint, boolean enabled) {
        // super runs first so that a disappear animation started this frame gets the bounds set
        // below.
        super.draw(canvas, diffTime, diffFromStart, gameBoxSize, gameZeroPoint, enabled);

        // While the game is disabled and the candy is untaken, time is frozen.
        if (!enabled && !taken) {
            diffTime = diffFromStart = 0;
        }

        // Example: with availableTime 5000, diffFromStart 5001 triggers makeDisappear once; after
        // that available is false.
        if (candy.getAvailableTime() != 0 && diffFromStart > candy.getAvailableTime() && available && !taken) {
            makeDisappear();
        }

        //draw!
        image.setBounds(gameZeroPoint.x + candy.getPosition().x * gameBoxSize, gameZeroPoint.y + candy.getPosition().y * gameBoxSize,
                gameZeroPoint.x + candy.getPosition().x * gameBoxSize + candy.getSize().x * gameBoxSize,
                gameZeroPoint.y + candy.getPosition().y * gameBoxSize + candy.getSize().y * gameBoxSize);
        // Bounds come from the candy's own position and size in cells, not from curPos.
        image.draw(canvas, diffTime);
    }
}
