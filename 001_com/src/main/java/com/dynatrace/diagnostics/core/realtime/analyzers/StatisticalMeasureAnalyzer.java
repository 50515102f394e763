/*
 * Base for analyzers that record statistical measures for one metric group. Events go through the
 * synchronized processEvent to the subclass's handleEvent. updateMeasurements collects the
 * matching measures for an agent, fetches their latest records and pushes the aggregates into path
 * measurements. Subscribing and unsubscribing are filtered through isMeasureSupported. The delta
 * helpers delegate to an optional DeltaGeneratorSupport. Without one, they return 0 or false.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

public abstract class StatisticalMeasureAnalyzer extends RealtimeAbstractAnalyzer {

	protected UniqueMeasureIdentifierInterface currentMeasure = null;
	private IncidentRuleEngineInterface ruleEngine = null;
	/**
	 * Scratch lists shared by updateMeasurements: the record at index i belongs to the measure at
	 * index i. Both are filled and cleared within one synchronized call.
	 */
	private final List<UniqueMeasureIdentifierInterface> pendingMeasures = New.ArrayList();
	private final List<StatisticalRecord> pendingRecords = New.ArrayList();
    private final DeltaGeneratorSupport deltaSupport;

    public StatisticalMeasureAnalyzer(MetricGroupContext analyzerContext, IncidentRuleEngineInterface ruleEngine, DeltaGeneratorSupport deltaSupport){
		// Takes the metric group key id from the context's own metric group reference.
		this(analyzerContext, analyzerContext.getMetricGroupReference().getKeyId(), ruleEngine, deltaSupport);
	}

	public StatisticalMeasureAnalyzer(AnalyzerContext analyzerContext, String metricGroupKeyId, IncidentRuleEngineInterface ruleEngine, DeltaGeneratorSupport deltaSupport){
		super(analyzerContext, metricGroupKeyId);
		this.ruleEngine = ruleEngine;
        this.deltaSupport = deltaSupport;
    }
	
	public synchronized void processEvent(EventRecord eventRecord) {
		handleEvent(eventRecord);
	}

	/**
	 * Handle an incoming event
	 */
	protected abstract void handleEvent(EventRecord eventRecord);

	/**
	 * Updates the path measurements of the agent's measures with the latest statistical records.
	 */
	public synchronized void updateMeasurements(AgentRecord agent) {
		if (agent == null){
			return;
		}
		List<MeasureReferenceInterface<?>> list = measureLookUpKeySet();
		for (int i = 0, size=list.size(); i < size; i++) {
			MeasureReferenceInterface<?> reference = list.get(i);
			// Null entries in the lookup key set are skipped. Non-dynamic measures are collected
			// for any agent.
			if (reference != null) {
				// dynamics must match hostname && processname
				if (reference.isDynamic() == false || (reference.getAgentHost().equals(agent.getHostName()) && reference.getAgentName().equals(agent.getName()))) {
					UniqueMeasureIdentifierInterface uniqueMeasure = measureLookUpGet(reference);
					if (uniqueMeasure != null) {
						pendingMeasures.add(uniqueMeasure);
					}
				}
			}
		}

		// now fill up the pending records with latest records from timeseriesserver

		timeSeriesRecordProvider.getAllLatestStatisticalRecords(pendingMeasures, pendingRecords);
		
		// Relies on the provider leaving pendingRecords with at least one entry per pending
		// measure. A null record means no data, and that measure's path measurement is left
		// untouched.
		for (int i = 0, size = pendingMeasures.size(); i < size; i++){
			UniqueMeasureIdentifierInterface measure = pendingMeasures.get(i);
			StatisticalRecord record = pendingRecords.get(i);
			if (record != null){
				updatePathMeasurement(measure, record.getAvg(), record.getSum(), record.getMin(), record.getMax(), record.getCount());
			}
		}

		// finally clear to not keep references for too long
		pendingMeasures.clear();
		// Both lists are emptied so the next call starts with indices aligned from zero.
		pendingRecords.clear();
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nodeInfo, boolean isDynamic) {
		return null;
	}

	@Override
	public synchronized void processPathMeasurements(long agentTimeOffset) {
	}

	@Override
	public abstract MetricGroupReferenceInterface getSupportedMetrics();
	
	protected abstract boolean isMeasureSupported(MeasureReferenceInterface<?> measure);
	
	@Override
	public synchronized UniqueMeasureIdentifierInterface subscribeMeasure(MeasureReferenceInterface<?> measureReference, boolean dbReady) {
		// Measures outside this analyzer's group are rejected with null and never reach the
		// lookup.
		if (isMeasureSupported(measureReference) == false){
			return null;
		}
		
		return super.subscribeMeasure(measureReference, dbReady);
	}
	
	@Override
	public synchronized void unsubscribeMeasure(MeasureReferenceInterface<?> measureReference) {
		if (isMeasureSupported(measureReference) == false){
			return;
		}

		super.unsubscribeMeasure(measureReference);
	}

	@Override
	public synchronized void unsubscribeMeasures(boolean isDbReady) {
		super.unsubscribeMeasures(isDbReady);
		// Clears the measure lookup after the superclass unsubscribes, so no stale references stay
		// behind.
		resetMeasures();
	}
	
	public synchronized void resetMeasures() {
		measureLookUpClear();
	}
	
   
    @Override
    public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfoInterface) {
		return true;
    }
    
    public void applyApplicationConfig(ApplicationConfig applicationProfileConfig) {
    	if (ruleEngine != null){
    		ruleEngine.setApplicationProfileConfig(applicationProfileConfig);
    	}
    }

    @Override
    public boolean isAbstractCyclicAnalyzer(){
    	return true;
    }

	protected double getProcessorCount(EventRecord event){
		// The processor count comes from the agent's "runtime.processors" property.
		String threadCount = event.getAgentRecord().getProperties().getProperty("runtime.processors");
		
	
		// Defaults to 1 when the property is absent or not numeric. For example, "8" gives 8.0,
		// while "eight" gives 1 and logs at FINE. A parsed "0" is returned unchanged.
		double processorCount = 1;
		try {
			processorCount = threadCount != null ? Double.parseDouble(threadCount) : processorCount;
		} catch (NumberFormatException e){
			// invalid value, ignore
			if (log.isLoggable(Level.FINE)){
				log.fine("Received invalid nr of processors string:" + threadCount + ". Assuming nr of processors is 1.");
			}
		}
		return processorCount;
	}

    /**
     * With no delta support every diff is 0, and the hasLast checks below return false.
     */
    protected double diffMetric(MetricReferenceInterface metricReference, String[] specificKey, double currentValue) {
        if (deltaSupport == null) {
            return 0;
        }

        return deltaSupport.diff(metricReference, specificKey, currentValue);
    }

    protected double diffValue(String key, long counterValue) {
        if (deltaSupport == null) {
            return 0;
        }

        return deltaSupport.diff(key, counterValue);
    }

    protected boolean hasLastValue(String key) {
        return deltaSupport != null && deltaSupport.hasLastValueForDiff(key);
    }

    protected boolean hasLastMetricValue(MetricReferenceInterface metricReference, String[] specificKey) {
        return deltaSupport != null && deltaSupport.hasLastValueForDiff(metricReference, specificKey);
    }
}
