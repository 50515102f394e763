/*
 * Holds the settings that choose which execution paths to read and how. These are a selection
 * mode, a timeframe, one path identifier or a set of them, visit ids, general and DC-RUM/CAS
 * dimension filter criteria, and storage and analysis options. Callers fill it through setters and
 * can check the mode preconditions with verify. setSmallestPossibleTimeFrameForPaths narrows the
 * timeframe to cover the chosen paths. The matcher getters build predicates that AND together the
 * stored dimension criteria. shallowClone shares every referenced object, while deepClone copies
 * the mutable ones.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.interfaces.SessionReadCursor;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.base.AbstractDCRumMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Default implementation of the {@link ExecPathSelector} interface.
 *
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DefaultExecPathSelector implements ExecPathSelector, Serializable {

	private static final long serialVersionUID = 4L;

	/**
	 * Used directly by getDuration, the time and date getters and toString, so it must be non-null
	 * whenever they are called.
	 */
	private LocationIndependentTimeframe timeframe = Timeframes.LAST_15_MIN;

	/**
	 * pathIdentifier is the single path used by singleSelection and pathIdentifiers the set used
	 * by pathSelection; verify requires the one that matches the mode.
	 */
	private Set<PathIdentifier> pathIdentifiers;
	private Set<Long> visitIds;
	private PathIdentifier pathIdentifier;

	/**
	 * The named serialization factory skips this field; it starts as a fresh default
	 * FilterCriteria.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private FilterCriteria filterCriteria = new FilterCriteria();

	/**
	 * Null means no DC-RUM or CAS filter, and the matching getter then returns null.
	 */
	private Collection<? extends AbstractDCRumMetaInfoFilterCriterion<DimensionDataInterface>> dcRumFilterCriteria;
	private Collection<? extends AbstractDCRumMetaInfoFilterCriterion<CasUemDimensionDataInterface>> casDataFilterCriteria;

	/**
	 * Together with default filter criteria, allSelection makes isDefault true.
	 */
	private Mode mode = Mode.allSelection;
	private boolean isRealtimeChartingMode = true;
	private TextPattern namePattern;

	/**
	 * ALL makes both includePurePathsWhenStoring and includeTimeseriesWhenStoring true, while each
	 * ONLY value turns on just one of them.
	 */
	private StorageOptions storageOptions = StorageOptions.ALL;
	private boolean isRemoveConfidentialStrings = false;
	private Set<ConfidentialStringType> obfuscatedConfidentialStringSet;
	private boolean lookupLinkedPaths = true;

	private boolean onlyPathsWithEndtime = false;

	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private boolean handleIncomplete = true;

	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private SessionReadCursor analysisCacheCursor;

	/**
	 * Zero means unset (isPathAnalysisRateSet) and one means full analysis (isFullAnalysis). Other
	 * values are only passed on through getPathAnalysisRate.
	 */
	private int pathAnalysisRate = 0;

	/**
	 * Makes only a shallow copy of the selector. Changed values will be
	 * reflected in this object but not in the copy.
	 * 
	 * @return shallow copy
	 */
	public DefaultExecPathSelector shallowClone() {
		// The copy holds the same sets, criteria, timeframe and cursor objects, so a change made
		// inside any of them shows in both selectors.
		DefaultExecPathSelector self = new DefaultExecPathSelector();

		self.timeframe = this.timeframe;
		self.pathIdentifier = this.pathIdentifier;
		self.pathIdentifiers = this.pathIdentifiers;
		self.filterCriteria = this.filterCriteria;
		self.dcRumFilterCriteria = this.dcRumFilterCriteria;
		self.mode = this.mode;
		self.isRealtimeChartingMode = this.isRealtimeChartingMode;
		self.namePattern = this.namePattern;
		self.storageOptions = this.storageOptions;
		self.isRemoveConfidentialStrings = this.isRemoveConfidentialStrings;
		self.lookupLinkedPaths = this.lookupLinkedPaths;
		self.handleIncomplete = this.handleIncomplete;
		self.pathAnalysisRate = this.pathAnalysisRate;
		self.visitIds = this.visitIds;
		self.casDataFilterCriteria = this.casDataFilterCriteria;
		self.analysisCacheCursor = this.analysisCacheCursor;
		self.onlyPathsWithEndtime = this.onlyPathsWithEndtime;
		
		return self;
	}

	/**
	 * Makes a deep copy of the selector. Changed values will be reflected in
	 * this object but not in the copy.
	 * 
	 * @return deep copy
	 */
	public DefaultExecPathSelector deepClone() {
		DefaultExecPathSelector self = new DefaultExecPathSelector();

		// The timeframe, name pattern, filter criteria and cursor are cloned and the collections
		// re-created. The new collections still hold the same element objects.
		self.timeframe = this.timeframe == null ? null : this.timeframe.clone();
		self.pathIdentifier = this.pathIdentifier; // no need to copy
		self.pathIdentifiers = this.pathIdentifiers == null ? null : new HashSet<PathIdentifier>(this.pathIdentifiers);
		self.filterCriteria = this.filterCriteria.clone();
		self.dcRumFilterCriteria = this.dcRumFilterCriteria == null ? null : New
				.ArrayList(this.dcRumFilterCriteria);
		self.mode = this.mode; // no need to copy
		self.isRealtimeChartingMode = this.isRealtimeChartingMode; // no need to
																	// copy
		self.namePattern = this.namePattern == null ? null : this.namePattern.clone();
		self.storageOptions = this.storageOptions; // no need to copy
		self.isRemoveConfidentialStrings = this.isRemoveConfidentialStrings; // no
																				// need
																				// to
																				// copy
		self.lookupLinkedPaths = this.lookupLinkedPaths; // no need to copy
		self.handleIncomplete = this.handleIncomplete; // no need to copy
		self.pathAnalysisRate = this.pathAnalysisRate; // no need to copy
		self.visitIds = this.visitIds == null ? null : New.HashSet(this.visitIds);
		self.casDataFilterCriteria = this.casDataFilterCriteria == null ? null : New.ArrayList(this.casDataFilterCriteria);
		self.analysisCacheCursor = this.analysisCacheCursor == null ? null : this.analysisCacheCursor.clone();
		self.onlyPathsWithEndtime = this.onlyPathsWithEndtime;
		return self;
	}

	public void setStorageOptions(StorageOptions storageOptions) {
		this.storageOptions = storageOptions;
	}

	public StorageOptions getStorageOptions() {
		return storageOptions;
	}

	public void setAnalysisCacheCursor(SessionReadCursor analysisCacheCursor) {
		this.analysisCacheCursor = analysisCacheCursor;
	}

	public SessionReadCursor getAnalysisCacheCursor() {
		return analysisCacheCursor;
	}

	public boolean includePurePathsWhenStoring() {
		return storageOptions == StorageOptions.PURE_PATHS_ONLY || storageOptions == StorageOptions.ALL;
	}

	public boolean includeTimeseriesWhenStoring() {
		return storageOptions == StorageOptions.TIMESERIES_ONLY || storageOptions == StorageOptions.ALL;
	}

	public boolean isRemoveConfidentialStrings() {
		return isRemoveConfidentialStrings;
	}

	public void setRemoveConfidentialStrings(boolean isRemoveConfidentialStrings) {
		this.isRemoveConfidentialStrings = isRemoveConfidentialStrings;
	}

	public Set<ConfidentialStringType> getConfidentialStringToObfuscate() {
		// Callers get a read-only view of the stored set, or null when no set has been given.
		if (obfuscatedConfidentialStringSet != null) {
			return Collections.unmodifiableSet(obfuscatedConfidentialStringSet);
		} else {
			return null;
		}
	}

	public void setConfidentialStringToObfuscate(Set<ConfidentialStringType> obfuscatedConfidentialStringSet) {
		this.obfuscatedConfidentialStringSet = obfuscatedConfidentialStringSet;
	}

	public boolean isDefault() {
		// Timeframe, path identifiers and the other options play no part; only the mode and the
		// filter criteria decide.
		if (mode != Mode.allSelection) {
			return false;
		}

		return filterCriteria.isDefault();
	}

	@Override
	public LocationIndependentTimeframe getTimeframe() {
		return timeframe;
	}

	public void setTimeframe(LocationIndependentTimeframe timeframe) {
		this.timeframe = timeframe;
	}

	@Override
	public Set<PathIdentifier> getPathIdentifiers() {
		return pathIdentifiers;
	}

	/**
	 * Sets the path identifiers.
	 * 
	 * @param pathIdentifiers
	 *            the path identifiers.
	 */
	public void setPathIdentifiers(Collection<? extends PathIdentifier> pathIdentifiers) {
		// Copies into a new set, so duplicates collapse and later changes to the argument do not
		// reach this object. A null argument throws NullPointerException at size().
		this.pathIdentifiers = new HashSet<PathIdentifier>(pathIdentifiers.size());
		for (PathIdentifier pathId : pathIdentifiers) {
			this.pathIdentifiers.add(pathId);
		}
	}

	/**
	 * Stores the given ExtendedPathIdentifiers as path identifiers. A null
	 * collection is ignored.
	 * 
	 * @param pathIds
	 */
	public void setPathIdentifiersByExtended(Collection<ExtendedPathIdentifier> pathIds) {
		// Null leaves the current identifiers as they are. Otherwise the extended identifiers are
		// collected as plain identifiers and stored through setPathIdentifiers.
		if (pathIds == null) {
			return;
		}
		ArrayList<PathIdentifier> pathIdentifiers = new ArrayList<PathIdentifier>(pathIds.size());
		for (ExtendedPathIdentifier pathIdentifier : pathIds) {
			pathIdentifiers.add(pathIdentifier);
		}
		setPathIdentifiers(pathIdentifiers);
	}

	/**
	 * (Optional) Sets the internal visit numbers for filtering.
	 * 
	 * @param internalVisitNumbers
	 *            Null is allowed to reset the filter.
	 */
	public void setVisitIds(Collection<Long> internalVisitNumbers) {
		if (internalVisitNumbers == null) {
			visitIds = null;
			return;
		}
		// A fresh set, so duplicate visit ids collapse and the caller's collection is not kept.
		visitIds = new HashSet<Long>();
		visitIds.addAll(internalVisitNumbers);
	}

	public Set<Long> getVisitIds() {
		return visitIds;
	}

	@Override
	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void clearExecPathKeys() {
		if (pathIdentifiers == null)
			return;

		// Clearing before dropping the reference also empties the set for any shallow clone that
		// still holds it.
		pathIdentifiers.clear();
		pathIdentifiers = null;
	}

	public PathIdentifier getPathIdentifier() {
		return pathIdentifier;
	}

	public void setPathIdentifier(PathIdentifier pathIdentifier) {
		this.pathIdentifier = pathIdentifier;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("\nExePathSelector: ").append(super.toString());
		buffer.append("\n  mode: ").append(mode);

		buffer.append("\n  pathIdentifier: ");
		if (pathIdentifier != null) {
			buffer.append(pathIdentifier.toString());
		} else {
			buffer.append("null");
		}

		buffer.append("\n  pathIdentifiers: ");
		if (pathIdentifiers != null) {
			buffer.append(pathIdentifiers.size());

			// Prints the size and then at most four identifiers: i reaches 4 after the fourth one
			// is appended, and the loop breaks.
			int i = 0;
			Iterator<PathIdentifier> it = pathIdentifiers.iterator();
			while (it.hasNext()) {
				PathIdentifier pathId = it.next();
				buffer.append('\n');
				buffer.append("    ");
				buffer.append(pathId.toString());
				if (++i > 3)
					break;
			}
		} else {
			buffer.append("null");
		}

		buffer.append("\n  timeframe: ").append(timeframe.toString());

		buffer.append("\n");
		buffer.append(filterCriteria.toString());

		return buffer.toString();
	}

	public boolean isTimeSelection() {
		return Mode.timeSelection.equals(mode);
	}

	@Override
	public boolean isAnyTimeframeFilterMode() {
		return getMode().isAnyTimeframeFilterMode();
	}

	public boolean isSingleSelection() {
		// Needs both the mode and a configured single identifier.
		return Mode.singleSelection.equals(mode) && pathIdentifier != null;
	}

	public long getDuration() {
		// Returns -1 for every mode other than timeSelection, without reading the timeframe.
		if (!isTimeSelection()) {
			return -1;
		}

		return timeframe.getDuration();
	}

	public boolean isRealtimeChartingMode() {
		return isRealtimeChartingMode;
	}

	public void setRealtimeChartingMode(boolean isRealtimeChartingMode) {
		this.isRealtimeChartingMode = isRealtimeChartingMode;
	}

	@Deprecated
	public Date getFromDate() {
		long start = timeframe.getStartTime();
		// A start time of zero or less is reported as null rather than as a date.
		if (start > 0)
			return new Date(start);
		return null;
	}

	public long getStartTime() {
		return timeframe.getStartTime();
	}

	@Deprecated
	public Date getToDate() {
		long end = timeframe.getEndTime();
		if (end > 0)
			return new Date(end);
		return null;
	}

	public long getEndTime() {
		return timeframe.getEndTime();
	}

	/**
	 * Sets the path identifiers.
	 * 
	 * @param paths
	 *            the paths to use.
	 */
	public void setPathIdentifiersFromPathInfos(Collection<PathInfo> paths) {
		// Replaces any earlier set with the identifier of each PathInfo; duplicates collapse.
		this.pathIdentifiers = new HashSet<PathIdentifier>(paths.size());
		for (PathInfo path : paths) {
			this.pathIdentifiers.add(path.getPathIdentifier());
		}
	}

	@Override
	public TextPattern getNamePattern() {
		return namePattern;
	}

	public void setNamePattern(TextPattern namePattern) {
		this.namePattern = namePattern;
	}

	@Override
	public FilterCriteria getFilterCriteria() {
		return filterCriteria;
	}

	public void setFilterCriteria(FilterCriteria filterCriteria) {
		this.filterCriteria = filterCriteria;
	}

	public void setDcRumFilterCriteria(Collection<? extends AbstractDCRumMetaInfoFilterCriterion<DimensionDataInterface>> dcRumFilterCriteria) {
		// Null or empty input is ignored, so any earlier criteria stay in place.
		if (dcRumFilterCriteria == null || dcRumFilterCriteria.isEmpty()) {
			return;
		}
		this.dcRumFilterCriteria = dcRumFilterCriteria;
	}

	@Override
	public MatchEntryInterface<DimensionDataInterface> getDcRumMatcher() {
		if (dcRumFilterCriteria == null) {
			return null;
		} else {
			// Each call makes a new matcher that reads the field when match runs, so it sees later
			// setter changes. It returns true only if every criterion matches.
			return new MatchEntryInterface<DimensionDataInterface>() {
				@Override
				public boolean match(DimensionDataInterface ddi) throws SerializationException {
					for (AbstractDCRumMetaInfoFilterCriterion<DimensionDataInterface> filter : dcRumFilterCriteria) {
						if (!filter.matches(ddi)) {
							// Stops at the first criterion that fails.
							return false;
						}
					}
					return true;
				}
			};
		}
	}

	public void setCasDataFilterCriteria(Collection<? extends AbstractDCRumMetaInfoFilterCriterion<CasUemDimensionDataInterface>> filters) {
		// Same rule as the DC-RUM setter: null or empty input keeps the earlier criteria.
		if (filters == null || filters.isEmpty()) {
			return;
		}
		this.casDataFilterCriteria = filters;
	}

	@Override
	public MatchEntryInterface<CasUemDimensionDataInterface> getCasDataMatcher() {
		if (casDataFilterCriteria == null) {
			return null;
		} else {
			// The same AND of all criteria as getDcRumMatcher, read from the field at match time.
			return new MatchEntryInterface<CasUemDimensionDataInterface>() {
				@Override
				public boolean match(CasUemDimensionDataInterface cuddi) throws SerializationException {
					for (AbstractDCRumMetaInfoFilterCriterion<CasUemDimensionDataInterface> filter : casDataFilterCriteria) {
						if (!filter.matches(cuddi)) {
							return false;
						}
					}
					return true;
				}
			};
		}
	}

	public void setHandleIncomplete(boolean handleIncomplete) {
		this.handleIncomplete = handleIncomplete;
	}

	@Override
	public boolean isHandleIncomplete() {
		return handleIncomplete;
	}

	@Override
	public boolean isLookupLinkedPaths() {
		return lookupLinkedPaths;
	}

	public void setLookupLinkedPaths(boolean lookupLinkedPaths) {
		this.lookupLinkedPaths = lookupLinkedPaths;
	}

	public boolean isPathAnalysisRateSet() {
		return pathAnalysisRate != 0;
	}

	@Override
	public int getPathAnalysisRate() {
		return pathAnalysisRate;
	}

	public void setPathAnalysisRate(int pathAnalysisRate) {
		this.pathAnalysisRate = pathAnalysisRate;
	}

	/**
	 * If specific PathIdentifiers or a single PathIdentifier is given, this
	 * method sets the time range to the minimum needed to include the
	 * specified PathIdentifiers.
	 * 
	 * In case one of the given PathIdentifiers is not an ExtendedPathIdentifier
	 * the caller has to set the time slot manually - or use the "Last 15min".
	 * 
	 * @return true in case the time slice was set, false otherwise.
	 */
	public boolean setSmallestPossibleTimeFrameForPaths() {
		// The sentinels mean that no time has been seen yet. Example: a single identifier spanning
		// 100..200 and set entries spanning 50..150 and 120..300 give a CustomTimeframe of
		// 50..300.
		long minStartTime = Long.MAX_VALUE;
		long maxEndTime = Long.MIN_VALUE;

		ExtendedPathIdentifier extPathId;
		if (pathIdentifier != null) {
			// An identifier without start and end times ends the method before the timeframe is
			// touched.
			if (!(pathIdentifier instanceof ExtendedPathIdentifier)) {
				// unexpected PathIdentifier type
				return false;
			}
			extPathId = (ExtendedPathIdentifier) pathIdentifier;
			minStartTime = extPathId.getStartTime();
			maxEndTime = extPathId.getEndTime();
		}

		if (pathIdentifiers != null) {
			for (PathIdentifier pathId : pathIdentifiers) {
				if (!(pathId instanceof ExtendedPathIdentifier)) {
					// unexpected PathIdentifier type
					return false;
				}
				extPathId = (ExtendedPathIdentifier) pathId;
				minStartTime = Math.min(minStartTime, extPathId.getStartTime());
				// Widens the window to the earliest start and the latest end seen so far.
				maxEndTime = Math.max(maxEndTime, extPathId.getEndTime());
			}
		}

		// With neither a single identifier nor a non-empty set, the sentinels stay unchanged and
		// the timeframe is left as it was.
		if (minStartTime != Long.MAX_VALUE && maxEndTime != Long.MIN_VALUE) {
			this.setTimeframe(new CustomTimeframe(minStartTime, maxEndTime));
			return true;
		} else {
			// fall back
			return false;
		}
	}

	public Collection<PathIdentifier> mergePathIdentifiers() {
		// The single identifier comes first, then the set. An identifier present in both appears
		// twice in the result.
		Collection<PathIdentifier> pathIds = new ArrayList<PathIdentifier>();

		PathIdentifier pathIdentifier = getPathIdentifier();

		if (pathIdentifier != null) {
			pathIds.add(pathIdentifier);
		}

		Set<PathIdentifier> pathIdentifiers = getPathIdentifiers();
		if (pathIdentifiers != null && pathIdentifiers.size() > 0) {
			pathIds.addAll(pathIdentifiers);
		}

		return pathIds;
	}

	public void verify() throws InvalidExecPathSelectorException {
		// singleSelection needs pathIdentifier and pathSelection needs a non-empty pathIdentifiers
		// set; other modes pass unchecked.
		if (getMode() == Mode.singleSelection && getPathIdentifier() == null) {
			throw new InvalidExecPathSelectorException(this.mode.name() + " is not allowed without a pathIdentifier configured");
		} else if (getMode() == Mode.pathSelection && (getPathIdentifiers() == null || getPathIdentifiers().isEmpty())) {
			throw new InvalidExecPathSelectorException(this.mode.name() + " is not allowed without pathIdentifiers configured");
		}
	}

	public boolean isFullAnalysis() {
		return this.pathAnalysisRate == 1;
	}

	@Override
	public boolean isOnlyPathsWithEndtime() {
		return onlyPathsWithEndtime;
	}
	
	public void setOnlyPathsWithEndtime(boolean onlyPathsWithEndtime) {
		this.onlyPathsWithEndtime = onlyPathsWithEndtime;
	}
}
