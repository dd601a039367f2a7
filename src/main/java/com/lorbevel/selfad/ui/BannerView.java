package com.lorbevel.selfad.ui;

import com.lorbevel.selfad.managers.elements.Advertisement;

/**
 * Holds the listener type for taps on an advertisement.
 */
public class BannerView
{
	public interface OnBannerClickListener
	{
		void onBannerClick(Advertisement banner);
	}
}
