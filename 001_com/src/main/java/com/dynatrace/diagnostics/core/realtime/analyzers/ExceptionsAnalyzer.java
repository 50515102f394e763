package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionUtils;
import com.dynatrace.diagnostics.core.datacenter.shared.MongoDBNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.ExceptionRuleChecker;
import com.dynatrace.diagnostics.core.realtime.measures.ExceptionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ExceptionMeasure.ExceptionType;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionNodeAttachmentInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentNodeAttachmentInterface;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExceptionsAnalyzer extends MeasureAnalyzerBase<ExceptionMeasure> {
	private static final String NOT_FOUND_PREFIX = "[NotFoundException()";
	private static final String CASSANDRA_THRIFT_PACKAGE = "org.apache.cassandra"
			+ ".thrift.";
	private static final String RETRY_REQUEST_EXCEPTION = "org.mortbay.jetty.RetryRequest";

	private ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> callStack;

	/**
	 * Semicolon-separated rule list for ExceptionRuleChecker, used when the system property is not
	 * set.
	 */
	private static final String DEFAULT_EXCLUDED_EXCEPTIONS = "ClientAbortException;"
			+ "java.net.SocketException@Broken pipe;System.Threading.ThreadAbortException;"
			+ RETRY_REQUEST_EXCEPTION;

	/**
	 * Rules are read from the system property once, at class load. Changing the property later has
	 * no effect.
	 */
	private static final ExceptionRuleChecker entryPointExclusions = new ExceptionRuleChecker(
			System.getProperty(
					"com.dynatrace.diagnostics.errordetection.exceptionsToExcludeFromEntryPointErrorDetection",
					DEFAULT_EXCLUDED_EXCEPTIONS));
	private static final ExceptionRuleChecker interTierExclusions = new ExceptionRuleChecker(
			System.getProperty(
					"com.dynatrace.diagnostics.errordetection.exceptionsToExcludeFromInterTierErrorDetection",
					RETRY_REQUEST_EXCEPTION));

	public ExceptionsAnalyzer(CallStackContext callStackContext) {
		super(callStackContext, "Exceptions", new ExceptionMeasure());
		callStack = callStackContext.getCallStack();
	}

	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath execPathRoot) {
		// Entry exceptions are counted once per path, without throwable class or message.
		if (execPathRoot.hasPurePathEntryThrownException()) {
			ProcessibleExecPath execPath = execPathRoot.getEntryPath();
			if ((execPath.getTagAgent() != null)
					&& !entryPointExclusions.checkNode(execPath.getFirstNode())) {
				reportException(ExceptionType.entry_exception, null, null,
						execPathRoot.getEntryPath().getFirstNode(),
						execPath.getTagAgent(), false, 1);
			}
		}
		return true;
	}

	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode node) {
		// reportException dereferences the agent, so paths without a tag agent are skipped before
		// any rule is checked.
		if (node.getExecPath().getTagAgent() == null) {
			return;
		}
		// On a link node the exception belongs to the node just before it, which returned across
		// the tier boundary. Link nodes are never analyzed further.
		if (node.isLinkNode()) {
			ProcessibleExecPathNode previous = callStack.getPreviousNode();
			if ((previous != null) && previous.hasReturnedByException()) {
				// Checked before the exclusion rules. The previous node is known to have returned
				// by exception here, which isCassandraNotFoundReturn asserts.
				if (isCassandraNotFoundReturn(previous)) {
					return;
				}
				if (!interTierExclusions.checkNode(previous)) {
					reportException(ExceptionType.intertier_exception, null,
							null, previous, previous.getExecPath()
									.getTagAgent(), false, 1);
				}
			}
			return;
		}
		// skip "virtual" nodes,
		// exceptions can only happen on a "real" method or aggregate node
		if ((node.getMetaMethod() == null) && !node.isAggregateNode()) {
			return;
		}
		ExceptionNodeAttachmentInterface ena = node
				.getFirstNodeAttachment(ExceptionNodeAttachmentInterface.TYPE);
		// An exception attachment takes precedence. The aggregate statement and connection checks
		// below are not reached once it is found.
		if (ena != null) {
			ProcessibleExecPathNode previous = callStack.getPreviousNode();
			// getting some required information to check rule triggering:
			// exception throwableClass
			String throwableClass = ExceptionUtils.formatThrowableClass(ena);
			// exception message
			String message = ExceptionUtils.formatMessage(ena);
			// exception count
			int exceptionCount = ena.getCount();
			// A node that returned by exception counts as one inter tier exception, without
			// throwable class or message, whatever the attachment count says.
			if (node.hasReturnedByException()) {
				if (!interTierExclusions.checkNode(node)) {
					reportException(ExceptionType.intertier_exception, null,
							null, node, node.getExecPath().getTagAgent(),
							false, 1);
				}
			} else if ((previous != null)
					&& !previous.hasReturnedByException()
					&& hasMongoDbAttachment(previous)) {
				reportException(ExceptionType.database_exception,
						throwableClass, message, previous, previous
								.getExecPath().getTagAgent(), true,
						exceptionCount);
			} else if (hasSqlOrConnectionPoolAttachment(node)) {
				reportException(ExceptionType.database_exception,
						throwableClass, message, node, node.getExecPath()
								.getTagAgent(), false, exceptionCount);
			} else {
				reportException(ExceptionType.captured_exception,
						throwableClass, message, node, node.getExecPath()
								.getTagAgent(), false, exceptionCount);
			}
			return;
		}
		DBStatementAggregateNodeAttachment dsa = node
				.getFirstNodeAttachment(DBStatementAggregateNodeAttachment.TYPE);
		if ((dsa != null) && dsa.hasExceptions()) {
			// Aggregated statement nodes report their accumulated exception count in one call.
			reportException(ExceptionType.database_exception, null, null, node,
					node.getExecPath().getTagAgent(), false, dsa.getExceptions());
			return;
		}

		DBConnectionAggregateNodeAttachment dba = node
				.getFirstNodeAttachment(DBConnectionAggregateNodeAttachment.TYPE);
		if ((dba != null) && dba.hasExceptions()) {
			reportException(ExceptionType.database_exception, null, null, node,
					node.getExecPath().getTagAgent(), false, dba.getExceptions());
			return;
		}
		// a node returning by exception can trigger an inter tier rule
		// trigger match exception type rule (database exception or inter tier
		// exception)
		if (node.hasReturnedByException()) {
			// A node at depth 0 with a SQL or connection pool attachment is reported twice, as a
			// database exception and as an inter tier exception. A Cassandra not-found return
			// skips both.
			if (hasSqlOrConnectionPoolAttachment(node)) {
				if (isCassandraNotFoundReturn(node)) {
					return;
				}
				reportException(ExceptionType.database_exception, null, null,
						node, node.getExecPath().getTagAgent(), false, 1);
			}
			// The Cassandra check is repeated because the SQL branch above may not have run.
			if (node.getDepth() == 0) {
				if (isCassandraNotFoundReturn(node)) {
					return;
				}
				if (!interTierExclusions.checkNode(node)) {
					reportException(ExceptionType.intertier_exception, null,
							null, node, node.getExecPath().getTagAgent(),
							false, 1);
				}
			}
		}
	}

	/**
	 * True when the node carries a MongoDB attachment.
	 */
	private boolean hasMongoDbAttachment(ProcessibleExecPathNode node) {
		if (node.getFirstNodeAttachment(MongoDBNodeAttachment.TYPE) != null) {
			return true;
		}
		return false;
	}

	/**
	 * True when the node has a SQL-equivalent or connection pool attachment, which classifies its
	 * exceptions as database exceptions.
	 */
	private static boolean hasSqlOrConnectionPoolAttachment(
			ProcessibleExecPathNode node) {
		if (node
				.getFirstNodeAttachment(SqlEquivalentNodeAttachmentInterface.TYPE) != null
				|| node.getFirstNodeAttachment(ConnectionPoolNodeAttachment.TYPE) != null) {
			return true;
		}
		return false;
	}

	// a Cassandra thrift call that returned a NotFoundException is not reported
	private static boolean isCassandraNotFoundReturn(
			ProcessibleExecPathNode node) {
		// Callers must check hasReturnedByException first.
		assert node.hasReturnedByException();

		MetaMethod mm = node.getMetaMethod();
		if (mm == null || !mm.getClassName().startsWith(CASSANDRA_THRIFT_PACKAGE)) {
			return false;
		}

		Object retValue = node.getReturnValue();
		// Only String return values are inspected. Any other return type is reported normally.
		return retValue instanceof String
				&& retValue.toString().startsWith(NOT_FOUND_PREFIX);
	}

	/**
	 * Resolves agent, agent group and application of the node and records the
	 * exception measure.
	 */
	private final void reportException(ExceptionMeasure.ExceptionType exceptionType,
			String throwableClass, String msg, ProcessibleExecPathNode node,
			AgentRecord agent,
			boolean cloneMeasure, double count) {

		String agentHostName = agent.getName();
		String agentHost = agent.getHostName();
		// Agents without a group fall back to all agent groups.
		AgentGroupReference agentGroup = ClientServerConstants.ALL_AGENT_GROUPS;
		if (agent.getAgentGroup() != null) {
			agentGroup = agent.getAgentGroup();
		}

		String application = ApplicationNameBeautifier
				.getApplicationName(node.getExecPath());

		recordExceptionMeasure(agentHostName, agentHost, application,
				exceptionType, throwableClass, msg, agentGroup, node,
				cloneMeasure, count);
	}

	private final void recordExceptionMeasure(String agentName,
			String agentHost, String application,
			ExceptionMeasure.ExceptionType exceptionType, String throwableClass, String msg,
			AgentGroupReference agentGroup, ProcessibleExecPathNode node,
			boolean cloneMeasure, double count) {
		// These query fields are overwritten on every report, null class and message included, so
		// nothing carries over from the previous exception.
		queryMeasureReference.setAgentName(agentName);
		queryMeasureReference.setAgentHost(agentHost);
		queryMeasureReference.setApplication(application);

		queryMeasure.setThrowableClass(throwableClass);
		queryMeasure.setMessage(msg);

		// --------------------------------
		// SPECIAL: Clobbers the quality of the query data
		// (the query should be no longer used for queries then)
		// --------------------------------
		queryMeasure.setFirstSourceGroupIdUnSynced(agentGroup);
		queryMeasure.setFirstSourceApplicationUnSynced(application);
		queryMeasure.setExceptionType(exceptionType);
		// --------------------------------
		// END OF SPECIAL
		// --------------------------------

		// traverse measure list
		List<UniqueMeasureIdentifierInterface> umis = measureLookUpValues(queryMeasureReference);

		for (int i = 0, n = umis.size(); i < n; i++) {
			UniqueMeasureIdentifierInterface umi = umis.get(i);

			// skip "invalid" measure
			if ((umi == null) || (umi.getMeasureReference() == null)
					|| (umi.getMeasureReference().getMeasure() == null)) {
				continue;
			}

			MeasureReferenceInterface measure = umi.getMeasureReference();
			boolean dynamic = measure.isDynamic();
			setDynamicProperties(measure, queryMeasureReference, agentName,
					agentGroup, agentHost, application);

			// if configuration does not match the query, skip it
			if (skipByConfigMismatch(dynamic, measure, queryMeasure)) {
				continue;
			}

			// use query (search for actual monitors)
			if (dynamic) {
				// direct reference match?
				if (measure.matchesExact(queryMeasureReference, false)) {
					applyExceptionToMeasure(umi, node, throwableClass, msg, cloneMeasure, count);
					continue;
				}

				// go on with next measure instance
				continue;
			}

			// not dynamic, lookup dyn parent id if needed:
			// a monitor that is configured dynamic on its own
			if (measure.isDynamicConfig()) {

				// get the parent key id!
				String parentKeyId = measure.getKeyId();

				// prepare dummy parent umi: sys&ref
				queryUmi.getMeasureReference().setKeyId(parentKeyId);
				queryUmi.getMeasureReference().setParentKeyId(
						measure.getParentKeyId());
				queryUmi.getMeasureReference().setMetricKeyId(
						measure.getMetricKeyId());
				queryUmi.getMeasureReference().setMetricGroupKeyId(
						measure.getMetricGroupKeyId());
				queryDynamicParentUmi.setMeasureReference(measure);

				// test: is there a monitor for dynamic query, already
				// instantiated?
				boolean match = isDynamicMeasureSubscribed(queryUmi
						.getMeasureReference());

				// Whatever happens with the twin here, the original measure is still recorded
				// after this block. A dynamically configured measure therefore gets the exception
				// as well as its twin.
				if (!match) {
					// parent subscribed, not in subscribed child measures
					// of parent

					// look for a measure twin in the measure center
					UniqueMeasureIdentifierInterface twin = measureCenter
							.isDynamicMeasureSubscribed(queryDynamicParentUmi,
									queryUmi);
					// The twin is cloned, subscribed and stays subscribed even when it does not
					// match the query below. In that case no data is recorded for it.
					if (twin == null) {
						// not found a twin, dynamic instantiation of measure:
						// need to clone original measure
						MeasureReferenceInterface twinMeasure = measure
								.cloneForNewDynamicMeasure();
						// set parent reference
						twinMeasure.setParentRef(measure);

						// set key id
						twinMeasure.setKeyId(parentKeyId);
						setDynamicProperties(measure, twinMeasure, agentName,
								agentGroup, agentHost, application);

						// set applicable agent group: clobbers the query
						// results
						twinMeasure.getMeasure().setFirstSourceGroupIdUnSynced(agentGroup);

						// subscribe/activate new twin measure object
						UniqueMeasureIdentifierInterface twinMeasureUMI = this
								.subscribeMeasure(twinMeasure, true);

						// now: check with original query if there is a match
						// here. only then, do the measure recording.
						// otherwise, measure will be subscribed, but no data
						// recorded
						if (twinMeasure.matches(queryMeasureReference, false)) {
							applyExceptionToMeasure(twinMeasureUMI, node,
									throwableClass, msg, cloneMeasure, count);
						}
					} else {
						// A twin already known to the measure center is subscribed for this
						// analyzer before matching.
						this.subscribeMeasure(twin);

						// the twin was found in measure center

						// now check if the query matches to the measure found
						if (twin.getMeasureReference().matches(
								queryMeasureReference, false)) {
							// apply the exception in case of a match
							applyExceptionToMeasure(twin, node, throwableClass,
									msg, cloneMeasure, count);
						}
					}
				}
			}

			// found and recording measure with given uniqueId... match!
			applyExceptionToMeasure(umi, node, throwableClass, msg, cloneMeasure, count);
		}
	}

	private void applyExceptionToMeasure(UniqueMeasureIdentifierInterface umi,
			ProcessibleExecPathNode node, String throwableClass, String msg,
			boolean cloneMeasure, double count) {
		// add measurement for PurePath, only if Metric = Count in order
		// to count the number of exceptions per PurePath
		if ("Count".equals(umi.getMeasureReference().getMetricKeyId())) {
			addPathMeasurement(umi, count);
		}

		// node-weaving role
		if (cloneMeasure) {
			UniqueMeasureIdentifierInterface umiExecPath = new UniqueMeasureIdentifier(
					umi.getSystemId(), ((MeasureReference) umi
							.getMeasureReference()).clone());
			((ExceptionMeasure) umiExecPath.getMeasureReference().getMeasure())
					.setMessage(msg);
			((ExceptionMeasure) umiExecPath.getMeasureReference().getMeasure())
					.setThrowableClass(throwableClass);

			// State is set on the node and propagated up the call stack.
			RealtimeAbstractAnalyzer.setErrorDetectionStateOnNode(
					umiExecPath, node);
			RealtimeAbstractAnalyzer.setErrorDetectionDeepStateOnCallStack(
					umiExecPath, callStack);
			return;
		}
		// default role
		RealtimeAbstractAnalyzer.setErrorDetectionStateOnNode(umi,
				node);
		RealtimeAbstractAnalyzer.setErrorDetectionDeepStateOnCallStack(
				umi, callStack);
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {
		return nodeInfo
				.getNodeAttachmentByClass(ExceptionNodeAttachmentInterface.class) != null;
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(
			NodeInfoInterface nodeInfo, boolean forcePathLink) {
		// With forcePathLink, node infos without an exception attachment yield null rather than an
		// empty list. Without it, measures are built for any node info.
		if (forcePathLink) {
			if (!canAnalyzeNodeInfo(nodeInfo)) {
				return null;
			}
		}
		List<MeasureReferenceInterface<?>> defaultMeasureReferences = new ArrayList<MeasureReferenceInterface<?>>(
				0);
		// One default measure per metric of the group, keyed by the node's special class name.
		for (MetricReferenceInterface metricRef : metricGroupReference.values()) {
			defaultMeasureReferences.add(new MeasureReference(
					new ExceptionMeasure(metricRef, nodeInfo
							.getSpecialClassName(), null)));
		}
		return defaultMeasureReferences;

	}

}
