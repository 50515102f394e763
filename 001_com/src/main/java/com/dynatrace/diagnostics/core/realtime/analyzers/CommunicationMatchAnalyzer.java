/*
 * Marks each client-side communication node, one whose CommunicationSideAttachment has side 0, as
 * external or not by setting a flag on that attachment. The walker calls analyzeSubPathStart and
 * analyzeSubPathEnd around each subpath, analyzeExecPathNode for each node, and analyzeExecPathEnd
 * last. A stack of depth offsets makes node depths comparable across subpaths. One candidate is
 * pending at a time: it becomes external when the walk returns to its depth or the path ends. It
 * becomes not external when a counted link node appears below it or a subpath from another agent
 * starts.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.measures.PathBasedMeasure;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment;
import com.dynatrace.diagnostics.util.collections.Stack;
import com.dynatrace.diagnostics.util.collections.UnsynchronizedStack;

import java.util.List;
import java.util.logging.Level;

/**
 * CommunicationMatchAnalyzer analyzes, if current path might be CLient or Server Part of an external communication
 *
 */
public class CommunicationMatchAnalyzer extends MeasureAnalyzerBase<PathBasedMeasure<MeasureConfig>> {

    /**
     * Only the property value "true", in any letter case, turns on the INFO logging of each
     * decision.
     */
    private static final boolean debugEnabled = Boolean.valueOf(
            System.getProperty("com.dynatrace.diagnostics.debugCommunicationMatchAnalyzer", "false"));

    /**
     * These three fields are set together in analyzeExecPathNode and cleared together in
     * setExternalRequest, so a null candidateNode means no candidate is pending.
     */
    ProcessibleExecPathNode candidateNode = null;
    CommunicationSideAttachment candidateAttachment = null;
    int candidateDepth = 0;

    /**
     * Holds the depth offset of each open subpath. A node's depth plus peek() gives its path-wide
     * depth, so a subpath start must have pushed an entry before any method peeks.
     */
    final Stack<Integer> depthStack = new UnsynchronizedStack<Integer>(10);

    public CommunicationMatchAnalyzer(AnalyzerContext context) {
        super(MetricGroupContext.fromContext(context), "RealtimeCommunicationMatchAnalyzer",
                new PathBasedMeasure<MeasureConfig>() {
                });
    }

    @Override
    public void analyzeSubPathStart(ProcessibleExecPath subPath, ProcessibleExecPathNode indexNode) {
        // The index node is checked against the candidate in the parent's coordinates, before the
        // push. The child offset is the parent offset plus the index node's depth, e.g. 2 + 3 = 5.
        // A start without an index node is treated as a root and pushes 0.
        if (indexNode != null) {
            int indexNodeDepth = indexNode.getDepth();
            checkNode(indexNode);
            checkAgentId(subPath);
            depthStack.push(depthStack.peek().intValue() + indexNodeDepth);
        } else {
            depthStack.push(0);
        }

    }

    @Override
    public void analyzeSubPathEnd(ProcessibleExecPath subPath, ProcessibleExecPathNode indexNode) {
        depthStack.pop();
        return;
    }

    @Override
    public void analyzeExecPathNode(ProcessibleExecPathNode node) {

        // if client side already detected, search for matching server side via link nodes
        checkNode(node);


        // client side candidate detected (communication side 0)
        List<CommunicationSideAttachment> attachments = node.getAllNodeAttachments(CommunicationSideAttachment.TYPE);

        // Only the first attachment with side 0 is used. Its node replaces any candidate that
        // checkNode left pending, and its depth is stored path-wide, e.g. offset 5 plus node depth
        // 2 gives 7.
        for (int i = 0; i < attachments.size(); i++) {
            CommunicationSideAttachment nodeAttachment = attachments.get(i);
            if (nodeAttachment != null && nodeAttachment.getCommunicationSide() == 0) {
                candidateAttachment = nodeAttachment;
                candidateNode = node;
                candidateDepth = depthStack.peek() + candidateNode.getDepth();
                if (debugEnabled) {
                    if (node.getMetaMethod() != null) {
                        log.log(Level.INFO, "Detected client-candidate: " + node.getMetaMethod().getQualifiedName() + " at path depth " + candidateDepth);
                    } else {
                        log.log(Level.INFO, "Detected client-candidate at path depth " + candidateDepth);
                    }
                }
                break;
            }
        }

    }

