package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SessionReAnalyzeRequiredException;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.apimapping.LocalApiStringStore;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.server.shared.APIFilterRecord;
import com.dynatrace.diagnostics.server.shared.AgentsFilterRecord;
import com.dynatrace.diagnostics.server.shared.ExecPathFilterCriteria;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AbstractExecPathFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerFilterCriterion;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for analyzers fed by a pulled session event stream. analyze() maps path, sub path and node
 * events to the abstract hooks and applies path, sub path and node filters. A true result from a
 * start hook skips the rest of that path or sub path.
 */
public abstract class AbstractAnalyzer {

    private static Logger log = Logger.getLogger(AbstractAnalyzer.class.getName());

    // Execution path level data
    protected PurePathSessionReaderInterface sessionReader;

    // Sub path data
    private HashSet<Integer> includedAgents = null;
    /**
     * Either null, meaning no sub path API filter, or the same set as globalIncludedAPIs.
     */
    private HashSet<String> includedAPIsBySubpaths = null;
    private HashSet<String> globalIncludedAPIs = null;
    private Set<String> includedAgentGroupIds;

    /**
     * Assigned on each analyze() run; shouldSkipPath reads it.
     */
    private Collection<AbstractExecPathFilterCriterion> execPathFilterCriteria;

    public AbstractAnalyzer(PurePathSessionReaderInterface session) {
        this.sessionReader = session;
    }

    public abstract boolean analyzeExecPathStart(RootExecPath rootPath, AnalyzerParameters analyzerParameters, SessionBasedPurePathDataProvider sessionBasedExecPathDataPreloader) throws IOException;

    public abstract void analyzeExecPathEnd(RootExecPath rootPath, AnalyzerParameters analyzerParameters, SessionBasedPurePathDataProvider sessionBasedExecPathDataPreloader, SessionBasedPurePathDataUpdater purePathDataUpdater);

    public abstract boolean analyzeSubPathStart(ExecPath execPath, ExecPathNode linkNode,  AnalyzerParameters analyzerParameters);

    public abstract void analyzeSubPathEnd(ExecPath execPath, ExecPathNode linkNode, AnalyzerParameters analyzerParameters);

    /**
     * Called for every active node that passes the analyzer filter criteria, together with the
     * filter criteria of {@link #getRelevantFilterCriteriaType()}. By default it forwards to
     * {@link #analyzeExecPathNode(com.dynatrace.diagnostics.core.datacenter.ExecPathNode, com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters)}.
     *
     * @param filterCriteria the relevant filter criteria, or null if none is requested
     * @param execPathNode the current execution path node
     * @param analyzerParameters additional parameters such as the current scope
     */
    public void analyzeExecPathNode(ExecPathFilterCriteria filterCriteria, ExecPathNode execPathNode, AnalyzerParameters analyzerParameters) {
        analyzeExecPathNode(execPathNode, analyzerParameters);
    }

    /**
     * Main method to collect the sequentially encountered execution path nodes in the root execution path or all execution paths
     * of the session. Depending on which is current, the variable analyzerParameters.isCurrentScopeRootPath() should be evaluated to
     * determine the correct scope.
     *
     * @param execPathNode The current execution path node. Link nodes are only delivered to pure path analyzers, to find out whether a node is a link node, check the method ExecPathNode.isLinkNode().
     * @param analyzerParameters Additional parameters such as the current scope
     */
    public abstract void analyzeExecPathNode(ExecPathNode execPathNode, AnalyzerParameters analyzerParameters);

    public abstract boolean canAnalyze(Record record);

    public abstract String getMetricGroupName();

    public abstract Collection<? extends AnalyzerResultRecordInterface> getRecords();


    /**
     * Supply this, if your analyzer wants to use the filter criteria for preobtaining nodes.
     * The criteria object will be supplied to your overridden
     * analyzeExecPathNode(ExecPathFilterCriteria filterCriteria, ExecPathNode execPathNode, AnalyzerParameters analyzerParameters)
     * method.
     * @return the relevant filter criteria type, or null if none is needed
     */
    public ExecPathFilterCriteria.FilterCriteriaTypes getRelevantFilterCriteriaType() {
        // Null makes analyze() pass null criteria to the node hook.
        return null;
    }

