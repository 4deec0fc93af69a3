package com.teltario.quickmemo.common;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

public abstract class WeakSubject<T> {
	/**
	 * Items are held weakly, so one no longer referenced elsewhere drops out without detach being
	 * called.
	 */
	private Collection<T> mItems = Collections.newSetFromMap(new WeakHashMap<T, Boolean>());

	/**
	 * attach item to the list,
	 * if the item already exists, do nothing.
	 */
	public void attach(T item) {
		if (!mItems.contains(item)) {
			mItems.add(item);
		}
	}
	
	/**
	 * detach item from the list,
	 * if the item does't exist, do nothing.
	 */
	public void detach(T item) {
		if (mItems.contains(item)) {
			mItems.remove(item);
		}
	}
	
	/**
	 * get items list
	 */
	protected List<T> getItemsList() {
		// Returns a new list, so changing it never changes the attached items.
		List<T> result = new LinkedList<T>();
		Iterator<T> iter = mItems.iterator();
		
		for ( ; iter.hasNext() ; ) {
			T item = iter.next();
			if (item != null ) {
				result.add(item);
			}
		}
		return result;
	}
}
