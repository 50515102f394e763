/*
 * Lists every filtered item directly under the root without grouping. Plain thread dumps go to the
 * inherited flat build, while each thread comparison gets one node with a child per dump, resolved
 * through the data model. The thread-count column is hidden in this view.
 */
package com.dynatrace.diagnostics.portlets.thread.builder;

import com.dynatrace.diagnostics.portlets.thread.ThreadDumpContentTableConfig;
import com.dynatrace.diagnostics.portlets.thread.ThreadDumpDataModel;
import com.dynatrace.diagnostics.portlets.thread.ThreadDumpTreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.FlatStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;

import java.util.Collection;
import java.util.Map;

public class FlatThreadStructureBuilder extends
        FlatStructureBuilder<Object> {

    private ThreadDumpDataModel model;

    public FlatThreadStructureBuilder(ThreadDumpDataModel model) {
        this.model = model;
    }

    @Override
    public void build(Collection<Object> all, Collection<Object> filtered,
            TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {

        // Returning early on an empty filter also keeps iterator().next() below from throwing
        // NoSuchElementException.
        if (filtered.isEmpty()) {
            return;
        }

        // check whether it is a thread dump or thread comparison
        Object firstObject = filtered.iterator().next();
        // Only the first item decides the mode, so all items must be of one kind: a mix that
        // starts with a ThreadCompareInfo fails on the cast below.
        if (!(firstObject instanceof ThreadCompareInfo)) {
            super.build(all, filtered, root, treeNodeFactory);
            return;
        }
        for (Object obj : filtered) {
            ThreadCompareInfo info = (ThreadCompareInfo) obj;
            TreeNodeInterface threadNode = treeNodeFactory.createNode(info);
            Map<DumpMainIdRecord, ThreadInfo> dumpMap = info.getDumpMap();

            for (Map.Entry<DumpMainIdRecord, ThreadInfo> entry : dumpMap.entrySet()) {
                ThreadInfo threadInfo = entry.getValue();
                threadNode.addChild(ThreadDumpTreeNode.createThreadComparisonNode(threadInfo, model.resolveDumpMainInfo(entry
                        .getKey().getDumpId())));
            }

            // The thread node is attached to root only after all its dump children have been
            // added.
            root.addChild(threadNode);
        }
    }

    /**
     * Hides the threadCount column, identified by its position in the Columns enum.
     */
    public int[] getColumnIndicesToHide() {
        return new int[] { ThreadDumpContentTableConfig.Columns.threadCount
                .ordinal() };
    }

    public String getToolTipText() {
        return "No grouping";
    }

}
