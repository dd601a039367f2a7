/*
 * Image button that, like SAutoBgButton, plays a sound on each click and can replace both its
 * background and its image with SAutoBgButtonBackgroundDrawable wrappers, each with its own
 * highlight color. The background and image setters record what the caller passed. Once inflation
 * ends, createLayers wraps the chosen drawable and installs it through the superclass setters,
 * which bypass the overrides, so a wrapper is never recorded as an original. The LAYER value picks
 * whether the background, the image or both are rebuilt.
 */
package net.pelsania.candylabyrinth.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import net.pelsania.candylabyrinth.R;
import net.pelsania.candylabyrinth.manager.SoundManager;

public class SAutoBgImageButton extends ImageButton {
	/**
	 * Selects which drawable createLayers rebuilds; BOTH is used once, at the end of inflation.
	 */
	enum LAYER {
		BG, IMAGE, BOTH
	}

	private Drawable backLayer;
	private Drawable backOriginalDrawable;
	private Drawable imageLayer;
	private Drawable imageOriginalDrawable;
	private int highlightColor = 0;
	private int highlightImageColor = 0;
	private boolean highlightPressed = true;
	private boolean finishedInflating = false;
	private OnClickListener listener;
	private String sound;

	/**
	 * Neither this nor the three-argument constructor reads attributes or installs the click
	 * wrapper, so highlightPressed stays true, both colors stay 0 and sound stays null.
	 */
	public SAutoBgImageButton(final Context context) {
		super(context);
	}

	public SAutoBgImageButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			
			// Shares SAutoBgButton's attributes.
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SAutoBgButton);
			highlightColor = a.getColor(R.styleable.SAutoBgButton_highlightColor, Color.DKGRAY);
			// The image highlight has its own attribute and its own default color.
			highlightImageColor = a.getColor(R.styleable.SAutoBgButton_highlightImageColor, Color.rgb(0, 90, 136));
			highlightPressed = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/net.pelsania.candylabyrinth", "highlightPressed", true);
			sound = attrs.getAttributeValue("http://schemas.android.com/apk/res/net.pelsania.candylabyrinth", "sound");
			if(sound ==null){
				sound ="sounds/click.mp3";
			}
			a.recycle();
		}
		// This runs with listener still null, so the sound wrapper is installed even if no
		// listener is ever set.
		if (listener == null) {
			this.setOnClickListener(null);
		}
	}

	public SAutoBgImageButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setBackgroundDrawable(final Drawable d) {
		super.setBackgroundDrawable(d);
		// backLayer stays null outside createLayers, so a caller's drawable is recorded here and,
		// after inflation, wrapped at once.
		if (backLayer == null) {
			backOriginalDrawable = d;
			if (finishedInflating)
				createLayers(LAYER.BG);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void setBackground(final Drawable d) {
		super.setBackground(d);
		if (backLayer == null) {
			backOriginalDrawable = d;
			if (finishedInflating)
				createLayers(LAYER.BG);
		}
	}

	@Override
	public void setBackgroundResource(final int res) {
		// Clearing backLayer ensures the loaded drawable is recorded as the new original.
		backLayer = null;
		final Drawable d = getContext().getResources().getDrawable(res);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(d);
		} else {
			setBackgroundDrawable(d);
		}
	}

	@Override
	public void setImageDrawable(final Drawable d) {
		super.setImageDrawable(d);
		if (imageLayer == null) {
			imageOriginalDrawable = d;
			if (finishedInflating)
				createLayers(LAYER.IMAGE);
		}
	}

	@Override
	public void setImageResource(final int res) {
		imageLayer = null;
		final Drawable d = getContext().getResources().getDrawable(res);
		setImageDrawable(d);
	}

	@SuppressLint("NewApi")
	private void createLayers(final LAYER layer) {
		if (highlightPressed) {
			// With highlightPressed on, the background is wrapped only from Honeycomb on, while
			// the image is wrapped at any version.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (layer == LAYER.BG || layer == LAYER.BOTH)) {
				backLayer = new SAutoBgButtonBackgroundDrawable(getContext(), backOriginalDrawable, highlightColor);
			} else if (layer == LAYER.BG || layer == LAYER.BOTH) {
				backLayer = backOriginalDrawable;
			}
			if (layer == LAYER.IMAGE || layer == LAYER.BOTH) {
				imageLayer = new SAutoBgButtonBackgroundDrawable(getContext(), imageOriginalDrawable, highlightImageColor);
			}
		} else {
			if (layer == LAYER.BG || layer == LAYER.BOTH) {
				backLayer = backOriginalDrawable;
			}
			if (layer == LAYER.IMAGE || layer == LAYER.BOTH) {
				imageLayer = imageOriginalDrawable;
			}
		}
		// The super setters are called directly so the overrides neither record the wrapper nor
		// rebuild it, and the layer fields are cleared afterward.
		if (layer == LAYER.BG || layer == LAYER.BOTH) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				super.setBackground(backLayer);
			} else {
				super.setBackgroundDrawable(backLayer);
			}
			backLayer = null;
		}
		if (layer == LAYER.IMAGE || layer == LAYER.BOTH) {
			super.setImageDrawable(imageLayer);
			imageLayer = null;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Until this runs, finishedInflating is false, so the setters only record; here both
		// drawables are wrapped in one pass.
		createLayers(LAYER.BOTH);
		finishedInflating = true;
	}
	@Override
	public void setOnClickListener(final OnClickListener listener) {
		this.listener = listener;
		// The wrapper plays the sound, then calls the listener passed to this call, because the
		// parameter shadows the field.
		final OnClickListener newListener = new OnClickListener() {

			@Override
			public void onClick(final View v) {
				SoundManager.getInstance(getContext()).playSound(sound);
				if (listener != null) {
					listener.onClick(v);
				}
			}
		};
		super.setOnClickListener(newListener);
	}
}
