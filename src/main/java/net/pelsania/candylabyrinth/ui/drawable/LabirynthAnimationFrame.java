package net.pelsania.candylabyrinth.ui.drawable;

import android.graphics.drawable.BitmapDrawable;

/**
 * Pairs an image with its display time in milliseconds. determineNextFrame moves past the frame
 * once the accumulated time exceeds that duration.
 */
public class LabirynthAnimationFrame {
  /**
   * The image that is rendered
   */
  private BitmapDrawable mDrawable;
  /**
   * Number of ms this frame is on screen, and thus its speed.
   */
  private int mDuration;
  
  /**
   * Contructs the animation frame
   * @param _drawable
   * @param _duration
   */
  public LabirynthAnimationFrame(BitmapDrawable _drawable, int _duration) {
    mDrawable = _drawable;
    mDuration = _duration;
  }
  
  /**
   * Returns the number of milliseconds this frame is presented.
   * This equates to a frame-rate of 1000/duration
   * @return number of milliseconds starting from time of rendering
   */
  public int getDuration() {
    return mDuration;
  }
  
  /**
   * Get the drawable to render at that time. Might be null.
   * @return
   */
  public BitmapDrawable getDrawable() {
    return mDrawable;
  }
}
