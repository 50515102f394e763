package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.beans.PropertyChangeEvent;

/**
 * the incomplete path filter.
 * This handles unfinished and invalid paths
 */
public final class PathStateFilterCriterion extends ExecPathMetaInfoFilterCriterion {

	//----------
	// constants
	//----------
	
	/** the type-id for this filter: {@value #INCOMPLETE_PATHS_TYPE_ID} */
	private static final String INCOMPLETE_PATHS_TYPE_ID = "incompletepaths";
	
	/** the key for the {@link #handlesIncompletePaths}-attribute in the memento: {@value #HANDLES_INCOMPLETE_KEY} */
	private static final String HANDLES_INCOMPLETE_KEY = "handlesIncomplete";
	
	/**
	 * Memento key for handlesInvalidPurePaths. Renaming it means configurations saved earlier
	 * restore this flag as false.
	 */
	private static final String HANDLES_INVALID_PURE_PATHS_KEY = "handlesInvalidPurePaths";
	
	//----------
	// attributes
	//----------
	
	/** whether this criterion handles paths that are not finished as well (<code>true</code>) or not. */
	private boolean handlesIncompletePaths;
	
	/**
	 * Whether paths whose PurePath state is not valid still pass this filter (true) or are
	 * filtered out (false).
	 */
	private boolean handlesInvalidPurePaths;

	//----------
	// constructors
	//----------
	
	/**
	 * Creates a new fully initialized filter.
	 * 
	 * @param handlesIncompletePaths - whether this filter should handle incomplete paths (<code>true</code>) or not.
	 * @param handlesInvalidPurePaths - whether this filter should handle invalid PurePaths (<code>true</code>) or not.
	 */
	public PathStateFilterCriterion(boolean handlesIncompletePaths, boolean handlesInvalidPurePaths) {
		this.handlesIncompletePaths = handlesIncompletePaths;
		this.handlesInvalidPurePaths = handlesInvalidPurePaths;
	}
	
	/**
	 * Creates a new filter that handles neither incomplete nor invalid paths.
	 */
	public PathStateFilterCriterion() {
		// The default filters out both unfinished and invalid paths.
		this(false, false);
	}
	
	//----------
	// methods
	//----------
	
	@Override
	public boolean changesState(PropertyChangeEvent event) {
		return false;
	}

	@Override
	public boolean changesSummary(PropertyChangeEvent event) {
		return false;
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// A copy keeps both flags. Leaving one out would reset it to false in the copy.
		return new PathStateFilterCriterion(isHandlesUnfinishedPaths(), isHandlesInvalidPurePaths());
	}

	@Override
	public String getSummary() {
		
		// the summary depends on whether incomplete paths are included
		if (handlesIncompletePaths) {
			// The summary reflects only the incomplete-paths flag. The invalid-paths flag is not
			// shown.
			return Messages.IncompletePathsFilterCriterion_SUMMARY_INCLUDE_INCOMPLETE_PATHS;
		} else {
			return Messages.IncompletePathsFilterCriterion_SUMMARY_EXCLUDE_INCOMPLETE_PATHS;
		}
	}

	@Override
	public String getTypeId() {
		return INCOMPLETE_PATHS_TYPE_ID;
	}

	@Override
	public boolean isActive() {
		/** the criterion is always active - even if it's "not handling unfinished paths" */
		return true;
	}

	@Override
	public boolean isApplicableForDashboards() {
		/** path-filter cannot be used on the widget-level */
		return false;
	}

	protected void restoreConfiguration(MementoInterface mementoToReadFrom,
			StatefulObjectCacheInterface objectCache) {
		// this filter is only allowed to filter out unfinished paths if the key is explicitly written
		this.handlesIncompletePaths = mementoToReadFrom.getBoolean(HANDLES_INCOMPLETE_KEY, false);
		// A missing key reads as false, so a saved configuration without this key filters out
		// invalid paths.
		this.handlesInvalidPurePaths = mementoToReadFrom.getBoolean(HANDLES_INVALID_PURE_PATHS_KEY, false);
	}

	protected void saveConfiguration(MementoInterface mementoToWriteTo,
			MementoCacheInterface mementoCache) {
		// These keys must match the ones read in restoreConfiguration, or the values fall back to
		// false on restore.
		mementoToWriteTo.putBoolean(HANDLES_INCOMPLETE_KEY, this.handlesIncompletePaths);
		mementoToWriteTo.putBoolean(HANDLES_INVALID_PURE_PATHS_KEY, this.handlesInvalidPurePaths);
	}

	/**
	 * Only the incomplete-paths flag has a setter. The invalid-paths flag changes only through the
	 * constructor or restoreConfiguration.
	 */
	public void setHandlesIncompletePaths(boolean handlesUnfinishedPaths) {
		this.handlesIncompletePaths = handlesUnfinishedPaths;
	}

	public boolean isHandlesUnfinishedPaths() {
		return handlesIncompletePaths;
	}
	
	public boolean isHandlesInvalidPurePaths() {
		return handlesInvalidPurePaths;
	}
	
	/**
	 * A path passes unless a flag that is turned off excludes it. With both flags false, only
	 * finished and valid paths pass. With both flags true, every path passes.
	 */
	@Override
	public boolean matches(ExecPathMetaInfo pathMeta, SessionBasedPurePathMetadataDataProvider sessionMetaInfoDataProvider) {
		
		// if handling of incomplete paths is turned off, filter-out incomplete purepaths immediately 
		if (!handlesIncompletePaths && !pathMeta.isFinished()) {
			return false;
		}
		
		// if handling of invalid paths is turned off, filter-out invalid purepaths
		if (!handlesInvalidPurePaths && !PurePathState.isPurePathValid(pathMeta.getPurePathState())) {
			return false;
		}
		
		return true;
	}

	@Override
	public int getPriority() {
		/** this filter has a high priority */
		return 1;
	}
}
