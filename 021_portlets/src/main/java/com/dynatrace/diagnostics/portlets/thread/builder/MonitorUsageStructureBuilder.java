/*
 * Builds a tree that groups threads by the monitors they own or contend for. Each monitor string
 * becomes one top-level node under the root. That node holds an owner node for each owning thread,
 * plus one shared blocked sub-group and one shared waiting sub-group. build walks the filtered
 * entries and sends each owned or contended monitor to one of three create methods, and all of
 * them go through createMonitorNode to find or make the monitor node. The monitor, blocked and
 * waiting maps live for one build call and are shared by all entries, so a monitor seen by several
 * threads becomes a single node.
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
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadMonitorInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Structure builder that creates tree nodes based on monitor usage.
 */
public class MonitorUsageStructureBuilder extends AbstractTreeStructureBuilder<Object> {

    /**
     * Resolves dump ids to dump information for the per-dump comparison children; only the
     * constructor assigns it.
     */
    private ThreadDumpDataModel model;

    public MonitorUsageStructureBuilder(ThreadDumpDataModel model) {
        this.model = model;
    }

    /**
     * Monitors are keyed by ThreadMonitorInfo.toString(), so two monitor objects with the same
     * text merge into one node. The all collection is not read, and entries that are neither
     * ThreadCompareInfo nor ThreadInfo are skipped.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public void build(Collection<Object> all, Collection<Object> filtered, TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {

        // Kept in step with monitorNodeMap: createMonitorNode puts the same key into both at once,
        // so a group info found here always has its node there.
        final Map<String,ThreadGroupInfo> monitorMap = new HashMap<String, ThreadGroupInfo>(); // monitorstring -> group info
        final Map<String,TreeNodeInterface> monitorNodeMap = new HashMap<String,TreeNodeInterface>(); // monitorstring -> tree node

        // Maps each monitor string to its single blocked or waiting sub-group node. The maps are
        // shared across all entries, so each monitor gets at most one of each.
        final Map<String,TreeNodeInterface> blocked = new HashMap<String, TreeNodeInterface>();
        final Map<String,TreeNodeInterface> waiting = new HashMap<String, TreeNodeInterface>();
        
        for (Object entry : filtered) {
            if (entry instanceof ThreadCompareInfo) {
                final ThreadCompareInfo compareInfo = (ThreadCompareInfo) entry;
                // These caches are made per comparison entry and keyed by monitor string. When
                // several dumps of one thread show the same monitor in the same role, the thread
                // node is created once and each dump only adds a child. Example: dumps D1 and D2
                // both own M, so M gets one owner node holding this thread with two comparison
                // children.
                final Map<String,TreeNodeInterface> ownedThreadInfoMap = new HashMap<String, TreeNodeInterface>();
                final Map<String,TreeNodeInterface> blockedThreadInfoMap = new HashMap<String, TreeNodeInterface>();
                final Map<String,TreeNodeInterface> waitingThreadInfoMap = new HashMap<String, TreeNodeInterface>();
                for (Map.Entry<DumpMainIdRecord,ThreadInfo> threadEntry : compareInfo.getDumpMap().entrySet()) {
                    final ThreadInfo threadInfo = threadEntry.getValue();
                    if (threadInfo.getOwnedMonitorCount() > 0) {
                        for (final ThreadMonitorInfo ownedMonitor : threadInfo.getOwnedMonitors()) {
                            TreeNodeInterface ownerThreadInfoNode = ownedThreadInfoMap.get(ownedMonitor.toString());
                            if (ownerThreadInfoNode == null) {
                                // The comparison info itself is passed, not the per-dump thread,
                                // so the monitor group is updated once per entry and role rather
                                // than once per dump.
                                ownerThreadInfoNode = createOwnerThreadInfoNode(compareInfo, ownedMonitor, monitorMap, monitorNodeMap, root, treeNodeFactory);
                                ownedThreadInfoMap.put(ownedMonitor.toString(), ownerThreadInfoNode);
                            }
                            // finally add child
                            ownerThreadInfoNode.addChild(ThreadDumpTreeNode.createThreadComparisonNode(threadInfo, model.resolveDumpMainInfo(threadEntry.getKey().getDumpId())));
                        }
                    }
                    if (threadInfo.getContendedMonitor() != null) {
                        // A thread with a contended monitor goes to the blocked sub-group when its
                        // state is 3, and to the waiting sub-group for any other state.
                        if (threadInfo.getState() == 3) {
                            TreeNodeInterface blockedThreadInfoNode = blockedThreadInfoMap.get(threadInfo.getContendedMonitor().toString());
                            if (blockedThreadInfoNode == null) {
                                blockedThreadInfoNode = createBlockedThreadInfoNode(compareInfo, threadInfo.getContendedMonitor(), blocked, monitorMap, monitorNodeMap, root, treeNodeFactory);
                                blockedThreadInfoMap.put(threadInfo.getContendedMonitor().toString(), blockedThreadInfoNode);
                            }
                            // finally add child
                            blockedThreadInfoNode.addChild(ThreadDumpTreeNode.createThreadComparisonNode(threadInfo, model.resolveDumpMainInfo(threadEntry.getKey().getDumpId())));
                        } else {
                            // waiting
                            TreeNodeInterface waitingThreadInfoNode = waitingThreadInfoMap.get(threadInfo.getContendedMonitor().toString());
                            if (waitingThreadInfoNode == null) {
                                waitingThreadInfoNode = createWaitingThreadInfoNode(compareInfo, threadInfo.getContendedMonitor(), waiting, monitorMap, monitorNodeMap, root, treeNodeFactory);
                                waitingThreadInfoMap.put(threadInfo.getContendedMonitor().toString(), waitingThreadInfoNode);
                            }
                            // finally add child
                            waitingThreadInfoNode.addChild(ThreadDumpTreeNode.createThreadComparisonNode(threadInfo, model.resolveDumpMainInfo(threadEntry.getKey().getDumpId())));
                        }
                    }
                }
            } else if (entry instanceof ThreadInfo) {
                // Plain threads get one node per owned monitor, plus one more if they contend for
                // a monitor. The returned nodes are dropped because no per-dump children follow.
                // Example: a thread owning M and in state 3 on N appears as M > owner > thread and
                // as N > blocked > thread.
                ThreadInfo threadInfo = ((ThreadInfo) entry);
                if (threadInfo.getOwnedMonitorCount() > 0) {
                    for (ThreadMonitorInfo ownedMonitor : threadInfo.getOwnedMonitors()) {
                        createOwnerThreadInfoNode(threadInfo, ownedMonitor, monitorMap, monitorNodeMap, root, treeNodeFactory);
                    }
                }
                if (threadInfo.getContendedMonitor() != null) {
                    if (threadInfo.getState() == 3) {
                        createBlockedThreadInfoNode(threadInfo, threadInfo.getContendedMonitor(), blocked, monitorMap, monitorNodeMap, root, treeNodeFactory);
                    } else {
                        createWaitingThreadInfoNode(threadInfo, threadInfo.getContendedMonitor(), waiting, monitorMap, monitorNodeMap, root, treeNodeFactory);
                    }
                }
            }
        }
    }

    /**
     * Makes a new owner node on each call, so every owning thread or comparison entry gets its own
     * owner node under the monitor, unlike the shared blocked and waiting sub-groups. Returns the
     * thread node inside it so the caller can attach per-dump children.
     */
    private TreeNodeInterface createOwnerThreadInfoNode(ThreadInfo threadInfo, ThreadMonitorInfo ownedMonitor, Map<String, ThreadGroupInfo> monitorMap, Map<String, TreeNodeInterface> monitorNodeMap, TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {
        final boolean comparison = threadInfo instanceof ThreadCompareInfo;

        // find/create group
        final String monitor = ownedMonitor.toString();
        // setComparison runs on every call, so the monitor node's flag follows the last thread
        // routed to it.
        final TreeNodeInterface groupNode = createMonitorNode(threadInfo, monitor, monitorMap, monitorNodeMap, root, treeNodeFactory);
        ((ThreadGroupInfo) groupNode.getData()).setComparison(comparison);

        // create node
        TreeNodeInterface filteredNode = treeNodeFactory.createNode(threadInfo);
        final TreeNodeInterface ownerNode = treeNodeFactory.createNode(new ThreadGroupInfo(ThreadGroupInfo.GroupType.monitorUsage, "owner", false, false));
        // The cast picks the ThreadCompareInfo overload of update at compile time; without it the
        // ThreadInfo overload would be chosen.
        if (comparison) {
            ((ThreadGroupInfo) ownerNode.getData()).update((ThreadCompareInfo) threadInfo);
        } else {
            ((ThreadGroupInfo) ownerNode.getData()).update(threadInfo);
        }
        ownerNode.addChild(filteredNode);
        // Owner nodes are attached with addFirstChild, whereas the blocked and waiting sub-groups
        // below use addChild.
        groupNode.addFirstChild(ownerNode);
        return filteredNode;
    }

    /**
     * Puts the thread under the monitor's blocked sub-group, creating that sub-group on first use
     * and recording it in the shared blocked map. The sub-group's totals are updated for every
     * thread added. Returns the new thread node for per-dump children.
     */
    private TreeNodeInterface createBlockedThreadInfoNode(ThreadInfo threadInfo, ThreadMonitorInfo contentedMonitor, Map<String, TreeNodeInterface> blocked, Map<String, ThreadGroupInfo> monitorMap, Map<String, TreeNodeInterface> monitorNodeMap, TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {

        final boolean comparison = threadInfo instanceof ThreadCompareInfo;

        // find/create group
        final String monitor = contentedMonitor.toString();
        final TreeNodeInterface groupNode = createMonitorNode(threadInfo, monitor, monitorMap, monitorNodeMap, root, treeNodeFactory);
        ((ThreadGroupInfo)groupNode.getData()).setComparison(comparison);

        // create/find sub-group
        TreeNodeInterface monitorGroupNode = blocked.get(monitor);
        // Only the first blocked thread on a monitor creates the sub-group; later threads reuse it
        // through the map.
        if (monitorGroupNode == null) {
            monitorGroupNode = treeNodeFactory.createNode(new ThreadGroupInfo(ThreadGroupInfo.GroupType.monitorUsage, "blocked", false, false));
            groupNode.addChild(monitorGroupNode);
            blocked.put(monitor, monitorGroupNode);
        }

        // finally, create node
        TreeNodeInterface filteredNode = treeNodeFactory.createNode(threadInfo);
        if (comparison) {
            ((ThreadGroupInfo)monitorGroupNode.getData()).update((ThreadCompareInfo) threadInfo);
        } else {
            ((ThreadGroupInfo)monitorGroupNode.getData()).update(threadInfo);
        }
        monitorGroupNode.addChild(filteredNode);
        return filteredNode;
    }

    /**
     * Follows the same flow as createBlockedThreadInfoNode, but against the waiting map and a
     * sub-group labelled waiting. The two maps are separate, so one monitor can carry both
     * sub-groups side by side.
     */
    private TreeNodeInterface createWaitingThreadInfoNode(ThreadInfo threadInfo, ThreadMonitorInfo contentedMonitor,Map<String, TreeNodeInterface> waiting, Map<String, ThreadGroupInfo> monitorMap, Map<String, TreeNodeInterface> monitorNodeMap, TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {

        final boolean comparison = threadInfo instanceof ThreadCompareInfo;

        // find/create group
        final String monitor = contentedMonitor.toString();
        final TreeNodeInterface groupNode = createMonitorNode(threadInfo, monitor, monitorMap, monitorNodeMap, root, treeNodeFactory);
        ((ThreadGroupInfo) groupNode.getData()).setComparison(comparison);

        // create/find sub-group
        TreeNodeInterface monitorGroupNode = waiting.get(monitor);
        if (monitorGroupNode == null) {
            monitorGroupNode = treeNodeFactory.createNode(new ThreadGroupInfo(ThreadGroupInfo.GroupType.monitorUsage, "waiting", false, false));
            groupNode.addChild(monitorGroupNode);
            waiting.put(monitor, monitorGroupNode);
        }

        // finally, create node
        final TreeNodeInterface filteredNode = treeNodeFactory.createNode(threadInfo);
        if (comparison) {
            ((ThreadGroupInfo) monitorGroupNode.getData()).update((ThreadCompareInfo)threadInfo);
        } else {
            ((ThreadGroupInfo) monitorGroupNode.getData()).update(threadInfo);
        }
        monitorGroupNode.addChild(filteredNode);
        return filteredNode;
    }

    /**
     * Finds the top-level node for a monitor string, or creates it under root, then folds this
     * thread into the group totals on every call, the first included. Example: three threads
     * owning M create one M node and update its info three times.
     */
    private TreeNodeInterface createMonitorNode(ThreadInfo threadInfo, String monitor, Map<String, ThreadGroupInfo> monitorMap, Map<String, TreeNodeInterface> monitorNodeMap, TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {
        // find/create group
        ThreadGroupInfo groupInfo = monitorMap.get(monitor);
        TreeNodeInterface groupNode = monitorNodeMap.get(monitor);
        if (groupInfo == null) {
            groupInfo = new ThreadGroupInfo(ThreadGroupInfo.GroupType.monitorUsage, monitor);
            monitorMap.put(monitor, groupInfo);
            groupNode = treeNodeFactory.createNode(groupInfo);
            root.addChild(groupNode);
            monitorNodeMap.put(monitor, groupNode);
        }
        // update aggregated information on the group info object
        groupInfo.update(threadInfo);
        return groupNode;
    }

    public int[] getColumnIndicesToHide() {
        return null;
    }

    @Override
    public ImageReference getImage() {
        return ImageManager.instance().getImageReference("lockedstate.gif");
    }

    @Override
    public String getLabel() {
        return "Monitor";
    }

    public String getToolTipText() {
        return "Group by monitor usage";
    }

    @Override
    public List<String> getLabelsForFilter(Object data, String[] labels) {
        return null;
    }
}
