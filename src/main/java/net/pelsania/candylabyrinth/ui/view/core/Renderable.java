/*
 * Abstract transparent SurfaceView whose onDraw measures the milliseconds since its previous
 * onDraw and passes them to the subclass's draw(canvas, diffTime).
 */
package net.pelsania.candylabyrinth.ui.view.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

public abstract class Renderable extends SurfaceView {

    private long last;

    public Renderable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public Renderable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Renderable(Context context) {
        super(context);
        init();
    }

    /**
     * Skipped in the layout editor; at run time the surface is made transparent, placed above
     * other windows and allowed to call onDraw.
     */
    private void init() {
        if(!isInEditMode()) {
            getHolder().setFormat(PixelFormat.TRANSPARENT);
            setZOrderOnTop(true);
            setWillNotDraw(false);
        }
    }

    protected abstract void draw(Canvas canvas, double diffTime);

    /**
     * Without an override this only requests another onDraw.
     */
    public void drawCallback(double diffTime) {
        //default implementation
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long time = System.currentTimeMillis();
        // The first frame gets a difference of 0 rather than the whole epoch time.
        if(last == 0) {
            last = time;
        }

        // Example: frames at 1000 and 1016 ms give diff 16.
        double diff = time - last;

        draw(canvas, diff);

        last = time;

        super.onDraw(canvas);
    }

}
