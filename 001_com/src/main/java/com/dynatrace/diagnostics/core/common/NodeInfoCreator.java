/*
 * Builds a display record (node info) from one execution path node. It copies the node's timing,
 * error, thread, agent and argument data, and it computes percentages against the root path's
 * durations and an entry time relative to the root path's start. It then walks the node's
 * attachments to choose a special class name, method name, flags and replacement arguments. The
 * steps run in a fixed order because later steps read what earlier ones set: the attachment loop
 * checks the arguments copied first, the SQL and connection-pool fallback runs only when no
 * arguments remain, and the API and method-type checks come after both. All methods are static and
 * keep no state between calls.
 */
package com.dynatrace.diagnostics.core.common;

import com.dynatrace.diagnostics.core.analytics.LoggingSeverityHelper;
import com.dynatrace.diagnostics.core.datacenter.Messages;
import com.dynatrace.diagnostics.core.datacenter.shared.DomNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment.MobileEventType;
import com.dynatrace.diagnostics.core.datacenter.shared.EuInfoNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStreamingMediaNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStringNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuValueNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionUtils;
import com.dynatrace.diagnostics.core.datacenter.shared.HeapNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentZosUtils;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.core.datacenter.shared.ClientSideWebrequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionNodeAttachmentInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentNodeAttachmentInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;

import java.util.ArrayList;
import java.util.List;

public class NodeInfoCreator {

	/**
	 * Shortest entry point: the root path comes from the node's own exec path, and agent info
	 * comes from its tag agent, or from a placeholder when there is no tag agent.
	 */
	public static NodeInfoInterface createNodeInfo(ExecPathNodeInterface execPathNode, int level) {
		return createNodeInfo(execPathNode, null, level, null);
	}
	
	/**
	 * Always fills a fresh node info; a non-null rootExecPath is used instead of the root path
	 * reached through the node's exec path.
	 */
	public static NodeInfoInterface createNodeInfo(ExecPathNodeInterface execPathNode, AgentInfo agentInfo, int level, RootExecPathInterface rootExecPath) {
		return createNodeInfo(execPathNode, null, agentInfo, level, rootExecPath);
	}
	