    /**
     * A marker method that this analyzer can handle purepaths, i.e. can
     * interpret start, end, start sub path and end sub path events as well as
     * the contained nodes.
     */
    protected boolean isPurePath() {
        return false;
    }

    /**
     * Also lets link nodes through and bypasses the sub path API and agent filters in analyze().
     */
    protected boolean isPurePathNode() {
        return false;
    }

    public void analyze(ExecPathSelector execPathSelector, FilterConfigInterface filterConfig, AnalyzerParameters analyzerParameters, ProgressInfoInterface progressInfo,
                        MemoryCheckerInterface memoryManager) throws IOException {
        boolean singlePathAnalyze = (execPathSelector.getMode() == ExecPathSelector.Mode.singleSelection);
        boolean purePathAnalyze = isPurePath() || isPurePathNode();
        boolean purePathNode = isPurePathNode();
        // Handed to the selector before the session is read.
        execPathSelector.setAnalyzerRequiredAPIs(getRequiredAPIs());

        ExecPathFilterCriteria filterCriteria = null;
        ExecPathFilterCriteria.FilterCriteriaTypes filterCriteriaType = getRelevantFilterCriteriaType();

        if (filterCriteriaType != null) {
            filterCriteria = execPathSelector.getFilterCriteria(filterCriteriaType);
        }

        // Execution path filter
        execPathFilterCriteria = filterConfig.getCriteria(AbstractExecPathFilterCriterion.class);

        // Measure filter
        Collection<AnalyzerFilterCriterion> analyzerFilterCriterions = filterConfig.getCriteria(AnalyzerFilterCriterion.class);
        // Removes from the collection returned by filterConfig, keeping only criteria whose
        // analyzer type is exactly this class.
        removeUnmatchingCriterion(analyzerFilterCriterions);

        if (singlePathAnalyze) {
            // Return if there is no selected path
            if (execPathSelector.getPathIdentifier() == null) return;
        }

        RootExecPath rootExecPath = null;

        progressInfo.setProgress(1);

        try {

            if (memoryManager != null) {
                memoryManager.startMemoryMonitoring();
            }

            SessionPullInterface sessionPull;

            // A single selection reads just that path; every other mode reads the whole session.
            if (singlePathAnalyze) {
                sessionPull = sessionReader.readPath(execPathSelector, progressInfo, EnumSet.of(SessionPullInterface.SessionReaderOptions.COLLECT_NODES));
            } else {
                sessionPull = sessionReader.readSession(execPathSelector, progressInfo, EnumSet.of(SessionPullInterface.SessionReaderOptions.COLLECT_NODES));
            }

            SessionPullInterface.SessionEvent sessionEvent = null;

            boolean cancelAnalyze = false;

            // For filter purposes
            if (execPathSelector.getUsedAgentStates() != null) {
                if (execPathSelector.getAgentFilterMode() == ExecPathSelector.AgentFilterMode.subPath) {
                    fillIncludedAgentsMap(execPathSelector);
                }
            }

            if (execPathSelector.getAgentFilterMode() == ExecPathSelector.AgentFilterMode.excludeExternalSubPaths) {
                // Only excludeExternalSubPaths restricts sub paths by agent group; every other
                // mode clears the restriction.
                includedAgentGroupIds = execPathSelector.getSelectedAgentGroupIds();
            } else {
                includedAgentGroupIds = null;
            }

            if (execPathSelector.getUsedAPIStates() != null) {
                this.fillIncludedApisMap(execPathSelector);

                if (execPathSelector.getAPIFilterMode() == ExecPathSelector.APIFilterMode.subPath) {
                    // Shares the same set instance; in other API filter modes only
                    // isApiIncludedByFilter uses it.
                    this.includedAPIsBySubpaths = this.globalIncludedAPIs;
                } else {
                    this.includedAPIsBySubpaths = null;
                }
            }

            // -1 marks that no root path was seen; without one both values stay -1. Once a path is
            // seen they are republished after every event, so a cancel still leaves the span read
            // so far.
            diagnoseTimeframeStart = -1;
            diagnoseTimeframeEnd = -1;
            // MAX_VALUE so the first start time always becomes the minimum.
            double currentMinTime = Double.MAX_VALUE;
            double currentMaxTime = -1;

            while ((sessionEvent = sessionPull.nextEvent()) != SessionPullInterface.SessionEvent.END_SESSION) {

                switch (sessionEvent) {
                    case START_PATH:
                        // Handle memory errors
                        if (memoryManager != null && !memoryManager.isMemoryAvailable()) {
                            cancelAnalyze = true;
                            if (log.isLoggable(Level.WARNING)) log.warning("Aborting Analyzer: memory limit reached");
                            break;
                        }

                        rootExecPath = sessionPull.getExecPath();

                        if (rootExecPath != null) {
                            // End time is start plus duration, e.g. start 1000 and duration 250
                            // give 1250. Every non-null root path widens the timeframe, including
                            // paths later skipped by filters.
                            double startTime = rootExecPath.getStartDate();
                            if (startTime < currentMinTime) {
                                currentMinTime = startTime;
                            }
                            startTime += rootExecPath.getDuration();
                            if (startTime > currentMaxTime) {
                                currentMaxTime = startTime;
                            }
                        }

                        // rootExecPath.analyze(purePathAnalyze) is always called for a non-null
                        // path, but its result only decides for non-pure-path analyzers; pure path
                        // analyzers take every non-null path. Path filters run before
                        // analyzeExecPathStart, so a filtered path never reaches the start hook.
                        if (rootExecPath != null && (rootExecPath.analyze(purePathAnalyze) || purePathAnalyze)) {
                            if (shouldSkipPath(rootExecPath, sessionPull)) {
                                sessionPull.skipPurePath();
                            } else  if (analyzeExecPathStart(rootExecPath, analyzerParameters, sessionPull)) {
                                // Analyzer is done, skip rest of this pureexecpath
                                sessionPull.skipRemainingPurePath();
                            }
                        } else {
                            sessionPull.skipPurePath();
                        }
                        break;
                    case END_PATH:
                        // rootExecPath is whatever the last START_PATH read, which may be null.
                        // The session pull serves as both data provider and updater.
                        analyzeExecPathEnd(rootExecPath, analyzerParameters, sessionPull, sessionPull);
                        break;
                    case NODE:
                        ExecPathNode execPathNode = sessionPull.getExecPathNode();

                        // Inactive nodes never reach the analyzer; node filter criteria are
                        // checked last.
                        if (execPathNode.isActive()) {
                            // Link nodes are only analyzed by pure path analyzers
                            if (purePathAnalyze || !execPathNode.isLinkNode()) {
                                if (!shouldSkipNode(analyzerFilterCriterions, execPathNode)) {
                                    analyzeExecPathNode(filterCriteria, execPathNode, analyzerParameters);
                                }
                            }
                        }
                        break;
                    case START_SUB_PATH:
                        ExecPath execPath = sessionPull.getSubPath();

                        if (execPath.isInactive()) {
                            sessionPull.skipExecPath();
                        } else if (purePathNode || matchFilters(execPath)) {
                            if (analyzeSubPathStart(execPath, sessionPull.getSubPathLinkNode(), analyzerParameters)) {
                                // Analyzer is done, skip rest of this subpath
                                sessionPull.skipExecPath();
                            }
                        } else {
                            sessionPull.skipExecPath();
                        }
                        break;
                    case END_SUB_PATH:
                        analyzeSubPathEnd(sessionPull.getSubPath(), sessionPull.getSubPathLinkNode(), analyzerParameters);
                        break;
                }

                // Checked after each event, so the triggering event is fully dispatched first; the
                // return still runs the finally block.
                if (progressInfo.isCanceled() || cancelAnalyze) return;

                if (currentMaxTime != -1) {
                    diagnoseTimeframeStart = currentMinTime;
                    diagnoseTimeframeEnd = currentMaxTime;
                }
            }

        } finally {
            // Runs on normal end, cancellation, memory abort and exceptions, but only when a
            // memory manager was supplied.
            if (memoryManager != null) {
                memoryManager.endMemoryMonitoring();
                progressInfo.setProgress(100);
            }
        }
    }

