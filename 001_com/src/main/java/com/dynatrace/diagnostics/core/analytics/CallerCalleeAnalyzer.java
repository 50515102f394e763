package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.shared.DomNodeAttachment;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.MethodUtils;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionNodeAttachmentInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.util.modern.ApiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

public class CallerCalleeAnalyzer extends AbstractAnalyzerWithStack {

	/**
	 * Mutable key reused for lookups to avoid an allocation per node. Once it is stored in a map
	 * it is replaced by a fresh instance, because changing a key already inside a HashMap would
	 * break its hashing.
	 */
	private MethodCallAnalyzer.MethodCallKey lookupKey = new MethodCallAnalyzer.MethodCallKey();

	/**
	 * depth is absolute within the root path: the node's own depth plus the depth of the sub path
	 * it was collected in.
	 */
	private final class NodeEntry {
		private final ExecPathNodeInterface node;
		private final int depth;

		private NodeEntry(final ExecPathNodeInterface node, final int rootDepth) {
			this.node = node;
			this.depth = node.getDepth() + rootDepth;
		}
	}

	private final CallerCalleeAnalyzerParameters analyzerParameters;

	public CallerCalleeAnalyzer(final AnalyzerParameters analyzerParameters) {
		super(analyzerParameters);
		this.analyzerParameters = (CallerCalleeAnalyzerParameters) analyzerParameters;
	}

	/*
	 * Caller and Callee could be two quite independent analyzers.
	 * BUT: We want to get the caller-method and callee-method together from one call in one single path,
	 * so we need to have two data structures (maps) to store the results...
	 * The stack keeps track of the scope!
	 */
	private final HashMap<MethodCallAnalyzer.MethodCallKey, CallerCalleeRecord> callerRecords = new HashMap<MethodCallAnalyzer.MethodCallKey, CallerCalleeRecord>();
	private final HashMap<MethodCallAnalyzer.MethodCallKey, CallerCalleeRecord> calleeRecords = new HashMap<MethodCallAnalyzer.MethodCallKey, CallerCalleeRecord>();

	/**
	 * Caller nodes already recorded. One caller node is the stack top for each of its callees, so
	 * without this set it would be counted once per callee. The set is cleared at the start of
	 * each path, as a node belongs to one path only.
	 */
	private final HashSet<ExecPathNodeInterface> seenNodes = new HashSet<ExecPathNodeInterface>();

	private List<NodeEntry> nodeEntries;

	@Override
	protected boolean analyzeSubPathStart(final ExecPathInterface execPath, final ExecPathNodeInterface firstNode, final SessionBasedNodeDataProvider depr, final boolean replaced) {
		// nothing to do atm...
		return false;
	}

	@Override
	protected void analyzeSubPathEnd(final ExecPathInterface execPath, final ExecPathNodeInterface res, final SessionBasedNodeDataProvider depr) {
		// nothing to do atm...
	}

	@Override
	public boolean analyzeExecPathStart(final RootExecPathInterface execPath, final SessionBasedPurePathDataProvider deprv) {
		// Nodes are only collected while the path is walked. They are evaluated at its end, when
		// order and depths are complete.
		this.nodeEntries = new ArrayList<NodeEntry>(execPath.getPurePathNodeCount());
		this.seenNodes.clear();
		return false;
	}

