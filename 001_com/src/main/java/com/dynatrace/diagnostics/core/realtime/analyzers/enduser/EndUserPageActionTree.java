package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;

/**
 * Represents the complete load, onclicks, sub web requests actions of an user.
 *
 */
public class EndUserPageActionTree
{

    /**
     * The root action containing the whole tree.
     */
    private EndUserPageAction rootAction = null;

    /**
     * The current node to be handled.
     */
    private EndUserNode currentNode = null;

    /**
     * The load action. Will be calculated by {@link #getLoadAction()} on the first call. If there is no such action
     * in the complete tree, this returns <code>null</code>.
     */
    private EndUserPageAction loadAction = null;

    /**
     * Also drops the cached load action, so a reused tree does not return one from the previous
     * page.
     */
    public void clear()
    {
        rootAction = null;
        currentNode = null;
        loadAction = null;
    }

    public void setRootAction(EndUserPageAction rootAction)
    {
        this.rootAction = rootAction;
        this.currentNode = rootAction;
        this.loadAction = null;
    }

    public EndUserPageAction getRootAction()
    {
        return rootAction;
    }

    /**
     * Returns the load action of the complete action tree. In case that load action does not exist for some reason, this
     * method will return <code>null</code>.
     *
     * @return The last load action found in the tree..
     */
    public EndUserPageAction getLoadAction()
    {
        // Requires a root action. A null result is not cached, so the search repeats on every call
        // while no load action exists.
        if (loadAction == null)
            loadAction = rootAction.getLastActionByName("_load_", false);
        return loadAction;
    }

    public void analyzeWebRequest(int depth, ProcessibleExecPathNode node, WebRequestNodeAttachment attachment)
    {
        // Drops requests nested deeper than a current request, and any request seen before the
        // first action.
        if (currentNode == null || depth > currentNode.depth && currentNode.isRequest())
            return; // ignore...

        EndUserPageAction parent = findParentAction(depth);
        if (parent == null) return;

        EndUserPageWebRequest request = new EndUserPageWebRequest(depth, parent, node, attachment);
        parent.subRequests.add(request);
        currentNode = request;
    }

    /**
     * Attaches the request directly under the root regardless of depth, and leaves currentNode
     * unchanged.
     */
    public void analyzeWebRequest(EndUserPageWebRequest request) {

        if (currentNode == null || rootAction == null)
            return;

        rootAction.subRequests.add(request);
    }

    public void analyzeAction(int depth, ProcessibleExecPathNode node, EuActionNodeAttachment attachment)
    {
        EuThirdPartySummaryNodeAttachment thirdPartySummaryNodeAttachment = node.getFirstNodeAttachment(EuThirdPartySummaryNodeAttachment.TYPE);

        if (currentNode == null) {
            // The first action becomes the root whatever its depth.
            rootAction = new EndUserPageAction(depth, null, node, attachment, thirdPartySummaryNodeAttachment);
            // the first action becomes the root action of the tree
            currentNode = rootAction;
        }
        else {
            // The parent is the nearest action, starting at currentNode, that is shallower than
            // this depth. Without one, the action is dropped.
            EndUserPageAction parent = findParentAction(depth);
            if (parent == null) return;
            EndUserPageAction result = new EndUserPageAction(depth, parent, node, attachment, thirdPartySummaryNodeAttachment);
            parent.subActions.add(result);
            currentNode = result;
        }
    }

    /**
     * Callers must ensure currentNode is non-null. Requests on the path are skipped while walking
     * up.
     */
    private EndUserPageAction findParentAction(int depth)
    {
        EndUserNode node = currentNode;

        do {
            if (depth > node.depth && node.isAction()) {
                assert node.isAction(); // that node must be an action, no request possible here...
                return node.toAction();
            }

            node = node.parent;
        } while (node != null);

        return null;
    }
}
