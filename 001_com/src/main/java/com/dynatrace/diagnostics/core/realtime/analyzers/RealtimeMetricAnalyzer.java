/*
 * Routes monitoring data to a set of specialised analyzers, each keyed by a metric group name, and
 * gathers what they measure for one execution path. The constructor builds one of two analyzer
 * sets depending on the mode flag. Execution paths take a fixed route: clear old measurements,
 * signal the path start, feed each active node, signal the end, drain the cyclic buffers, collect
 * the per-path measurements with business transactions last, optionally pass them to the incident
 * rule engine, then clear again. Event records skip this route and go straight to the matching
 * event analyzer. Measures are subscribed by their metric group key, and analyzers that gain a
 * subscription join the list that receives path nodes.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.events.AgentConnectionEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.GarbageCollectionDataEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.JvmMetricEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.MeasureUuidBasedMetricEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.MemoryPoolEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.MonitorMetricEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.PingEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.ProcessPerformanceEventRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.QualifiedMetric;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.CoreMeasure;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps one registry of analyzers per mode and forwards calls to them; the subscribedAnalyzers
 * list is shared between subscription and path processing and is guarded by its own monitor.
 */
public class RealtimeMetricAnalyzer implements RealtimeMetricAnalyzerInterface {
	/**
	 * Each instance creates its own logger, named after the runtime class.
	 */
	Logger log = Logger.getLogger(this.getClass().getName());
	//all available specific analyzers mapped to their keys
	protected Map<String, RealtimeAbstractAnalyzer> allAvailableAnalyzers = new HashMap<String, RealtimeAbstractAnalyzer>();
	//list of all available multi metric group analyzers
	private List<RealtimeAbstractPluginAwareEventAnalyzer<?>> multiMetricGroupAnalyzers = new ArrayList<RealtimeAbstractPluginAwareEventAnalyzer<?>>();
	//only analyzers with active subscriptions for measures
	private List<RealtimeAbstractAnalyzer> subscribedAnalyzers = new ArrayList<RealtimeAbstractAnalyzer>();
	//measurements of path that are send to rule Engine
	private Map<UniqueMeasureIdentifier, StatCounter> pathMeasurements = new HashMap<UniqueMeasureIdentifier, StatCounter>();

	/**
	 * This field and the other direct analyzer references below are set only in the mode that
	 * builds them and stay null in the other mode, so the record and backend methods check for
	 * null first.
	 */
	private RealtimeJvmEventAnalyzer jvmEventAnalyzer;
	private RealtimeAvailabilityEventAnalyzer availabilityEventAnalyzer;
	/**
	 * One analyzer takes both ping records and process performance records.
	 */
	private RealtimePerformanceEventAnalyzer processEventAnalyzer;
	private RealtimeServerAnalyzer serverAnalyzer;
	private RealtimeServerPerformanceAnalyzer serverPerformanceAnalyzer;
	private RealtimeBusinessTransactionAnalyzer transactionAnalyzer;
	/**
	 * Receives the collected path measurements when bit 2 of the processType argument is set.
	 */
	private IncidentRuleEngineInterface incidentRuleEngine;
	// plugin JMX event analyzer
	private RealtimePluginAwareJmxPmiPerfMonEventAnalyzer pluginJmxEventAnalyzer;
	// plugin Monitor event analyzer
	private RealtimePluginAwareMonitorEventAnalyzer pluginMonitorEventAnalyzer;