    /**
     * -1 until analyze() reads a root path; units follow RootExecPath start dates and durations.
     */
    private double diagnoseTimeframeStart;
    private double diagnoseTimeframeEnd;

    public double getDiagnoseTimeframeStart() {
        return diagnoseTimeframeStart;
    }

    public double getDiagnoseTimeframeEnd() {
        return diagnoseTimeframeEnd;
    }

    /**
     * Rebuilt on each call from checked records only. If none is checked the set is empty, and in
     * sub path mode every sub path is rejected.
     */
    private void fillIncludedApisMap(ExecPathSelector execPathFilter) {
        this.globalIncludedAPIs = new HashSet<>();

        for (APIFilterRecord apiRecord : execPathFilter.getUsedAPIStates()) {
            if (apiRecord.isChecked()) {
                this.globalIncludedAPIs.add(apiRecord.getName());
            }
        }
    }
    /**
     * Only filled in sub path agent filter mode; an empty set rejects every sub path in
     * matchFilters.
     */
    private void fillIncludedAgentsMap(ExecPathSelector execPathFilter) {
        this.includedAgents = new HashSet<>();

        for (AgentsFilterRecord agentRecord : execPathFilter.getUsedAgentStates()) {
            if (agentRecord.isChecked()) {
                this.includedAgents.add(agentRecord.getId());
            }
        }
    }

