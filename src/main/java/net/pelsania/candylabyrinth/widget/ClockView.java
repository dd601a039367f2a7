/*
 * Draws a countdown clock face made of three parts: a face bitmap, a translucent wedge that grows
 * clockwise from the top, and a pointer bitmap turned to the same angle. All of them are painted
 * into an offscreen bitmap, which draw scales over the view. Timing comes from
 * AbstractCounterView, whose timer calls the overridden setPercent. That method clamps the value,
 * repaints only on a visible change, then hands the value to the parent, which stores it and tells
 * the listener on reaching 100. When the parent reports that end, the view plays the alarm sound
 * and shakes.
 */
package net.pelsania.candylabyrinth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.pelsania.candylabyrinth.R;
import net.pelsania.candylabyrinth.manager.SoundManager;

public class ClockView extends AbstractCounterView {
	/**
	 * These ratios place the pointer's pivot and the wedge's oval as fractions of the face
	 * bitmap's height and width.
	 */
	private static final float RATIO_POINTER_Y = 0.555f;
	private static final float RATIO_CLOCK_Y = 0.215f;
	private static final float RATIO_CLOCK_X = 0.17619f;

	private Bitmap finalBitmap;
	private Bitmap image;
	private Bitmap pointer;
	private Canvas bitmapCanvas;
	private Paint arcPaint;
	private Paint imagePaint;

	public ClockView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClockView, 0, 0);

		try {
			// The starting value defaults to 100, which draws a full wedge.
			final int percent = a.getInteger(R.styleable.ClockView_clockPercent, 100);
			final int imageID = a.getResourceId(R.styleable.ClockView_clockImage, 0);
			final int pointerID = a.getResourceId(R.styleable.ClockView_clockPointer, 0);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Both bitmaps are decoded scaled to screen density, and finalBitmap takes the scaled
			// face size.
			options.inScaled = true;
			image = BitmapFactory.decodeResource(getResources(), imageID, options);
			pointer = BitmapFactory.decodeResource(getResources(), pointerID, options);
			finalBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(finalBitmap);

			imagePaint = new Paint();
			imagePaint.setAntiAlias(true);
			imagePaint.setFilterBitmap(true);
			imagePaint.setDither(true);

			arcPaint = new Paint();
			// An alpha of 140 out of 255 keeps the face visible under the wedge.
			arcPaint.setColor(Color.argb(140, 211, 108, 170));
			arcPaint.setAntiAlias(true);
			arcPaint.setFilterBitmap(true);
			arcPaint.setDither(true);
			setPercent(percent);
		} catch (final Exception e) {
			Log.e("ClockView", "Error while creating the view:", e);
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int desiredWidth = image.getWidth();
		final int desiredHeight = image.getHeight();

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
		// Measuring keeps the face's aspect by cutting the larger side to fit. A 200x100 face
		// given 300x100 gets width 100 * 2 = 200; given 100x300 it gets height 100 / 2 = 50.
		final float ratio = (float) desiredWidth / desiredHeight;
		if (width > height) {
			width = (int) (height * ratio);
		} else {
			height = (int) (width / ratio);
		}
		// 뷰가 사용할 너비와 높이를 지정합니다
		setMeasuredDimension(width, height);
	}

	@Override
	public void draw(final Canvas canvas) {
		// imagePaint filters the bitmap, so scaling it to the view's size stays smooth.
		canvas.drawBitmap(finalBitmap, null, new Rect(0, 0, getWidth(), getHeight()), imagePaint);
	}
	public void shake(){
		Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.anim_shake);
		startAnimation(shake);
	}
	@Override
	public boolean setPercent(float percent) {
		boolean ret = false;
		if (percent >= 100) {
			percent = 100;
		}
		// Changes under half a point are skipped, including the call to the parent, so getPercent
		// keeps the last drawn value. Values of 0 and 100 always pass, so the start and end states
		// are drawn.
		if (percent == 0 || percent == 100 || !(Math.abs(this.getPercent() - percent) < 0.5f)) {
			// The sweep grows with the value; for example, 25 gives 90 degrees.
			final float degree = percent / 100 * 360;
			// CLEAR wipes the previous frame so the old wedge and pointer do not linger.
			bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // 투명
			bitmapCanvas.drawBitmap(image, 0, 0, imagePaint);
			// The oval's side is twice the pointer's height, so its radius equals the pointer's
			// length.
			final RectF oval = new RectF(
					(image.getWidth() * RATIO_CLOCK_X),
					(image.getHeight() * RATIO_CLOCK_Y),
					(image.getWidth() * RATIO_CLOCK_X) + (pointer.getHeight() * 2),
					(image.getHeight() * RATIO_CLOCK_Y) + (pointer.getHeight() * 2));
			bitmapCanvas.drawArc(oval, -90, degree, true, arcPaint);

			final Matrix matrix = new Matrix();
			// The pointer bitmap hangs down from its top edge, centered horizontally, with that
			// edge placed at RATIO_POINTER_Y of the height.
			matrix.setTranslate(bitmapCanvas.getWidth() / 2 - pointer.getWidth() / 2, bitmapCanvas.getHeight() * RATIO_POINTER_Y);
			// Rotating by degree - 180 about the top center makes the pointer point up at 0 and
			// then turn clockwise. For example, 25 gives -90, so it points right, matching the
			// wedge.
			matrix.preRotate(degree - 180, pointer.getWidth() / 2, 0);
			bitmapCanvas.drawBitmap(pointer, matrix, imagePaint);
			// The parent returns true only when the stored value changes to 100, so the alarm and
			// shake do not repeat on further calls with 100.
			ret = super.setPercent(percent);
			if (ret) {
				SoundManager.getInstance(getContext()).playSound("sounds/alarm.mp3");
				shake();
			}
		}
		return ret;
	}
}