	/**
	 * The isServerApplicationSessionAnalyzer flag picks exactly one of two registries: agent-side
	 * analyzers when false, the server and server performance analyzers when true. When
	 * isBtmAvailable is false, transactionAnalyzer stays null and the business transaction step of
	 * path processing is skipped.
	 */
	public RealtimeMetricAnalyzer(
			Aggregator aggregator,
			TimeSeriesRecordProvider timeSeriesRecordProvider,
			SystemIdAware systemIdProvider,
			IncidentRuleEngineInterface incidentRuleEngine,
			ApplicationConfig applicationProfileConfig, 
			Iterable<AgentGroupReference> agentGroupConfigs,
			MeasureCenterInterface measureCenter,
			MetricGroupFactory metricGroupFactory,
			boolean isServerApplicationSessionAnalyzer,
			boolean isBtmAvailable) {
		if (log.isLoggable(Level.FINE)) {
			log.fine("analyzer initialized");
		}
		this.incidentRuleEngine = incidentRuleEngine;
		// Agent mode: builds the event analyzers that the record methods reach through fields,
		// then registers them next to the purely path-based analyzers under fixed names.
		if (!isServerApplicationSessionAnalyzer) {
			jvmEventAnalyzer = new RealtimeJvmEventAnalyzer(aggregator,
					timeSeriesRecordProvider, systemIdProvider,
					metricGroupFactory.createJvmMetricGroup(),
					incidentRuleEngine, measureCenter);

			availabilityEventAnalyzer = new RealtimeAvailabilityEventAnalyzer(
					aggregator, timeSeriesRecordProvider, systemIdProvider,
					metricGroupFactory.createAvailabilityMetricGroup(),
					incidentRuleEngine, measureCenter);

			// The two plugin-aware analyzers get their class name as an identifier and are
			// registered under whatever getAnalyzerId returns, not under a fixed display name.
			pluginJmxEventAnalyzer = new RealtimePluginAwareJmxPmiPerfMonEventAnalyzer(
					aggregator, timeSeriesRecordProvider, systemIdProvider,
					RealtimePluginAwareJmxPmiPerfMonEventAnalyzer.class
							.getName(), incidentRuleEngine, measureCenter);

			pluginMonitorEventAnalyzer = new RealtimePluginAwareMonitorEventAnalyzer(
					aggregator, timeSeriesRecordProvider, systemIdProvider,
					RealtimePluginAwareMonitorEventAnalyzer.class.getName(),
					incidentRuleEngine, measureCenter);

			if (isBtmAvailable) {
				transactionAnalyzer = new RealtimeBusinessTransactionAnalyzer(
						aggregator, systemIdProvider,
						metricGroupFactory.createTransactionMetricGroup(),
						applicationProfileConfig, measureCenter);
			}
			processEventAnalyzer = new RealtimePerformanceEventAnalyzer(
					aggregator, timeSeriesRecordProvider, systemIdProvider,
					metricGroupFactory.createProcessPerformanceMetricGroup(),
					incidentRuleEngine, measureCenter);

			// These map keys are the metric group key ids that subscribeMeasure and
			// getSupportedMetric look up directly; a measure whose key differs from every key here
			// has to be resolved through multiMetricGroupAnalyzers.
			allAvailableAnalyzers.put("Java Virtual Machine", jvmEventAnalyzer);
			allAvailableAnalyzers
					.put("Availability", availabilityEventAnalyzer);
			allAvailableAnalyzers.put("API Breakdown",
					new RealtimeApiAnalyzer(aggregator, systemIdProvider,
							metricGroupFactory.createApiMetricGroup(),
							measureCenter));
			allAvailableAnalyzers.put("Remoting",
					new RealtimeRemotingAnalyzer(aggregator, systemIdProvider,
							metricGroupFactory.createRmiMetricGroup(),
							measureCenter));
			allAvailableAnalyzers.put("Database",
					new RealtimeJdbcAnalyzer(aggregator, systemIdProvider,
							metricGroupFactory.createJdbcMetricGroup(),
							measureCenter));
			allAvailableAnalyzers.put("Messaging",
					new RealtimeJmsAnalyzer(aggregator, systemIdProvider,
							metricGroupFactory.createJmsMetricGroup(),
							measureCenter));
			allAvailableAnalyzers.put("Web Requests",
					new RealtimeServletAnalyzer(aggregator, systemIdProvider,
							metricGroupFactory.createServletMetricGroup(),
							measureCenter));
			allAvailableAnalyzers.put("Web Services",
					new RealtimeWebServiceAnalyzer(aggregator,
							systemIdProvider,
							metricGroupFactory.createWebserviceMetricGroup(),
							measureCenter));
			allAvailableAnalyzers.put("Exceptions",
					new RealtimeExceptionAnalyzer(aggregator, systemIdProvider,
							metricGroupFactory.createExceptionMetricGroup(),
							measureCenter));
			allAvailableAnalyzers.put("Logging",
					new RealtimeLoggingAnalyzer(aggregator, systemIdProvider,
							metricGroupFactory.createLoggingMetricGroup(),
							measureCenter));
			allAvailableAnalyzers.put("Methods",
					new RealtimeMethodAnalyzer(aggregator, systemIdProvider,
							metricGroupFactory.createMethodMetricGroup(),
							measureCenter));
			allAvailableAnalyzers.put("Naming Services",
					new RealtimeJndiAnalyzer(aggregator, systemIdProvider,
							metricGroupFactory.createJndiMetricGroup(),
							measureCenter));
			allAvailableAnalyzers.put("PurePaths",
					new RealtimePurePathAnalyzer(aggregator, systemIdProvider,
							metricGroupFactory.createPurePathMetricGroup(),
							measureCenter));
			allAvailableAnalyzers.put(pluginJmxEventAnalyzer.getAnalyzerId(),
					pluginJmxEventAnalyzer);
			allAvailableAnalyzers.put(pluginMonitorEventAnalyzer
					.getAnalyzerId(), pluginMonitorEventAnalyzer);

			// Only these two analyzers cover several metric groups, so only they are searched when
			// a direct key lookup fails.
			multiMetricGroupAnalyzers.add(pluginJmxEventAnalyzer);
			multiMetricGroupAnalyzers.add(pluginMonitorEventAnalyzer);

			if (isBtmAvailable) {
				allAvailableAnalyzers.put("Business Transactions",
						transactionAnalyzer);
			}

			allAvailableAnalyzers.put("Process Performance",
					processEventAnalyzer);
		} else {
			// Server mode: only two analyzers exist, and every field used by the agent-side record
			// methods stays null, so those methods do nothing here.
			serverAnalyzer = new RealtimeServerAnalyzer(aggregator,
					timeSeriesRecordProvider, metricGroupFactory
							.createDtdServerMetricGroup(), incidentRuleEngine,
					measureCenter);
			allAvailableAnalyzers.put("dynaTrace Server", serverAnalyzer);
			serverPerformanceAnalyzer = new RealtimeServerPerformanceAnalyzer(
					aggregator,
					timeSeriesRecordProvider,
					metricGroupFactory.createServerPerformanceMetricGroup(),
					incidentRuleEngine, measureCenter);
			allAvailableAnalyzers.put("Server Performance",
					serverPerformanceAnalyzer);
		}
	}

