/*
 * Walks one root execution path and its linked subpaths depth-first, passing each path start,
 * subpath start, node and end event to the subscribed analyzers. It then merges their per-path
 * measurements and hands them to an aggregator. analyzeExecPath fixes the call order: skip check,
 * before hook, path start, recursive tree walk, path end, after hook. A shared call stack is
 * updated before each hook and analyzer sees an event, and the tier-subpath analyzer reads that
 * same stack. At path end the measurements pass through a fixed chain: generic analyzers,
 * threshold check, transaction results, a second threshold check, error detection, then one bulk
 * aggregation call.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingCenterInterface;
import com.dynatrace.diagnostics.core.realtime.TransactionSplitter;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricPathAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.TimestampMeasurements;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathLinkNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.util.collections.MapEntryList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class RealtimeAnalyzerBase extends AbstractMeasureAnalyzerRegistry implements RealtimeMetricPathAnalyzerInterface {

	private final static Logger logger = Logger.getLogger(RealtimeAnalyzerBase.class.getName());

	/**
	 * Merged counters for the current path. The field is emptied only at the start of
	 * processPathMeasurements and filled step by step there, so between paths it still holds the
	 * last processed path's entries for getProcessedPathMeasurements and logPathDebug.
	 */
	protected final MapEntryCounters pathMeasurements = new MapEntryCounters(new MapEntryList<UniqueMeasureIdentifierInterface, StatCounter>());

	/**
	 * Flat list handed to the aggregator in one call per path, rebuilt in processPathMeasurements;
	 * the 1024 only presizes the backing array.
	 */
	protected final ArrayList<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> bulkedMeasurements = new ArrayList<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>>(1024);

	/**
	 * Null when the subclass's createGroupingAnalyzer returns null; it is then neither registered
	 * nor configured in setApplicationProfileData.
	 */
	protected final AnalyzerGroup btmGroupingAnalyzer;
	protected final BusinessTransactionAnalyzer2 transactionAnalyzer;
	private final ThresholdViolationAnalyzer thresholdViolationAnalyzer;
	private final ErrorPercentageAnalyzer errorDetectionAnalyzer;
	/**
	 * Pushed and popped by the final callbacks before any hook or analyzer runs, so everything
	 * downstream sees the stack already updated; the constructor hands this instance to the
	 * tier-subpath analyzer.
	 */
	protected ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> callstack = new ExecPathStack<>();
	
	private final Aggregator aggregator;
	private final RealtimeAnalysisMappingCenterInterface mappingCenter;
	private final SystemIdAware systemIdProvider;

	public RealtimeAnalyzerBase(ServiceContext serviceContext, AnalyzerContext analyzerContext, IncidentRuleEngineInterface ruleEngine, MetricGroupFactory metricFactory,
			ApplicationConfig applicationProfileConfig, RealtimeAnalysisMappingCenterInterface mappingCenter, TransactionSplitter transactionSplitter,
			DeltaGeneratorSupport deltaGeneratorSupport) {
		super(serviceContext);
		this.aggregator = analyzerContext.getAggregator();
		this.systemIdProvider = analyzerContext.getSystemIdProvider();
		this.mappingCenter = mappingCenter;

		// Called from the superclass constructor, so a subclass implementation runs before its own
		// field initializers and must not depend on them; returning null is allowed.
		btmGroupingAnalyzer = createGroupingAnalyzer(aggregator, analyzerContext.getTimeSeriesRecordProvider(), systemIdProvider, analyzerContext.getMeasureCenter(), metricFactory,
				applicationProfileConfig, analyzerContext.getRtaConfig());
		if (btmGroupingAnalyzer != null) {
			this.register("Business Transaction Evaluation/Filter/Grouping Values", btmGroupingAnalyzer);
		}

		// Each analyzer gets its own MetricGroupContext over a separate metric group from the
		// factory, so their counters stay apart until processPathMeasurements merges them.
		transactionAnalyzer = new BusinessTransactionAnalyzer2(new MetricGroupContext(analyzerContext, metricFactory.createTransactionMetricGroup()), applicationProfileConfig, serviceContext,
				transactionSplitter);
		this.thresholdViolationAnalyzer = new ThresholdViolationAnalyzer(new MetricGroupContext(analyzerContext, metricFactory.createViolationMetricGroup()), applicationProfileConfig);
		errorDetectionAnalyzer = new ErrorPercentageAnalyzer(new MetricGroupContext(analyzerContext, metricFactory.createErrorDetectionMetricGroup()), ruleEngine, applicationProfileConfig,
				deltaGeneratorSupport);

		// collectAnalyzerMeasurements compares analyzer IDs against these exact three names, so a
		// rename here must be matched there.
		this.register("Business Transaction Results", transactionAnalyzer);
		this.register("Threshold Violations", thresholdViolationAnalyzer);
		this.register("Error Detection", errorDetectionAnalyzer);
		// The tier-subpath analyzer is kept only in the registry, not in a field; it shares
		// callstack with this class.
		this.register("Tier Subpaths", new TierSubPathAnalyzer(new CallStackContext(analyzerContext, metricFactory.createTierSubPathMetricGroup(), callstack)));
	}

	/**
	 * Supplies the analyzer registered for grouping values; may return null to register none.
	 */
	protected abstract AnalyzerGroup createGroupingAnalyzer(Aggregator aggregator2, LimitedTimeSeriesRecordProvider timeSeries, SystemIdAware systemIdProvider2, MeasureCenterInterface measureCenter,
			MetricGroupFactory metricFactory, ApplicationConfig applicationProfileConfig, RTAConfig rtaConfig);

	@Override
	public final void analyzeExecPath(ProcessibleRootExecPath rootExecPath, int pathFlags) {
		logPathDebug("INIT", rootExecPath);

		if (RealtimeMetricAnalyzer.DEBUG_REALTIME_ANALYSIS) {
			logger.log(Level.INFO, "Starting realtime analysis of " + rootExecPath);
		}
		// A skipped path gets no hooks and no clearing, so analyzer state and measurements from
		// the previous path stay as they were.
		if (skipPath(rootExecPath)) {
			return;
		}
		this.beforeAnalyzeExecPath(rootExecPath);
		this.analyzeExecPathStart(rootExecPath, pathFlags);
		// If recursion overflows the stack, the walk stops where it is, but analyzeExecPathEnd
		// still runs, so measurements from the nodes already visited are processed and aggregated.
		try {
			// The entry path has no call site and starts at depth 0.
			analyzeSubPathTree(rootExecPath.getEntryPath(), null, 0);
		} catch (StackOverflowError e) {
			logger.warning(
					"Analyzing a very deep PurePath resulted in a StackOverflowError. This could be avoided by either increasing -XX:ThreadStackSize or by decreasing 'com.dynatrace.diagnostics.maxSubPathDepth'");
		}
		this.analyzeExecPathEnd(rootExecPath, pathFlags);
		if (RealtimeMetricAnalyzer.DEBUG_REALTIME_ANALYSIS) {
			logger.log(Level.INFO, "Finished realtime analysis of " + rootExecPath);
		}
		this.afterAnalyzeExecPath(rootExecPath);
	}

	protected boolean skipPath(ProcessibleRootExecPath path) {
		// override me to skip certain paths
		return false;
	}

	protected void beforeAnalyzeExecPath(ProcessibleRootExecPath rootExecPath) {

	}

	protected void afterAnalyzeExecPath(ProcessibleRootExecPath root) {

	}

	/**
	 * Each node is passed to analyzeExecPathNode first, and a link node's child and linked
	 * custom-tagging paths are walked right after it, before its next sibling. Paths at depth 0 up
	 * to RootExecPath.MAX_SUBPATH_DEPTH are visited; link nodes inside a path at the maximum depth
	 * are analyzed but their child paths are not.
	 */
	private final void analyzeSubPathTree(ProcessibleExecPath path, ProcessibleExecPathNode callsiteNode, int depth) {
		this.analyzeSubPathStart(path, callsiteNode);
		List<? extends ProcessibleExecPathNode> nodes = path.getNodes();
		final int N = nodes.size();
		for (int i = 0; i < N; i++) {
			ProcessibleExecPathNode node = nodes.get(i);
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("depth: " + node.getDepth() + " node: " + (node.getMetaMethod() == null ? "<node.metaMethod == null>" : node.getMetaMethod().getMethodSignature(true)));
			}
			// analyzeExecPathNode ignores inactive nodes, but the link check below still runs for
			// them, so child paths of an inactive link node are walked.
			this.analyzeExecPathNode(node);
			if (node.isLinkNode()) {
				if (depth < RootExecPath.MAX_SUBPATH_DEPTH) {
					List<? extends ProcessibleExecPath> l = ((ProcessibleExecPathLinkNode) node).getChildAndLinkedCustomTaggingPaths();
					for (int k = 0, K = l.size(); k < K; k++) {
						ProcessibleExecPath subPath = l.get(k);
						analyzeSubPathTree(subPath, node, depth + 1);
					}
				}
			}
		}
		this.analyzeSubPathEnd(path, callsiteNode);
	}

	// ==========================================================================================================
	// CALLBACKS
	// ==========================================================================================================

	@Override
	public final void analyzeExecPathStart(ProcessibleRootExecPath rootExecPath, int pathFlags) {
		logPathDebug("START", rootExecPath);
		if (logger.isLoggable(Level.FINEST))
			logger.finest("path: " + rootExecPath.getTagValue());
		clearPathMeasurements();
		if (rootExecPath == null) {
			return;
		}
		callstack.onRootStart(rootExecPath);
		this.onAnalyzeExecPathStart(rootExecPath);
		for (int i = 0, N = subscribedAnalyzers.size(); i < N; i++) {
			RealtimeAbstractAnalyzer a = subscribedAnalyzers.get(i);
			// Each analyzer's return value decides whether it receives the subpath, node and end
			// callbacks for the rest of this path.
			a.setDoAnalyzePath(a.analyzeExecPathStart(rootExecPath));
		}
	}

	protected void onAnalyzeExecPathStart(ProcessibleRootExecPath rootExecPath) {

	}

	@Override
	public final void analyzeSubPathStart(ProcessibleExecPath subExecPath, ProcessibleExecPathNode callsiteNode) {
		// A null subpath is neither pushed nor passed on; analyzeSubPathEnd ignores null the same
		// way, so pushes and pops stay paired.
		if (subExecPath == null) {
			return;
		}
		callstack.pushPath(subExecPath, callsiteNode);
		this.onAnalyzeSubPathStart(subExecPath, callsiteNode);
		for (int i = 0, N = subscribedAnalyzers.size(); i < N; i++) {
			RealtimeAbstractAnalyzer a = subscribedAnalyzers.get(i);
			if (a.doAnalyzePath()) {
				a.analyzeSubPathStart(subExecPath, callsiteNode);
			}
		}
	}

	protected void onAnalyzeSubPathStart(ProcessibleExecPath subExecPath, ProcessibleExecPathNode callsiteNode) {

	}

	@Override
	public final void analyzeExecPathNode(ProcessibleExecPathNode pathNode) {
		if (pathNode == null) {
			return;
		}
		// Inactive nodes are not pushed, so the stack and all analyzers only ever see active
		// nodes.
		if (!pathNode.isActive()) {
			// if the node belongs to an inactive subpath skip it
			return;
		}
		callstack.pushNode(pathNode);
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("depth: " + pathNode.getDepth() + " node: " + (pathNode.getMetaMethod() == null ? "<node.metaMethod == null>" : pathNode.getMetaMethod().getMethodSignature(true)));
		}
		this.onAnalyzeExecPathNode(pathNode);
		for (int i = 0, N = subscribedAnalyzers.size(); i < N; i++) {
			RealtimeAbstractAnalyzer a = subscribedAnalyzers.get(i);
			if (a.doAnalyzePath()) {
				a.analyzeExecPathNode(pathNode);
			}
		}
	}

	protected void onAnalyzeExecPathNode(ProcessibleExecPathNode pathNode) {

	}

	@Override
	public final void analyzeSubPathEnd(ProcessibleExecPath subExecPath, ProcessibleExecPathNode callsiteNode) {
		if (subExecPath == null) {
			return;
		}
		// The pop happens before the hook and analyzers are called, so they see the stack without
		// this subpath.
		callstack.popPath(subExecPath, callsiteNode);
		this.onAnalyzeSubPathEnd(subExecPath, callsiteNode);
		for (int i = 0, N = subscribedAnalyzers.size(); i < N; i++) {
			RealtimeAbstractAnalyzer a = subscribedAnalyzers.get(i);
			if (a.doAnalyzePath()) {
				a.analyzeSubPathEnd(subExecPath, callsiteNode);
			}
		}
	}

	protected void onAnalyzeSubPathEnd(ProcessibleExecPath subExecPath, ProcessibleExecPathNode callsiteNode) {

	}

	@Override
	public final void analyzeExecPathEnd(ProcessibleRootExecPath rootExecPath, int pathFlags) {
		logPathDebug("END", rootExecPath);
		callstack.onRootEnd(rootExecPath);
		this.onAnalyzeExecPathEnd();
		for (int i = 0, N = subscribedAnalyzers.size(); i < N; i++) {
			RealtimeAbstractAnalyzer a = subscribedAnalyzers.get(i);
			if (a.doAnalyzePath()) {
				a.analyzeExecPathEnd();
			}
		}
		// Runs after every analyzer has seen the end event, so all per-path counters are complete
		// before they are merged.
		this.processPathMeasurements(rootExecPath, pathFlags);
		// measurements are kept when the path flags are exactly 16
		if (pathFlags != 16) {
			// The test is on the whole value, not a bit: flags 16 keep the measurements, while 24
			// (16 plus the custom-tag bit 8 tested in processTransactions) clears them. Kept
			// measurements still get cleared when the next path reaches analyzeExecPathStart.
			clearPathMeasurements();
		}
	}

	protected void onAnalyzeExecPathEnd() {

	}

	// ==========================================================================================================
	// AFTER PATH PROCESSING(further calls)
	// ==========================================================================================================

	protected void clearPathMeasurements() {
		if (logger.isLoggable(Level.FINE))
			logger.fine("clear path measurements");
		List<RealtimeAnalyzerInterface> analyzers = getAvailableAnalyzers();
		for (int i = 0, N = analyzers.size(); i < N; i++) {
			analyzers.get(i).clearPathMeasurements();
		}
	}

	/**
	 * The steps must run in this order because each later analyzer reads counters produced by the
	 * earlier ones. The threshold analyzer sees the generic counters, the transaction analyzer
	 * sees those plus threshold results, and error detection reads the transaction results.
	 */
	protected void processPathMeasurements(ProcessibleRootExecPath rootExecPath, int pathFlags) {
		if (logger.isLoggable(Level.FINE))
			logger.fine("process path measurements");

		long pathEndTime = rootExecPath.getPurePathEndTime();

		pathMeasurements.clear();
		bulkedMeasurements.clear();

		// Fills pathMeasurements from all analyzers except the three that are chained explicitly
		// below.
		collectAnalyzerMeasurements();

		boolean processThresholds = false;
		// process thresholds
		if (thresholdViolationAnalyzer != null && this.subscribedAnalyzers.contains(thresholdViolationAnalyzer)) {
			processThresholds = true;
			thresholdViolationAnalyzer.analyzeCounters(pathMeasurements, rootExecPath);
			pathMeasurements.addAll(thresholdViolationAnalyzer.getPathMeasurements());
		}

		// Copies the merged counters collected so far into the bulk list; later results are added
		// to both collections separately.
		listAddAll(bulkedMeasurements, pathMeasurements.getEntries());

		processTransactions(rootExecPath, pathFlags, processThresholds);

		// Runs whether or not the transaction analyzer is subscribed; it reads the transaction
		// analyzer's current per-path map.
		if (errorDetectionAnalyzer != null) {
			errorDetectionAnalyzer.recordPathMeasurements(transactionAnalyzer.getPathMeasurements(), rootExecPath);
			pathMeasurements.addAll(errorDetectionAnalyzer.getPathMeasurements());
			listAddAll(bulkedMeasurements, errorDetectionAnalyzer.getPathMeasurements().entrySet());
		}

		// With no aggregator nothing is aggregated, but pathMeasurements is still filled for
		// getProcessedPathMeasurements. Every entry is stamped with the path's end time, not the
		// current time.
		if (aggregator != null) {
			aggregator.aggregateBulked(bulkedMeasurements, pathEndTime);
		}

	}

	/**
	 * Iterates all registered analyzers, not just subscribed ones, so for example the grouping and
	 * tier-subpath results are taken even for an analyzer that declined the path.
	 */
	private void collectAnalyzerMeasurements() {
		List<RealtimeAnalyzerInterface> analyzers = getAvailableAnalyzers();
		for (int i = 0, N = analyzers.size(); i < N; i++) {
			RealtimeAnalyzerInterface analyzer = analyzers.get(i);
			// exclude specific analyzers
			if (analyzer.getAnalyzerId().equals("Business Transaction Results") || analyzer.getAnalyzerId().equals("Threshold Violations") || analyzer.getAnalyzerId().equals("Error Detection")) {
				continue;
			}
			if (logger.isLoggable(Level.FINE))
				logger.fine("process path measurement for analyzer: " + analyzer.getAnalyzerId());

			putPathMeasurements(analyzer);
		}
		if (logger.isLoggable(Level.FINE))
			logger.fine(pathMeasurements.toString());
	}

	/**
	 * Hook for subclasses to filter or transform one analyzer's counters before they are merged.
	 */
	protected void putPathMeasurements(RealtimeAnalyzerInterface analyzer) {
		pathMeasurements.addAll(analyzer.getPathMeasurements());
	}

	protected void processTransactions(ProcessibleRootExecPath rootExecPath, int pathFlags, boolean processThresholds) {
		// process transactions
		if (transactionAnalyzer != null && this.subscribedAnalyzers.contains(transactionAnalyzer)) {
			// The transaction analyzer receives every counter merged so far, including first-pass
			// threshold results, plus the application name taken from the path.
			transactionAnalyzer.analyzeCounters(pathMeasurements, rootExecPath, pathFlags, ApplicationNameBeautifier.getApplicationName(rootExecPath));
			pathMeasurements.addAll(transactionAnalyzer.getPathMeasurements());
			listAddAll(bulkedMeasurements, transactionAnalyzer.getPathMeasurements().entrySet());

			if (processThresholds) {
				// The earlier threshold results are already in pathMeasurements and the bulk list,
				// so clearing here means only the second-pass results, computed over transaction
				// counters alone, are added below.
				thresholdViolationAnalyzer.clearPathMeasurements();
				MapEntryCounters data = MapEntryCounters.of(transactionAnalyzer.getPathMeasurements());
				thresholdViolationAnalyzer.analyzeCounters(data, rootExecPath);
				pathMeasurements.addAll(thresholdViolationAnalyzer.getPathMeasurements());
				listAddAll(bulkedMeasurements, thresholdViolationAnalyzer.getPathMeasurements().entrySet());
			}

			// Bit 8 marks a custom-tag match: flags 8 and 24 match, flags 16 does not.
			boolean isCustomTagMatch = (pathFlags & 8) == 8;
			// The mapping center is called only inside this block, so nothing reaches it unless
			// the transaction analyzer is subscribed.
			if (mappingCenter != null && isCustomTagMatch) {
				mappingCenter.processPath(systemIdProvider.getSystemId(), rootExecPath);
			}
		}
	}

	/**
	 * Adds entries one by one from any collection; an empty source is skipped before an iterator
	 * is made.
	 */
	protected void listAddAll(ArrayList<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> dest, Collection<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> list) {
		if (list.isEmpty()) {
			return;
		}
		for (Iterator<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> iterator = list.iterator(); iterator.hasNext();) {
			dest.add(iterator.next());
		}
	}

	/**
	 * Index-based variant chosen at compile time when the source's static type is ArrayList.
	 */
	protected void listAddAll(ArrayList<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> dest, ArrayList<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> list) {
		if (list.isEmpty()) {
			return;
		}
		for (int i = 0, N = list.size(); i < N; i++) {
			dest.add(list.get(i));
		}
	}

	// ==========================================================================================================
	// INFORMATION METHODS
	// ==========================================================================================================

	@Override
	public void setApplicationProfileData(ApplicationConfig applicationProfileConfig, Iterable<AgentGroupReference> rtaAgentGroupReferences) {
		super.setApplicationProfileData(applicationProfileConfig, rtaAgentGroupReferences);
		if (transactionAnalyzer != null) {
			transactionAnalyzer.setApplicationConfig(applicationProfileConfig);
		}
		if (btmGroupingAnalyzer != null) {
			btmGroupingAnalyzer.setApplicationProfileConfig(applicationProfileConfig);
		}
		if (errorDetectionAnalyzer != null) {
			errorDetectionAnalyzer.applyApplicationConfig(applicationProfileConfig);
		}
		if (this.thresholdViolationAnalyzer != null) {
			thresholdViolationAnalyzer.loadSourceKeyIds(applicationProfileConfig);
		}
	}

	@Override
	public List<RealtimeAnalyzerInterface> getAvailableAnalyzers() {
		return new ArrayList<RealtimeAnalyzerInterface>(super.getAvailableAnalyzers());
	}

	@Override
	public Collection<RealtimeAnalyzerInterface> getSupportRealtimeAbstractAnalyzers(NodeInfoInterface nodeInfo) {
		List<RealtimeAnalyzerInterface> analyzers = new ArrayList<RealtimeAnalyzerInterface>();
		List<RealtimeAnalyzerInterface> availableAnalyzers = this.getAvailableAnalyzers();
		for (int i = 0, N = availableAnalyzers.size(); i < N; i++) {
			RealtimeAnalyzerInterface a = availableAnalyzers.get(i);
			if (a.canAnalyzeNodeInfo(nodeInfo)) {
				analyzers.add(a);
			}
		}

		return analyzers;
	}

	@Override
	public void processLatestSamplesForIncidents(TimestampMeasurements measurementsPerTag) {
		for (int i = 0, N = subscribedAnalyzers.size(); i < N; i++) {
			RealtimeAbstractAnalyzer analyzer = subscribedAnalyzers.get(i);
			if (analyzer instanceof ErrorPercentageAnalyzer) {
				continue;
			}
			analyzer.processLatestSamples(measurementsPerTag);
		}
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, StatCounter> getPathMeasurements() {
		Map<UniqueMeasureIdentifierInterface, StatCounter> retval = new HashMap<UniqueMeasureIdentifierInterface, StatCounter>();
		for (int i = 0, N = subscribedAnalyzers.size(); i < N; i++) {
			retval.putAll(subscribedAnalyzers.get(i).getPathMeasurements());
		}
		return retval;
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, StatCounter> getProcessedPathMeasurements() {
		Map<UniqueMeasureIdentifierInterface, StatCounter> retval = new HashMap<UniqueMeasureIdentifierInterface, StatCounter>();
		// Copies the merged result of the last processPathMeasurements call; when a key appears in
		// more than one entry, the later one wins.
		for (Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> e : this.pathMeasurements.getEntries()) {
			retval.put(e.getKey(), e.getValue());
		}
		return retval;
	}

	/**
	 * Reads pathMeasurements before processPathMeasurements refills it, so at INIT, START and END
	 * the appended measures are those left over from the previous processed path.
	 */
	private void logPathDebug(String phase, ProcessibleRootExecPath rootExecPath) {
		if (RealtimeMetricAnalyzer.RTA_DEBUG_PATH) {
			String threadName = Thread.currentThread().getName();
			StringBuilder pathMeasureSb = new StringBuilder();
			if (RealtimeMetricAnalyzer.RTA_DEBUG_MEASURE_KEY != null) {
				for (Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> e : this.pathMeasurements.getEntries()) {
					if (e == null) {
						continue;
					}
					UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface = e.getKey();
					if (uniqueMeasureIdentifierInterface == null) {
						continue;
					}
					MeasureReferenceInterface measure = uniqueMeasureIdentifierInterface.getMeasureReference();
					if (measure == null || measure.getKeyId() == null) {
						continue;
					}
					if (measure.getKeyId() != null && measure.getKeyId().contains(RealtimeMetricAnalyzer.RTA_DEBUG_MEASURE_KEY)) {
						pathMeasureSb.append(measure.stringify());
					}
				}
			}
			// The measure part is appended only when some key id contained the debug key;
			// otherwise the line ends after the tag value.
			logger.info(threadName + "#" + phase + ":" + rootExecPath.getPathIdentifier() + ":" + rootExecPath.getTagValue() + ":" +
					(pathMeasureSb.length() == 0 ? "" : " : "+ pathMeasureSb.toString()));
		}
	}
}
