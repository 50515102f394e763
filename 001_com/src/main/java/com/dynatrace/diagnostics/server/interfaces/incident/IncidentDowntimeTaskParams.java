/*
 * Holds the settings of an incident downtime task (rule switch, duration, global flag, label and a
 * rule map) and moves them to and from a memento. Setters for duration, rule switch and global
 * flag fire a property change with the old and new value. saveState writes the four scalar values
 * and adds the rule map as a child memento. restoreValidatedState reads them back, keeping the
 * current value for any key that is absent.
 */
package com.dynatrace.diagnostics.server.interfaces.incident;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.IncidentRuleMap;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class IncidentDowntimeTaskParams extends AbstractEditableConfig {
	public static final String	MEMENTO_TYPE_ID			  = "incidentdowntime";

	/**
	 * Memento keys; saveState and restoreValidatedState must use the same key for each value, or a
	 * saved value is never read back.
	 */
	private static final String	enableIncidentRulesKey	  = "enableincidentrules";
	private static final String	durationKey				  = "duration";
	private static final String	globalKey				  = "global";
	private static final String	labelKey				  = "label";
	
	private boolean enableIncidentRules;
	private long duration;
	private boolean global;
	private String label;
	
	
	/**
	 * Created once and never replaced, so getRuleMap hands out the live map and callers edit it in
	 * place.
	 */
	private IncidentRuleMap ruleMap = new IncidentRuleMap();

	public IncidentDowntimeTaskParams() {
		// Registers the rule map with the base class as a sub-configuration of this object.
		addSubConfig(ruleMap);
	}
	
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		long oldDuration = this.duration;
		this.duration = duration;
		firePropertyChange(durationKey, oldDuration, duration);
	}
	
	public boolean isEnableIncidentRules() {
		return enableIncidentRules;
	}

	public void setEnableIncidentRules(boolean enableIncidentRules) {
		boolean oldEnableIncidentRules = this.enableIncidentRules;
		this.enableIncidentRules = enableIncidentRules;
		firePropertyChange(enableIncidentRulesKey, oldEnableIncidentRules, enableIncidentRules);
	}

	public boolean isGlobal() {
		return global;
	}

	public void setGlobal(boolean global) {
		boolean oldGlobal = this.global;
		this.global = global;
		firePropertyChange(globalKey, oldGlobal, global);
	}

	public IncidentRuleMap getRuleMap() {
		return ruleMap;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Unlike the other setters, this one fires no property change, so listeners do not see label
	 * edits.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// Returns a blank instance with a fresh rule map for the base class's copy step.
		return new IncidentDowntimeTaskParams();
	}

	@Override
	protected void restoreValidatedState(MementoInterface mi, StatefulObjectCacheInterface soci) {
		// Each getter gets the current field as its default, so a memento lacking a key leaves
		// that field as it was.
		this.enableIncidentRules = mi.getBoolean(enableIncidentRulesKey, enableIncidentRules);
		this.duration = mi.getLong(durationKey, duration);
		this.global = mi.getBoolean(globalKey, global);
		this.label = mi.getString(labelKey, label);
		
		// The rule map is restored only when an "incidentrules" child exists; otherwise it keeps
		// its current entries.
		MementoInterface v = mi.getChild("incidentrules");
		if (v != null) {
			this.ruleMap.restoreState(v, soci);
		}
	}

	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mci) {
		mi.putBoolean(enableIncidentRulesKey, enableIncidentRules);
		mi.putLong(durationKey, this.duration);
		mi.putBoolean(globalKey, this.global);
		mi.putString(labelKey, this.label);

		// The rule map is stored as a child memento rather than as flat keys.
		mci.addMementoChild(mi, ruleMap);
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("IncidentDowntimeTaskParams [enableIncidentRules=");
		builder.append(enableIncidentRules);
		builder.append(", global=");
		builder.append(global);
		builder.append(", duration=");
		builder.append(duration);
		builder.append(", ruleMap=");
		builder.append(ruleMap);
		builder.append("]");
		return builder.toString();
	}
}
