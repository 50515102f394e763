/*
 * Groups threads by their state string, with one node per state under the root holding an
 * aggregated ThreadGroupInfo. A plain thread lands under its own state. A comparison entry is
 * split by the state each dump shows, so the same thread can appear under several state nodes,
 * each holding the per-dump comparison children for that state. Both paths end in the state-keyed
 * createThreadInfoNode, which finds or creates the state node and records the thread in it.
 */
package com.dynatrace.diagnostics.portlets.thread.builder;

import com.dynatrace.diagnostics.portlets.thread.ThreadDumpContentTableConfig;
import com.dynatrace.diagnostics.portlets.thread.ThreadDumpDataModel;
import com.dynatrace.diagnostics.portlets.thread.ThreadDumpTreeNode;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadGroupInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreadStateStructureBuilder extends AbstractTreeStructureBuilder<Object> {

    private ThreadDumpDataModel model;

    public ThreadStateStructureBuilder(ThreadDumpDataModel model) {
        this.model = model;
    }

    /**
     * Every entry that is not a ThreadCompareInfo is cast to ThreadInfo, so filtered must hold
     * only thread infos; anything else fails with ClassCastException. The all collection is not
     * read.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public void build(Collection<Object> all, Collection<Object> filtered, TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {
        final Map<String,ThreadGroupInfo> groupMap = new HashMap<String, ThreadGroupInfo>();
        final Map<String,TreeNodeInterface> groupNodeMap = new HashMap<String, TreeNodeInterface>();

        for (Object filteredThread : filtered) {
            if (filteredThread instanceof ThreadCompareInfo) {
                ThreadCompareInfo compareInfo = (ThreadCompareInfo) filteredThread;
                // Holds one node per distinct state within this entry. Sized to the dump count
                // with load factor 1, the map holds at most one entry per dump without resizing.
                // Example: dumps with states X, X and Y yield two nodes: one under X with two
                // children and one under Y with one.
                final Map<String,TreeNodeInterface> threadNodeMap = new HashMap<String, TreeNodeInterface>(compareInfo.getDumpMap().size(), 1); // key to this map is the state string
                for (Map.Entry<DumpMainIdRecord,ThreadInfo> entry : compareInfo.getDumpMap().entrySet()) {
                    ThreadInfo threadInfo = entry.getValue();
                    String state = threadInfo.getStringState();
                    TreeNodeInterface threadNode = threadNodeMap.get(state);
                    if (threadNode == null) {
                        // The whole comparison entry is passed along with this dump's state, so
                        // the state group is updated once per distinct state of the entry, not
                        // once per dump.
                        threadNode = createThreadInfoNode(compareInfo, state, root, treeNodeFactory, groupMap, groupNodeMap);
                        threadNodeMap.put(state, threadNode);
                    }
                    // finally add comparison node as child
                    threadNode.addChild(ThreadDumpTreeNode.createThreadComparisonNode(threadInfo, model.resolveDumpMainInfo(entry.getKey().getDumpId())));
                }
            } else {
                // Plain threads need no per-dump children, so the returned node is dropped.
                createThreadInfoNode((ThreadInfo) filteredThread, root, treeNodeFactory, groupMap, groupNodeMap);
            }
        }
    }


    /**
     * Convenience overload for plain threads that takes the state from the thread itself.
     */
    private TreeNodeInterface createThreadInfoNode(ThreadInfo threadInfo, TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory, Map<String, ThreadGroupInfo> groupMap, Map<String, TreeNodeInterface> groupNodeMap) {
        return createThreadInfoNode(threadInfo, threadInfo.getStringState(), root, treeNodeFactory, groupMap, groupNodeMap);
    }

    /**
     * Finds or creates the node for a state while keeping groupMap and groupNodeMap in step. It
     * then folds the thread into that group's totals and returns the new thread node, so
     * comparison callers can hang per-dump children on it.
     */
    private TreeNodeInterface createThreadInfoNode(ThreadInfo threadInfo, String state, TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory, Map<String,ThreadGroupInfo> groupMap, Map<String,TreeNodeInterface> groupNodeMap) {
        ThreadGroupInfo groupInfo = groupMap.get(state);
        TreeNodeInterface groupNode = groupNodeMap.get(state);
        if (groupInfo == null) {
            groupInfo = new ThreadGroupInfo(ThreadGroupInfo.GroupType.threadState, state);
            groupMap.put(state, groupInfo);
            groupNode = treeNodeFactory.createNode(groupInfo);
            root.addChild(groupNode);
            groupNodeMap.put(state, groupNode);
        }
        // The cast picks the ThreadCompareInfo overload of update at compile time.
        if (threadInfo instanceof ThreadCompareInfo) {
            groupInfo.update((ThreadCompareInfo) threadInfo);
        } else {
            groupInfo.update(threadInfo);
        }

        TreeNodeInterface filteredNode = treeNodeFactory.createNode(threadInfo);
        groupNode.addChild(filteredNode);
        return filteredNode;
    }

    /**
     * Hides the state column, since the tree already groups rows by state.
     */
    public int[] getColumnIndicesToHide() {
        return new int[] {ThreadDumpContentTableConfig.Columns.state.ordinal()};
    }

    @Override
    public ImageReference getImage() {
        return ImageManager.instance().getImageReference("members.gif");
    }

    @Override
    public String getLabel() {
        return "State";
    }

    @Override
    public List<String> getLabelsForFilter(Object data, String[] labels) {
        return null;
    }

    public String getToolTipText() {
        return "Group by thread state";
    }
    
}
