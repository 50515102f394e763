/*
 * Turns agent connection events into availability measurements for connected agents. Subscriptions
 * whose measure uses the "Connected Agents" metric and this system's id are tracked in
 * matchingUmis. addMeasurements then records, for each tracked measure and each of its source
 * groups, 1 per connected agent in that group, or 0 when the group has none. If the event holds
 * nothing for this system, every static tracked measure gets 0. The private addMeasurement binds
 * the value to one agent's name, host and group before reporting it. Events of any other class are
 * ignored.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.events.AgentConnectionEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealtimeAvailabilityEventAnalyzer extends
		RealtimeAbstractCyclicEventAnalyzer {

	private MetricGroupReference metricGroupReference = null;

	/**
	 * Subscribed identifiers for the connected-agents metric. subscribeMeasure and
	 * unsubscribeMeasure change it, and addMeasurements reads it.
	 */
	private Set<UniqueMeasureIdentifier> matchingUmis=new HashSet<UniqueMeasureIdentifier>();
	
	/**
	 * Selects measures of the connected-agents metric belonging to one system. eval is false until
	 * setSystemId has been called.
	 */
	private static class ConnectedAgentMeasureMatcher implements Predicate<UniqueMeasureIdentifier> {
		private String systemId=null;
		private MetricReference connectedAgentMetricGroupReference=null;
		private Metric connectedAgentMetricGroup=null;
		
		public ConnectedAgentMeasureMatcher() {
			systemId=null;
			
			connectedAgentMetricGroupReference = 
					MetricGroupFactory.instance().createAvailabilityMetricGroup().get("Connected Agents");
			
			if(connectedAgentMetricGroupReference!=null) {
				
				connectedAgentMetricGroup=connectedAgentMetricGroupReference.getDataObjectReadOnly();
				
			}
		}

		@Override
		public boolean eval(UniqueMeasureIdentifier obj) {
			if(systemId==null) {
				return false;
			}

			// This is a reference comparison, so only the same Metric instance obtained from the
			// factory matches, not an equal copy.
			if(obj.getMeasureReference().getMeasure().getMetric()!=connectedAgentMetricGroup)
				return false;
			
			if(obj.getSystemId().equals(systemId))
				return true;

			return false;
		}

		public void setSystemId(String systemId) {
			this.systemId = systemId;
		}
		
		public String getSystemId() {
			return systemId;
		}
	}
	
	public RealtimeAvailabilityEventAnalyzer(
			Aggregator aggregator,
			TimeSeriesRecordProvider timeSeriesRecordProvider,
			SystemIdAware systemIdProvider, 
			MetricGroupReference metricGroup,
			IncidentRuleEngineInterface incidentRuleEngine,
			MeasureCenterInterface measureCenter) {

		// The analyzer id is the key id of the metric group passed in.
		super(aggregator, timeSeriesRecordProvider, systemIdProvider,
				metricGroup.getKeyId(), incidentRuleEngine, measureCenter);

		metricGroupReference = metricGroup;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected synchronized void addMeasurements(EventRecord eventRecord) {

		// Only this exact class is handled. Subclasses and other event types produce no
		// measurements.
		if (eventRecord.getClass() == AgentConnectionEventRecord.class) {

			AgentConnectionEventRecord event = (AgentConnectionEventRecord) eventRecord;

			// The event maps system id to a map from agent-group key id to the connected agents.
			// Only this system's entry is read.
			Map<String/* Agent Group */, Set<AgentRecord>> connectionsPerAgentGroup = (Map) event
					.getConnectionsPerAgentGroup().get(
							systemIdProvider.getSystemId()); //myself

			if (connectionsPerAgentGroup == null) { // no connected agents

				// for all measures, value of 0
				for (UniqueMeasureIdentifier umi : matchingUmis) {

					MeasureReference<?> measureReference = umi
							.getMeasureReference();

					// Dynamic measures are skipped because each one belongs to a single agent, and
					// with no agents connected there is none to bind it to.
					if (measureReference == null
							|| measureReference.getMeasure() == null
							|| measureReference.isDynamic()) {
						continue;
					}

					// no agent records, means measure 0
					addMeasurement(0d, measureReference, null, umi);
				}

				return;
			}

			// iterate over a copy of the matching measures

			List<UniqueMeasureIdentifier> clone=new ArrayList<UniqueMeasureIdentifier>(matchingUmis);
			
			for (UniqueMeasureIdentifier umi : clone) {
				
				MeasureReference<?> measureReference = umi
						.getMeasureReference();

				// for each agent pool
				
				Set<AgentGroupReference> sourceGroupIds = measureReference.getMeasure().getSourceGroupReferences();
				
				for (AgentGroupReference sourceGroupUuid : sourceGroupIds) {

					Set<AgentRecord> agentRecordsForAgentGroup = null;
					
					// ALL_AGENT_GROUPS stands for the union of every group's agents. For example,
					// groups A {x, y} and B {y, z} give {x, y, z}, because the set removes the
					// duplicate y.
					if (sourceGroupUuid.equals(ClientServerConstants.ALL_AGENT_GROUPS)) {
						//calculated alternative to the hash table below
						
						// TODO: this might be quite expensive, if we don't change the Set<> structure in Agent event to something searchable
						
						//iterate over all agent record sets and put them in a tmp set
						agentRecordsForAgentGroup = new HashSet<AgentRecord>();
						Collection<Set<AgentRecord>> allAgentRecordSets= connectionsPerAgentGroup.values();
						for(Set<AgentRecord> set : allAgentRecordSets ) {
							for(AgentRecord agentRecord : set) {
								agentRecordsForAgentGroup.add(agentRecord);
							}
						}
						
						
					} else {
						// A group key with no entry yields null, which falls through to the 0
						// branch below.
						agentRecordsForAgentGroup = connectionsPerAgentGroup
								.get(sourceGroupUuid.getKeyId());
					}

					// Each connected agent reports 1 on its own. For example, three agents in the
					// group give three measurements of 1, each bound to one agent.
					if (agentRecordsForAgentGroup != null && agentRecordsForAgentGroup.size() >0) {

						for (AgentRecord agentRecord : agentRecordsForAgentGroup) {
							addMeasurement(1d, measureReference, agentRecord);
						}
					} else {

						if (!measureReference.isDynamic()) {
							addMeasurement(0d, measureReference, null, umi);
						}

					}

				}// for source groups of the measure

			}// for all measure references

		}// if AgentConnectionEventRecord

	}// addMeasurements

	/**
	 * Clones the subscribed reference so that it can be bound to the agent's group, name and host
	 * without changing the subscription. The value is dropped if the source group does not match.
	 * A dynamic measure takes the value only when its agent and host match exactly. A static
	 * measure is passed on to the four-argument overload.
	 */
	private void addMeasurement(double value,
			MeasureReference<?> measureReference, AgentRecord agentRecord) {

		// TODO: this is a mess, clean it and all the agent group flow, possibly
		// store the reference to the original ref. in the event or in a tuple

		if (measureReference == null) {
			return;
		}

		MeasureReference<?> lookupMeasureReference = measureReference.clone();
		// Agents with no group count under ALL_AGENT_GROUPS, as they do in the API analyzer.
		AgentGroupReference sourceGroupId = ClientServerConstants.ALL_AGENT_GROUPS;
		if (agentRecord.getAgentGroup() != null) {
			sourceGroupId = agentRecord.getAgentGroup();
		}

		lookupMeasureReference.getMeasure().setFirstSourceGroupId(sourceGroupId);
		lookupMeasureReference.setAgentName(agentRecord.getName());
		lookupMeasureReference.setAgentHost(agentRecord.getHostName());

		if (measureReference.getMeasure() == null
				|| lookupMeasureReference.getMeasure() == null) {
			return;
		}

		if (!measureReference.getMeasure().matchesSourceGroup(
				lookupMeasureReference.getMeasure())) {
			return;
		} else {
			UniqueMeasureIdentifier localUmi = null;
			if (measureReference.isDynamic()) {

				if (measureReference
						.matchesAgentHostExact(lookupMeasureReference)) {
					localUmi = measureLookUpGet(measureReference);
					addMeasurement(value, measureReference, agentRecord, localUmi);
				}
				return;
			} else {
				addMeasurement(value, measureReference, agentRecord, localUmi);
				localUmi = measureLookUpGet(measureReference);
				addMeasurement(value, measureReference, agentRecord, localUmi);
				return;
			}
		}
	}

	@Override
	public MetricGroupReference getSupportedMetrics() {
		return metricGroupReference;
	}

	/**
	 * Accepts a measure only when its metric group key equals this analyzer's group key.
	 */
	@Override
	protected boolean isMeasureSupported(MeasureReference<?> measure) {
		// check if accepting event
		return metricGroupReference.getKeyId().equals(
				measure.getMetricGroupKeyId());
	}

	@Override
	public synchronized UniqueMeasureIdentifier subscribeMeasure(
			MeasureReference<?> measureReference) {

		// The identifier and the matcher both take their id from the same provider, so the system
		// test compares the id with itself and the choice rests on the metric.
		UniqueMeasureIdentifier umi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), measureReference);
		
		ConnectedAgentMeasureMatcher connectedAgentMeasureMatcher = 
				new ConnectedAgentMeasureMatcher();

		connectedAgentMeasureMatcher.setSystemId(systemIdProvider.getSystemId());
		
		if(connectedAgentMeasureMatcher.eval(umi)) {
			matchingUmis.add(umi);
		}
		
		// Every measure is subscribed through the superclass, whether or not it is tracked here.
		return super.subscribeMeasure(measureReference);
	}

	@Override
	public synchronized void unsubscribeMeasure(
			MeasureReference<?> measureReference, boolean remove) {

		UniqueMeasureIdentifier umi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), measureReference);
		
		ConnectedAgentMeasureMatcher connectedAgentMeasureMatcher = 
				new ConnectedAgentMeasureMatcher();

		connectedAgentMeasureMatcher.setSystemId(systemIdProvider.getSystemId());
		
		if(connectedAgentMeasureMatcher.eval(umi)) { 
			//matching uuid uri, unregister from set
			matchingUmis.remove(umi);
		}
		
		
		// remove dynamic (agent dependent) measures from match set
		
		List<UniqueMeasureIdentifier> clone=new ArrayList<UniqueMeasureIdentifier>(matchingUmis);
		
		for(UniqueMeasureIdentifier cloneUmi : clone) {
			
			if(cloneUmi==null) {
				continue;
			}
			
			MeasureReference<?> cloneMeasureReference=cloneUmi.getMeasureReference();
			
			if((cloneMeasureReference!=null)&&cloneMeasureReference.isDynamic()) {
				
				// compare measure
				if((measureReference.getKeyId().equals(cloneMeasureReference.getParentKeyId())) &&
						(measureReference.getMetricKeyId().equals(cloneMeasureReference.getMetricKeyId())) &&
						(measureReference.getMetricGroupKeyId().equals(cloneMeasureReference.getMetricGroupKeyId()))) {
					matchingUmis.remove(cloneUmi);
				}//if compare
				
			}//if dynamic
			
			
		}//for
		
		// The superclass unsubscribes only after the local set has been pruned.
		super.unsubscribeMeasure(measureReference, remove);

	}// unsubscribe measure

	@Override
	public synchronized void unsubscribeMeasures(boolean remove) {
		super.unsubscribeMeasures(remove);

	}

}// availability analyzer
