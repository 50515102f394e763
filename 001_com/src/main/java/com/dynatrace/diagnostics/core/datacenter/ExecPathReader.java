/*
 * Filters root paths against an ExecPathSelector and keeps weak references to those that pass,
 * then hands them out one by one, analyzing each path only when it is returned. appendPaths runs
 * the checks in a fixed order: earlier DC RUM matches, the caller's predicate, empty or skipped
 * paths, timeframe, application, path identity or name pattern, selector criteria, DC RUM and CAS
 * data, agents and hosts, and finally APIs. The reader and its iterators share pathReferences and
 * the pathsToRead countdown, so iterators continue from wherever the count stands. getAllPaths
 * zeroes that count and reset restores it.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAnalysisSkipHandler;
import com.dynatrace.diagnostics.core.datacenter.shared.SessionAnalysisContext;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.core.dcrum.DimensionData;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostMatcher;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentMatcherInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationMatcherInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.ProgressIterable;
import com.dynatrace.diagnostics.util.modern.Version;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Reader implementation that reads the paths matched by an ExecPathSelector.
 * 
 */
public class ExecPathReader extends AbstractExecPathParser implements ProgressIterable<RootExecPath>, Iterable<RootExecPath> {

	private static final Logger logger = Logger.getLogger(ExecPathReader.class.getName());

	/**
	 * Weak references do not keep matched paths alive; entries whose path was collected are
	 * skipped by the iterator and by getAllPaths.
	 */
	private ArrayList<WeakReference<RootExecPath>> pathReferences;
	/**
	 * Entries still to be handed out. A forward read takes index size - pathsToRead, so with 3
	 * entries and a count of 3 the first read is index 0.
	 */
	private int pathsToRead;
	private ProgressInfoInterface progressInfo;
	/**
	 * Scratch identifier that is overwritten for each path and subpath lookup in appendPaths
	 * instead of allocating a new one each time.
	 */
	private PathIdentifier pathIdentifier = new PathIdentifier();
	private ExecPathSelector selector;
	private final SessionBasedPurePathMetadataDataProvider metadataProvider;
	private final SessionAnalysisContext analysisContext;

	public ExecPathReader(RootExecPath rootExecPath, ExecPathSelector selector, SessionBasedPurePathMetadataDataProvider metadataProvider, SessionAnalysisContext analysisContext) {
		this.metadataProvider = metadataProvider;
		this.analysisContext = analysisContext;
		// With a null root the reader stays empty: pathReferences stays null, so hasNext returns
		// false and getAllPaths returns an empty list.
		if (rootExecPath == null) {
			return;
		}
		if (selector == null) { 
			selector = new ExecPathSelector(); 
		}
		this.selector = selector;

		// The single root path is added without running it through any selector filter.
		pathReferences = new ArrayList<WeakReference<RootExecPath>>(1);
		pathReferences.add(new WeakReference<RootExecPath>(rootExecPath));
		pathsToRead = 1;
	}
	
	/**
	 * Unlike the single-path constructor, every path here goes through the full filter chain in
	 * appendPaths.
	 */
	public ExecPathReader(Iterable<RootExecPath> rootExecPaths, ExecPathSelector selector, Predicate<RootExecPath> pathCheck, SessionBasedPurePathMetadataDataProvider metadataProvider, PathAnalysisSkipHandler skipHandler,  SessionAnalysisContext analysisContext) {
		this.metadataProvider = metadataProvider;
		this.analysisContext = analysisContext;
		appendPaths(rootExecPaths, selector, pathCheck, skipHandler);
	}

