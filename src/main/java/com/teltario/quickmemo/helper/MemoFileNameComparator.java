/*
 * Orders File objects by name ignoring case; an argument that is not a File makes the cast throw
 * ClassCastException.
 */
package com.teltario.quickmemo.helper;

import java.io.File;
import java.util.Comparator;

public final class MemoFileNameComparator implements Comparator { 
	
    @Override
    public final int compare(Object obj1, Object obj2) { 
    	File memo1 = (File) obj1;
    	File memo2 = (File) obj2;
		return memo1.getName().compareToIgnoreCase(memo2.getName());
    }
}
