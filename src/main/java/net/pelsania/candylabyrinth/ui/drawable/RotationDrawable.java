package net.pelsania.candylabyrinth.ui.drawable;

import android.graphics.Canvas;

/**
 * A drawable that wraps a drawable object into a rotation animation. It can be 
 * stretched with scale and other animation drawables.
 * 
 *
 */
public class RotationDrawable extends AnimationDrawable {

  /**
   * Creates a rotation drawable
   * @param image
   * @param from
   * @param to
   * @param duration
   * @param repeat
   */
  public RotationDrawable(CanvasDrawable image, float from, float to, int duration, boolean repeat) {
    super(image, from, to, duration, repeat);
  }
  
  /**
   * canvas.rotate takes the rate as degrees about the bounds' center. save/restore keeps the
   * rotation off later drawing on the same canvas.
   */
  @Override
  public void draw(Canvas canvas, int diff) {
    float rate = calcRate(diff);
    canvas.save();
      canvas.rotate(rate, getBounds().exactCenterX(), getBounds().exactCenterY());
      drawable.draw(canvas, diff);
    canvas.restore();
  }

}