	/**
	 * sends the given node to all analyzers with subscribed measures
	 *
	 * @param execPathNode node to analyze
	 */
	@Override
	public void analyzeExecPathNode(ExecPathNode execPathNode,
			boolean isExceptionViolated, boolean isLoggingViolated) {
		// A null node is ignored without notifying any analyzer.
		if (execPathNode == null) {
			return;
		}
		// Holding the list's monitor keeps subscribeMeasure from adding to the list while the loop
		// iterates over it.
		synchronized (this.subscribedAnalyzers) {
			for (RealtimeAbstractAnalyzer analyzer : this.subscribedAnalyzers) {
				analyzer.analyzeExecPathNode(execPathNode,
						isExceptionViolated, isLoggingViolated);
			}
		}

	}

	/**
	 * informs all analyzers with subscribed measures that the given root exec path starts
	 *
	 * @param execPath path to process
	 */
	@Override
	public void analyzeExecPathStart(RootExecPath execPath) {
		// Only subscribed analyzers are told the path starts; analyzers that have never had a
		// measure subscribed never see path events.
		if (execPath == null) {
			return;
		}
		synchronized (this.subscribedAnalyzers) {
			for (RealtimeAbstractAnalyzer analyzer : this.subscribedAnalyzers) {
				analyzer.analyzeExecPathStart(execPath);
			}
		}

	}

	/**
	 * finished sending nodes of the exec path across to all subscribed analyzers
	 */
	@Override
	public void analyzeExecPathEnd(RootExecPath execPath) {
		if (execPath == null) {
			return;
		}
		synchronized (this.subscribedAnalyzers) {
			for (RealtimeAbstractAnalyzer analyzer : this.subscribedAnalyzers) {
				// The path object is not passed on, so analyzers must keep whatever they need from
				// the start call until this end call.
				analyzer.analyzeExecPathEnd();
			}
		}

	}

