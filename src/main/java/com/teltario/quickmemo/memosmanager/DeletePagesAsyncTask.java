/*
 * Deletes each page's memo file and its thumbnail in the background. Every delete result is folded
 * into the inherited success flag, which the base class reports to listeners on completion.
 */
package com.teltario.quickmemo.memosmanager;

import com.teltario.quickmemo.QuickMemoConfig;
import com.teltario.quickmemo.editable.model.Page;

import java.io.File;
import java.util.List;

public class DeletePagesAsyncTask extends PageAsyncTaskBase {

	public DeletePagesAsyncTask(IMemosManager memosManager,
			IMemosManager.AsyncMethodType asyncMethodType) {
		super(memosManager, asyncMethodType);
	}
	
	@Override
    protected Object doInBackground(Object... params) {
		List<Page> result = null;
		// A null argument returns a null result, and listeners still receive success true.
		if(params[0] == null)
			return result;
		
		try {
			result = (List<Page>) params[0];
		} catch (Exception e) {
			return params[0];
		}
		
		for(Page page : result){
			deletePage(page);
		}
		
		return result;
	}
	
	private void deletePage(Page page)
	{
		if(page == null)
			return;
		
		String fileName = page.getFileName();
		// A page without a memo file name is skipped entirely, so its thumbnail is not touched
		// either.
		if(fileName == null || fileName.isEmpty())
			return;
		
		File file = new File(QuickMemoConfig.MEMOS_DIR, fileName);
		// A file that is already missing is skipped and does not affect success. Any failed delete
		// turns mIsSuccessful false for the whole batch; for example, with two pages where one
		// delete fails, the task reports false.
		if(file.exists())
			mIsSuccessful &= file.delete();
		
		String thumbFileName = page.getThumbFileName();
		// The thumbnail is handled only after the memo file step, and only if the page names a
		// thumbnail.
		if(thumbFileName == null || thumbFileName.isEmpty())
			return;
		
		File thumbFile  = new File(QuickMemoConfig.THUMB_DIR, thumbFileName);
		if(thumbFile.exists())
			mIsSuccessful &= thumbFile.delete();
	}

}
