/*
 * Image view that tiles its drawable in a row or a column, scaling each tile to the view's height
 * or width while keeping the drawable's aspect ratio. The repeat attribute picks the direction: 1
 * makes it vertical, and 0 or any other value leaves it horizontal.
 */
package net.pelsania.candylabyrinth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaledRepeatImageView extends ImageView {

	private enum RepeatOrientation {
		x, y
	}
	private RepeatOrientation orientation = RepeatOrientation.x;
	private double aspect;

	public ScaledRepeatImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode())
			return;
		int attr;
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			attr = attrs.getAttributeIntValue(
					"http://schemas.android.com/apk/res/net.pelsania.candylabyrinth", "repeat", -1);
			if (attr == 0) {
				orientation = RepeatOrientation.x;
			} else if (attr == 1) {
				orientation = RepeatOrientation.y;
			}
		}

	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// Horizontal example: a 50x100 drawable has aspect 0.5, so in a 300x200 view each tile is
		// 100 wide, drawn at 0, 100 and 200. The last tile can run past the edge, and super.onDraw
		// is not called, so this loop does all the drawing.
		aspect = getDrawable().getIntrinsicWidth() * 1.0 / getDrawable().getIntrinsicHeight();
		int count = 0;
		if (orientation == RepeatOrientation.x) {
			while (count < getWidth()) {
				getDrawable().setBounds(count, 0, count + (int) (getHeight() * aspect), getHeight());
				count += (int) (getHeight() * aspect);
				getDrawable().draw(canvas);
			}
		} else {
			while (count < getHeight()) {
				getDrawable().setBounds(0, count, getWidth(), count + (int) (getWidth() / aspect));
				count += (int) (getWidth() / aspect);
				getDrawable().draw(canvas);
			}
		}
	}
}