    /**
     * Uses Class equality, so criteria for a superclass or subclass analyzer are removed as well.
     */
    private void removeUnmatchingCriterion(Collection<AnalyzerFilterCriterion> analyzerFilterCriterions) {
        Iterator<AnalyzerFilterCriterion> criterionIterator = analyzerFilterCriterions.iterator();

        // Rule: Analyzers only accept their own analyzer filter criterion
        while (criterionIterator.hasNext()) {
            AnalyzerFilterCriterion criterion = criterionIterator.next();

            // Criterion of wrong analyzer?
            if (!criterion.getAnalyzerType().equals(this.getClass())) {
                criterionIterator.remove();
            }
        }
    }

    /**
     * Paths are kept if any execution path criterion matches, and skipped only when none does.
     * With no criteria every path is kept. A criterion that throws counts as a non-match but stays
     * for later paths, so a path whose every criterion throws is skipped.
     * SessionReAnalyzeRequiredException is passed up unchanged. Reads execPathFilterCriteria,
     * which analyze() assigns, so this must not run before analyze().
     */
    protected boolean shouldSkipPath(RootExecPath rootExecPath, SessionBasedPurePathDataProvider sessionBasedExecPathDataPreloader) {

        // Filter execution paths
        if (execPathFilterCriteria.size() == 0) {   // If no filter criterion is defined, accept every path.
            return false;
        }
        
        Iterator<AbstractExecPathFilterCriterion> filterCriterionIt = execPathFilterCriteria.iterator();
        while(filterCriterionIt.hasNext()) {
            AbstractExecPathFilterCriterion filterCriterion = filterCriterionIt.next();

            try {
                if (filterCriterion.matches(rootExecPath, sessionBasedExecPathDataPreloader)) {
                    return false;
                }
            } catch (SessionReAnalyzeRequiredException e) {
                // rethrow and handle this on the top-most level
                throw e;
            } catch (Exception e) {
                // log corrupted filter criterion and keep it for further paths
                if (log.isLoggable(Level.WARNING)) log.log(Level.WARNING, "An error occurred when applying a filter criterion of type " + filterCriterion.getClass().getName() , e);
            }
        }

        return true;
    }

