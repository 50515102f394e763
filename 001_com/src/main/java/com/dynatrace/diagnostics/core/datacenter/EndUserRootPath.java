/*
 * A root exec path that also gathers information about server-side paths linked to it by UEM
 * correlation. The linked infos live in a lazily created list guarded by this object's monitor,
 * and getLinkedPathsInfos hands out a copy. updateNodeCount adds the linked paths' node counts to
 * this path's own count once. setVisit passes the visit on to each link. clearLinkedPathsInfos
 * resets correlation info on each downlink root path and then drops the list.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.core.datacenter.ExecPathStateListenerInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleEndUserRootPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.uem.RootExecPathInfoForUemCorrelationInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.Collections;
import java.util.List;

public class EndUserRootPath extends RootExecPathWithLinks implements ProcessibleEndUserRootPath {

	/**
	 * The default is 60 * 1000 * 60 = 3,600,000 milliseconds.
	 */
	public static final IntegerDebugProperty MAX_PAGE_ACTION_DURATION = DebugFlagUtils.getIntegerProperty("com.dynatrace.uem.correlation.maxpageactionduration", 60 * 1000 * 60); //1h
	
	/** Linked RootExecPathInfos from Uem correlator. */
	private List<RootExecPathInfoForUemCorrelationInterface>     linkedPathsInfos;

	public EndUserRootPath(int customTagId, ServerAgentRecord incomingTagIdAgent,
			AgentTimeProvider agentTimeChecker, byte maxHopCount,
			ExecPathStateListenerInterface execPathStateListener) {
		super(customTagId, incomingTagIdAgent, agentTimeChecker, maxHopCount, execPathStateListener);
	}
	
	/**
	 * Adds a subpath to this rootpath.
	 * @return true if sub path was added, false if its ignored
	 */
	public boolean addLinkToSubPath(ExecPath execPath) {
		// The result of putSubPath decides whether the path counts as added.
		return putSubPath(execPath);
	}
	
	@Override
	public String toString() {
		//fetch info from the first subpath (if any)
		String action = null;
		ProcessibleExecPathNode firstNode = getFirstNode();
		if(firstNode != null) {
		    // The action label comes from the first node's EuActionNodeAttachment and stays null
		    // when there is no node or no attachment.
		    EuActionNodeAttachment attachment = firstNode.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		    if(attachment != null) {
		    	action = attachment.toString();
		    }
		}
		
		return String.format("EndUserRootPath[tag=%d,action=%s,agent=%s]", getTagId(), action, getAgent().toString());
	}
	
	public synchronized void addLinkedPathInfo(RootExecPathInfoForUemCorrelationInterface linkedPath) {
		if(linkedPathsInfos == null) {
			// The list is created only on the first link, so paths without links keep it null.
			linkedPathsInfos = New.ArrayList();
		}
		linkedPathsInfos.add(linkedPath);
	}
	
	public synchronized List<RootExecPathInfoForUemCorrelationInterface> getLinkedPathsInfos() {
		if(linkedPathsInfos == null) {
			return Collections.emptyList();
		}
		// Returns a copy so callers can iterate without holding this object's monitor.
		return New.ArrayList(linkedPathsInfos);
	}
	
	@Override
	protected void updateNodeCount() {
		// The addedNodesOfLinkedPaths flag makes the addition happen at most once per path.
		if(addedNodesOfLinkedPaths || (linkedPathsInfos == null)) {
			return;
		}
		
		int linkedPathsNodeCount = 0;
		
		List<RootExecPathInfoForUemCorrelationInterface> l = linkedPathsInfos;
		for(int i = 0, size = l.size(); i < size; i++) {
			linkedPathsNodeCount += l.get(i).getPurePathNodeCount();
		}
		
		// The flag is set only when something was added. Linked infos that report zero nodes leave
		// it clear, so a later call tries again. Example: an own count of 10 plus linked counts of
		// 3 and 5 gives 18.
		if(linkedPathsNodeCount > 0) {
			setPurePathNodeCount(getPurePathNodeCount() + linkedPathsNodeCount);
			addedNodesOfLinkedPaths = true;
		}
	}
	
	public synchronized void clearLinkedPathsInfos() {
		if(linkedPathsInfos != null) {
			for(RootExecPathInfoForUemCorrelationInterface pathInfo : linkedPathsInfos) {
				ProcessibleRootExecPath path = pathInfo.getLink().getDownlinkRootPath();
				
				if(path != null) {
					path.clearCorrelationInfo();
				}
			}
			
			// Setting the list to null makes updateNodeCount and setVisit skip the linked-path
			// handling afterwards.
			linkedPathsInfos = null;
		}
	}

	
	@Override
	public void setVisit(VisitInterface v) {
		// The superclass is updated outside the monitor; only the walk over the linked infos is
		// synchronized.
		super.setVisit(v);
		
		synchronized(this) {
			// The visit is forwarded only when it is non-null and both linkedPurePaths and the
			// linked infos exist.
			if((v != null) && linkedPurePaths != null && linkedPathsInfos != null) {
				for(RootExecPathInfoForUemCorrelationInterface pathInfo : linkedPathsInfos) {
					pathInfo.getLink().setVisitAndAddBtData(v, pathInfo.getServerSidePathBts());
				}
			}
		}
	}
}
