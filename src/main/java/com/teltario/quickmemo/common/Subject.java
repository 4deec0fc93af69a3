package com.teltario.quickmemo.common;

import java.util.LinkedList;
import java.util.List;

public abstract class Subject<T> {
	/**
	 * Duplicates are found with equals(), so two equal items are kept only once.
	 */
	private List<T> itemList = new LinkedList<T>();
	
	/**
	 * attach item to the list,
	 * if the item already exists, do nothing.
	 */
	public void attach(T item) {
		if (!itemList.contains(item)) {
			itemList.add(item);
		}
	}
	
	/**
	 * detach item from the list,
	 * if the item does't exist, do nothing.
	 */
	public void detach(T item) {
		if (itemList.contains(item)) {
			itemList.remove(item);
		}
	}
	
	/**
	 * get items list
	 */
	protected List<T> getItemsList() {
		// Returns the live list, so changes made through it alter the attached items.
		return itemList;
	}
}
