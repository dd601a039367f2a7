/*
 * Decorator base in which each CanvasDrawable wraps another. By default it forwards bounds and
 * alpha to the wrapped one, so a chain must end in a subclass that overrides them, as
 * DrawableWrapper does. draw receives the elapsed time diff.
 */
package net.pelsania.candylabyrinth.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class CanvasDrawable {
    protected CanvasDrawable drawable;

    public CanvasDrawable(CanvasDrawable drawable){
        this.drawable = drawable;
    }

    abstract public void draw(Canvas canvas,int diff);

    public void setBounds(int left, int top, int right, int bottom){
        drawable.setBounds(left, top, right, bottom);
    }

    public void setAlpha(int alpha){
        drawable.setAlpha(alpha);
    }

    public Rect getBounds(){
        return drawable.getBounds();
    }

    public CanvasDrawable getDrawable(){
        return this.drawable;
    }
}
