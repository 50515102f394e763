/*
 * Acts as a PurePath root that also tracks downlinked root paths and folds their durations, node
 * counts, sub-paths and completeness into its own. addDownlink attaches a link straight to its
 * uplink node when linkNodes already holds that uplink identifier. Otherwise the link waits in
 * pendingDownlinksByUplink until putLinkNode registers the node, and setPurePathCompleted drops
 * the map. The traversals over linked paths recurse through nested RootExecPathWithLinks instances
 * and stop at MAX_SUBPATH_DEPTH with a throttled warning, so cyclic links cannot recurse without
 * end. The link list and pending map are guarded by the object from getSubPathSyncObject, and some
 * methods also lock the instance itself.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.agent.shared.CommonFormatter;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationMatcherInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.core.datacenter.ExecPathStateListenerInterface;
import com.dynatrace.diagnostics.types.purepath.LinkIdentifier;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathLink;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathWithLinks;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.types.purepath.util.IdUtil;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * Represents the root node of a PurePath that contains links to other PurePaths.
 */
public class RootExecPathWithLinks extends RootExecPath implements ProcessibleRootExecPathWithLinks {
    /** Effective list of linked paths. */
    protected volatile ArrayList<ProcessibleRootExecPathLink> linkedPurePaths;

    /** initially all failed transactions are marked as 0. **/
    private int failedTransactionCount = 0;

    /** Temporary map that is only used as long as the current path is not complete.
     * It associates an uplinkIdentifier with a list of downlinks that are linked to this path.
     * As soon as the uplink is associated to an ExecPathLinkNode, the downlinks for that uplink are handed over to the associated node. */
    private Map<LinkIdentifier,List<ProcessibleRootExecPathLink>> pendingDownlinksByUplink = null;

    /** Signals whether the nodes of linked paths have already been added to the node count or not. */
    protected boolean addedNodesOfLinkedPaths;

    /** Total exec duration including linked paths, computed by {@link #getExecDuration()}. */
    protected double totalExecDuration = -1;

    /** Total CPU duration including linked paths, computed by {@link #getCPUDuration()}. */
    protected double totalCPUDuration = -1;

    public RootExecPathWithLinks() {
    }

    public RootExecPathWithLinks(int tagId, ServerAgentRecord agent, AgentTimeProvider timeprovider, byte writer_instance, ExecPathStateListenerInterface listener) {
        super(tagId, agent.getId(), (String) null, timeprovider, writer_instance, listener);
        setTagAgent(agent);
    }

    public RootExecPathWithLinks(int tagId, int agentId, String startEventTagName, AgentTimeProvider timeprovider, byte writer_instance, ExecPathStateListenerInterface listener) {
        super(tagId, agentId, startEventTagName, timeprovider, writer_instance, listener);
    }

    @Override
    protected double getPurePathYoungestEventDateForDurationCalculation() {
        // Starts from this path's own youngest event date and keeps the maximum over every linked
        // root path, which getLinkedRootPaths() collects recursively. For example, own 100 with
        // linked paths at 120 and 90 gives 120.
        double retVal = super.getPurePathYoungestEventDate();
        for (ProcessibleRootExecPath linked : getLinkedRootPaths()) {
            retVal = Math.max(retVal, linked.getPurePathYoungestEventDate());
        }
        return retVal;
    }

    @Override
    public double getExecDuration() {
        // The cached total is reset to this path's own execduration on every call. Each linked
        // root path, collected recursively, then adds only its self duration, so a nested path is
        // counted once rather than through its parent's total as well. For example, 50 plus linked
        // 20 and 30 gives 100.
        totalExecDuration = execduration;
        for (ProcessibleRootExecPath path : getLinkedRootPaths()) {
            totalExecDuration += path.getSelfExecDuration();
        }
        return totalExecDuration;
    }

    @Override
    public double getCPUDuration() {
        // Same scheme as getExecDuration: own cpuduration plus each recursively collected linked
        // path's self CPU duration, recomputed and cached on every call.
        totalCPUDuration = cpuduration;
        for (ProcessibleRootExecPath path : getLinkedRootPaths()) {
            totalCPUDuration += path.getSelfCPUDuration();
        }
        return totalCPUDuration;
    }

