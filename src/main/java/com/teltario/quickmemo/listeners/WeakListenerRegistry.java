/*
 * Keeps listeners in a set backed by a WeakHashMap, so registration holds no strong reference and
 * collected listeners drop out. Duplicates, judged by equals, are ignored. getListeners hands
 * subclasses a fresh list that stays stable while the set changes.
 */
package com.teltario.quickmemo.listeners;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

public abstract class WeakListenerRegistry<T> {
    private Collection<T> listeners = Collections.newSetFromMap(new WeakHashMap());

    protected final List<T> getListeners() {
        List<T> result = new LinkedList();
        for (T listener : this.listeners) {
            if (listener != null) {
                result.add(listener);
            }
        }
        return result;
    }

    public final void addListener(T listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final void removeListener(T listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }
}
