/*
 * Groups threads by their thread group name. Each distinct name becomes one node under the root
 * with an aggregated ThreadGroupInfo, and every filtered thread becomes a child of its group's
 * node. Comparison entries also get one child per dump, built from the dump map and resolved
 * through the model.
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

public class ThreadGroupStructureBuilder extends AbstractTreeStructureBuilder<Object> {

    private ThreadDumpDataModel model;

    public ThreadGroupStructureBuilder(ThreadDumpDataModel model) {
        this.model = model;
    }

    @Override
    public void build(Collection<Object> all, Collection<Object> filtered, TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {
        // Both maps are filled together on a group's first thread, so a group info that is present
        // implies its node is present. A null group name is a valid HashMap key, so such threads
        // still share one group.
        final HashMap<String,ThreadGroupInfo> groupMap = new HashMap<String, ThreadGroupInfo>();
        final HashMap<String,TreeNodeInterface> groupNodeMap = new HashMap<String, TreeNodeInterface>();

        for (Object filteredThread : filtered) {
            // ThreadCompareInfo entries also pass this check and are split off below; entries of
            // any other type are skipped.
            if (filteredThread instanceof ThreadInfo) {
                ThreadInfo filteredThreadInfo = (ThreadInfo) filteredThread;
                String groupName = filteredThreadInfo.getGroupName();
                ThreadGroupInfo groupInfo = groupMap.get(groupName);
                TreeNodeInterface groupNode = groupNodeMap.get(groupName);
                if (groupInfo == null) {
                    groupInfo = new ThreadGroupInfo(ThreadGroupInfo.GroupType.threadGroup, groupName);
                    groupMap.put(groupName, groupInfo);
                    groupNode = treeNodeFactory.createNode(groupInfo);
                    root.addChild(groupNode);
                    groupNodeMap.put(groupName, groupNode);
                }

                TreeNodeInterface filteredNode = treeNodeFactory.createNode(filteredThreadInfo);
                // The comparison entry is added once with its own totals, then gets one child per
                // dump whatever state each dump shows. The cast selects the ThreadCompareInfo
                // overload of update.
                if (filteredThread instanceof ThreadCompareInfo) {
                    ThreadCompareInfo info = (ThreadCompareInfo) filteredThread;
                    groupInfo.update(info);

                    Map<DumpMainIdRecord, ThreadInfo> dumpMap = info.getDumpMap();
                    for (Map.Entry<DumpMainIdRecord, ThreadInfo> entry : dumpMap.entrySet()) {
                        ThreadInfo threadInfo = entry.getValue();
                        filteredNode.addChild(ThreadDumpTreeNode.createThreadComparisonNode(threadInfo, model.resolveDumpMainInfo(entry.getKey().getDumpId())));
                    }
                } else {
                    groupInfo.update(filteredThreadInfo);
                }
                groupNode.addChild(filteredNode);

            }
        }
    }

    /**
     * Hides the group column, whose value is the same for every thread under a group node.
     */
    public int[] getColumnIndicesToHide() {
        return new int[] {ThreadDumpContentTableConfig.Columns.group.ordinal()};
    }

    @Override
    public ImageReference getImage() {
        return ImageManager.instance().getImageReference("hierarchy.gif");
    }

    @Override
    public String getLabel() {
        return "Group";
    }

    @Override
    public List<String> getLabelsForFilter(Object data, String[] labels) {
        return null;
    }

    public String getToolTipText() {
        return "Group by thread group";
    }
}