    /** Overridden to associate pending linked paths with the provided link node. This also deletes
     * the associated downlinks from the pendingDownlinks list. */
    @Override
    public boolean putLinkNode(LinkIdentifier id, ProcessibleExecPathNode node) {
        // synchronizing for the pendingDownlinks map
        synchronized (getSubPathSyncObject()) {
            // The superclass registers the node first. Only when it was really added are the
            // downlinks that queued for this identifier taken out of the pending map and handed to
            // the node. The cast requires every link node passed here to be an ExecPathLinkNode.
            boolean added = super.putLinkNode(id, node);
            if (added && pendingDownlinksByUplink != null) {
                List<ProcessibleRootExecPathLink> downlinks = pendingDownlinksByUplink.remove(id);
                ((ExecPathLinkNode) node).setLinkedPaths(downlinks);
            }

            return added;
        }
    }

    /** Overridden to remove the pendingDownlinks list as it is not needed anymore at this point */
    @Override
    protected synchronized void setPurePathCompleted() {
        synchronized (getSubPathSyncObject()) {
            // Completion runs first. Uplink nodes no longer need the pending map after that, so it
            // is discarded, and then the downlink node counts are folded in. Both locks are held,
            // so addDownlink cannot interleave.
            super.setPurePathCompleted();
            pendingDownlinksByUplink = null;
            updateNodeCount();
        }
    }

    protected void updateNodeCount() {
        // The flag makes sure linked node counts are added to this path at most once. Without any
        // links there is nothing to add.
        if (addedNodesOfLinkedPaths || linkedPurePaths == null) {
            return;
        }

        int pendingNodesCount = 0;
        for (ProcessibleRootExecPathLink link : linkedPurePaths) {
            ProcessibleRootExecPath downlinkPath = link.getDownlinkRootPath();

            // only downlink paths that have a tag agent set are counted
            if (downlinkPath != null && downlinkPath.getEntryPath().getTagAgent() != null) {
                pendingNodesCount += downlinkPath.getPurePathNodeCount();
            }
        }

        // The flag is set only when something was added. If no downlink was resolved with a tag
        // agent yet, a later call can still add them. For example, 10 own nodes plus downlinks of
        // 4 and 6 give 20.
        if (pendingNodesCount > 0) {
            setPurePathNodeCount(getPurePathNodeCount() + pendingNodesCount);
            addedNodesOfLinkedPaths = true;
        }
    }

    public List<ProcessibleRootExecPathLink> getLinkedPurePaths() {
        synchronized (getSubPathSyncObject()) {
            if (linkedPurePaths == null) {
                return Collections.emptyList();
            } else {
                // Returns a copy taken under the lock, so callers can iterate while links are
                // still being added. With no links, an empty immutable list is returned.
                return new ArrayList<ProcessibleRootExecPathLink>(linkedPurePaths);
            }
        }
    }

    /**
     * Refuses the link, returning false, once acceptMoreSubPaths says no more sub-paths may be
     * added. The instance lock and the sub-path lock are both held.
     */
    public synchronized boolean addDownlink(ProcessibleRootExecPathLink link) {
        synchronized (getSubPathSyncObject()) {
            if (!acceptMoreSubPaths()) {
                return false;
            }
            if (linkedPurePaths == null) {
                linkedPurePaths = new ArrayList<ProcessibleRootExecPathLink>();
            }
            linkedPurePaths.add(link);

            LinkIdentifier uplinkIdentifier = link.getUplinkIdentifier();
            // If the uplink node is already known, the link goes directly to it. Otherwise it is
            // queued under its uplink identifier until putLinkNode registers that node.
            ExecPathLinkNode uplinkNode =  linkNodes == null ? null : linkNodes.get(uplinkIdentifier);
            if (uplinkNode != null) {
                uplinkNode.addLinkedPath(link);
            } else {
                List<ProcessibleRootExecPathLink> downlinkList = null;

                if (pendingDownlinksByUplink == null) {
                    pendingDownlinksByUplink = new HashMap<LinkIdentifier,List<ProcessibleRootExecPathLink>>();
                } else {
                    downlinkList = pendingDownlinksByUplink.get(uplinkIdentifier);
                }

                if (downlinkList == null) {
                    // Most uplinks get few downlinks, so the list starts small.
                    downlinkList = new ArrayList<ProcessibleRootExecPathLink>(2);
                    pendingDownlinksByUplink.put(uplinkIdentifier, downlinkList);
                }
                downlinkList.add(link);

                // Visit and business transaction data are passed to the link only on this queued
                // branch. The transaction list stays null while the downlink root path is
                // unresolved.
                VisitInterface visit = getVisit();
                if (visit != null) {
                	ProcessibleRootExecPath downlinkRootPath = link.getDownlinkRootPath();
                	
                    List<BusinessTransactionData> downlinkBTs = null;
                    // the downlink root path may not be set yet
                    if (downlinkRootPath != null) {
                        downlinkBTs = downlinkRootPath.getBusinessTransactions();
                    }
                    link.setVisitAndAddBtData(visit, downlinkBTs);
                }
            }

            return true;
        }
    }

