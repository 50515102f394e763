package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.common.AbstractQueryResult;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Collection;
import java.util.Map;

/**
 * Query result holding incident records grouped by rule and system id.
 */

public class ExtendedIncidentRecordProviderQueryResult extends AbstractQueryResult {

	private static final long serialVersionUID = 1L;
	private Map<Key, Value> data;
	
	public enum Source {
		/**
		 * Indicates that {@link IncidentRecord IncidentRecords} for this rule came exclusively from
		 * the live list.
		 */
		live,
		/**
		 * Indicates that {@link IncidentRecord IncidentRecords} for this rule came exclusively from
		 * the incidents repository stored on the disk.
		 */
		db,
		/**
		 * Indicates that {@link IncidentRecord IncidentRecords} for this rule came both from
		 * the incidents repository stored on the disk and the live list.
		 */
		liveAndDb,
		/**
		 * Indicates that {@link IncidentRecord IncidentRecords} for this rule came from
		 * other sources.
		 */
		other,
		/**
		 * This is a special value used only for {@link RuleConfigReference RuleConfigReferences} and system ids
		 * for which list of IncidentData has been removed. Allows to remove all IncidentData found in cache
		 * for this {@link RuleConfigReference} and system id.
		 */
		removed
	}
	
	/**
	 * Map key made of rule and system id. Either part may be null, and two keys are equal when
	 * both parts are equal or both null.
	 */
	public static class Key {
		private RuleConfigReference rule;
		private String systemId;
		private int hashcode;
		
		public static Key createKey(RuleConfigReference rule, String systemId){
			return new Key(rule, systemId);
		}

		public Key(RuleConfigReference rule, String systemId) {
			this.rule = rule;
			this.systemId = systemId;
		}

		public RuleConfigReference getRule() {
			return rule;
		}

		public String getSystemId() {
			return systemId;
		}

		@Override
		public int hashCode() {
			// The hash is computed lazily and cached. 0 means "not computed yet", so a key whose
			// hash really is 0 is recomputed on every call. Both fields are set only in the
			// constructor, so the cached value stays valid.
			if(hashcode == 0){
				final int prime = 31;
				int result = 1;
				result = prime * result + ((rule == null) ? 0 : rule.hashCode());
				result = prime * result + ((systemId == null) ? 0 : systemId.hashCode());
				hashcode = result;	
			}
			return hashcode;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// The classes are compared exactly, so an instance of a subclass never equals a plain
			// Key.
			if (getClass() != obj.getClass())
				return false;
			Key other = (Key) obj;
			if (rule == null) {
				if (other.rule != null)
					return false;
			} else if (!rule.equals(other.rule))
				return false;
			if (systemId == null) {
				if (other.systemId != null)
					return false;
			} else if (!systemId.equals(other.systemId))
				return false;
			return true;
		}
	}
	
	/**
	 * Holds the records for one Key together with flags for where they came from. The fields are
	 * mutable through setters.
	 */
	public static class Value {
		private Collection<IncidentRecord> data;
		private boolean repository;
		private boolean live;
		private boolean removed;

		/**
		 * The flags are passed in the order live, repository, removed, which is not the field
		 * order.
		 */
		public Value(Collection<IncidentRecord> data, boolean live, boolean repository, boolean removed) {
			this.data = data;
			this.live = live;
			this.repository = repository;
			this.removed = removed;
		}

		public Collection<IncidentRecord> getData() {
			return data;
		}

		public void setData(Collection<IncidentRecord> data) {
			this.data = data;
		}

		public boolean isRepository() {
			return repository;
		}

		public void setRepository(boolean repository) {
			this.repository = repository;
		}

		public boolean isLive() {
			return live;
		}

		public void setLive(boolean live) {
			this.live = live;
		}

		public boolean isRemoved() {
			return removed;
		}

		public void setRemoved(boolean removed) {
			this.removed = removed;
		}
	}
	
	public ExtendedIncidentRecordProviderQueryResult(
			Timeframe timeframe, 
			long creationTimestamp, 
			Map<Key, Value> data) {
		super(timeframe, creationTimestamp);
		// A null map is rejected, while an empty map is accepted. The map is stored as given, so
		// later changes by the caller show through getData.
		if(data == null) {
			throw new IllegalArgumentException("'data' is null.");
		}
		this.data = data;
	}

	public Map<Key, Value> getData() {
		return data;
	}
}
