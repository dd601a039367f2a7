/*
 * Shows the ads in a ListView. The constructor reads the row layout attribute, registers this view
 * with the SelfAdManager singleton and starts a load. Each delivery is moved to the main thread,
 * where a new ArrayAdapter replaces the old one. Row taps are mapped back to the ad list, skipping
 * header rows, and forwarded to the optional banner click listener. The view unregisters when it
 * is detached from its window.
 */
package com.lorbevel.selfad.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevel.selfad.R;
import com.lorbevel.selfad.managers.SelfAdManager;
import com.lorbevel.selfad.managers.elements.Advertisement;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the advertisements the manager delivers, one row each from the listItem_layout layout.
 * Creating the view starts the manager's load.
 */
public class AppListView extends ListView implements SelfAdManager.OnAdvertisementsReceived
{
	/**
	 * Defaults to R.layout.selfad_listitem; the layout must hold appIcon, appName and
	 * appDescription for getView.
	 */
	private int itemLayout;
	private List<Advertisement> advertisements = new ArrayList<Advertisement>();
	private BannerView.OnBannerClickListener bannerClickListener;

	public AppListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppListView);
		itemLayout = a.getResourceId(R.styleable.AppListView_listItem_layout, R.layout.selfad_listitem);
		a.recycle();

		setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Header rows come first, so they are taken off the position.
				int index = position - getHeaderViewsCount();
				// With one header, position 1 gives index 0, the first ad; taps on headers or
				// footers give an index out of range and are ignored.
				if (bannerClickListener != null && index >= 0 && index < advertisements.size())
					bannerClickListener.onBannerClick(advertisements.get(index));
			}
		});

		// Registered before the load starts, so this load's answer cannot be missed.
		SelfAdManager.getInstance().registerOnAdvertisementsReceivedListener(this);
		SelfAdManager.getInstance().loadAdvertisements(context);
	}

	public void setOnBannerItemClickListener(BannerView.OnBannerClickListener listener)
	{
		bannerClickListener = listener;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		SelfAdManager.getInstance().unRegisterOnAdvertisementsReceivedListener(this);
	}

	@Override
	public void onAdvertisementReceived(final List<Advertisement> received)
	{
		// Delivered off the main thread; the rows are built on it.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				// A null list becomes an empty one so the adapter and the click handler never see
				// null.
				advertisements = received == null ? new ArrayList<Advertisement>() : received;
				setAdapter(new ArrayAdapter<Advertisement>(getContext(), itemLayout, advertisements)
				{
					@Override
					public View getView(int position, View convertView, ViewGroup parent)
					{
						// Recycled rows are reused; the icon is decoded from disk each time a row
						// is bound.
						View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
						Advertisement ad = getItem(position);
						((ImageView) row.findViewById(R.id.appIcon)).setImageDrawable(ad.getIconDrawable());
						((TextView) row.findViewById(R.id.appName)).setText(ad.getName());
						((TextView) row.findViewById(R.id.appDescription)).setText(ad.getDescription());
						return row;
					}
				});
			}
		});
	}
}