	/**
	 * Each call replaces the selector, appends passing paths to the existing list, and then sets
	 * pathsToRead back to the full list size, so reading restarts from the first entry.
	 */
	public void appendPaths(Iterable<RootExecPath> rootExecPaths, ExecPathSelector selector2, Predicate<RootExecPath> pathCheck, PathAnalysisSkipHandler skipHandler) {
		selector = selector2;
		
		if (selector == null) { 
			selector = new ExecPathSelector(); 
		}

		/**
		 * Filters based on external index can no longer be supported.
		 */
		if (this.selector != null) {
			// Asks ExecPathSelectorMatcher to drop the index-based filter criteria that it does
			// not support for this version.
			ExecPathSelectorMatcher.removeUnsupportedIndexFilters(new Version(1, 19, 0, 0),
					this.selector.getAllFilterCriteria());
		}
		
		if (pathReferences == null) {
			pathReferences = new ArrayList<WeakReference<RootExecPath>>();
		}
		
		Set<String> dbApis = getSelectedAPIs(selector);		// set of apis that should be checked

		LocationIndependentTimeframe timeframe = selector.getTimeframe();
		long startTime = timeframe.getStartTime();
		long endTime = timeframe.getEndTime();
		
		MatchEntryInterface dcRumFilter = selector.getDcRumMatcher();
		MatchEntryInterface casUemFilter = selector.getCasDataMatcher();
		
		for (RootExecPath rootPath : rootExecPaths) {
			// paths already matched by the dc rum filter are skipped
			if(dcRumFilter != null && rootPath != null) {
				PathIdentifier currentPathIdentifier = rootPath.getPathIdentifier();
				if(analysisContext.isPathMatchedByDcRumFilter(currentPathIdentifier)) {
					continue;
				}
			}
			
			if (pathCheck != null && rootPath != null && !pathCheck.eval(rootPath))
				continue;
			
			// The skip handler is asked once for each path that reaches this point, and a true
			// answer drops the path.
			if (rootPath == null || rootPath.getNodeCount() == 0  || skipHandler.shouldSkipPath()) {
				continue;
			}
			
			// With a window of 100 to 200, a path starting at 250 is dropped, a completed path
			// whose youngest event is at 90 is dropped, and an incomplete path starting at 50 is
			// kept.
			if (selector.isAnyTimeframeFilterMode() && (rootPath.getStartDate() > endTime || (rootPath.isPurePathCompleted() && rootPath.getPurePathYoungestEventDate() < startTime))) {
				continue;
			}
			
			ApplicationMatcherInterface applicationMatcher = selector.getApplicationMatcher();
			if(applicationMatcher != null) {
				if(!applicationMatcher.matches(rootPath.getApplicationName())) {
					continue;
				}
			}
			
			if (selector.getMode() == ExecPathSelector.Mode.pathSelection || 
				selector.getMode() == ExecPathSelector.Mode.subPathSelection ||
				selector.getMode() == ExecPathSelector.Mode.timeAndPathSelection ||
				selector.getMode() == ExecPathSelector.Mode.timeAndSubPathSelection) {
				
				pathIdentifier.setIdentifier(rootPath.getAgentId(), rootPath.getTagId());
				if (!selector.getPathIdentifiers().contains(pathIdentifier)) {
					// if no such ids against current PurePath stored check whether
					// linked PurePaths
					// stored in external index match user search criteria
					if(!selector.isLookupLinkedPaths() || !matchesLinkedPath(rootPath, selector.getPathIdentifiers())) {
						// if no matches against linked path following criterias
						// anyway should 
						// match. In case of subPath only one of the target paths
						// may match criteria
						if (selector.getMode() == ExecPathSelector.Mode.pathSelection) {
							// Only plain pathSelection stops here; timeAndPathSelection falls
							// through to the subpath scan just like the subpath modes.
							continue;
						}
						boolean subPathMatch = false;
						// get list of the sub Path 
						for (ExecPath subPath : rootPath.getSubPaths()) {
							pathIdentifier.setIdentifier(subPath.getAgentId(), subPath.getTagId());
							if (selector.getPathIdentifiers().contains(pathIdentifier)) {
								subPathMatch = true;
								break;
							}
						}
						if (!subPathMatch) {
							continue;
						}
					}
				}
			} else if (selector.getMode() == ExecPathSelector.Mode.pathsByName || selector.getMode() == ExecPathSelector.Mode.timeSelectionAndPathsByName) {
				TextPattern pattern = selector.getNamePattern();
				// A null pattern accepts every name.
				if (pattern != null) {
					String tagValue = rootPath.getTagValue();
					if (!pattern.matches(tagValue)) {
						continue;
					}
				}
			}
			
			// If a criterion cannot be evaluated because of a SerializationException, the failure
			// is logged and the path is dropped.
			try {
				if (!selector.criteriaMatch(rootPath, metadataProvider)) {
					continue;
				}
			} catch(SerializationException e) {
				logger.log(Level.WARNING, "unable to apply a filter on the sesssion", e);
				continue;
			}

					
			// The path passes if any of its DC RUM dimension entries matches, and entries that
			// throw are ignored. Null or non-matching data drops the path; a passing path is
			// recorded in the context, which the skip check at the top of the loop reads.
			if(dcRumFilter != null) {
				boolean matched = false;
				Collection<DimensionData> dcRumData = rootPath.getDcRumData();
				
				if(dcRumData != null) {
					for(DimensionData dimensionData : dcRumData) {
						try {
							if(dcRumFilter.match(dimensionData)) {
								matched = true;
							}
						} catch (SerializationException e) {
							//nothing to do
						}
					}
				}
				if(!matched) {
					continue;
				} else {
					analysisContext.setPathMatchedByDcRumFilter(rootPath.getPathIdentifier());
				}
			}
			
			// A SerializationException trips the assert when assertions are enabled; otherwise the
			// path is treated as matched.
			if(casUemFilter != null) {
				CasUemDimensionDataInterface activeCasData = rootPath.getCasUemData();
				try {
					if(!casUemFilter.match(activeCasData)) {
						continue;
					}
				} catch(SerializationException e) {
					assert(false);
				}
			}
			
			// A null agent or host matcher counts as a match; both matchers check the path's
			// involved agents.
			boolean agentsMatched = true;
			
			AgentMatcherInterface agentMatcher = selector.getAgentMatcher();
			if(agentMatcher != null) {
				agentsMatched = agentMatcher.matches(rootPath.getInvolvedAgents()); 
			} 
			
			boolean hostsMatched = true;
			HostMatcher hostMatcher = selector.getHostMatcher();
			if(hostMatcher != null) {
				hostsMatched = hostMatcher.matches(rootPath.getInvolvedAgents());
			}
			
			if(!agentsMatched || !hostsMatched) {
				continue;
			}
			
			
			boolean matches = false;
			// If API matching throws, matches stays false and the path is not kept.
			try {
				matches = matchesAPIs(rootPath, dbApis, selector.getAnalyzerRequiredPurePathAPIs());
			} catch (SerializationException e) {
				logger.log(Level.WARNING, "SerializationException occured while matching apis!", e);
			}
			if (matches) {
				pathReferences.add(new WeakReference<RootExecPath>(rootPath));
			}
		}
		// The countdown is set back to the whole list, including entries kept by earlier calls.
		pathsToRead = pathReferences.size();
	}

