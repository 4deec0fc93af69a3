/*
 * Accepts a file name only when it ends with the stored suffix, compared case-sensitively; the
 * memo listing uses it to keep only names ending in .memo.
 */
package com.teltario.quickmemo.helper;

import java.io.File;
import java.io.FilenameFilter;

final class ExtensionFilter implements FilenameFilter {
    private String extension;
 
    public ExtensionFilter(String extension) {
        this.extension = extension;
    }
 
	@Override
    public final boolean accept(File dir, String name) {
        return name.endsWith(extension);
    }
}
