package com.dynatrace.diagnostics.browser.client.sdk.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter of a tree's roots: {@link #filter(List)} gives the roots the tree shows. Subclasses call
 * {@link #fireChanged()} when their settings change, so the models they are added to filter anew.
 */
public abstract class TreeFilter<T> {

	/** Told when a filter's settings change. */
	public interface ChangeListener<T> {
		void filterChanged(TreeFilter<T> filter);
	}

	private boolean isNotifyingListeners = true;
	private final List<ChangeListener<T>> listeners = new ArrayList<ChangeListener<T>>();

	public void addChangeListener(ChangeListener<T> listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener<T> listener) {
		listeners.remove(listener);
	}

	/** Skipped while notifications are off. */
	public void fireChanged() {
		if (isNotifyingListeners) {
			for (ChangeListener<T> listener : listeners) {
				listener.filterChanged(this);
			}
		}
	}

	public boolean isNotifyingListeners() {
		return isNotifyingListeners;
	}

	/**
	 * Turning notifications back on fires once, so changes made while they were off reach the
	 * listeners.
	 */
	public void setNotifyingListeners(boolean isNotifyingListeners) {
		this.isNotifyingListeners = isNotifyingListeners;
		fireChanged();
	}

	/**
	 * @return the roots that pass, with their subtrees as the filter leaves them; may be the given
	 *         list itself when nothing is filtered
	 */
	public abstract List<T> filter(List<T> data);
}
