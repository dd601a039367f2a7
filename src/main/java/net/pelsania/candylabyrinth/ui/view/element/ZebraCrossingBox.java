/*
 * Board element for a zebra crossing that is drawn over its cells and not taken on reach.
 */
package net.pelsania.candylabyrinth.ui.view.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

import net.pelsania.candylabyrinth.manager.dataElement.level.ZebraCrossing;

/**
 * It is not a GoodCandy subtype, so it has no expiry timer.
 */
public class ZebraCrossingBox extends CandyBox<ZebraCrossing> {

    public ZebraCrossingBox(Context context, ZebraCrossing candy) {
        super(context, candy);
    }

    /**
     * A zebra crossing can't be taken, so reaching it does nothing.
     */
    @Override
    public void reach() {

    }

    @Override
    public void draw(Canvas canvas, int diffTime, int diffFromStart, int gameBoxSize, Point gameZeroPoint, boolean enabled) {
        // This lets any disappear animation replace image before it is placed.
        super.draw(canvas, diffTime, diffFromStart, gameBoxSize, gameZeroPoint, enabled);

        // Pixel bounds: the zero point plus position times box size, extending size cells in each
        // direction.
        image.setBounds(gameZeroPoint.x + candy.getPosition().x * gameBoxSize, gameZeroPoint.y + candy.getPosition().y * gameBoxSize,
                gameZeroPoint.x + candy.getPosition().x * gameBoxSize + candy.getSize().x * gameBoxSize,
                gameZeroPoint.y + candy.getPosition().y * gameBoxSize + candy.getSize().y * gameBoxSize
        );
        // diffTime is not zeroed here when the game is disabled, unlike the good and moving boxes.
        image.draw(canvas, diffTime);
    }

}
