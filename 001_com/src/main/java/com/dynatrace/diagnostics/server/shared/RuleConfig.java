/*
 * Holds one incident rule: its conditions, an optional interval config, its notification actions
 * and an int of workflow flag bits, plus description, dashboard name, timeframe and visibility.
 * restoreState rebuilds it from a memento. It drops conditions whose measure cannot be resolved
 * and records that in a flag, upgrades legacy email actions and skips obsolete ones. It also
 * passes each action through addRuleActionConfig, so clashing names and display types get numbered
 * suffixes. saveState writes the same keys back. clone gives the copy new condition and action
 * lists and a cloned interval config, so list changes on either object stay separate.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.global.configuration.RuleIntervalConfig;
import com.dynatrace.diagnostics.sdk.core.Copyable;
import com.dynatrace.diagnostics.sdk.core.DataObjectInterface;
import com.dynatrace.diagnostics.sdk.email.EmailActionHelper;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.types.purepath.ConcatenatorType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class RuleConfig implements DataObjectInterface, StatefulObjectInterface {

	private static final Logger logger = Logger.getLogger(RuleConfig.class.getName());
	
	// Timeframe values are in seconds; getTimeframe raises anything below TIMEFRAME_10s to it.
	public static final int TIMEFRAME_10s = 10;
	public static final int TIMEFRAME_60s = 1 * 60;
	public static final int TIMEFRAME_300s = 5 * 60;
	public static final int TIMEFRAME_600s = 10 * 60;
	public static final int TIMEFRAME_900s = 15 * 60;
	public static final int TIMEFRAME_1800s = 30 * 60;
	public static final int TIMEFRAME_3600s = 60 * 60;

	private static final boolean defaultVisible = true;
	
	// Single-bit values that are combined in workflowFlags; FLAG_ALL is not a bit but a wildcard
	// that matches() treats as matching every rule.
	public static final int FLAG_ACTIVE = 1;
	public static final int FLAG_VIOLATED = 2;
	public static final int FLAG_PLUGIN_ONLY = 4;
	public static final int FLAG_ALL = -1;

	private static final String DESCRIPTION_KEY = "description";
	private static final String CONDITIONS_KEY = "conditions";
	private static final String ACTIONS_KEY = "actions";
	private static final String FLAGS_KEY = "flags";
	private static final String INCIDENT_DASHBOARD_NAME_KEY = "incidentDashboardName";
	private static final String TIMEFRAME_KEY = "timeframe";
	private static final String VISIBLE_KEY = "visible";

	// The setter stores the passed collection itself, and the getter hands out the live
	// collection, so callers share it with this rule.
	private Collection<RuleConditionConfig> ruleConditionConfigs = new ArrayList<RuleConditionConfig>(0);

	private RuleIntervalConfig ruleIntervalConfig;

	private List<RuleActionConfig> ruleActionConfigs = new ArrayList<RuleActionConfig>(0);
	private String description = "";
	private String incidentDashboardName = "Incident Dashboard";
	// A new rule starts with only the active bit set, i.e. value 1.
	private int workflowFlags = FLAG_ACTIVE;
	private int timeframe = TIMEFRAME_10s;
	
	// Holds the dashboard name while the zero-conf dashboard is switched on; null until
	// enableDefaultIncidentZeroDashboard(true) is first called.
	private String savedDashboardName;
	
	// Reset and then set by restoreState only; true means at least one stored condition had no
	// resolvable measure and was left out.
	private boolean brokenConditionFound = false;

	// restoreState sets this from the memento and falls back to true, not to the current value,
	// when the key is missing.
	private boolean visibleForUser = defaultVisible;
	
	public RuleConfig() {

	}

	// Sets or clears only the active bit and leaves the violated and plugin-only bits as they
	// were.
	public void setActive(boolean active) {
		if (active) {
			workflowFlags = workflowFlags | FLAG_ACTIVE;
		} else {
			workflowFlags = workflowFlags & (~FLAG_ACTIVE);
		}
	}
	
	public boolean isActive() {
		return (workflowFlags & FLAG_ACTIVE) != 0;
	}

	public boolean isPluginOnly() {
		return (workflowFlags & FLAG_PLUGIN_ONLY) != 0;
	}

	public void setPluginOnly(boolean pluginOnly) {
		if (pluginOnly) {
			workflowFlags = workflowFlags | FLAG_PLUGIN_ONLY;
		} else {
			workflowFlags = workflowFlags & (~FLAG_PLUGIN_ONLY);
		}
	}
	
	public boolean isVisibleForUser() { 
		return visibleForUser; 
	}

	public void setViolated(boolean violated) {
		if (violated) {
			workflowFlags = workflowFlags | FLAG_VIOLATED;
		} else {
			workflowFlags = workflowFlags & (~FLAG_VIOLATED);
		}
	}

	public boolean isViolated() {
		return (workflowFlags & FLAG_VIOLATED) != 0;
	}

	public int getWorkflowFlags() {
		return workflowFlags;
	}

	public void setWorkflowFlags(int workflowFlags) {
		this.workflowFlags = workflowFlags;
	}

	// True when any requested bit is set. Example: flags 3 (active or violated) matches a rule
	// whose flags are 1; flags 0 never matches; FLAG_ALL matches even a rule with no bits set.
	public boolean matches(int flags) {
		if (flags == FLAG_ALL) {
			return true;
		}
		return (this.workflowFlags & flags) != 0;
	}

	// Counts actions, not conditions.
	public int getSize() {
		return ruleActionConfigs == null ? 0 : ruleActionConfigs.size();
	}

	public List<RuleActionConfig> getRuleActionConfigs() {
		return this.ruleActionConfigs;
	}

	public void clearRuleActionConfigs() {
		this.ruleActionConfigs.clear();
	}

	// The name and the display type are made unique in two separate passes, so either may be
	// changed on the passed object; it is added only afterwards so it is never compared with
	// itself.
	public void addRuleActionConfig(RuleActionConfig rac) {
		ensureUniqueName(rac, new NameChangerInterface() {

			public void setName(String name, RuleActionConfig changedConfig) {
				changedConfig.setName(name);
			}

			public String getName(RuleActionConfig changedConfig) {
				return changedConfig.getName();
			}
		});
		ensureUniqueName(rac, new NameChangerInterface() {

			public void setName(String name, RuleActionConfig changedConfig) {
				changedConfig.setDisplayType(name);
			}

			public String getName(RuleActionConfig changedConfig) {
				return changedConfig.getDisplayType();
			}
		});
		this.ruleActionConfigs.add(rac);
	}

	// After each clash the scan restarts, so every candidate is checked against all entries.
	// Example: with "Mail" and "Mail (1)" present, a new "Mail" becomes "Mail (2)". The suffix
	// always goes on the original name. A name or display type that is not set clashes with none.
	private void ensureUniqueName(RuleActionConfig rac, NameChangerInterface nameChangerInterface) {
		boolean foundDuplicate = false;
		String name = nameChangerInterface.getName(rac);
		String nname = name;
		int j = 1;
		for (int i = 0; i < ruleActionConfigs.size(); i++) {
			if (nname != null && nname.equals(nameChangerInterface.getName(ruleActionConfigs.get(i)))) {
				nname = name + " (" + j + ")";
				j++;
				// Together with the loop's i++ this restarts the scan at index 0 with the new
				// candidate.
				i = -1;
				foundDuplicate = true;
				continue;
			}
		}
		if (foundDuplicate) {
			nameChangerInterface.setName(nname, rac);
		}
				
	}

	// Lets the single uniquing routine read and write either the name or the display type of an
	// action.
	private static interface NameChangerInterface {

		String getName(RuleActionConfig changedConfig);

		void setName(String name, RuleActionConfig changedConfig);

	}

	// Returns the first action in list order whose key equals the argument, or null if none does.
	public RuleActionConfig getRuleActionConfigByKey(String key) {
		for (RuleActionConfig config : ruleActionConfigs) {
			if (config.getKey().equals(key)) {
				return config;
			}
		}
		return null;
	}

	public RuleActionConfig getRuleActionConfigByName(String name) {
		for (RuleActionConfig config : ruleActionConfigs) {
			if (config.getName().equals(name)) {
				return config;
			}
		}
		return null;
	}

	// Sorts a new list, so the order of the stored action list is not changed.
	public Collection<RuleActionConfig> getRuleActionConfigsSorted() {
		List<RuleActionConfig> ruleactionconfigssorted = new ArrayList<RuleActionConfig>();
		if(ruleActionConfigs!=null) {
			ruleactionconfigssorted.addAll(ruleActionConfigs);
		}
		Collections.sort(ruleactionconfigssorted, RuleActionConfig.SORT_COMPARATOR);
		return ruleactionconfigssorted;
	}

	public Collection<RuleConditionConfig> getRuleConditionConfigs() {
		return ruleConditionConfigs;
	}

	public void setRuleConditionConfigs(Collection<RuleConditionConfig> ruleConditionConfigs) {
		this.ruleConditionConfigs = ruleConditionConfigs;
	}

	public RuleIntervalConfig getRuleIntervalConfig() {
		return ruleIntervalConfig;
	}

	public void setRuleIntervalConfig(RuleIntervalConfig ruleIntervalConfig) {
		this.ruleIntervalConfig = ruleIntervalConfig;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	// The clamp is written back to the field. Example: a stored 0 is returned as 10 and stays 10,
	// after which isDefaultTimeframe is true.
	public int getTimeframe() {
		if(timeframe < TIMEFRAME_10s) {
			timeframe = TIMEFRAME_10s;
		}
		return timeframe;
	}
	
	public void setTimeframe(int timeframe) {
		this.timeframe = timeframe;
	}

	// Joins the display names of the conditions whose measure resolves, putting each condition's
	// own concatenator after it. Example: X with concatenator and, followed by Y, gives X, then
	// that concatenator, then Y. counter counts every entry, skipped ones included, so only the
	// last entry by position is written without a concatenator.
	public String getRuleConditionConfigsAsString() {

		StringBuilder sb = new StringBuilder();
		int size = ruleConditionConfigs.size();
		int counter = 0;
		for (RuleConditionConfig c : ruleConditionConfigs) {
			counter++;
			if (c != null && (Measure<?>) c.getMeasureReference().getDataObjectReadOnly() != null) {
				if (counter < size) {
					sb.append(c.getMeasureReference().getDisplayName() + " " + c.getConcatenator() + " ");
				}
				else {
					sb.append(c.getMeasureReference().getDisplayName());
				}
			}
		}
		return sb.toString();
	}

	// Same type id as RuleConfigReference uses.
	public String getMementoTypeId() {
		return "incidentrule";
	}

	// Missing keys keep the current field values, except visibility, which falls back to true.
	public void restoreState(MementoInterface mi, StatefulObjectCacheInterface soci) throws IllegalArgumentException {
		description = mi.getString(DESCRIPTION_KEY, this.description);
		timeframe = mi.getInteger(TIMEFRAME_KEY, this.timeframe);
		incidentDashboardName = mi.getString(INCIDENT_DASHBOARD_NAME_KEY, this.incidentDashboardName);
		visibleForUser = mi.getBoolean(VISIBLE_KEY, defaultVisible);
		
		MementoInterface ci = mi.getChild(CONDITIONS_KEY);
		
		// Cleared on every restore, so the flag only describes the most recent one.
		brokenConditionFound = false;
		
		if (ci != null) {
			MementoInterface[] cis = ci.getChildren(RuleConditionConfig.MEMENTO_TYPE_ID);
			if (cis != null && cis.length > 0) {
				List<RuleConditionConfig> rules = new ArrayList<RuleConditionConfig>(cis.length);
				for (MementoInterface mmi : cis) {
					// A condition whose measure cannot be found through the cache's measure
					// subscription comes back with getMeasure() null and is not kept.
					RuleConditionConfig rc = soci.restoreObjectState(mmi, new RuleConditionConfig());
					if(rc.getMeasure() != null){
						rules.add(rc);
					} else {
						brokenConditionFound = true;
					}
				}
				// Replaces the conditions only when the memento has at least one condition child;
				// if every one was broken the rule ends up with an empty list.
				setRuleConditionConfigs(rules);
			}
		}

		// The interval config is read from the child named sensitivity; saveState writes it with
		// the child's own memento type.
		MementoInterface sens = mi.getChild("sensitivity");
		if (sens != null) {
			ruleIntervalConfig = soci.restoreObjectState(sens, new RuleIntervalConfig());
		}

		MementoInterface actionsInterface = mi.getChild(ACTIONS_KEY);
		if (actionsInterface != null) {
			MementoInterface[] actionInterfaces = actionsInterface.getChildren("actionref");
			if (actionInterfaces != null && actionInterfaces.length > 0) {
				List<RuleActionConfig> rules = new ArrayList<RuleActionConfig>(actionInterfaces.length);
				for (MementoInterface mmi : actionInterfaces) {
					RuleActionConfig rac = soci.restoreObjectState(mmi, new RuleActionConfig());
					// Legacy email actions are upgraded and kept; obsolete actions are dropped
					// before they reach the list.
					if(EmailActionHelper.isLegacyEmailAction(rac)){
						if(logger.isLoggable(Level.INFO)) {
							logger.info("Converting legacy email notification action");
						}
						rac = EmailActionHelper.upgradeLegacyAction(rac);
					} else if(rac.isObsolete()){
						if(logger.isLoggable(Level.FINE)){
							logger.fine("Skipping obsolete incident rule action - " + rac.getType());
						}						
						continue;
					}
					// Appends to the actions already held and applies the same name and
					// display-type uniquing as a direct add.
					addRuleActionConfig(rac);
				}
			}
		}

		// Flags are read last and overwrite any flag value set before the restore.
		workflowFlags = mi.getInteger(FLAGS_KEY, workflowFlags);
	}

	// Empty condition or action lists create no child node, and restoreState then leaves the
	// matching field unchanged.
	public void saveState(MementoInterface mi, MementoCacheInterface mci) {
		mi.putString(DESCRIPTION_KEY, description);
		mi.putInteger(TIMEFRAME_KEY, timeframe);
		mi.putString(INCIDENT_DASHBOARD_NAME_KEY, incidentDashboardName);
		mi.putBoolean(VISIBLE_KEY, visibleForUser);
		
		if (ruleConditionConfigs != null && !ruleConditionConfigs.isEmpty()) {
			MementoInterface ci = mi.createChild(CONDITIONS_KEY);
			for (RuleConditionConfig rc : ruleConditionConfigs) {
				mci.addMementoChild(ci, rc);
			}

		}

		if (ruleIntervalConfig != null) {
			mci.addMementoChild(mi, ruleIntervalConfig);
		}

		if (ruleActionConfigs != null && !ruleActionConfigs.isEmpty()) {
			MementoInterface rai = mi.createChild(ACTIONS_KEY);
			for (RuleActionConfig ra : ruleActionConfigs) {
				mci.addMementoChild(rai, ra);
			}
		}

		mi.putInteger(FLAGS_KEY, workflowFlags);
	}

	// A deep copy is just clone().
	public Copyable deepCopy() throws ObjectCopyException {
		return clone();
	}

	public Copyable shallowCopy() throws ObjectCopyException {
		throw new ObjectCopyException(new UnsupportedOperationException(), "shallow copy not supported for rule configs");
	}

	// super.clone shares every field, so the lists are swapped for new ArrayLists of element
	// clones. A condition clone is itself shallow and still shares its measure reference with the
	// original.
	@Override
	public RuleConfig clone() {
		try {
		RuleConfig clone = (RuleConfig) super.clone();
			if (ruleConditionConfigs != null) {
			clone.ruleConditionConfigs = new ArrayList<RuleConditionConfig>(ruleConditionConfigs.size());
			for (RuleConditionConfig cloneToBeCloned : ruleConditionConfigs) {
				clone.ruleConditionConfigs.add(cloneToBeCloned.clone());
				}
			}
			if (ruleIntervalConfig != null) {
				clone.setRuleIntervalConfig(ruleIntervalConfig.clone());
			}

			if (ruleActionConfigs != null) {
			clone.ruleActionConfigs = new ArrayList<RuleActionConfig>(ruleActionConfigs.size());
			for (RuleActionConfig racToBeCloned : ruleActionConfigs) {
				clone.ruleActionConfigs.add(racToBeCloned.clone());
				}
			}

			clone.setWorkflowFlags(workflowFlags);
			
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	// False for a missing or empty condition list. Entries without a reference or measure are
	// skipped and do not disqualify the rule, so a list made only of such entries gives true.
	public boolean hasOnlyCyclicConditions() {
		if (ruleConditionConfigs != null && !ruleConditionConfigs.isEmpty()) {
			for (RuleConditionConfig c : ruleConditionConfigs) {
				//any measure which is not cyclic or is aggregated disqualifies the rule
				if (c!=null && c.getMeasureReference()!=null && c.getMeasureReference().getMeasure()!=null &&
						(!c.getMeasureReference().getMeasure().isCyclic() || c.getMeasureReference().isAggregated()) ) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public String getIncidentDashboardName() {
		return incidentDashboardName;
	}

	public void setIncidentDashboardName(String incidentDashboardName) {
		this.incidentDashboardName = incidentDashboardName;
	}

	// Switching on stores the current name and sets the zero-conf name; switching off restores the
	// stored name, which is null if it was never switched on.
	public void enableDefaultIncidentZeroDashboard(boolean enabled){				
		if(enabled) {												
			savedDashboardName = incidentDashboardName;				// save incidentDashboard...
			incidentDashboardName = "Incident Zero Conf Dashboard";
		} else {														
			incidentDashboardName = savedDashboardName;				// ...restore temporal changes
		}
	}

	// Only conditions whose measure resolves are checked; returns true on the first one whose
	// concatenator is or.
	public boolean hasOr() {
		if (ruleConditionConfigs != null && !ruleConditionConfigs.isEmpty()) {
			for (RuleConditionConfig c : ruleConditionConfigs) {
				//check if any of the conditions have an OR
				if (c!=null && c.getMeasureReference()!=null && c.getMeasureReference().getMeasure()!=null &&
						(c.getConcatenator() == ConcatenatorType.or)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	// Compares the raw field and does not apply the clamp that getTimeframe does.
	public boolean isDefaultTimeframe() {
		return timeframe == TIMEFRAME_10s;
	}

	public boolean hasBrokenCondition() {
		return this.brokenConditionFound;
	}
	
	public void setVisibleForUser(boolean visible) {
		this.visibleForUser = visible;	
	}

}
