/*
 * Draws a pie wedge under the wrapped drawable. The wedge starts at 12 o'clock, and its sweep
 * angle animates from fromDegree to toDegree.
 */
package net.pelsania.candylabyrinth.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class ArcDrawable extends AnimationDrawable {

    private float scale = 1f;
    private Paint paint;

    public ArcDrawable(CanvasDrawable image, float scale, float fromDegree, float toDegree, int duration, boolean repeat, Paint paint) {
        super(image, fromDegree, toDegree, duration, repeat);
        this.paint = paint;
        this.scale = scale;
    }

    public void setPaint(Paint paint){
        this.paint = paint;
    }

    @Override
    public void draw(Canvas canvas, int diff) {
        float sweepAngle = calcRate(diff);
        RectF rectF = new RectF(getBounds());
        // Negative insets grow the rect by (scale-1) of its size on each side, so a bound 100 wide
        // with scale 1.5 becomes 200 wide.
        rectF.inset(-(rectF.width() * scale - rectF.width()), -(rectF.height() * scale - rectF.height()));

        canvas.drawArc(rectF, -90, sweepAngle, true, paint);

        drawable.draw(canvas, diff);
    }
}
