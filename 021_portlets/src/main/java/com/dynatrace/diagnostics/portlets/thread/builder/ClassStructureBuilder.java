/*
 * Builds a two-level tree that groups threads by each class that appears in their stack traces:
 * every distinct class name becomes a group node under the root, and each thread whose stack holds
 * that class is listed beneath it. build walks the filtered items and passes each distinct class
 * of a thread to createThreadInfoNode. That method finds or creates the group through two maps
 * keyed by class name and adds the thread's node under it. For thread comparisons, the comparison
 * node appears once per class group and gets one child per dump whose stack holds the class,
 * labelled with dump details resolved through the data model.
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

public class ClassStructureBuilder extends
        AbstractTreeStructureBuilder<Object> {

    /**
     * Resolves dump ids into dump details for the per-dump child nodes of comparisons.
     */
    private ThreadDumpDataModel model;

    public ClassStructureBuilder(ThreadDumpDataModel model) {
        this.model = model;
    }

    @Override
    public void build(Collection<Object> all, Collection<Object> filtered,
            TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {

        // Both maps are keyed by class name, last only for one build call and are filled together,
        // so a class found in groupMap always has its node in groupNodeMap. Groups are added to
        // root in the order their classes are first met.
        Map<String, ThreadGroupInfo> groupMap = new HashMap<String, ThreadGroupInfo>();
        Map<String, TreeNodeInterface> groupNodeMap = new HashMap<String, TreeNodeInterface>();

        for (Object filteredThread : filtered) {
            if (filteredThread instanceof ThreadCompareInfo) {
                ThreadCompareInfo compareInfo = (ThreadCompareInfo) filteredThread;
                // Per comparison, maps class name to the comparison node already placed in that
                // class's group, so a class seen in several dumps yields one comparison node with
                // one child per dump.
                Map<String, TreeNodeInterface> threadNodeMap = new HashMap<String, TreeNodeInterface>(compareInfo.getDumpMap().size(), 1);

                for (Map.Entry<DumpMainIdRecord, ThreadInfo> entry : compareInfo.getDumpMap().entrySet()) {
                    ThreadInfo threadInfo = entry.getValue();
                    Set<String> classes = new HashSet<String>(threadInfo.getStackTrace().size());
                    for (ThreadStackFrameInfo frame : threadInfo.getStackTrace()) {
                        // add returns false for a class already seen in this dump's stack, so
                        // repeated frames of one class count once; e.g. frames A.run, B.foo,
                        // A.call give groups A and B only.
                        if (classes.add(frame.getClassName())) {
                            TreeNodeInterface threadNode = threadNodeMap.get(frame.getClassName());
                            if (threadNode == null) {
                                threadNode = createThreadInfoNode(compareInfo, frame, root, treeNodeFactory, groupMap, groupNodeMap);
                                threadNodeMap.put(frame.getClassName(), threadNode);
                            }
                            // Example: comparison C with dump d1 (stack A, B) and dump d2 (stack
                            // A) gives group A -> C -> {d1, d2} and group B -> C -> {d1}.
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
                    if (classes.add(frame.getClassName())) {
                        // The returned node is not kept because a plain thread has no per-dump
                        // children.
                        createThreadInfoNode(thread, frame, root, treeNodeFactory, groupMap, groupNodeMap);
                    }
                }
            }

        }
    }

    /**
     * Returns the new node for threadInfo, added under the group for the frame's class after
     * creating that group if needed. The group's summary is updated on every call, and build calls
     * this at most once per item and class.
     */
    private TreeNodeInterface createThreadInfoNode(
            ThreadInfo threadInfo,
            ThreadStackFrameInfo frame,
            TreeNodeInterface root,
            TreeNodeFactory<Object> treeNodeFactory,
            Map<String, ThreadGroupInfo> groupMap,
            Map<String, TreeNodeInterface> groupNodeMap) {
        ThreadGroupInfo groupInfo;
        TreeNodeInterface groupNode;
        groupInfo = groupMap.get(frame.getClassName());
        groupNode = groupNodeMap.get(frame.getClassName());
        if (groupInfo == null) {
            groupInfo = new ThreadGroupInfo(ThreadGroupInfo.GroupType.classes,
                    frame.getClassName());
            groupMap.put(frame.getClassName(), groupInfo);
            groupNode = treeNodeFactory.createNode(groupInfo);
            root.addChild(groupNode);
            groupNodeMap.put(frame.getClassName(), groupNode);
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
        return ImageManager.instance().getImageReference("class_obj.gif");
    }

    @Override
    public String getLabel() {
        return "Class";
    }

    public String getToolTipText() {
        return "Group by classes in stack traces";
    }

}
