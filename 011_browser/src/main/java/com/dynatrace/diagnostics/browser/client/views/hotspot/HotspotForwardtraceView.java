/*
 * Shows a list of activities as an aggregated, searchable tree and reports what the user picks
 * back to the hotspot view. createContent must run first, because it creates the searchable tree
 * and its controller, which every other method uses, and it installs
 * HotspotForwardtraceStructureBuilder to lay out the nodes. setActivities aggregates the
 * activities into ActivityNode roots, gives them to the controller, selects the first root and
 * expands the tree; clear swaps in an empty model. A single selected node, or a context-menu
 * action on it, passes that node's prototype activity to the hotspot view.
 */
package com.dynatrace.diagnostics.browser.client.views.hotspot;

import com.dynatrace.diagnostics.browser.client.Client;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.actions.SearchAction;
import com.dynatrace.diagnostics.browser.client.sdk.SearchableComponent;
import com.dynatrace.diagnostics.browser.client.sdk.UiComponents;
import com.dynatrace.diagnostics.browser.client.views.AnalysisViewPart;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;
import com.dynatrace.diagnostics.browser.server.model.Aggregation;
import com.dynatrace.diagnostics.browser.server.model.FunctionCall;
import com.dynatrace.diagnostics.browser.util.Function;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeComponent;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

public class HotspotForwardtraceView extends AnalysisViewPart {

	/**
	 * The owning view, also passed to super; it receives the selected activity and the analyze and
	 * script browser requests.
	 */
	private final HotspotView hotspotView;
	private Tree treeTable;
	private TreeController<ActivityNode> treeController;
	private SearchableComponent<TreeController<ActivityNode>> searchableTree;

	public HotspotForwardtraceView(HotspotView hotspotView) {
		super(hotspotView);
		this.hotspotView = hotspotView;
	}

	@Override
	public void createContent(Display display, Shell shell, Composite parent) {
		ForwardTraceTableConfig tableConfig = new ForwardTraceTableConfig(this);
		// The table config supplies the columns; the searchable wrapper owns the tree controller
		// read on the next line.
		searchableTree = UiComponents.createTreeSearchable(parent, 68352, tableConfig);
		treeController = searchableTree.getComponent();
		// The builder is added before any model is set, so every later setSourceModel lays its
		// nodes out through it.
		treeController.addTreeStructureBuilder(new HotspotForwardtraceStructureBuilder());

		// The cast requires the searchable tree's control to be a Tree.
		treeTable = (Tree) treeController.getControl();

		treeTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Collection<ActivityNode> selection = treeController.getSelectedObjects();
				// Only a single selection is passed on; an empty or multiple selection leaves the
				// hotspot view unchanged.
				if (selection.size() == 1) {
					final ActivityNode node = selection.iterator().next();
					// node is final so that the Runnable handed to Client.exec can capture it.
					Client.exec(new Runnable() {

						public void run() {
							hotspotView.setActivity(node.getPrototype());
						}
					});
				}
			}
		});
	}

	@Override
	public void createContextMenus(MenuBuilder builder) {
		// Actions added between start and build go into the menu attached to the tree control at
		// the end of this method.
		builder.start();
		{
			// Each action pairs a Runnable with a predicate that enables the item; here the item
			// is enabled only while exactly one node is selected.
			builder.action(MessageConstants.MENU_ITEM_ANALYZE_ACTIVITY, "analyse.gif", new Runnable() {

				public void run() {
					Collection<ActivityNode> selection = treeController.getSelectedObjects();
					if (selection.size() == 1) {
						ActivityNode node = selection.iterator().next();
						Activity activity = node.getPrototype();
						hotspotView.showAllOccurencesInCurrentPage(activity);
					}
				}
			}, new Function.Function0<Boolean>() {

				public Boolean eval() {
					// The predicate counts selected nodes, while run counts selected objects, so
					// both must agree on a single selection.
					return treeController.getSelectedNodes().size() == 1;
				}
			});
			builder.seperator();
			builder.action(MessageConstants.MENU_ITEM_SHOW_IN_SCRIPTBROWSER, null, new Runnable() {

				public void run() {
					Collection<ActivityNode> selection = treeController.getSelectedObjects();
					if (selection.size() == 1) {
						ActivityNode node = selection.iterator().next();
						Activity activity = node.getPrototype();
						// Only a FunctionCall prototype can open the script browser; the predicate
						// below repeats this test so the item is disabled for other activity
						// types.
						if (activity instanceof FunctionCall) {
							hotspotView.openScriptBrowser((FunctionCall) activity);
						}
					}
				}
			}, new Function.Function0<Boolean>() {

				public Boolean eval() {
					Collection<ActivityNode> selection = treeController.getSelectedObjects();
					if (selection.size() == 1) {
						ActivityNode node = selection.iterator().next();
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

				public void run() {
					expandAll();
				}
			}, new Function.Function0<Boolean>() {

				// Expanding and collapsing start from the selected node, so both items need
				// exactly one selection.
				public Boolean eval() {
					return treeController.getSelectedNodes().size() == 1;
				}
			});
			builder.action(MessageConstants.MENU_ITEM_COLLAPSE_ALL, "vtree/col.gif", new Runnable() {

				public void run() {
					collapseAll();
				}
			}, new Function.Function0<Boolean>() {

				public Boolean eval() {
					return treeController.getSelectedNodes().size() == 1;
				}
			});
			builder.seperator();
			// Copy and search work on the whole searchable tree, with no selection test of their
			// own.
			builder.action(CopyAction.instance());
			builder.action(new SearchAction(searchableTree));
		}
		builder.build(treeController.getControl());
	}

	/**
	 * Sets the list of execution traces to display in this view.
	 * 
	 * @param activities
	 *            the list of activities. Can be empty.
	 */
	public void setActivities(List<Activity> activities) {
		// An empty list leaves the currently shown model in place; clear is the way to empty the
		// tree.
		if (activities.size() > 0) {
			// aggregate the activities into a tree model
			List<ActivityNode> aggregate = Aggregation.aggregate(activities, Aggregation.DEFAULT_KEY_PROVIDER);
			treeController.setSourceModel(aggregate);
			// Selecting the first root also fires the tree's selection handling as set up in
			// createContent, if the controller raises it.
			treeController.setSelectedObject(aggregate.get(0));
			// Opens the new tree to depth 2 so the top of the hierarchy is visible at once.
			treeController.getViewer().expandToLevel(2);
		}
	}

	/**
	 * @return the viewer
	 */
	private VirtualTreeComponent<ActivityNode> getViewer() {
		// The controller's viewer is cast to the typed tree component, which is why the unchecked
		// warning is suppressed.
		@SuppressWarnings("unchecked")
		VirtualTreeComponent<ActivityNode> result = (VirtualTreeComponent<ActivityNode>) treeController.getViewer();
		return result;
	}

	/**
	 * Opens the whole tree subtree from the selected node
	 */
	private void expandAll() {
		getViewer().expandAll(getViewer().getSelectedNode(), false);
	}

	/**
	 * Collapses the whole tree subtree from the selected node
	 */
	private void collapseAll() {
		getViewer().collapseAll(getViewer().getSelectedNode(), false);
	}

	/**
	 * Clears all contents from the UI (empty page)
	 */
	public void clear() {
		// Sets an empty list instead of null, so the controller still has a model to show.
		treeController.setSourceModel(Arrays.<ActivityNode> asList());
	}

	public Control getControl() {
		// Returns the searchable wrapper's control, which holds the tree, rather than the bare
		// tree.
		return searchableTree.getControl();
	}

}