	@Override
	public void analyzeExecPathEnd(final RootExecPathInterface execPath, final SessionBasedPurePathDataProvider deprv, final SessionBasedPurePathDataUpdater updater) {
		// use a stack to trace who is calling and who is called
		if (this.nodeEntries.size() == 0) {
			return;
		}

		// The stack always holds exactly lastDepth entries, and its top is the caller of an entry
		// at depth lastDepth.
		final Stack<NodeEntry> stack = new Stack<NodeEntry>();
		NodeEntry peek = null;
		NodeEntry sentry = null;
		NodeEntry ientry = null;
		boolean iIsInteresting = false; 
		boolean sIsInteresting = false;

		// trace the calls by analyzing the stack
		int lastDepth = 0;
		for (int idx = 0; idx < this.nodeEntries.size(); idx++) {
			sentry = ientry;
			final boolean previousIsInteresting = iIsInteresting;

			ientry = this.nodeEntries.get(idx);
			assert ientry != null;

			// get caller/callee classname and methodname
			String agentName = "<unknown>";
			// Nodes without a tag agent are matched and recorded under "<unknown>".
			if (ientry.node.getExecPath().getTagAgent() != null) {
				agentName = ientry.node.getExecPath().getTagAgent().toString();
			}
			final MetaMethod meta = ientry.node.getMetaMethod();
			String methodName = null;

			final DomNodeAttachment dom = ientry.node.getFirstNodeAttachment(DomNodeAttachment.TYPE);
			if (dom != null) {
				methodName = dom.getName();
				if (dom.getKind() == DomNodeAttachment.METHOD) {
					methodName += "()"; // append braces to mark method call
				} else if (dom.getKind() == DomNodeAttachment.SET) {
					methodName += " ="; // append '=' to mark modify access
				}
			} else 	if (meta != null) {
				methodName = meta.toString();
			}

			// Only nodes with a MetaMethod can match. For DOM nodes the matched name carries the
			// "()" or " =" suffix, so configured method names must carry it too. A match with a
			// non-null peek records peek's node as a caller.
			iIsInteresting = (meta != null && this.analyzerParameters.matches(meta.getClassName(), methodName, agentName));

			// Going deeper pushes the previous entry once per level. Example: previous entry A at
			// depth 1, next entry at depth 3, so A is pushed twice, lastDepth becomes 3 and A is
			// the caller. For the first entry sentry is null, so null is pushed and that entry
			// gets no caller.
			if (lastDepth < ientry.depth) {
				// entry is callee of last entry, or deeper called, so push a few entries for good measure...
				peek = sentry;
				sIsInteresting = previousIsInteresting;
				while (lastDepth < ientry.depth) {
					stack.push(peek);
					lastDepth++;
				}
			} else if (ientry.depth < lastDepth) {
				// entry is caller of last entry
				while (ientry.depth < lastDepth) {
					// Popping down to the new depth exposes the caller that was current at that
					// level.
					stack.pop();
					lastDepth--;
				}
				peek = stack.peek();
				// Only the previous entry's interestingness is kept. Any other top entry is
				// matched again from its own node, using its MetaMethod name.
				if (peek == sentry) {
					sIsInteresting = previousIsInteresting;
				} else {
					// compute interestingness for the old entry from context
					String pAgentName = "<unknown>";
					sIsInteresting = false;
					if (peek != null && peek.node != null && peek.node.getExecPath() != null) {
						if (peek.node.getExecPath().getTagAgent() != null) {
							pAgentName = peek.node.getExecPath().getTagAgent().toString();
						}
						sIsInteresting = (peek.node.getMetaMethod() != null && this.analyzerParameters.matches(peek.node.getMetaMethod().getClassName(), peek.node.getMetaMethod().toString(), pAgentName));
					}
				}
			}
			// identical depth: ok, no change to be done; the stack is already correct.

			if (iIsInteresting && peek != null) {
				// ientry is method and it gets called by peek!!!
				// so create method-record (for caller-view): the caller methodname is shown together with the data values (number of calls, time, etc...)
				recordCaller(peek.node, agentName, execPath);
			}

			// At equal depth, peek and sIsInteresting still describe the shared caller, so all
			// siblings are recorded as callees of it.
			if (sIsInteresting) {
				// the current caller is method and it is calling ientry!!!
				// so create method-record (for callee-view): the called methodname is shown together with the data values (number of calls, time, etc...)
				recordCallee(ientry.node, agentName, execPath, dom);
			}
		}
	}
	
	@Override
	public void analyzeExecPathNode(final ExecPathNodeInterface execPathNode, final SessionBasedNodeDataProvider stateProvider) throws IOException {
		// Link and heap nodes are never collected, so they take no part in depth tracking or
		// caller/callee pairing.
		if (execPathNode.isLinkNode() || execPathNode.isHeapNode()) {
			return;
		}
		// Should we analyze this method?
		if (!MethodUtils.shouldAnalyzeMethod((byte) execPathNode.getTechnologyType(), execPathNode.getMetaMethod())) {
			return;
		}
		this.nodeEntries.add(new NodeEntry(execPathNode, this.getCurrentPathDepth()));
	}

