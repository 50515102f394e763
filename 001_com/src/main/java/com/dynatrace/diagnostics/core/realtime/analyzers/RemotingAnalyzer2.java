/*
 * Measures remoting calls inside PurePaths. For each root path, analyzeExecPathStart clears a set
 * of first-occurrence measure identifiers, and then every node carrying a remoting attachment, a
 * meta method and a tag agent is analyzed. The query measure is keyed either by the remote class
 * and method from the attachment or by the node's own method, and it is looked up against the
 * subscribed measures. Each match is fed the node's total time for the "Time" metric or 1 for the
 * "Count" metric, and dynamic templates create or reuse per-path dynamic measures.
 * getDefaultMeasuresForNodeInfo builds method measures from the attachment's remote names, falling
 * back to the node's class and method.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.core.datacenter.shared.RemotingNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.metadata.MetaMethod;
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

import org.apache.commons.lang3.exception.ExceptionUtils;

public class RemotingAnalyzer2 extends MeasureAnalyzerBase<MethodMeasure> {

	/** just-in-time UMIs set for current path */
	private final Set<UniqueMeasureIdentifierInterface> firstOccurrenceUmis = ReHashableFactory
			.createReHashSet(null);

	public RemotingAnalyzer2(MetricGroupContext c) {
		super(c, "Remoting", new MethodMeasure());

	}

	@Override
	public boolean analyzeExecPathStart(final ProcessibleRootExecPath execPath) {
		// The base class handles the path start first. The set is cleared afterwards so that
		// first-occurrence measures count at most once per PurePath, and a measure recorded in an
		// earlier path is not suppressed in this one.
		super.analyzeExecPathStart(execPath);

		firstOccurrenceUmis.clear();// reset just-in-time UMIs set

		return true;
	}

	@Override
	public void analyzeExecPathNode(final ProcessibleExecPathNode execPathNode) {
		final RemotingNodeAttachment nodeAttachment = execPathNode
				.getFirstNodeAttachment(RemotingNodeAttachment.TYPE);

		// Nodes without a remoting attachment, a meta method or a tag agent are skipped, since
		// analyzeRemotingNode reads the agent and the meta method without a null check.
		if (nodeAttachment == null) {
			return;
		}
		if (execPathNode.getMetaMethod() == null) {
			return;
		}
		if (execPathNode.getExecPath().getTagAgent() == null) {
			return;
		}

		analyzeRemotingNode(execPathNode);
	}

	/**
	 * analyzes a Remoting PurePath Node
	 * 
	 * @param en
	 */
	private void analyzeRemotingNode(final ProcessibleExecPathNode en) {
		// get all required information
		AgentRecord agent = en.getExecPath().getTagAgent();
		String agentName = agent.getName();
		String agentHost = agent.getHostName();
		String application = ApplicationNameBeautifier.getApplicationName(en.getExecPath());
		AgentGroupReference agentGroupID = ClientServerConstants.ALL_AGENT_GROUPS;
		if (agent.getAgentGroup() != null)
			agentGroupID = agent.getAgentGroup();

		double duration = en.getTotalTime();
		MetaMethod metaMethod = en.getMetaMethod();

		// Fetched again here; analyzeExecPathNode has already returned for a null attachment.
		final RemotingNodeAttachment node = en
				.getFirstNodeAttachment(RemotingNodeAttachment.TYPE);

		// The shared query reference and measure are overwritten for every node, so each lookup
		// reflects only the current node.
		queryMeasureReference.setAgentName(agentName);
		queryMeasureReference.setAgentHost(agentHost);
		queryMeasureReference.setApplication(application);
		
		// for wire protocol type 10 the measure is keyed by the remote class and method
		if (node != null && node.getWireProtocolType() == 10) {
			// If creating the remote meta method throws, a warning is logged and this node is
			// skipped.
			try {
				// The remote meta method is built for the agent's technology type from the
				// attachment's remote class and method names, and its class, method and argument
				// types replace the node's own.
				MetaMethod remotingAttachedMetaMethod = MetaMethod.createMetaMethod(TechnologyType
						.fromAgentTechType(agent.getTechnologyType()).getTechnologyType(), node.getRemoteClassName(),
						node.getRemoteMethodName());
	
				queryMeasure.setInternedClassName(remotingAttachedMetaMethod.getClassName());
				queryMeasure.setInternedMethodName(remotingAttachedMetaMethod.getName());
				queryMeasure.setArgumentTypes(remotingAttachedMetaMethod.getArgumentTypeStringsAsList());
			} catch (Exception e) {
				log.warning("unable to handle remoting attachment " + node.toString() + " - " + ExceptionUtils.getMessage(e));
				return;
			}
		} else {
			// For any other wire protocol type, the node's own meta method names the measure.
			queryMeasure.setInternedClassName(metaMethod.getClassName());
			queryMeasure.setInternedMethodName(metaMethod.getName());
			queryMeasure.setArgumentTypes(metaMethod.getArgumentTypeStringsAsList());
		}
		

		queryMeasure.setFirstSourceGroupIdUnSynced(agentGroupID);
		queryMeasure.setFirstSourceApplicationUnSynced(application);

		// The query must be fully filled before this lookup, since it decides which candidates are
		// returned.
		List<UniqueMeasureIdentifierInterface> currentList = measureLookUpValues(queryMeasureReference);

		for (int i = 0, innerCount = currentList.size(); i < innerCount; i++) {
			final UniqueMeasureIdentifierInterface umitmp = currentList.get(i);
			if (umitmp == null || umitmp.getMeasureReference() == null
					|| umitmp.getMeasureReference().getMeasure() == null) {
				continue;
			}

			final MeasureReferenceInterface<MeasureConfig> referenceOfCurrentUmi = (MeasureReferenceInterface<MeasureConfig>) umitmp.getMeasureReference();
			final boolean isDynamicMeasurement = referenceOfCurrentUmi.isDynamic();

			// resolve the dynamic properties of the measure against the current path
			setDynamicProperties(referenceOfCurrentUmi, this.queryMeasureReference, agentName, agentGroupID, agentHost,
					application);

			// Measures whose configuration does not fit the query measure, as judged by
			// skipByConfigMismatch, get no value.
			if (this.skipByConfigMismatch(isDynamicMeasurement, referenceOfCurrentUmi, this.queryMeasure)) {
				continue;
			}

			if (isDynamicMeasurement) {
				// An existing dynamic measure gets the node's duration only when its resolved
				// properties exactly match the query reference.
				if (referenceOfCurrentUmi.matchesExact(this.queryMeasureReference, false)) {
					processMeasure(umitmp, duration);
				}
			} else {
				if (referenceOfCurrentUmi.isDynamicConfig()) {
					// The template's ids are copied into queryUmi so the subscription checks look
					// for a dynamic measure derived from this template.
					final String newDynamicKey = referenceOfCurrentUmi.getKeyId();
					queryUmi.getMeasureReference().setKeyId(newDynamicKey);
					queryUmi.getMeasureReference().setParentKeyId(referenceOfCurrentUmi.getParentKeyId());
					queryUmi.getMeasureReference().setMetricKeyId(referenceOfCurrentUmi.getMetricKeyId());
					queryUmi.getMeasureReference().setMetricGroupKeyId(referenceOfCurrentUmi.getMetricGroupKeyId());

					if (!isDynamicMeasureSubscribed(queryUmi.getMeasureReference())) {
						// look up an already subscribed dynamic measure in the measure center
						final UniqueMeasureIdentifierInterface umiPossibleDynamic = this.measureCenter
								.isDynamicMeasureSubscribed(queryUmi);

						// Nothing is subscribed anywhere, so the template is cloned and linked as
						// parent. The clone is given the template key, resolved for this node's
						// agent, host, application and group, and subscribed, then fed if it
						// matches the query.
						if (umiPossibleDynamic == null) {

							final MeasureReferenceInterface<MeasureConfig> newDynamicMeasureReference = referenceOfCurrentUmi
									.cloneForNewDynamicMeasure();
							newDynamicMeasureReference.setParentRef(referenceOfCurrentUmi);
							newDynamicMeasureReference.setKeyId(newDynamicKey);
							setDynamicProperties(referenceOfCurrentUmi, newDynamicMeasureReference, agentName,
									agentGroupID, agentHost, application);
							newDynamicMeasureReference.getMeasure().setFirstSourceGroupIdUnSynced(agentGroupID);

							final UniqueMeasureIdentifierInterface newUmi = subscribeMeasure(
									newDynamicMeasureReference, true);
							if (newDynamicMeasureReference.matches(this.queryMeasureReference, false)) {
								processMeasure(newUmi, duration);
							}
						} else {
							// A dynamic measure already present in the measure center is
							// subscribed here and fed if it matches.
							subscribeMeasure(umiPossibleDynamic);
							if (umiPossibleDynamic.getMeasureReference().matches(this.queryMeasureReference, false)) {
								processMeasure(umiPossibleDynamic, duration);
							}
						}
					}
				}
				// The non-dynamic measure always gets the value, so a template and its dynamic
				// child record the same node.
				processMeasure(umitmp, duration);
			}
		}
	}

	/**
	 * actually processes and creates measurements
	 * 
	 * @param umi
	 * @param execPathNodeDuration
	 */
	private void processMeasure(UniqueMeasureIdentifierInterface umi, double execPathNodeDuration) {
		// The cast requires a MethodMeasure; a null measure is ignored.
		MethodMeasure measure = (MethodMeasure) umi.getMeasureReference().getMeasure();

		if (measure == null) {
			return;
		}

		boolean firstOccurence = false;
		// A first-occurrence measure already registered for this path returns early, so only its
		// first matching node in the path counts.
		if (measure.getUsedMethod() == Measure.UsedMethod.firstOccurrence) {
			// check for first occurrence purepath of currently observed
			// measurement
			firstOccurence = true;
			if (firstOccurrenceUmis.contains(umi)) {
				return; // measure not needed.
			}
		}

		// A "Time" metric records the node's total time, e.g. 42 adds 42. A negative total time
		// falls through and, since the key is not "Count", records nothing. Metrics with any other
		// key also record nothing.
		if (execPathNodeDuration >= 0 && "Time".equals(measure.getMetricReference().getKeyId())) {
			// ------------add time
			// measurements-----------------------------------------
			addMeasure(umi, execPathNodeDuration, firstOccurence);
			return;
		}

		// A "Count" metric adds 1 per matching node, whatever the duration.
		if ("Count".equals(measure.getMetricReference().getKeyId())) {

			// ----------------add count measurement---------------------------------------
			addMeasure(umi, 1d, firstOccurence);
			return;
		}
	}

	private void addMeasure(UniqueMeasureIdentifierInterface umi, double mValue, boolean firstOccurrence) {
		this.addPathMeasurement(umi, mValue);
		// Registration follows the measurement, so the next matching node in the same path hits
		// the early return in processMeasure.
		if (firstOccurrence) {
			firstOccurrenceUmis.add(umi); // register the occurrence
		}
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {
		// A node is analyzable exactly when it has a remoting attachment.
		if (nodeInfo.getNodeAttachmentByClass(RemotingNodeAttachment.class) == null) {
			return false;
		}
		return true;
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nodeInfo,
			boolean convertAll) {
		// With convertAll set, nodes without a remoting attachment give null.
		if (convertAll && !canAnalyzeNodeInfo(nodeInfo)) {
			return null;
		}

		final RemotingNodeAttachment remoteNodeAttachment = nodeInfo
				.getNodeAttachmentByClass(RemotingNodeAttachment.class);
		assert remoteNodeAttachment != null;

		final MethodNameInfo nodeMethodNameInfo = parseMethodNameString(nodeInfo.getMethodName());

		final Collection<MeasureReferenceInterface<?>> defaultMeasureList = new ArrayList<MeasureReferenceInterface<?>>(
				0);

		for (MetricReferenceInterface pmi : metricGroupReference.values()) {
			final MetricReferenceInterface metricInterface = pmi;
			// The node's own argument types are copied afresh for each metric, because the list
			// may be cleared and replaced below.
			final String[] methodArguments = nodeMethodNameInfo.getArgumentTypes();
			final List<String> argumentList = new ArrayList<String>();

			if (methodArguments != null) {
				for (String argument : methodArguments) {
					argumentList.add(argument);
				}
			}

			MethodMeasure measure = null;

			boolean canUseDefaultMeasure = false;

			final MethodNameInfo remoteMethodNameInfo = parseMethodNameString(remoteNodeAttachment.getRemoteMethodName());

			String remoteClassName = remoteNodeAttachment.getRemoteClassName();
			if (remoteClassName == null) {
				remoteClassName = nodeInfo.getClassName();
				canUseDefaultMeasure = true;
			}

			String remoteMethodName = remoteNodeAttachment.getRemoteMethodName();
			if (remoteMethodName == null) {
				remoteMethodName = nodeMethodNameInfo.getMethodName();
				canUseDefaultMeasure = true;
			}

			// When both remote names are present, the measure uses the remote class, the parsed
			// remote method name and the remote argument types. If either is missing the sources
			// are mixed, e.g. a missing class gives the node's class with the unparsed remote
			// method string and the node's argument types.
			if (!canUseDefaultMeasure) {
				argumentList.clear();
				if (remoteMethodNameInfo.getArgumentTypes() != null) {
					for (String argument : remoteMethodNameInfo.getArgumentTypes()) {
						argumentList.add(argument);
					}
				}

				measure = new MethodMeasure(metricInterface, remoteClassName, remoteMethodNameInfo.getMethodName(),
						argumentList);

			} else {
				measure = new MethodMeasure(metricInterface, remoteClassName, remoteMethodName, argumentList);
			}
			assert measure != null;

			// Each default measure carries the node's agent technology type.
			measure.setAgentTechnology(nodeInfo.getAgentTechnologyType());
			defaultMeasureList.add(new MeasureReference(measure));
		}

		return defaultMeasureList;
	}

}
