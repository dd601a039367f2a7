/*
 * Plays a frame-by-frame animation over an optional background bitmap, using either a frame list
 * given to the constructor or frames parsed from an XML asset on a worker thread. load() starts
 * the parse. Each item is appended to a copy-on-write list, and the first item is reported through
 * the listener on the UI thread. init() then stores the result and posts onAnimationBuffered.
 * setBounds fits the background to the bounds while keeping its aspect ratio, then places every
 * frame at the (x, y) offset scaled by the same factor. draw() advances the frame by elapsed time,
 * but only between start() and stop().
 */
package net.pelsania.candylabyrinth.ui.drawable;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Custom animation drawable that parses and buffers its animation along with
 * {@link LabirynthAnimationFrame}s. 
 *
 */
public class LabirynthAnimationDrawable extends Drawable {
  private String mAnimationXMLPath = "";
  private String mXML = "";
  private BitmapDrawable mBackground;
  private List<LabirynthAnimationFrame> mFrames;
  private int mX;
  private int mY;
  private Paint mPaint = new Paint();
  private boolean mRunning = false;
  private int mCurrentFrame = 0;
  private int mTimeAfterLastFrame = 0;
  private Activity mContext;
  private int realSizeX = 0;
  private int realSizeY = 0;
  private double mFrameRatioX;
  private double mFrameRatioY;
  
  
  /**
   * Interface called on event:
   * onFirstFrameLoaded - when first drawable is loaded, or at least parsed
   * onAnimationBuffered - when all the animation has been loaded and buffered
   */
  public interface LabirynthAnimationListener {
    void onFirstFrameLoaded(LabirynthAnimationFrame first);
    void onAnimationBuffered();
  }
  
  private LabirynthAnimationListener listener;
  
  public LabirynthAnimationDrawable(Activity context, BitmapDrawable background, List<LabirynthAnimationFrame> frames, int x, int y) {
    mContext = context;
    init(background, frames, x, y);
  }
  
  /**
   * Keeps the asset directory, up to and including the last slash, so item and background files
   * resolve relative to the XML. For example, "anim/cat.xml" gives "anim/", and a name without a
   * slash gives an empty prefix. Frames exist only after load() has been called.
   */
  public LabirynthAnimationDrawable(Activity context, String xml) {
    mContext = context;
    mXML = xml;
    int lastSlash = xml.lastIndexOf('/');
    if ( lastSlash != -1 ) {
      mAnimationXMLPath = xml.substring(0, lastSlash+1);
    }
  }
  
