/*
 * Activity that shows the app list with a header view and a loading dialog, and opens an app's
 * market link when one of the list's banners is clicked. It registers itself with the
 * SelfAdManager singleton in onCreate and unregisters in onDestroy. When advertisements arrive,
 * the callback only dismisses the loading dialog; the received list is not used here.
 */
package com.lorbevel.selfad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.lorbevel.selfad.Constants;
import com.lorbevel.selfad.R;
import com.lorbevel.selfad.managers.SelfAdManager;
import com.lorbevel.selfad.managers.elements.Advertisement;
import com.lorbevel.selfad.ui.AppListView;
import com.lorbevel.selfad.ui.BannerView;

import java.util.List;

public class AppsActivity extends Activity implements SelfAdManager.OnAdvertisementsReceived
{
	AppListView listView;
	ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		SelfAdManager.getInstance().registerOnAdvertisementsReceivedListener(this);

        setContentView(R.layout.activity_apps);

		listView = (AppListView)findViewById(R.id.appListView);
		listView.setOnBannerItemClickListener(new BannerView.OnBannerClickListener()
		{
			@Override
			public void onBannerClick(Advertisement banner)
			{
				try
				{
					// ACTION_VIEW with the parsed market link lets the system choose a handler; if
					// none exists, the exception is only printed, so the click does nothing
					// visible.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getMarketLink())));
				}
				catch (ActivityNotFoundException anfe)
				{
					anfe.printStackTrace();
				}
			}
		});

		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.applistview_header, null);
		// The header is inflated without a parent and becomes the list's first row.
		listView.addHeaderView(v);

		// The dialog stays up until onAdvertisementReceived or onDestroy dismisses it.
		progress = ProgressDialog.show(this, null,getString(R.string.loading));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregistering stops the singleton from calling back into this destroyed activity.
		SelfAdManager.getInstance().unRegisterOnAdvertisementsReceivedListener(this);
		progress.dismiss();
	}

	/**
	 * Public with a single View parameter, the signature a layout onClick binding needs; opens the
	 * Facebook page URL from Constants.
	 */
	public void facebookPressed(View v)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.FACEBOOK_PELSANIA)));
	}

	@Override
	public void onAdvertisementReceived(List<Advertisement> advertisements)
	{
		// runOnUiThread makes the dialog dismissal run on the UI thread, whichever thread delivers
		// the callback.
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				progress.dismiss();
			}
		});
	}
}