	/**
	 * A SerializationException while checking linked paths counts as no match.
	 */
	private boolean matchesLinkedPath(RootExecPath rootPath,
			Set<PathIdentifier> pathIdentifiers) {
		try {
			return ExecPathSelectorMatcher.matchesSomeLinkedPath(rootPath, pathIdentifiers);
		} catch(SerializationException e) {
			return false;
		}
	}

	public int getPathsToReadCount() {
		return pathsToRead;
	}

	public void reset() {
		// Restores the countdown so the next iterator reads every entry again, including any
		// emptied by remove.
		pathsToRead = pathReferences == null ? 0 : pathReferences.size();
	}
	
	public void initProgessCapturing(ProgressInfoInterface progressInfo) {
		this.progressInfo = progressInfo;
	}

	/**
	 * Sorts the shared list in place by ascending end time, with collected references first. It
	 * then returns an iterator without progress reporting that reads from the current count.
	 */
	public synchronized Iterator<RootExecPath> getPathsSortedByEndTime() {
		if (pathReferences == null) {
			return new ExecPathIterator(null);
		}
		Collections.sort(pathReferences, new Comparator<WeakReference<RootExecPath>>() {

			public int compare(WeakReference<RootExecPath> o1, WeakReference<RootExecPath> o2) {
				if(o1.get() == null && o2.get() != null) {
					return -1;
				}
				if(o1.get()!=null && o2.get() == null) {
					return 1;
				}
				if(o1.get() == null && o2.get() == null) {
					return 0;
				}
				if(o1.get().getPurePathEndTime()>o2.get().getPurePathEndTime()) {
					return 1;
				} else if(o1.get().getPurePathEndTime()<o2.get().getPurePathEndTime()) {
					return -1;
				}
				return 0;
			} 
		});
		return new ExecPathIterator(null);
	}
	
