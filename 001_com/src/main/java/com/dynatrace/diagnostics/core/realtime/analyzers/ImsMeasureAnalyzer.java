/*
 * Books IMS measures for execution path nodes that carry an IMS transaction attachment, an IMS
 * transaction execution attachment, or both. For each attachment present, analyzeNode reads the
 * system id, job name and subsystem from the tag agent's properties. It then fills the measure
 * returned by the matching MeasureMatcher2 and asks that matcher to match agent measures, passing
 * a listener. The listeners read currentNode and currentMeasureKey, which are set just before
 * matching and reset to null right after, so they only hold the node being processed during that
 * call. getDefaultMeasures builds measures from a node's info instead of a live node, one per
 * fitting metric in the group.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.measures.CicsTransactionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ImsApplicationMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ImsTransactionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.sdk.string.RegExSupport;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractZosTransactionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ImsTransactionExecutionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ImsTransactionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Captures all IMS transactions and applications, matches them against
 * IMS measures and books the values.
 */
public class ImsMeasureAnalyzer extends MeasureAnalyzer {

	/**
	 * Matchers for the two IMS measure kinds, each built around a new measure instance; the record
	 * methods set fields on the measure returned by getMeasure2 before every match.
	 */
	private final MeasureMatcher2<ImsTransactionMeasure> transactionMeasures;
	private final MeasureMatcher2<ImsApplicationMeasure> applicationMeasures;

	public ImsMeasureAnalyzer(TransactionGroupingAnalyzer groupingAnalyzer, SystemIdAware subSystem) {
		super(groupingAnalyzer);
		this.transactionMeasures = new MeasureMatcher2<ImsTransactionMeasure>(new ImsTransactionMeasure(), subSystem,
				groupingAnalyzer);
		this.applicationMeasures = new MeasureMatcher2<ImsApplicationMeasure>(new ImsApplicationMeasure(), subSystem,
				groupingAnalyzer);
	}

	/**
	 * Key of the node being matched, in the form systemId_jobName_name_imsName; it is non-null
	 * only while a record method is matching, and it is handed to the add methods as the value to
	 * book.
	 */
	String currentMeasureKey;

	/**
	 * Node being matched; the match callbacks read its total time and total CPU time, so it is set
	 * before matchAgentMeasures and reset to null afterwards.
	 */
	ProcessibleExecPathNode currentNode;

	@Override
	public void analyzeNode(ProcessibleExecPathNode node) {
		// there is IMS information stored in the node attachment
		if (!canAnalyzeNode(node)) {
			return;
		}

		ServerAgentRecord agentRecord = node.getExecPath().getTagAgent();

		// getAgentProperty turns a missing property into "<undefined>", so the key and measure
		// fields below are never built from null.
		String systemId = getAgentProperty(agentRecord, "mainframe.smfid");
		String jobName = getAgentProperty(agentRecord, "mainframe.jobname");
		String imsName = getAgentProperty(agentRecord, "mainframe.subsystem");

		ImsTransactionNodeAttachment transactionNodeAttachment = node
				.getFirstNodeAttachment(ImsTransactionNodeAttachment.TYPE);
		// A node may carry both attachments, and each one present is recorded on its own, so one
		// node can book both a transaction and an application measure.
		if (transactionNodeAttachment != null) {
			recordTransactionMeasure(agentRecord, transactionNodeAttachment.getTransactionId(),
					transactionNodeAttachment.getTransactionCallType(), systemId, jobName, imsName, node);
		}
		ImsTransactionExecutionNodeAttachment applicationNodeAttachment = node
				.getFirstNodeAttachment(ImsTransactionExecutionNodeAttachment.TYPE);
		if (applicationNodeAttachment != null) {
			recordApplicationMeasure(agentRecord, applicationNodeAttachment.getPsbName(), systemId, jobName, imsName,
					node);
		}
	}

	/**
	 * Returns the named property of the agent record. It returns "<undefined>" when the property
	 * is absent or when reading it throws, for example when the record has no properties. A
	 * failure is logged as a warning rather than propagated.
	 */
	private String getAgentProperty(AgentRecord agentRecord, String imsMfJobname) {
		try {
			String property = agentRecord.getProperties().getProperty(imsMfJobname);
			if (property == null) {
				return "<undefined>";
			}
			return property;
		} catch (Exception e) {
			logger.warning("Could not retrive " + imsMfJobname + " for agent record!");
			return "<undefined>";
		}

	}

