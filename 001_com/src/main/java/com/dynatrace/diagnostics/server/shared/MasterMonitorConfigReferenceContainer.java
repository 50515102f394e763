/*
 * Holds a list of master monitor references that is stored as a "mastermonitors" memento and can
 * be iterated as a Collection. Each reference is saved into its own child memento. When the
 * reference has a data object, the monitor measures found in the cache's
 * ProcessibleMeasureSubscription whose schedule id equals the reference key id are saved beside it
 * under "measures". Restoring reverses this and adds the recreated measures back to that
 * subscription. It also answers which monitors use a given schedule and pushes system profile
 * renames down to every reference.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.plugin.MonitorPluginScheduleConfig;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricProvider;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.sdk.core.ListBasedReferenceObjectContainer;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class MasterMonitorConfigReferenceContainer extends ListBasedReferenceObjectContainer<MasterMonitorConfigReference> implements Collection<MasterMonitorConfigReference> {

	private static final Logger logger = LoggerFactory.make();
	
	@Override
	protected MasterMonitorConfigReference createReferenceObjectInstance(MementoInterface parentMemento) {
		return new MasterMonitorConfigReference();
	}

	@Override
	public String getMementoTypeId() {
		return "mastermonitors";
	}
	
	@Override
	public MasterMonitorConfigReferenceContainer clone() {
		return (MasterMonitorConfigReferenceContainer) super.clone();
	}
	
	/**
	 * Writes the reference into a new memento of its own type id. Measures are added only when the
	 * reference has a data object, and the memento is attached to the parent afterwards.
	 */
	@Override
	protected void saveReference(MementoInterface parentMemento, MementoCacheInterface cache, MasterMonitorConfigReference object) {
		MementoInterface masterMonitorConfigRefMemento=new GenericMemento(object.getMementoTypeId());
		object.saveState(masterMonitorConfigRefMemento, cache);
		
		if (object.getDataObjectReadOnly()!=null) {
			saveMeasures(object, masterMonitorConfigRefMemento, cache);
		}
		
		parentMemento.addChild(masterMonitorConfigRefMemento);
	}
	
	/**
	 * Measures are restored only when the restored reference has a data object, because the
	 * monitor instance configuration is read from it.
	 */
	@Override
	protected MasterMonitorConfigReference restoreReference(MementoInterface parentMemento, MasterMonitorConfigReference reference, StatefulObjectCacheInterface cache) {
		MasterMonitorConfigReference restoredObjectReference = cache.restoreObjectState(parentMemento, reference);
		if (restoredObjectReference.getDataObjectReadOnly() != null) {
			restoreMeasures(parentMemento, cache, restoredObjectReference);
		}
		return restoredObjectReference;
	}

	/**
	 * Does nothing when the cache holds no ProcessibleMeasureSubscription, the memento has no
	 * "measures" child, or that child returns no "measure" array. Each restored measure is created
	 * by the subscription and, once fixed up, added back to it.
	 */
	private void restoreMeasures(MementoInterface parentMemento, StatefulObjectCacheInterface cache, MasterMonitorConfigReference reference) {
		ProcessibleMeasureSubscription processibleMeasureSubscription = cache.getAttribute(ProcessibleMeasureSubscription.class);
		if (processibleMeasureSubscription == null) {
			return;
		}
		
		MementoInterface measuresMemento=parentMemento.getChild("measures");
		if (measuresMemento==null) {
			return;
		}

		MementoInterface[] measureMementos = measuresMemento.getChildren("measure");
		if (measureMementos == null || reference.getDataObjectReadOnly() == null)
			return;
		
		// The monitor's schedule config is made available as a cache attribute while the measures
		// below are restored. It is removed again after the loop, so it does not leak into later
		// restores.
		cache.setAttribute(MonitorPluginScheduleConfig.class, new MonitorPluginScheduleConfig(reference.getDataObjectReadOnly().getMonitorInstanceConfig(), null));

		MetricProvider metricProvider = cache.getAttribute(MetricProvider.class);
		MetricReference metricReference = null;
		MetricGroupReference metricGroupReference = null;
		
		if (metricProvider == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Metric provider is null. Skipping metric validation monitor metrics of " +
						" monitor " + reference.getKeyId());
			}
		} else {
			metricGroupReference = new MetricGroupReference();
			metricReference = new MetricReference(null, null, metricGroupReference);
			
			// The metric group is tied to the monitor plugin through the role key of the monitor
			// instance configuration.
			metricGroupReference.setMonitorPluginId(reference.getDataObjectReadOnly().getMonitorInstanceConfig().getRoleKey());
		}
		
		for (MementoInterface measureMemento : measureMementos) {
			// Every measure is created as a MonitorMeasure, whatever it held when saved.
			MeasureReferenceInterface measureReference = processibleMeasureSubscription.createMeasure(MeasureType.MonitorMeasure);
			cache.restoreObjectState(measureMemento, measureReference);
			// Agent host is cleared, splitting properties are dropped, and the agent name becomes
			// the monitor key id. This rebinds the measure to the monitor being restored rather
			// than to any agent it had before.
			measureReference.setAgentHost("");
			measureReference.removeSplittingProperties();
			measureReference.setAgentName(reference.getKeyId());
			CoreMeasureInterface<MonitorMeasureConfig> measureInterface = null;
			measureInterface = (CoreMeasureInterface<MonitorMeasureConfig>) measureReference.getDataObjectReadOnly();
			// Metric name and schedule id are copied into the config; the schedule id is what
			// saveMeasures later matches on to find this monitor's measures.
			measureInterface.getConfig().setMetricName(measureReference.getMetricKeyId());
			measureInterface.getConfig().setMonitorScheduleId(reference.getKeyId());
			if (metricProvider != null && metricGroupReference != null && metricReference != null) {
				metricReference.setKeyId(measureReference.getMetricKeyId());
				metricGroupReference.setKeyId(measureReference.getMetricGroupKeyId());
			}
			
			processibleMeasureSubscription.add(measureReference);
		}

		cache.removeAttribute(MonitorPluginScheduleConfig.class);
	}

	/**
	 * Uses the ProcessibleMeasureSubscription from the cache, so nothing is saved when that
	 * attribute is missing. A non-null result always adds a "measures" child, even when no measure
	 * matched.
	 */
	private void saveMeasures(MasterMonitorConfigReference masterRef, MementoInterface referenceMemento, MementoCacheInterface cache) {
		final String monitorKeyId = masterRef.getKeyId();

		/*
		 * find out if this master monitor has dedicated measures, so we save them, too
		 */
		ProcessibleMeasureSubscription processibleMeasureSubscription = cache.getAttribute(
				ProcessibleMeasureSubscription.class);
		if (processibleMeasureSubscription == null) {
			return;
		}
		
		Collection<MeasureReferenceInterface<?>> measures = processibleMeasureSubscription.getMatchingMeasureReferences(new Predicate<MeasureReferenceInterface<?>>() {
			
			@Override
			public boolean eval(MeasureReferenceInterface<?> measure) {
				final MeasureReferenceInterface<MonitorMeasureConfig> measureRef = (MeasureReferenceInterface<MonitorMeasureConfig>)measure; 
				
				if (measureRef.getDataObjectReadOnly() == null)
					return false;
				if (!measureRef.getDataObjectReadOnly().getMeasureType().equals(MeasureType.MonitorMeasure))
					return false;
				MonitorMeasureConfig monitorMeasureConfig = ((CoreMeasureInterface<MonitorMeasureConfig>)(CoreMeasureInterface<?>)measureRef.getDataObjectReadOnly()).getConfig();

				return monitorMeasureConfig.getMonitorScheduleId().equals(monitorKeyId);
			}
		});

		if (measures != null) {
			GenericMemento measuresMemento=new GenericMemento("measures");
			referenceMemento.addChild(measuresMemento);
			for (MeasureReferenceInterface measureRefInterface : measures) {
				if (measureRefInterface.getDataObjectReadOnly()==null)
					continue;
				
				String agentHost = measureRefInterface.getAgentHost();
				String agentName = measureRefInterface.getAgentName();

				// save without agent host and name, then put them back
				measureRefInterface.setAgentHost("");
				measureRefInterface.setAgentName("");
				
				cache.addMementoChild(measuresMemento, measureRefInterface);

				measureRefInterface.setAgentHost(agentHost);
				measureRefInterface.setAgentName(agentName);
			}
		}
		
	}
	
	/**
	 * Null entries are skipped. Each reference renames itself only when its session id matches.
	 */
	public void renameSystemProfile(String sessionId, String sessionName) {
		for (MasterMonitorConfigReference master : this) {
			if (master != null)
				master.applySystemProfileName(sessionId, sessionName);
		}
			
	}
	
	/**
	 * Compares schedule key ids and stops at the first match. References whose configuration has
	 * no schedule reference never match.
	 */
	public boolean isScheduleInUse(ScheduleReference scheduleReference) {
		String oid = scheduleReference.getKeyId();
		for (MasterMonitorConfigReference masterRef : this) {
			MasterMonitorConfig masterMonitorConfig = masterRef.getDataObjectReadOnly();
			if (masterMonitorConfig.getScheduleReference() != null && masterMonitorConfig.getScheduleReference().getKeyId().equals(oid))
				return true;
		}
		return false;
	}
	
	/**
	 * Builds a new list of every matching reference, in the container's iteration order; the list
	 * is empty when none match.
	 */
	public List<MasterMonitorConfigReference> getMasterMonitorsForSchedule(ScheduleReference scheduleReference) {
		List<MasterMonitorConfigReference> result = new ArrayList<MasterMonitorConfigReference>();
		
		String oid = scheduleReference.getKeyId();
		for (MasterMonitorConfigReference masterRef : this) {
			MasterMonitorConfig masterMonitorConfig = masterRef.getDataObjectReadOnly();
			if (masterMonitorConfig.getScheduleReference() != null && masterMonitorConfig.getScheduleReference().getKeyId().equals(oid))
				result.add(masterRef);
		}
		return result;
	}

}