    @Override
    public List<? extends ProcessibleExecPath> getSubPaths() {
        // Without links, the superclass result is returned unchanged. Otherwise own and linked
        // sub-paths are gathered into a new list under the sub-path lock.
        if (linkedPurePaths == null) {
            return super.getSubPaths();
        }

        ArrayList<ProcessibleExecPath> collectedSubPaths = new ArrayList<ProcessibleExecPath>();
        synchronized (getSubPathSyncObject()) {
            collectSubPaths(collectedSubPaths, 0);
        }
        return collectedSubPaths;
    }

    private void collectSubPaths(ArrayList<ProcessibleExecPath> collectedSubPaths, int counter) {
        // The counter counts nesting levels. Past MAX_SUBPATH_DEPTH, the short ids gathered so far
        // are counted, which makes the ids of a cycle show up with high counts, then logged with
        // throttling, and the recursion ends.
        if (++counter > MAX_SUBPATH_DEPTH) {
            if (MaxDepthWarningLog.wouldLog(subPathsLogTime)) {
                HashMap<String, Integer> pathIdCounters = new HashMap<String, Integer>();
                for (ProcessibleExecPath path : collectedSubPaths) {
                    Integer v = pathIdCounters.get(IdUtil.getShortPathId(path));
                    pathIdCounters.put(IdUtil.getShortPathId(path), v != null ? Integer.valueOf(v.intValue() + 1) : 1);
                }
                MaxDepthWarningLog.doLog(subPathsLogTime, "getSubPathsRec", pathIdCounters.toString(), this);
            }

            return;  // stop recursion at the maximum depth
        }

        // Own sub-paths come first. Then, for each resolved linked path with a tag agent, its
        // entry path follows along with its sub-paths. Nested link-holding paths recurse with the
        // shared counter, and the others use their own getSubPaths.
        collectedSubPaths.addAll(super.getSubPaths());

        if(linkedPurePaths != null) {
            for(ProcessibleRootExecPathLink link: linkedPurePaths) {
                ProcessibleRootExecPath linkedPath = link.getDownlinkRootPath();

                // only linked paths that have a tag agent set are collected
                if (linkedPath != null && linkedPath.getEntryPath().getTagAgent() != null) {
                    collectedSubPaths.add(linkedPath.getEntryPath());

                    if (linkedPath instanceof RootExecPathWithLinks) {
                        ((RootExecPathWithLinks) linkedPath).collectSubPaths(collectedSubPaths, counter);
                    } else {
                        collectedSubPaths.addAll(linkedPath.getSubPaths());
                    }
                }
            }
        }
    }

    public List<ProcessibleRootExecPath> getLinkedRootPaths() {
        return getLinkedRootPaths(true);
    }

    /**
     * Passing false returns only the directly linked root paths. Maximum depth never fails here;
     * it only truncates the result.
     */
    public List<ProcessibleRootExecPath> getLinkedRootPaths(boolean recursive) {
        try {
            return collectLinkedRootPaths(recursive, false/*failOnMaxDepth*/);
        } catch (IncredilbyDeepNestedPurepathsDetectedException e) {
            assert false : "must not happen since we pass false for 'failOnMaxDepth'";
            return Collections.emptyList();
        }
    }

    private List<ProcessibleRootExecPath> collectLinkedRootPaths(boolean recursive, boolean failOnMaxDepth) throws IncredilbyDeepNestedPurepathsDetectedException {
        CollectRootExecPathsVisitor visitor = new CollectRootExecPathsVisitor();
        visitLinkedRootPathsChecked(recursive, failOnMaxDepth, visitor);
        return visitor.getResult();
    }

