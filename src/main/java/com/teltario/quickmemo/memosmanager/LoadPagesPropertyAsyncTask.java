/*
 * Turns a list of memo file names into pages whose properties come from each name alone, without
 * opening the files. LoadPagesAsyncTask uses this as its first step before reading file contents.
 */
package com.teltario.quickmemo.memosmanager;

import com.teltario.quickmemo.editable.model.Page;
import com.teltario.quickmemo.utils.PageUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadPagesPropertyAsyncTask extends PageAsyncTaskBase {
	

	public LoadPagesPropertyAsyncTask(IMemosManager memosManager,
			IMemosManager.AsyncMethodType asyncMethodType) {
		super(memosManager, asyncMethodType);
	}
	
	@Override
    protected Object doInBackground(Object... params) {
		List<Page> pages = new ArrayList<Page>();
		// A null argument returns null rather than an empty list, which the subclass treats as
		// nothing to load.
		if(params[0] == null)
			return null;
		
		List<String> memoNames = null;
		try {
			memoNames = (List<String>) params[0];
		} catch (Exception e) {
			return pages;
		}
		
		pages = createPagesFromNames(memoNames);
		return pages;
	}

	/**
	 * Creates one page per name, in input order, with duplicates kept; for example, three names
	 * give three pages.
	 */
	protected List<Page> createPagesFromNames(List<String> memoNames) {
		if (memoNames == null) {
			return null;
		}
		
		List<Page> pages = new ArrayList<Page>();
		Page page;
		for(String name : memoNames)
		{
			page = new Page();
			PageUtils.fillPropertyFromName(page, name);
			pages.add(page);
		}
		return pages;
	} 
}
