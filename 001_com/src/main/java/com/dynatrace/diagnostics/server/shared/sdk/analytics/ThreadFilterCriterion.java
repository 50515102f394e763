/*
 * Accepts an execution path when any thread it ran on belongs to a selected set, comparing by
 * thread id or by thread name depending on a mode flag. Each new selection is copied into separate
 * id and name sets, so matching only needs set lookups per thread record. The enabled flag, the
 * mode, and the available and selected threads are written to a memento and read back through the
 * same setters, which fire the property change events that changesState and changesSummary
 * classify. While the filter is disabled, every path matches.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.global.ThreadRecord;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.KeyValuePair;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ThreadFilterCriterion extends ExecPathMetaInfoFilterCriterion {

	/**
	 * Off by default; while off, matches accepts every path and getSummary returns an empty
	 * string.
	 */
	private boolean enabled = false;
	/**
	 * Chooses which lookup set matches consults: the id set when true, the name set when false.
	 */
	private boolean filterById = false;

	/**
	 * Both entry collections are only cleared and refilled, never replaced. Since ThreadEntry
	 * equality is by id, two entries with the same id and different names collapse into one.
	 */
	private Collection<ThreadEntry> availableThreads = new HashSet<ThreadEntry>();
	private Collection<ThreadEntry> selectedThreads = new HashSet<ThreadEntry>();
	/**
	 * Derived from selectedThreads inside setSelectedThreads and read only by matches. Selecting
	 * (5,"main") and (7,"main") gives ids {5,7} but names {"main"}.
	 */
	private Set<Integer> selectedThreadIds = new HashSet<Integer>();
	private Set<String> selectedThreadNames = new HashSet<String>();

	/**
	 * Event names passed to firePropertyChange and tested in changesState and changesSummary.
	 */
	private final static String ENABLED_PROPERTY = "enabled";
	private final static String FILTER_BY_ID_PROPERTY = "filterbyid";
	private final static String SELECTED_THREADS_CHANGED_PROPERTY = "selectedthreadschanged";
	private final static String AVAILABLE_THREADS_CHANGED_PROPERTY = "availablethreadschanged";

	// Saving constants
	private static final String ENABLED_KEY = ENABLED_PROPERTY;
	/**
	 * Reuses the property name, so the stored key and the event name are the same string.
	 */
	private static final String FILTER_BY_ID_KEY = FILTER_BY_ID_PROPERTY;
	private static final String AVAILABLE_THREADS_KEY = "availablethreads";
	private static final String SELECTED_THREADS_KEY = "selectedthreads";

	// Child Memento.
	private static final String THREAD_NAME_KEY = "threadname";
	/**
	 * Keys inside each per-thread child memento, written and read by ThreadEntry.
	 */
	private static final String THREAD_ID_KEY = "threadid";
	
	private static final String TYPE_ID = "threads";

	/**
	 * With enabled set, filterById false and "worker" selected, a path whose involved threads
	 * include one named "worker" returns true at the first such record; with no such thread the
	 * loop ends and !enabled gives false.
	 */
	public boolean matches(ExecPathMetaInfo metaInfo, SessionBasedPurePathMetadataDataProvider metadataDataProvider) throws SerializationException {
		//if filter is enabled
		if (enabled && selectedThreads != null) {
			// check if any thread record on the path matches a selected thread entry
			for (ThreadRecord threadRecord : metaInfo.getInvolvedThreads()) {
				// When filterById is set only an id match counts, otherwise only a name match
				// counts.
				if (filterById ? selectedThreadIds.contains(threadRecord.getThreadId()) : selectedThreadNames.contains(threadRecord.getThreadName())) {
					// if so, return true
					return true;
				}
			}
		}

		// Reached when disabled (true, match everything) or when enabled and no thread record
		// matched (false).
		return !enabled;
	}

	@Override
	public boolean changesState(PropertyChangeEvent propertyChangeEvent) {
		// Only switching the filter on or off counts as a state change; selection and mode changes
		// affect just the summary.
		if (propertyChangeEvent.getPropertyName().equals(ENABLED_PROPERTY)) {
			return true;
		}

		return false;
	}

	@Override
	public boolean changesSummary(PropertyChangeEvent propertyChangeEvent) {
		if (propertyChangeEvent.getPropertyName().equals(SELECTED_THREADS_CHANGED_PROPERTY)) {
			return true;
		}
		if (propertyChangeEvent.getPropertyName().equals(ENABLED_PROPERTY)) {
			return true;
		}
		if (propertyChangeEvent.getPropertyName().equals(FILTER_BY_ID_PROPERTY)) {
			return true;
		}

		return false;
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ThreadFilterCriterion();
	}

	public String getSummary() {
		if (this.isActive()) {
			// An empty selection while enabled takes the plural message with 0.
			int threadCount = selectedThreads.size();
			if (threadCount == 1) {
				return Messages.ThreadFilterCriterion_SUMMARY_ONE_THREAD;
			} else {
				return TextUtils.merge(Messages.ThreadFilterCriterion_SUMMARY_NUMBER_OF_THREADS, new Object[] { threadCount });
			}
		} else {
			return "";
		}
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	public boolean isActive() {
		return enabled;
	}

	public boolean isApplicableForDashboards() {
		return true;
	}

	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface objectCache) {

		// Absent keys default to false. The setters fire events only when the value differs from
		// the current one.
		setEnabled(memento.getBoolean(ENABLED_KEY, false));
		setFilterById(memento.getBoolean(FILTER_BY_ID_KEY, false));

		// restore AvailableThreads
		MementoInterface availableMemento = memento.getChild(AVAILABLE_THREADS_KEY);
		// When the child is absent, the current available threads are kept as they are.
		if (availableMemento != null) {
			MementoInterface[] children = availableMemento.getChildren();
			// Sized for exactly the number of children with load factor 1.0.
			Collection<ThreadEntry> availableThreads = new HashSet<ThreadEntry>(children.length, 1.0f);
			for (MementoInterface thread : children) {
				// Each child is restored into a fresh ThreadEntry, which starts as id -1 and
				// "unknown" before restoreState runs.
				ThreadEntry entry = objectCache.restoreObjectState(thread, new ThreadEntry());
				availableThreads.add(entry);
			}
			setAvailableThreads(availableThreads);
		}

		// restore SelectedThreads
		MementoInterface selectedMemento = memento.getChild(SELECTED_THREADS_KEY);
		if (selectedMemento != null) {
			MementoInterface[] children = selectedMemento.getChildren();
			Collection<ThreadEntry> selectedThreads = new HashSet<ThreadEntry>(children.length, 1.0f);
			for (MementoInterface thread : children) {
				ThreadEntry entry = objectCache.restoreObjectState(thread, new ThreadEntry());
				selectedThreads.add(entry);
			}
			// Going through the setter rather than assigning the field keeps the id and name
			// lookup sets in step with the selection.
			setSelectedThreads(selectedThreads);
		}
	}

	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		// save enabled state
		memento.putBoolean(ENABLED_KEY, enabled);
		memento.putBoolean(FILTER_BY_ID_KEY, filterById);

		// save availableThreads
		if (availableThreads != null && !availableThreads.isEmpty()) {
			// Empty collections write no child, so restoring such a memento leaves that collection
			// unchanged.
			MementoInterface availableMemento = new GenericMemento(AVAILABLE_THREADS_KEY);
			memento.addChild(availableMemento);
			for (ThreadEntry entry : availableThreads) {
				MementoInterface childMemento = MementoBuilder.saveState(entry);
				availableMemento.addChild(childMemento);
			}
		}

		// save SelectedThreads
		if (selectedThreads != null && !selectedThreads.isEmpty()) {
			MementoInterface selectedMemento = new GenericMemento(SELECTED_THREADS_KEY);
			memento.addChild(selectedMemento);
			for (ThreadEntry entry : selectedThreads) {
				MementoInterface childMemento = MementoBuilder.saveState(entry);
				selectedMemento.addChild(childMemento);
			}
		}
	}

	public void setAvailableThreads(Collection<ThreadEntry> availableThreads) {
		// The old contents must be copied before clear() empties the same instance. This event
		// fires even when the contents did not change.
		Collection<ThreadEntry> oldValue = new HashSet<ThreadEntry>(this.availableThreads);
		this.availableThreads.clear();
		this.availableThreads.addAll(availableThreads);
		this.firePropertyChange(AVAILABLE_THREADS_CHANGED_PROPERTY, oldValue, availableThreads);
	}

	public void setSelectedThreads(Collection<ThreadEntry> selectedThreads) {
		// Null input, or a set with the same size whose ids are all present, leaves everything
		// untouched and fires no event. Because equality is by id, an entry that differs only in
		// name counts as unchanged here.
		if (selectedThreads != null && (this.selectedThreads.size() != selectedThreads.size() || !this.selectedThreads.containsAll(selectedThreads))) {
			Collection<ThreadEntry> oldValue = new HashSet<ThreadEntry>(this.selectedThreads);
			this.selectedThreads.clear();
			this.selectedThreads.addAll(selectedThreads);
			this.selectedThreadIds.clear();
			this.selectedThreadNames.clear();
			for (ThreadEntry entry : selectedThreads) {
				selectedThreadIds.add(entry.getKey());
				selectedThreadNames.add(entry.getValue());
			}
			this.firePropertyChange(SELECTED_THREADS_CHANGED_PROPERTY, oldValue, selectedThreads);
		}
	}

	/**
	 * Returns a copy, so callers cannot change the internal set without going through the setter.
	 */
	public Collection<ThreadEntry> getAvailableThreads() {
		return new HashSet<ThreadEntry>(availableThreads);
	}

	public Collection<ThreadEntry> getSelectedThreads() {
		return new HashSet<ThreadEntry>(selectedThreads);
	}

	public void setEnabled(boolean enabled) {
		boolean oldValue = this.enabled;
		this.enabled = enabled;
		// The event fires only on an actual change.
		if (oldValue != this.enabled) {
			this.firePropertyChange(ENABLED_PROPERTY, oldValue, enabled);
		}
	}

	public void setFilterById(boolean filterById) {
		boolean oldValue = this.filterById;
		this.filterById = filterById;
		if (oldValue != this.filterById) {
			this.firePropertyChange(FILTER_BY_ID_PROPERTY, oldValue, filterById);
		}
	}

	public boolean isFilterById() {
		return filterById;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Pairs a thread id (key) with a thread name (value). equals and hashCode use the id only,
	 * compareTo orders by name, and toString returns the name.
	 */
	public static class ThreadEntry extends KeyValuePair<Integer, String> implements StatefulObjectInterface, Comparable<ThreadEntry> {
		private static final String MEMENTO_TYPE_ID = "thread";
	
		public ThreadEntry() {
			super(-1, "unknown");
		}
	
		public ThreadEntry(Map.Entry<Integer, String> entry) {
			super(entry);
		}
	
		public ThreadEntry(Integer key, String value) {
			super(key, value);
		}
	
		@Override
		public String toString() {
			return getValue();
		}
	
		@Override
		public int hashCode() {
			return getKey().hashCode();
		}
	
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ThreadEntry)) {
				return false;
			}
	
			ThreadEntry o = (ThreadEntry) obj;
			return getKey().equals(o.getKey());
		}
	
		public String getMementoTypeId() {
			return MEMENTO_TYPE_ID;
		}
	
		public void restoreState(MementoInterface memento, StatefulObjectCacheInterface objectCache) throws IllegalArgumentException {
			// A missing id becomes -1 and a missing name becomes the localized unknown-thread
			// message.
			setKey(memento.getInteger(THREAD_ID_KEY, -1));
			setValue(memento.getString(THREAD_NAME_KEY, Messages.ThreadFilterCriterion_THREAD_NAME_UNKNOWN));
		}
	
		public void saveState(MementoInterface memento, MementoCacheInterface cache) {
			memento.putInteger(THREAD_ID_KEY, getKey());
			memento.putString(THREAD_NAME_KEY, getValue());
		}
	
		@Override
		public int compareTo(ThreadEntry o) {
			return getValue().compareTo(o.getValue());
		}
	}

}
