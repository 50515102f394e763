/*
 * Records Time and Count measurements per messaging destination for nodes that carry a messaging
 * attachment. analyzeExecPathNode collects the tag agent's name, host and group, plus the
 * application. matchMeasureReferences writes these into the shared query objects, looks up
 * matching subscribed identifiers and adds the node's values to them. A dynamic-config reference
 * may create and subscribe a per-instance clone first. firstOccurrenceIds is cleared at each path
 * start, so a first-occurrence measure gets at most one value per path.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.JmsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class MessagingMeasureAnalyzer2 extends MeasureAnalyzerBase<JmsMeasure> {
    
    /**
     * Holds the identifiers of first-occurrence measures already recorded in the current path. It
     * is filled by addPathMeasurementTracked and emptied by analyzeExecPathStart.
     */
    private final Set<UniqueMeasureIdentifierInterface> firstOccurrenceIds = ReHashableFactory.<UniqueMeasureIdentifierInterface>createReHashSet(null);

	public MessagingMeasureAnalyzer2(MetricGroupContext metricGroupContext) {
		super(metricGroupContext, "Messaging",
				new JmsMeasure());
	}

	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode pen) {
		MessagingNodeAttachment nodeAttachMessaging = pen
				.getFirstNodeAttachment(MessagingNodeAttachment.TYPE);
		if (nodeAttachMessaging == null)
			return;
        // Nodes whose path has no tag agent are skipped, because the agent name and host are
        // needed to build the lookup query.
        if (pen.getExecPath().getTagAgent() == null) {
            return;
        }
		AgentRecord ar = pen.getExecPath().getTagAgent();
		final String sourceAgentName = ar.getName();
        final String sourceHostName = ar.getHostName();
        // A missing agent group falls back to ALL_AGENT_GROUPS, so the query measure never gets a
        // null group.
        final AgentGroupReference firstSourceGroupIdUnSynced = ar.getAgentGroup() == null ? ClientServerConstants.ALL_AGENT_GROUPS : ar.getAgentGroup();
		// This value can be negative; addMeasureByMetricKey then skips Time but still adds Count.
		final double currTime = pen.getTotalTime();
        final String application = ApplicationNameBeautifier.getApplicationName(pen.getExecPath());

        matchMeasureReferences(sourceAgentName, sourceHostName, nodeAttachMessaging.getDestinationName(), firstSourceGroupIdUnSynced, currTime, application);
	}

	/**
	 * Retrieve subscribed Measures from the Measurecenter and check for a matching of agent and serviceName and config state
	 */
	private final void matchMeasureReferences(final String sourceAgentName, final String sourceHostName, final String destName, final AgentGroupReference firstSourceGroupIdUnsynced, final double currTime, final String application) {
        // update here this to have always a common part!
        queryMeasureReference.setAgentName(sourceAgentName);
        // queryMeasureReference and queryMeasure are shared fields overwritten for every node. All
        // of them must be set before measureLookUpValues reads them below.
        queryMeasureReference.setAgentHost(sourceHostName);
        queryMeasureReference.setApplication(application);
		// update the query measure
		queryMeasure.setDestinationName(destName);

		// update the query measure configuration received from agent
		queryMeasure.setFirstSourceGroupIdUnSynced(firstSourceGroupIdUnsynced);
		queryMeasure.setFirstSourceApplicationUnSynced(application);

		// get all measure references matching the source agent name and host
		List<UniqueMeasureIdentifierInterface> umiSearchResult = measureLookUpValues(queryMeasureReference);
		
		for (int i = 0, size = umiSearchResult.size(); i < size; i++) {
			UniqueMeasureIdentifierInterface umi = umiSearchResult.get(i);
			// Null results, and references without a measure, are ignored.
			if (umi == null) {
				continue;
			}
			if (umi.getMeasureReference() == null || umi.getMeasureReference().getMeasure() == null)
				continue;
			MeasureReferenceInterface mir = umi.getMeasureReference();
				
			boolean refIsDynamic = mir.isDynamic();
			setDynamicProperties(mir, queryMeasureReference, sourceAgentName, firstSourceGroupIdUnsynced, sourceHostName, application);
			
			if (skipByConfigMismatch(refIsDynamic, mir, queryMeasure))
				continue;
			// A dynamic reference is credited only on an exact match with the query. It always
			// continues, so it never reaches the instance-level add at the end of the loop.
			if (refIsDynamic) { // found a dynamic measure reference, add to measure
                if (mir.matchesExact(queryMeasureReference, false)) {
                	addMeasureByMetricKey(umi, currTime);
                }
                continue;
			}
			// if we get here, we found a instance measure reference

			if (mir.isDynamicConfig()) {
				// For a dynamic-config instance reference, queryUmi is loaded with this
				// reference's key, parent key, metric key and group key. It is then used to ask,
				// first locally and then through measureCenter, whether a per-instance measure
				// already exists.
				String interMeasureReferenceKey = mir.getKeyId();

				// we have found a dynamic config measure reference, check if
				// instance is already subscribed
				queryUmi.getMeasureReference().setKeyId(
						interMeasureReferenceKey);
				queryUmi.getMeasureReference().setParentKeyId(
						mir.getParentKeyId());
				// copy metricKeyId
				queryUmi.getMeasureReference().setMetricKeyId(
						mir.getMetricKeyId());
				queryUmi.getMeasureReference().setMetricGroupKeyId(
						mir.getMetricGroupKeyId());

				if (!isDynamicMeasureSubscribed(queryUmi.getMeasureReference())) {
					// register instance measure for the config only if the same
					// instance measure reference is not yet subscribed
					// generate new dynamic config measure reference
					UniqueMeasureIdentifierInterface tmpUmi = measureCenter.isDynamicMeasureSubscribed(queryUmi);
					// When measureCenter has no such measure, the reference is cloned with the
					// same key and mir as its parent. The clone gets the node's source properties
					// and group, and is subscribed. The current value is added only if the clone
					// matches the query.
					if (tmpUmi == null) {
						MeasureReferenceInterface tmpMir = mir.cloneForNewDynamicMeasure();
						tmpMir.setParentRef(mir);
						
						tmpMir.setKeyId(interMeasureReferenceKey);
						
						setDynamicProperties(mir, tmpMir, sourceAgentName, firstSourceGroupIdUnsynced, sourceHostName, application);
						
						tmpMir.getMeasure().setFirstSourceGroupIdUnSynced(firstSourceGroupIdUnsynced);

						tmpUmi = subscribeMeasure(tmpMir, true); // subscribe
																	// the
																	// realtime
																	// instance
																	// measure
																	// to umi
						
						if (tmpMir.matches(queryMeasureReference, false)) {
								addMeasureByMetricKey(tmpUmi, currTime);
						}
					} else {
						// When measureCenter already holds the instance, that existing identifier
						// is subscribed here instead of creating a new clone.
						subscribeMeasure(tmpUmi); // subscribe the measureReference without a key to umi
						
						if (tmpUmi.getMeasureReference().matches(queryMeasureReference, false)) {
							addMeasureByMetricKey(tmpUmi, currTime);
						}
					}
				}
			}
			// add the instance measure itself
			addMeasureByMetricKey(umi, currTime);
		}
	}

    /**
     * Only the Time metric (when currTime is at least 0) and the Count metric (value 1.0) receive
     * values; any other metric key is ignored. For a first-occurrence measure, an identifier
     * already in firstOccurrenceIds returns early. For example, two messaging nodes in one path
     * hitting the same first-occurrence Count add 1, not 2.
     */
    private void addMeasureByMetricKey(UniqueMeasureIdentifierInterface umi, double currTime) {
    	JmsMeasure measure = (JmsMeasure)umi.getMeasureReference().getMeasure();
    	if (measure == null)
    		return;
        boolean addTn = false;
        if (measure.getUsedMethod() == Measure.UsedMethod.firstOccurrence) {
            addTn = true;
            // check if already added
            if (firstOccurrenceIds.contains(umi)) {
                return;
            }
        }
        if (currTime >= 0 && "Time".equals(umi.getMeasureReference().getMetricKeyId())) {
            addPathMeasurementTracked(umi, currTime, addTn);
        } else if ("Count".equals(umi.getMeasureReference().getMetricKeyId())) {
            addPathMeasurementTracked(umi, 1.0d, addTn);
        }
    }

    /**
     * The identifier is remembered only after its value was added, and only when addTn is true.
     */
    private void addPathMeasurementTracked(UniqueMeasureIdentifierInterface umi, double currTime, boolean addTn) {
        addPathMeasurement(umi, currTime);
        if (addTn)
            firstOccurrenceIds.add(umi);
    }

	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath exec) {
		super.analyzeExecPathStart(exec);
        // Clearing after the base start handling limits first-occurrence tracking to a single root
        // path.
        firstOccurrenceIds.clear();
		return true;
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nii) {
		// we can only analyze nodes that have a messaging NodeAttachment
		if (nii.getNodeAttachmentByClass(MessagingNodeAttachment.class) == null) {
			// The only requirement for analysis is a messaging attachment on the node.
			return false;
		}
		
		return true;
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nii,
			boolean checkAnalyzable) {
		
		// Returns null, not an empty list, when the node cannot be analyzed.
		if (checkAnalyzable && !canAnalyzeNodeInfo(nii)) {
			return null;
		}
		
		MessagingNodeAttachment nodeAttachMessaging = nii.getNodeAttachmentByClass(MessagingNodeAttachment.class);
		
		List<MeasureReferenceInterface<?>> result = new ArrayList<MeasureReferenceInterface<?>>(0);

		// Creates one JmsMeasure per metric in the group, using the node's destination name. If
		// checkAnalyzable is false, the node must still carry a messaging attachment.
		for (final MetricReferenceInterface metricReference : metricGroupReference.values()) {				
			MeasureReference<JmsMeasure> measure = new MeasureReference<JmsMeasure>(new JmsMeasure(metricReference, nodeAttachMessaging.getDestinationName()));
			result.add(measure);
		}				
		
		return result;
	}

}
