/*
 * An AnimationDrawable that sets the wrapped drawable's alpha to the current animated value on
 * each draw, then draws it.
 */
package net.pelsania.candylabyrinth.ui.drawable;

import android.graphics.Canvas;

public class AlphaDrawable extends AnimationDrawable {


    public AlphaDrawable(CanvasDrawable drawable, int fromLevel, int toLevel, int duration, boolean repeat) {
        super(drawable, fromLevel, toLevel, duration, repeat);
        this.setRange(fromLevel, toLevel);
    }


    @Override
    public void draw(Canvas canvas, int diff) {
        float currentLevel = calcRate(diff);
        // The float value is truncated, so 127.9 becomes alpha 127.
        drawable.setAlpha((int)currentLevel);
        drawable.draw(canvas, diff);
    }
}
