/*
 * Darkens the whole view except a hole shaped by the mask bitmap. onDraw fills an offscreen layer
 * with black and draws the mask into it with DST_OUT, so opaque mask pixels clear the black. Each
 * setter redraws, so animators can drive maskX, maskY and maskScale. The setup callback runs once,
 * on the first layout, when the view's size is known.
 */
package net.pelsania.candylabyrinth.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import net.pelsania.candylabyrinth.R;

/**
 * Covers its area except a hole shaped by the mask image, centred on (maskX, maskY) and scaled by
 * maskScale. The three properties are meant to be animated.
 */
public class SpotlightView extends View {

    private Bitmap mask;
    private float maskX;
    private float maskY;
    private float maskScale = 1f;
    private final Matrix matrix = new Matrix();
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private AnimationSetupCallback animationSetupCallback;
    private boolean animationSetup = false;

    public interface AnimationSetupCallback {
        void onSetupAnimation(SpotlightView spotlight);
    }

    public SpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpotlightView);
        // Decoded once from the mask attribute; every later size and offset is computed from this
        // bitmap's pixel size.
        mask = BitmapFactory.decodeResource(getResources(), a.getResourceId(R.styleable.SpotlightView_mask, 0));
        a.recycle();
        // DST_OUT keeps the destination only where the source is transparent, so the mask's alpha
        // decides how much black is removed.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void setAnimationSetupCallback(AnimationSetupCallback callback) {
        animationSetupCallback = callback;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The flag keeps later layouts from running the callback again.
        if (!animationSetup && animationSetupCallback != null) {
            animationSetup = true;
            animationSetupCallback.onSetupAnimation(this);
        }
    }

    /**
     * The scale at which the mask is size pixels wide.
     */
    public float computeMaskScale(float size) {
        // For a 200-pixel-wide mask, computeMaskScale(500) gives 2.5.
        return size / mask.getWidth();
    }

    public float getMaskX() {
        return maskX;
    }

    public void setMaskX(float maskX) {
        this.maskX = maskX;
        invalidate();
    }

    public float getMaskY() {
        return maskY;
    }

    public void setMaskY(float maskY) {
        this.maskY = maskY;
        invalidate();
    }

    public float getMaskScale() {
        return maskScale;
    }

    public void setMaskScale(float maskScale) {
        this.maskScale = maskScale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer makes DST_OUT clear only the black drawn here, not what lies behind
        // the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(Color.BLACK);
        matrix.setScale(maskScale, maskScale);
        // Centres the scaled mask on (maskX, maskY): a 200x100 mask at scale 2 and centre (300,
        // 400) gets its top-left corner at (100, 300).
        matrix.postTranslate(maskX - mask.getWidth() * maskScale / 2f, maskY - mask.getHeight() * maskScale / 2f);
        canvas.drawBitmap(mask, matrix, maskPaint);
        canvas.restoreToCount(layer);
    }
}
