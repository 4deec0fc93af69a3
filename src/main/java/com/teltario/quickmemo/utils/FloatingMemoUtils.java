/*
 * Returns the first floating memo whose file name matches the given name ignoring case, or null
 * when the list is null or empty or the name is null.
 */
package com.teltario.quickmemo.utils;

import com.teltario.quickmemo.floatingmemo.model.MFloatingMemo;

import java.util.List;

public class FloatingMemoUtils {

	public static MFloatingMemo findFloatingMemo(List<MFloatingMemo> fms,
			String fileName) {
		if (fms != null && fms.size() > 0) {
			if (fileName != null && fileName != "") {
				for (MFloatingMemo fm : fms) {
					if (fm.getFileName().equalsIgnoreCase(fileName)) {
						return fm;
					}

				}
			}
		}
		return null;
	}

}
