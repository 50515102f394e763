/*
 * Builds a two-level tree that groups threads by each method that appears in their stack traces,
 * using class name, a dot and method name as the key. build walks the filtered items and passes
 * each distinct key of a thread to createThreadInfoNode. That method finds or creates the method
 * group through two maps with the same key and adds the thread's node under it. For comparisons,
 * the comparison node appears once per method group and gets one child per dump whose stack holds
 * that method, labelled with dump details resolved through the data model.
 */
package com.dynatrace.diagnostics.portlets.thread.builder;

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
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadStackFrameInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MethodStructureBuilder extends
        AbstractTreeStructureBuilder<Object> {

    /**
     * Resolves dump ids into dump details for the per-dump children of comparison nodes.
     */
    private ThreadDumpDataModel model;

    public MethodStructureBuilder(ThreadDumpDataModel model) {
        this.model = model;
    }

    @Override
    public void build(Collection<Object> all, Collection<Object> filtered,
            TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {

        // Both maps share the method key, last only for one build call and are filled together, so
        // a key found in groupMap always has its node in groupNodeMap.
        Map<String, ThreadGroupInfo> groupMap = new HashMap<String, ThreadGroupInfo>();
        Map<String, TreeNodeInterface> groupNodeMap = new HashMap<String, TreeNodeInterface>();

        for (Object filteredThread : filtered) {
            if (filteredThread instanceof ThreadCompareInfo) {
                ThreadCompareInfo compareInfo = (ThreadCompareInfo) filteredThread;
                // Per comparison, maps method key to the comparison node already placed in that
                // group, so a method found in several dumps yields one comparison node with one
                // child per dump.
                Map<String, TreeNodeInterface> threadNodeMap = new HashMap<String, TreeNodeInterface>(compareInfo.getDumpMap().size(), 1);

                for (Map.Entry<DumpMainIdRecord, ThreadInfo> entry : compareInfo.getDumpMap().entrySet()) {
                    ThreadInfo threadInfo = entry.getValue();
                    Set<String> classes = new HashSet<String>(threadInfo.getStackTrace().size());

                    for (ThreadStackFrameInfo frame : threadInfo.getStackTrace()) {
                        // The key holds only class and method name, so every frame with the same
                        // pair, e.g. two frames of Foo.bar, maps to the single group Foo.bar.
                        String key = frame.getClassName() + "." + frame.getMethodName();
                        // Despite its name, the set holds method keys; a key repeated within one
                        // stack, as in recursion, counts once for this dump.
                        if (classes.add(key)) {
                            TreeNodeInterface threadNode = threadNodeMap.get(key);
                            if (threadNode == null) {
                                threadNode = createThreadInfoNode(compareInfo, key, root, treeNodeFactory, groupMap, groupNodeMap);
                                threadNodeMap.put(key, threadNode);
                            }
                            // Example: comparison C with dump d1 (Foo.bar, Foo.baz) and dump d2
                            // (Foo.bar) gives Foo.bar -> C -> {d1, d2} and Foo.baz -> C -> {d1}.
                            threadNode.addChild(ThreadDumpTreeNode.createThreadComparisonNode(threadInfo, model.resolveDumpMainInfo(entry.getKey().getDumpId())));
                        }
                    }
                }

            } else {
                // Any item that is not a ThreadCompareInfo is cast to ThreadInfo, so another type
                // would throw ClassCastException here.
                ThreadInfo thread = (ThreadInfo) filteredThread;
                Set<String> classes = new HashSet<String>(thread.getStackTrace().size(), 1);

                for (ThreadStackFrameInfo frame : thread.getStackTrace()) {
                    String key = frame.getClassName() + "." + frame.getMethodName();
                    if (classes.add(key)) {
                        // The returned node is not kept because a plain thread has no per-dump
                        // children.
                        createThreadInfoNode(thread, key, root, treeNodeFactory,
                        groupMap, groupNodeMap);
                    }
                }
            }
        }
    }

    /**
     * Returns the new node for threadInfo, added under the group for key after creating that group
     * if needed. The group's summary is updated on every call, and build calls this at most once
     * per item and key.
     */
    private TreeNodeInterface createThreadInfoNode(
            ThreadInfo threadInfo,
            String key,
            TreeNodeInterface root,
            TreeNodeFactory<Object> treeNodeFactory,
            Map<String, ThreadGroupInfo> groupMap,
            Map<String, TreeNodeInterface> groupNodeMap) {
        ThreadGroupInfo groupInfo;
        TreeNodeInterface groupNode;
        groupInfo = groupMap.get(key);
        groupNode = groupNodeMap.get(key);
        if (groupInfo == null) {
            groupInfo = new ThreadGroupInfo(ThreadGroupInfo.GroupType.methods,
                            key);
            groupMap.put(key, groupInfo);
            groupNode = treeNodeFactory.createNode(groupInfo);
            root.addChild(groupNode);
            groupNodeMap.put(key, groupNode);
        }

        // ThreadCompareInfo is a subtype of ThreadInfo, so the cast selects the comparison
        // overload of update.
        if (threadInfo instanceof ThreadCompareInfo) {
            groupInfo.update((ThreadCompareInfo) threadInfo);
        } else {
            groupInfo.update(threadInfo);
        }
        TreeNodeInterface filteredNode = treeNodeFactory
                .createNode(threadInfo);
        groupNode.addChild(filteredNode);
        return filteredNode;
    }

    public int[] getColumnIndicesToHide() {
        return null;
    }

    @Override
    public ImageReference getImage() {
        return ImageManager.instance().getImageReference("methods_co.gif");
    }

    @Override
    public String getLabel() {
        return "Method";
    }

    public String getToolTipText() {
        return "Group by methods in stack traces";
    }

}
