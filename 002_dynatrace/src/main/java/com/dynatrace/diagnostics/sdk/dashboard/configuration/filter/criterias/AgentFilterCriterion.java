/*
 * Holds the agent filter settings and turns them into an agent matcher. The mode decides which
 * stored selection counts: the agent list, the name and host patterns, or the group ids. The other
 * selections are kept and saved as well, so switching the mode back finds them unchanged. Setters
 * fire property changes with old and new values, while the two patterns are returned as live
 * objects and changed in place. saveConfiguration and restoreConfiguration write and read every
 * selection as child entries under fixed names.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.sdk.analytics.AgentReferenceInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AbstractAgentMatcher;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentGroupMatcher;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentMatcherInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentPatternMatcher;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.SimpleAgentPatternMatcher;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Restricts data to agents: all of them, selected agents, the agents whose name and host match
 * patterns, or the agents of selected agent groups. Unless complete PurePaths are selected, only
 * the parts of the paths that ran on those agents pass.
 */
public class AgentFilterCriterion extends AbstractFilterCriterion {

	public static final String TYPE_ID = "agent"; //$NON-NLS-1$
	public static final String PROPERTY_MODE = "mode"; //$NON-NLS-1$
	public static final String PROPERTY_SELECTED_AGENTS = "selectedAgents"; //$NON-NLS-1$
	public static final String PROPERTY_SELECTED_AGENT_GROUPS = "selectedAgentGroups"; //$NON-NLS-1$
	public static final String PROPERTY_SELECT_COMPLETE_PUREPATH = "selectCompletePurePath"; //$NON-NLS-1$

	/**
	 * Names used inside the saved state. Agents are stored under AgentReference's own memento type
	 * id rather than under a name from this list.
	 */
	private static final String ATTRIBUTE_MODE = "mode"; //$NON-NLS-1$
	private static final String ATTRIBUTE_COMPLETE = "completePurePath"; //$NON-NLS-1$
	private static final String MEMENTO_NAME_PATTERN = "namePattern"; //$NON-NLS-1$
	private static final String MEMENTO_HOST_PATTERN = "hostPattern"; //$NON-NLS-1$
	private static final String MEMENTO_GROUP = "agentGroup"; //$NON-NLS-1$
	private static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$

	/** Which agents pass. */
	public enum AgentFilterMode {
		all, selectedAgents, selectedAgentsByPattern, selectedAgentGroups, excludeExternalSubPaths
	}

	private AgentFilterMode mode = AgentFilterMode.all;
	/**
	 * Final and changed only in place, so the getter hands out the live list, not a copy.
	 */
	private final List<AgentReferenceInterface> selectedAgents = new ArrayList<AgentReferenceInterface>();
	private AgentGroupRef[] selectedAgentGroups = new AgentGroupRef[0];
	/**
	 * Final and restored in place rather than replaced, so callers holding a pattern see the
	 * restored values.
	 */
	private final TextPattern agentNamePattern = new TextPattern();
	private final TextPattern agentHostPattern = new TextPattern();
	private boolean selectCompletePurePath = true;

	public AgentFilterMode getMode() {
		return mode;
	}

	public void setMode(AgentFilterMode mode) {
		AgentFilterMode old = this.mode;
		this.mode = mode;
		firePropertyChange(PROPERTY_MODE, old, mode);
	}

	/** Whether parts of a path that ran on agents outside the selected groups are left out. */
	public boolean isExcludeExternalSubPaths() {
		return mode == AgentFilterMode.excludeExternalSubPaths;
	}

	public Collection<AgentReferenceInterface> getSelectedAgents() {
		return selectedAgents;
	}

	public void setSelectedAgents(Collection<? extends AgentReferenceInterface> agents) {
		// The old value is copied before the clear. Without the copy, the event would carry the
		// same, already replaced list as both old and new value.
		List<AgentReferenceInterface> old = new ArrayList<AgentReferenceInterface>(selectedAgents);
		selectedAgents.clear();
		if (agents != null) {
			// A null collection just empties the selection.
			selectedAgents.addAll(agents);
		}
		firePropertyChange(PROPERTY_SELECTED_AGENTS, old, selectedAgents);
	}

	public AgentGroupRef[] getSelectedAgentGroups() {
		return selectedAgentGroups;
	}

	public void setSelectedAgentGroups(AgentGroupRef[] agentGroups) {
		AgentGroupRef[] old = this.selectedAgentGroups;
		// Null becomes an empty array, so the loops in createMatcher, getSummary and
		// saveConfiguration need no null check.
		this.selectedAgentGroups = agentGroups == null ? new AgentGroupRef[0] : agentGroups;
		firePropertyChange(PROPERTY_SELECTED_AGENT_GROUPS, old, this.selectedAgentGroups);
	}

	/** The pattern agent names must match in mode {@link AgentFilterMode#selectedAgentsByPattern}. */
	public TextPattern getAgentNamePattern() {
		return agentNamePattern;
	}

	public TextPattern getAgentHostPattern() {
		return agentHostPattern;
	}

	/** Whether whole PurePaths pass that ran on one of the agents (else only their parts there). */
	public boolean isSelectCompletePurePath() {
		return selectCompletePurePath;
	}

