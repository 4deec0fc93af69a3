/*
 * Lists memo files from the configured memos directory, sorted by name ignoring case, and moves
 * through that order by file name. Each lookup rereads the directory through getAllMemos and finds
 * the current name by a case-insensitive match, then steps to neighbouring entries. Names made by
 * createFileName are the current millisecond time plus .memo, so among timestamps of equal length,
 * name order is creation order.
 */
package com.teltario.quickmemo.utils;

import android.util.Log;

import com.teltario.quickmemo.QuickMemoConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemoFilesUtils {
	public static final String TAG = "MemoFilesUtils";

	/**
	 * Matches the suffix case-sensitively, so a file ending in .MEMO is not listed.
	 */
	static class SuffixFilter implements FilenameFilter{
		  private String type;
		  public SuffixFilter(String type){
		       this.type = type;
		  }
		  @Override
		  public boolean accept(File dir, String name) {
		      return name.endsWith(type);
		  }
	}
	
	/**
	 * Compares names ignoring case; every list from getAllMemos is in this order, and the
	 * navigation methods depend on it.
	 */
	public static class CompareFile implements Comparator<File> {

		@Override
		public int compare(File lhs, File rhs) {
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	}

	/**
	 * Returns the position of the first case-insensitive match, or -1 when there is no match or
	 * either input is null.
	 */
	public static int indexAt(String currentFile, List<File> list) {
		int index = -1;
		if (currentFile != null && currentFile != "" && list != null) {

			for (int i = 0; i < list.size(); i++) {
				
				if (list.get(i).getName()
						.compareToIgnoreCase(currentFile) == 0) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	// Check whether the list has next file
	public static boolean hasNext(String currentFile, List<File> list) {
		// Needs at least two files. The result is true unless the current name equals the last
		// entry, so a name missing from the list also counts as having a next file.
		if (list != null && list.size() > 1 && currentFile != null) {
			if (list.get(list.size() - 1).getName()
					.compareToIgnoreCase(currentFile) != 0) {
				return true;
			}
		}
		return false;
	}

	// Check whether the list has a previous file
	public static boolean hasLast(String currentFile, List<File> list) {
		// Mirrors hasNext against the first entry, so a name missing from the list also counts as
		// having a previous file.
		if (list != null && list.size() > 1 && currentFile != null) {
			if (list.get(0).getName().compareToIgnoreCase(currentFile) != 0) {
				return true;
			}
		}
		return false;
	}

	// Check whether the list has a previous file
	// Unlike the above function, the file right after lastUnDeletedFile has no previous file.
	public static boolean hasLast(String currentFile, List<File> list,
			String lastUnDeletedFile) {
		if (list != null && list.size() > 1 && currentFile != null) {
			// Example: with list [a, b, c], current c and lastUnDeletedFile b, i is 2 and j is 1,
			// so the result is false. A current name not in the list gives i = -1, which returns
			// true.
			int i = indexAt(currentFile, list);
			if (i != 0) {
				if (lastUnDeletedFile != null && lastUnDeletedFile != "") {
					int j = indexAt(lastUnDeletedFile, list);
					if (i == j + 1) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	public static String createFileName() {
		// Two calls within the same millisecond return the same name.
		long time = System.currentTimeMillis();
		String filename = time + ".memo";
		return filename;
	}

	public static String getFirstFileName() {
		String firstMemoName = null;
		List<File> list = getAllMemos();
		if (list != null && list.size() > 0) {
			firstMemoName = list.get(0).getName();
		}
		return firstMemoName;
	}

	public static String getFinalFileName() {
		String finalFileName = null;
		List<File> list = getAllMemos();
		if (list != null && list.size() > 0) {
			finalFileName = list.get(list.size() - 1).getName();
		}
		return finalFileName;
	}

	/**
	 * Returns an empty list when the directory is missing or cannot be listed. Otherwise the list
	 * wraps the array at a fixed size, so callers cannot add or remove entries.
	 */
	public static List<File> getAllMemos() {
		List<File> list = new ArrayList<File>();
		File file = new File(QuickMemoConfig.MEMOS_DIR);
		
		if (file.exists()) {
			
			File[] files = file.listFiles(new MemoFilesUtils.SuffixFilter(".memo"));
			if (files != null) {
				list = Arrays.asList(files);
				Collections.sort(list, new CompareFile());
				
				Log.i(TAG, "MemoFilesUtils_getAllMemos,size:" + list.size());
				Log.i(TAG, "MemoFilesUtils_getAllMemos,length:" + files.length);
			}

		}
		return list;
	}

	
	public static String getNextFileName(String currentMemo) {
		String nextMemo = null;
		if (currentMemo != null) {
			List<File> list = getAllMemos();
			// With fewer than two memos there is no neighbour, so null is returned.
			if (list != null && list.size() > 1) {
				int index = list.size();
				// If currentMemo is not found, index stays list.size(), so the index after it is
				// past the end and null is returned.
				for (int i = 0; i < list.size(); i++) {

					if (list.get(i).getName()
							.compareToIgnoreCase(currentMemo) == 0) {
						index = i;
						break;
					}

				}
				index = index + 1;
				Log.i(TAG, "MemoFilesUtils_nextIndex:" + index);
				Log.i(TAG, "MemoFilesUtils_size:" + list.size());
				if (index < list.size()) {
					nextMemo = list.get(index).getName();
				}
			}
		}
		return nextMemo;
	}
	
	/**
	 * Returns up to count names after currentMemo, in ascending order, or null when it is last,
	 * absent or there are fewer than two memos. Example: five memos, current at index 1, count 2
	 * gives start 2 and end 3, so entries 2 and 3; count 10 clamps end to 4.
	 */
	public static List<String> getNextFileNames(String currentMemo, int count) {
		List<String> nextMemos = null;
		if (currentMemo != null) {
			List<File> list = getAllMemos();
			if (list != null && list.size() > 1) {
				int index = list.size();
				for (int i = 0; i < list.size(); i++) {

					if (list.get(i).getName()
							.compareToIgnoreCase(currentMemo) == 0) {
						index = i;
						break;
					}

				}
				int startIndex = index + 1;
				Log.i(TAG, "MemoFilesUtils_nextIndex:" + startIndex);
				Log.i(TAG, "MemoFilesUtils_size:" + list.size());
				if (startIndex < list.size()) {
					nextMemos = new ArrayList<String>();
					// With count 0 or less, endIndex falls below startIndex, so an empty list is
					// returned rather than null.
					int endIndex = index + count;
					if (endIndex > (list.size() - 1)) {
						endIndex = list.size() - 1;
					}
					
					for (int i = startIndex; i <= endIndex; i++) {
						nextMemos.add(list.get(i).getName());
					}
				}
			}
		}
		return nextMemos;
	}

	public static String getLastFileName(String currentMemo) {
		String lastMemo = null;
		if (currentMemo != null) {
			List<File> list = getAllMemos();
			if (list != null && list.size() > 1) {
				int index = -1;
				for (int i = 0; i < list.size(); i++) {

					if (list.get(i).getName()
							.compareToIgnoreCase(currentMemo) == 0) {
						index = i;
						break;
					}

				}
				// An absent currentMemo leaves index at -1, which becomes -2 here, so null is
				// returned.
				index = index - 1;

				Log.i(TAG, "MemoFilesUtils_nextIndex:" + index);
				Log.i(TAG, "MemoFilesUtils_size:" + list.size());
				if (index >= 0) {
					lastMemo = list.get(index).getName();
				}
			}
		}
		return lastMemo;
	}
	
	

	/**
	 * Returns up to count names before currentMemo, in ascending order, or null when it is first
	 * or absent. Example: current at index 4, count 2 gives end 3 and start 2, so entries 2 and 3;
	 * count 10 clamps start to 0.
	 */
	public static List<String> getLastFileNames(String currentMemo, int count) {
		List<String> lastMemos = null;
		if (currentMemo != null) {
			List<File> list = getAllMemos();
			if (list != null && list.size() > 1) {
				int index = -1;
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getName()
							.compareToIgnoreCase(currentMemo) == 0) {
						index = i;
						break;
					}
				}
				int endIndex = index - 1;

				Log.i(TAG, "MemoFilesUtils_nextIndex:" + endIndex);
				Log.i(TAG, "MemoFilesUtils_size:" + list.size());
				
				if (endIndex >= 0) {
					lastMemos = new ArrayList<String>();
					int startIndex = index - count;
					if (startIndex < 0) {
						startIndex = 0;
					}
					for (int i = startIndex; i <= endIndex; i++) {
						lastMemos.add(list.get(i).getName());
					}
				}
			}
		}
		return lastMemos;
	}
}
