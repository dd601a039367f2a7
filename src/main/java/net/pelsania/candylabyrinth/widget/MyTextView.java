/*
 * Text view that can use a font file from assets, named either by a ttf_name attribute or passed
 * to the second constructor. Typefaces come through getFont, whose static cache SAutoBgButton also
 * uses, so a font file is read from assets only on its first request.
 */
package net.pelsania.candylabyrinth.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

public class MyTextView extends TextView {
	public static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>(4);
	String TAG = getClass().getName();

	public MyTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Layout preview skips font loading.
		if (isInEditMode())
			return;
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			ttfName = attrs.getAttributeValue("http://schemas.android.com/apk/res/net.pelsania.candylabyrinth", "ttf_name");
			if (ttfName != null) {// 폰트 적용
				init();
			}
		}

	}

	private void init() {
		setTypeface(getFont(getContext(), ttfName));
	}

	/**
	 * A cache miss creates the typeface from assets and stores it under its name, and later calls
	 * return that same object.
	 */
	public static Typeface getFont(final Context ctx, final String name) {
		Typeface tf = fontCache.get(name);
		if (tf == null) {
			tf = Typeface.createFromAsset(ctx.getAssets(), name);
			fontCache.put(name, tf);
		}
		return tf;
	}

	String ttfName;

	public MyTextView(final Context context, final String font) {
		super(context);
		ttfName = font;
		init();
	}

	@Override
	public void setTypeface(final Typeface tf) {
		super.setTypeface(tf);
	}

}
