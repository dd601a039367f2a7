/*
 * Ends a CanvasDrawable chain. It holds an Android Drawable and sends bounds, alpha and draw to
 * it, ignoring diff.
 */
package net.pelsania.candylabyrinth.ui.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableWrapper extends CanvasDrawable{

    /**
     * Hides the inherited CanvasDrawable field. Only the Drawable constructor sets this one, and
     * all the overrides use it.
     */
    private Drawable drawable;
    public DrawableWrapper(CanvasDrawable drawable) {
        super(drawable);
    }

    public DrawableWrapper(Drawable drawable){
        super(null);
        // The argument must be a BitmapDrawable or the cast throws. The new BitmapDrawable over
        // the same bitmap gets its own bounds and alpha.
        this.drawable = new BitmapDrawable(Resources.getSystem(), ((BitmapDrawable)drawable).getBitmap());
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        drawable.setBounds(left, top, right, bottom);
    }

    @Override
    public Rect getBounds() {
        return drawable.getBounds();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    public Drawable getRealDrawable(){
        return this.drawable;
    }

    @Override
    public void draw(Canvas canvas, int diff) {
        drawable.draw(canvas);
    }
}
