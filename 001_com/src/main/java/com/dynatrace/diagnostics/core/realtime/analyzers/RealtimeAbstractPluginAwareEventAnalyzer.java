/*
 * Routes plugin metric event records, whose values are keyed by integer uuid, to the measures
 * subscribed under those uuids. subscribeMeasure works out a runtime id for each reference and
 * files the reference under it in measureUuidQueryMap. A non-dynamic reference uses its own
 * runtime id and also records itself as a parent; a dynamic one borrows its parent's id.
 * addMeasurements looks each incoming uuid up in that map and passes the converted value to
 * addMeasurement, which diffs, aggregates and stores it. A dynamic measure can only be subscribed
 * after its parent, since the parent mapping is written only when the parent itself is subscribed.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.agent.shared.TypedMeasureValue;
import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.MeasureUuidBasedMetricEventRecord;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.PluginMetricGroupSetChangedListener;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public abstract class RealtimeAbstractPluginAwareEventAnalyzer<T extends MeasureUuidBasedMetricEventRecord>
extends RealtimeAbstractCyclicEventAnalyzer
implements PluginMetricGroupSetChangedListener {
	
	/**
	 * When null, metricGroupAdded never matches, so supportedMetricGroups stays empty and
	 * isMeasureSupported rejects every measure.
	 */
	private String metricGroupExtensionPointId = null;	
	/**
	 * Holds the metric groups whose extension point id matched, mapped to their monitor plugin id;
	 * only the keys are read in this class.
	 */
	protected HashMap<MetricGroupReference, Object> supportedMetricGroups = new HashMap<MetricGroupReference, Object>();
    /**
     * Each subscribed non-dynamic reference is stored as both key and value, so getRuntimeId can
     * find a dynamic measure's parent through a lookup key and read the parent's runtime id.
     */
    private HashMap<MeasureReference<?>, MeasureReference<?>> parentKeyIdRuntimeIdMap	= new HashMap<MeasureReference<?>, MeasureReference<?>>();
    /**
     * Maps a runtime id, which is the uuid key of incoming records, to every reference subscribed
     * under it; dynamic measures are filed under their parent's id.
     */
    protected HashMap<Integer, Set<MeasureReference<?>>> measureUuidQueryMap        	= new HashMap<Integer, Set<MeasureReference<?>>>();

	
	public RealtimeAbstractPluginAwareEventAnalyzer(
		Aggregator aggregator, 
		TimeSeriesRecordProvider timeSeriesRecordProvider,
		SystemIdAware systemIdProvider,
		String analyzerId,
		IncidentRuleEngineInterface incidentRuleEngine, 
		String aMetricGroupExtensionPointId,
		MeasureCenterInterface measureCenter
	) {
		
		super(
			aggregator, 
			timeSeriesRecordProvider,
			systemIdProvider,
			analyzerId,
			incidentRuleEngine,
			measureCenter
		);
				
		metricGroupExtensionPointId = aMetricGroupExtensionPointId;

	}
	
    /**
     * A value can reach the aggregator up to three times: under the looked-up identifier for
     * dynamic-config or aggregated references, under that identifier again for a dynamic reference
     * that matches exactly, and under the identifier from dynamicMeasureCheck for dynamic-config
     * references.
     */
    @SuppressWarnings("deprecation")
    protected void addMeasurement(double measurement, MeasureReference<?> measureReference, AgentRecord agentRecord) {

    	//ignore null measures
    	Measure<?> measure = measureReference.getMeasure();
    	if (measure == null)
    		return;

    	//get the metric reference
    	MetricReference metricReference = measure.getMetricReference();
    	if (metricReference == null)
    		return;
    	    	
		//calculate diff value
		String [] keys = new String[4];
		keys[0] = measureReference.getKeyId();
		keys[1] = measureReference.getParentKeyId();
		keys[2] = measureReference.getAgentHost();
		keys[3] = measureReference.getAgentName();			
    	// The four keys together name the series handed to diff, and its result replaces the raw
    	// measurement for every later step.
    	measurement = diff(metricReference, keys , measurement);
    	
    	// lookup the measurement unique id
    	umi = measureLookUpGet(measureReference);
    	
    	// if dynamic measure aggregate values 
    	// and add metric to permanent storage
    	if ((measureReference.isDynamicConfig() || measureReference.isAggregated()) && umi != null){
			aggregator.aggregate(umi, measurement);
			addStatisticMeasurement(umi, measurement);
        }
    	
    	//don't add any other measures if already reported an aggregated measure 
    	if (measureReference.isAggregated()) {
    		return;
    	}

    	//get the source group id
    	MeasureReference<?> lookupMeasureReference = measureReference.clone();
    	// Falls back to all agent groups when the record has no agent or its agent has no group.
    	AgentGroupReference sourceGroupId = ClientServerConstants.ALL_AGENT_GROUPS;
    	if ((agentRecord != null) && (agentRecord.getAgentGroup() != null))
    		sourceGroupId = agentRecord.getAgentGroup();
    	lookupMeasureReference.getMeasure().setFirstSourceGroupId(sourceGroupId);
    	
    	//set agent name and host
    	if (agentRecord != null) {
    		lookupMeasureReference.setAgentName(agentRecord.getName());
    		lookupMeasureReference.setAgentHost(agentRecord.getHostName());
    	}

    	//check whether the data center record can be used for the measure
    	if (!measureReference.getMeasure().matchesSourceGroup(lookupMeasureReference.getMeasure())) 
    		return;
    	
    	//check whether the measure is already dynamic and is directly matching the source group
		if (measureReference.isDynamic() && 
			measureReference.getMeasure().matchesSourceGroupExact(lookupMeasureReference.getMeasure()) &&
			measureReference.matchesAgentHostExact(lookupMeasureReference)) {
			
			// This reuses the identifier looked up above.
			aggregator.aggregate(umi, measurement);
			addStatisticMeasurement(umi, measurement);
		}
		
    	// if dynamic measure aggregate values 
    	// and add metric to permanent storage
    	if (measureReference.isDynamicConfig()) {
    		// dynamicMeasureCheck receives the agent record, and a null result means no extra
    		// identifier receives the value.
    		umi = dynamicMeasureCheck(null, measureReference, agentRecord);
    		if (umi != null) {
    			aggregator.aggregate(umi, measurement);
    			addStatisticMeasurement(umi, measurement);
    		}
    	}

    }
    
    
    @Override
	protected void addMeasurements(EventRecord eventRecord){
    	// Records of any other type are logged at FINE and dropped.
    	if (!(eventRecord instanceof MeasureUuidBasedMetricEventRecord)) {
    		localLog.log(Level.FINE, "Received eventRecord of invalid type: " + eventRecord.getClass());
    		return;
    	}

    	// Only the base record type is checked above, so this cast does not confirm that the
    	// record really is T.
    	@SuppressWarnings("unchecked")
		T specificEventRecord = (T) ((MeasureUuidBasedMetricEventRecord)eventRecord);
    	addUuidBasedMeasurements(specificEventRecord);
    }
    
    
    
    /**
     * Values are converted by type code. Types 4 and 7 pass through as doubles, and type 11 is
     * divided by 1000, so 2500 becomes 2.5. Any other code adds nothing, and only code 0 is
     * logged.
     */
    private void addUuidBasedMeasurements(T eventRecord) {
    	
    	Map<Integer, TypedMeasureValue> measurements = eventRecord.getMeasureMap();
    	
        for (Map.Entry<Integer, TypedMeasureValue> entry : measurements.entrySet()) {
        	Integer measureUuid     = entry.getKey();
        	TypedMeasureValue value = entry.getValue();
        	
        	Set<MeasureReference<?>> matchingMeasures = measureUuidQueryMap.get(measureUuid);
        	
        	
        	if (matchingMeasures != null) {
        		// Looping over a copy keeps changes made to the subscribed set during the loop
        		// from disturbing the iteration.
        		matchingMeasures= new HashSet<MeasureReference<?>>(matchingMeasures);
        		
	        	for (MeasureReference<?> measureReference : matchingMeasures) {
	        		
	    			// double value
	    			if (value.getType() == 4) {
	    				
	    				addMeasurement(value.getDoubleValue(), measureReference, eventRecord.getAgentRecord());
	    			}
	    			
	    			// long value
	    			if (value.getType() == 7) {
	    				
	    				addMeasurement((double)value.getLongValue(), measureReference, eventRecord.getAgentRecord());
	    			}
	    			
	    			// time value, scaled down by 1000
	    			if (value.getType() == 11) {
	
	    				addMeasurement((Double.valueOf(value.getLongValue()).doubleValue() / 1000.0), measureReference, eventRecord.getAgentRecord());
	    			}
	    			
	    			// unknown type
	    			if (value.getType() == 0 && localLog.isLoggable(Level.FINE)) {
	    				localLog.log(Level.FINE, "Measurement with uuid '" +measureUuid.toString() + "' has unknown type");
	    			}
	    		}
        	}else if (localLog.isLoggable(Level.FINE)){
        		localLog.log(Level.FINE, "No measure subscription found for received uuid: " + measureUuid.toString());
        	}
        	
		}
	}
    
    
	/**
	 * Always null here; this analyzer reports its groups through getSupportedMetricGroups,
	 * matching isMultiMetricGroupAnalyzer returning true.
	 */
	@Override
	public MetricGroupReference getSupportedMetrics() {
		
        return null;
	}
	
	
	@Override
	public ArrayList<MetricGroupReference> getSupportedMetricGroups() {
		
		// Returns a new list of the current keys, so callers changing it do not change
		// supportedMetricGroups.
		ArrayList<MetricGroupReference> metricGroupList = new ArrayList<MetricGroupReference>();
		Iterator<MetricGroupReference> supportedMetricGroupIt = supportedMetricGroups.keySet().iterator();
		while (supportedMetricGroupIt.hasNext()) {
			metricGroupList.add(supportedMetricGroupIt.next());
		}
		return metricGroupList;
	}
	
	@Override
	public boolean isMultiMetricGroupAnalyzer() {
		
		return true;
	}
	
	/**
	 * Returns true, if <code>measure</code> references a metric that
	 * is supported by this analyzer. 
	 * 
	 * @param measure Unique identifier of measure.
	 */
	@Override
	protected boolean isMeasureSupported(MeasureReference<?> measure) {		
		// Matching is by metric group key id alone, using a linear scan of the supported groups.
		String measureMetricGroupName = measure.getMetricGroupKeyId();
		
		Iterator<MetricGroupReference> supportedMetricGroupIt = supportedMetricGroups.keySet().iterator();
		while (supportedMetricGroupIt.hasNext()) {
			if (supportedMetricGroupIt.next().getKeyId().equals(measureMetricGroupName))
				return true;
		}
		return false;
	}


	@Override
	public void metricGroupAdded(MetricGroupReference metricGroupReference) {
		
		//get metric group from reference
		MetricGroup metricGroup = (MetricGroup) metricGroupReference.getDataObjectReadOnly();
		// Groups with no data object are ignored.
		if (metricGroup == null)
			return;
		
		//store if analyzer can work with metric group type
		if ((metricGroupExtensionPointId != null) && metricGroupExtensionPointId.equals(metricGroup.getExtensionPointId())) {
			supportedMetricGroups.put(metricGroupReference, metricGroupReference.getMonitorPluginId());
		}
				
	}


	@Override
	public void metricGroupRemoved(MetricGroupReference metricGroupReference) {
		
		//get metric group from reference
		MetricGroup metricGroup = (MetricGroup) metricGroupReference.getDataObjectReadOnly();
		if (metricGroup == null)
			return;
		
		//forget the metric group if analyzer worked with its type
		if ((metricGroupExtensionPointId != null) && metricGroupExtensionPointId.equals(metricGroup.getExtensionPointId())) {
			// Only the group is forgotten; references already filed in measureUuidQueryMap are
			// left as they are.
			supportedMetricGroups.remove(metricGroupReference);
		}
		
	}
	
    
    /**
     * Returns null when the measure is unsupported or no runtime id can be found. Otherwise the
     * reference is filed under its runtime id before the superclass hands back the identifier.
     */
    @SuppressWarnings("unchecked")
	@Override
    public synchronized UniqueMeasureIdentifier subscribeMeasure(MeasureReference<?> measureReference) {
    	
    	if(isMeasureSupported(measureReference)){
    		
    		int runtimeId = getRuntimeId(measureReference);
    		
    		// Zero comes back when a non-dynamic reference reports 0 or when a dynamic reference's
    		// parent has not been subscribed.
    		if (runtimeId==0){
    			if(localLog.getLevel() == Level.FINE){
    				localLog.log(Level.FINE, " Could not determine runtimeId for measure reference" + measureReference + ". Measure subsription discarded.");
    			}
    			return null;
    		}
    			    		
    		Set<MeasureReference<?>> measureReferences = measureUuidQueryMap.get(runtimeId);
    		
    		// The set is created on the first subscription for a runtime id; subscribing the same
    		// reference again leaves it unchanged.
    		if(measureReferences == null){
    			measureReferences = new HashSet<MeasureReference<?>>();
	    		
	    		measureUuidQueryMap.put(runtimeId, measureReferences);
    		}
    		
    		measureReferences.add(measureReference);

		
			return super.subscribeMeasure(measureReference);
    	}
    	else return null;

    }
    
    
    @SuppressWarnings("unchecked")
	@Override
    public synchronized void unsubscribeMeasure(MeasureReference<?> measureReference, boolean remove){
    	
    	// The superclass is always unsubscribed first, even for measures this class does not
    	// support.
    	super.unsubscribeMeasure(measureReference, remove);
    	
    	
    	if(isMeasureSupported(measureReference)){
    			    		
    		int runtimeId = getRuntimeId(measureReference);
    		
    		if (runtimeId==0){
    			if(localLog.getLevel() == Level.FINE){
    				localLog.log(Level.FINE, " Could not determine runtimeId for measure reference" + measureReference + ". Measure subsription removal discarded.");
    			}
    			return;
    		}
    				
    		// A dynamic reference removes only itself and drops the entry once it is empty. A
    		// non-dynamic one drops the whole entry, including any dynamic references filed under
    		// the same id, and forgets its parent mapping.
    		if (measureReference.isDynamic()){
    			Set<MeasureReference<?>> measuresSet = measureUuidQueryMap.get(runtimeId);
    			measuresSet.remove(measureReference);
    			
    			if (measuresSet.isEmpty()) measureUuidQueryMap.remove(runtimeId);
    		}
    		else{
    			measureUuidQueryMap.remove(runtimeId);
        		removeParentKeyRuntimeIdMapping(measureReference);
    		}
    		    		
    	}
    }

    
    private void removeParentKeyRuntimeIdMapping(MeasureReference<?> measureReference){
    	parentKeyIdRuntimeIdMap.remove(measureReference);
    }
    
    
    // dynamic measures take the runtime id of their parent measure; 0 means it could not be determined
    private int getRuntimeId(MeasureReference<?> measureReference){
		int runtimeId = 0;
		

		
		if (measureReference.isDynamic()){
			// The lookup key takes the parent key id with host, agent name and collector id
			// blanked, so agent-specific fields of the dynamic measure do not enter the parent
			// lookup.
			MeasureReference<?> parentLookup = measureReference.clone();
			parentLookup.setKeyId(parentLookup.getParentKeyId());
			parentLookup.setAgentHost("");
			parentLookup.setAgentName("");
			parentLookup.setCollectorId("");
			
			
			MeasureReference<?> parentMeasureReference = parentKeyIdRuntimeIdMap.get(parentLookup);
    		
    		if (parentMeasureReference != null) {
    			runtimeId = parentMeasureReference.getRuntimeId();
    		}
		} 
		else{
    		runtimeId = measureReference.getRuntimeId();
    		
    		// This is written on every call for a non-dynamic reference, including unsubscribe
    		// calls and references whose runtime id is 0.
    		parentKeyIdRuntimeIdMap.put(measureReference, measureReference);
    	}
		
		return runtimeId;
		
    }
    
    
	@Override
	synchronized public void unsubscribeMeasures(boolean remove) {
		// After the superclass, both subscription maps are emptied, so any later dynamic
		// subscription needs its parent subscribed again.
		super.unsubscribeMeasures(remove);
		

		measureUuidQueryMap.clear();
		
		parentKeyIdRuntimeIdMap.clear();
		
		clear();
        
    }
}