  public void load() {
    //build frames list
    try {
      // parseXML returns as soon as its thread starts, so frames arrive later. A failure to open
      // the asset is printed and swallowed, which leaves mFrames as it was.
      parseXML(mContext.getAssets().open(mXML));
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Called once the xml was parsed or created manually
   * 
   * @param background
   * @param frames
   * @param x
   * @param y
   */
  private void init(BitmapDrawable background, List<LabirynthAnimationFrame> frames, int x, int y) {
    mBackground = background;
    mFrames = frames;
    mX = x;
    mY = y;
    mPaint.setColor(Color.RED);
    mPaint.setTextSize(30);
    //call the listener, we notify that all the animations were buffered
    mContext.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if ( listener != null ) { listener.onAnimationBuffered(); }
      }
    });
  }
  
  public void setListener(LabirynthAnimationListener _listener) {
    listener = _listener;
  }
  
  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    super.setBounds(left, top, right, bottom);
    double sizeX = right - left;
    double sizeY = bottom - top;
    double bgSizeRatioX = 1, bgSizeRatioY = 1;
    if ( mBackground != null ) {
      // The frame offset is stored as a fraction of the unscaled background. For example, mX = 50
      // on a 200 px wide bitmap gives 0.25, so fitted bounds 400 px wide place every frame at x =
      // 100 and double each frame's width.
      mFrameRatioX = (double)mX / (double)mBackground.getBitmap().getWidth();
      mFrameRatioY = (double)mY / (double)mBackground.getBitmap().getHeight();
      Double[] sizes = computeAspectBounds(sizeX,sizeY, mBackground.getBitmap().getWidth(), mBackground.getBitmap().getHeight());
      sizeX = sizes[0]; sizeY = sizes[1];
      bgSizeRatioX = sizeX / mBackground.getBitmap().getWidth();
      bgSizeRatioY = sizeY / mBackground.getBitmap().getHeight();
      realSizeX = (int)sizeX;
      realSizeY = (int)sizeY;
      mBackground.setBounds(0,0,realSizeX, realSizeY);
    } else {
      mFrameRatioX = 0;
      mFrameRatioY = 0;
    }
    for ( LabirynthAnimationFrame frame: mFrames ) {
      BitmapDrawable d = frame.getDrawable();
      int x = (int)(mFrameRatioX * sizeX);
      int y = (int)(mFrameRatioY * sizeY);
      double sizex = d.getBitmap().getWidth() * bgSizeRatioX;
      double sizey = d.getBitmap().getHeight() * bgSizeRatioY;
      // Without a background both ratios stay 1 and the sizes stay 0, so the first frame's bitmap
      // size becomes the intrinsic size.
      if ( realSizeX == 0 && realSizeY == 0 ) {
        realSizeX = (int)sizex;
        realSizeY = (int)sizey;
      }
      d.setBounds(x, y, (int)sizex + x, (int)sizey + y);
    }
  }
  
  public List<LabirynthAnimationFrame> getFrames() {
    return mFrames;
  }
  
  /**
   * Fits a realSizeX by realSizeY shape inside sizeX by sizeY. A tall shape fills the height first
   * and a wide shape fills the width first. If the other side then overflows, both sides shrink by
   * the same fraction. For example, 200x400 into 100x300 first gives width 150; the diff of -50
   * cuts the height to 300 - (50/150)*300 = 200, which gives 100x200.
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
  
  public int getX() {return mX;}
  public int getY() {return mY;}
  
  /**
   * Calls {@link #draw(Canvas, int)} with a fixed 10ms diff.
   */
  @Override
  public void draw(Canvas canvas) {
    draw(canvas, 10);
  }
  
  public void draw(Canvas canvas, int diffTime) {
    //the background image is at 0 0 (and width,height assigned to rendered real size)
    if ( mBackground != null ) { mBackground.draw(canvas); }
    // The frame index is advanced before the frame is read, so each draw shows the frame that is
    // current after adding diffTime.
    determineNextFrame(diffTime);
    LabirynthAnimationFrame frame = mFrames.get(mCurrentFrame);
    frame.getDrawable().draw(canvas);
  }

  @Override
  public int getOpacity() {
    return 0;
  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
  }
  
  @Override
  public int getIntrinsicWidth() {
    // These are only the sizes set by setBounds, and they are 0 before the first call.
    return realSizeX;
  }
  
  @Override
  public int getIntrinsicHeight() {
    return realSizeY;
  }
  
  /**
   * Wraps from the last frame back to 0. It also discards the accumulated time, so any leftover
   * milliseconds from a skip are dropped rather than carried over.
   */
  public void nextFrame() {
    if ( mCurrentFrame < mFrames.size()-1 ) {
      mCurrentFrame += 1;
    } else {
      mCurrentFrame = 0;
    }
    mTimeAfterLastFrame = 0;
  }
  
  /**
   * Subtracts the current frame's duration from the accumulated time and advances only while some
   * time is left over. For example, with durations of 100 and 10 ms per draw, the eleventh draw
   * (110 ms) advances the frame, because exactly 100 leaves 0. With 250 ms accumulated and two 100
   * ms frames, it advances twice and drops the remaining 50.
   */
  private void determineNextFrame(int diffTime) {
    if ( !mRunning ) { return; }
    if ( mFrames == null ) { return; }
    mTimeAfterLastFrame += diffTime;
    LabirynthAnimationFrame currentFrame;
    //several frames might have just skipped!
    int time = mTimeAfterLastFrame;
    while ( time > 0 ) {
      currentFrame = mFrames.get(mCurrentFrame);
      time = time - currentFrame.getDuration();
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
  
  /**
   * mFrames is a new empty list before this returns and grows as items are parsed; it copies on
   * write, so the UI thread can walk it meanwhile. The parser is not namespace aware, so
   * attributes are read by plain name with a null namespace.
   */
  private void parseXML(final InputStream inp) throws Exception {
    mFrames = new CopyOnWriteArrayList<LabirynthAnimationFrame>();
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The try-with-resources closes the asset stream whether parsing succeeds or fails.
        try (inp) {
          XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
          factory.setNamespaceAware(false);
          XmlPullParser xpp = factory.newPullParser();
          xpp.setInput(inp, "UTF-8");
          int eventType = xpp.getEventType();
          String tagName;
          while (eventType != XmlPullParser.END_DOCUMENT) {
           if(eventType == XmlPullParser.START_TAG) {
            tagName = xpp.getName();
            if ( tagName.equals("animation-list") ) {
              String x = xpp.getAttributeValue(null, "x");
              String y = xpp.getAttributeValue(null, "y");
              String background = xpp.getAttributeValue(null, "background");
              // Position and background are taken only when all three attributes are present;
              // otherwise mX and mY keep their values, which default to 0, and mBackground stays
              // as it is.
              if ( x != null && y != null && background != null ) {
                mX = Integer.parseInt(x);
                mY = Integer.parseInt(y);
                try (InputStream is = mContext.getAssets().open(mAnimationXMLPath + background)) {
                  mBackground = (BitmapDrawable)BitmapDrawable.createFromStream(is, null);
                }
              }
            } else if ( tagName.equals("item")) {
              String drawable = xpp.getAttributeValue(null, "drawable");
              // A missing or non-numeric duration throws NumberFormatException. That ends the
              // whole parse in the catch below, so init() is never reached, although the frames
              // already added stay in the list.
              int duration = Integer.parseInt(xpp.getAttributeValue(null, "duration"));
              BitmapDrawable dr;
              try (InputStream is = mContext.getAssets().open(mAnimationXMLPath +drawable)) {
                dr = (BitmapDrawable)BitmapDrawable.createFromStream(is,null);
              }
              final LabirynthAnimationFrame frame = new LabirynthAnimationFrame(dr, duration);
              mFrames.add(frame);
              //we add a frame to render, retrieve from the ui-thread
              if ( mFrames.size() == 1 && listener != null ) {
                mContext.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    listener.onFirstFrameLoaded(frame);
                  }
                });
              }
            }
           }
           eventType = xpp.next();
          }
          // Runs on the worker thread after the end of the document. Any later setBounds call must
          // come after this point for frames to be placed.
          init(mBackground, mFrames, mX, mY);
        } catch ( java.lang.OutOfMemoryError ex ) {
          ex.printStackTrace();
        } catch ( Exception ex) {
          ex.printStackTrace();
        }
      }
    }).start();
  }
  
  /**
   * Recycles every frame bitmap and the background bitmap, then nulls the list. The drawable must
   * not be bounded or drawn afterwards.
   */
  public void recycle() {
    for ( LabirynthAnimationFrame frame: mFrames ) {
      frame.getDrawable().getBitmap().recycle();
    }
    mFrames = null;
    if ( mBackground != null ) {
      mBackground.getBitmap().recycle();
      mBackground = null;
    }
  }

}
