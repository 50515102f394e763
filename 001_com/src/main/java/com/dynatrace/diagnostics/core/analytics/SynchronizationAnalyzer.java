package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * This analyzer analyzes the synchronization data.
 * 
 */
public class SynchronizationAnalyzer extends AbstractPurePathBasedAnalyzer {

	/**
	 * One record per method and thread name, keyed by the method string concatenated with the
	 * thread name.
	 */
	private Map<String, SynchronizationRecord> recordMap;

	/**
	 * Instantiates a synchronization analyzer.
	 * 
	 * @param parameters the parameters of the analysis
	 * 
	 */
	public SynchronizationAnalyzer(AnalyzerParameters parameters) {
		super(parameters);
		this.recordMap = new HashMap<String, SynchronizationRecord>();
	}

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface execPath, SessionBasedPurePathDataProvider pathDataProvider, SessionBasedPurePathDataUpdater purePathDataUpdater) {
		// nothing to do at the end of a path
	}


	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface execPathNode, SessionBasedNodeDataProvider nodeDataProvider) {
		// Nodes without a meta method cannot be attributed to a method and are skipped.
		if (execPathNode.getMetaMethod() == null) {
			return;
		}

		// A node counts when either its cached sync time or its cached wait time is non-negative.
		// Negative values in both mean there is no synchronization data.
		if((execPathNode.getCachedSyncTime() < 0) && (execPathNode.getCachedWaitTime() < 0)) {
			// not a synch node
			return;
		}
		// one record per method and thread
		String key = execPathNode.getMetaMethod().toString() + execPathNode.getExecPath().getThreadName();
		// The first node seen for a method and thread creates the record. Later nodes add to the
		// same one.
		SynchronizationRecord record = recordMap.get(key);
		if (record == null) {
			record = new SynchronizationRecord(execPathNode.getMetaMethod(), execPathNode.getExecPath().getThreadName());
			recordMap.put(key, record);
		}
		// Each node's sync, wait and exec times accumulate in the record, together with the path
		// info of the enclosing root path.
		record.update(new PathInfo(execPathNode.getExecPath().getRootPath(), null, true), execPathNode.getCachedSyncTime(), execPathNode.getCachedWaitTime(), execPathNode.getCachedExeTime());
		// Overwritten on every node, so the record keeps the technology type of the last node
		// analyzed.
		record.setAgentTechType(execPathNode.getAgentTechnologyType());
	}

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface execPath, SessionBasedPurePathDataProvider pathDataProvider) {
		return false;
		// nothing to do at the start of a path
	}

	@Override
	public void analyzeSubPathEnd(ExecPathInterface execPath, ExecPathNodeInterface subPathLinkNode, SessionBasedNodeDataProvider nodeDataProvider) {
		// nothing to do at the end of a subpath
	}

	@Override
	public boolean analyzeSubPathStart(ExecPathInterface execPath, ExecPathNodeInterface subPathLinkNode, SessionBasedNodeDataProvider nodeDataProvider, boolean subPathStartNodeSummarised) {
		return false;
		// nothing to do at the start of a subpath
	}


	public boolean canAnalyze(Record record) {
		return (record instanceof SynchronizationRecord);
	}

	public String getMetricGroupName() {
		return "Methods";
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzer#getRecords()
	 */
	@Override
	public Collection<SynchronizationRecord> getRecords() {
		// HashMap.values() is a live view, so records added by later nodes show up in it.
		return recordMap.values();
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return recordMap.size();
	}

	/**
	 * Creates a MethodMeasure from a SynchronizationRecord
	 * 
	 * @param metric the metric associated to the measure
	 * @param record the record from which a measure is instantiated
	 * @return an instance of a measure
	 */
	protected Measure<?> instantiateMeasure(MetricReference metric, Record record) {
		// Only valid for records accepted by canAnalyze. Any other record type throws
		// ClassCastException here.
		SynchronizationRecord syncRecord = (SynchronizationRecord) record;

		String[] arguments = syncRecord.getArguments();
		ArrayList<MethodMeasure.ArgumentType> argumentTypes = new ArrayList<MethodMeasure.ArgumentType>();
		// Null arguments produce an empty argument type list.
		if (arguments!=null) {
			for (int i=0; i<arguments.length;i++) {
				argumentTypes.add(new MethodMeasure.ArgumentType(arguments[i]));
			}
		}

		return new MethodMeasure(metric, syncRecord.getClassName(),syncRecord.getMethodNameWithoutArguments(), argumentTypes);
	}

	public HashSet<String> getRequiredAPIs() {
		// Returns null rather than an empty set.
		return null;
	}
}
