/*
 * Inspects Page objects and fills them in from memo file names. checkPageContentEmpty treats a
 * page as empty unless its first note item has non-empty text. fillPropertyFromName sets the file
 * name and a matching .png thumbnail name, and it also sets the created time when the base name
 * parses as a number.
 */
package com.teltario.quickmemo.utils;

import com.teltario.quickmemo.editable.model.NoteItem;
import com.teltario.quickmemo.editable.model.Page;

public class PageUtils {
	public static boolean checkPageContentEmpty(Page page) {
		boolean isEmpty = true;
		if (page == null) {
			return isEmpty;
		} else {
			if (page.getNoteItemArray() == null) {
				return isEmpty;
			} else {
				NoteItem noteItems[] = page.getNoteItemArray().getNoteItemArray();
				if (noteItems == null || noteItems.length == 0) {
					return isEmpty;
				} else {
					if (noteItems[0] == null) {
						return isEmpty;
					} else {
						// Only the first content is checked.
						String str = noteItems[0].getText();
						if (str != null && str.length() > 0) {
							isEmpty = false;
						}
						return isEmpty;
					}
				}
			}
		}
	}

	public static void fillPropertyFromName(Page page, String fileName) {
		if (page != null && fileName != null && !fileName.isEmpty()) {
			page.setFileName(fileName);
			String name = getMemoNameNoSuffix(fileName);
			if (name != null && !name.isEmpty()) {
				page.setThumbFileName(name + ".png");
				try {
					// A base name that is not numeric leaves the created time unchanged.
					long time = Long.parseLong(name);
					page.setCreatedTime(time);
				} catch (Exception e) {
					// do nothing
				}
			}
		}

	}

	/**
	 * Cuts at the first .memo, so 123.memo gives 123; a name without it is returned whole.
	 */
	private static String getMemoNameNoSuffix(String fileName) {
		String result = null;
		if (fileName != null && !fileName.isEmpty()) {
			int i = fileName.indexOf(".memo");
			if (i >= 0) {
				result = fileName.substring(0, i);
			}else{
				result = fileName;
			}
		}
		return result;
	}

}
