/*
 * Saves a Page to its own file under the memos directory, off the calling thread. doInBackground
 * takes the first argument; if it is a Page, it saves it and returns it, otherwise it returns
 * null. savePage skips pages with a blank file name and makes an empty file for a page with no
 * item array. Otherwise it overwrites the file with a header, each item that can save itself, and
 * a closing record. mIsSuccessful is set true after a completed write and false when any exception
 * is caught.
 */
package com.teltario.quickmemo.memosmanager;

import com.teltario.quickmemo.QuickMemoConfig;
import com.teltario.quickmemo.editable.data.AsusFormat;
import com.teltario.quickmemo.editable.data.AsusFormatWriter;
import com.teltario.quickmemo.editable.model.NoteItem;
import com.teltario.quickmemo.editable.model.Page;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class  SavePageAsyncTask extends PageAsyncTaskBase{

	public SavePageAsyncTask(IMemosManager memosManager,
			IMemosManager.AsyncMethodType memosMgrAsyncMethod) {
		super(memosManager, memosMgrAsyncMethod);
	}

	@Override
	protected Object doInBackground(Object... params) {
		Page result = null;
		// A null or non-Page first argument skips saving and returns null.
		if(params[0] instanceof Page) {
			result = (Page)params[0];
			savePage(result);
		}
		return result;
	}
	
	private void savePage(Page page) {
		if(page != null) {
			try {
				File f =  new File(QuickMemoConfig.MEMOS_DIR);
				if (!f.exists()) {
                    f.mkdirs();
                }
		    	String pageName = page.getFileName();

		    	// Returns before any file is touched, though the directory may already have been
		    	// created above.
		    	if(pageName == null || pageName.isEmpty()) {
		    		return;
		    	}
			    
			    File out = new File(QuickMemoConfig.MEMOS_DIR, pageName);
			    
			    // With no item array, an existing file keeps its contents and a missing one is
			    // created empty.
			    if(page.getNoteItemArray() == null) {
			    	if (!out.exists()) {
                        out.createNewFile();
                    }
			    } else {					    
					// append=false truncates whatever the file held before.
					FileOutputStream os = new FileOutputStream(out, false);
				    BufferedOutputStream bos = new BufferedOutputStream(os);
				    AsusFormatWriter writer = new AsusFormatWriter(bos);
				    try {
				        // The file layout is the order of these writes; the first and last calls
				        // pass a tag with no bytes (null array, offset 0, length 0).
				        writer.writeByteArray(50331648, null, 0, 0);
				        writer.writeLong(50331696, page.getPackBackGround());
				        writer.writeShort(50331680, page.getNoteItemArray().getTemplateItemType());
				        for (NoteItem item : page.getNoteItemArray().getNoteItems()) {
				        	// Items that do not implement AsusFormat are skipped and leave nothing
				        	// in the file.
				        	if (item instanceof AsusFormat) {
				        		AsusFormat savableItem = (AsusFormat) item;
				        		savableItem.itemSave(writer);
				        	}
				        }
						writer.writeByteArray(50397183, null, 0, 0);
				    } finally {
						// Closing the buffered stream flushes the pending bytes into os before os
						// is closed.
						bos.close();
						os.close();
				    }
				    mIsSuccessful = true;
		        }		    
			} catch (Exception e) {
				e.printStackTrace();
				mIsSuccessful = false;
			}
	    } 	    
	}

}
