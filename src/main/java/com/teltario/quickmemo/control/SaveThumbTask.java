package com.teltario.quickmemo.control;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.teltario.quickmemo.QuickMemoApplication;
import com.teltario.quickmemo.editable.model.Page;
import com.teltario.quickmemo.utils.ImageUtil;

/**
 * Expects the parameters (Page, Bitmap). A missing or non-Page first argument returns null. A
 * non-Bitmap second argument skips the thumbnail write but still returns the page.
 */
public class SaveThumbTask extends AsyncTask<Object, Integer, Page> {

	@Override
	protected Page doInBackground(Object... arg0) {
		Page page = null;
		if (arg0[0] != null && arg0[0] instanceof Page) {
			page = (Page)arg0[0];
			if (arg0[1] instanceof Bitmap) {
				Bitmap bitmap = (Bitmap)arg0[1];
				// save thumb
				ImageUtil.storeMemoThumb(QuickMemoApplication.getInstance(), 
						bitmap, page.getThumbFileName());
				
			}
		}
		
		return page;
	}

}
