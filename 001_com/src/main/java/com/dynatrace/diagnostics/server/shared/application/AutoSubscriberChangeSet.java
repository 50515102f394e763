/*
 * Collects batches of auto-subscription values and applies them to an application configuration's
 * measure subscription. Merging appends another same-typed set's batches to this instance and
 * returns it. Applying first makes sure a Free Memory measure of the Java Virtual Machine group is
 * subscribed. Then, for each batch, it subscribes each JVM-specific measure unless that measure or
 * one of its listed alternatives is already present, and triggers application server
 * auto-subscription when a detected server id is given. The result reports whether the per-batch
 * steps changed anything; the Free Memory addition alone does not count.
 */
package com.dynatrace.diagnostics.server.shared.application;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AutoSubscriberChangeSet implements ApplicationChangeSet{

	private static Logger logger = LoggerFactory.make();

	/**
	 * Batches in merge order; it starts with the constructor's batch and grows as other change
	 * sets merge in.
	 */
	private final Collection<AutoSubscriberChangeValues> changes;

	public AutoSubscriberChangeSet(AutoSubscriberChangeValues autoSubscriberChangeValues) {
		this.changes = new ArrayList<>();
		changes.add(autoSubscriberChangeValues);
	}


	public Collection<AutoSubscriberChangeValues> getChanges() {
		return changes;
	}

	@Override
	public ChangeSetType getChangeSetType() {
		return ChangeSetType.AutoSubscription;
	}

	@Override
	public ApplicationChangeSet mergeChangeSet(ApplicationChangeSet applicationChangeSet) {
		// Merging mutates and returns this instance; a null or differently typed argument leaves
		// it unchanged.
		if (applicationChangeSet != null && applicationChangeSet.getChangeSetType().equals(ChangeSetType.AutoSubscription)) {
			AutoSubscriberChangeSet changeSet = (AutoSubscriberChangeSet) applicationChangeSet;
			this.changes.addAll(changeSet.getChanges());
			return this;
		}
		return this;
	}


	@Override
	public boolean updateApplicationConfigWithChangeSet(ApplicationConfig currentConfig) {

		boolean changed = false;

		ProcessibleMeasureSubscription newMeasureSubs = currentConfig.getMeasureSubscription();

		// The Free Memory measure is added only when missing, and this addition does not set
		// changed.
		if (!hasFreeMemoryMeasure(newMeasureSubs)) {
			((MeasureSubscription) newMeasureSubs).addOrReplace(createFreeMemoryReference(), true);
		}

		for (AutoSubscriberChangeValues changeValues : changes) {
			for (Map.Entry<MeasureReference<?>, List<MeasureReference<?>>> entry : changeValues.getJvmSpecificSubscriptions().entrySet()) {
				MeasureReference<?> entryMapped = entry.getKey();
				// A key counts as subscribed if it or any measure in its value list is contained.
				// For example, key A with list [B, C] is skipped when only C is subscribed.
				boolean found = newMeasureSubs.contains(entryMapped);
				if (!found) {
					List<MeasureReference<?>> list = entry.getValue();
					for (MeasureReference<?> l : list) {
						if (newMeasureSubs.contains(l)) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					((MeasureSubscription) newMeasureSubs).addOrReplace(entryMapped, true);
					changed = true;
				}
			}
			// Server detection runs only when the batch carries a detected server id property; a
			// null property skips it.
			if(changeValues.getDetectedAppServerIdProperty()!=null){
				if (detectApplicationServer(currentConfig, changeValues, newMeasureSubs)) {
					changed = true;
				}
			}
		}


		return changed;
	}

	/**
	 * Builds a chartable Free Memory measure from the JVM metric group, displayed in megabytes.
	 * Its key id is set to Free Memory and its metric group key id is taken from that group.
	 */
	private MeasureReference<MeasureConfig> createFreeMemoryReference() {
			MetricGroupReferenceInterface jvmMeasures = MetricGroupFactory.instance().createJvmMetricGroup();
			MetricReferenceInterface publicFreeMemory = jvmMeasures.get("Free Memory");
			Measure m = new Measure(publicFreeMemory);
			m.setChartable(true);
			m.setDisplayUnit(Unit.megabytes);

			MeasureReference<MeasureConfig> measureRef = new MeasureReference(m);

			measureRef.setKeyId("Free Memory");
			measureRef.setMetricGroupKeyId(jvmMeasures.getKeyId());
			measureRef.syncParentKeyId();

		return measureRef;
	}

	private boolean hasFreeMemoryMeasure(ProcessibleMeasureSubscription measureSubscription) {
		for (Iterator iterator = measureSubscription.iterator(); iterator.hasNext();) {
			MeasureReferenceInterface mri = (MeasureReferenceInterface) iterator.next();
			String metricName = mri.getMetricKeyId();
			String metricGroupName = mri.getMetricGroupKeyId();
			// All three identifiers must match, so a Free Memory measure with another key id or
			// another group does not count.
			if ("Free Memory".equals(metricName) && "Free Memory".equals(mri.getKeyId()) && "Java Virtual Machine".equals(metricGroupName)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Performs the auto subscription for the detected application server, if required.
	 *
	 * @return true if an auto subscription was performed
	 */
	private boolean detectApplicationServer(ApplicationConfig config, AutoSubscriberChangeValues changeValues, ProcessibleMeasureSubscription measureSubscription) {
		try {
			// Non-numeric text lands in the catch below and is logged only at FINE level. An id of
			// zero is treated as no detected server.
			int appServerId = Integer.parseInt(changeValues.getDetectedAppServerIdProperty());
			if (appServerId != 0) {
				AgentGroupReference ref = changeValues.getAgentGroupReference();
				// Subscription happens only if the config says it is required and the agent group
				// is found in the config by key id. The config's own agent group object is passed
				// on, not the one carried by the change values.
				if (config.autoSubscriptionRequired(ref, appServerId)) {
					AgentGroupReference agentGroupFromConfig = config.getAgentGroup(ref.getKeyId());
					if (agentGroupFromConfig != null) {
						config.performAutoSubscription(agentGroupFromConfig, appServerId, measureSubscription);
						return true;
					}
				}
			}
		} catch (NumberFormatException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("error detecting Application Server: " + changeValues.getDetectedAppServerIdProperty());
			}
		}
		return false;
	}


	@Override
	public int weight() {
		// Weight counts merged batches, not individual measures.
		return changes.size();
	}
}
