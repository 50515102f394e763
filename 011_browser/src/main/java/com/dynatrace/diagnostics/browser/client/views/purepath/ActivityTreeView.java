/*
 * Shows a list of activities as a tree of ActivityNode rows, either one row per call or with calls
 * aggregated, and drives details, drill-downs and highlighting through the owning JavaScriptView.
 * setModel stores the activities, rebuilds the context menu and calls redraw, which turns the
 * focused activities into nodes and hands them to the tree model. The model runs the nodes through
 * ApiFilter and DelegationSuppressionFilter, and ActivityTreeStructureBuilder then turns them into
 * rows, hiding nodes by kind, invocation count and duration. Whenever filtering or aggregation
 * rebuilds the nodes, preserveSelection finds the previously selected activities again in the new
 * data. createContent must run before any other method because it creates tree and treeModel.
 */
package com.dynatrace.diagnostics.browser.client.views.purepath;

import com.dynatrace.diagnostics.browser.client.Client;
import com.dynatrace.diagnostics.browser.client.DynamicMenu;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.ServerSideDrilldown;
import com.dynatrace.diagnostics.browser.client.actions.AbstractUiAction;
import com.dynatrace.diagnostics.browser.client.actions.SearchAction;
import com.dynatrace.diagnostics.browser.client.details.ActivityDetailsProvider;
import com.dynatrace.diagnostics.browser.client.sdk.tree.TreeFilter;
import com.dynatrace.diagnostics.browser.client.sdk.tree.TreeModel;
import com.dynatrace.diagnostics.browser.client.sdk.tree.TreeView;
import com.dynatrace.diagnostics.browser.client.views.AnalysisViewPart;
import com.dynatrace.diagnostics.browser.client.views.state.PurePathViewState;
import com.dynatrace.diagnostics.browser.client.views.state.TableConfigState;
import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityKind;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;
import com.dynatrace.diagnostics.browser.server.model.Aggregation;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.util.Function;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeControllerSelectionListener;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ActivityTreeView extends AnalysisViewPart {

	/**
	 * Owning view that receives detail, drill-down and highlight requests from this tree.
	 */
	private final JavaScriptView javaScriptView;

	/**
	 * Full activity list given to setModel. It is null after reset, which disables the aggregation
	 * menu items and leaves the dynamic filter menus empty.
	 */
	private List<Activity> model;
	/**
	 * Activities currently shown. This is the same list object as model until "focus on selected
	 * node" replaces it with that node's activities; "focus on root" is enabled only while the two
	 * references differ.
	 */
	private List<Activity> focus;

	/**
	 * Root nodes produced by the last redraw; setModel reads this to auto-select a lone root.
	 */
	private List<ActivityNode> nodes;

	private boolean isAggregate;
	/**
	 * Nodes below the root level with fewer total invocations than this are hidden and their
	 * children are lifted to the parent. The default of 1 keeps every node that has at least one
	 * invocation.
	 */
	private int minNumTotalInvocations;
	/**
	 * Compared as duration < minTotalTime * 1000, so 0.5 hides nodes with durations 0 to 499. The
	 * default of 0.0 hides none.
	 */
	private double minTotalTime;
	private boolean isHideDom;
	private boolean isHideLinks;

	private ApiFilter apiFilter;
	private DelegationSuppressionFilter delegationFilter;

	private TreeView<ActivityNode> tree;
	private TreeModel<ActivityNode> treeModel;

	/**
	 * True only while highlight runs, so that the selection listener does not push details for
	 * selections made by code.
	 */
	private boolean isHighlight;

	/**
	 * Serves both as the summary tooltip provider and as the content source for the Details menu
	 * action.
	 */
	private ActivityDetailsProvider<ActivityNode> detailsProvider = new ActivityDetailsProvider<ActivityNode>();
	private ActivityTreeTableConfig tableConfig;

	/**
	 * The filters are created here rather than in createContent, because createContent registers
	 * them with the tree model.
	 */
	public ActivityTreeView(final JavaScriptView javaScriptView) {
		super(javaScriptView);
		this.javaScriptView = javaScriptView;

		minNumTotalInvocations = 1;
		minTotalTime = 0.0d;
		isAggregate = false;

		apiFilter = new ApiFilter();
		delegationFilter = new DelegationSuppressionFilter();
	}

	@Override
	public void createContent(Display display, Shell shell, Composite parent) {

		// The table config is created with the current aggregation flag so that the initial
		// columns match the mode.
		tableConfig = new ActivityTreeTableConfig(this);
		tableConfig.setAggregate(isAggregate());

		// FULL_SELECTION | BORDER | V_SCROLL | H_SCROLL
		tree = new TreeView<ActivityNode>(parent, 68352, tableConfig, new ActivityTreeStructureBuilder());
		treeModel = tree.getModel();
		// Both filters are attached to the model, so their add, remove and clear calls affect
		// which nodes the tree receives.
		treeModel.addFilter(apiFilter);
		treeModel.addFilter(delegationFilter);

		tree.addSelectionListener(new TreeControllerSelectionListener<ActivityNode>() {
			public void notifySelectionChanged(final Collection<ActivityNode> selection) {
				// Selections made by highlight are skipped here, because the code that highlights
				// handles details itself. Otherwise the update is handed to Client.exec.
				if (!isHighlight) {
					Client.exec(new Runnable() {
						@Override
						public void run() {
							javaScriptView.showDetails(selection);
						}
					});
				}
			}
		});

		tree.setSummaryTooltipProvider(detailsProvider);
	}

	public void clear() {
		treeModel.clearData();
	}

	/**
	 * Resets focus to the full list. The menu is rebuilt on every call. The tree must already
	 * exist, because redraw and the menus use it.
	 */
	public void setModel(List<Activity> activities) {
		this.model = activities;
		this.focus = activities;

		createContextMenus(new MenuBuilder());
		redraw();

		// A single root is selected with false as the second argument, unlike the highlight paths,
		// which pass true.
		if (nodes.size() == 1) {
			tree.setSelectedObject(nodes.get(0), false);
		}
	}

	/**
	 * Node objects are rebuilt by redraw, so the old selection is restored by matching activities
	 * through preserveSelection. The table config is pushed afterwards, and the filter bar button
	 * is refreshed to match.
	 */
	public void setAggregate(boolean aggregate) {
		this.isAggregate = aggregate;
		tableConfig.setAggregate(aggregate);
		preserveSelection(new Runnable() {
			@Override
			public void run() {
				redraw();
			}
		});
		tree.updateTableConfig(tableConfig);

		javaScriptView.getFilterBar().updateAggregationButtonState();
	}

	public boolean isAggregate() {
		return isAggregate;
	}

	private void redraw() {
		// Aggregate mode merges calls using the default key provider; otherwise the nodes come
		// from Aggregation.copy.
		this.nodes = isAggregate ? Aggregation.aggregate(focus, Aggregation.DEFAULT_KEY_PROVIDER) : Aggregation.copy(focus);

		treeModel.setData(nodes);
		// Expands the first three levels after each rebuild.
		tree.expandToLevel(3);
	}

	/**
	 * Will highlight, NOT perform a find.
	 */
	public void highlight(ActivityNode activity) {
		// The flag is reset in finally so that an exception during selection does not leave the
		// listener muted.
		isHighlight = true;
		try {
			tree.setSelectedObject(activity, true);
		} finally {
			isHighlight = false;
		}
	}

	/**
	 * Will highlight, NOT perform a find.
	 */
	private void highlight(List<ActivityNode> nodes) {
		isHighlight = true;
		try {
			tree.setSelection(nodes, null);
		} finally {
			isHighlight = false;
		}
	}

	/**
	 * Converts the filtered root nodes into tree rows and gives every shown node its start offset
	 * relative to the earliest known start.
	 */
	private class ActivityTreeStructureBuilder extends AbstractTreeStructureBuilder<ActivityNode> {

		public void build(final Collection<ActivityNode> all, Collection<ActivityNode> filtered, final TreeNodeInterface root, final TreeNodeFactory<ActivityNode> treeNodeFactory) {
			// An unknown start of -1 is skipped. For example, roots starting at 1200, -1 and 1500
			// give start = 1200, so the 1500 node gets offset 300. If no start is known, start
			// stays at Integer.MAX_VALUE.
			long start = Integer.MAX_VALUE;
			for (final ActivityNode cur : filtered) {
				for (final Activity a : cur.getActivities()) {
					long s = a.getStart();
					if (s == -1) {
						continue;
					}
					start = Math.min(start, s);
				}
			}

			for (final ActivityNode cur : filtered) {

				// Root nodes are always added; the DOM and threshold rules apply only to
				// descendants, in the private build.
				long offset = cur.getStartOfFirstActivity();
				long relativOffset = offset == -1 ? -1 : offset - start;
				cur.setRelativeOffset(relativOffset);

				TreeNodeInterface childNode = treeNodeFactory.createNode(cur);

				root.addChild(childNode);
				childNode.setName(cur.getName());

				for (ActivityNode child : cur.getChildren()) {
					build(start, childNode, child, treeNodeFactory);
				}
			}

		}

		/**
		 * Recursive step for descendants. When a node is hidden, its children are built against
		 * the same parent, so the subtree moves up one level instead of disappearing.
		 */
		private void build(final long start, TreeNodeInterface parent, final ActivityNode activity, final TreeNodeFactory<ActivityNode> treeNodeFactory) {

			ActivityKind kind = activity.getKind();
			// With isHideDom set, DOM call, get and set nodes are replaced by their children.
			if (isHideDom && (kind == ActivityKind.JAVASCRIPT_DOM_CALL || kind == ActivityKind.JAVASCRIPT_DOM_GET || kind == ActivityKind.JAVASCRIPT_DOM_SET)) {
				for (ActivityNode child : activity.getChildren()) {
					build(start, parent, child, treeNodeFactory);
				}
				return;
			}

			int totalNumInvocations = activity.getTotalNumInvocations();
			long duration = activity.getDuration();
			// A negative (unknown) duration always passes the time test. For example, with
			// minNumTotalInvocations = 2, a node with one invocation is dropped, but each of its
			// children is still tested on its own.
			if (totalNumInvocations < minNumTotalInvocations || (duration >= 0 && (duration < minTotalTime * 1000))) {

				for (ActivityNode child : activity.getChildren()) {
					build(start, parent, child, treeNodeFactory);
				}

				return;
			}

			long offset = activity.getStartOfFirstActivity();
			long relativOffset = offset == -1 ? -1 : offset - start;
			activity.setRelativeOffset(relativOffset);

			TreeNodeInterface childNode = treeNodeFactory.createNode(activity);
			parent.addChild(childNode);
			childNode.setName(activity.getName());

			// A LINK node is itself shown when isHideLinks is set, but its children are not added.
			if (isHideLinks && kind == ActivityKind.LINK) {
				return;
			}

			for (ActivityNode child : activity.getChildren()) {
				build(start, childNode, child, treeNodeFactory);
			}
		}

	}

	/**
	 * Each action pairs a Runnable with a Boolean function. Most are tied to a single selection,
	 * and their Runnables check the selection size again before acting.
	 */
	@Override
	public void createContextMenus(MenuBuilder builder) {

		builder.start();

		builder.action(MessageConstants.MENU_ITEM_DETAILS, "lense.gif", new Runnable() {
			@Override
			public void run() {
				Collection<ActivityNode> selection = tree.getSelectedObjects();
				if (selection.size() == 1) {
					// Details are shown only for exactly one selected node, which the enablement
					// function also requires.
					tree.createDetailsContent(detailsProvider, selection.iterator().next());
				}
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				return tree.getSelectionCount() == 1;
			}
		});

		builder.seperator();

		MenuBuilder drillDown = builder.menu(MessageConstants.MENU_ITEM_DRILLDOWN, null);
		drillDown.action(MessageConstants.MENU_ITEM_SCRIPT_BROWSER, null, new Runnable() {
			@Override
			public void run() {
				Collection<ActivityNode> selection = tree.getSelectedObjects();
				if (selection.size() == 1) {
					// getFunction may be null; the enablement function below applies the same null
					// check.
					MetaFunction function = selection.iterator().next().getFunction();
					if (function != null) {
						javaScriptView.openScriptBrowser(function);
					}
				}
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				Collection<ActivityNode> selection = tree.getSelectedObjects();
				if (selection.size() == 1) {
					MetaFunction function = selection.iterator().next().getFunction();
					return function != null;
				}
				return false;
			}
		});

		drillDown.seperator();

		drillDown.action("Network", "network/webrequest.gif", new Runnable() {
			@Override
			public void run() {
				Collection<ActivityNode> selection = tree.getSelectedObjects();
				if (selection.size() == 1) {
					ActivityNode node = selection.iterator().next();
					if (node.getKind() == ActivityKind.NETWORK) {
						// The LinkedHashSet removes duplicate requests and keeps activity order.
						// Every activity of a NETWORK node is cast to NetworkActivity.
						Set<NetworkRequest> requests = new LinkedHashSet<NetworkRequest>();
						for (Activity activity : node.getActivities()) {
							requests.add(((NetworkActivity) activity).getRequest());
						}
						javaScriptView.drillDownIntoNetwork(requests);
					}
				}
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				Collection<ActivityNode> selection = tree.getSelectedObjects();
				if (selection.size() == 1) {
					ActivityNode node = selection.iterator().next();
					return node.getKind() == ActivityKind.NETWORK;
				}
				return false;
			}
		});

		drillDown.action(MessageConstants.MENU_ITEM_DRILL_HOTSPOTS_SESSION, "methodstat.gif", new Runnable() {
			@Override
			public void run() {
				Collection<ActivityNode> selection = tree.getSelectedObjects();
				if (selection.size() == 1) {
					// The node's prototype activity is what is passed on to the hotspot
					// drill-downs.
					javaScriptView.drillDownIntoHotspotsOfSession(selection.iterator().next().getPrototype());
				}
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				Collection<ActivityNode> selection = tree.getSelectedObjects();
				if (selection.size() == 1) {
					ActivityNode node = selection.iterator().next();
					return node.getKind() != ActivityKind.NETWORK;
				}
				return false;
			}
		});

		drillDown.action(MessageConstants.MENU_ITEM_DRILL_HOTSPOTS_PAGE, "methodstat.gif", new Runnable() {
			@Override
			public void run() {
				Collection<ActivityNode> selection = tree.getSelectedObjects();
				if (selection.size() == 1) {
					javaScriptView.drillDownIntoHotspotsOfPage(selection.iterator().next().getPrototype());
				}
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				Collection<ActivityNode> selection = tree.getSelectedObjects();
				if (selection.size() == 1) {
					ActivityNode node = selection.iterator().next();
					return node.getKind() != ActivityKind.NETWORK;
				}
				return false;
			}
		});

		drillDown.seperator();
		drillDown.action(MessageConstants.MENU_ITEM_SERVERSIDE, "dynatrace.gif", new Runnable() {
			@Override
			public void run() {
				// Only NetworkActivity entries contribute requests, so a non-network node passes
				// an empty list to ServerSideDrilldown.
				final Collection<ActivityNode> selection = tree.getSelectedObjects();
				if (selection.size() == 1) {
					ActivityNode node = selection.iterator().next();
					List<Activity> activities = node.getActivities();
					List<NetworkRequest> requests = new ArrayList<NetworkRequest>();
					for (Activity activity : activities) {
						if (activity instanceof NetworkActivity) {
							final NetworkRequest request = ((NetworkActivity) activity).getRequest();
							requests.add(request);
						}
					}
					ServerSideDrilldown.drillDown(requests);
				}
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				return true;
			}
		});

		builder.seperator();
		// expandAll and collapseAll act on the selected row, so both are enabled only for a single
		// selection.
		builder.action(MessageConstants.MENU_ITEM_EXPAND_ALL, "vtree/exp.gif", new Runnable() {
			@Override
			public void run() {
				expandAll();
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				return tree.getSelectionCount() == 1;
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
				return tree.getSelectionCount() == 1;
			}
		});

		builder.seperator();

		builder.action(MessageConstants.MENU_ITEM_FOCUS_ON_SELECTED_NODE, null, new Runnable() {
			@Override
			public void run() {
				Collection<ActivityNode> selection = tree.getSelectedObjects();
				if (selection.size() == 1) {
					setFocus(selection.iterator().next());
				}
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				return tree.getSelectionCount() == 1;
			}
		});

		builder.action(MessageConstants.MENU_ITEM_FOCUS_ON_ROOT, null, new Runnable() {
			@Override
			public void run() {
				// Restores the full model and selects the first filtered root; get(0) needs at
				// least one root to survive filtering.
				focus = model;
				redraw();
				tree.setSelectedObject(tree.getModel().getFilteredData().get(0), true);
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				// Reference comparison: the action is enabled only after setFocus has replaced
				// focus with another list.
				return focus != model && focus != null;
			}
		});

		builder.seperator();

		builder.action(MessageConstants.MENU_ITEM_SHOW_ALL_CALLS, "function.png", new Runnable() {
			@Override
			public void run() {
				setAggregate(false);
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				return isAggregate && model != null;
			}
		});

		builder.action(MessageConstants.MENU_ITEM_AGGR_CALLS, "aggregate.gif", new Runnable() {
			@Override
			public void run() {
				setAggregate(true);
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				return !isAggregate && model != null;
			}
		});

		builder.seperator();

		// create builds the API show/hide and nested-API submenus from the current model into the
		// given MenuManager, and adds nothing while model is null.
		builder.dynamic(new DynamicMenu() {
			@Override
			public void create(MenuManager menu) {
				if (model == null) {
					return;
				}
				createApiFilterMenu(menu);
				createDelegationSuppressionMenu(menu);
			}

			private void createApiFilterMenu(MenuManager menu) {
				// Collects the distinct APIs reported by the top-level activities of model, then
				// sorts them by Api's natural order.
				Set<Api> apiSet = new HashSet<Api>();
				for (Activity a : model) {
					apiSet.addAll(a.getAPIs());
				}
				final List<Api> apis = new ArrayList<Api>(apiSet);
				Collections.sort(apis);

				MenuManager subMenu = new MenuManager(MessageConstants.MENU_ITEM_SHOW_API_CALLS);
				subMenu.add(new AbstractUiAction(MessageConstants.MENU_ITEM_SHOW_ALL, null) {
					@Override
					public void exec() {
						// Each filter change runs inside preserveSelection so the selected
						// activities are found again after the nodes are re-filtered.
						preserveSelection(new Runnable() {
							@Override
							public void run() {
								apiFilter.clear();
							}
						});
					}
				});
				subMenu.add(new AbstractUiAction(MessageConstants.MENU_ITEM_HIDE_ALL, null) {
					@Override
					public void exec() {
						preserveSelection(new Runnable() {
							@Override
							public void run() {
								// Notification is switched off around the loop of add calls, each
								// of which calls fireChanged, and switched back on afterwards.
								apiFilter.setNotifyingListeners(false);
								for (final Api api : apis) {
									apiFilter.add(api);
								}
								apiFilter.setNotifyingListeners(true);

							}
						});
					}
				});
				subMenu.add(new Separator());
				for (final Api api : apis) {
					// A checked box means the API is shown. When the action runs, a checked box
					// removes the API from the filter and an unchecked box adds it.
					final IAction action = new AbstractUiAction(api.getName(), IAction.AS_CHECK_BOX) {
						@Override
						public void exec() {
							preserveSelection(new Runnable() {
								@Override
								public void run() {
									if (isChecked()) {
										apiFilter.remove(api);
									} else {
										apiFilter.add(api);
									}
								}
							});
						}
					};
					// The initial check state is the inverse of filter membership.
					action.setChecked(!apiFilter.contains(api));
					subMenu.add(action);
				}
				menu.add(subMenu);
			}

			private void createDelegationSuppressionMenu(MenuManager menu) {
				Set<Api> apiSet = new HashSet<Api>();
				for (Activity a : model) {
					apiSet.addAll(a.getAPIs());
				}
				final List<Api> apis = new ArrayList<Api>(apiSet);
				Collections.sort(apis);

				// Same menu pattern as the API filter, but it drives the delegation filter, which
				// hides only nested calls of the same API.
				MenuManager subMenu = new MenuManager(MessageConstants.MENU_ITEM_SHOW_NESTED_API_CALLS);
				subMenu.add(new AbstractUiAction(MessageConstants.MENU_ITEM_SHOW_ALL, null) {
					@Override
					public void exec() {
						preserveSelection(new Runnable() {
							@Override
							public void run() {
								delegationFilter.clear();
							}
						});
					}
				});
				subMenu.add(new AbstractUiAction(MessageConstants.MENU_ITEM_HIDE_ALL, null) {
					@Override
					public void exec() {
						preserveSelection(new Runnable() {
							@Override
							public void run() {
								delegationFilter.setNotifyingListeners(false);
								for (final Api api : apis) {
									delegationFilter.add(api);
								}
								delegationFilter.setNotifyingListeners(true);
							}
						});
					}
				});
				subMenu.add(new Separator());
				for (final Api api : apis) {
					final IAction action = new AbstractUiAction(api.getName(), IAction.AS_CHECK_BOX) {
						@Override
						public void exec() {
							preserveSelection(new Runnable() {
								@Override
								public void run() {
									if (isChecked()) {
										delegationFilter.remove(api);
									} else {
										delegationFilter.add(api);
									}
								}
							});
						}
					};
					action.setChecked(!delegationFilter.contains(api));
					subMenu.add(action);
				}
				menu.add(subMenu);
			}
		});
		builder.seperator();

		builder.action(CopyAction.instance());
		builder.action(new SearchAction(tree.getSearchableTree()));
		builder.build(tree.getTable());
	}

	/**
	 * For an aggregated node, getActivities holds every merged call, so the new focus contains all
	 * of them.
	 */
	public void setFocus(ActivityNode activity) {
		this.focus = activity.getActivities();
		redraw();

		// select the new root.
		tree.setSelectedObject(tree.getModel().getFilteredData().get(0), true);
	}

	/**
	 * The selection is captured before the change runs and then found again by activity. One node
	 * searches for its own activities, several nodes search for their combined activities, and an
	 * empty selection restores nothing.
	 */
	private void preserveSelection(Runnable runnable) {
		Collection<ActivityNode> selection = tree.getSelectedObjects();
		runnable.run();

		if (selection.size() == 1) {
			findAll(selection.iterator().next().getActivities());
		} else if (selection.size() > 1) {
			List<Activity> activities = new ArrayList<Activity>();
			for (ActivityNode node : selection) {
				activities.addAll(node.getActivities());
			}
			findAll(activities);
		}
	}

	private void expandAll() {
		tree.expandSelected();
	}

	private void collapseAll() {
		tree.collapseSelected();
	}

	public void reset() {
		model = null;
		focus = null;
		nodes = null;
		treeModel.clearData();
	}

	public Control getControl() {
		return tree.getControl();
	}

	/* ------------------------- helper classes ---------------------- */

	private static abstract class ActivityTreeFilter extends TreeFilter<ActivityNode> {
		/**
		 * INCLUDE copies the node and recurses; EXCLUDE drops the node and lifts its children to
		 * its parent; EXCLUDE_TREE drops the node together with its whole subtree.
		 */
		protected enum FilterResult {
			INCLUDE,
			EXCLUDE,
			EXCLUDE_TREE
		}

		@Override
		public final List<ActivityNode> filter(List<ActivityNode> data) {
			if (!isFiltering()) {
				return data;
			}

			ActivityNode root = new ActivityNode();
			filter(data, root);

			for (ActivityNode node : root.getChildren()) {
				node.calculateStatistics();
				// Clearing the parent keeps the returned roots from pointing at the temporary
				// node.
				node.setParent(null);
			}

			return root.getChildren();
		}

		private void filter(List<ActivityNode> unfiltered, ActivityNode parent) {
			for (ActivityNode node : unfiltered) {
				FilterResult res = matches(node);
				switch (res) {
				case INCLUDE:
					ActivityNode copy = new ActivityNode(node);
					parent.addChild(copy);
					filter(node.getChildren(), copy);
					break;
				case EXCLUDE_TREE:
					break;
				case EXCLUDE:
					filter(node.getChildren(), parent);
					break;
				}
			}
		}

		protected abstract FilterResult matches(ActivityNode node);

		protected boolean isFiltering() {
			return true;
		}
	}

	/**
	 * Holds the APIs to hide. Matching nodes get EXCLUDE, so the node disappears but its
	 * descendants stay and are tested on their own; EXCLUDE_TREE is never returned.
	 */
	private static class ApiFilter extends ActivityTreeFilter {
		private final Set<Api> apis = new LinkedHashSet<Api>();

		public ApiFilter() {
			super();
		}

		public void add(Api api) {
			apis.add(api);
			fireChanged();
		}

		public void remove(Api api) {
			apis.remove(api);
			fireChanged();
		}

		public boolean contains(Api api) {
			return apis.contains(api);
		}

		public void clear() {
			apis.clear();
			fireChanged();
		}

		@Override
		protected boolean isFiltering() {
			return apis.size() > 0;
		}

		@Override
		public FilterResult matches(ActivityNode node) {
			Api api = node.getAPI();
			if (apis.contains(api)) {
				return FilterResult.EXCLUDE;
			}
			return FilterResult.INCLUDE;
		}
	}

	/**
	 * Hides a node only when its API is selected and equal to the API of its parent in the
	 * unfiltered tree; top-level nodes are compared with Api.DYNATRACE. For example, with X
	 * selected, the chain X→X→Y keeps the outer X with Y directly under it. A dropped node passes
	 * the same API down, so every inner X in an X→X→X chain collapses into the outer one.
	 */
	private static class DelegationSuppressionFilter extends TreeFilter<ActivityNode> {
		private final Set<Api> apis = new LinkedHashSet<Api>();

		public DelegationSuppressionFilter() {
			super();
		}

		public void add(Api api) {
			apis.add(api);
			fireChanged();
		}

		public void remove(Api api) {
			apis.remove(api);
			fireChanged();
		}

		public boolean contains(Api api) {
			return apis.contains(api);
		}

		public void clear() {
			apis.clear();
			fireChanged();
		}

		private boolean isFiltering() {
			return apis.size() > 0;
		}

		@Override
		public List<ActivityNode> filter(List<ActivityNode> data) {
			if (!isFiltering()) {
				return data;
			}

			ActivityNode root = new ActivityNode();
			filter(data, root, Api.DYNATRACE);

			for (ActivityNode node : root.getChildren()) {
				node.calculateStatistics();
				node.setParent(null);
			}

			return root.getChildren();
		}

		private void filter(List<ActivityNode> unfiltered, ActivityNode parent, Api currentApi) {
			for (ActivityNode node : unfiltered) {
				Api api = node.getAPI();
				if (apis.contains(api) && equals(currentApi, api)) {
					this.filter(node.getChildren(), parent, api);
				} else {
					ActivityNode copy = new ActivityNode(node);
					parent.addChild(copy);
					filter(node.getChildren(), copy, api);
				}
			}
		}

		/**
		 * Null-safe equality, so a node with a null API matches only a null current API.
		 */
		private static boolean equals(Api a, Api b) {
			if (a == null) {
				return b == null;
			}
			return a.equals(b);
		}
	}

	/* ------------------------ presentation state ------------------- */

	public PurePathViewState.ActivityTreeState getState() {
		// Captures the column configuration, the sort column and direction, and the selected
		// nodes.
		return new PurePathViewState.ActivityTreeState(TableConfigState.getState(tree.getConfiguration(), tree.getSortIndex(), tree.getSortDirection()), tree.getSelectedObjects());
	}

	public void setState(PurePathViewState.ActivityTreeState state) {
		state.tableState.setState(tree.getConfiguration());
		tree.reloadConfig();
		// Node instances differ after rebuilding, so saved and current nodes are matched by equal
		// activity lists. The comparator returns 0 on a match and 1 otherwise.
		tree.setSelection(state.selection, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				ActivityNode n1 = (ActivityNode) o1, n2 = (ActivityNode) o2;
				return n1.getActivities().equals(n2.getActivities()) ? 0 : 1;
			}
		});
	}

	/* ------------------------ activity finder ---------------------- */

	public void findFirst(Activity activity) {
		// Depth-first search of the filtered tree for the first node that holds this exact
		// activity instance.
		ActivityNode node = findFirst(activity, tree.getModel().getFilteredData());
		if (node != null) {
			javaScriptView.highlightActivity(null, node);
		}
	}

	public void findAll(Collection<Activity> activities) {
		// The LinkedHashSet keeps each node once even when several activities match it, and keeps
		// the order of discovery.
		Set<ActivityNode> nodes = new LinkedHashSet<ActivityNode>();
		List<ActivityNode> filteredData = tree.getModel().getFilteredData();
		for (Activity activity : activities) {
			findAll(activity, filteredData, nodes);
		}
		// One match is highlighted through the owning view. Several matches are selected by
		// highlight and the details are cleared. No match changes nothing.
		if (nodes.size() == 1) {
			javaScriptView.highlightActivity(null, nodes.iterator().next());
		} else if (nodes.size() > 1) {
			highlight(new ArrayList<ActivityNode>(nodes));
			javaScriptView.clearDetails();
		}
	}

	private static ActivityNode findFirst(Activity activity, Collection<ActivityNode> nodesToSearch) {
		// A null child list ends that branch with no result.
		if (nodesToSearch == null) {
			return null;
		}
		for (ActivityNode node : nodesToSearch) {
			for (Activity a : node.getActivities()) {
				if (a == activity) {
					return node;
				}
			}

			ActivityNode res;
			if ((res = findFirst(activity, node.getChildren())) != null) {
				return res;
			}
		}
		return null;
	}

	/**
	 * A node matches when it holds the same activity instance or, when both are exactly
	 * NetworkActivity, an activity with the same request instance. break stops scanning that
	 * node's activities after a match, but its children are still searched, so both a parent and
	 * its child can be added.
	 */
	private static void findAll(Activity activity, List<ActivityNode> nodesToSearch, Set<ActivityNode> listToFill) {
		if (nodesToSearch == null) {
			return;
		}
		for (ActivityNode node : nodesToSearch) {
			for (Activity a : node.getActivities()) {
				if (a == activity) {
					listToFill.add(node);
					break;

				} else if (a.getClass() == NetworkActivity.class && activity.getClass() == NetworkActivity.class) {
					NetworkActivity na1 = (NetworkActivity) a;
					NetworkActivity na2 = (NetworkActivity) activity;
					if (na1.getRequest() == na2.getRequest()) {
						listToFill.add(node);
						break;
					}
				}
			}
			findAll(activity, node.getChildren(), listToFill);
		}
	}

}