    /**
     * Node criteria are combined with AND: the first criterion that does not match skips the node,
     * and the rest are not evaluated. An empty collection never skips. A criterion that throws is
     * removed from the collection. analyze() passes the same collection for every node, so that
     * criterion stays disabled for the rest of the session.
     */
    private boolean shouldSkipNode(Collection<AnalyzerFilterCriterion> analyzerFilterCriterions, ExecPathNode execPathNode) {
        boolean skip = false;

        Iterator<AnalyzerFilterCriterion> analyzerFilterCriterionIt = analyzerFilterCriterions.iterator();

        while(analyzerFilterCriterionIt.hasNext() && !skip) {
            AnalyzerFilterCriterion analyzerFilterCriterion = analyzerFilterCriterionIt.next();

            try {
                if (!analyzerFilterCriterion.matches(execPathNode)) {
                    skip = true;
                }
            } catch (Exception e) {
                if (log.isLoggable(Level.WARNING)) log.log(Level.WARNING, "An error occurred when applying a filter criterion of type " + analyzerFilterCriterion.getClass().getName() );
                // log corrupted filter criterion and disable it for further nodes
                log.log(Level.WARNING, "Disabling corrupted filter criterion for further nodes.");
                analyzerFilterCriterionIt.remove();
            }
        }

        return skip;
    }

    /**
     * Checks if the sub path matches the API, agent group and agent filters.
     *
     * @param execPath the sub path to check
     * @return true if all active filters match
     */
    protected boolean matchFilters(ExecPath execPath) {
        // A null set means that filter is inactive and passes; all three filters must pass. An
        // empty non-null set lets no sub path pass that filter.
        boolean apiFound = this.includedAPIsBySubpaths == null;
        boolean agentGroupFound = this.includedAgentGroupIds == null;
        boolean agentFound = this.includedAgents == null;

        if (!apiFound) {
            for (String api : includedAPIsBySubpaths) {
                if (execPath.hasApi(api)) {
                    apiFound = true;
                    break;
                }
            }
        }

        if (!agentGroupFound) {
            agentGroupFound = this.includedAgentGroupIds.contains(execPath.getTagAgent().getSystemProfileMatchInfo().getAgentGroupId());
        }

        if (!agentFound) {
            agentFound = this.includedAgents.contains(execPath.getAgentId());
        }


        return apiFound && agentFound && agentGroupFound;
    }

    /**
     * Uses the global API selection regardless of API filter mode. Null means no API filter was
     * set, so every API is included.
     */
    protected boolean isApiIncludedByFilter(String apiName) {
        return this.globalIncludedAPIs == null || this.globalIncludedAPIs.contains(apiName);
    }

    /**
     * Returns null when this analyzer cannot analyze the record, but an empty list when the metric
     * group belongs to another analyzer. Metrics whose measure cannot be instantiated are left
     * out.
     */
    public Collection<MeasureReference<?>> getDefaultMeasures(
            Record record, MetricGroupReference metricGroupDescription) {

        if (!canAnalyze(record)) {
            return null; // cannot measure anything if analyzer could not see it
        }

        ArrayList<MeasureReference<?>> measurePathInfos = new ArrayList<>();

        // only metric groups of this analyzer are handled; create measure references
        // for the provided default metrics
        if (getMetricGroupName().equals(metricGroupDescription.getKeyId())) {

            for (MetricReference metricDescription : metricGroupDescription.values()) {
                Measure<?> measure = instantiateMeasure(metricDescription, record);
                if (measure == null) {
                    // cannot instantiate the measure
                    continue;
                }
                MeasureReference<?> measurePathInfo = new MeasureReference<>(measure);
                measurePathInfos.add(measurePathInfo);
            }
        }

        return measurePathInfos;
    }

    public abstract HashSet<String> getRequiredAPIs();

    protected abstract Measure<?> instantiateMeasure(MetricReference metricDescription, Record record);

    protected boolean hasApi(LocalApiStringStore execPathNode, String api) {
        return execPathNode.hasApi(api);
    }

    /**
     * Looks for any of the provided APIs in the root exec path.
     *
     * @param purePath
     * @param apis
     * @return true if any of the APIs match. false otherwise.
     */
    protected boolean hasAnyApi(RootExecPath purePath, String[] apis) {
        return purePath.hasPurePathApi(apis);
    }
}