	private final void recordTransactionMeasure(AgentRecord agentRecord, String imsTransaction,
			AbstractZosTransactionNodeAttachment.TransactionCallType transactionCallType, String systemId,
			String jobName, String imsName, ProcessibleExecPathNode node) {

		// Example: smfid SYSA, job IMSJOB, transaction TRX1 and subsystem IMS1 give the key
		// SYSA_IMSJOB_TRX1_IMS1.
		currentMeasureKey = systemId + "_" + jobName + "_" + imsTransaction + "_" + imsName;

		currentNode = node;

		// The matcher's measure is filled with this node's attributes so agent measures can be
		// compared against it; only transactions also set a call type.
		ImsTransactionMeasure measure = transactionMeasures.getMeasure2();
		measure.setTransactionName(imsTransaction);
		measure.setTransactionCallType(transactionCallType);
		measure.setJobName(jobName);
		measure.setImsName(imsName);

		String applicationName = ApplicationNameBeautifier.getApplicationName(node.getExecPath());

		// Each match is reported to transactionMatchListener, which relies on currentNode and
		// currentMeasureKey as set above.
		transactionMeasures.matchAgentMeasures(agentRecord, applicationName, transactionMatchListener);

		// Cleared so that no later callback books against a stale node or key.
		currentMeasureKey = null;
		currentNode = null;
	}

	/**
	 * Held in a field so one listener instance serves every node.
	 */
	private final MeasureMatcher2.MatchListener transactionMatchListener = new MeasureMatcher2.MatchListener() {
		public void match(UniqueMeasureIdentifierInterface measureInterface) {
			onTransactionMatch(measureInterface);
		}
	};

	private final void onTransactionMatch(UniqueMeasureIdentifierInterface measureInterface) {
		// A reference without a resolved measure books nothing.
		ImsTransactionMeasure measure = (ImsTransactionMeasure) measureInterface.getMeasureReference().getMeasure();
		if (measure == null) {
			return;
		}

		// Picks the node's elapsed time or CPU time, depending on the measure's group measurement.
		double groupMeasure = selectGroupValue(currentNode.getTotalTime(), currentNode.getTotalCPUTime(),
				measure.getGroupMeasurement());

		// Only measures of the IMS transaction metric are booked; other metrics matched through
		// this measure class are ignored.
		if ("Mainframe - IMS Transaction".equals(measure.getMetricReference().getKeyId())) {
			addTransactionValue(measure, measureInterface, currentNode, currentMeasureKey, groupMeasure, false);
		}
	}

	/**
	 * Books a count of 1 for the key at the node, with the group value attached. If the measure
	 * has a non-empty tagged regex, the key is replaced by the string RegExSupport returns for
	 * that regex. A null result books nothing.
	 */
	private void addTransactionValue(ImsTransactionMeasure measure,
			UniqueMeasureIdentifierInterface measureInterface, ProcessibleExecPathNode node, Object value,
			double groupMeasure, boolean callOnce) {

		Object foundValue = value;
		if (measure.getTaggedRegex() != null && !"".equals(measure.getTaggedRegex())) {
			String searchString = RegExSupport.getInstance().getFirstGroupForPattern(measure.getTaggedRegex(),
					foundValue.toString());
			if (searchString == null) {
				return;
			}

			foundValue = searchString;
		}
		bookMeasureAtNode(measureInterface, 1, groupMeasure, foundValue.toString(), node, callOnce);
	}

	/**
	 * Same flow as recordTransactionMeasure, but keyed by the PSB name instead of the transaction
	 * id and without a call type.
	 */
	private final void recordApplicationMeasure(AgentRecord agentRecord, String psbName, String systemId, String jobName,
			String imsName, ProcessibleExecPathNode node) {

		// Example: SYSA, IMSJOB, PSB PAYPSB and IMS1 give SYSA_IMSJOB_PAYPSB_IMS1.
		currentMeasureKey = systemId + "_" + jobName + "_" + psbName + "_" + imsName;
		currentNode = node;

		ImsApplicationMeasure measure = applicationMeasures.getMeasure2();
		measure.setPsbName(psbName);
		measure.setJobName(jobName);
		measure.setImsName(imsName);

		String applicationName = ApplicationNameBeautifier.getApplicationName(node.getExecPath());

		applicationMeasures.matchAgentMeasures(agentRecord, applicationName, applicationMatchListener);

		currentMeasureKey = null;
		currentNode = null;
	}

