package net.pelsania.candylabyrinth.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Wraps a button's drawable and tints it with the highlight colour while the button is pressed.
 */
public class SAutoBgButtonBackgroundDrawable extends DrawableWrapper {

    private final int highlightColor;

    public SAutoBgButtonBackgroundDrawable(Context context, Drawable drawable, int highlightColor) {
        // Mutated, so the tint does not reach other drawables made from the same resource.
        super(drawable == null ? null : drawable.mutate());
        this.highlightColor = highlightColor;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        super.onStateChange(states);
        boolean pressed = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed) pressed = true;
        }
        if (pressed) {
            setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
        } else {
            clearColorFilter();
        }
        invalidateSelf();
        return true;
    }
}
