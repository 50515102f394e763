/*
 * Bundles a master monitor reference with a list of its monitor measures so both can be copied and
 * pasted as a single memento. saveState lets the reference write its own state into the given
 * memento and adds a "measures" child holding each measure. restoreValidatedState reads the same
 * layout back: first the reference, then every measure under the first "measures" child. It then
 * re-attaches each measure to the monitor through its agent name, metric name and schedule id.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricProvider;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.CoreMeasureReference;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MasterMonitorConfigReferenceAndMeasuresForCopyPaste extends AbstractStatefulObject {
	
    /**
     * Must be set before getMementoTypeId or saveState is called, because both dereference it.
     */
    private MasterMonitorConfigReference masterMonitorConfigReference=null;
	/**
	 * Owned by this object. Setters copy into it, and the getter hands out this same list.
	 */
	private List<MeasureReference<MonitorMeasureConfig>> measuresOfMonitor = new ArrayList<MeasureReference<MonitorMeasureConfig>>();

	private static final Logger logger = LoggerFactory.make();
    
	public MasterMonitorConfigReferenceAndMeasuresForCopyPaste(MasterMonitorConfigReference masterMonitorConfigReference, List<MeasureReference<MonitorMeasureConfig>> measuresOfMonitor) {
		super();
		setMasterMonitorConfigReference(masterMonitorConfigReference);
		setMeasuresOfMonitor(measuresOfMonitor);
	}
	
	/**
	 * The reference and the measures share objectMemento; the reference is restored from it
	 * directly. Only the first "measures" child is read, and within it only children whose type id
	 * is that of a fresh MeasureReference. Restored measures are appended to measuresOfMonitor,
	 * which is not cleared first.
	 */
	protected void restoreValidatedState(MementoInterface objectMemento, StatefulObjectCacheInterface cache) {
		this.masterMonitorConfigReference = 
			cache.restoreObjectState(objectMemento, new MasterMonitorConfigReference());
		
	    MementoInterface[] measuresContainers = objectMemento.getChildren("measures");
	    MementoInterface[] measuresMementos = (measuresContainers!=null && measuresContainers.length>0)
	    	? measuresContainers[0].getChildren(new MeasureReference<MonitorMeasureConfig>().getMementoTypeId()) : null;
	    if (measuresMementos!=null && measuresMementos.length>0)
	    	for (MementoInterface measureMemento : measuresMementos)
			    {
			    	// The metric provider is looked up once per measure. When it is missing, a
			    	// warning is logged for each measure, and the metric references are not built.
			    	MetricProvider metricProvider = cache.getAttribute(MetricProvider.class);
			    	MetricReference metricReference = null;
									
					MetricGroupReference metricGroupReference = null;
					
					if (metricProvider == null) {
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING, "Metric provider is null. Skipping metric validation monitor metrics of " +
									" monitor " + masterMonitorConfigReference.getKeyId());
						}
					} else {
						metricGroupReference = new MetricGroupReference();
						metricReference = new MetricReference(null, null, metricGroupReference);
						
						// The metric group is tied to the monitor plugin through the role key of
						// the monitor instance configuration.
						metricGroupReference.setMonitorPluginId(masterMonitorConfigReference.getDataObjectReadOnly().
								getMonitorInstanceConfig().getRoleKey());
					}
			    	MeasureReference<MonitorMeasureConfig> measureReference=new MeasureReference<MonitorMeasureConfig>();
			    	cache.restoreObjectState(measureMemento, measureReference);
			    	// saveState blanks agent host and name, so they are rebuilt here. The host
			    	// stays empty, and the agent name becomes the monitor's key id, so a pasted
			    	// measure points at the monitor it was restored with.
			    	measureReference.setAgentHost("");
			    	measureReference.setAgentName(masterMonitorConfigReference.getKeyId());
			    	((MonitorMeasureConfig) measureReference.getDataObjectReadOnly().getConfig()).setMetricName(measureReference.getMetricKeyId());
			    	((MonitorMeasureConfig) measureReference.getDataObjectReadOnly().getConfig()).setMonitorScheduleId(masterMonitorConfigReference.getKeyId());
			    						    	
			    	// Only the key ids of the metric and metric group are copied from the restored
			    	// measure; the provider itself is not consulted here.
			    	if (metricProvider != null && metricGroupReference != null && metricReference != null) {
			    		metricReference.setKeyId(measureReference.getMetricKeyId());
						metricGroupReference.setKeyId(measureReference.getMetricGroupKeyId());
			    	}
			    	
			    	measuresOfMonitor.add(measureReference);
			    }
	
	}

	@Override
	public String getMementoTypeId() {
		// the memento is the reference's own, see saveState
		return masterMonitorConfigReference.getMementoTypeId();
	}

	/**
	 * The reference writes first, then the memento type is forced to the reference's type id, so
	 * restore sees the same layout. The "measures" child is added only when there is at least one
	 * measure. Measures without a data object are left out.
	 */
	@Override
	public void saveState(MementoInterface objectMemento, MementoCacheInterface cache) {
		masterMonitorConfigReference.saveState(objectMemento, cache);
		objectMemento.setType(masterMonitorConfigReference.getMementoTypeId());
		
		if (measuresOfMonitor!=null && !measuresOfMonitor.isEmpty()) {
			GenericMemento measuresMemento=new GenericMemento("measures");
			objectMemento.addChild(measuresMemento);
			for (CoreMeasureReference measure : measuresOfMonitor) {
				if (measure.getDataObjectReadOnly()==null)
					continue;
				
		    	String agentHost=measure.getAgentHost();
		    	String agentName=measure.getAgentName();
				
		    	// save without agent host and name, then put them back
		    	measure.setAgentHost("");
		    	measure.setAgentName("");
				cache.addMementoChild(measuresMemento, measure);
		    	measure.setAgentHost(agentHost);
		    	measure.setAgentName(agentName);
			}
		}
	}


	public void setMasterMonitorConfigReference(MasterMonitorConfigReference masterMonitorConfigReference) {
		this.masterMonitorConfigReference = masterMonitorConfigReference;
	}


	public MasterMonitorConfigReference getMasterMonitorConfigReference() {
		return masterMonitorConfigReference;
	}


	/**
	 * Clears and then copies, so later changes to the caller's list do not reach this object; a
	 * null argument leaves the list empty.
	 */
	public void setMeasuresOfMonitor(List<MeasureReference<MonitorMeasureConfig>> measures) {
		this.measuresOfMonitor.clear();
		if (measures!=null)
			this.measuresOfMonitor.addAll(measures);
	}


	/**
	 * Returns the internal list itself, so callers that change it change this object's state.
	 */
	public List<MeasureReference<MonitorMeasureConfig>> getMeasuresOfMonitor() {
		return measuresOfMonitor;
	}
	
}
