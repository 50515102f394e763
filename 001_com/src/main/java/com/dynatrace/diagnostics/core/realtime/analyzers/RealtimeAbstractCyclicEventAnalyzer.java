package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.Collection;
import java.util.List;

/**
 * Base class for all Cyclic Event analyzes
 *
 */
public abstract class RealtimeAbstractCyclicEventAnalyzer extends RealtimeAbstractAnalyzer {
	
	protected UniqueMeasureIdentifier umi = null;
	protected StatisticalRecord statisticalRecord = null;
	
	//the incident rule engine to process the generated measurements
	private IncidentRuleEngineInterface incidentRuleEngine = null;
	protected TimeSeriesRecordProvider timeSeriesRecordProvider;
	
	public RealtimeAbstractCyclicEventAnalyzer(Aggregator aggregator, TimeSeriesRecordProvider timeSeriesRecordProvider, SystemIdAware systemIdProvider, String analyzerId, IncidentRuleEngineInterface incidentRuleEngine, MeasureCenterInterface measureCenter) {
		super(aggregator, systemIdProvider, analyzerId, measureCenter);
		this.timeSeriesRecordProvider = timeSeriesRecordProvider;
		this.incidentRuleEngine = incidentRuleEngine;
	}
	
	/**
	 * analyzes a single eventRecord and passes the generated measurements to the incident rule engine
	 */
	public synchronized void analyze(EventRecord eventRecord) {
		// The measurements are cleared for each event, so the rule engine sees only those built
		// from this record. The method is synchronized so that clear, add and process do not
		// interleave.
		this.statisticMeasurements.clear();
		// Stays -1 when the record has no agent, and is passed to the rule engine unchanged.
		long timeStamp = -1;
		AgentRecord agentRecord = eventRecord.getAgentRecord();
		if (agentRecord != null) {
			// The agent's current tick count is turned into a time, normalized, and then truncated
			// to long.
			double curTime = agentRecord.ticksToTime(agentRecord.getCurrentTickcount());
			curTime = agentRecord.normalizeTime(curTime);
			timeStamp = (long)curTime;
		}
		addMeasurements(eventRecord);
		
		// incidentRuleEngine is not checked in the constructor and must not be null here.
		incidentRuleEngine.processMeasurements(this.statisticMeasurements, null, timeStamp);
	}
	
	/**
	 * add measurements for the set metrics 
	 */
	protected abstract void addMeasurements(EventRecord eventRecord);
	
	/**
	 * used for generating measures on ticks
	 */
	public synchronized void analyzeFromBuffer(AgentRecord agentRecord) {
		if (agentRecord == null) return;
		for (MeasureReference<?> measureReference : (List<MeasureReference<?>>) (List<?>) measureLookUpKeySet()) {
			// Only measures whose agent host and name both match this agent are processed.
			// getAgentHost and getAgentName must not be null.
			if (agentRecord == null || (!measureReference.getAgentHost().equals(agentRecord.getHostName()) || !measureReference.getAgentName().equals(agentRecord.getName()))) {
				continue;
			}
			UniqueMeasureIdentifier umi = measureLookUpGet(measureReference);
			if (umi == null) continue;//not found or error
			
			// The field is overwritten for every measure. A null record means no data yet, and
			// that measure is skipped.
			statisticalRecord = timeSeriesRecordProvider.getLatestStatisticalRecord(umi);
			if (statisticalRecord != null) {
				// The latest stored statistics are emitted again as a path measurement on each
				// tick.
				addPathMeasurement(umi, statisticalRecord.getAvg(), statisticalRecord.getSum(), statisticalRecord.getMin(), statisticalRecord.getMax(), statisticalRecord.getCount());
			}
		}
	}
	
	// ****** functions which are not supported by a cyclic event / extended ICA
	
	/**
	 * NOT SUPPORTED
	 */
	@Override
	public void analyzeExecPathEnd() {
	}

	/**
	 * NOT SUPPORTED
	 */
	@Override
	public Collection<MeasureReference<?>> getDefaultMeasuresForNodeInfo(NodeInfo nodeInfo, boolean checkNode) {
		// Returns null rather than an empty collection.
		return null;
	}
	
	/**
	 * NOT SUPPORTED
	 */
	@Override
	protected void analyzeExecPathNode(ExecPathNode execPathNode, boolean isExceptionViolated, boolean isLoggerViolated) {
	}

	/**
	 * NOT SUPPORTED
	 */
	@Override
	public synchronized void processPathMeasurements() {
		
	}

	/**
	 * Returns the (default) metric which is supported by this analyzer
	 */
	@Override
	abstract public MetricGroupReference getSupportedMetrics();
	
	protected abstract boolean isMeasureSupported(MeasureReference<?> measureReference);
	
	@Override
	public synchronized UniqueMeasureIdentifier subscribeMeasure(MeasureReference<?> measureReference) {
		// An unsupported measure is never passed to the superclass and gives null.
		// isMeasureSupported should answer the same way on subscribe and unsubscribe.
		boolean measureSupported = isMeasureSupported(measureReference);
		if (!measureSupported) {
			return null;
		} else {
			return super.subscribeMeasure(measureReference);
		}
	}
	
	@Override
	public synchronized void unsubscribeMeasure(MeasureReference<?> measureReference,  boolean removeRaw) {
		boolean measureSupported = isMeasureSupported(measureReference);
		if (!measureSupported) {
			return;
		} else {
			super.unsubscribeMeasure(measureReference, removeRaw);
		}		
	}
	
	@Override
	public synchronized void unsubscribeMeasures(boolean checkExistingSubscriptions) {
		super.unsubscribeMeasures(checkExistingSubscriptions);
		// The lookup is cleared after the superclass call, whatever checkExistingSubscriptions is.
		clear();
	}
	
	/**
	 * clear all registered measureReference - UniqueMeasureIdentifier pairs
	 */
	public synchronized void clear() {
		measureLookUpClear();
	}

	// ******* end ******** functions which are not supported by a cyclic event / extended ICA
	
	/**
	 * not necessary to implement because this will be needed only for spans but not on cyclic events
	 */
	@Override
	public void analyzeExecPathStart(RootExecPath execPath) {
	}
	
	/**
	 * every node can be analyzed
	 */
	@Override
	public boolean canAnalyzeNode(ExecPathNode node) {
		return true;
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfo nodeInfo) {
		return true;
	}
	
	public void updateRuleEngine(ApplicationConfig applicationProfileConfig) {
		// Only the rule engine receives the new configuration.
		incidentRuleEngine.setApplicationProfileConfig(applicationProfileConfig);
	}

	/**
	 * Returns true because this analyzer is an Abstract-Cyclic-Analyzer
	 */
	@Override
	public boolean isAbstractCyclicAnalyzer() {
		return true;
	}
}
