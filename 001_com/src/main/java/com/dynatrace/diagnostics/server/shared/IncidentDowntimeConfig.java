/*
 * Holds one incident downtime definition: a global flag, a cron expression, a duration, start and
 * end times, creator and last-editor names, and an IncidentRuleMap of per-session rules. Setters
 * turn null strings into "" and a null rule map into an empty one, so the getters never return
 * null. saveState writes every field under one "incidentdowntime" child of the given memento, and
 * restoreState reads that same child back. deepCopy and clone give copies that do not share the
 * rule map with the original; shallowCopy always fails.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.core.Copyable;
import com.dynatrace.diagnostics.sdk.core.DataObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy(

{ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
   "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"
})
public class IncidentDowntimeConfig implements DataObjectInterface, StatefulObjectInterface {

	// These keys name the values inside the "incidentdowntime" child memento. saveState and
	// restoreState must use the same key for each field, or a restored value silently falls back
	// to the current one.
	private static final String GLOBAL_KEY = "global";
	private static final String START_TIME_KEY = "starttime";
	private static final String END_TIME_KEY = "endtime";
	private static final String DURATION_KEY = "duration";
	private static final String CRON_EXPRESSION_KEY = "cronexpression";
	private static final String CREATED_BY_KEY = "createdby";
	private static final String LAST_MODIFIED_BY_KEY = "lastmodifiedby";

	private boolean global;
	// Starts empty and the setter never stores null here; restoreState relies on that when it asks
	// this map for its memento type id.
	private IncidentRuleMap incidentRuleMap = new IncidentRuleMap();
	private String cronExpression;
	private long duration;
	private long startTime;
	private long endTime;
	private String createdBy = "";
	private String lastModifiedBy = "";

	public IncidentDowntimeConfig() {
		cronExpression = "";
	}
	
	public boolean isGlobal() {
		return global;
	}

	public void setGlobal(boolean isGlobal) {
		this.global = isGlobal;
	}

	public IncidentRuleMap getIncidentRuleMap() {
		return incidentRuleMap;
	}
	
	public void setIncidentRuleMap(IncidentRuleMap incidentRuleMap) {
		if(incidentRuleMap == null) {
			this.incidentRuleMap = new IncidentRuleMap();
		} else {
			this.incidentRuleMap = incidentRuleMap; 
		}
	}
	
	public String getCronExpression() {
		return cronExpression;
	}
	
	public void setCronExpression(String cronExpression) {
		if(cronExpression == null) {
			this.cronExpression = "";
		} else {
			this.cronExpression = cronExpression;
		}
	}
	
	public long getDuration() {
		return duration;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		if(createdBy == null) {
			this.createdBy = "";
		} else {
			this.createdBy = createdBy;
		}
	}

	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		if(lastModifiedBy == null) {
			this.lastModifiedBy = "";
		} else {
			this.lastModifiedBy = lastModifiedBy;
		}
	}

	@Override
	public Copyable deepCopy() throws ObjectCopyException {
		return clone();
	}

	@Override
	public Copyable shallowCopy() throws ObjectCopyException {
		// Always throws, wrapping an UnsupportedOperationException, so callers that need a copy
		// must use deepCopy.
		throw new ObjectCopyException(new UnsupportedOperationException(), "shallow copy not supported for incident downtime configs");
	}

	@Override
	public void saveState(MementoInterface parentMemento, MementoCacheInterface cache) {
		// Everything goes into a new child named by getMementoTypeId, not into parentMemento
		// itself, because restoreState looks for that child.
		MementoInterface downTimeConfigMemento = parentMemento.createChild(getMementoTypeId());
		downTimeConfigMemento.putBoolean(GLOBAL_KEY, global);
		downTimeConfigMemento.putString(CRON_EXPRESSION_KEY, cronExpression);
		downTimeConfigMemento.putLong(DURATION_KEY, duration);
		downTimeConfigMemento.putLong(START_TIME_KEY, startTime);
		downTimeConfigMemento.putLong(END_TIME_KEY, endTime);
		downTimeConfigMemento.putString(CREATED_BY_KEY, createdBy);
		downTimeConfigMemento.putString(LAST_MODIFIED_BY_KEY, lastModifiedBy);
		// The rule map is written as a nested child named by its own type id, and
		// IncidentRuleMap.saveState fills that child with one memento per session.
		if(incidentRuleMap != null) {
			MementoInterface incidentRuleMaMementoInterface = downTimeConfigMemento.createChild(incidentRuleMap.getMementoTypeId());
			incidentRuleMap.saveState(incidentRuleMaMementoInterface, cache);
		}
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {

		MementoInterface downTimeConfigMementoInterface = memento.getChild(getMementoTypeId());
		// With no matching child nothing changes, so the object keeps its constructor defaults.
		if(downTimeConfigMementoInterface == null) {
			return;
		}
		// Each getter gets the current field as its default, so a key missing from the memento
		// leaves that field as it was; a memento without "createdby" keeps createdBy at "".
		global = downTimeConfigMementoInterface.getBoolean(GLOBAL_KEY, global);
		cronExpression = downTimeConfigMementoInterface.getString(CRON_EXPRESSION_KEY, cronExpression);
		duration = downTimeConfigMementoInterface.getLong(DURATION_KEY, duration);
		startTime = downTimeConfigMementoInterface.getLong(START_TIME_KEY, startTime);
		endTime = downTimeConfigMementoInterface.getLong(END_TIME_KEY, endTime);
		createdBy = downTimeConfigMementoInterface.getString(CREATED_BY_KEY, createdBy);
		lastModifiedBy = downTimeConfigMementoInterface.getString(LAST_MODIFIED_BY_KEY, lastModifiedBy);
		
		// The rule map is restored in place rather than replaced, and only when its child exists.
		MementoInterface incidentRuleMapMementoInterface = downTimeConfigMementoInterface.getChild(incidentRuleMap.getMementoTypeId());
		if(incidentRuleMapMementoInterface != null) {
			incidentRuleMap.restoreState(incidentRuleMapMementoInterface, cache);
		}
	}

	@Override
	public String getMementoTypeId() {
		return "incidentdowntime";
	}

	@Override
	public IncidentDowntimeConfig clone() {
		
		try {
			// super.clone copies every field, so primitives and immutable strings are shared. The
			// rule map is replaced by its own clone, so edits made to the copy do not reach the
			// original.
			IncidentDowntimeConfig clone = (IncidentDowntimeConfig) super.clone();
			if(incidentRuleMap != null) {
				clone.incidentRuleMap = incidentRuleMap.clone();
			}
			
			return clone;
			
		} catch (CloneNotSupportedException e) {
			// CloneNotSupportedException is turned into an unchecked InternalError, so clone
			// declares no checked exception.
			throw new InternalError(e.getMessage());
		}
	}
}