	/**
	 * Fills nodeInfo in place, creating one when null, and returns it. When rootExecPath is null,
	 * execPathNode.getExecPath() must be non-null, because the root path is read from it before
	 * any null check.
	 */
	public static NodeInfoInterface createNodeInfo(ExecPathNodeInterface execPathNode, NodeInfoInterface nodeInfo, AgentInfo agentInfo, int level, RootExecPathInterface rootExecPath) {

		// The five total times are read once up front and stored as the total values, next to the
		// cached per-node values read further down.
		double totalTime = execPathNode.getTotalTime();
		double totalCpuTime = execPathNode.getTotalCPUTime();
		double totalSyncTime = execPathNode.getTotalSyncTime();
		double totalWaitTime = execPathNode.getTotalWaitTime();
		double totalSuspensionTime = execPathNode.getTotalSuspensionTime();

		if (nodeInfo == null) nodeInfo = new NodeInfo();
		nodeInfo.setExecPathNode(execPathNode);
		
		RootExecPathInterface rootPath;
		if (rootExecPath != null) {
			rootPath = rootExecPath;
		} else {
			rootPath = execPathNode.getExecPath().getRootPath();
		}
		if (execPathNode.getMetaMethod() != null)
			nodeInfo.setMetaMethod(execPathNode.getMetaMethod());
		nodeInfo.setEventType(execPathNode.getLastEventType());
		// Each percentage compares the node's own cached time with the matching root path
		// duration; calculatePercentage returns -1 when either value is not positive and caps the
		// result at 100.
		nodeInfo.setExecPct(calculatePercentage(rootPath.getExecDuration(), execPathNode.getCachedExeTime()));
		nodeInfo.setExecTimeCur(execPathNode.getCachedExeTime());
		nodeInfo.setTotalTimeCur(totalTime);
		nodeInfo.setPurePathStartDate(rootPath.getStartDate());
		nodeInfo.setErrorDetected(execPathNode.isErrorDetected());
		nodeInfo.setErrorFailingTransactionDetected(execPathNode.isErrorFailingTransactionDetected());
		nodeInfo.setErrorFailingUEMActionDetected(execPathNode.isErrorFailingUEMActionDetected());
		nodeInfo.setErrorMeasureReferences(execPathNode.getErrorMeasureReferences());

		nodeInfo.setExecCPUPct(calculatePercentage(rootPath.getCPUDuration(), execPathNode.getCachedExeCPUTime()));
		nodeInfo.setExecCPUTimeCur(execPathNode.getCachedExeCPUTime());
		nodeInfo.setTotalCPUTimeCur(totalCpuTime);

		nodeInfo.setSyncPct(calculatePercentage(rootPath.getSyncDuration(), execPathNode.getCachedSyncTime()));
		nodeInfo.setSyncTimeCur(execPathNode.getCachedSyncTime());
		nodeInfo.setTotalSyncTimeCur(totalSyncTime);

		// Relative entry time is -1 when it cannot be computed, and the absolute time is then left
		// unset; otherwise it is root start plus offset, e.g. start 5000 and offset 110 give 5110.
		double relativeEntryTime = calculateRelativeEntryTime(execPathNode.getEntryTime(), execPathNode, rootPath);
		nodeInfo.setRelativeEntryTime(relativeEntryTime);
		if(relativeEntryTime != -1) {
			nodeInfo.setAbsoluteEntryTime(rootPath.getStartDate() + relativeEntryTime);
		}
		nodeInfo.setEntryTime(execPathNode.getEntryTime());

		nodeInfo.setWaitPct(calculatePercentage(rootPath.getWaitDuration(), execPathNode.getCachedWaitTime()));
		nodeInfo.setWaitTimeCur(execPathNode.getCachedWaitTime());
		nodeInfo.setTotalWaitTimeCur(totalWaitTime);

		// Suspension uses getExecSuspensionTime instead of a cached value, unlike the other time
		// kinds.
		nodeInfo.setSuspensionPct(calculatePercentage(rootPath.getSuspensionDuration(), execPathNode.getExecSuspensionTime()));
		nodeInfo.setSuspensionTimeCur(execPathNode.getExecSuspensionTime());
		nodeInfo.setTotalSuspensionTimeCur(totalSuspensionTime);

		// Nodes without an exec path keep their thread name and id unset.
		if (execPathNode.getExecPath() != null) {
			nodeInfo.setThreadName(execPathNode.getExecPath().getThreadName());
			nodeInfo.setThreadId(execPathNode.getExecPath().getThreadId());
		}

		// Depth is shifted by the caller's level offset, e.g. depth 3 with level 2 gives 5.
		nodeInfo.setLevel(execPathNode.getDepth() + level);
		
		// The node's own arguments are copied first; several attachment cases below replace them
		// only when the node had none.
		nodeInfo.setArguments(execPathNode.getArguments(), ConfidentialStringType.MethodArgumentValue);
		nodeInfo.setReturnValue(execPathNode.getReturnValue());
		// -1 marks a node that has no capture bit set.
		nodeInfo.setCaptureBitSet(execPathNode.hasCaptureBitSet() ? execPathNode.getCaptureBitSet() : -1);
		nodeInfo.setApis(execPathNode.getSortedApiStrings());
		nodeInfo.setCustomExternalCall(execPathNode.isCustomExternalCall());
		
		// Precedence: an explicit agentInfo wins, then one created from the exec path's tag agent,
		// then a placeholder with unknown name and host and -1 ids.
		if (agentInfo != null) {
			nodeInfo.setAgentInfo(agentInfo);
		} else if (execPathNode.getExecPath() != null && execPathNode.getExecPath().getTagAgent() != null) {
			nodeInfo.setAgentInfo(execPathNode.getExecPath().getTagAgent().createAgentInfo());
		} else {
			agentInfo = new AgentInfo();
			agentInfo.setName("<unknown>");
			agentInfo.setHost("<unknown>");
			agentInfo.setAgentId(-1);
			agentInfo.setProcessId(-1);
			agentInfo.setAgentTechnology(0);
			nodeInfo.setAgentInfo(agentInfo);
		}
		
		nodeInfo.setEntryTagHopCount(execPathNode.getEntryTagHopCount());
		nodeInfo.setExitTagHopCount(execPathNode.getExitTagHopCount());

		// A new list is filled from the node's attachments; 3 is only the initial capacity.
		ArrayList<NodeAttachment> nodeAttachments = new ArrayList<NodeAttachment>(3);
		// The double cast through the raw List type lets the returned list be viewed as
		// NodeAttachment elements without a compile error; it is an unchecked cast.
		for (NodeAttachment nodeAttachment : (List<NodeAttachment>) (List) execPathNode.getAllNodeAttachments(AttachmentType.ANY)) {
			nodeAttachments.add(nodeAttachment);
		}
		nodeInfo.setNodeAttachments(nodeAttachments);

		// These three are only collected in the loop and used after it, because their effect
		// depends on whether any arguments remain once all attachments are seen.
		DBConnectionAggregateNodeAttachment dbConnectionAggregateNodeAttachment = null;
		SqlEquivalentNodeAttachmentInterface sqlEquivalentNodeAttachmentInterface = null;
		ConnectionPoolNodeAttachment connectionPoolNodeAttachment = null;

		// Check node attachments to determine the name and kind of the node
		for (NodeAttachment nodeAttachment: (List<NodeAttachment>) (List) execPathNode.getAllNodeAttachments(AttachmentType.ANY)) {
			// The byte id selects the handling, and each case casts the attachment to the type
			// that id is handled as.
			byte attachmentId = nodeAttachment.getId();
			// Read before the switch, so the heap case can shorten this local copy without
			// changing the class name held by nodeInfo.
			String className = nodeInfo.getClassName();
			switch (attachmentId) {
				case 16: {
					// Tests the node's own arguments, not nodeInfo's, so a replacement made by an
					// earlier attachment does not stop this one from replacing again.
					if (execPathNode.getArguments() == null || execPathNode.getArguments().length == 0) {
						WebRequestNodeAttachment webRequestNodeAttachment = (WebRequestNodeAttachment)nodeAttachment;
						nodeInfo.setArguments(new Object[] { webRequestNodeAttachment.getUri() }, ConfidentialStringType.ServletURI);
					}
					break;
				}
				case 17: {
					if (execPathNode.getArguments() == null || execPathNode.getArguments().length == 0) {
						WebRequestNodeAttachment webRequestNodeAttachment = (WebRequestNodeAttachment)nodeAttachment;
						nodeInfo.setArguments(new Object[] { webRequestNodeAttachment.getUri() }, ConfidentialStringType.ASPNetURI);
					}
					break;
				}
				case 38: {
					if (execPathNode.getArguments() == null || execPathNode.getArguments().length == 0) {
						ClientSideWebrequestNodeAttachment clientSideWebrequestNodeAttachment = (ClientSideWebrequestNodeAttachment)nodeAttachment;
						nodeInfo.setArguments(new Object[] { clientSideWebrequestNodeAttachment.getUri() }, ConfidentialStringType.ClientSideRequestUri);
					}
					break;
				}				
				// Kinds 0, 2 and 1 choose the method, set and get identifiers; any other kind gets
				// the unknown-type identifier, and the class name always becomes "-".
				case 3: {
					DomNodeAttachment domNodeAttachment = (DomNodeAttachment)nodeAttachment;
					nodeInfo.setSpecialClassName("-");
					switch (domNodeAttachment.getKind()) {
						case 0:
							nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_DOMNODEATTACHMENTMETHOD, domNodeAttachment.getName());
							break;
						case 2:
							nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_DOMNODEATTACHMENTSET, domNodeAttachment.getName());
							break;
						case 1:
							nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_DOMNODEATTACHMENTGET, domNodeAttachment.getName());
							break;
						default:
							nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.UNKNOWN_TYPE);
							break;
					}
                    break;
				}
				case 25: {
					LoggingNodeAttachment loggingNodeAttachment = (LoggingNodeAttachment)nodeAttachment;
					nodeInfo.setSpecialClassName(loggingNodeAttachment.getLoggerName());
					nodeInfo.setConfidentialType(ConfidentialStringType.LoggingMessage);
					// The log identifier and level text depend on the agent technology and on the
					// class name as read before this attachment.
					PurePathNodeInfoIdentifier logIdentifier = LoggingSeverityHelper.getLogIdentifier(nodeInfo.getAgentTechnologyType(), className);
					String loggingLevel = LoggingSeverityHelper.getLoggingLevelAsString(nodeInfo.getAgentTechnologyType(), className, loggingNodeAttachment.getSeverity());
					nodeInfo.setSpecialMethodName(logIdentifier, loggingLevel);
                    break;
				}
				case 55:
					dbConnectionAggregateNodeAttachment = (DBConnectionAggregateNodeAttachment)nodeAttachment;
                    break;
				case 12:
					connectionPoolNodeAttachment = (ConnectionPoolNodeAttachment)nodeAttachment;
                    break;
				case 26: {
					HeapNodeAttachment heapNodeAttachment = (HeapNodeAttachment)nodeAttachment;
					// Only a qualified name containing a dot gets a special name, e.g. "com.x.Foo"
					// becomes "Foo"; a null or dotless name leaves the node unchanged.
					if (className != null) {
						int lastDot = className.lastIndexOf('.');
						if (lastDot >= 0 ) {
							className = className.substring(lastDot + 1);
							// A deserialization clears the arguments; otherwise the current
							// argument string is embedded in the special name.
							if (heapNodeAttachment.isDeserialize()) {
								nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_DESERIALIZE, className);
								nodeInfo.setArguments(null, ConfidentialStringType.NotConfidential);
							} else {
								nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_HEAPNODEARGUMENT, className, nodeInfo.getArgumentString());
							}
						}
					}
					break;
				}
				case 7: {
					EuActionNodeAttachment actionNodeAttachment = (EuActionNodeAttachment)nodeAttachment;
					// The description is built from the node's own arguments, and the class name
					// is set to "-".
					nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_EU_DESCRIPTION, actionNodeAttachment.getDescription(execPathNode.getArguments()));
					nodeInfo.setSpecialClassName("-");
					MobileEventType mobileEventType = actionNodeAttachment.getMobileEventType();
					if(actionNodeAttachment.isMobileNative()) {
						if(mobileEventType != MobileEventType.action && mobileEventType != MobileEventType.lifecycleAppStart
								&& mobileEventType != MobileEventType.lifecycleDisplay && mobileEventType != MobileEventType.lifecycleRedisplay
								&& mobileEventType != MobileEventType.lifecycleHide && mobileEventType != MobileEventType.webRequest) {
							// other mobile event types get no total time
							nodeInfo.setTotalTimeCur(-1);
						}
						nodeInfo.setEuMobileNode(true);
						// For a crash, the reason replaces any arguments and is typed as an
						// exception message.
						if(mobileEventType == MobileEventType.crash) {
							nodeInfo.setArguments(new String[] {actionNodeAttachment.getReason() }, ConfidentialStringType.ExceptionMessage);							
						}
					} else {
						// Actions that are not mobile native are flagged as page action nodes
						// instead.
						nodeInfo.setEuPageActionNode(true);
					}
                    break;
				}
				case 47: {
					EuValueNodeAttachment valueNodeAttachment = (EuValueNodeAttachment)nodeAttachment;
					// Value and string attachments are both flagged as ADK value nodes and named
					// by their key.
					nodeInfo.setADKValueNode(true);
					nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_EU_DESCRIPTION, valueNodeAttachment.getKey());
					nodeInfo.setSpecialClassName("-");
                    break;
				}
				case 50: {
					EuStringNodeAttachment stringNodeAttachment = (EuStringNodeAttachment)nodeAttachment;
					nodeInfo.setADKValueNode(true);
					nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_EU_DESCRIPTION, stringNodeAttachment.getKey());
					nodeInfo.setSpecialClassName("-");
                    break;
				}
				case 10: {
					EuInfoNodeAttachment valueNodeAttachment = (EuInfoNodeAttachment)nodeAttachment;
					// Sets the JavaScript error/warning/info flag and names the node by the
					// attachment's description, with class name "-".
					nodeInfo.setJavaScriptErrorWarningOrInfoNode(true);
					nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_EU_DESCRIPTION, valueNodeAttachment.getDescription());
					nodeInfo.setSpecialClassName("-");
                    break;
				}
				case 51: {
					DBStatementAggregateNodeAttachment dbStmtAggregateNodeAtt = (DBStatementAggregateNodeAttachment) nodeAttachment;
					String dbStatement;
					//never show the statement of connection pool thresholded or normal thresholded nodes
					if (dbStmtAggregateNodeAtt.isPoolThresholded()) {
						// The pool-thresholded check comes first, so it wins when both thresholded
						// flags are set.
						dbStatement = Messages.ExecPathNode_DB_AGGREGATION_POOL_THRESHOLDED;
					} else if (dbStmtAggregateNodeAtt.isThresholded()) {
						dbStatement = Messages.ExecPathNode_DB_AGGREGATION_THRESHOLDED;
					} else {
						dbStatement = dbStmtAggregateNodeAtt.getDatabaseStatement(SqlEquivalentNodeAttachmentInterface.StatementViewType.PurePathView, null, null);
					}
					// The execution count is passed with the statement text into the aggregated
					// statement name.
					int executions = dbStmtAggregateNodeAtt.getExecutions();
					nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_JDBC_AGGREGATED_STATEMENT, dbStatement, executions);
					nodeInfo.setSpecialClassName("-");
					nodeInfo.setDatabaseStatementAggregatedNode(true);
					nodeInfo.setHasAggregatedNodeExceptions(dbStmtAggregateNodeAtt.hasExceptions());
                    break;
				}
				case 23:{
					// Only changes the confidential type; the name and arguments are left to other
					// attachments.
					nodeInfo.setConfidentialType(ConfidentialStringType.MessagingContent);

					break;
				}
				case 21:
				case 61:
					// For nodes that are not exception nodes, these two ids are ignored.
					if (execPathNode.isExceptionNode()) {
						ExceptionNodeAttachmentInterface exceptionNodeAttachment = (ExceptionNodeAttachmentInterface) nodeAttachment;
						nodeInfo.setSpecialClassName(ExceptionUtils.formatThrowableClass(exceptionNodeAttachment));
						final boolean isAggregated = exceptionNodeAttachment.isAggregated();
						if (isAggregated) {
							nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_EXCEPTION_AGGREGATE,
									ExceptionUtils.formatException(exceptionNodeAttachment), exceptionNodeAttachment.getCount());
						} else {
							nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_EXCEPTION,
									ExceptionUtils.formatException(exceptionNodeAttachment));
						}
						nodeInfo.setExceptionNode(true);
						// The aggregated-exceptions flag follows whether this exception attachment
						// is aggregated.
						nodeInfo.setHasAggregatedNodeExceptions(isAggregated);
						if (execPathNode.getArguments() == null || execPathNode.getArguments().length == 0) {
							nodeInfo.setArguments(new Object[] { ExceptionUtils.formatMessage(exceptionNodeAttachment) },
									ConfidentialStringType.ExceptionMessage);
						}
					}
					break;
				case 44:
					EuStreamingMediaNodeAttachment euStreamingMediaNodeAttachment = (EuStreamingMediaNodeAttachment) nodeAttachment;
					nodeInfo.setSpecialClassName(euStreamingMediaNodeAttachment.getMediaClassName());
					nodeInfo.setStreamingMediaNode(true);
					// When the media is neither video nor audio, only the class name and streaming
					// flag are set.
					if (euStreamingMediaNodeAttachment.isVideo()) {
						nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_EU_DESCRIPTION,
								Messages.ExecPathNode_ENDUSER_DESCRIPTION_VIDEO_STREAM);
					} else if (euStreamingMediaNodeAttachment.isAudio()) {
						nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_EU_DESCRIPTION,
								Messages.ExecPathNode_ENDUSER_DESCRIPTION_AUDIO_STREAM);
					}
					break;
				case 34:
				case 35:
					// Both ids only flag the node as third party.
					nodeInfo.setThirdPartyNode(true);
					break;
			default:
				// there might be more than one sql attachments, so always use the last one
				if (nodeAttachment instanceof SqlEquivalentNodeAttachmentInterface) {
					sqlEquivalentNodeAttachmentInterface = (SqlEquivalentNodeAttachmentInterface) nodeAttachment;
				}
                break;
			}
		}

		/*
		 * If we ended up with no arguments, check if SQL statement or pool properties should be shown
		 */
		if (nodeInfo.getArguments() == null || nodeInfo.getArguments().length == 0) {
			String dbStatement = null;
			ConfidentialStringType confidentialType = ConfidentialStringType.NotConfidential;
			if (sqlEquivalentNodeAttachmentInterface != null) {
				// The pool name and meta method name are passed to the statement builder, and each
				// is null when absent.
				String poolName = (connectionPoolNodeAttachment != null) ? connectionPoolNodeAttachment.getDbName() : null;
				String metaMethodName = nodeInfo.getMetaMethod() != null ? nodeInfo.getMetaMethod().getName() : null;
				confidentialType = ConfidentialStringType.SQLBindValues;
				dbStatement = sqlEquivalentNodeAttachmentInterface.getDatabaseStatement(SqlEquivalentNodeAttachmentInterface.StatementViewType.PurePathView, metaMethodName, poolName);
			} else if (connectionPoolNodeAttachment != null) {
				confidentialType = ConfidentialStringType.SQLConnectionProperties;
				dbStatement = connectionPoolNodeAttachment.getDbName();
			}
			// Connection aggregate naming happens only inside this no-arguments block; counter
			// types other than acquisition and execution leave the special name unset.
			if(dbConnectionAggregateNodeAttachment != null) {
				nodeInfo.setSpecialClassName("-");
				nodeInfo.setDatabaseConnectionAggregatedNode(true);
				nodeInfo.setHasAggregatedNodeExceptions(dbConnectionAggregateNodeAttachment.hasExceptions());
				switch(dbConnectionAggregateNodeAttachment.getCounterType()) {
				case DBConnectionAggregateNodeAttachment.COUNTER_TYPE_ACQUISITION:
					setDbHostAggregateName(nodeInfo, PurePathNodeInfoIdentifier.INFONODE_JDBC_CONNECTION_AGGREGATE_CONNECTION_ACQUISITION, dbConnectionAggregateNodeAttachment, connectionPoolNodeAttachment);
					break;
				case DBConnectionAggregateNodeAttachment.COUNTER_TYPE_EXECUTION:
					setDbHostAggregateName(nodeInfo, PurePathNodeInfoIdentifier.INFONODE_JDBC_CONNECTION_AGGREGATE_CREATE_STATEMENT, dbConnectionAggregateNodeAttachment, connectionPoolNodeAttachment);
					break;
				default:
					break;
				}
			}
			// Arguments stay empty when neither an SQL attachment nor a pool attachment was found.
			if (dbStatement != null) {
				nodeInfo.setArguments(new Object[] { dbStatement }, confidentialType);
			}
		}
		
		// These checks run after the attachment handling, and each one that matches calls
		// setSpecialMethodName again; the webserver and PHP execution checks also reset the
		// confidential type to not confidential.
		if (execPathNode.getApiRepository().hasWebserverApi()) {
			nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_WEBREQUEST);
			nodeInfo.setConfidentialType(ConfidentialStringType.NotConfidential);
		}
		
		if (execPathNode.getApiRepository().hasPhpExecutionApi()) {
			nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_PHP_EXECUTION);
			nodeInfo.setConfidentialType(ConfidentialStringType.NotConfidential);
		}
		
		if (execPathNode.getApiRepository().hasPhpCompilationApi()) {
			// The first node argument becomes part of the name and the arguments are then cleared,
			// so the node needs at least one argument here.
			nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_PHP_COMPILATION, new Object[] {execPathNode.getArguments()[0]});
			nodeInfo.setArguments(null, ConfidentialStringType.NotConfidential);
		}

		// The include and require variants embed the first argument but, unlike compilation, keep
		// the arguments.
		if (execPathNode.getApiRepository().hasPhpIncludeApi()) {
			nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_PHP_INCLUDE, new Object[] {execPathNode.getArguments()[0]});
		}

		if (execPathNode.getApiRepository().hasPhpIncludeOnceApi()) {
			nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_PHP_INCLUDE_ONCE, new Object[] {execPathNode.getArguments()[0]});
		}

		if (execPathNode.getApiRepository().hasPhpRequireApi()) {
			nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_PHP_REQUIRE, new Object[] {execPathNode.getArguments()[0]});
		}

		if (execPathNode.getApiRepository().hasPhpRequireOnceApi()) {
			nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_PHP_REQUIRE_ONCE, new Object[] {execPathNode.getArguments()[0]});
		}

		// Checked after the attachment loop and the API checks, so this is the last special-name
		// call made for such a node.
		if (execPathNode.getMetaMethod() != null && execPathNode.getMetaMethod().getMethodType() == MetaMethod.MethodType.RIA_SPECIAL) {
			nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.EXECPATHNODE_METAMETHOD_NAME, execPathNode.getMetaMethod().getName());
			nodeInfo.setConfidentialType(ConfidentialStringType.NotConfidential);
		}

		if (execPathNode.getExecPath() != null) {
			nodeInfo.setTagId(execPathNode.getExecPath().getTagId());
		}

		// Flags computed by SqlEquivalentZosUtils from the node are stored last, just before
		// returning.
		nodeInfo.setZosFlags(SqlEquivalentZosUtils.getZosFlags(execPathNode));

		return nodeInfo;
	}

	/**
	 * Returns -1 when either value is zero or negative; otherwise part/total as a percent capped
	 * at 100, e.g. 50 of 200 gives 25, and 300 of 200 gives 150, which is capped to 100.
	 */
	public static float calculatePercentage(double total, double part) {
		if (total <= 0 || part <= 0) {
			return -1;
		}
		float percentage = (float) ((part / total) * 100);
		if (percentage > 100) return 100;
		return percentage;
	}

	/**
	 * Returns -1 when the node has no exec path or any start or entry value is negative; otherwise
	 * it returns the entry offset from the root path's start.
	 */
	private static double calculateRelativeEntryTime(double entryTime, ExecPathNodeInterface execPathNode, RootExecPathInterface rootPath) {

		if (execPathNode.getExecPath() == null) {
			return -1;
		}
		double execPathStartDate = execPathNode.getExecPath().getStartDate();
		double rootPathStartDate = rootPath.getStartDate();

		if (!(execPathStartDate >= 0 && rootPathStartDate >= 0 && entryTime >= 0)) {
			return -1;
		}

		// An exec path that appears to start before the root is clamped to zero offset.
		double startDiff = execPathStartDate - rootPathStartDate;
		if (startDiff < 0) {
			startDiff = 0;
		}
		// Entry time relative to the exec path's start timestamp, plus that path's start offset,
		// e.g. starts 1000 and 900 with entry 1050 and timestamp 1040 give 100 + 10 = 110.
		return startDiff + (entryTime - execPathNode.getExecPath().getStartTimestamp());
	}

	/**
	 * Names a connection aggregate node with the given identifier, the pool's host and the
	 * aggregate's execution count.
	 */
	private static void setDbHostAggregateName(NodeInfoInterface nodeInfo, PurePathNodeInfoIdentifier infoIdentifier, DBConnectionAggregateNodeAttachment dbConnectionAggregateNodeAttachment, ConnectionPoolNodeAttachment connectionPoolNodeAttachment){
		// Falls back to "<Unknown Host>" when there is no pool attachment or its host is null.
		String dbHost = (connectionPoolNodeAttachment != null && connectionPoolNodeAttachment.getDbHost() != null) ? connectionPoolNodeAttachment.getDbHost() : "<Unknown Host>"; //$NON-NLS-1$;
		int executions = dbConnectionAggregateNodeAttachment.getExecutions();
		nodeInfo.setSpecialMethodName(infoIdentifier, dbHost, executions);
	}

}
