/*
 * Button that can use an asset font and plays a sound on every click. When highlightPressed is on,
 * it swaps its background for a SAutoBgButtonBackgroundDrawable built from the given background
 * and a highlight color. The background setters record the drawable the caller gave; after
 * inflation, createLayers wraps it and installs the wrapper through setBackgroundAndKeepPadding.
 * The layer field is non-null only while that install runs, which makes the overridden setters
 * pass the wrapper through instead of recording and wrapping it again.
 */
package net.pelsania.candylabyrinth.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import net.pelsania.candylabyrinth.R;
import net.pelsania.candylabyrinth.manager.SoundManager;

public class SAutoBgButton extends Button {
	private Drawable layer;
	private Drawable originalDrawable;
	private int highlightColor = 0;
	private boolean finishedInflating = false;
	private String ttfName;
	private boolean highlightPressed;
	private OnClickListener listener;
	private String sound;

	public SAutoBgButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			ttfName = attrs.getAttributeValue("http://schemas.android.com/apk/res/net.pelsania.candylabyrinth", "ttf_name");
			if (ttfName != null) {
				this.setTypeface(MyTextView.getFont(context, ttfName));
			}
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SAutoBgButton);
			// highlightPressed defaults to true and sound to the click file.
			highlightColor = a.getColor(R.styleable.SAutoBgButton_highlightColor, Color.DKGRAY);
			highlightPressed = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/net.pelsania.candylabyrinth", "highlightPressed", true);
			sound = attrs.getAttributeValue("http://schemas.android.com/apk/res/net.pelsania.candylabyrinth", "sound");
			if(sound ==null){
				sound ="sounds/click.mp3";
			}
			a.recycle();
		}
		// listener is still null here, so this installs the sound-playing wrapper even when no
		// listener is ever set.
		if (listener == null) {
			this.setOnClickListener(null);
		}
	}

	/**
	 * This constructor reads no attributes: sound stays null, highlightPressed stays false, and no
	 * click wrapper is installed.
	 */
	public SAutoBgButton(final Context context, final String font) {
		super(context);
		ttfName = font;
		this.setTypeface(MyTextView.getFont(context, ttfName));
	}

	@Override
	public void setBackgroundDrawable(final Drawable d) {
		super.setBackgroundDrawable(d);
		// A null layer means the call came from outside createLayers, so the drawable is kept as
		// the original; before inflation finishes it is only recorded.
		if (layer == null) {
			originalDrawable = d;
			if (finishedInflating)
				createLayers();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void setBackground(final Drawable d) {
		super.setBackground(d);
		if (layer == null) {
			originalDrawable = d;
			if (finishedInflating)
				createLayers();
		}
	}

	@Override
	public void setBackgroundResource(final int res) {
		// Clearing layer ensures the loaded drawable is recorded as the new original.
		layer = null;
		final Drawable d = getContext().getResources().getDrawable(res);
		// setBackground exists only from Jelly Bean on, so older versions fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(d);
		} else {
			setBackgroundDrawable(d);
		}
	}

	/**
	 * Setting a background can replace the view's padding with the drawable's padding, so the
	 * current padding is saved first and put back afterward.
	 */
	public void setBackgroundAndKeepPadding(final Drawable backgroundDrawable) {
		final Rect drawablePadding = new Rect();
		backgroundDrawable.getPadding(drawablePadding);

		final int top = this.getPaddingTop();
		final int left = this.getPaddingLeft();
		final int right = this.getPaddingRight();
		final int bottom = this.getPaddingBottom();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackground(backgroundDrawable);
		} else {
			this.setBackgroundDrawable(backgroundDrawable);
		}

		this.setPadding(left, top, right, bottom);
	}

	private void createLayers() {
		// 전달받은 이미지를 color로 강조하는 레이어를 생성
		if (highlightPressed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			layer = new SAutoBgButtonBackgroundDrawable(getContext(), originalDrawable, highlightColor);
		} else {
			layer = originalDrawable;
		}
		// Without the highlight, a null background is already in place and has nothing to keep.
		if (layer != null)
			setBackgroundAndKeepPadding(layer);
		// Clearing layer lets the next outside background call be recorded as a new original.
		layer = null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// createLayers runs before finishedInflating is set, so the background recorded during
		// inflation is wrapped once here.
		createLayers();
		finishedInflating = true;
	}

	@Override
	public void setOnClickListener(final OnClickListener listener) {
		this.listener = listener;
		// The wrapper plays the sound first, then calls whatever listener the field holds at click
		// time, if any.
		final OnClickListener newListener = new OnClickListener() {

			@Override
			public void onClick(final View v) {
				SoundManager.getInstance(getContext()).playSound(sound);
				if (SAutoBgButton.this.listener != null) {
					SAutoBgButton.this.listener.onClick(v);
				}
			}
		};
		super.setOnClickListener(newListener);
	}
}
