/*
 * Matches one path-based measure template against the measures an analyzer already knows, for one
 * agent at a time. Each call writes the agent's name, host, group and system profile into the
 * shared template and its reference, asks the analyzer for candidate identifiers, and reports each
 * accepted candidate to the listener. For a non-dynamic candidate with a dynamic configuration, it
 * may also clone, subscribe and report a new dynamic measure. The template, reference and unique
 * identifier are built once in the constructor and overwritten by each call, so the values from
 * the previous agent do not survive.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.PathBasedMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.common.SystemIdAware;

import java.util.List;

public class MeasureMatcher2<T extends PathBasedMeasure<MeasureConfig>> {
	public interface MatchListener {
		/**
		 * If the measure match, <code>match</code> will be invoked.
		 * 
		 * @param measure the matching measure
		 */
		public void match (UniqueMeasureIdentifierInterface measure);
	}
	
	private final RealtimeAbstractAnalyzer analyzer;
	private final T measure;
	private final MeasureReference<MeasureConfig> measureReference;
	private final UniqueMeasureIdentifier uniqueIdentifier;
	
	public MeasureMatcher2 (T measure, SystemIdAware systemIdProvider, RealtimeAbstractAnalyzer analyzer) {
		this.analyzer = analyzer;
		this.measure = measure;
		measureReference = new MeasureReference<MeasureConfig>(measure);
		// The identifier wraps the same reference object that matchAgentMeasures later mutates,
		// and takes its system id from the provider once.
		uniqueIdentifier = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), measureReference); 
	}
	
	public void matchAgentMeasures (AgentRecord agentRecord, String systemProfile, MeasureMatcher2.MatchListener listener) {
		String agentName = agentRecord.getName();
		String agentHost = agentRecord.getHostName();
		
		// Agents without a group are matched as belonging to all agent groups.
		AgentGroupReference agentGroup = ClientServerConstants.ALL_AGENT_GROUPS;
		if (agentRecord.getAgentGroup() != null) {
			agentGroup = agentRecord.getAgentGroup();
		}
		
		// These fields must be set before lookUpValues, since the lookup receives this same
		// reference.
		measure.setFirstSourceGroupIdUnSynced(agentGroup);
		measure.setFirstSourceApplicationUnSynced(systemProfile);
		measureReference.setAgentName(agentName);
		measureReference.setAgentHost(agentHost);
		measureReference.setApplication(systemProfile);
		
		// lookup values
		List<UniqueMeasureIdentifierInterface> lookUpValues = lookUpValues(measureReference);

		int lookUpValueCount = lookUpValues.size();
		for (int i = 0; i < lookUpValueCount; i++) {
			UniqueMeasureIdentifierInterface subscribeM = lookUpValues.get(i);
			if (subscribeM == null || subscribeM.getMeasureReference() == null || subscribeM.getMeasureReference().getMeasure() == null) {
				continue;
			}

			MeasureReferenceInterface<?> m = subscribeM.getMeasureReference();

			// Requires the exact same runtime class; candidates of a subclass are skipped.
			if (subscribeM.getMeasureReference().getMeasure().getClass() != measure.getClass()) {
				continue;
			}

			boolean isDynamic = m.isDynamic();

			if (analyzer.skipByConfigMismatch(isDynamic, m, measure)) {
                continue;
            }

			RealtimeAbstractAnalyzer.setDynamicProperties(m, measureReference,
					agentName, agentGroup,
					agentHost, systemProfile);

			if (isDynamic) {
				// Dynamic candidates are reported only on an exact match and never spawn a new
				// measure.
				if (!m.matchesExact(measureReference, false)) {
					continue;
				}
				
				// listener callback
				listener.match(subscribeM);
			} else {
				if (m.isDynamicConfig()) {
					// find dynamic measure
					String dynamicMeasureKeyId = m.getKeyId();
					
					// The shared identifier's reference is reused as a probe, carrying the
					// candidate's key, parent, metric, group ids and tags.
					uniqueIdentifier.getMeasureReference().setKeyId(dynamicMeasureKeyId);
					uniqueIdentifier.getMeasureReference().setParentKeyId(m.getParentKeyId());
					uniqueIdentifier.getMeasureReference().setMetricKeyId(m.getMetricKeyId());
					uniqueIdentifier.getMeasureReference().setMetricGroupKeyId(m.getMetricGroupKeyId());
					uniqueIdentifier.getMeasureReference().setTags(m.getTags());
					// A new dynamic measure is created when the analyzer's lookup cache is
					// disabled or the probe is not yet subscribed there.
					if (analyzer.isAnalyzerMeasureLookupCacheDisabled() || !analyzer.isDynamicMeasureSubscribed(uniqueIdentifier.getMeasureReference())) {
						// The measure center is asked separately; when it has no subscription for
						// the probe, the subscription is forced.
						boolean forceSubscribe = !isSubscribed(uniqueIdentifier);
						
						MeasureReferenceInterface<?> newDynamicMeasureTemplate = m.cloneForNewDynamicMeasure();
						newDynamicMeasureTemplate.setKeyId(dynamicMeasureKeyId);
						
						RealtimeAbstractAnalyzer.setDynamicProperties(m,
								newDynamicMeasureTemplate,
								agentName, agentGroup,
								agentHost, systemProfile);
			
						newDynamicMeasureTemplate.getMeasure().setFirstSourceGroupIdUnSynced(agentGroup);
			
						UniqueMeasureIdentifierInterface newDynamicMeasure = subscribe(newDynamicMeasureTemplate, forceSubscribe);
			
						// The new dynamic measure is reported only when its clone matches the
						// agent-specific template.
						if (newDynamicMeasureTemplate.matches(measureReference, false)) {
							// listener callback
							listener.match(newDynamicMeasure);
						}
					}
				} 
	
				// Every non-dynamic candidate is reported, even after the dynamic branch above, so
				// one candidate can cause two listener calls.
				listener.match(subscribeM);
			}
		}
	}
	
	public T getMeasure2() {
		return measure;
	}
	
	public MeasureReferenceInterface<MeasureConfig> getMeasureReference() {
		return measureReference;
	}

	/**
	 * Protected hooks so subclasses can replace the analyzer lookup, the subscription check and
	 * the subscribe call.
	 */
	protected List<UniqueMeasureIdentifierInterface> lookUpValues (MeasureReferenceInterface<MeasureConfig> measureReference) {
		return analyzer.measureLookUpValues(measureReference);
	}
	
	protected boolean isSubscribed (UniqueMeasureIdentifier uniqueIdentifier) {
		return analyzer.measureCenter.isDynamicMeasureSubscribed(uniqueIdentifier) != null;
	}
	
	protected UniqueMeasureIdentifierInterface subscribe (MeasureReferenceInterface<?> newDynamicMeasureTemplate, boolean forceSubscribe) {
		return analyzer.subscribeMeasure(newDynamicMeasureTemplate, forceSubscribe);
	}
}
