/*
 * Lists the .memo files in the memo directory, sorted by name ignoring case, and finds memos by
 * their position in that order. Each method that needs the listing reads the directory again on
 * every call, so results follow its current contents.
 */
package com.teltario.quickmemo.helper;

import android.util.Log;

import com.teltario.quickmemo.QuickMemoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MemoFilesUtils {

	/**
	 * Gives the index of the first file whose name equals memoName ignoring case, or -1 for a null
	 * or empty name, a null list, or no match.
	 */
	public final static int indexOfMemo(String memoName, List<File> allMemos)
	{
		int index = -1;
		
		if(memoName == null || memoName == "" || allMemos == null)
		{
			return index;
		}
		
		for(int i = 0; i < allMemos.size(); i++)
		{
			if(allMemos.get(i).getName().compareToIgnoreCase(memoName) == 0)
			{
				index = i;
				break;
			}
		}
		return index;
	}
	
	public final static String getLastMemoName()
	{
		List<File> allMemos = getAllMemos();
		if (allMemos != null && allMemos.size() > 0) {
			// Sorting puts the highest name last; an empty or missing directory gives null.
			return allMemos.get(allMemos.size() - 1).getName();
		}		
		return null;
	}
	
	public final static List<File> getAllMemos() 
	{
		List<File> allMemos = new ArrayList<File>();
		
		File memosF = new File(QuickMemoUtils.memosDir);
		if(memosF.exists())
		{
			File[] list = memosF.listFiles(new ExtensionFilter(".memo"));
			if(list != null)
			{
				// When files are found the list is fixed-size: sorting reorders it in place, but
				// adding or removing throws UnsupportedOperationException.
				allMemos = Arrays.asList(list);
				Collections.sort(allMemos, new MemoFileNameComparator());
	            Log.i("MemoFilesUtils", "MemoFilesUtils_getAllMemos,size:" + allMemos.size());
	            Log.i("MemoFilesUtils", "MemoFilesUtils_getAllMemos,length:" + list.length);
			}
		}		
		
		return allMemos;	
	}
	
	public final static String getPreviousMemoName(String nowMemoName)
	{	
		if (nowMemoName == null) {
			return null;
		}
		
		List<File> allMemos = getAllMemos();
		// Fewer than two memos means no previous one. A name not found leaves nowIndex at -1, so
		// previousIndex is -2 and null is returned; a memo at index 3 gives the name at index 2.
		if (allMemos != null && allMemos.size() > 1) {
		// find the index of the current memo
			int nowIndex = -1;
			for (int i = 0; i < allMemos.size(); i++) {
				if (allMemos.get(i).getName().compareToIgnoreCase(nowMemoName) == 0) {
					nowIndex = i;
					break;
				}
			}
	        int previousIndex = nowIndex - 1;
            Log.i("MemoFilesUtils", "MemoFilesUtils_nextIndex:" + previousIndex);
            Log.i("MemoFilesUtils", "MemoFilesUtils_size:" + allMemos.size());
            
			if (previousIndex < 0) {
				return null;	
			} else {				
				return allMemos.get(previousIndex).getName();
			}
		} else {
			return null;
		}		
	}	
}
