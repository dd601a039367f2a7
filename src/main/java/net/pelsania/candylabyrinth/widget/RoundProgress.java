/*
 * Shows progress as a pie wedge. The progress image is drawn through a clip path built in
 * drawChild that starts at 12 o'clock and sweeps clockwise by 360 * progress / max degrees; the
 * track image and any other child draw normally. setProgress redraws with the new value, while max
 * comes only from the attributes.
 */
package net.pelsania.candylabyrinth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.pelsania.candylabyrinth.R;

/**
 * Progress ring: the progress drawable over the track, shown as a wedge clockwise from 12 o'clock
 * that covers progress / max of the full turn.
 */
public class RoundProgress extends RelativeLayout {

    private ImageView progressImage;
    private int progress;
    private int max;
    private final Path wedge = new Path();

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.round_progress, this, true);
        ImageView trackImage = (ImageView) findViewById(R.id.track_image_view);
        progressImage = (ImageView) findViewById(R.id.progress_drawable_image_view);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgress);
        progress = a.getInt(R.styleable.RoundProgress_progress, 0);
        // Defaults to 100, so progress 25 sweeps 90 degrees.
        max = a.getInt(R.styleable.RoundProgress_max, 100);
        if (a.hasValue(R.styleable.RoundProgress_track))
            trackImage.setImageDrawable(a.getDrawable(R.styleable.RoundProgress_track));
        if (a.hasValue(R.styleable.RoundProgress_progressDrawable))
            progressImage.setImageDrawable(a.getDrawable(R.styleable.RoundProgress_progressDrawable));
        a.recycle();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != progressImage) return super.drawChild(canvas, child, drawingTime);

        float cx = (child.getLeft() + child.getRight()) / 2f;
        float cy = (child.getTop() + child.getBottom()) / 2f;
        // A circle through the child's corners, so the wedge covers the whole image.
        float radius = (float) Math.hypot(child.getWidth(), child.getHeight());
        wedge.reset();
        wedge.moveTo(cx, cy);
        // -90 degrees points straight up in Android's angles and positive sweeps turn clockwise;
        // progress 50 of 100 sweeps 180 degrees, the right half.
        wedge.arcTo(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), -90, 360f * progress / max);
        wedge.close();

        // Saved and restored around the clip so it applies to this child only.
        canvas.save();
        canvas.clipPath(wedge);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }
}
