/*
 * Turns end user action nodes that carry mobile errors, error codes, crashes or failed web
 * requests into Mobile Errors measurements. getAnalyzerInfo reads each node's
 * EuActionNodeAttachment, its parent on the shared call stack and its arguments into a
 * MobileErrorInfo, or returns SKIP. initQueryMeasure copies that info into the query measure.
 * umiMatch counts matches and flags error detection, while getDefaultMeasuresForNodeInfo builds
 * exact-match measures from a node description.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.analyzers.AgentMeasureAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.CallStackContext;
import com.dynatrace.diagnostics.core.realtime.analyzers.ExecPathStack;
import com.dynatrace.diagnostics.core.realtime.analyzers.RealtimeAbstractAnalyzer;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MobileErrorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MobileErrorMeasure.MobileErrorType;
import com.dynatrace.diagnostics.core.realtime.measures.VersionComparison;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;

import java.util.ArrayList;
import java.util.Collection;

class MobileErrorAnalyzer extends AgentMeasureAnalyzer<MobileErrorMeasure>{

	/**
	 * Values gathered from one node; strings start empty and errorCode keeps its initial value
	 * unless a response code or integer argument replaces it, so unset fields reach the query
	 * measure as these defaults.
	 */
	private static class MobileErrorInfo {
		private String actionName = "";
		private String message = "";
		private String appBuildVersion = "";
		private String appVersion = "";
		private int errorCode = -1*Integer.MAX_VALUE+1009;
		private String errorName = "";
		private MobileErrorType errorType;
	}
	private final ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> execPathSource;

	public MobileErrorAnalyzer(CallStackContext stackCtx) {
		super(stackCtx, "Mobile Errors", new MobileErrorMeasure(), EuActionNodeAttachment.TYPE);
		this.execPathSource = stackCtx.getCallStack();
	}
	/**
	 * The flags are checked in a fixed order and the first match wins, so an attachment flagged
	 * both as error code and as error becomes ERROR_VALUE; null means the node is no mobile error.
	 */
	private MobileErrorType toErrorType(EuActionNodeAttachment attachment) {
		if (attachment.isMobileErrorCode()) {
			return MobileErrorType.ERROR_VALUE;
		} else if (attachment.isMobileError()) {
			return MobileErrorType.ERROR;
		} else if (attachment.isMobileCrash()) {
			return MobileErrorType.CRASH;
		} else if (attachment.isFailedMobileWebrequest()) {
			return MobileErrorType.ERROR_WEBREQUEST;
		}
		return null;
	}

	@Override
	protected Object getAnalyzerInfo(ProcessibleExecPathNode node) {
		// SKIP is returned when the node has no EuActionNodeAttachment or toErrorType finds no
		// error kind.
		Object analyzerInfo = SKIP;
		final EuActionNodeAttachment attachmet = node.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		if (attachmet == null) {
			return analyzerInfo;
		}
		MobileErrorType mobileErrorType = toErrorType(attachmet);
		if (mobileErrorType != null) {
			final MobileErrorInfo info = new MobileErrorInfo();
			analyzerInfo = info;
			info.errorType = mobileErrorType;
			info.appBuildVersion = attachmet.getApplicationBuildVersion();
			info.appVersion = attachmet.getApplicationVersion();
				// The action name comes from the parent node's attachment; for a crash it is
				// overwritten below by the crash attachment's own name.
				ExecPathNodeInterface parent = execPathSource.peekParentNode();
				if(parent != null) {
					EuActionNodeAttachment parentEuAttachment = parent.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
					if(parentEuAttachment != null) {
						info.actionName = parentEuAttachment.getName();
					}
				}
				if (attachmet.isMobileErrorCode() || attachmet.isMobileError()) {
					info.errorName = attachmet.getName();
				}
				// A negative response code keeps the default errorCode and stores the error
				// details as message; otherwise the code is kept, e.g. 404 gives errorCode 404 and
				// an empty message. The URL without query becomes the error name.
				if (attachmet.isFailedMobileWebrequest()) {
					int webrequestRespCode = attachmet.getResponseCode();
					if(webrequestRespCode < 0) {
						info.message = attachmet.getErrorDetails();
					} else {
					info.errorCode = webrequestRespCode;
					}
					info.errorName = attachmet.getUrlWithoutQuery(false);
				}
				// A crash takes its reason as message, falling back to the attachment name when
				// the reason is null or empty; every other kind may take a value from the node's
				// argument.
				if (attachmet.isMobileCrash()) {
					info.message = attachmet.getReason();
					info.actionName = attachmet.getName();
					if (info.message == null || info.message.isEmpty()) {
						info.message = attachmet.getName();
					}
				} else {
					final Object[] arguments = node.getArguments();
					// Only exactly one argument is read: an Integer sets the error code of
					// error-code nodes, and a non-null argument's string form sets the message of
					// error nodes; other counts or types keep the defaults.
					if ((arguments != null) && (arguments.length == 1)) {
						Object arg1 = arguments[0];
						if (attachmet.isMobileErrorCode()) {
							if (arg1 instanceof Integer) {
								int iValue = ((Integer) arg1).intValue();
								info.errorCode = iValue;
							}
						} else if (attachmet.isMobileError()) {
							if (arg1 != null) {
								String valueOf = arg1.toString();
								info.message = valueOf;

							}
						}
					}
				}
		}

		return analyzerInfo;
	}

	@Override
	protected void initQueryMeasure(Object analyzerInfo) {
		// Copies every field gathered by getAnalyzerInfo into the shared queryMeasure, so the
		// query carries this node's action, both versions, type, message, name and code.
		final MobileErrorInfo info = (MobileErrorInfo)analyzerInfo;

		queryMeasure.getActionNameMatcher().setPattern(info.actionName);
		queryMeasure.getAppVersionMatcher().setVersionPattern(info.appBuildVersion);
		queryMeasure.getAppShortVersionMatcher().setVersionPattern(info.appVersion);
		queryMeasure.setMobileErrorType(info.errorType);
		queryMeasure.getMessageMatcher().setPattern(info.message);
		queryMeasure.getErrorNameMatcher().setPattern(info.errorName);
		queryMeasure.setErrorCodeValue(info.errorCode);
	}

	@Override
	protected void umiMatch(UniqueMeasureIdentifierInterface umi, Object analyzerInfo, ProcessibleExecPathNode node) {
		// Only the Mobile Error Count metric gets a path measurement, 1.0 per matched node; error
		// detection state is set for every matched measure.
		if ("Mobile Error Count".equals(umi.getMeasureReference().getMetricKeyId())) {
			addPathMeasurement(umi, 1.0d);
		}
		RealtimeAbstractAnalyzer.setErrorDetectionStateOnNode(umi, node);
		RealtimeAbstractAnalyzer.setErrorDetectionDeepStateOnCallStack(umi, execPathSource);
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {
		EuActionNodeAttachment euAttachment = nodeInfo.getNodeAttachmentByClass(EuActionNodeAttachment.class);
		if (euAttachment == null) {
		return false;
		}
		if (euAttachment.isMobileErrorOrCrash()) {
		return true;
		}
		return super.canAnalyzeNodeInfo(nodeInfo);
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(final NodeInfoInterface nodeInfo,
			boolean forceUsage) {
		// Without forceUsage the canAnalyzeNodeInfo check is skipped; either way only mobile error
		// or crash attachments produce a list, and all other cases return null.
		if (!forceUsage || canAnalyzeNodeInfo(nodeInfo)) {
		EuActionNodeAttachment euAttachment = nodeInfo.getNodeAttachmentByClass(EuActionNodeAttachment.class);
		if (euAttachment != null && euAttachment.isMobileErrorOrCrash()) {
		Collection<MetricReferenceInterface> metricDefs = (Collection<MetricReferenceInterface>) (Collection) metricGroupReference.values();
		ArrayList<MeasureReferenceInterface<?>> resultList = new ArrayList<MeasureReferenceInterface<?>>(0);
		// One measure per metric of the group, each pinned by equal comparison to this node's
		// build version and version.
		for (MetricReferenceInterface metricRef : metricDefs) {
		MobileErrorMeasure mem = new MobileErrorMeasure(metricRef);
		mem.getAppVersionMatcher().setVersionPattern(euAttachment.getApplicationBuildVersion());
		mem.getAppVersionMatcher().setCompareMode(VersionComparison.equal);
		mem.getAppShortVersionMatcher().setVersionPattern(euAttachment.getApplicationVersion());
		mem.getAppShortVersionMatcher().setCompareMode(VersionComparison.equal);
		mem.setMobileErrorType(toErrorType(euAttachment));
		if ((euAttachment.isMobileError()) || (euAttachment.isMobileCrash())) {
		mem.getMessageMatcher().setPattern(nodeInfo.getArgumentString());
		mem.getMessageMatcher().setMatch(StringMatch.equals);
		}
		// The argument string must parse as an Integer to set an exact error code; a parse failure
		// is swallowed and no error code is set.
		if (euAttachment.isMobileErrorCode()){
			try {
				final Integer integer = Integer.valueOf(nodeInfo.getArgumentString());
				mem.setErrorCodeValue(integer);
				mem.setErrorCodeValueComparison(VersionComparison.equal);
			} catch (Exception e) {}
		}
		if (euAttachment.isFailedMobileWebrequest()) {
			int webrequestRespCode = euAttachment.getResponseCode();
			// A positive response code becomes an exact error code; zero or negative codes match
			// on the error details instead, and the URL without query always becomes the exact
			// error name.
			if(webrequestRespCode > 0) {
				mem.setErrorCodeValue(webrequestRespCode);
				mem.setErrorCodeValueComparison(VersionComparison.equal);
			} else {
				mem.getMessageMatcher().setPattern(euAttachment.getErrorDetails());
				mem.getMessageMatcher().setMatch(StringMatch.equals);
			}
			mem.getErrorNameMatcher().setPattern(euAttachment.getUrlWithoutQuery(false));
			mem.getErrorNameMatcher().setMatch(StringMatch.equals);
		}

		resultList.add(new MeasureReference(mem));
		}
		return resultList;
		}
		}
	return null;
	}
}
