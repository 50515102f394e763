/*
 * Keeps a set of selected UUIDs for a chart and notifies registered listeners after each call that
 * actually changes the set. Selecting, clearing and querying all work on the one shared set, and
 * listeners receive an array copy of it. Calls that change nothing, such as selecting an id that
 * is already selected or clearing an empty set, fire no event.
 */
package com.dynatrace.diagnostics.portlets.chart.part;

import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionChangedListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ChartSelectionAware implements SelectionAware {

	/**
	 * Being a set, it holds each id at most once and keeps no order.
	 */
	private final Set<UUID> selection = new HashSet<UUID>(0);
	private final List<SelectionChangedListener> listeners = new ArrayList<SelectionChangedListener>(0);
	
	@Override
	public void clearSelection() {
		if (!selection.isEmpty()) {
			selection.clear();
			fireSelectionChanged();			
		}
	}

	@Override
	public int selectionSize() {
		return selection.size();
	}

	@Override
	public List<UUID> getSelection() {
		// Returns a copy, so callers can change the list without touching the selection.
		return new ArrayList<UUID>(selection);
	}

	@Override
	public UUID getSelectedFirst() {
		// HashSet iteration order is not tied to the order of select calls, so this is any one
		// selected id, not the earliest.
		return selection.isEmpty() ? null : selection.iterator().next();
	}

	@Override
	public boolean contains(UUID id) {
		return selection.contains(id);
	}

	@Override
	public boolean hasSelection() {
		return !selection.isEmpty();
	}

	@Override
	public void select(UUID id) {
		if (id != null) {
			// add returns false for an id that is already present, so selecting it twice notifies
			// listeners only once.
			if (selection.add(id)) {
				fireSelectionChanged();
			}
		}
	}

	private void fireSelectionChanged() {
		// Every listener gets the same array, taken once before the loop.
		UUID[] uuids = selection.toArray(new UUID[selection.size()]);
		
		for (SelectionChangedListener listener : listeners) {
			if (listener != null) {
				listener.selectionChanged(uuids);
			}
		}
	}
	
	@Override
	public void addSelectionListener(SelectionChangedListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeSelectionListener(SelectionChangedListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}			
	}
}
