/*
 * PagerAdapter that builds one page per advertisement from a layout resource given by the caller,
 * filling icon, name, long description, up to two screenshots and a button that opens the ad's
 * market link. The ViewPager calls instantiateItem to build and attach a page, isViewFromObject to
 * match the returned key to its view, and destroyItem to detach it. The list is held by reference,
 * so getCount reflects its current size.
 */
package com.lorbevel.selfad.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.selfad.R;
import com.lorbevel.selfad.managers.elements.Advertisement;

import java.util.List;

public class DetailsPageAdapter extends PagerAdapter
{
	private List<Advertisement> advertisements;
	/**
	 * Must name a layout holding appIcon, appName, appDescription, appScreen1, appScreen2 and
	 * appButton, since instantiateItem casts and uses each one without a null check.
	 */
	private int resId;

	public DetailsPageAdapter(List<Advertisement> advs, int res)
	{
		advertisements = advs;
		resId = res;
	}
	@Override
	public int getCount()
	{
		return advertisements.size();
	}

	@Override
	public Object instantiateItem(final View collection, final int position)
	{
		LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the view gets its layout params when it is added to the pager
		// below.
		View view = inflater.inflate(resId, null);

		ImageView icon = (ImageView)view.findViewById(R.id.appIcon);
		icon.setImageDrawable(advertisements.get(position).getIconDrawable());

		TextView tv = (TextView)view.findViewById(R.id.appName);
		tv.setText(advertisements.get(position).getName());

		tv = (TextView)view.findViewById(R.id.appDescription);
		tv.setText(advertisements.get(position).getLongDescription());

		// screens[0] is read unconditionally, so every advertisement needs at least one
		// screenshot; screenshots beyond the second are ignored, and with exactly one, appScreen2
		// keeps whatever the layout sets.
		Drawable[] screens = advertisements.get(position).getAppScreenShots();

		ImageView screen = (ImageView)view.findViewById(R.id.appScreen1);
		screen.setImageDrawable(screens[0]);

		if (screens.length > 1)
		{
			screen = (ImageView)view.findViewById(R.id.appScreen2);
			screen.setImageDrawable(screens[1]);
		}

		Button b = (Button)view.findViewById(R.id.appButton);
		b.setOnClickListener(new View.OnClickListener()
		{
			// Captured when the page is built, so each button opens the market link of its own
			// page's advertisement.
			private Advertisement ad = advertisements.get(position);
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getMarketLink()));
				collection.getContext().startActivity(intent);
			}
		});
		((ViewPager) collection).addView(view, 0);
		// The page view itself is returned as the key, which is why isViewFromObject compares by
		// identity and destroyItem casts the key back to a View.
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager saves no adapter state.
		return null;
	}
}
