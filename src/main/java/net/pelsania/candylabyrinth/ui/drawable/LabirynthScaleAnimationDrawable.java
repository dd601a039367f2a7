package net.pelsania.candylabyrinth.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Pulses the background between fromSize and toSize times its fitted width, and draws a red fps
 * counter.
 */
public class LabirynthScaleAnimationDrawable extends Drawable {
  private BitmapDrawable mBackground;
  private double mSizeX, mSizeY;
  private int mFullSizeX,mFullSizeY;
  private Paint mPaint = new Paint();
  private boolean mRunning = false;
  private double mFromSize, mToSize;
  private double mRotation = 0;
  private double mRotationSpeed = 1;
  private double mIncrease = 0.5;
  private int mDuration = 10;
  /**
   * Time that passed after the last frame change, used to just skip frames if we are going too slow
   */
  private int mTimeAfterLastFrame = 0;
  private long mLastTime = 0;
  private int mFPS = 0;
  private int mFPSFrame;
  private boolean mIncreasing = true;
  
  /**
   * Construct a new animation
   * @param context
   * @param background
   * @param fromSize percentage of background size to begin at, 0-1
   * @param toSize percentage of background to end at, 1-2
   * @param speed size increase and decrease in pixels per frame
   * @param frameDuration number of ms this frame is on screen, and thus its speed.
   */
  public LabirynthScaleAnimationDrawable(Context context, BitmapDrawable background, double fromSize, double toSize, double speed, int frameDuration) {
    init(background, fromSize, toSize, speed, frameDuration);
  }
  
  private void init(BitmapDrawable background, double fromSize, double toSize, double speed, int duration) {
    mBackground = background;
    mFromSize = fromSize;
    mToSize = toSize;
    mIncrease = speed;
    mDuration = duration;
    mPaint.setColor(Color.RED);
    mPaint.setTextSize(30);
  }

  /**
   * Needs a non-null background. Only the fitted full size is stored here. The animated size
   * starts at 0 and grows frame by frame.
   */
  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    super.setBounds(left, top, right, bottom);
    double sizeX = right - left;
    double sizeY = bottom - top;
    Double[] sizes = computeAspectBounds(sizeX,sizeY, mBackground.getBitmap().getWidth(), mBackground.getBitmap().getHeight());
    sizeX = sizes[0]; sizeY = sizes[1];
    mFullSizeX = (int)sizeX;
    mFullSizeY = (int)sizeY;
  }
  
  /**
   * Find the real width/height from what is presented on screen (or wanted)
   * @param sizeX
   * @param sizeY
   * @param realSizeX
   * @param realSizeY
   * @return
   */
  private Double[] computeAspectBounds(double sizeX, double sizeY, double realSizeX, double realSizeY) {
    double newwidth;
    double newheight;
    Double[] result = new Double[2];
    if ( realSizeY >= realSizeX ) {
      newheight = sizeY;
      newwidth = (realSizeX/realSizeY) * newheight;
      if ( newwidth > sizeX ) {
        double diff = sizeX - newwidth;
        newheight = newheight + (diff/newwidth)*newheight;
        newwidth = sizeX;
      }
    } else {
      newwidth = sizeX;
      newheight = (realSizeY/realSizeX) * newwidth;
      if ( newheight > sizeY ) {
        double diff = sizeY - newheight;
        newwidth = newwidth + (diff/newheight)*newwidth;
        newheight = sizeY;
      }
    }
    result[0] = newwidth;
    result[1] = newheight;
    return result;
  }
  
  /**
   * Calls {@link #draw(Canvas, int)} with a fixed 10ms diff.
   */
  @Override
  public void draw(Canvas canvas) {
    draw(canvas, 10);
  }
  
  /**
   * The size is advanced after drawing, so a change appears on the next draw.
   */
  public void draw(Canvas canvas, int diffTime) {
    int canvasSizeX = getBounds().right - getBounds().left;
    int canvasSizeY = getBounds().bottom - getBounds().top;
    int x = canvasSizeX/2-(int)mSizeX/2;
    int y = canvasSizeY/2-(int)mSizeY/2;
    mBackground.setBounds(x, y, x+(int)mSizeX, y+(int)mSizeY);
    canvas.rotate((int)mRotation, 0, 0);
    mBackground.draw(canvas);
    determineNextFrame(diffTime);
    drawFPS(canvas);
  }

  @Override
  public int getOpacity() {
    return 0;
  }
  
  /**
   * Counts draws per second and shows the count from the last completed second. mLastTime starts
   * at 0, so the first call shows 0 fps.
   */
  private void drawFPS(Canvas canvas) {
    canvas.drawText(Integer.toString(mFPS) + " fps",10,50,mPaint);
    if ( System.currentTimeMillis() > (mLastTime + 1000) ) {
      mLastTime = System.currentTimeMillis();
      mFPS = mFPSFrame;
      mFPSFrame = 0;
    } else {
      ++mFPSFrame;
    }
  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
  }
  
  @Override
  public int getIntrinsicWidth() {
    return mFullSizeX;
  }
  
  @Override
  public int getIntrinsicHeight() {
    return mFullSizeY;
  }
  
  /**
   * With full width 200, from 0.5, to 1.5 and speed 10, the width rises to 290, turns, falls to
   * 110 and turns again. Because mIncreasing starts true, a start below fromSize grows first.
   */
  public void nextFrame() {
    if ( mRotation >= 360 ) {
      mRotation = 0;
    }
    //don't let it go out of bounds
    if ( mIncreasing && (mSizeX + mIncrease >= (mFullSizeX * mToSize)) ) {
      mIncreasing = false;
    }
    if ( !mIncreasing && (mSizeX - mIncrease <= (mFullSizeX * mFromSize)) ) {
      mIncreasing = true;
    }
    // Height follows width at the fitted aspect, so setBounds must run first or the ratio divides
    // by zero.
    double ratio = (double)mFullSizeX/(double)mFullSizeY;
    if ( mIncreasing ) {
      mSizeX += mIncrease;
    } else {
      mSizeX -= mIncrease;
    }
    mSizeY = mSizeX/ratio;
    mTimeAfterLastFrame = 0;
  }
  
  /**
   * With the default 10ms draw and a 10ms duration, 10-10 is 0 and nothing changes. The next call
   * has 20ms and advances once.
   */
  private void determineNextFrame(int diffTime) {
    if ( !mRunning ) { return; }
    mTimeAfterLastFrame += diffTime;
    //several frames might have just skipped!
    int time = mTimeAfterLastFrame;
    while ( time > 0 ) {
      time = time - mDuration;
      if ( time > 0 ) {
        nextFrame();
      }
    }
    
  }
  
  public void start() {
    mRunning = true;
  }
  
  public void stop() {
    mRunning = false;
  }
  
  
}
