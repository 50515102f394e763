/*
 * Turns client errors found on end-user paths into error measures. While nodes are analyzed,
 * analyzeExecPathNode flags the root path as containing a client error and pops finished actions
 * from a stack of enclosing actions, using the depth reported by the shared call stack.
 * getAnalyzerInfo pushes a node's own action and captures the innermost action plus any error
 * details into a memento. initQueryMeasure copies that memento into the query measure's matchers,
 * and umiMatch records a count and error state only when a severity was captured. The action stack
 * is instance state that persists from node to node.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.RootExecPathWithLinks;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuInfoNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.analyzers.AgentMeasureAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.CallStackContext;
import com.dynatrace.diagnostics.core.realtime.analyzers.ExecPathStack;
import com.dynatrace.diagnostics.core.realtime.analyzers.RealtimeAbstractAnalyzer;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserErrorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

class BrowserErrorsAnalyzer extends AgentMeasureAnalyzer<EndUserErrorMeasure> {
	
	/**
	 * Built once and shared by every instance, then handed to the superclass constructor as the
	 * attachment filter.
	 */
	private static final AttachmentType<?> errorAttachmentTypes = 
			AttachmentType.anyOf(
					new int[]{7, 10});

	
	/**
	 * Action name and type together with the call depth at which the action was seen. The pop loop
	 * in analyzeExecPathNode compares against that depth to decide when the action is out of
	 * scope.
	 */
	private static class ActionFrame {
		String name;
		String type;
		int depth;
		
		public ActionFrame(String name, String type, int depth) {
			this.name = name;	
			this.type = type;
			this.depth = depth;
		}
	}
	
    /**
     * Memento returned by getAnalyzerInfo. Every field except frame stays null unless the node had
     * an info attachment with a severity, and a null severity makes umiMatch record nothing.
     */
    private static class ErrorInfo {
    	ActionFrame frame;
    	String info;
    	ClientServerConstants.Severity severity;
    	String title;
    	String path;
    	String query;    	
    }

	/**
	 * The innermost enclosing action is on top. Frames are pushed in getAnalyzerInfo and popped in
	 * analyzeExecPathNode.
	 */
	private final Stack<ActionFrame> actionStack = new Stack<ActionFrame>();
	private final ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> depthTracker;
	
	public BrowserErrorsAnalyzer(CallStackContext callStackContext) {
		super(callStackContext, "Browser Errors", new EndUserErrorMeasure(), errorAttachmentTypes);
		depthTracker = callStackContext.getCallStack();
	}
	
	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath path) {
		// Clears the path's client-error flag so that it reflects only nodes analyzed from this
		// start onward.
		if (path.isEndUserPath()) {
			RootExecPathWithLinks ruem = (RootExecPathWithLinks) path;
			ruem.resetClientErrorState();
		}
		
		return super.analyzeExecPathStart(path);
	}
	
	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode node) {
		
		// Pops each frame whose depth is at or above the current depth, so a sibling or parent
		// node does not inherit an action that has ended. Example: with a frame at depth 3, a node
		// at depth 3 pops it, while a node at depth 4 keeps it as the enclosing action.
		while (!actionStack.isEmpty() && depthTracker.getCurrentDepth() <= actionStack.peek().depth) {				
			actionStack.pop();
		}
		
		ProcessibleRootExecPath path = node.getExecPath().getRootPath();
		if (path.isEndUserPath()) {

			// check whether current node has error attachments (mobile error actions or info node attachments)
			EuInfoNodeAttachment infoAttachment = node.getFirstNodeAttachment(EuInfoNodeAttachment.TYPE);
			// The cast through List<?> retypes the returned list so that it can be iterated as
			// action attachments.
			List<EuActionNodeAttachment> actionAttachments = (List<EuActionNodeAttachment>) (List<?>) node.getAllNodeAttachments(EuActionNodeAttachment.TYPE);
			
			RootExecPathWithLinks ruem = (RootExecPathWithLinks) path;
			
			// Action attachments take precedence. When any are present, the info attachment is not
			// consulted here, and the path is flagged only if one action is a crash, an error
			// code, an error or a failed web request.
			if (actionAttachments != null
					&& (actionAttachments.size() > 0)) {
				
				for (EuActionNodeAttachment action : actionAttachments) {
					
					if (action.isMobileCrash() || action.isMobileErrorCode() || action.isMobileError() || action.isFailedMobileWebrequest()) {
						ruem.markContainsClientError();
						// One flag is enough, so the loop stops at the first erroneous action.
						break;
					}
				}
			}
			else {
				
				// Only a node with no action attachments can be flagged through a plain info
				// attachment.
				if (infoAttachment != null) {
					ruem.markContainsClientError();
				}
			}
		}
		
		super.analyzeExecPathNode(node);
	}

	@Override
	protected Object getAnalyzerInfo(ProcessibleExecPathNode node) {
		
		ErrorInfo info = new ErrorInfo(); 
			
		EuActionNodeAttachment action = node.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		if (action != null) { 
			// The depth stored here is what the pop loop in analyzeExecPathNode later compares
			// against.
			actionStack.push(new ActionFrame(action.getName(), action.getType(), depthTracker.getCurrentDepth()));
		}
		
		if (!actionStack.isEmpty()) {
			// The memento holds the same frame object as the stack, not a copy.
			info.frame = actionStack.peek();			
		}

    	EuInfoNodeAttachment infoNodeAttachment = node.getFirstNodeAttachment(EuInfoNodeAttachment.TYPE);	    	

		if (infoNodeAttachment != null) {
			// Error details are captured only when a severity is present. Without one, the memento
			// carries just the frame and umiMatch skips the node.
			if (infoNodeAttachment.getSeverity() != null) {
				info.info = infoNodeAttachment.getInfo();
				info.severity = infoNodeAttachment.getSeverity();			
				info.title = infoNodeAttachment.getTitle();
				info.path = infoNodeAttachment.getPathWithoutQuery();
				info.query = infoNodeAttachment.getQuery();
			}		
		}
		return info;
	}

	@Override
	protected void initQueryMeasure(Object memento) {
		ErrorInfo info = (ErrorInfo) memento;
		
		// Name and type are set only when known, otherwise the matchers keep their current
		// pattern.
		if (info.frame != null) {	
			if (info.frame.name != null) {
				queryMeasure.getActionNameMatcher().setPattern(info.frame.name);
			}
			if (info.frame.type != null) {
				queryMeasure.getActionTypeMatcher().setPattern(info.frame.type);
			}
		}		
		
		// These patterns are set unconditionally, so they receive null when no error details were
		// captured.
		queryMeasure.getInfoMatcher().setPattern(info.info);
		queryMeasure.setSeverity(info.severity);
		
		queryMeasure.getPageMatch().getTitleMatcher().setPattern(info.title);
		queryMeasure.getPageMatch().getUriMatcher().setPattern(info.path);
		queryMeasure.getPageMatch().getQueryMatcher().setPattern(info.query);
	}

	@Override
	protected void umiMatch(UniqueMeasureIdentifierInterface umi, Object memento, ProcessibleExecPathNode node) {
				
		ErrorInfo info = (ErrorInfo) memento;
		
		// A node without a captured severity produces neither a measurement nor error state.
		if (info.severity != null) {
					
			// Only the metric keyed "Count" gets a value, 1 per matching node, while every matched
			// metric gets the error state below.
			if ("Count".equals(umi.getMeasureReference().getMetricKeyId())) {
				this.addPathMeasurement(umi, 1d);
			}
									
			RealtimeAbstractAnalyzer.setErrorDetectionStateOnNode(umi, node);
			RealtimeAbstractAnalyzer.setErrorDetectionDeepStateOnCallStack(umi, depthTracker);
		}
		
	}
	
	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {
		// Mobile nodes are refused here, before the superclass check runs.
		if (nodeInfo.isEuMobileNode()) {
			return false;
		}
		return super.canAnalyzeNodeInfo(nodeInfo);
	}
	
	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nodeInfo,
			boolean checkSupported) {
		// When checkSupported is true, an unsupported node yields null instead of an empty
		// collection, so callers must handle both results.
		if (checkSupported && !canAnalyzeNodeInfo(nodeInfo)) {
			return null;
		}

	    EuInfoNodeAttachment infoNodeAttachment = nodeInfo.getNodeAttachmentByClass(EuInfoNodeAttachment.class);
	    // An info attachment wins over an action attachment. Each metric in the group gets one
	    // measure carrying the info text and the severity.
	    if (infoNodeAttachment != null) {
	    	Collection<MeasureReferenceInterface<?>> measures = new ArrayList<MeasureReferenceInterface<?>>(0);
	    	
	    	for (MetricReferenceInterface mr : (Collection<MetricReferenceInterface>) (Collection) metricGroupReference.values()) {
	    		EndUserErrorMeasure measure = new EndUserErrorMeasure(mr, infoNodeAttachment.getInfo(), infoNodeAttachment.getSeverity());
	    		measures.add(new MeasureReference(measure));
	    	}
	    	
	    	return measures;
	    }

	    EuActionNodeAttachment actionNodeAttachment = nodeInfo.getNodeAttachmentByClass(EuActionNodeAttachment.class);
	    if (actionNodeAttachment != null) {
	    	Collection<MeasureReferenceInterface<?>> measures = new ArrayList<MeasureReferenceInterface<?>>(0);
	    	
	    	for (MetricReferenceInterface mr : (Collection<MetricReferenceInterface>) (Collection) metricGroupReference.values()) {
	    		// For an action attachment, every measure gets empty info text and severe
	    		// severity, and matches the action name exactly against the node's first argument
	    		// string.
	    		EndUserErrorMeasure measure = new EndUserErrorMeasure(mr, "", ClientServerConstants.Severity.severe);
	    		
				measure.getActionNameMatcher().setPattern(nodeInfo.getArgumentString(0));
				measure.getActionNameMatcher().setMatch(StringMatch.equals);
	    		measures.add(new MeasureReference(measure));
	    	}
	    	
	    	return measures;
	    }

		return Collections.emptyList();
	}
}