	// match listener
	private MeasureMatcher2.MatchListener applicationMatchListener = new MeasureMatcher2.MatchListener() {
		public void match(UniqueMeasureIdentifierInterface measureInterface) {
			onApplicationMatch(measureInterface);
		}
	};

	/**
	 * Mirrors onTransactionMatch; only measures of the IMS application metric are booked.
	 */
	private final void onApplicationMatch(UniqueMeasureIdentifierInterface measureInterface) {
		ImsApplicationMeasure measure = (ImsApplicationMeasure) measureInterface.getMeasureReference().getMeasure();
		if (measure == null) {
			return;
		}

		double groupMeasure = selectGroupValue(currentNode.getTotalTime(), currentNode.getTotalCPUTime(),
				measure.getGroupMeasurement());

		if ("Mainframe - IMS Application".equals(measure.getMetricReference().getKeyId())) {
			addApplicationValue(measure, measureInterface, currentNode, currentMeasureKey, groupMeasure, false);
		}
	}

	/**
	 * Same tagged-regex extraction and booking as addTransactionValue, applied to the application
	 * key.
	 */
	private void addApplicationValue(ImsApplicationMeasure measure, UniqueMeasureIdentifierInterface measureInterface,
			ProcessibleExecPathNode node, Object value, double groupMeasure, boolean callOnce) {

		Object foundValue = value;
		if (measure.getTaggedRegex() != null && !"".equals(measure.getTaggedRegex())) {
			String searchString = RegExSupport.getInstance().getFirstGroupForPattern(measure.getTaggedRegex(),
					foundValue.toString());
			if (searchString == null) {
				return;
			}

			foundValue = searchString;
		}
		bookMeasureAtNode(measureInterface, 1, groupMeasure, foundValue.toString(), node, callOnce);
	}

	/**
	 * Maps the group measurement setting to a node value: CpuTime gives the CPU time and Time the
	 * elapsed time. Any other constant leaves the result at NaN.
	 */
	private double selectGroupValue(double elapsedTime, double cpuTimeSeconds,
			CicsTransactionMeasure.CicsGroupMeasurement groupMeasurement2) {
		double result = Double.NaN;
		switch (groupMeasurement2) {
		case CpuTime:
			result = cpuTimeSeconds;
			break;
		case Time:
			result = elapsedTime;
			break;
		}
		return result;
	}

	/**
	 * Requires at least one IMS attachment and a tag agent, since analyzeNode reads that agent's
	 * properties.
	 */
	@Override
	public boolean canAnalyzeNode(ProcessibleExecPathNode node) {

		if ((node.getFirstNodeAttachment(ImsTransactionNodeAttachment.TYPE) == null)
				&& (node.getFirstNodeAttachment(ImsTransactionExecutionNodeAttachment.TYPE) == null)) {
			// there is no transaction information stored in the node
			// attachment
			return false;
		}

		if (node.getExecPath().getTagAgent() == null) {
			// there is no valid agent stored with the path
			return false;
		}

		return true;
	}

