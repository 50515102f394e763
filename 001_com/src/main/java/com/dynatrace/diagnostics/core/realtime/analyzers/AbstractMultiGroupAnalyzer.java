/*
 * Subscribes, tracks and aggregates measures for every metric group whose extension point equals
 * the configured id, with metric group add and remove callbacks keeping the supported-group map
 * current. Subscribing files each supported measure into a lookup container: JMX, PMI and PerfMon
 * rate measures are grouped under their static measure, and all others under the runtime id of
 * their parent. Non-dynamic measures are registered in a parent lookup while their runtime id is
 * resolved, so dynamic children can later be traced to that parent. recordMeasureValue feeds
 * incoming values into static, dynamic and newly created dynamic measures, turning raw values into
 * deltas when the metric asks for it.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.core.datacenter.agentmeasuretagcenter.AgentMeasureTagProvider;
import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasureLookupContainerInterface;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.PluginMetricGroupSetChangedListener;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public abstract class AbstractMultiGroupAnalyzer<T extends EventRecord,C extends MeasureLookupContainerInterface> extends StatisticalMeasureAnalyzer implements PluginMetricGroupSetChangedListener {

	/**
	 * When null, metricGroupAdded and metricGroupRemoved ignore every group, so no measure counts
	 * as supported.
	 */
	private String extensionPointId = null;
	/**
	 * Values hold the monitor plugin id stored by metricGroupAdded; the shown code reads only the
	 * keys.
	 */
	protected HashMap<MetricGroupReferenceInterface, Object> supportedMetricGroups = new HashMap<MetricGroupReferenceInterface, Object>();

	/**
	 * Each non-dynamic measure maps to itself, so a lookup key rebuilt from a dynamic child can
	 * find the stored parent and its runtime id.
	 */
	private final HashMap<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> parentMeasureReferences = ReHashableFactory.createReHashMap(null);
	
	/**
	 * Containers for non-rate measures; runtime id 0 is never stored, because
	 * addMeasureToLocalCache discards such measures.
	 */
	protected HashMap<Integer, C> containersByRuntimeId = new HashMap<Integer, C>();

	/**
	 * Containers for rate measures, keyed by the static measure; its dynamic children are added to
	 * the same container.
	 */
	protected HashMap<MeasureReferenceInterface<?>, C> containersByMeasure = new HashMap<MeasureReferenceInterface<?>, C>();

	protected AgentMeasureTagProvider tagProvider = null;
	
	/**
	 * Returning null here makes getSupportedMetrics return null unless a subclass overrides this.
	 */
	public MetricGroupReference getDefaultMetricGroup()  {
		return null;
	}	

	public AbstractMultiGroupAnalyzer(AnalyzerContext ctx, String name,	
										IncidentRuleEngineInterface incidentRuleEngine, String extensionPointId,
										AgentMeasureTagProvider tagProvider,
										DeltaGeneratorSupport deltaGeneratorSupport) {
		super(ctx, name, incidentRuleEngine, deltaGeneratorSupport);
		this.extensionPointId = extensionPointId;			
		this.tagProvider = tagProvider;
	}	
	
	/**
	 * 
	 * @param measurementValue the measured value
	 * @param measureReference the measure the value belongs to
	 * @param agentRecord the agent that delivered the value
	 * @param parentMeasureReference optional parent measure that also receives delta values
	 * @param skipDynamicCreateAction only valid for static measures with dynamic children e.g. JMX rate measures
	 * @param startTime timestamp passed to the aggregator
	 */
	protected void recordMeasureValue(double measurementValue, MeasureReferenceInterface<?> measureReference, AgentRecord agentRecord, final MeasureReferenceInterface<?> parentMeasureReference,  boolean skipDynamicCreateAction, long startTime) {
		// A null anywhere in the chain from reference to metric returns without recording
		// anything.
		if(measureReference == null) return;	
		final MeasureInterface measure = measureReference.getMeasure();
		if(measure == null) return;
		final MetricReferenceInterface metricRef = measure.getMetricReference();
		if(metricRef == null) return;
		final MetricInterface metric = metricRef.getDataObjectReadOnly();
		if(metric == null) return;	
		
		String[] agentInfo = null;
		// agentInfo is built only for delta metrics and identifies the slot whose previous value
		// diffMetric subtracts; the pid goes in only for dynamic measures with an agent record,
		// otherwise the slot holds an empty string.
		if(metric.isCalculateDelta()) {
			agentInfo = new String[5];
			agentInfo[0]=measureReference.getKeyId();
			agentInfo[1]=measureReference.getParentKeyId();
			agentInfo[2]=measureReference.getAgentHost();
			agentInfo[3]=measureReference.getAgentName();
			agentInfo[4]=measureReference.isDynamic()&&(agentRecord != null)?Integer.toString(agentRecord.getPid()):"";			
		}
		
		//static part
		currentMeasure = measureLookUpGet(measureReference);

		if(currentMeasure != null) {
			// A dynamic-config measure without delta gets the raw value on its static measure even
			// when it is not aggregated.
			if(measureReference.isDynamicConfig()&&(!metric.isCalculateDelta())) { 
			   aggregator.aggregate(currentMeasure, measurementValue, startTime);
			} else if(measureReference.isAggregated())  {
				boolean dataOK = true;
				if(metric.isCalculateDelta()) {
					// diffMetric runs even when no last value exists; only the aggregation is then
					// skipped, so a first sample is never aggregated as a delta.
					dataOK = hasLastMetricValue(metricRef,agentInfo);
					measurementValue = diffMetric(metricRef,agentInfo,measurementValue);						
				}
				if(dataOK) aggregator.aggregate(currentMeasure, measurementValue, startTime);
			}
		}
		// Aggregated measures are finished after the static part; dynamic handling applies only to
		// non-aggregated ones.
		if(measureReference.isAggregated()) return;
		
		if(agentRecord == null) {
			// Logs only when the logger level is exactly WARNING, not when the level is inherited
			// or set lower.
			if(logger.getLevel() == Level.WARNING) logger.log(Level.WARNING,"Agent record is null. Could not process dynamic measures for measure "+measureReference.toString());
			return;
		} 
		
		// An agent without a group counts as belonging to all agent groups for the source group
		// check.
		AgentGroupReference agentGroup = ClientServerConstants.ALL_AGENT_GROUPS;
		if(agentRecord.getAgentGroup() != null) agentGroup = agentRecord.getAgentGroup();
		if(!measureReference.getMeasure().matchesSourceGroup(agentGroup)) return;

		// The value reaches an existing dynamic measure only when both the agent group and the
		// agent name and host match exactly.
		if(measureReference.isDynamic()&&
		   measureReference.getMeasure().matchesSourceGroupExact(agentRecord.getAgentGroup())&&
		   measureReference.matchesAgentHostExact(agentRecord.getName(),agentRecord.getHostName())&&
		   (currentMeasure != null)) {
		   
			boolean dataOK = true;
			if(metric.isCalculateDelta()) {
				dataOK = hasLastMetricValue(metricRef,agentInfo);
				measurementValue = diffMetric(metricRef,agentInfo,measurementValue);
				// The parent measure receives the same delta, and only when a previous value
				// existed.
				if((parentMeasureReference != null)&&dataOK) {
					final UniqueMeasureIdentifierInterface parentMeasure = measureLookUpGet(parentMeasureReference);
					if(parentMeasure != null) {
						aggregator.aggregate(parentMeasure, measurementValue, startTime);
					}
				}
			}
			if(dataOK) aggregator.aggregate(currentMeasure, measurementValue, startTime);
		} 
		
		// Callers set skipDynamicCreateAction to stop a dynamic measure being created or fetched
		// for this agent.
		if(!skipDynamicCreateAction && measureReference.isDynamicConfig()) {
			currentMeasure = getOrCreateDynamicMeasure(null,measureReference, agentRecord,null,true);
			if(currentMeasure != null) {
				// Without delta calculation the value is always usable, so hasLastMetricValue is
				// not called.
				final boolean dataOK = !metric.isCalculateDelta() || hasLastMetricValue(metricRef,agentInfo);
				if(metric.isCalculateDelta()) measurementValue = diffMetric(metricRef,agentInfo,measurementValue);
				if(dataOK) aggregator.aggregate(currentMeasure, measurementValue, startTime);
			}
		}
	}
	
	@Override
	public List<MetricGroupReferenceInterface> getSupportedMetricGroups() {
		// Returns a new list of the keys; changes to it do not affect the map.
		ArrayList<MetricGroupReferenceInterface> lret = new ArrayList<MetricGroupReferenceInterface>();
		Iterator<MetricGroupReferenceInterface> it = supportedMetricGroups.keySet().iterator();
		while(it.hasNext()) {
			final Object mref = it.next();
			lret.add((MetricGroupReferenceInterface)mref);
		}
		return lret;
	}
	
	@Override
	public boolean isMultiMetricGroupAnalyzer() {
		return true;
	}	
	
	@Override
	protected boolean isMeasureSupported(MeasureReferenceInterface<?> mref) {
		// Groups are matched by key id, so a different reference object to the same group still
		// counts as supported.
		final String keyId = mref.getMetricGroupKeyId();
		Iterator<MetricGroupReferenceInterface> it = supportedMetricGroups.keySet().iterator();
		while(it.hasNext()) {
			final MetricGroupReferenceInterface mgref = it.next();
			if(mgref.getKeyId().equals(keyId)) {
				return true;
			}
		}		
		return false;
	}	
	
	@Override
	public void metricGroupAdded(MetricGroupReferenceInterface mgref) {
		final MetricGroup mg = mgref.getDataObjectReadOnly();
		if(mg == null) return;
		// Only groups of this analyzer's extension point are tracked.
		if((extensionPointId != null)&&(extensionPointId.equals(mg.getExtensionPointId()))) {
			supportedMetricGroups.put(mgref,mgref.getMonitorPluginId());
		}
	}

	@Override
	public void metricGroupRemoved(MetricGroupReferenceInterface mgref) {
		final MetricGroup mg = mgref.getDataObjectReadOnly();
		if(mg == null) return;	
		if((extensionPointId != null)&&(extensionPointId.equals(mg.getExtensionPointId()))) {
			supportedMetricGroups.remove(mgref);
		}
	}	
	
	@Override
	public synchronized UniqueMeasureIdentifierInterface subscribeMeasure(MeasureReferenceInterface<?> mref, boolean aggregate) {
		// The local container is filled before the base subscription; unsupported measures return
		// null without touching any state.
		if(isMeasureSupported(mref)) {
			addMeasureToLocalCache(mref);
			return super.subscribeMeasure(mref, aggregate);
		}
		return null;
	}

	@Override
	protected void addMeasureToLocalCache(MeasureReferenceInterface<?> mref) {
		
		// Zero means no runtime id could be resolved, for example a dynamic measure whose parent
		// was never subscribed.
		final int runtimeId = resolveRuntimeId(mref);
		if(runtimeId==0) {
			if(logger.getLevel() == Level.FINE) logger.log(Level.FINE," Could not determine runtimeId for measure reference" + mref+ ". Measure subsription discarded.");
			return;
		}
		final MeasureType mt = ((CoreMeasureInterface)mref.getDataObjectReadOnly()).getMeasureType();
		
		C registry = null;
		
		// A dynamic rate measure with no container for its parent is dropped; a static rate
		// measure seen again is added to its existing container.
		if(MeasureType.JmxRateMeasure.equals(mt)||MeasureType.PmiRateMeasure.equals(mt)||MeasureType.PerfMonRateMeasure.equals(mt)) {
			if(mref.isDynamic()) {
				registry = containersByMeasure.get(findParentMeasure(mref));
				if(registry != null) registry.addDynamicMeasure(mref);
			} else {
				registry = containersByMeasure.get(mref);
				if(registry == null) {
					registry = this.createLookupContainer(mref);
					containersByMeasure.put(mref, registry);
				} else {
					registry.addDynamicMeasure(mref);
				}
			}
		} else {
			// The first measure for a runtime id creates the container; later ones are added as
			// dynamic measures unless they are agent sub-dynamic.
			registry = containersByRuntimeId.get(runtimeId);
			if(registry == null) {
				registry = this.createLookupContainer(mref);
				containersByRuntimeId.put(runtimeId, registry);
			} else {
				if(!mref.isAgentSubDynamic()) { // sub dynamic measures are always recreated from parent measure by collectors
					registry.addDynamicMeasure(mref);	
				}
				
			}
		}
	}

	protected C createLookupContainer(MeasureReferenceInterface<?> mref) {
		// The cast is unchecked, so it holds only when C is compatible with
		// DynamicMeasureRegistry; otherwise a ClassCastException appears where the container is
		// used.
		return (C) new DynamicMeasureRegistry(mref);
	}

	@Override
	public synchronized void unsubscribeMeasure(MeasureReferenceInterface<?> mref) {
		if(isMeasureSupported(mref)) {
			// The base unsubscription runs first; the local containers and the parent lookup are
			// cleaned up afterwards.
			super.unsubscribeMeasure(mref);
			final MeasureType mt = ((CoreMeasureInterface)mref.getDataObjectReadOnly()).getMeasureType();
			
			if(MeasureType.JmxRateMeasure.equals(mt)||MeasureType.PmiRateMeasure.equals(mt)||MeasureType.PerfMonRateMeasure.equals(mt)) {
				if(mref.isDynamic()) {
					C registry = containersByMeasure.get(findParentMeasure(mref));
						if(registry!= null) registry.removeDynamicMeasure(mref);
				} else {
					// Removing a static rate measure drops its whole container, including its
					// dynamic children.
					containersByMeasure.remove(mref);
					removeFromParentLookup(mref);
				}
			} else {
				// For a non-dynamic measure this call puts it into the parent lookup again, and
				// removeFromParentLookup below then takes it out, so the net effect is removal.
				int runtimeId = resolveRuntimeId(mref);
				
				if(runtimeId==0) {
					if(logger.getLevel() == Level.FINE) logger.log(Level.FINE," Could not determine runtimeId for measure reference" + mref+ ". Measure subsription removal discarded.");
					return;
				}
				if(mref.isDynamic()) {
						C registry = containersByRuntimeId.get(runtimeId);
						if(registry!= null) {
							if(mref.isAgentSubDynamic()) registry.removeSubDynamicMeasure(mref);
							else registry.removeDynamicMeasure(mref);
						}
				} else {
						// Removing the static measure drops the cached tags and the whole
						// container for its runtime id.
						if(tagProvider != null) tagProvider.removeCachedTags(runtimeId);
						containersByRuntimeId.remove(runtimeId);
						removeFromParentLookup(mref);
				}				
			}
		}
	}	
	
	private void removeFromParentLookup(MeasureReferenceInterface<?> mref) {
		parentMeasureReferences.remove(mref);
	}

	/**
	 * Non-dynamic measures, and dynamic ones without a data object, return their own runtime id
	 * and are registered as parents. For dynamic measures, a parent key is built with keyId set to
	 * the parent key id and host and collector cleared. The parent's runtime id is returned;
	 * failing that, the id of any container already holding the measure; failing both, 0.
	 */
	private int resolveRuntimeId(MeasureReferenceInterface<?> mref) {
		
		int runtimeId = 0;
		
		if((mref.getDataObjectReadOnly()  != null)&&mref.isDynamic())	{
			
			final MeasureReferenceInterface nomref = mref.createParentForLookup();
			nomref.setKeyId(nomref.getParentKeyId());
			nomref.setAgentHost("");
			
			// Monitor measures keep the agent name, so their parent key stays specific to one
			// agent.
			if(!MeasureType.MonitorMeasure.equals(((CoreMeasureInterface)mref.getDataObjectReadOnly()).getMeasureType()))
				nomref.setAgentName("");
			
			nomref.setCollectorId("");
			
			final MeasureReferenceInterface t = parentMeasureReferences.get(nomref);
			if(t != null) {
				runtimeId = t.getRuntimeId();
			} else {			
				final Iterator<Map.Entry<Integer,C>> it = containersByRuntimeId.entrySet().iterator();
				while(it.hasNext()) {
					final Map.Entry<Integer,C> e = it.next();
					if((e!= null)&&(e.getValue()!= null)&&e.getValue().containsDynamicMeasure(mref)) {
						// A null key in the map yields 0, the same result as not finding the
						// measure.
						return (e.getKey() == null)?0:e.getKey();
					}
				}
			}
		} else {
			runtimeId = mref.getRuntimeId();	
			parentMeasureReferences.put(mref,mref);
		}
		return runtimeId;		
	}

	/**
	 * Builds the same parent key as resolveRuntimeId but always clears the agent name; returns
	 * null for non-dynamic measures or unknown parents, and a null key simply finds no container.
	 */
	private MeasureReferenceInterface<?> findParentMeasure(MeasureReferenceInterface<?> mref) {
		if(mref.isDynamic()) {
			final MeasureReferenceInterface ref = mref.createParentForLookup();
			ref.setKeyId(ref.getParentKeyId());
			ref.setAgentHost("");
			ref.setAgentName("");
			ref.setCollectorId("");
			
			final MeasureReferenceInterface t = parentMeasureReferences.get(ref);
			return t;
		}
		return null;
	}

	@Override
	public synchronized void unsubscribeMeasures(boolean unsubscribeBase) {
		// Cached tags are dropped for every runtime id before the containers are cleared, because
		// the keys are needed to remove them.
		super.unsubscribeMeasures(unsubscribeBase);

		if(tagProvider != null) {
			Iterator<Integer> it = containersByRuntimeId.keySet().iterator();
			while(it.hasNext()) { 
				tagProvider.removeCachedTags(it.next());
			}		
		}
		containersByRuntimeId.clear();
		containersByMeasure.clear();
		this.parentMeasureReferences.clear();
		this.resetMeasures();
	}

	@Override
	public MetricGroupReferenceInterface getSupportedMetrics() {
		// Delegates to getDefaultMetricGroup, which returns null unless overridden.
		return this.getDefaultMetricGroup();
	}	
}