	/**
	 * Since a paths list can be so large that it can't be processed at once it's recommended to use one of the iterators. 
	 * However when paths have to be taken as the whole (list) then one can use this method but this is to be avoided.
	 * 
	 * @return a list of RootExecPaths.
	 */
	public synchronized List<RootExecPath> getAllPaths() {
		// Zeroing the count makes existing and new iterators report that they are exhausted until
		// reset or appendPaths runs.
		pathsToRead = 0;
		if (pathReferences == null) {
			return Collections.<RootExecPath>emptyList();
		}
		List<RootExecPath> paths = new ArrayList<RootExecPath>(pathReferences.size());
		for (WeakReference<RootExecPath> reference : pathReferences) {
			RootExecPath rootPath = reference.get();
			if (rootPath == null) {
				continue;
			}
			// Each live path is analyzed with the selector's incomplete-path flag before it is
			// returned, the same way next does it.
			rootPath.analyze(selector.isHandleIncomplete());
			paths.add(rootPath);
		}
		// Orders paths by start date, and by tag id when start dates are equal.
		Collections.sort(paths, new Comparator<RootExecPath>() {

			public int compare(RootExecPath o1, RootExecPath o2) {
				if (o1.getStartDate() > o2.getStartDate())
					return 1;
				if (o1.getStartDate() < o2.getStartDate())
					return -1;
				if (o1.getTagId() > o2.getTagId())
					return 1;
				if (o1.getTagId() < o2.getTagId())
					return -1;
				return 0;
			}
		});
		return paths;
	}

	/**
	 * All iterators draw on the reader's single pathsToRead, so interleaving two iterators splits
	 * the entries between them.
	 */
	public Iterator<RootExecPath> iterator() {
		return new ExecPathIterator(progressInfo);
	}

	public Iterator<RootExecPath> iterator(SessionReadDirection order) {
		return new ExecPathIterator(progressInfo, order);
	}

	/**
	 * Reads the enclosing reader's list and countdown directly; only the lookahead path and the
	 * direction belong to the iterator.
	 */
	public class ExecPathIterator implements Iterator<RootExecPath> {
		private ProgressInfoInterface progressInfo;
		private SessionReadDirection direction;
		private RootExecPath nextPath = null;

		/**
		 * A null direction is read as forward, since only Backward is checked.
		 */
		public ExecPathIterator(ProgressInfoInterface progressInfo) {
			this.progressInfo = progressInfo;
		}

		public ExecPathIterator(ProgressInfoInterface progressInfo, SessionReadDirection order) {
			this.progressInfo = progressInfo;
			this.direction = order;
		}

		public boolean hasNext() {
			// Reports progress one last time before signalling the end.
			if (pathsToRead == 0 && nextPath == null) {
				reportProgress();
				return false;
			}
			if (nextPath != null) {
				return true;
			}
			// Collected references are consumed and skipped. In backward order with 5 entries and
			// a count of 5, the first read is index 4.
			while (nextPath == null && pathsToRead > 0) {
				WeakReference<RootExecPath> reference;
				if (direction == SessionReadDirection.Backward) {
					reference = pathReferences.get(pathsToRead - 1);
				} else {
					reference = pathReferences.get(pathReferences.size() - pathsToRead);
				}
				nextPath = reference.get();
				pathsToRead--;
				reportProgress();
			}
			return nextPath != null;
		}

		public RootExecPath next() {
			// When exhausted this returns null instead of throwing NoSuchElementException.
			if (nextPath == null && !hasNext()) {
				return null;
			}
			RootExecPath rootExecPath = nextPath;
			nextPath.analyze(selector.isHandleIncomplete());
			nextPath = null;
			return rootExecPath;
		}

		/**
		 * Putting an empty reference in place keeps the list size and indices stable, and later
		 * passes skip the entry.
		 */
		public void remove() {
			// Forward clears the entry at size - (count + 1): with size 5 and count 4 after the first
			// forward read, that is index 0. Backward clears the entry at count.
			pathReferences.set(direction == SessionReadDirection.Backward ? pathsToRead : pathReferences.size() - (pathsToRead + 1), new WeakReference<RootExecPath>(null));
		}

		private void reportProgress() {
			if (progressInfo != null && pathReferences != null) {
				// Read percentage, for example 4 entries with a count of 1 gives 75. An empty list
				// gives 0.0/0, which is NaN and casts to 0.
				progressInfo.setProgress((int) (100.0 * (pathReferences.size() - pathsToRead) / pathReferences.size()));
			}
		}
	}
}