    public void visitLinkedRootPaths(boolean recursive, RootExecPathVisitor visitor) {
        try {
            visitLinkedRootPathsChecked(recursive, false/*failOnMaxDepth*/, visitor);
        } catch (IncredilbyDeepNestedPurepathsDetectedException e) {
            assert false : "must not happen since we pass false for 'failOnMaxDepth'";
        }
    }


    /**
     * The start depth selects recursion. It is 0 for recursive and -1 for direct links only. The
     * callee increments it to 1 or 0 before visiting, and it only descends while the depth is
     * above 0.
     */
    private void visitLinkedRootPathsChecked(boolean recursive, boolean failOnMaxDepth, RootExecPathVisitor visitor) throws IncredilbyDeepNestedPurepathsDetectedException {
        synchronized (getSubPathSyncObject()) {
        	if (linkedPurePaths != null) {
        		visitLinkedRootPathsAtDepth(recursive ? 0 : -1, failOnMaxDepth, visitor);
        	}
        }
    }

    private boolean visitLinkedRootPathsAtDepth(int currentDepth, boolean failOnMaxDepth, RootExecPathVisitor visitor) throws IncredilbyDeepNestedPurepathsDetectedException {
        // At the depth limit a throttled warning is logged. With failOnMaxDepth set, an exception
        // is thrown, which isLinkable relies on. Otherwise it returns true so the caller continues
        // with the remaining siblings.
        if (++currentDepth > MAX_SUBPATH_DEPTH) {
			if (MaxDepthWarningLog.wouldLog(linkedRootPathsLogTime)) {
				MaxDepthWarningLog.doLog(linkedRootPathsLogTime, "getLinkedRootPathsRec", null, this);
			}
			
			if (failOnMaxDepth) {
				throw new IncredilbyDeepNestedPurepathsDetectedException();
			}
			
			return true;
		}
        
		if (linkedPurePaths != null) {
			synchronized (getSubPathSyncObject()) {
				for (ProcessibleRootExecPathLink link : linkedPurePaths) {
                    final ProcessibleRootExecPath rootPath = link.getDownlinkRootPath();
                    // only paths that are available and have a tag agent set are visited
                    if (rootPath != null && rootPath.getEntryPath().getTagAgent() != null) {
                        // A false from the visitor ends the whole traversal, because each
                        // recursion level returns false upward at once.
                        if (!visitor.visit(rootPath)) {
                            return false;
                        }

                        if (currentDepth > 0 && rootPath != null && rootPath instanceof RootExecPathWithLinks) {
                            if (!((RootExecPathWithLinks) rootPath).visitLinkedRootPathsAtDepth(currentDepth, failOnMaxDepth, visitor)) {
                            	return false;
                            }
                        }
                    }
                }
			}
        }
        
        return true;
    }

