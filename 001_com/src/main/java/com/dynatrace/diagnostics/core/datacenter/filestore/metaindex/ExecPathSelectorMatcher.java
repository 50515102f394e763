package com.dynatrace.diagnostics.core.datacenter.filestore.metaindex;

import com.dynatrace.diagnostics.core.datacenter.ExecPathHelper;
import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.FilterCriteria;
import com.dynatrace.diagnostics.types.purepath.PathMatcherMetaData;
import com.dynatrace.diagnostics.util.LogUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Applies a selector to path metadata in stages: defect, RiA, timeframe, specific path, meta
 * criteria and name. The criteria view, the counters and the reused identifier are mutable
 * per-instance state, so one instance must not be used from several threads at once.
 */
public class ExecPathSelectorMatcher implements MatchEntryInterface<ExecPathMetaInfo> {

   /**
    * Logger.
    */
   private static final Logger logger = Logger.getLogger(ExecPathSelectorMatcher.class.getName());

   private final DefaultExecPathSelector selector;
   private FilterCriteria criteria;
   private boolean criteriaInitialized = false;

   Set<Integer> pathIds = new HashSet<Integer>();

   /**
    * Reused on every match call instead of allocating a new identifier per path, so its contents
    * are only valid during that call.
    */
   private final PathIdentifier pathIdentifier = new PathIdentifier();

   private final SessionBasedPurePathMetadataDataProvider dataProvider;
   private long matchingCount = 0L;
   private long totalCount = 0L;
   /**
    * Static, so all matcher instances share one throttle for the defective-path warning.
    */
   private static AtomicLong errorLogThrottle = new AtomicLong(0);

   public ExecPathSelectorMatcher(DefaultExecPathSelector selector,
                                  SessionBasedPurePathMetadataDataProvider dataProvider) {
      if (dataProvider == null) {
         throw new IllegalArgumentException("dataProvider must not be null");
      }

      if (selector == null) {
         this.selector = new DefaultExecPathSelector();
      } else {
         this.selector = selector;
      }
      this.dataProvider = dataProvider;
   }

   public DefaultExecPathSelector getExecPathSelector() {
      return selector;
   }

   /**
    * Checks if a path is within or overlaps a given {@link LocationIndependentTimeframe}. If the timeframe is <code>null</code> always
    * returns <code>true</code>.
    * 
    * @param timeframe {@link LocationIndependentTimeframe}
    * @param pathStart Start Time of the path
    * @param pathEnd End time of the path
    * @return <code>true</code> if and only if a given path is within the given {@link LocationIndependentTimeframe} or the timeframe is null,
    *         <code>false</code> otherwise
    */
   public static boolean matchTimeframe(LocationIndependentTimeframe timeframe, long pathStart, long pathEnd) {
      // Both ends are inclusive. A timeframe of 100..200 overlaps a path of 200..300, but not a
      // path of 201..300.
      return (timeframe == null)
             || !(timeframe.getEndTime() < pathStart) && !(timeframe.getStartTime() > pathEnd);
   }

