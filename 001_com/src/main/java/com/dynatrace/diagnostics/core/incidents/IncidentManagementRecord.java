/*
 * Holds one row of the incident management table, where the row's level comes from which of its
 * three references are set: none for a grouping row, only the session for a profile row, session
 * and rule for a rule row, and all three for an incident row. The is...Record methods read that
 * level back, and toString prints the most specific reference present. Display data, grouping name
 * and counters are excluded from client/server serialization. Equality and hashing use the
 * grouping name and the three references only, so display data, counters, downtime and deleted
 * flags never split or merge rows in hash-based collections.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * This is record for the incident management table
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class IncidentManagementRecord {
	// this is the unique key of the incident management table
	private SessionReference sessionReference;
	/**
	 * Together with the session reference and incident record, whether this is null decides the
	 * row level checked by the is...Record methods.
	 */
	private RuleConfigReference ruleConfigReference;
	private IncidentRecord incidentRecord;

	// this is some display data for the web portal or dashboard
	// it is not serialized as the consumer of the data should know how to
	// interpret it
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private Object data;

	// display name for the grouping elements
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private String groupingName;
	
	// additional statistics about the incident
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private IncidentManagementStatistics statistics;
	/**
	 * Plain flags set by callers; neither takes part in equals or hashCode.
	 */
	private boolean inDowntime;
	private boolean ruleDeleted;
	
	/**
	 * Created lazily by the first inc... call, so a record that is never counted keeps statistics
	 * null and every getter reports 0.
	 */
	private static class IncidentManagementStatistics {
		private long confirmed = 0; // one occurrence confirmed this incident
		private long progress = 0;  // one occurrence indicates incident still in progress
		private long created = 0;   // one occurrence confirmed as new incident
	}
	
	public IncidentManagementRecord() {
		
	}
	
	/**
	 * Creates a record from the given key parts.
	 * @param sessionReference Session reference.
	 * @param ruleKey RuleConfig reference.
	 * @param incidentRecord Incident record.
	 */
	public IncidentManagementRecord(SessionReference sessionReference, RuleConfigReference ruleKey, IncidentRecord incidentRecord) {
		this.sessionReference = sessionReference;
		this.ruleConfigReference = ruleKey;
		this.incidentRecord = incidentRecord;
	}

	public String getGroupingName() {
		return groupingName;
	}

	public void setGroupingName(String groupingName) {
		this.groupingName = groupingName;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public SessionReference getSessionReference() {
		return sessionReference;
	}

	public void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}

	public RuleConfigReference getRuleConfigReference() {
		return ruleConfigReference;
	}

	public void setRuleConfigReference(RuleConfigReference ruleKey) {
		this.ruleConfigReference = ruleKey;
	}

	public IncidentRecord getIncidentRecord() {
		return incidentRecord;
	}

	public void setIncidentRecord(IncidentRecord incidentRecord) {
		this.incidentRecord = incidentRecord;
	}

	/**
	 * Falls back to 0 while no counter has been incremented, so callers need no null check.
	 */
	public long getConfirmed() {
		if (statistics != null) {
			return statistics.confirmed;
		}
		return 0L;
	}

	/**
	 * The first increment of any counter allocates the holder, leaving the other two counters at
	 * 0.
	 */
	public void incConfirmed() {
		if (statistics == null) {
			statistics = new IncidentManagementStatistics();
		}
		statistics.confirmed++;
	}
	
	public long getProgress() {
		if (statistics != null) {
			return statistics.progress;
		}
		return 0L;
	}

	public void incProgress() {
		if (statistics == null) {
			statistics = new IncidentManagementStatistics();
		}
		statistics.progress++;
	}
	
	public long getCreated() {
		if (statistics != null) {
			return statistics.created;
		}
		return 0L;
	}

	public void incCreated() {
		if (statistics == null) {
			statistics = new IncidentManagementStatistics();
		}
		statistics.created++;
	}
	
	/**
	 * True for a record built with the no-argument constructor, since all three references start
	 * null.
	 */
	public boolean isGroupingRecord() {
		if (sessionReference == null && ruleConfigReference == null && incidentRecord == null)
			return true;
		return false;
	}

	/**
	 * A record with a session reference but a non-null incident record and null rule reference
	 * matches none of the four level checks.
	 */
	public boolean isProfileRecord() {
		if (sessionReference != null && ruleConfigReference == null && incidentRecord == null)
			return true;
		return false;
	}

	/**
	 * A null session reference excludes the record from this and every other non-grouping level,
	 * even when the rule reference is set.
	 */
	public boolean isRuleRecord() {
		if (sessionReference != null && ruleConfigReference != null && incidentRecord == null)
			return true;
		return false;
	}
	
	/**
	 * If all three entries are != null then it's an incident record
	 * @return true if this is an incident record
	 */
	public boolean isIncidentRecord() {
		if (sessionReference != null && ruleConfigReference != null && incidentRecord != null)
			return true;
		return false;
	}

	/**
	 * Uses the same four fields as equals with the usual 31-multiplier scheme and 0 for null; for
	 * a grouping row with a null name the result is 1, 31, 961, 29791 and finally 923521.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((groupingName == null) ? 0 : groupingName.hashCode());
		result = prime * result + ((incidentRecord == null) ? 0 : incidentRecord.hashCode());
		result = prime * result + ((ruleConfigReference == null) ? 0 : ruleConfigReference.hashCode());
		result = prime * result + ((sessionReference == null) ? 0 : sessionReference.hashCode());
		return result;
	}

	/**
	 * Null-safe comparison of grouping name, incident record, rule and session references; two
	 * grouping rows are equal only when their grouping names match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		IncidentManagementRecord other = (IncidentManagementRecord) obj;
		if (groupingName == null) {
			if (other.groupingName != null) {
				return false;
			}
		} else if (!groupingName.equals(other.groupingName)) {
			return false;
		}
		if (incidentRecord == null) {
			if (other.incidentRecord != null) {
				return false;
			}
		} else if (!incidentRecord.equals(other.incidentRecord)) {
			return false;
		}
		if (ruleConfigReference == null) {
			if (other.ruleConfigReference != null) {
				return false;
			}
		} else if (!ruleConfigReference.equals(other.ruleConfigReference)) {
			return false;
		}
		if (sessionReference == null) {
			if (other.sessionReference != null) {
				return false;
			}
		} else if (!sessionReference.equals(other.sessionReference)) {
			return false;
		}
		return true;
	}

	public void setInDowntime(boolean inDowntime) {
		this.inDowntime = inDowntime;
	}

	public boolean isInDowntime() {
		return inDowntime;
	}

	public boolean isRuleDeleted() {
		return ruleDeleted;
	}

	public void setRuleDeleted(boolean ruleDeleted) {
		this.ruleDeleted = ruleDeleted;
	}
	/**
	 * False for grouping, profile and rule rows because they carry no incident record.
	 */
	public boolean isBaselineRecord() {
		return getIncidentRecord() != null && getIncidentRecord().getIncidentType() == IncidentType.Baseline;
	}
	
	/**
	 * Prints the session reference when neither rule nor incident is set, otherwise the rule
	 * reference when no incident is set, otherwise the incident record; "null" stands in for a
	 * missing session.
	 */
	@Override 
	public String toString() {
		if ((incidentRecord == null) && (ruleConfigReference == null)) {
			return sessionReference == null ? "null" : sessionReference.toString();
		}
		if (incidentRecord == null) {
			return ruleConfigReference == null ? "null" : ruleConfigReference.toString();
		}
		return incidentRecord == null ? "null" : incidentRecord.toString();
	}
	
}