    @Override
    public void analyzeExecPathEnd() {
        finishRootPath();
    }


    /**
     * Take a candidate at depth 7. An incoming node at path depth 7 or less means the candidate's
     * subtree ended without a linked call, so the candidate is external. A deeper counted link
     * node means the call continued into a linked subpath, so it is not external. Any other deeper
     * node leaves it pending.
     */
    private void checkNode(ProcessibleExecPathNode node) {

        if (candidateNode != null) {

            if (candidateDepth >= node.getDepth() + depthStack.peek().intValue()) {
                if (debugEnabled) {
                    if (candidateNode.getMetaMethod() != null) {
                        log.log(Level.INFO, "New Node, Client side detected: " + candidateNode.getMetaMethod().getQualifiedName() + " at path depth " + candidateDepth + ", incoming depth was " + (node.getDepth() + depthStack.peek().intValue()));
                    } else {
                        log.log(Level.INFO, "New Node, Client side detected at path depth " + candidateDepth + ", incoming depth was " + (node.getDepth() + depthStack.peek().intValue()));
                    }
                }
                setExternalRequest(true);
            } else if (node.isLinkNode() && isNotExcludedLinkNode(node)) {
                if (debugEnabled) {
                    if (candidateNode.getMetaMethod() != null) {
                        log.log(Level.INFO, "New Node, matching subpath detected: " + candidateNode.getMetaMethod().getQualifiedName() + " at path depth " + (node.getDepth() + depthStack.peek().intValue()));
                    } else {
                        log.log(Level.INFO, "New Node, matching subpath detected at path depth " + (node.getDepth() + depthStack.peek().intValue()));
                    }
                }
                setExternalRequest(false);
            }

        }

    }

    /**
     * Link nodes from tagging sensor ids 3, 4 and 51 do not resolve a candidate; all other ids do.
     */
    private boolean isNotExcludedLinkNode(ProcessibleExecPathNode node) {
        assert node != null;
        // link tagging sensor ids that do not count as a matching subpath
        switch (node.getLinkTaggingSensorId()) {

            case 3:
            case 4:
            case 51:
                return false;

        }
        return true;
    }


    /**
     * A subpath recorded by a different agent than the candidate's shows that the call was
     * followed there, so the candidate is not external.
     */
    private void checkAgentId(ProcessibleExecPath currentPath) {
        if (candidateNode != null) {
            if (candidateNode.getAgentId() != currentPath.getAgentId()) {
                if (debugEnabled) {
                    if (candidateNode.getMetaMethod() != null) {
                        log.log(Level.INFO, "subpath (agent id=" + currentPath.getAgentId() + ") differs from candidate agent-id " + candidateNode.getAgentId() + ", client candidate " + candidateNode.getMetaMethod().getQualifiedName() + " is no external equest");
                    } else {
                        log.log(Level.INFO, "subpath (agent id=" + currentPath.getAgentId() + ") differs from candidate agent-id " + candidateNode.getAgentId() + ", client candidate is no external request");
                    }
                }
                setExternalRequest(false);
            }
        }
    }


    /**
     * A candidate still pending when the whole path ends is marked external.
     */
    private void finishRootPath() {
        if (candidateNode != null) {
            if (debugEnabled) {
                if (candidateNode.getMetaMethod() != null) {
                    log.log(Level.INFO, "rootpath finished, external request detected: " + candidateNode.getMetaMethod().getQualifiedName());
                } else {
                    log.log(Level.INFO, "rootpath finished, external request detected");
                }
            }
            setExternalRequest(true);
        }
    }


    /**
     * Callers must only call this while a candidate is pending. Clearing all three fields lets the
     * next side-0 node start fresh.
     */
    private void setExternalRequest(boolean state) {
        assert candidateAttachment != null;
        candidateAttachment.setIsExternalCommunicationRequest(state);
        candidateNode = null;
        candidateAttachment = null;
        candidateDepth = 0;

    }
}
