/*
 * Runs memo operations as background tasks: loading pages from name-derived properties only,
 * saving a page and deleting pages. Each task gets the same mPostExecuteListener, which forwards
 * the method type, success flag and result to every registered listener in the order they were
 * added. The load methods differ only in how they pick file names before loadPages starts a task.
 * A request whose input is null starts no task and notifies no one.
 */
package com.teltario.quickmemo.memosmanager;

import com.teltario.quickmemo.editable.model.Page;
import com.teltario.quickmemo.utils.ApolloUtils;
import com.teltario.quickmemo.utils.MemoFilesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MemoPropertyManager implements IMemosManager {
	
	/**
	 * Protected so that subclasses fire through the same list. Nulls and duplicates are refused
	 * when listeners are added.
	 */
	protected List<AsyncMethodFinishedListener> mAsyncMethodFinishedListeners;
	
	public MemoPropertyManager()
	{
		super();
		mAsyncMethodFinishedListeners = new ArrayList<AsyncMethodFinishedListener>();
	}
	
	protected void fireAsyncMethodFinished(AsyncMethodType asyncMethodType, boolean isSuccessful, Object result)
	{
		// A listener must not add or remove listeners while this loop runs, because changing an
		// ArrayList during a for-each loop throws ConcurrentModificationException.
		for(AsyncMethodFinishedListener listener : mAsyncMethodFinishedListeners)
			listener.onAsyncMethodFinished(this, asyncMethodType, isSuccessful, result);
	}
	
	/**
	 * One relay per manager, so every task reports back along the same path whichever method
	 * started it.
	 */
	protected PageAsyncTaskBase.PostExecuteListener mPostExecuteListener = new PageAsyncTaskBase.PostExecuteListener() {
		
		@Override
		public void onPostExecute(AsyncMethodType asyncMethodType, boolean isSuccessful, Object result) {
			fireAsyncMethodFinished(asyncMethodType, isSuccessful, result);
		}
	};

	@Override
	public void addAsyncMethodFinishedListener(AsyncMethodFinishedListener listener)
	{
		if(listener == null || mAsyncMethodFinishedListeners.contains(listener))
			return;

		mAsyncMethodFinishedListeners.add(listener);
	}
	
	@Override
	public void removeAsyncMethodFinishedListener(AsyncMethodFinishedListener listener)
	{
		if(listener == null || !mAsyncMethodFinishedListeners.contains(listener))
			return;

		mAsyncMethodFinishedListeners.remove(listener);
	}
	
	@Override
	public List<AsyncMethodFinishedListener> getAsyncMethodFinishedListeners()
	{
		// Returns the live list rather than a copy, so changes made by the caller decide who gets
		// notified.
		return mAsyncMethodFinishedListeners;
	}

	@Override
	public void loadPage(String fileName) {
		if(fileName == null || fileName.isEmpty())
			return;
		
		List<String> fileNames = new ArrayList<String>();
		fileNames.add(fileName);
		
		// A single name is wrapped in a one-element list so it follows the batch path, tagged
		// LOAD_PAGE.
		loadPages(fileNames, AsyncMethodType.LOAD_PAGE);
	}
	
	protected void loadPages(List<String> fileNames, AsyncMethodType asyncMethodType)
	{
		LoadPagesPropertyAsyncTask task = new LoadPagesPropertyAsyncTask(this, asyncMethodType);
		// The relay is attached before the task starts, so its completion cannot be missed.
		task.addPostExecuteListener(mPostExecuteListener);
		ApolloUtils.execute(true, task, fileNames);
	}
	
	@Override
	public void save(Page page)
	{
		if(page == null)
			return;
		
		SavePageAsyncTask task = new SavePageAsyncTask(this, AsyncMethodType.SAVE);
		task.addPostExecuteListener(mPostExecuteListener);
		ApolloUtils.execute(true, task, page);
	}
	
	@Override
	public void delete(List<Page> pages)
	{
		// A null list starts nothing. An empty list still runs a task, which reports success with
		// the empty list as its result.
		if(pages == null)
			return;
		
		DeletePagesAsyncTask task = new DeletePagesAsyncTask(this, AsyncMethodType.DELETE);
		task.addPostExecuteListener(mPostExecuteListener);
		ApolloUtils.execute(true, task, pages);
	}
	
	@Override
	public void loadNextPages(String seedFileName, int count)
	{
		// A null name list starts nothing and fires no listener.
		List<String> fileNames = MemoFilesUtils.getNextFileNames(seedFileName, count);
		if(fileNames != null)
		{
			loadPages(fileNames, AsyncMethodType.LOAD_NEXT_PAGES);
		}
	}
	
	@Override
	public void loadLastPages(String seedFileName, int count)
	{
		List<String> fileNames = MemoFilesUtils.getLastFileNames(seedFileName, count);
		if(fileNames != null)
		{
			loadPages(fileNames, AsyncMethodType.LOAD_LAST_PAGES);
		}
	}

	@Override
	public void loadAllPages() {
		List<File> files = MemoFilesUtils.getAllMemos();
		if(files != null)
		{	
			List<String> fileNames = new ArrayList<String>();
			
			for(File file : files)
			{
				// Only each file's name is passed on; the task rebuilds the page properties from
				// those names.
				fileNames.add(file.getName());
			}

			loadPages(fileNames, AsyncMethodType.LOAD_ALL_PAGES);
		}
	}
}
