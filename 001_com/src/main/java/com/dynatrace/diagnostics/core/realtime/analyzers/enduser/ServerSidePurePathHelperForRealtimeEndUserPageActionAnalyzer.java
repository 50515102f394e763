/*
 * Attaches the first node's web request to a transaction's correlation info when a path that may
 * link to an end-user path ends. analyzeExecPathStart stores the correlation info. If the entry
 * path's first node has a web request attachment, it builds an EndUserPageWebRequest from it. It
 * marks the root path uplink pending when the path is not yet linked. analyzeExecPathEnd replaces
 * earlier EndUserPageWebRequest attachments with the new one. The two fields carry state from
 * start to end, so the calls must come in that order for one path at a time.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.realtime.analyzers.ExecPathListener;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.uem.TransactionStateForUemCorrelation;

public class ServerSidePurePathHelperForRealtimeEndUserPageActionAnalyzer implements ExecPathListener
{
	/**
	 * Set in analyzeExecPathStart and read in analyzeExecPathEnd; the per-node and sub-path
	 * callbacks leave both fields untouched.
	 */
	private TransactionStateForUemCorrelation correlationInfo;
	private EndUserPageWebRequest pageWebRequest;


	@Override
	public void analyzeExecPathStart(ProcessibleRootExecPath rootPath)
	{
		correlationInfo = rootPath.getCorrelationInfo();
		
		if (correlationInfo == null || ! correlationInfo.isMayBeLinkedToEndUserPath())
		{
			// Cleared so that a request left from an earlier path is not attached when this path
			// ends.
			pageWebRequest = null;
			return; 
		}
		
		ProcessibleExecPathNode pepn = rootPath.getEntryPath().getFirstNode();
		
		WebRequestNodeAttachment webRequest = findWebRequestAttachment(pepn);
		if (webRequest != null)
		{
			pageWebRequest = new EndUserPageWebRequest(1, null, pepn, webRequest);
		}
		
		
		// Paths that are already linked still get their request attached at the end, but they are
		// not marked uplink pending.
		if (correlationInfo.isLinkedToEndUserPath())
			return;
		
		// not linked to an end user path yet, so mark the path as uplink pending
		rootPath.markUplinkPending();
	}
	
	@Override
	public void analyzeSubPathStart(ProcessibleExecPath path, ProcessibleExecPathNode pepn)
	{
	}

	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode pepn)
	{
	}

	@Override
	public void analyzeSubPathEnd(ProcessibleExecPath path, ProcessibleExecPathNode pepn)
	{
	}

	@Override
	public void analyzeExecPathEnd()
	{
		if (correlationInfo == null)
			return;
		
		if (pageWebRequest == null)
			return;
		
		// Earlier EndUserPageWebRequest attachments are removed first so that the transaction
		// carries only the one from this path.
		correlationInfo.removeTransactionAttachments(
				EndUserPageWebRequest.class, 
				null);
		
		correlationInfo.addTransactionAttachment(pageWebRequest);
		
		// Cleared after use so that a later end call without a new start adds nothing.
		pageWebRequest = null;
	}

	private static WebRequestNodeAttachment findWebRequestAttachment(ProcessibleExecPathNode pepn)
	{
		return pepn.getFirstNodeAttachment(WebRequestNodeAttachment.TYPE);
	}

}