	/*
	 * Create caller records, for listing the caller methods.
	 */
	private void recordCaller(final ExecPathNodeInterface ientry, final String agentName, final RootExecPathInterface execPath) {
		// The node is marked as seen before the exception/logging check, so such a node is also
		// skipped on every later call.
		if (!this.seenNodes.add(ientry)) return;

		// don't count exceptions and logging rows!
		if (ientry.hasNodeAttachments() && (ientry.getFirstNodeAttachment(ExceptionNodeAttachmentInterface.TYPE) != null || ientry.getFirstNodeAttachment(LoggingNodeAttachment.TYPE) != null)) {
			return;
		}

		final DomNodeAttachment dom = ientry.getFirstNodeAttachment(DomNodeAttachment.TYPE);
		final String basicApiName = ientry.getMostSignificantApi();

		this.lookupKey.updateKey(ientry.getMetaMethod(), dom);
		CallerCalleeRecord rec = this.callerRecords.get(this.lookupKey);
		
		if (rec == null) {
			final String technist = ientry.getEncodedApisString();
			rec = new CallerCalleeRecord(agentName, ientry.getMetaMethod(), basicApiName, ApiUtils.extractApiStrings(technist), CallerCalleeRecord.Type.caller);
			this.callerRecords.put(this.lookupKey, rec);
			this.lookupKey = new MethodCallAnalyzer.MethodCallKey();
		}

		rec.addAgentName(agentName);
		
		boolean isSync = false;
		if (ientry.getLastEventType() == 3) {
			isSync = true;
		}
		
		// Add drilldown data to record if required and everything is in memory
		this.addDrilldownDataToRecord(rec, execPath);
		
		rec.update(ientry, isSync ? 1 : 0);
		rec.setAgentTechType(ientry.getAgentTechnologyType());

		// Set special info
		if (dom != null) {
			rec.setSpecialInfo(dom.getPrettyName(), dom.getKind());
		}
	}

	/*
	 * Create callee records, for listing the called methods (seen from the view of the current caller).
	 */
	private void recordCallee(final ExecPathNodeInterface entry, final String agentName, final RootExecPathInterface execPath, final DomNodeAttachment dom) {
		// don't count exceptions and logging rows!
		if (entry.hasNodeAttachments() && (entry.getFirstNodeAttachment(ExceptionNodeAttachmentInterface.TYPE) != null || entry.getFirstNodeAttachment(LoggingNodeAttachment.TYPE) != null)) {
			return;
		}
		
		this.lookupKey.updateKey(entry.getMetaMethod(), dom);
		CallerCalleeRecord rec = this.calleeRecords.get(this.lookupKey);
		
		if (rec == null) {
			final String basicApiName = entry.getMostSignificantApi();
			final String technist = entry.getEncodedApisString();
			rec = new CallerCalleeRecord(agentName, entry.getMetaMethod(), basicApiName, ApiUtils.extractApiStrings(technist), CallerCalleeRecord.Type.callee);
			this.calleeRecords.put(this.lookupKey, rec);
			this.lookupKey = new MethodCallAnalyzer.MethodCallKey();
		}

		rec.addAgentName(agentName);

		boolean isSync = false;
		if (entry.getLastEventType() == 3) {
			isSync = true;
		}
		
		// Add drilldown data to record if required and everything is in memory
		this.addDrilldownDataToRecord(rec, execPath);

		rec.update(entry, isSync ? 1 : 0);
		rec.setAgentTechType(entry.getAgentTechnologyType());

		// Set special info
		if (dom != null) {
			rec.setSpecialInfo(dom.getPrettyName(), dom.getKind());
		}
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		// A method that is both a caller and a callee counts twice, once per map.
		return this.callerRecords.size() + this.calleeRecords.size();
	}

	@Override
	public Collection<CallerCalleeRecord> getRecords() {
		// Caller records come first, then callee records. Order within each group follows HashMap
		// iteration.
		final ArrayList<CallerCalleeRecord> records = new ArrayList<CallerCalleeRecord>(this.callerRecords.size() + this.calleeRecords.size());
		records.addAll(this.callerRecords.values());
		records.addAll(this.calleeRecords.values());
		return records;
	}

}
