/*
 * Saves a page's thumbnail in the background. It reads a Page from params[0] and, when params[1]
 * is a Bitmap, stores that bitmap under the page's thumbnail file name through ImageUtil. It
 * returns the page, or null.
 */
package com.teltario.quickmemo.control;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.teltario.quickmemo.QuickMemoApplication;
import com.teltario.quickmemo.editable.model.Page;
import com.teltario.quickmemo.utils.ImageUtil;

public class SaveThumbTask extends AsyncTask<Object, Integer, Page> {

	@Override
	protected Page doInBackground(Object... params) {
		Page page = null;
		if (params[0] != null && params[0] instanceof Page) {
			page = (Page)params[0];
			if (params[1] instanceof Bitmap) {
				Bitmap bitmap = (Bitmap)params[1];
				// save thumb
				ImageUtil.storeMemoThumb(QuickMemoApplication.getInstance(), 
						bitmap, page.getThumbFileName());
				
			}
		}
		
		return page;
	}

}