   @Override
   public boolean match(ExecPathMetaInfo path) throws SerializationException {
      // Built lazily on the first match because the view depends on the provider's session
      // version. It is then reused for the life of this matcher.
      if (!criteriaInitialized) {
         criteria = selector.getFilterCriteria().createView(new PathMatcherMetaData(dataProvider.getSessionVersion()));
         criteriaInitialized = true;
      }

      // skip defective entries and log a throttled warning
      if (PurePathState.isPurePathDefective(path.getPurePathState())) {
         // Defective paths are rejected before totalCount is incremented.
         final AnalyzableAgentRecord agent = path.getAgent();
         String agentName = "unknown";
         if (agent != null) {
            agentName = agent.getInstanceName();
         }
         LogUtil.logThrottledErrorMessage(logger, Level.WARNING, errorLogThrottle, "Skipping path " + path.getId()
                                                                                   + " (Agent: " + agentName
                                                                                   + ", TagId: " + path.getTagId()
                                                                                   + ") from session "
                                                                                   + path.getSessionReference()
                                                                                   + " as it is marked to be defect!");

         return false;
      }

      // Ignore paths that are marked as RiA paths or Ignore-Paths!
      if (path.isRiaPath() || path.isRiaIgnore() || path.isRiaSpecial()) {
         return false;
      }

      // is inside the search frame
      if (selector.isAnyTimeframeFilterMode()) {
         final LocationIndependentTimeframe timeframe = selector.getTimeframe();

         long endtime = path.getPurePathEndTime();
         long starttime = path.getPurePathStartTime();

         // A path with an end time needs a timeframe to match. Paths without one go through
         // isInTimeframe, which accepts them when no timeframe is set.
         if (endtime > 0) {
            if (timeframe == null) {
               return false;
            }
            // Inclusive overlap test, the same as matchTimeframe.
            if (endtime < timeframe.getStartTime() || starttime > timeframe.getEndTime()) {
               return false;
            }

            // A true result from the helper means the path is excluded.
            if (selector.isOnlyPathsWithEndtime()) {
               if (ExecPathHelper.filterPurePathWithinEndTime(starttime, endtime, true, timeframe.getStartTime(),
                                                              timeframe.getEndTime())) {
                  return false;
               }
            }
         } else {
            if (!isInTimeframe(selector, path)) {
               return false;
            }
         }
      }

      // Only paths that passed the defect, RiA and timeframe checks are counted here.
      totalCount++;

      // check selection with path selector;
      if (selector.getMode().isSpecificPathSelection()) {
         // The linked-path lookup further down runs only when the identifier did not match and
         // isLookupLinkedPaths is set.
         pathIdentifier.setIdentifier(path.getAgentId(), path.getTagId());

         //check if path selected by identifier
         final boolean selectedByIdentifier = selector.getPathIdentifiers().contains(pathIdentifier);

         // check if path is selected by linked path
         final boolean selectedByLink = !selectedByIdentifier && selector.isLookupLinkedPaths()
                                        && matchesSomeLinkedPath(path, selector.getPathIdentifiers());

         if (!selectedByIdentifier && !selectedByLink) {
            return false;
         }
      }

      // checks against meta path criteria
      if (!criteria.pathMetaCriteriaMatch(path, dataProvider)) {
         return false;
      }

      // filter by name
      if (selector.getMode() == ExecPathSelector.Mode.pathsByName
          || selector.getMode() == ExecPathSelector.Mode.timeSelectionAndPathsByName) {
         TextPattern pattern = selector.getNamePattern();
         // A null pattern accepts every name.
         if (pattern != null && !pattern.matches(path.getTagValue())) {
            return false;
         }
      }

      matchingCount++;
      return true;
   }

   /**
    * Returns the number of paths that matched all criteria.
    * 
    * @return the number of matching paths.
    */
   public long getMatchingPathCount() {
      return matchingCount;
   }

   /**
    * Returns the number of paths that passed the timeframe check.
    * 
    * @return the number of paths checked against the remaining criteria.
    */
   public long getTotalPathCount() {
      return totalCount;
   }

   /**
    * Checks if a path without end time is within the search frame.
    * 
    * @param selector the selector providing the timeframe
    * @param path the path to check
    * @return <code>true</code> if the path is within the search frame
    */
   private boolean isInTimeframe(DefaultExecPathSelector selector, ExecPathMetaInfo path) {
      assert path.getPurePathEndTime() == 0L;

      // Paths without an end time may start up to the completeness timeout before the frame start.
      // With a start of 10000 and a timeout of 3000, starts from 7000 up to the frame end are
      // accepted.
      LocationIndependentTimeframe timeframe = selector.getTimeframe();

      // by default accept all paths without endtime
      if (timeframe == null) {
         return true;
      }

      // accept also paths that started up to the completeness timeout before the search start time
      if (path.getPurePathStartTime() < (timeframe.getStartTime() - RootExecPath.getCompletenessTimeout())) {
         return false;
      }
      // paths that start after search end time are excluded
      if (path.getPurePathStartTime() > timeframe.getEndTime()) {
         return false;
      }
      return true;
   }

   /**
    * Returns <code>true</code> if the given PurePath contains one of the given pathIdentifiers as linked path, <code>false</code> otherwise.
    * 
    * @param path {@link ExecPathMetaInfo}.
    * @param pathIdentifiers Set of identifiers for selected paths.
    * @return <code>true</code> if the given PurePath contains one of the given pathIdentifiers as linked path.
    * @throws SerializationException in case of problems while accessing the session data.
    */
   public static boolean matchesSomeLinkedPath(ExecPathMetaInfo path, Set<PathIdentifier> pathIdentifiers) throws SerializationException {
      // A path with no linked paths never matches.
      final List<PathIdentifier> linkedPaths = path.getLinkedPaths();
      if (linkedPaths != null) {
         for (PathIdentifier pathIdentifier : linkedPaths) {
            if (pathIdentifiers.contains(pathIdentifier)) {
               return true;
            }
         }
      }
      return false;
   }

}
