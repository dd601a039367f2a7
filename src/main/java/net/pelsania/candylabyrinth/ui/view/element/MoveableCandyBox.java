/*
 * Animates a component that slides back and forth along one axis over its distance in cells. Each
 * draw derives the grid cell under the image's centre and reports cell changes to the component's
 * moving listener, so curPos and lastPos follow the animation.
 */
package net.pelsania.candylabyrinth.ui.view.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

import net.pelsania.candylabyrinth.manager.dataElement.level.MoveableImageComponent;
import net.pelsania.candylabyrinth.ui.drawable.AnimationDrawable;
import net.pelsania.candylabyrinth.ui.drawable.DrawableWrapper;
import net.pelsania.candylabyrinth.ui.drawable.TranslationDrawable;

public abstract class MoveableCandyBox<T extends MoveableImageComponent> extends CandyBox<T> {

    private int fullTime;

    public MoveableCandyBox(Context context, T candy) {
        super(context, candy);
        // Example: distance 3 and speed 200 give a 600 ms sweep.
        fullTime = candy.getDistance() * candy.getSpeed();

        TranslationDrawable.TranslationDirection direction;
        if (candy.getOrientation() == MoveableImageComponent.Orientation.X) {
            direction = TranslationDrawable.TranslationDirection.X;
        } else {
            direction = TranslationDrawable.TranslationDirection.Y;
        }

        // The range 0 to 1 set here is replaced on every draw with the pixel distance.
        image = new TranslationDrawable(new DrawableWrapper(candy.getImage()), 0f, 1f,
                fullTime, true, direction);
    }

    @Override
    public void draw(Canvas canvas, int diffTime, int diffFromStart, int gameBoxSize, Point gameZeroPoint, boolean enabled) {
        super.draw(canvas, diffTime, diffFromStart, gameBoxSize, gameZeroPoint, enabled);

        // While disabled and untaken, the slide does not advance.
        if (!enabled && !taken) {
            diffTime = 0;
        }

        // Once taken, bounds and range are left alone so the reach animation keeps its placement.
        if (!taken) {
            image.setBounds(gameZeroPoint.x + candy.getPosition().x * gameBoxSize, gameZeroPoint.y + candy.getPosition().y * gameBoxSize,
                    gameZeroPoint.x + candy.getPosition().x * gameBoxSize + gameBoxSize,
                    gameZeroPoint.y + candy.getPosition().y * gameBoxSize + gameBoxSize
            );
            ((AnimationDrawable)image).setRange(0, candy.getDistance() * gameBoxSize);
        }
        // Alpha is set back to 255 every frame.
        image.setAlpha(255);
        image.draw(canvas, diffTime);

        // Example: zero x 10, box size 50, left 110, width 50 give (110 + 25 - 10) / 50 = 2.
        curPos.x = (image.getBounds().left + (image.getBounds().width() / 2) - gameZeroPoint.x) / gameBoxSize;
        curPos.y = (image.getBounds().top + (image.getBounds().height() / 2) - gameZeroPoint.y) / gameBoxSize;

        // The listener hears only about changes of cell, not about every frame.
        if(!curPos.equals(lastPos) && candy.getOnComponentMovingListener() != null)
            candy.getOnComponentMovingListener().onComponentMoving(lastPos, curPos, candy);

        // The fields are copied because lastPos and curPos must stay separate Point objects for
        // the equality check.
        lastPos.x = curPos.x;
        lastPos.y = curPos.y;
    }

}