    @Override
    protected boolean checkCompletenessPreconditions(boolean checkLinkedPaths, boolean triggerLog) {
        // A custom tagged path cannot be completed until its uplink exists.
        if (isCustomTagged() && !hasUplink()) {
            if (triggerLog) {
                log.info("PurePath (agentId=" + CommonFormatter.getAgentId(pathIdentifier.getAgentId()) + ", tagId=" + pathIdentifier.getTagId() +  ") not finished yet as it is custom tagged but does not have an uplink yet");
            }
            return false;
        }

        // Unresolved downlinks are ignored. Only custom tagged downlinks with a tag agent can
        // block completion. If requested, their full completeness check runs recursively;
        // otherwise only their completed flag is checked.
        if(linkedPurePaths != null) {
            synchronized (getSubPathSyncObject()) {
                for(ProcessibleRootExecPathLink link: linkedPurePaths) {
                    ProcessibleRootExecPath linkedPurePath = link.getDownlinkRootPath();
                    // we don't care if it is not yet available
                    if (linkedPurePath == null) {
                        continue;
                    }

                    ProcessibleExecPath linkedPurePathEntryPath = linkedPurePath.getEntryPath();
                    // only wait for custom tagged paths that have a tag agent set
                    if (linkedPurePath.isCustomTagged() && linkedPurePathEntryPath.getTagAgent() != null) {
                        // check the status of the linked PurePath recursively if requested
                        if (checkLinkedPaths &&
                                        linkedPurePath instanceof RootExecPath) {
                            if (!((RootExecPath) linkedPurePath).checkCompleteness(checkLinkedPaths, triggerLog)) {
                                if (triggerLog) {
                                    log.info("PurePath (agentId=" + CommonFormatter.getAgentId(pathIdentifier.getAgentId()) + ", tagId=" + pathIdentifier.getTagId() +  ") not finished yet as the linked path (agentId=" + CommonFormatter.getAgentId(linkedPurePath.getAgentId()) + ", tagId=" + linkedPurePath.getTagId() +  ") cannot be completed yet");
                                }
                                return false;
                            }
                        } else if (!linkedPurePath.isPurePathCompleted()) {
                            if (triggerLog) {
                                log.info("PurePath (agentId=" + CommonFormatter.getAgentId(pathIdentifier.getAgentId()) + ", tagId=" + pathIdentifier.getTagId() +  ") not finished yet as the linked path (agentId=" + CommonFormatter.getAgentId(linkedPurePath.getAgentId()) + ", tagId=" + linkedPurePath.getTagId() +  ") is not yet completed");
                            }
                            return false; // maybe path not finished
                        }
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean checkLinkedPathsRealtimeAnalyzed() {
        if(linkedPurePaths != null) {
            synchronized (getSubPathSyncObject()) {
                for(ProcessibleRootExecPathLink link: linkedPurePaths) {
                    ProcessibleRootExecPath linkedPurePath = link.getDownlinkRootPath();
                    
                    if(linkedPurePath == null) {
                    	continue;
                    }

                    // Returns false only when a resolved downlink is neither custom tagged,
                    // real-time analyzed nor disposed. Unresolved downlinks are skipped.
                    if(!linkedPurePath.isCustomTagged() && !linkedPurePath.isRealTimeAnalyzed() && !linkedPurePath.isDisposed()) {  // only consider trivial paths yet (or disposed ones - to not block any linked path)
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * @return True if there are links present (without resolving / looking up the root path).
     */
    @Override
    public boolean hasLinkedPaths() {
    	// we should always use the data read from session file
    	if (originsFromStoredSession()) {
    		return super.hasLinkedPaths();
    	}
    	
        synchronized (getSubPathSyncObject()) {
            return linkedPurePaths != null && !linkedPurePaths.isEmpty();
        }
    }

    @Override
    public List<PathIdentifier> getLinkedPaths() {
    	// As in hasLinkedPaths, stored-session paths use the identifiers read from the file.
    	if (originsFromStoredSession()) {
    		return super.getLinkedPaths();
    	}

    	synchronized(getSubPathSyncObject()) {
            if (linkedPurePaths != null) {
                List<PathIdentifier> paths = new ArrayList<PathIdentifier>();
                collectLinkedPathIdentifiers(paths, 0);
                return paths;
            }
    	}
        return Collections.emptyList();
    }

	private void collectLinkedPathIdentifiers(List<PathIdentifier> paths, int depth) {
		// Applies the same depth guard as collectSubPaths. The warning counts the collected
		// identifiers by agent id and tag id, so repeated entries from a cycle become visible.
		if (++depth > MAX_SUBPATH_DEPTH) {
    		if (MaxDepthWarningLog.wouldLog(linkedPathsLogTime)) {
    			HashMap<String,Integer> pathIdCounters = new HashMap<String, Integer>();
    			for(PathIdentifier i : paths) {
    				String pathKey = CommonFormatter.getAgentId(i.getAgentId()) + "." + i.getTagId();
    				Integer v = pathIdCounters.get(pathKey);
    				pathIdCounters.put(pathKey, v!=null ? Integer.valueOf(v.intValue()+1) : 1);
    			}
    			MaxDepthWarningLog.doLog(linkedPathsLogTime, "getLinkedPathsRec", pathIdCounters.toString(), this);
    		}

    		return;  // stop recursion at the maximum depth
        }
    	
		if (linkedPurePaths != null) {
			synchronized (getSubPathSyncObject()) {
				for (ProcessibleRootExecPathLink link : linkedPurePaths) {
					ProcessibleRootExecPath rootPath = link.getDownlinkRootPath();
					// A resolved downlink with a tag agent contributes its own identifier and, if
					// it holds links, its nested identifiers. Otherwise the identifier stored on
					// the link is used, so unresolved links still appear.
					if (rootPath != null) {
						if (rootPath.getEntryPath().getTagAgent() != null) {
							paths.add(rootPath.getPathIdentifier());
							
							if (rootPath instanceof RootExecPathWithLinks) {
								((RootExecPathWithLinks) rootPath).collectLinkedPathIdentifiers(paths, depth);
							}
						} else {
							paths.add(link.getDownlinkPathIdentifier());
						}
					} else {
						paths.add(link.getDownlinkPathIdentifier());
					}
				}
			}
		}
	}

    public boolean isLinkable(ProcessibleRootExecPath linkedPurePath) {
        // A path cannot link to itself. It also cannot link to a path already reachable through
        // the recursive links, since that would form a cycle. For example, if A links to B, then
        // A.isLinkable(B) is false.
        if (linkedPurePath == this) return false;

		/* check all paths */
		FindRootPathVisitor visitor = new FindRootPathVisitor(linkedPurePath);
		try {
			visitLinkedRootPathsChecked(true, true, visitor);
			return !visitor.isPathFound();
		} catch (IncredilbyDeepNestedPurepathsDetectedException e) {
			// When nesting exceeds the maximum depth, linking is refused rather than risking a
			// deeper or cyclic chain.
			return false;
		}
    }

    /** Overridden to make final synchronized. {@inheritDoc} */
    @Override
    public final synchronized String getApplicationName() {
        return super.getApplicationName();
    }

    /** Overridden to make final synchronized. {@inheritDoc} */
    @Override
    public final synchronized void setApplicationName(String name) {
        super.setApplicationName(name);
    }

    @Override
    public final synchronized void setApplicationNameIfMatches(String applicationName, ApplicationMatcherInterface ami) {
        // The matcher is applied to the beautified name of this path. Whether or not it matches
        // here, the call moves up the uplink chain so every ancestor is checked as well.
        if (ami.matches(ApplicationNameBeautifier.getApplicationName((RootExecPathInterface) this))) {
            setApplicationName(applicationName);
        }
        ProcessibleRootExecPathWithLinks uplinkRootPath = getUplinkRootPath();
        if (uplinkRootPath != null) {
            uplinkRootPath.setApplicationNameIfMatches(applicationName, ami);
        }
    }

    /**
     * Sets this path's {@link RootExecPath#getPurePathState() PurePathState} to be <code>not containing a client error</code>
     * (PurePathState.CONTAINS_CLIENT_ERROR bit not set).
     */
    public void resetClientErrorState() {
        // Only the client-error bit is cleared; every other state bit is kept.
        final int purePathState = PurePathState.setPurePathContainsClientError(getPurePathState(), false);
        setPurePathState(purePathState);
    }

    /**
     * Marks this root REP as containing a client error.
     *
     * @see #resetClientErrorState()
     */
    public void markContainsClientError() {
        final int purePathState = PurePathState.setPurePathContainsClientError(getPurePathState(), true);
        setPurePathState(purePathState);
    }

    @Override
    public void addCountFailedTransaction(int count) {
        // Negative counts are ignored, so the counter never decreases here; zero leaves it
        // unchanged.
        if (count < 0) {
            return;
        }
        failedTransactionCount += count;
    }

    @Override
    public int getCountFailedTransaction() {
        // This local counter is reported only for end-user paths; other paths use the superclass
        // count.
        if (isEndUserPath()) {
            return failedTransactionCount;
        }
        return super.getCountFailedTransaction();
    }

    @Override
    public void setCountFailedTransaction(int count) {
        failedTransactionCount = count;
    }

    /**
     * @return the raw value of the transaction count
     */
    public int getCountFailedTransactionSerializer() {
        // Returns the stored counter whatever the path type, unlike getCountFailedTransaction.
        return failedTransactionCount;
    }

    @Override
    public void setPurePathErrorDetected(boolean purePathErrorDetected) {
        super.setPurePathErrorDetected(purePathErrorDetected);
    }

    @Override
    public void setPurePathErrorFailingTransactionDetected(boolean purePathErrorFailingTransactionDetected) {
        super.setPurePathErrorFailingTransactionDetected(purePathErrorFailingTransactionDetected);
    }

    @Override
    public void setPurePathErrorFailingUEMActionDetected(boolean purePathErrorFailingUEMActionDetected) {
        super.setPurePathErrorFailingUEMActionDetected(purePathErrorFailingUEMActionDetected);
    }


    /** Collects all visited root paths. */
    private static class CollectRootExecPathsVisitor implements RootExecPathVisitor {
    	private final List<ProcessibleRootExecPath> collectedPaths = new ArrayList<ProcessibleRootExecPath>();
    	
    	@Override
		public boolean visit(ProcessibleRootExecPath rep) {
			collectedPaths.add(rep);
			return true;
		}
    	
    	public List<ProcessibleRootExecPath> getResult() {
    		// When nothing was visited, an immutable empty list is returned. Otherwise the
    		// visitor's own backing list is handed out.
    		if (collectedPaths.isEmpty()) {
    			return Collections.emptyList();
    		} else {
    			return collectedPaths;
    		}
    	}
    }

    private static class FindRootPathVisitor implements RootExecPathVisitor {
		private final ProcessibleRootExecPath targetPath;
		private boolean pathFound = false;
    	
		public FindRootPathVisitor(ProcessibleRootExecPath targetPath) {
			this.targetPath = targetPath;
		}
		
		@Override
		public boolean visit(ProcessibleRootExecPath rep) {
			// Compares by identity and stops the traversal at the first match.
			if (rep == targetPath) {
				pathFound = true;
				return false; // stop
			} else {
				return true; // continue
			}
		}
		
		public boolean isPathFound() {
			return pathFound;
		}
    }

    private static class MaxDepthWarningLog {
        /**
         * Setting this system property to true makes every depth overflow log, ignoring the
         * ten-minute interval.
         */
        private static final boolean disableLogThrottling = Boolean.getBoolean("com.dynatrace.diagnostics.disableLogThrottling");
        private static final long throttleIntervalMillis = 10 * 60 * 1000L; // 10min
        private static final Level logLevel = Level.WARNING;

        /**
         * Checks if this log call passes the throttling interval time and the log level is enabled.
         * If this method returns true, the caller should log via
         * {@link #doLog(AtomicLong, String, String, RootExecPathWithLinks)}, which updates the given AtomicLong.
         */
        public static boolean wouldLog(AtomicLong lastLogTime) {
            if (disableLogThrottling) {
                return true;
            }

            // Logs only when at least ten minutes have passed since the last logged warning of the
            // same kind and WARNING is loggable. The initial timestamp of 0 lets the first warning
            // through.
            return (System.currentTimeMillis() - lastLogTime.get()) >= throttleIntervalMillis && ExecPath.log.isLoggable(logLevel);
        }

        /**
         * Call this method after a positive check with {@link #wouldLog(AtomicLong)}.
         */
        public static void doLog(AtomicLong lastLogTime, String methodName, String message, RootExecPathWithLinks rep) {
            // Recording the time first starts the suppression interval that wouldLog checks for
            // this warning kind.
            lastLogTime.set(System.currentTimeMillis());
            StringBuffer msg = new StringBuffer();
            if (message != null) {
                msg.append(message).append(", ");
            }
            msg.append("current path: ").append(IdUtil.getShortPathId(rep));
            message = methodName + ": Potential cyclic path reference detected: maximum linked path depth of " +
                    ProcessibleRootExecPath.MAX_SUBPATH_DEPTH + " reached: " + msg.toString();
            ExecPath.log.log(logLevel, message + ". Suppressing this warning for another " + (throttleIntervalMillis / 1000) + " s (");
        }
    }

    // last log times used to throttle the max depth warnings
	private static AtomicLong linkedPathsLogTime = new AtomicLong(0);	
	/**
	 * Separate static timestamps throttle each traversal's warning independently, shared across
	 * all instances.
	 */
	private static AtomicLong linkedRootPathsLogTime = new AtomicLong(0);
	private static AtomicLong subPathsLogTime = new AtomicLong(0);

	/**
	 * Lets callers walk the linked root paths and end the walk early by returning false.
	 */
	public static interface RootExecPathVisitor {
    	/** @return true if visiting should continue, else visiting is aborted. */
		boolean visit(ProcessibleRootExecPath rep);
	}
}
