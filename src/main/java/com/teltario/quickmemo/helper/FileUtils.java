/*
 * File helpers: one empties or removes a folder tree, and the other stores a bitmap as a new PNG
 * in the app data folder.
 */
package com.teltario.quickmemo.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.teltario.quickmemo.QuickMemoUtils;

import java.io.File;
import java.io.FileOutputStream;

public final class FileUtils {

	/**
	 * Deletes everything inside the folder at path, subfolders included. With keepDir the folder
	 * itself stays, empty; otherwise it is deleted too. A missing folder is left as it is.
	 */
	public final static void clearDirectory(String path, boolean keepDir)
	{
		File dir = new File(path);
		// listFiles returns null for a missing path or a plain file; for a plain file with keepDir
		// false, the file itself is deleted below.
		File[] files = dir.listFiles();
		if(files != null)
		{
			for(File file : files)
			{
				if(file.isDirectory())
				{
					// Subfolders get keepDir false, so each is emptied and then deleted. Delete
					// results are not checked, so anything that cannot be deleted stays.
					clearDirectory(file.getPath(), false);
				}
				else
				{
					file.delete();
				}
			}
		}
		if(!keepDir)
		{
			dir.delete();
		}
	}

	/**
	 * Writes the bitmap as a PNG into appDataDir, named by the current time so that earlier shared
	 * images stay as they were. Returns the file path, or null when it could not be written.
	 */
	public final static String saveBitmapToFile(Context context, Bitmap bitmap)
	{
		try {
			File dir = new File(QuickMemoUtils.appDataDir);
			if(!dir.exists())
			{
				dir.mkdirs();
			}
			File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
