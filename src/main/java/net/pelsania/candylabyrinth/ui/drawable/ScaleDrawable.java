package net.pelsania.candylabyrinth.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * A drawable that wraps a drawable object into a scale animation. It can be 
 * stretched with scale and other animation drawables.
 * 
 * NOTE: it doesn't rotate, it will only use the passed wrapped drawable for size-sake
 *
 */
public class ScaleDrawable extends AnimationDrawable {

  private Point center;
  //original bounds, if scaling, the bounds must be adapted from the ORIGINAL canvas size, and not the previously scaled one
  private Rect origBounds;
  /**
   * Creates a scale drawable from a passed-in "animation-drawable"
   * @param image
   * @param from
   * @param to
   * @param duration
   * @param repeat
   */
  public ScaleDrawable(CanvasDrawable image, float from, float to, int duration, boolean repeat) {
    super(image, from, to, duration, repeat);
    center = new Point();
  }
  
  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    super.setBounds(left, top, right, bottom);
    //we set our size as our rect
    drawable.setBounds(left, top, right, bottom);
    //calculate center
    origBounds = new Rect(left, top, right, bottom);
    
    center.x = getBounds().left + (getBounds().right- getBounds().left)/2;
    center.y = getBounds().top + (getBounds().bottom- getBounds().top)/2;
  }
  
  /**
   * The rate multiplies the original size around the fixed center. At rate 0.5, 200x100 bounds
   * become 100x50. setBounds must come first, since origBounds is created there.
   */
  @Override
  public void draw(Canvas canvas, int diff) {
    float rate = calcRate(diff);
    int width = (int)(origBounds.width()*rate);
    int height = (int)(origBounds.height()*rate);
    //change content size rectangle
    drawable.setBounds(center.x-width/2, center.y-height/2, center.x+width/2, center.y+height/2);
    drawable.draw(canvas, diff);
  }

}
