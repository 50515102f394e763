/*
 * Base for row filters; subclasses supply matches and isFiltering. This class holds an enabled
 * flag and the change listeners that fireChanged notifies while notification is on.
 */
package com.dynatrace.diagnostics.browser.client.sdk.table;

import java.util.ArrayList;
import java.util.List;

public abstract class TableFilter<T> {

	private boolean isEnabled;
	private boolean isNotifyingListeners;
	private String name;
	private final List<TableFilterChangeListener<T>> listeners = new ArrayList<TableFilterChangeListener<T>>();
	
	public TableFilter(String name) {
		this.isEnabled = true;
		this.isNotifyingListeners = true;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void addChangeListener(TableFilterChangeListener<T> listener) {
		listeners.add(listener);
	}
	
	public void removeChangeListener(TableFilterChangeListener<T> listener) {
		listeners.remove(listener);
	}
	
	public void fireChanged() {
		if (isNotifyingListeners) {
			for (TableFilterChangeListener<T> listener : listeners) {
				listener.filterChanged(this);
			}
		}
	}
	
	public boolean isNotifyingListeners() {
		return isNotifyingListeners;
	}

	public void setNotifyingListeners(boolean isNotifyingListeners) {
		this.isNotifyingListeners = isNotifyingListeners;
		// Fires after the flag is set, so switching notification back on reports changes made
		// while it was off, and switching it off fires nothing.
		fireChanged();
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		if( this.isEnabled != isEnabled ) {
			this.isEnabled = isEnabled;
			fireChanged();
		}
	}

	// match when disabled
	final boolean matchesInternal(T t) {
		// A disabled filter accepts every row, so TableModel can bypass it without removing it
		// from its filter list.
		return !isEnabled || matches(t);
	}
	
	public abstract boolean matches(T t);

	public abstract boolean isFiltering();

}
