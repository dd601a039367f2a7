/*
 * Loads advertisements on a background thread. Each call to loadAdvertisements first runs update,
 * which asks the ad server for anything newer than the version kept in the "selfAd" preferences.
 * Whether or not that succeeds, it then reads the stored banners from BannerDatabase and hands the
 * same list to a snapshot of the registered listeners. update writes nothing unless the server
 * reports a higher version. In that case it replaces the database rows, downloads the icon and
 * every screenshot into the images folder under their last URL segment, and saves the new version
 * last. Listeners are called on the worker thread, not the main thread.
 */
package com.lorbevel.selfad.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbevel.selfad.Constants;
import com.lorbevel.selfad.database.BannerDatabase;
import com.lorbevel.selfad.managers.elements.Advertisement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Fetches the advertisements from the ad server off the main thread, keeps them in BannerDatabase
 * and hands the stored ones to every registered listener. The system property "selfad.server"
 * points it at another server than Constants.SERVER.
 */
public class SelfAdManager
{
	/**
	 * Called on the loading thread with whatever getBanners returned for this load.
	 */
	public interface OnAdvertisementsReceived
	{
		void onAdvertisementReceived(List<Advertisement> advertisements);
	}

	private static final String PREFERENCES = "selfAd";
	private static final String VERSION_KEY = "version";

	/**
	 * Created lazily under the class lock in getInstance, so every caller shares one listener
	 * list.
	 */
	private static SelfAdManager instance = null;
	private final List<OnAdvertisementsReceived> listeners = new LinkedList<OnAdvertisementsReceived>();

	public static synchronized SelfAdManager getInstance()
	{
		if (instance == null)
			instance = new SelfAdManager();

		return instance;
	}

	public void registerOnAdvertisementsReceivedListener(OnAdvertisementsReceived listener)
	{
		synchronized (listeners)
		{
			// Duplicates are skipped, so a listener registered twice is still called once per
			// load.
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	public void unRegisterOnAdvertisementsReceivedListener(OnAdvertisementsReceived listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	public void loadAdvertisements(Context context)
	{
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				BannerDatabase database = BannerDatabase.getInstance(appContext);
				try
				{
					update(appContext, database);
				}
				catch (IOException | JSONException e)
				{
					// Offline or a bad answer: the stored advertisements are handed on.
					e.printStackTrace();
				}

				// Read after the update attempt, so listeners get the new list when the update
				// succeeded and the previously stored one otherwise.
				List<Advertisement> advertisements = database.getBanners(appContext);
				List<OnAdvertisementsReceived> receivers;
				synchronized (listeners)
				{
					// A copy is taken under the lock so listeners may register or unregister from
					// inside their callback without a ConcurrentModificationException, and the
					// lock is not held while they run.
					receivers = new ArrayList<OnAdvertisementsReceived>(listeners);
				}
				for (OnAdvertisementsReceived receiver : receivers)
					receiver.onAdvertisementReceived(advertisements);
			}
		}).start();
	}

	private void update(Context context, BannerDatabase database) throws IOException, JSONException
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Defaults to 0 when nothing was ever stored, so the first request asks for everything
		// newer than version 0.
		int version = preferences.getInt(VERSION_KEY, 0);

		String query = "?" + Constants.VERSION_PARAMETER + "=" + version
			+ "&" + Constants.APPID_PARAMETER + "=" + Constants.DEFAULT_APP_ID
			+ "&" + Constants.LANGUAGE_PARAMETER + "=" + Constants.DEFAULT_LANGUAGE
			+ "&" + Constants.PLATFORM_PARAMETER + "=" + Constants.DEFAULT_PLATFORM;
		// The server address is read from the system property on every update. The whole body is
		// read into memory and decoded as UTF-8; a body that is not JSON throws JSONException
		// before anything stored is touched.
		JSONObject answer = new JSONObject(new String(download(System.getProperty("selfad.server", Constants.SERVER) + query), "UTF-8"));

		int newVersion = answer.getInt(Constants.VERSION_JSON);
		// An equal or older version leaves rows, files and the stored version as they are.
		if (newVersion <= version)
			return;

		JSONArray apps = answer.getJSONArray(Constants.APPS_JSON);
		List<Advertisement> advertisements = new ArrayList<Advertisement>();
		List<String> imageUrls = new ArrayList<String>();
		for (int i = 0; i < apps.length(); ++i)
		{
			JSONObject app = apps.getJSONObject(i);
			// Icons and screenshots share one download list; each file is named by fileId, so two
			// URLs ending in the same segment write the same file.
			imageUrls.add(app.getString("icon"));
			JSONArray screenshots = app.getJSONArray("screenshots");
			String[] screenshotIds = new String[screenshots.length()];
			for (int j = 0; j < screenshots.length(); ++j)
			{
				imageUrls.add(screenshots.getString(j));
				screenshotIds[j] = fileId(screenshots.getString(j));
			}
			advertisements.add(new Advertisement(context, app.getString("id"), app.getString("name"),
				app.getString("description"), app.getString("longDescription"), app.getString("marketLink"),
				fileId(app.getString("icon")), screenshotIds));
		}

		// The old icons are deleted while replacing, so the new images are written after it.
		database.replaceWithNew(context, advertisements);
		// Built the same way as in Advertisement, so the downloaded files land where its File
		// objects point.
		File imagesDirectory = new File(context.getFilesDir() + Constants.IMAGES_DIRECTORY);
		imagesDirectory.mkdirs();
		for (String url : imageUrls)
		{
			// A failing download throws out of update after the database was already replaced, and
			// the version is then not saved, so the next load asks again.
			OutputStream out = new FileOutputStream(new File(imagesDirectory, fileId(url)));
			out.write(download(url));
			out.close();
		}

		// Stored only after every image was written; apply writes the preference asynchronously.
		preferences.edit().putInt(VERSION_KEY, newVersion).apply();
	}

	private static String fileId(String url)
	{
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private static byte[] download(String url) throws IOException
	{
		// Both timeouts use Constants.SERVER_TIMEOUT; an error status makes getInputStream throw
		// IOException.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(Constants.SERVER_TIMEOUT);
		connection.setReadTimeout(Constants.SERVER_TIMEOUT);
		try
		{
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			// Copies 4096-byte chunks until read signals the end of the stream.
			while ((length = in.read(buffer)) > 0)
				out.write(buffer, 0, length);
			in.close();
			return out.toByteArray();
		}
		finally
		{
			// Runs on success and on failure alike.
			connection.disconnect();
		}
	}
}
