/*
 * Holds one advertised app's texts and the File paths of its icon and screenshots, which the
 * constructor resolves inside the app's images folder from the ids it is given. The drawable
 * getters decode those files again on every call.
 */
package com.lorbevel.selfad.managers.elements;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lorbevel.selfad.Constants;

import java.io.File;

/**
 * One advertised app. Its icon and screenshots are files under the images folder, named by their
 * file ids.
 */
public class Advertisement
{
	private String id;
	private String name;
	private String description;
	private String longDescription;
	private String marketLink;
	private File iconFile;
	private File[] screenshotFiles;

	public Advertisement(Context context, String id, String name, String description, String longDescription,
		String marketLink, String iconFileId, String[] screenshotFileIds)
	{
		this.id = id;
		this.name = name;
		this.description = description;
		this.longDescription = longDescription;
		this.marketLink = marketLink;
		// No file is read or checked here; a missing image shows only when a drawable is decoded.
		File imagesDirectory = new File(context.getFilesDir() + Constants.IMAGES_DIRECTORY);
		iconFile = new File(imagesDirectory, iconFileId);
		screenshotFiles = new File[screenshotFileIds.length];
		for (int i = 0; i < screenshotFileIds.length; ++i)
			screenshotFiles[i] = new File(imagesDirectory, screenshotFileIds[i]);
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public String getLongDescription()
	{
		return longDescription;
	}

	public String getMarketLink()
	{
		return marketLink;
	}

	public File getIconFile()
	{
		return iconFile;
	}

	public File[] getScreenshotFiles()
	{
		return screenshotFiles;
	}

	public Drawable getIconDrawable()
	{
		// Decoded from disk on each call; Drawable.createFromPath returns null when the file
		// cannot be decoded.
		return Drawable.createFromPath(iconFile.getPath());
	}

	public Drawable[] getAppScreenShots()
	{
		// One entry per screenshot file, in the order the ids were given; an entry is null where
		// decoding fails.
		Drawable[] screens = new Drawable[screenshotFiles.length];
		for (int i = 0; i < screenshotFiles.length; ++i)
			screens[i] = Drawable.createFromPath(screenshotFiles[i].getPath());
		return screens;
	}
}
