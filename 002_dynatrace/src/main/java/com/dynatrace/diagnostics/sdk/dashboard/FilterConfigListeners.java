/*
 * Relays every property change of one filter to its FilterConfigListeners, handing each the
 * filter's current active state and summary. The relay is registered on the filter only while it
 * holds at least one listener.
 */
package com.dynatrace.diagnostics.sdk.dashboard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.AbstractFilterConfig;

/**
 * The {@link FilterConfigListener}s of a filter; it tells them of each change of the filter.
 */
class FilterConfigListeners implements PropertyChangeListener {

	private final AbstractFilterConfig filterConfig;
	/**
	 * The copy-on-write list lets propertyChange iterate while listeners are added or removed.
	 */
	private final List<FilterConfigListener> listeners = new CopyOnWriteArrayList<FilterConfigListener>();

	FilterConfigListeners(AbstractFilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	void add(FilterConfigListener listener) {
		// Registering only on the first add attaches the relay to the filter once.
		if (listeners.isEmpty()) {
			filterConfig.addPropertyChangeListener(this);
		}
		listeners.add(listener);
	}

	void remove(FilterConfigListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty()) {
			filterConfig.removePropertyChangeListener(this);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Both values are read once per event, and each listener gets both calls even when only
		// one value changed.
		boolean active = filterConfig.isActive();
		String summary = filterConfig.getSummary();
		for (FilterConfigListener listener : listeners) {
			listener.stateChanged(active);
			listener.summaryChanged(summary);
		}
	}
}
