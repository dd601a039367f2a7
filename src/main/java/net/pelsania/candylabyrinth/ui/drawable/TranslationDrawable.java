package net.pelsania.candylabyrinth.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Point;

/**
 * A drawable that wraps a drawable object into a horizontal or vertical animation. It can be 
 * stretched with scale and other animation drawables.
 * It has been optimised so that it don't allocate memory while drawing. 
 * 
 * NOTE: it doesn't rotate, it will only use the passed wrapped drawable for size-sake
 * 
 *
 */
public class TranslationDrawable extends AnimationDrawable {
  
  private TranslationDirection direction;
  //computed in setBounds
  private Point center;

  /**
   * Creates a horizontal or vertical translation drawable
   * @param drawable
   * @param from
   * @param to
   * @param duration
   * @param repeat
   * @param direction
   */
  public TranslationDrawable(CanvasDrawable drawable, float from, float to, int duration, boolean repeat, TranslationDirection direction) {
    super(drawable, from, to, duration, repeat);
    this.direction = direction;
    this.center = new Point();
  }
  
  /**
   * Sets the {@link TranslationDirection} to either X or Y
   * @param direction
   */
  public void setDirection(TranslationDirection direction) {
    this.direction = direction;
  }
  
  /**
   * The wrapped drawable gets the full bounds here. draw keeps its width and height and only moves
   * it.
   */
  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    super.setBounds(left, top, right, bottom);
    //we set our size as our parent rect
    drawable.setBounds(left, top, right, bottom);
    //calculate center
    
    center.x = getBounds().left + (getBounds().right- getBounds().left)/2;
    center.y = getBounds().top + (getBounds().bottom- getBounds().top)/2;
  }

  /**
   * Cannot change size, we don't allocate memory
   */
  @Override
  public void draw(Canvas canvas, int diffTime) {
    float rate = calcRate(diffTime);
    if ( direction == TranslationDirection.X ) {
      drawable.setBounds( center.x-drawable.getBounds().width()/2+(int)rate, 
                          center.y-drawable.getBounds().height()/2, 
                          center.x+drawable.getBounds().width()/2+(int)rate, 
                          center.y+drawable.getBounds().height()/2);
    } else {
      drawable.setBounds(center.x-drawable.getBounds().width()/2, 
                         center.y-drawable.getBounds().height()/2+(int)rate, 
                         center.x+drawable.getBounds().width()/2, 
                         center.y+drawable.getBounds().height()/2 + (int)rate);
    }
    drawable.draw(canvas, diffTime);
  }
  
  /**
   * The specified direction.
   *
   */
  public enum TranslationDirection {
    X,
    Y;
  }

}
