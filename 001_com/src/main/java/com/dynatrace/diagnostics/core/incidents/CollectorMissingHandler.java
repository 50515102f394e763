/*
 * Tracks one incident record per collector, keyed by collector name and host. Every access
 * synchronizes on the map, and the getter returns a new list of name and host pairs instead of the
 * map itself.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.global.CollectorInfoInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectorMissingHandler {
	/**
	 * Two keys are equal when both their host and their name match, and a null field equals only
	 * another null field.
	 */
	private static final class Key {

		private final String name;
		private final String host;

		public Key(CollectorInfoInterface cii) {
			this.name = cii.getName();
			this.host = cii.getHost();
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((host == null) ? 0 : host.hashCode());
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Key other = (Key) obj;
			if (host == null) {
				if (other.host != null)
					return false;
			} else if (!host.equals(other.host))
				return false;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			return true;
		}
	}

	private final Map<Key, IncidentRecord> records = new HashMap<Key, IncidentRecord>();

	public CollectorMissingHandler() {

	}

	public Collection<RequiredCollector> getCollectors() {
		synchronized (records) {
			List<RequiredCollector> result = new ArrayList<RequiredCollector>(records.size());
			for (Key key : records.keySet()) {
				result.add(new RequiredCollector(key.name, key.host));
			}
			return result;
		}
	}

	/**
	 * Adding an already tracked collector replaces its earlier record.
	 */
	public void addCollector(CollectorInfoInterface cii, IncidentRecord record) {
		synchronized (records) {
			records.put(new Key(cii), record);
		}
	}

	public boolean contains(CollectorInfoInterface cii) {
		synchronized (records) {
			return records.containsKey(new Key(cii));
		}
	}

	/**
	 * Returns the removed record, or null if the collector was not tracked.
	 */
	public IncidentRecord removeCollector(CollectorInfoInterface cii) {
		synchronized (records) {
			return records.remove(new Key(cii));
		}
	}
}
