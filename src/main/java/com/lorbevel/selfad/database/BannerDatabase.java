/*
 * Caches banner advertisements in a local SQLite database: one table of banner rows and a second
 * that links each banner id to its screenshot file names. A single shared instance opens the
 * database once. getBanners rebuilds Advertisement objects from both tables, and replaceWithNew
 * swaps the whole stored set for a new one and deletes the old icon files. Both public operations
 * hold the same lock, so a read never sees a half-replaced set. If opening fails, db stays null
 * and every database operation does nothing, with getBanners returning null.
 */
package com.lorbevel.selfad.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorbevel.selfad.managers.elements.Advertisement;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class BannerDatabase
{
	private static BannerDatabase instance = null;
	/**
	 * Monitor shared by getBanners and replaceWithNew.
	 */
	private static String REPLACE_LOCK = "replaceLock";
	private static String DATABASE_NAME = "selfAdData";
	private static String TABLE_NAME = "banners";
	private static String ID_COLUMN = "id";
	private static String NAME_COLUMN = "name";
	private static String DESCRIPTION_COLUMN = "description";
	private static String LONG_DESCRIPTION_COLUMN = "long_description";
	private static String MARKET_LINK_COLUMN = "market_link";
	/**
	 * Column holding only the icon file's name, not its path.
	 */
	private static String IMAGE_FILE_ID = "image_file_id";

	private static String SCREENSHOTS_TABLE_NAME = "screenshots";
	private static String BANNER_ID_COLUMN = "banner_id";
	private static String SCREENSHOT_FILE_ID = "screenshot_file";

	private SQLiteDatabase db;

	/**
	 * The context is used only when the instance is created; after close, the next call opens the
	 * database again.
	 */
	public static BannerDatabase getInstance(Context context)
	{
		if (instance == null)
			instance = new BannerDatabase(context);

		return instance;
	}

	private BannerDatabase(Context context)
	{
		MyOpenHelper openHelper = new MyOpenHelper(context);
		try
		{
			db = openHelper.getWritableDatabase();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// A null db turns every later query, insert and delete into a no-op.
			db = null;
		}
	}

	public void close()
	{
		if (db != null)
			db.close();

		// Clearing the instance lets getInstance build and open a fresh one.
		instance = null;
	}

	public List<Advertisement> getBanners(Context context)
	{
		synchronized (REPLACE_LOCK)
		{
			return getBannersNotSynchronized(context);
		}
	}

	private List<Advertisement> getBannersNotSynchronized(Context context)
	{
		// Stays null when there is no database or no rows, so callers get null rather than an
		// empty list.
		List<Advertisement> ret = null;

		if (db != null)
		{
			Cursor cursor = db.query(TABLE_NAME, new String[] { ID_COLUMN, NAME_COLUMN,
				DESCRIPTION_COLUMN, LONG_DESCRIPTION_COLUMN, MARKET_LINK_COLUMN, IMAGE_FILE_ID },null, null, null, null, null);

			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				ret = new LinkedList<Advertisement>();

				while (!cursor.isAfterLast())
				{
					String id = cursor.getString(0);
					// One extra query per banner, with no ordering clause, so screenshot names
					// come back in whatever order SQLite returns.
					Cursor screenCursor = db.query(SCREENSHOTS_TABLE_NAME, new String[] { SCREENSHOT_FILE_ID }, BANNER_ID_COLUMN + "=?",
						new String[] { id }, null, null, null);

					// With no screenshot rows, moveToFirst leaves the cursor after the last row,
					// so the loop is skipped and screens has length 0.
					screenCursor.moveToFirst();
					String[] screens = new String[screenCursor.getCount()];

					for (int i = 0; !screenCursor.isAfterLast(); ++i)
					{
						screens[i] = screenCursor.getString(0);
						screenCursor.moveToNext();
					}
					screenCursor.close();

					// Indexes 1 to 5 follow the column order of the projection above: name,
					// description, long description, market link, icon file name.
					ret.add(new Advertisement(context,
						id,
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), screens));

					cursor.moveToNext();
				}
			}

			if (cursor != null)
				cursor.close();
		}

		return ret;
	}

	public void replaceWithNew(Context context,List<Advertisement> banners)
	{
		synchronized (REPLACE_LOCK)
		{
			// A null or empty list returns before anything is deleted, so an empty result never
			// clears the stored set.
			if (banners == null || banners.size() == 0)
				return;

			// delete banners images
			List<Advertisement> oldBanners = getBannersNotSynchronized(context);

			// Old rows are read before deletion so their icon files can still be located
			// afterwards.
			deleteAll();

			if (oldBanners != null)
			{
				for (Advertisement b: oldBanners)
					b.getIconFile().delete();
			}

			// The id column is the primary key, so a banner whose id repeats one already inserted
			// is rejected by SQLite; insert reports this through its return value, not an
			// exception.
			for (Advertisement b: banners)
				insert(b);
		}
	}

	private void insert(Advertisement banner)
	{
		if (db != null)
		{
			ContentValues values = new ContentValues();
			values.put(ID_COLUMN, banner.getId());
			values.put(NAME_COLUMN, banner.getName());
			values.put(DESCRIPTION_COLUMN, banner.getDescription());
			values.put(LONG_DESCRIPTION_COLUMN, banner.getLongDescription());
			values.put(MARKET_LINK_COLUMN, banner.getMarketLink());
			// Only the file name is stored; Advertisement rebuilds the icon from it when rows are
			// read back.
			values.put(IMAGE_FILE_ID, banner.getIconFile().getName());

			db.insert(TABLE_NAME,null,values);

			for (File screenshot : banner.getScreenshotFiles())
			{
				ContentValues screenValues = new ContentValues();
				screenValues.put(BANNER_ID_COLUMN, banner.getId());
				screenValues.put(SCREENSHOT_FILE_ID, screenshot.getName());
				db.insert(SCREENSHOTS_TABLE_NAME,null,screenValues);
			}
		}
	}

	private void deleteAll()
	{
		if (db != null)
		{
			db.delete(TABLE_NAME,null,null);
			// Both tables are cleared, so no screenshot rows are left pointing at deleted banners.
			db.delete(SCREENSHOTS_TABLE_NAME,null,null);
		}
	}

	public class MyOpenHelper extends SQLiteOpenHelper
	{
		MyOpenHelper(Context context)
		{
			// Raising the version number makes SQLiteOpenHelper call onUpgrade on existing
			// installs.
			super(context,DATABASE_NAME,null,5);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Banner ids are unique; the screenshots table has no key and links rows only through
			// banner_id.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ID_COLUMN + " TEXT PRIMARY KEY, " + NAME_COLUMN + " TEXT, "
				+ DESCRIPTION_COLUMN + " TEXT, " + LONG_DESCRIPTION_COLUMN + " TEXT, " + MARKET_LINK_COLUMN + " TEXT, " + IMAGE_FILE_ID
				+ " TEXT);");
			db.execSQL("CREATE TABLE " + SCREENSHOTS_TABLE_NAME + " (" + BANNER_ID_COLUMN + " TEXT, " + SCREENSHOT_FILE_ID + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion)
		{
			// An upgrade discards all stored banners and screenshot links, then recreates both
			// tables empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + SCREENSHOTS_TABLE_NAME);
			onCreate(db);
		}
	}
}
