package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Set;

/**
 * Selects pure paths.
 */
public interface ExecPathSelector {

	/**
	 * Returns the mode
	 * 
	 * @return the mode
	 */
	Mode getMode();

	/**
	 * Returns the identifiers of the selected paths.
	 * 
	 * @return the path identifiers
	 */
	Set<PathIdentifier> getPathIdentifiers();

	/**
	 * Returns the pattern the path names are matched against.
	 * 
	 * @return the name pattern
	 */
	TextPattern getNamePattern();

	/**
	 * Whether linked paths are looked up.
	 * 
	 * @return <code>true</code> if yes, else <code>false</code>
	 */
	boolean isLookupLinkedPaths();

	/**
	 * Returns the filter criteria.
	 */
	FilterCriteriaInterface getFilterCriteria();

	/**
	 * Returns the timeframe to select from.
	 * 
	 * @return the timeframe to select from
	 */
	LocationIndependentTimeframe getTimeframe();

	/**
	 * Returns the matchers for the request attributes.
	 * 
	 * @return the matchers for the request attributes
	 */
	MatchEntryInterface<DimensionDataInterface> getDcRumMatcher();

	boolean isOnlyPathsWithEndtime();

	MatchEntryInterface<CasUemDimensionDataInterface> getCasDataMatcher();

	/**
	 * Returns the rate of the given paths that will be analyzed.
	 * 
	 * @return the path analysis rate.
	 */
	int getPathAnalysisRate();

	/**
	 * Whether to apply timeframe filter when selecting paths. When Selecting
	 * some paths in some mode you probably don't want to restrict them by
	 * timeframe (so you are sure your selection works as expected for example).
	 * 
	 * @return <code>true</code> if set, else <code>false</code>
	 */
	boolean isAnyTimeframeFilterMode();

	/**
	 * Whether incomplete paths are handled.
	 * 
	 * @return <code>true</code> when incomplete paths are handled, else
	 *         <code>false</code>.
	 */
	boolean isHandleIncomplete();

	/**
	 * The first flag is specificPathSelection and the second is anyTimeFrameFilter. fromOrd
	 * decodes by declaration position, so reordering or inserting constants changes which mode a
	 * stored ordinal maps to. Append new modes at the end.
	 */
	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public static enum Mode {

		/**
		 * Single selection.
		 */
		singleSelection(true, false),

		/**
		 * All paths.
		 */
		allSelection(false, false),

		/**
		 * All paths - filtered by time selection.
		 */
		timeSelection(false, true),

		/**
		 * Specific paths
		 */
		pathSelection(true, false),

		/**
		 * Sub paths
		 */
		subPathSelection(true, false),

		/**
		 * Paths selected by name
		 */
		pathsByName(false, false),

		/**
		 * Specific paths filtered by time selection
		 */
		timeAndPathSelection(true, true),

		/**
		 * Time and subpath
		 */
		timeAndSubPathSelection(true, true),

		/**
		 * Time and paths selection by name
		 */
		timeSelectionAndPathsByName(false, true),

		/**
		 * Visits and their related paths
		 */
		visitsAndRelatedPaths(false, true);

		/**
		 * Public final fields carry the same values as the getters below.
		 */
		public final boolean specificPathSelection;
		public final boolean anyTimeFrameFilter;

		Mode(final boolean specificPathSelection, final boolean anyTimeFrameFilter) {
			this.specificPathSelection = specificPathSelection;
			this.anyTimeFrameFilter = anyTimeFrameFilter;
		}

		public static Mode fromOrd(final int ordinal) {
			// With ten modes the valid range is 0 to 9. For example, 10 or -1 throws
			// IndexOutOfBoundsException.
			if ((ordinal <0) || (ordinal >= values().length)) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			// values() returns a fresh array copy on each call.
			return values()[ordinal];
		}

		public boolean isSpecificPathSelection() {
			return specificPathSelection;
		}

		/**
		 * Returns true, if some timeframe filters need to be applied when
		 * looking up requests.
		 * 
		 * @return true, if some timeframe filters need to be applied when
		 *         looking up requests
		 */
		public boolean isAnyTimeframeFilterMode() {
			return anyTimeFrameFilter;
		}
	}

	/**
	 * How to store incoming results into a snapshot.
	 */
	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	enum StorageOptions {
		/**
		 * fromOrd relies on this order: 0 is PURE_PATHS_ONLY, 1 is TIMESERIES_ONLY, 2 is ALL.
		 * Reordering changes what stored ordinals mean.
		 */
		PURE_PATHS_ONLY, TIMESERIES_ONLY, ALL;

		public static StorageOptions fromOrd(final int ordinal) {
			if ((ordinal <0) || (ordinal >= values().length)) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			return values()[ordinal];
		}
	}

}
