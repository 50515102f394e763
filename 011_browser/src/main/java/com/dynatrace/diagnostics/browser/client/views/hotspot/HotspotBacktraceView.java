/*
 * Shows, for a list of activities, the tree of their callers together with each caller's share of
 * the activities' internal time. setActivities builds one BackTraceNode root from the list and
 * hands it to the searchable tree controller, whose structure builder expands it into rows. It
 * also records the summed internal time that the paint listener uses to draw per-mille bars in
 * column 3. Selecting a single row forwards its prototype activity to the owning HotspotView, and
 * the context menu offers analysis, script browsing, expand and collapse, copy and search.
 * createContent must run before setActivities, clear or createContextMenus, because they use the
 * controller it creates.
 */
package com.dynatrace.diagnostics.browser.client.views.hotspot;

import com.dynatrace.diagnostics.browser.client.Client;
import com.dynatrace.diagnostics.browser.client.ColorManager;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.actions.SearchAction;
import com.dynatrace.diagnostics.browser.client.sdk.SearchableComponent;
import com.dynatrace.diagnostics.browser.client.sdk.UiComponents;
import com.dynatrace.diagnostics.browser.client.timechart.TimeChartUtils;
import com.dynatrace.diagnostics.browser.client.views.AnalysisViewPart;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.Aggregation;
import com.dynatrace.diagnostics.browser.server.model.FunctionCall;
import com.dynatrace.diagnostics.browser.util.Function;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNodeFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class HotspotBacktraceView extends AnalysisViewPart {

    private final HotspotView hotspotView;
    private Tree treeTable;

    /**
     * Sum of the positive internal durations of the last non-empty list; it stays zero until then,
     * which suppresses bar painting.
     */
    private long totalInternalDuration;

    private TreeController<BackTraceNode> treeController;
    private SearchableComponent<TreeController<BackTraceNode>> searchableTree;

    public HotspotBacktraceView(HotspotView hotspotView) {
        super(hotspotView);
        this.hotspotView = hotspotView;
    }

    @Override
    public void createContent(final Display display, Shell shell, Composite parent) {
        HotspotBacktraceTableConfig tableConfig = new HotspotBacktraceTableConfig(this);
        // The table config supplies the columns and cell values; the controller wraps the tree
        // widget that the listeners below attach to.
        searchableTree = UiComponents.createTreeSearchable(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, tableConfig);
        treeController = searchableTree.getComponent();

        treeController.addTreeStructureBuilder(new HotspotBacktraceStructureBuilder());
        // the rows' bars read the nodes as virtual tree nodes
        treeController.setTreeNodeFactory(new VirtualTreeNodeFactory<BackTraceNode>());

        // Cast to the SWT Tree so the paint listener can read column widths.
        treeTable = (Tree) treeController.getControl();

        treeTable.addListener(SWT.PaintItem, new Listener() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleEvent(Event event) {
                if (event.index != 3) {
                    // only the execution share column is drawn
                    return;
                }
                // Skips drawing while no total is known, which also avoids dividing by zero.
                if (totalInternalDuration != 0) {
                    TreeItem item = (TreeItem) event.item;
                    // The row data is the virtual tree node made by the factory set above, and its
                    // virtual data is the BackTraceNode.
                    VirtualTreeNode<BackTraceNode> treeNode = (VirtualTreeNode<BackTraceNode>) item.getData();
                    BackTraceNode node = treeNode.getVirtualData();
                    // Share in per mille: an internal time of 250 out of a total of 1000 gives
                    // 250, drawn against a scale of 1000 across column 3's width.
                    long pct = (1000 * node.internalTime) / totalInternalDuration;
                    TimeChartUtils.renderTimeChart(event, treeTable.getColumn(3).getWidth(), ColorManager.DARK_RED, 0, 1000 - pct, pct, 1000);
                }
            }
        });

        treeTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Collection<BackTraceNode> selection = treeController.getSelectedObjects();
                // Acts only on a single selection; with several rows selected, or none, no
                // activity is passed on.
                if (selection.size() == 1) {
                    final BackTraceNode node = selection.iterator().next();
                    // The HotspotView update runs through Client.exec rather than directly inside
                    // the SWT listener.
                    Client.exec(new Runnable() {
                        @Override
                        public void run() {
                            hotspotView.setActivity(node.prototype);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void createContextMenus(MenuBuilder builder) {
        // Each action pairs a Runnable with an enablement predicate, and the run bodies check the
        // selection again themselves.
        builder.start();
        builder.action(MessageConstants.MENU_ITEM_ANALYZE_ACTIVITY, "analyse.gif", new Runnable() {
            @Override
            public void run() {
                Collection<BackTraceNode> selection = treeController.getSelectedObjects();
                if (selection.size() == 1) {
                    BackTraceNode node = selection.iterator().next();
                    Activity activity = node.getPrototype();
                    // Uses the node's prototype, so one representative activity stands for all the
                    // activities grouped under that key.
                    hotspotView.showAllOccurencesInCurrentPage(activity);
                }
            }
        }, new Function.Function0<Boolean>() {
            @Override
            public Boolean eval() {
                return treeController.getSelectedObjects().size() == 1;
            }
        });

        builder.seperator();
        builder.action(MessageConstants.MENU_ITEM_SHOW_IN_SCRIPTBROWSER, null, new Runnable() {
            @Override
            public void run() {
                Collection<BackTraceNode> selection = treeController.getSelectedObjects();
                if (selection.size() == 1) {
                    BackTraceNode node = selection.iterator().next();
                    Activity activity = node.getPrototype();
                    // Only function calls have a script to open; other activity kinds are ignored
                    // here, and the predicate below disables the item for them.
                    if (activity instanceof FunctionCall) {
                        hotspotView.openScriptBrowser((FunctionCall) activity);
                    }
                }
            }
        }, new Function.Function0<Boolean>() {
            @Override
            public Boolean eval() {
                Collection<BackTraceNode> selection = treeController.getSelectedObjects();
                if (selection.size() == 1) {
                    BackTraceNode node = selection.iterator().next();
                    Activity activity = node.getPrototype();
                    if (activity instanceof FunctionCall) {
                        return true;
                    }
                }
                return false;
            }
        });

        builder.seperator();
        builder.action(MessageConstants.MENU_ITEM_EXPAND_ALL, "vtree/exp.gif", new Runnable() {
            @Override
            public void run() {
                expandAll();
            }
        }, new Function.Function0<Boolean>() {
            @Override
            public Boolean eval() {
                // Expand and collapse need exactly one selected tree node as their starting point.
                return treeController.getSelectedNodes().size() == 1;
            }
        });
        builder.action(MessageConstants.MENU_ITEM_COLLAPSE_ALL, "vtree/col.gif", new Runnable() {
            @Override
            public void run() {
                collapseAll();
            }
        }, new Function.Function0<Boolean>() {
            @Override
            public Boolean eval() {
                return treeController.getSelectedNodes().size() == 1;
            }
        });

        builder.seperator();
        builder.action(CopyAction.instance());
        builder.action(new SearchAction(searchableTree));

        builder.build(treeController.getControl());
    }

    /**
     * An empty list leaves the current tree and total unchanged. For a non-empty list, the root is
     * selected and the tree is expanded to level 2.
     */
    public void setActivities(List<Activity> activities) {
        if (activities.size() > 0) {
            BackTraceNode root = analyzeActivities(activities);
            treeController.setSourceModel(Arrays.asList(root));
            treeController.setSelectedObject(root);
            treeController.getViewer().expandToLevel(2);

            // Non-positive internal durations are left out of the total, so a negative value
            // cannot shrink the divisor of the bar share.
            long t = 0;
            for (Activity a : activities) {
                long i = a.getInternalDuration();
                if (i > 0) {
                    t += i;
                }
            }

            totalInternalDuration = t;
        }
    }

    /**
     * Walks each activity's parent chain to the top, creating or reusing one child per caller key
     * at each level, and charges the activity itself at every node on the way. For example,
     * activities A1 and A2 that share parent key P and grandparent key Q give the root 2
     * invocations, node P under it 2 and node Q under P 2, each summing A1's and A2's internal
     * time.
     */
    private BackTraceNode analyzeActivities(List<Activity> activities) {
        // The first activity serves as the root's prototype, so the root row shows its name, API
        // and icon.
        BackTraceNode root = new BackTraceNode(activities.get(0));
        for (Activity activity : activities) {
            // Charged at the root first, so the root totals every listed activity.
            root.addActivity(activity);

            BackTraceNode curNode = root;

            Activity cur = activity;
            while (cur.getParent() != null) {
                cur = cur.getParent();
                curNode = curNode.putActivity(cur, Aggregation.DEFAULT_KEY_PROVIDER);
                // The leaf activity, not the caller cur, is charged, so each node along a caller
                // path sums the leaf's internal time.
                curNode.addActivity(activity);
            }
        }
        return root;
    }

    @SuppressWarnings("unchecked")
    private VirtualTreeComponent<BackTraceNode> getViewer() {
        return (VirtualTreeComponent<BackTraceNode>) treeController.getViewer();
    }

    private void expandAll() {
        getViewer().expandAll(getViewer().getSelectedNode(), false);
    }

    private void collapseAll() {
        getViewer().collapseAll(getViewer().getSelectedNode(), false);
    }

    public void clear() {
        // An empty source model removes all rows.
        treeController.setSourceModel(Arrays.asList(new BackTraceNode[0]));
    }

    public Control getControl() {
        return searchableTree.getControl();
    }
}