	/**
	 * analyzes an execution path by sending all active nodes to the subscribed analyzers
	 *
	 * @param execPath execPath to analyze
	 * @param processType bit 1: process realtime measurements, bit 2: send measurements to the rule engine
	 */
	@Override
	public void analyzeExecPath(RootExecPath execPath, int processType) {
		// Any exception thrown by a step is logged at WARNING and cuts short the remaining steps,
		// which can leave path measurements uncleared until the next call clears them at its
		// start.
		try {
			// Clearing first means leftovers from an earlier run, including one that stopped on an
			// exception, cannot mix into this path's measurements.
			this.clearPathMeasurements();
			this.analyzeExecPathStart(execPath);
			// Both flags are passed as true to every node of the root path and of its sub-paths.
			boolean isExceptionViolation = true;
			boolean isLoggerViolation = true;
			// Root path nodes are fed before sub-path nodes, and inactive nodes are skipped in
			// both places.
			for (ExecPathNode node : execPath.getNodes()) {
				if (!node.isActive()) {
					continue;
				}
				this.analyzeExecPathNode(node, isExceptionViolation,
						isLoggerViolation);
			}

			for (ExecPath subPath : execPath.getSubPaths()) {
				// An inactive sub-path is skipped as a whole, even if some of its nodes report
				// themselves active.
				if (subPath.isInactive()) {
					continue;
				}
				for (ExecPathNode node : subPath.getNodes()) {
					if (!node.isActive()) {
						continue;
					}
					this.analyzeExecPathNode(node, isExceptionViolation,
							isLoggerViolation);
				}
			}

			this.analyzeExecPathEnd(execPath);

			// Buffered analyzers run over the full registry, not just the subscribed list. Cyclic
			// analyzers get the path's tag agent; the two server analyzers are matched by exact
			// class, so a subclass of either would not be drained here.
			for (RealtimeAbstractAnalyzer realtimeAbstractAnalyzer : this.allAvailableAnalyzers
					.values()) {
				if (realtimeAbstractAnalyzer.isAbstractCyclicAnalyzer()) {
					RealtimeAbstractCyclicEventAnalyzer realtimeAbstractCyclicEventAnalyzer = (RealtimeAbstractCyclicEventAnalyzer) realtimeAbstractAnalyzer;
					// execute analyze
					realtimeAbstractCyclicEventAnalyzer
							.analyzeFromBuffer(execPath.getTagAgent());
				} else if (realtimeAbstractAnalyzer.getClass() == RealtimeServerAnalyzer.class) {
					RealtimeServerAnalyzer realtimeServerAnalyzer = (RealtimeServerAnalyzer) realtimeAbstractAnalyzer;
					// execute analyze
					realtimeServerAnalyzer.analyzeFromBuffer();
				} else if (realtimeAbstractAnalyzer.getClass() == RealtimeServerPerformanceAnalyzer.class) {
					RealtimeServerPerformanceAnalyzer realtimeServerPerformanceAnalyzer = (RealtimeServerPerformanceAnalyzer) realtimeAbstractAnalyzer;
					// execute analyze
					realtimeServerPerformanceAnalyzer.analyzeFromBuffer();
				}
			}
			// Bit 1 decides whether path-based analyzers process their measurements in real time.
			// For example, processType 3 sets both bits, 2 sends to the rule engine without
			// real-time processing, and 0 still collects measurements but uses them nowhere.
			this.processPathMeasurements(execPath, (processType & 1) == 1);
			if ((processType & 2) == 2) {
				// The -1L value is passed to the rule engine unchanged; the measurements map is
				// this instance's own field, which is refilled on every call.
				this.incidentRuleEngine.processMeasurements(
						this.pathMeasurements, execPath, -1L);
			}
			// Clearing again after use stops this path's values from staying in the analyzers
			// between calls.
			this.clearPathMeasurements();
		} catch (Exception e) {
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, ExceptionHelper.getMessage(e), e);
			}
		}
	}

	/**
	 * subscribes a measure to the analyzer responsible for its metric group
	 *
	 * @param measureReference
	 *            the measure to subscribe
	 */
	private void subscribeMeasure(MeasureReference<?> measureReference) {
		// Called only through subscribeMeasures, which has already dropped references whose
		// measure object is null.
		if (log.isLoggable(Level.FINER)) {
			log.finer("subscribe measure: " + measureReference);
		}

		// The analyzer is chosen by the reference's metric group key id, so a reference without
		// one cannot be routed and is rejected with a warning.
		if (measureReference == null
				|| measureReference.getDataObjectReadOnly() == null
				|| measureReference.getMetricGroupKeyId() == null) {
			log.warning("cannot subscribe incomplete measure");
			return;
		}
		String type = measureReference.getMetricGroupKeyId();
		// A key of "-" is skipped without a log entry, so it subscribes nothing anywhere.
		if (!"-".equals(type)) {
			RealtimeAbstractAnalyzer analyzer = this.allAvailableAnalyzers
					.get(type);
			// When no fixed key matches, each plugin-aware analyzer is asked in list order whether
			// its supported groups contain the measure's metric group, and the first match is
			// used. For example, a plugin group key that is absent from the map reaches the JMX
			// analyzer first and the monitor analyzer only if the JMX one does not claim it.
			if (analyzer == null) {
				Iterator<RealtimeAbstractPluginAwareEventAnalyzer<?>> multiMetricGroupAnalyzersList = this.multiMetricGroupAnalyzers
						.iterator();
				boolean foundAnalyzer = false;
				while (multiMetricGroupAnalyzersList.hasNext()
						&& !foundAnalyzer) {
					RealtimeAbstractPluginAwareEventAnalyzer<?> multiGroupAnalyzer = multiMetricGroupAnalyzersList
							.next();
					CoreMeasure<?> coreMeasure = measureReference
							.getDataObjectReadOnly();
					Measure<?> measure = null;
					if (coreMeasure == null) {
						continue;
					}
					// Only full Measure objects carry a metric reference; a plain CoreMeasure is
					// logged and the next analyzer is tried, though every later pass sees the same
					// object and skips it as well.
					if (coreMeasure instanceof Measure<?>) {
						measure = (Measure<?>) coreMeasure;
					} else {
						if (log.isLoggable(Level.WARNING)) {
							log
									.warning("expected a measure object, but received a core measure. Id of respective reference:"
											+ measureReference.toString());
						}
						continue;
					}
					if (measure.getMetricReference() == null) {
						continue;
					}
					if (measure.getMetricReference().getMetricGroupReference() == null) {
						continue;
					}
					if (multiGroupAnalyzer.getSupportedMetricGroups().contains(
							measure.getMetricReference()
									.getMetricGroupReference())) {
						analyzer = multiGroupAnalyzer;
						foundAnalyzer = true;
					}
				}
				// A measure that no analyzer claims is dropped silently after the search.
				if (!foundAnalyzer || analyzer == null) {
					return;
				}
			}

			// The analyzer records the subscription before it is added to the list below, so it
			// already holds the measure when the next path is fed to it.
			analyzer.subscribeMeasure(measureReference);
			// Nothing in this class removes an analyzer from subscribedAnalyzers. An analyzer
			// therefore keeps receiving path nodes after all its measures have been unsubscribed.
			// The add is made under the same lock that the path and rename loops hold while
			// they iterate, so the list is never changed in the middle of one of those loops.
			synchronized (this.subscribedAnalyzers) {
				// The contains check keeps an analyzer with several measures from appearing more
				// than once, which would feed it each node more than once.
				if (!this.subscribedAnalyzers.contains(analyzer)) {
					if (log.isLoggable(Level.FINER)) {
						log.finer("adding analyzer " + analyzer.getAnalyzerId());
					}
					this.subscribedAnalyzers.add(analyzer);
				}
			}
		}
	}

	/**
	 * subscribes the given list of measures to the analyzers
	 * @param measures List of measure
	 */
	@Override
	public void subscribeMeasures(Collection<MeasureReference<?>> measures) {
		// A null collection is ignored; a null element inside it would fail on the
		// getDataObjectReadOnly call.
		if (measures == null) {
			return;
		}
		for (MeasureReference<?> measureReference : measures) {
			// The read-only data object is cast straight to Measure; references without a data
			// object are skipped before subscribeMeasure is reached.
			Measure<?> measure = (Measure<?>) measureReference
					.getDataObjectReadOnly();
			if (measure == null) {
				continue;
			}
			subscribeMeasure(measureReference);
		}
	}

	/**
	 * unsubscribe all measures
	 */
	@Override
	public void clear() {
		// Every analyzer in the registry is asked to unsubscribe with the flag set to true, but
		// none is taken out of subscribedAnalyzers, so each stays in the path loops.
		if (log.isLoggable(Level.FINE)) {
			log.fine("unsubscribe measures");
		}
		for (RealtimeAbstractAnalyzer analyzer : this.allAvailableAnalyzers
				.values()) {
			if (log.isLoggable(Level.FINE)) {
				log.fine("unsubscribe measure for analyzer: "
						+ analyzer.getAnalyzerId());
			}
			analyzer.unsubscribeMeasures(true);
		}
	}

	/**
	 * inform all analyzers to clear their path measurements
	 */
	private void clearPathMeasurements() {
		// The clear reaches every registered analyzer, including ones with no subscriptions,
		// because the collection step later reads from all of them.
		if (log.isLoggable(Level.FINE)) {
			log.fine("clear path measurements");
		}
		for (RealtimeAbstractAnalyzer analyzer : this.allAvailableAnalyzers
				.values()) {
			analyzer.clearPathMeasurements();
		}
	}

	/**
	 * collects the path measurements of all analyzers, the business transaction
	 * analyzer last, since it analyzes the measurements collected before.
	 */
	private void processPathMeasurements(RootExecPath execPath,
			boolean isRealtime) {
		// The shared map is emptied and rebuilt from the analyzers. If two analyzers report the
		// same identifier, putAll keeps the value from whichever comes later in the map's
		// unspecified iteration order.
		if (log.isLoggable(Level.FINE)) {
			log.fine("process path measurements");
		}
		this.pathMeasurements.clear();
		for (RealtimeAbstractAnalyzer analyzer : this.allAvailableAnalyzers
				.values()) {
			// Business transactions are skipped in this loop because the transaction analyzer
			// reads the combined measurements of all the others.
			if (analyzer.getAnalyzerId().equals("Business Transactions")) {
				continue;
			}
			if (log.isLoggable(Level.FINE)) {
				log.fine("process path measurement for analyzer: "
						+ analyzer.getAnalyzerId());
			}
			if (isRealtime) {
				// In real-time mode only analyzers whose id MetricGroupReference reports as path
				// based process their measurements; the others still contribute whatever
				// getPathMeasurements returns.
				if (isPathBasedAnalyzer(analyzer.getAnalyzerId())) {
					analyzer.processPathMeasurements();
				}
			}

			this.pathMeasurements.putAll(analyzer.getPathMeasurements());

		}

		if (log.isLoggable(Level.FINE)) {
			log.fine(this.pathMeasurements.toString());
		}

		// Runs after the loop so analyze sees every other analyzer's measurements for this path,
		// and its own results are merged on top, replacing entries with equal identifiers.
		if (transactionAnalyzer != null) {
			this.transactionAnalyzer.analyze(this.pathMeasurements, execPath);
			if (isRealtime) {
				transactionAnalyzer.processPathMeasurements();
			}

			this.pathMeasurements.putAll(transactionAnalyzer
					.getPathMeasurements());
		}
	}

	/**
	 * returns a list of all supported metric groups
	 *
	 * @return list of all supported metric groups of this analyzer
	 */
	@Override
	public Collection<MetricGroupReference> getSupportedMetrics() {
		// Walks the whole registry regardless of subscriptions; a multi-group analyzer adds all
		// its groups, any other analyzer adds exactly one.
		if (log.isLoggable(Level.FINE)) {
			log.fine("getting supported metrics");
		}
		ArrayList<MetricGroupReference> metricGroups = new ArrayList<MetricGroupReference>();
		for (RealtimeAbstractAnalyzer analyzer : allAvailableAnalyzers.values()) {
			if (log.isLoggable(Level.FINE)) {
				log.fine("getting supported metrics for "
						+ analyzer.getAnalyzerId());
			}
			if(analyzer.isMultiMetricGroupAnalyzer()){
				metricGroups.addAll(analyzer.getSupportedMetricGroups());
			}else{
				metricGroups.add(analyzer.getSupportedMetrics());
			}
			
		}
		return metricGroups;
	}

	/**
	 * returns a list of all supported metric groups for the given node
	 *
	 * @return list of all supported metric groups of this analyzer
	 */
	@Override
	public Collection<MetricGroupReference> getSupportedMetrics(
			ExecPathNode execPathNode) {
		// The same flattening as the method above, limited to analyzers that report they can
		// analyze the given node.
		ArrayList<MetricGroupReference> metricGroups = new ArrayList<MetricGroupReference>();
		for (RealtimeAbstractAnalyzer analyzer : this.allAvailableAnalyzers
				.values()) {
			if (analyzer.canAnalyzeNode(execPathNode)) {
				if(analyzer.isMultiMetricGroupAnalyzer()){
					metricGroups.addAll(analyzer.getSupportedMetricGroups());
				}else{
					metricGroups.add(analyzer.getSupportedMetrics());
				}
				
			}
		}
		return (metricGroups);

	}

	/**
	 * returns a list of all supported metric groups for the given node info
	 *
	 * @param nodeInfo to process
	 * @return list of all supported metric groups of this analyzer
	 */
	@Override
	public Collection<MetricGroupReference> getSupportedMetrics(
			NodeInfo nodeInfo) {
		// Filters by canAnalyzeNodeInfo instead of the node check; the result can be empty if no
		// analyzer accepts the node info.
		ArrayList<MetricGroupReference> metricGroups = new ArrayList<MetricGroupReference>();
		for (RealtimeAbstractAnalyzer analyzer : this.allAvailableAnalyzers
				.values()) {
			if (analyzer.canAnalyzeNodeInfo(nodeInfo)) {
				if(analyzer.isMultiMetricGroupAnalyzer()){
					metricGroups.addAll(analyzer.getSupportedMetricGroups());
				}else{
					metricGroups.add(analyzer.getSupportedMetrics());
				}
			}
		}
		return metricGroups;
	}

	/**
	 * returns a list of all appropriate analyzers for the given node info
	 *
	 * @param nodeInfo to process
	 * @return list of all supported analyzers
	 */
	public Collection<RealtimeAbstractAnalyzer> getSupportRealtimeAbstractAnalyzers(
			NodeInfo nodeInfo) {
		// Returns the analyzer objects themselves rather than their metric groups, filtered the
		// same way as the node info overload above.
		List<RealtimeAbstractAnalyzer> analyzers = new ArrayList<RealtimeAbstractAnalyzer>();
		for (RealtimeAbstractAnalyzer analyzer : this.allAvailableAnalyzers
				.values()) {
			if (analyzer.canAnalyzeNodeInfo(nodeInfo)) {
				analyzers.add(analyzer);
			}
		}
		return analyzers;
	}

	/*(non-Javadoc)
	 * @see RealtimeMetricAnalyzerInterface#getSupportedMetric(java.lang.String)
	 */
	@Override
	public MetricGroupReference getSupportedMetric(String metricGroupName) {
		// A direct map hit returns that analyzer's single group, even if the analyzer is a
		// multi-group one.
		RealtimeAbstractAnalyzer analyzer = this.allAvailableAnalyzers
				.get(metricGroupName);
		if (analyzer == null) {
			// On a miss, every group of every plugin-aware analyzer is compared by key id and the
			// first equal one is returned; null means no analyzer knows the name.
			Iterator<RealtimeAbstractPluginAwareEventAnalyzer<?>> multiMetricGroupAnalyzersList = this.multiMetricGroupAnalyzers
					.iterator();
			while (multiMetricGroupAnalyzersList.hasNext()) {
				RealtimeAbstractPluginAwareEventAnalyzer<?> multiGroupAnalyzer = multiMetricGroupAnalyzersList
						.next();
				Iterator<MetricGroupReference> metricGroupsIt = multiGroupAnalyzer
						.getSupportedMetricGroups().iterator();
				while (metricGroupsIt.hasNext()) {
					MetricGroupReference metricGroup = metricGroupsIt.next();
					if (metricGroup.getKeyId().equals(metricGroupName)) {
						return metricGroup;
					}
				}
			}
			return null;
		} else {
			return analyzer.getSupportedMetrics();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dynatrace.diagnostics.core.realtime.analyzers.
	 * RealtimeMetricAnalyzerInterface
	 * #addJvmMetricRecord(com.dynatrace.diagnostics
	 * .core.datacenter.events.JvmMetricEventRecord)
	 */
	@Override
	public void addJvmMetricRecord(
			JvmMetricEventRecord eventRecord) {
		// Null in server mode, where JVM records are dropped without notice; otherwise a failure
		// in the analyzer is logged and not passed to the caller.
		if (jvmEventAnalyzer != null) {
			try {
				this.jvmEventAnalyzer.analyze(eventRecord);
			} catch (Exception e) {
				if (log.isLoggable(Level.WARNING)) {
					log.log(Level.WARNING, ExceptionHelper.getMessage(e), e);
				}
			}
		}
	}

	@Override
	public void addPingRecord(PingEventRecord eventRecord) {
		// Ping and process performance records share the same analyzer, which the constructor
		// creates only in agent mode.
		if (this.processEventAnalyzer != null) {
			try {
				this.processEventAnalyzer.analyze(eventRecord);
			} catch (Exception e) {
				if (this.log.isLoggable(Level.WARNING)) {
					this.log.log(Level.WARNING, ExceptionHelper.getMessage(e),
							e);
				}
			}
		}
	}

	@Override
	public void addProcessPerformanceRecord(
			ProcessPerformanceEventRecord eventRecord) {
		if (this.processEventAnalyzer != null) {
			try {
				this.processEventAnalyzer.analyze(eventRecord);
			} catch (Exception e) {
				if (this.log.isLoggable(Level.WARNING)) {
					this.log.log(Level.WARNING, ExceptionHelper.getMessage(e),
							e);
				}
			}
		}
	}

	@Override
	public void addAgentConnectionEvent(
			AgentConnectionEventRecord eventRecord) {
		// Agent connection events go to the availability analyzer, which exists only in agent
		// mode.
		if (availabilityEventAnalyzer != null) {
			try {
				this.availabilityEventAnalyzer.analyze(eventRecord);
			} catch (Exception e) {
				if (log.isLoggable(Level.WARNING)) {
					log.log(Level.WARNING, ExceptionHelper.getMessage(e), e);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dynatrace.diagnostics.core.realtime.analyzers.
	 * RealtimeMetricAnalyzerInterface
	 * #addMemoryPoolRecord(com.dynatrace.diagnostics.core
	 * .datacenter.events.MemoryPoolEventRecord)
	 */
	@Override
	public void addMemoryPoolRecord(MemoryPoolEventRecord eventRecord) {
		// Memory pool records share the JVM analyzer with JVM metric and garbage collection
		// records.
		if (this.jvmEventAnalyzer != null) {
			try {
				this.jvmEventAnalyzer.analyze(eventRecord);
			} catch (Exception e) {
				if (log.isLoggable(Level.WARNING)) {
					log.log(Level.WARNING, ExceptionHelper.getMessage(e), e);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dynatrace.diagnostics.core.realtime.analyzers.
	 * RealtimeMetricAnalyzerInterface
	 * #addGarbageCollectionDataRecord(com.dynatrace.diagnostics.
	 * core.datacenter.events.GarbageCollectionDataEventRecord)
	 */
	@Override
	public void addGarbageCollectionDataRecord(
			GarbageCollectionDataEventRecord eventRecord) {
		if (jvmEventAnalyzer != null) {
			try {
				this.jvmEventAnalyzer.analyze(eventRecord);
			} catch (Exception e) {
				if (log.isLoggable(Level.WARNING)) {
					log.log(Level.WARNING, ExceptionHelper.getMessage(e), e);
				}
			}
		}
	}

	@Override
	public void addJmxMetricRecord( MeasureUuidBasedMetricEventRecord eventRecord) {
		// JMX records carrying a measure UUID are handled only by the plugin JMX analyzer, not by
		// the monitor analyzer.
		if (pluginJmxEventAnalyzer != null) {
			try {
				pluginJmxEventAnalyzer.analyze(eventRecord);
			} catch (Exception e) {
				if (log.isLoggable(Level.WARNING)) {
					log.log(Level.WARNING, ExceptionHelper.getMessage(e), e);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dynatrace.diagnostics.core.realtime.analyzers.
	 * RealtimeMetricAnalyzerInterface
	 * #addMonitorMetricRecord(com.dynatrace.diagnostics
	 * .core.datacenter.events.MonitorMetricEventRecord)
	 */
	@Override
	public void addMonitorMetricRecord(MonitorMetricEventRecord eventRecord) {
		if (pluginMonitorEventAnalyzer != null) {
			try {
				pluginMonitorEventAnalyzer.analyze(eventRecord);
			} catch (Exception e) {
				if (log.isLoggable(Level.WARNING)) {
					log.log(Level.WARNING, ExceptionHelper.getMessage(e), e);
				}
			}
		}
	}

	@Override
	public void processDtdServerAnalyzerBackend(Map<QualifiedMetric, Object> metricValues) {
		try {
			// The null check sits inside the try, so this server-side call does nothing in agent
			// mode and a processing failure is only logged.
			if (serverAnalyzer != null) {
				serverAnalyzer.processData(metricValues);
			}
		} catch (Exception e) {
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, ExceptionHelper.getMessage(e), e);
			}
		}
	}

	@Override
	public void processServerPerformanceAnalyzerBackend(Map<QualifiedMetric, Object> metricValues) {
		try {
			// Present only in server mode; the map of qualified metric values is handed over as it
			// was received.
			if (serverPerformanceAnalyzer != null) {
				serverPerformanceAnalyzer.processData(metricValues);
			}
		} catch (Exception e) {
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, ExceptionHelper.getMessage(e), e);
			}
		}
	}

	@Override
	public synchronized void setApplicationProfileData(
			ApplicationConfig applicationProfileConfig,
			Iterable<AgentGroupReference> agentGroupConfigs) {
		// Only cyclic analyzers receive the new config for their rule engines; the agent group
		// configs argument is not passed to any analyzer.
		for (RealtimeAbstractAnalyzer realtimeAbstractAnalyzer : this.allAvailableAnalyzers
				.values()) {
			if (realtimeAbstractAnalyzer.isAbstractCyclicAnalyzer()) {
				RealtimeAbstractCyclicEventAnalyzer realtimeAbstractCyclicEventAnalyzer = (RealtimeAbstractCyclicEventAnalyzer) realtimeAbstractAnalyzer;
				realtimeAbstractCyclicEventAnalyzer
						.updateRuleEngine(applicationProfileConfig);

			}
		}
		// The transaction analyzer takes the config through its own setter, and only exists when
		// business transaction support was enabled at construction.
		if (transactionAnalyzer != null) {
			transactionAnalyzer
					.setApplicationProfileConfig(applicationProfileConfig);
		}
	}

	private boolean isPathBasedAnalyzer(String analyzerId) {
		// Delegates to MetricGroupReference, so the analyzer id is treated as a metric group id
		// when deciding whether it is path based.
		return MetricGroupReference.isPathBased(analyzerId);
	}

	@Override
	public void unsubscribeMeasures(Collection<MeasureReference<?>> measures, boolean remove) {
		// Same filtering as subscribeMeasures: null collection ignored, references without a data
		// object skipped.
		if (measures == null) {
			return;
		}
		for (MeasureReference<?> measureReference : measures) {
			Measure<?> measure = (Measure<?>) measureReference
					.getDataObjectReadOnly();
			if (measure == null) {
				continue;
			}
			unsubscribeMeasure(measureReference, remove);
		}
	}

	/**
	 * unsubscribe a measure
	 */
	private void unsubscribeMeasure(MeasureReference<?> measureReference, boolean remove) {
		if (log.isLoggable(Level.FINE)) {
			log.fine("unsubscribe measure: " + measureReference);
		}

		// The guard also requires a metric reference on getMeasure, because the routing key below
		// is read from that reference.
		if (measureReference == null
				|| measureReference.getDataObjectReadOnly() == null
				|| measureReference.getMetricGroupKeyId() == null
				|| measureReference.getMeasure().getMetricReference() == null) {
			log.warning("cannot unsubscribe incomplete measure");
			return;
		}
		CoreMeasure<?> coreMeasure = measureReference.getDataObjectReadOnly();
		Measure<?> measure = null;
		if (coreMeasure instanceof Measure<?>) {
			measure = (Measure<?>) coreMeasure;
		} else {
			if (log.isLoggable(Level.WARNING)) {
				log
						.warning("expected a measure object, but received a core measure. Id of respective reference:"
								+ measureReference.toString());
			}
			return;
		}
		if (measure.getMetricReference().getMetricGroupReference() == null) {
			return;
		}
		// Unlike subscribeMeasure, the key is taken from the measure's metric group reference
		// rather than from the reference's own key id, so it is the group's key that has to match
		// the registry.
		String type = measure.getMetricReference().getMetricGroupReference()
				.getKeyId();
		if (!"-".equals(type)) {
			RealtimeAbstractAnalyzer analyzer = this.allAvailableAnalyzers
					.get(type);
			// Same first-match search through plugin-aware analyzers as in subscribeMeasure,
			// comparing metric group references with contains.
			if (analyzer == null) {
				Iterator<RealtimeAbstractPluginAwareEventAnalyzer<?>> multiMetricGroupAnalyzersList = this.multiMetricGroupAnalyzers
						.iterator();
				boolean foundAnalyzer = false;
				while (multiMetricGroupAnalyzersList.hasNext()
						&& !foundAnalyzer) {
					RealtimeAbstractPluginAwareEventAnalyzer<?> multiGroupAnalyzer = multiMetricGroupAnalyzersList
							.next();
					if (multiGroupAnalyzer.getSupportedMetricGroups().contains(
							measure.getMetricReference()
									.getMetricGroupReference())) {
						analyzer = multiGroupAnalyzer;
						foundAnalyzer = true;
					}
				}
				if (!foundAnalyzer || analyzer == null) {
					return;
				}
			}
			// The remove flag is passed through to the analyzer unchanged; subscribedAnalyzers
			// itself is not changed here.
			analyzer.unsubscribeMeasure(measureReference, remove);
		}
	}

	@Override
	public List<RealtimeAbstractPluginAwareEventAnalyzer<?>> getPluginAwareMetricEventAnalyzers() {
		// Returns the internal list itself, so a caller that changes it also changes which
		// analyzers subscribeMeasure, unsubscribeMeasure and getSupportedMetric search.
		return this.multiMetricGroupAnalyzers;
	}

	/**
	 * checks all subscribed dynamic measures for out dating and removes outdated ones
	 */
	@Override
	public void unsubscribeOutdatedDynamicMeasures(){
		// Only subscribed analyzers are checked, since those are the only ones that can hold
		// dynamic measures from subscriptions made through this class.
		synchronized(this.subscribedAnalyzers) {
		for (RealtimeAbstractAnalyzer analyzer : this.subscribedAnalyzers) {
				analyzer.unsubscribeOutdatedDynamicMeasures();
			}
		}
	}

	/**
	 * renames all subscribed dynamic measures used in any analyzer with provided new name
	 * @param keyId String id to use
	 * @param measureReference MeasureReference that w/ new key id
	 */
	@Override
	public void renameDynamicMeasuresForMeasure(String keyId, MeasureReference<?> measureReference) {
		// Runs under the same lock as the path loops, so a rename never happens while an analyzer
		// is being fed a path's nodes.
		synchronized (this.subscribedAnalyzers) {
			for (RealtimeAbstractAnalyzer analyzer : this.subscribedAnalyzers) {
				analyzer.renameDynamicMeasureForMeasure(keyId, measureReference);
			}
		}
	}
}
