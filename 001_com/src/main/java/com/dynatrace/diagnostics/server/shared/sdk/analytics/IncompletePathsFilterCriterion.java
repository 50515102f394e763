/*
 * Decides whether a path passes the filter from its meta info, using three boolean flags. The
 * flags are set through the constructors or setters, written to a memento under fixed keys by
 * saveConfiguration and read back by restoreConfiguration. matches reads handlesIncompletePaths
 * and handlesInvalidPurePaths together with the path's validity state and real-time-analyzed flag,
 * while getSummary reads handlesIncompletePaths and handlesNodesOfIncompletePaths to pick an
 * include or exclude message. The rename hooks and changesState all return false, so no rename or
 * property change affects this criterion.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;

import java.beans.PropertyChangeEvent;

public final class IncompletePathsFilterCriterion extends ExecPathMetaInfoFilterCriterion {
	
	private static final String typeId = "incompletepaths";
	/**
	 * Memento keys; a saved configuration is read back only under the same strings, and an absent
	 * key restores as false.
	 */
	private static final String handlesIncompleteKey = "handlesIncomplete";
	private static final String handlesNodesOfIncompleteKey = "handlesNodesOfIncomplete";
	private static final String handlesInvalidPurePathsKey  = "handlesInvalidPurePaths";
	private boolean handlesIncompletePaths;
	/**
	 * Read by getSummary but not by matches.
	 */
	private boolean handlesNodesOfIncompletePaths;
	private boolean handlesInvalidPurePaths;
	
	public IncompletePathsFilterCriterion(final boolean handlesIncompletePaths, final boolean handlesNodesOfIncompletePaths) {
		super();
		// Of the four flag combinations only (false, true) is rejected; (false, false), (true,
		// false) and (true, true) are accepted.
		if(handlesNodesOfIncompletePaths && !handlesIncompletePaths)
			throw new IllegalArgumentException("cannot handle nodes of incomplete paths if the incomplete paths are skipped");
		setHandlesIncompletePaths(handlesIncompletePaths);
		setHandlesNodesOfIncompletePaths(handlesNodesOfIncompletePaths);
	}
	
	public IncompletePathsFilterCriterion(final boolean handlesIncompletePaths, final boolean handlesNodesOfIncompletePaths, final boolean handlesInvalidPurePaths) {
		// The two-argument constructor runs first, so an invalid combination throws before the
		// invalid-path flag is ever set.
		this(handlesIncompletePaths, handlesNodesOfIncompletePaths);
		setHandlesInvalidPurePaths(handlesInvalidPurePaths);
	}
	
	public IncompletePathsFilterCriterion() {
		// The default excludes incomplete paths and nodes of incomplete paths, and
		// handlesInvalidPurePaths keeps its field default of false.
		this(false, false);
	}

	@Override
	public boolean changesState(final PropertyChangeEvent evt) {
		return false;
	}
	
	public boolean changesSummary(final PropertyChangeEvent evt) {
		return false;
	}

	protected AbstractStatefulObject createInstanceForCopy() {
		return new IncompletePathsFilterCriterion(isHandlesIncompletePaths(), isHandlesNodesOfIncompletePaths());
	}

	@Override
	public String getSummary() {
		// Either flag being true selects the include message, so (false, false) is the only case
		// that yields the exclude message.
		if(handlesIncompletePaths || handlesNodesOfIncompletePaths)
			return Messages.IncompletePathsFilterCriterion_SUMMARY_INCLUDE_INCOMPLETE_PATHS;
		return Messages.IncompletePathsFilterCriterion_SUMMARY_EXCLUDE_INCOMPLETE_PATHS;
	}

	@Override
	public String getTypeId() {
		return typeId;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isApplicableForDashboards() {
		return false;
	}
	
	@Override
	public boolean renameAgentGroup(final AgentGroupReference agentGroup, final String oldName, final String newName) {
		return false;
	}

	
	@Override
	public boolean renameBusinessTransaction(final String oldName, final String newName) {
		return false;
	}

	@Override
	public boolean renameIncidentRule(final String oldName, final String newName) {
		return false;
	}
	
	@Override
	public boolean renameHost(final String oldName, final String newName) {
		return false;
	}
	

	@Override
	public boolean renameHostGroup(final String oldName, final String newName) {
		return false;
	}

	protected void restoreConfiguration(final MementoInterface memento, final StatefulObjectCacheInterface statefulObjectCache) {
		// Each key falls back to false when it is missing from the memento.
		handlesIncompletePaths = memento.getBoolean(handlesIncompleteKey, false);
		handlesNodesOfIncompletePaths = memento.getBoolean(handlesNodesOfIncompleteKey, false);
		handlesInvalidPurePaths = memento.getBoolean(handlesInvalidPurePathsKey, false);
	}
	
	protected void saveConfiguration(final MementoInterface memento, final MementoCacheInterface mementoCache) {
		memento.putBoolean(handlesIncompleteKey, handlesIncompletePaths);
		memento.putBoolean(handlesNodesOfIncompleteKey, handlesNodesOfIncompletePaths);
		memento.putBoolean(handlesInvalidPurePathsKey, handlesInvalidPurePaths);
		
	}
	
	public void setHandlesIncompletePaths(final boolean handlesIncompletePaths) {
		this.handlesIncompletePaths = handlesIncompletePaths;
	}

	public boolean isHandlesIncompletePaths() {
		return handlesIncompletePaths;
	}

	public void setHandlesNodesOfIncompletePaths(final boolean handlesNodesOfIncompletePaths) {
		this.handlesNodesOfIncompletePaths = handlesNodesOfIncompletePaths;
	}

	public boolean isHandlesNodesOfIncompletePaths() {
		return handlesNodesOfIncompletePaths;
	}
	
	public void setHandlesInvalidPurePaths(final boolean handlesInvalidPurePaths) {
		this.handlesInvalidPurePaths = handlesInvalidPurePaths;
	}

	public boolean isHandlesInvalidPurePaths() {
		return handlesInvalidPurePaths;
	}

	@Override
	public boolean matches(final ExecPathMetaInfo metaInfo, final SessionBasedPurePathMetadataDataProvider metaDataProvider) {
		
		// When handlesIncompletePaths is true the path state is never read and every path matches.
		if(!handlesIncompletePaths) {
			final boolean isPureValid = PurePathState.isPurePathValid(metaInfo.getPurePathState());
			// This check comes before the rejection below, so an invalid path still matches when
			// handlesInvalidPurePaths is set.
			if(handlesInvalidPurePaths && !isPureValid)
				return true;
			// Example with handlesIncompletePaths false and handlesInvalidPurePaths false: an
			// invalid path returns false here, and a valid path that is not real-time analyzed
			// also returns false; only a valid, real-time-analyzed path reaches the final true.
			if(!isPureValid || !metaInfo.isRealTimeAnalyzed())
				return false;
		}
		
		return true;
	}
}