	public void setSelectCompletePurePath(boolean selectCompletePurePath) {
		boolean old = this.selectCompletePurePath;
		this.selectCompletePurePath = selectCompletePurePath;
		firePropertyChange(PROPERTY_SELECT_COMPLETE_PUREPATH, old, selectCompletePurePath);
	}

	/** A matcher that lets the agents of the criterion pass. */
	public AgentMatcherInterface createMatcher() {
		switch (mode) {
		case selectedAgents:
			// The matcher gets a copy of the list, so later changes to the selection do not reach
			// a matcher already made.
			return new SimpleAgentPatternMatcher(new ArrayList<AgentReferenceInterface>(selectedAgents));
		case selectedAgentsByPattern:
			return new AgentPatternMatcher(agentNamePattern, agentHostPattern);
		case selectedAgentGroups:
			// Only group ids reach the matcher; names are for display. Duplicate ids collapse,
			// e.g. ids a, a and b give the set {a, b}.
			HashSet<String> ids = new HashSet<String>();
			for (AgentGroupRef group : selectedAgentGroups) {
				ids.add(group.getId());
			}
			return new AgentGroupMatcher(ids);
		// Modes all and excludeExternalSubPaths both get a matcher that lets every agent pass,
		// whether given as a record or as info.
		default:
			return new AbstractAgentMatcher() {
				@Override
				public boolean matches(AgentRecord agent) {
					return true;
				}

				@Override
				public boolean matches(AgentInfo agentInfo) {
					return true;
				}
			};
		}
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	public boolean isActive() {
		return mode != null && mode != AgentFilterMode.all;
	}

	@Override
	public String getSummary() {
		// A null mode is handled before the switch, since switching on null throws.
		if (mode == null) {
			return ""; //$NON-NLS-1$
		}
		switch (mode) {
		case selectedAgents:
			// A count only, e.g. three selected agents give "3 selected agents".
			return selectedAgents.size() + " selected agents"; //$NON-NLS-1$
		case selectedAgentsByPattern:
			// The patterns print through TextPattern's toString.
			return "Agents named " + agentNamePattern + " on hosts " + agentHostPattern; //$NON-NLS-1$ //$NON-NLS-2$
		case selectedAgentGroups:
			return selectedAgentGroups.length + " selected agent groups"; //$NON-NLS-1$
		case excludeExternalSubPaths:
			return "Without sub paths of other agents"; //$NON-NLS-1$
		default:
			return "All agents"; //$NON-NLS-1$
		}
	}

	@Override
	public boolean changesState(PropertyChangeEvent event) {
		return true;
	}

	@Override
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		// Every selection is written whatever the mode, so a restore brings back the unused
		// selections as well.
		memento.putEnum(ATTRIBUTE_MODE, mode);
		memento.putBoolean(ATTRIBUTE_COMPLETE, selectCompletePurePath);
		agentNamePattern.saveState(memento.createChild(MEMENTO_NAME_PATTERN), cache);
		agentHostPattern.saveState(memento.createChild(MEMENTO_HOST_PATTERN), cache);
		for (AgentReferenceInterface agent : selectedAgents) {
			// Each agent is saved as a new AgentReference of name and host only, so it comes back
			// as an AgentReference whatever its class was.
			new AgentReference(agent.getName(), agent.getHost()).saveState(memento.createChild(AgentReference.MEMENTO_TYPE_ID), cache);
		}
		for (AgentGroupRef group : selectedAgentGroups) {
			MementoInterface child = memento.createChild(MEMENTO_GROUP);
			child.putString(ATTRIBUTE_ID, group.getId());
			// A group without a name gets no name attribute; the id is written for every group.
			if (group.getName() != null) {
				child.putString(ATTRIBUTE_NAME, group.getName());
			}
		}
	}

	@Override
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// A missing mode or flag falls back to all and true, the field defaults.
		mode = memento.getEnum(ATTRIBUTE_MODE, AgentFilterMode.class, AgentFilterMode.all);
		selectCompletePurePath = memento.getBoolean(ATTRIBUTE_COMPLETE, true);
		MementoInterface namePattern = memento.getChild(MEMENTO_NAME_PATTERN);
		// A missing pattern child leaves the current pattern as it is. The child is marked with
		// the pattern's memento type before the pattern reads it.
		if (namePattern != null) {
			namePattern.setType(TextPattern.MEMENTO_TYPE);
			agentNamePattern.restoreState(namePattern, cache);
		}
		MementoInterface hostPattern = memento.getChild(MEMENTO_HOST_PATTERN);
		if (hostPattern != null) {
			hostPattern.setType(TextPattern.MEMENTO_TYPE);
			agentHostPattern.restoreState(hostPattern, cache);
		}
		// Agents and groups are replaced as a whole by the children found, one entry per child.
		selectedAgents.clear();
		for (MementoInterface agent : memento.getChildren(AgentReference.MEMENTO_TYPE_ID)) {
			selectedAgents.add(new AgentReference(agent));
		}
		MementoInterface[] groups = memento.getChildren(MEMENTO_GROUP);
		selectedAgentGroups = new AgentGroupRef[groups.length];
		for (int i = 0; i < groups.length; i++) {
			selectedAgentGroups[i] = new AgentGroupRef(groups[i].getString(ATTRIBUTE_ID), groups[i].getString(ATTRIBUTE_NAME));
		}
	}
}