	/**
	 * Checks attachments only, since node info carries no tag agent to test.
	 */
	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfoInterface) {

		if ((nodeInfoInterface.getNodeAttachmentByClass(ImsTransactionNodeAttachment.class) == null)
				&& (nodeInfoInterface.getNodeAttachmentByClass(ImsTransactionExecutionNodeAttachment.class) == null)) {
			return false;
		}

		return true;
	}

	/**
	 * For each non-null metric in the group whose measure class is one of the two IMS measures,
	 * builds a measure from the node info's attachment and agent properties. Unlike analyzeNode, a
	 * missing property is simply not set instead of becoming "<undefined>", and no key is formed.
	 */
	@Override
	public Collection<? extends MeasureReferenceInterface<?>> getDefaultMeasures(NodeInfoInterface nodeInfoInterface,
			boolean forGroup, MetricGroupReferenceInterface metricsGroup) {
		List<MeasureReference<?>> defaultMeasures = new ArrayList<MeasureReference<?>>();

		// now build all measures for all available metrics
		for (MetricReferenceInterface<?> metricReferenceInterface : metricsGroup.values()) {
			if (metricReferenceInterface == null) {
				continue;
			}

			// now get the original metric
			MetricInterface metric = metricReferenceInterface.getDataObjectReadOnly();
			if (metric != null) {
				// A transaction measure is only produced when the node info has the transaction
				// attachment, even though canAnalyzeNodeInfo also passes with just the execution
				// attachment.
				if (metric.getMeasureClass() == ImsTransactionMeasure.class) {
					if (canAnalyzeNodeInfo(nodeInfoInterface)) {

						ImsTransactionNodeAttachment ata = nodeInfoInterface
								.getNodeAttachmentByClass(ImsTransactionNodeAttachment.class);
						if (ata != null) {
							// prepare a measure
							ImsTransactionMeasure measure = new ImsTransactionMeasure(
									(MetricReferenceInterface<ImsTransactionMeasure>) metricReferenceInterface,
									ata.getTransactionId());

							measure.setTransactionCallType(ata.getTransactionCallType());

							// set the agent properties
							if ((nodeInfoInterface.getAgentInfo().getProperties() != null)
									&& (nodeInfoInterface.getAgentInfo().getProperties()
											.getProperty("mainframe.jobname") != null)) {
								measure.setJobName(nodeInfoInterface.getAgentInfo().getProperties()
										.getProperty("mainframe.jobname"));
							}

							if ((nodeInfoInterface.getAgentInfo().getProperties() != null)
									&& (nodeInfoInterface.getAgentInfo().getProperties()
											.getProperty("mainframe.smfid") != null)) {
								measure.setSysId(nodeInfoInterface.getAgentInfo().getProperties()
										.getProperty("mainframe.smfid"));
							}
							if ((nodeInfoInterface.getAgentInfo().getProperties() != null)
									&& (nodeInfoInterface.getAgentInfo().getProperties()
											.getProperty("mainframe.subsystem") != null)) {
								measure.setImsName(nodeInfoInterface.getAgentInfo().getProperties()
										.getProperty("mainframe.subsystem"));
							}

							defaultMeasures.add(new MeasureReference<ImsTransactionMeasure>(measure));
						}
					}
				}

				if (metric.getMeasureClass() == ImsApplicationMeasure.class) {
					if (canAnalyzeNodeInfo(nodeInfoInterface)) {

						ImsTransactionExecutionNodeAttachment ata = nodeInfoInterface
								.getNodeAttachmentByClass(ImsTransactionExecutionNodeAttachment.class);
						// Produced only when the execution attachment is present, whether or not a
						// transaction attachment exists.
						if (ata != null) {
							// prepare a measure
							ImsApplicationMeasure measure = new ImsApplicationMeasure(
									(MetricReferenceInterface<ImsApplicationMeasure>) metricReferenceInterface,
									ata.getPsbName());

							// set the agent properties
							if ((nodeInfoInterface.getAgentInfo().getProperties() != null)
									&& (nodeInfoInterface.getAgentInfo().getProperties()
											.getProperty("mainframe.jobname") != null)) {
								measure.setJobName(nodeInfoInterface.getAgentInfo().getProperties()
										.getProperty("mainframe.jobname"));
							}

							if ((nodeInfoInterface.getAgentInfo().getProperties() != null)
									&& (nodeInfoInterface.getAgentInfo().getProperties()
											.getProperty("mainframe.smfid") != null)) {
								measure.setSysId(nodeInfoInterface.getAgentInfo().getProperties()
										.getProperty("mainframe.smfid"));
							}
							if ((nodeInfoInterface.getAgentInfo().getProperties() != null)
									&& (nodeInfoInterface.getAgentInfo().getProperties()
											.getProperty("mainframe.subsystem") != null)) {
								measure.setImsName(nodeInfoInterface.getAgentInfo().getProperties()
										.getProperty("mainframe.subsystem"));
							}

							defaultMeasures.add(new MeasureReference<ImsApplicationMeasure>(measure));
						}
					}

				}
			}
		}
		return defaultMeasures;
	}

}
