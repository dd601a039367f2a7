/*
 * Shows a bitmap resource with a pie-shaped wedge erased from it, so the part left visible matches
 * a percentage. The constructor loads the image named in the view's attributes, makes an offscreen
 * ARGB bitmap of the same size with a canvas over it, and calls setPercent once. setPercent
 * repaints that offscreen bitmap, and draw only stretches it over the view's bounds. Measurement
 * asks for the image's size but always ends square.
 */
package net.pelsania.candylabyrinth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import net.pelsania.candylabyrinth.R;

public class ArcView extends View {

	private float percent;
	private Bitmap finalBitmap;
	private Bitmap image;
	private Canvas bitmapCanvas;
	private Paint arcPaint;

	public ArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcView, 0, 0);
		try {
			// Defaults to 100, which gives a zero-degree wedge and so erases nothing.
			percent = a.getInteger(R.styleable.ArcView_percent, 100);
			int imageID = a.getResourceId(R.styleable.ArcView_image, 0);
			image = BitmapFactory.decodeResource(getResources(), imageID);
			finalBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(finalBitmap);

			arcPaint = new Paint();
			arcPaint.setColor(0xffff0000);
			arcPaint.setAntiAlias(true);
			// CLEAR mode makes the arc remove pixels instead of painting them, so the red color
			// set above never shows.
			arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			setPercent(percent);
		} catch (final Exception e) {
			Log.e("ArcView", "Error while creating the view:", e);
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int desiredWidth = finalBitmap.getWidth();
		final int desiredHeight = finalBitmap.getHeight();

		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int width;
		int height;

		// 뷰가 사용할 폭을 산출합니다
		if (widthMode == MeasureSpec.EXACTLY) {
			// 폭이 부모뷰에서 지정된 경우
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			// 지정된 폭안에서 적당한 폭을 산출합니다
			width = Math.min(desiredWidth, widthSize);
		} else {
			// 지정되지 않은 경우
			width = desiredWidth;
		}

		// 뷰가 사용할 높이를 산출합니다
		if (heightMode == MeasureSpec.EXACTLY) {
			// 높이가 부모뷰에서 지정된 경우
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			// 지정된 높이안에서 적당한 높이를 산출합니다
			height = Math.min(desiredHeight, heightSize);
		} else {
			// 지정되지 않은 경우
			height = desiredHeight;
		}
		// Both sides take the smaller value, so the view is always square; for example, 120x80
		// becomes 80x80.
		if (width < height) {
			height = width;
		} else {
			width = height;
		}
		// 뷰가 사용할 너비와 높이를 지정합니다
		setMeasuredDimension(width, height);
	}

	@Override
	public void draw(final Canvas canvas) {
		// The offscreen bitmap is scaled to fill the whole view, with no paint.
		canvas.drawBitmap(finalBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(final float percent) {
		this.percent = percent;
		// The erased angle is the missing share: percent 75 gives (100 - 75) / 100 * 360 = 90
		// degrees, starting at -90 (the top) and sweeping clockwise.
		final float degree = (100 - percent) / 100 * 360;
		bitmapCanvas.drawColor(0);
		// The full image is copied back first, so a larger percent restores pixels that an earlier
		// call erased.
		bitmapCanvas.drawBitmap(image, 0, 0, null);
		// The oval runs 5 pixels past the bitmap on the right and bottom so the wedge reaches its
		// edges.
		final RectF oval = new RectF(0, 0, bitmapCanvas.getWidth() + 5, bitmapCanvas.getHeight() + 5);
		bitmapCanvas.drawArc(oval, -90, degree, true, arcPaint);
		this.postInvalidate();
	}
}
