/*
 * Shows a page's activities and network requests as rows of a table, with a time chart drawn into
 * it and a column of colored API boxes that have per-box tooltips. setModel or findSubPaths turn a
 * Page into ActivityPath rows timed from the page start, give them to the table model and the time
 * chart, and select a first row. Selecting exactly one row passes its activity to the owning
 * JavaScriptView. createContent must run before setModel, clear or findSubPaths, which otherwise
 * throw IllegalStateException. The find methods map activities or network requests back to the
 * rows that contain them, then focus or select those rows and ask the JavaScriptView to locate the
 * match.
 */
package com.dynatrace.diagnostics.browser.client.views.purepath;

import com.dynatrace.diagnostics.browser.client.Client;
import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.ServerSideDrilldown;
import com.dynatrace.diagnostics.browser.client.actions.SearchAction;
import com.dynatrace.diagnostics.browser.client.details.ActivityDetailsProvider;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableColumnPaintListener;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableFilter;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableModel;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableModelChangeListener;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableView;
import com.dynatrace.diagnostics.browser.client.views.ActivityPath;
import com.dynatrace.diagnostics.browser.client.views.ActivityPathTimeChartRenderer;
import com.dynatrace.diagnostics.browser.client.views.AnalysisViewPart;
import com.dynatrace.diagnostics.browser.client.views.state.PurePathViewState;
import com.dynatrace.diagnostics.browser.client.views.state.TableConfigState;
import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityKind;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.util.Function;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class ActivityView extends AnalysisViewPart {

	/**
	 * Parent view that receives root activities, find calls and network drill-downs; it is also
	 * handed to the superclass.
	 */
	private final JavaScriptView javaScriptView;
	
	/**
	 * Draws the time chart from the model's filtered rows and is told of every model change.
	 */
	private ActivityPathTimeChartRenderer timechart;
	private TableView<ActivityPath> table;
	private TableModel<ActivityPath> model;
	
	/**
	 * When true, setModel lists each non-rendering child's sub-paths as separate rows instead of
	 * the child itself.
	 */
	private boolean listSubPaths = false;

	
	public ActivityView(JavaScriptView javaScriptView) {
		super(javaScriptView);
		this.javaScriptView = javaScriptView;
	}

	@Override
	public void createContent(Display display, Shell shell, Composite parent) {
		
		// Multi-row, full-row selection; the columns come from ActivitiesTableConfig.
		table = new TableView<ActivityPath>(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL, new ActivitiesTableConfig());
		table.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				List<ActivityPath> selection = table.getSelection();
				// A single selected row is analyzed at once. Zero or several rows clear the
				// JavaScriptView's root activities; several rows are analyzed only through the
				// context menu.
				if (selection.size() == 1) {
					analyzeSelection(selection);
				} else {
					javaScriptView.setRootActivities(Collections.<Activity>emptyList());
				}
			}
		});
		
		model = table.getModel();

		model.addChangeListener(new TableModelChangeListener<ActivityPath>() {
			public void modelChanged(TableModel<ActivityPath> model) {
				timechart.modelChanged();
			}
		});
		
		// getData is overridden so the chart draws only the rows that pass the model's filters.
		timechart = new ActivityPathTimeChartRenderer(table.getTable(), 1) {
			@Override
			protected List<ActivityPath> getData() {
				return model.getFilteredData();
			}
		};
		
		/*
		 * Custom renderer for the API-Boxes
		 */
		table.addColumnPaintListener(10, new TableColumnPaintListener<ActivityPath>() {
			
			public void paintColumn(ActivityPath data, GC gc, int x, int y, int width, int height) {
				try {
					// Any exception from painting is reported through handleException with false
					// and does not leave the paint callback.
					renderApis(data, gc, x, y, width, height);
				} catch (Exception e) {
					ClientComposite.handleException(e, false);
				}
			}
			
			private void renderApis(ActivityPath path, GC gc, int x, int y, int width, int height) {
				Color background = gc.getBackground();
				Color foreground = gc.getForeground();
				// NONE and JAVASCRIPT entries are dropped from the list returned by getAPIs, so
				// they get no box and the remaining APIs move into the lower slots.
				List<Api> apis = path.getAPIs();
				
				// remove "strange" APIs
				if (apis.contains(Api.NONE)) apis.remove(Api.NONE);
				if (apis.contains(Api.JAVASCRIPT)) apis.remove(Api.JAVASCRIPT);
					
				for (int i = 0; i < apis.size(); i++) {
					Api api = apis.get(i);
					RgbColor rgbColor = api.getColor();
					// An API without a color is filled with the row background, so only its
					// outline shows.
					Color color = (rgbColor == null) ? background : ColorManager.getInstance().getSwtColor(rgbColor);
					gc.setBackground(color);
					Rectangle rect = getRectangle(i, height, x, y);
					gc.fillRectangle(rect);
					gc.drawRectangle(rect);
				}
				// Restores the GC colors so the rest of the row paints with its own colors.
				gc.setBackground(background);
				gc.setForeground(foreground);
				
			}
		});
		
		/*
		 * The tooltip for the API-Boxes
		 */
		Listener mouseListener = new Listener() {
			public void handleEvent(Event event) {
				
				TableItem item = table.getTable().getItem(new Point(event.x, event.y));
				// Events outside any row leave the tooltip unchanged.
				if (item == null) return;
				
				Rectangle bounds = item.getBounds(10);
				// Only the API column, index 10, sets tooltips.
				if (!bounds.contains(event.x, event.y)) return;
				
				ActivityPath path = (ActivityPath)item.getData();
				
				switch (event.type) {
				case SWT.MouseMove:
				case SWT.MouseEnter:
					// Makes the pointer position relative to the cell so it can be compared with
					// the box offsets.
					int x = event.x - bounds.x;
					int y = event.y - bounds.y;
					if (y > 0) {
						
						int height = bounds.height;
						// Same geometry as getRectangle. With a height of 18, each side is 16 and
						// box 1 spans x 20 to 36.
						int apiSquareSide = height - 2;
						
						java.util.List<Api> apis = path.getAPIs();
						for (int i = 0; i < apis.size(); i++) {
							int apiSquareLeft = (i * (apiSquareSide + 2)) + 2;
							
							// Both edges are inclusive. In the example, x 37 lies in the gap
							// before box 2 (starting at 38), so no box matches and the tooltip is
							// cleared.
							if (apiSquareLeft <= x && x <= apiSquareLeft + apiSquareSide) {
								table.getTable().setToolTipText(apis.get(i).getName());
								return;
							}
						}
					}
					table.getTable().setToolTipText(null);
					break;
				}
			}
		};
		table.getTable().addListener(SWT.MouseMove, mouseListener);
		table.getTable().addListener(SWT.MouseEnter, mouseListener);
		
		// Column 10 also gets a summary tooltip from ActivityDetailsProvider.
		table.setSummaryTooltipProvider(new ActivityDetailsProvider(), new int[] { 10 });
	}

	/**
	 * Box index in a row of the given height. The side is height-2, the left offset is
	 * index*height+2 and the top is y+1. For height 20 and index 2, the rectangle is (x+42, y+1,
	 * 18, 18).
	 */
	private static Rectangle getRectangle(int index, int height, int x, int y) {
		int apiSquareSide = height - 2;
		int apiSquareLeft = (index * (apiSquareSide + 2)) + 2;
		return new Rectangle(x + apiSquareLeft, y + 1, apiSquareSide, apiSquareSide);
	}

	/**
	 * Collects the activity of each selected row and hands the list to the JavaScriptView inside
	 * Client.exec; any Throwable is passed to handleException.
	 */
	private void analyzeSelection(final List<ActivityPath> selection) {
		Client.exec(new Runnable() {
			public void run() {
				List<Activity> list = new ArrayList<Activity>();
				for (ActivityPath path : selection) {
					list.add(path.getActivity());
				}
				try {
					javaScriptView.setRootActivities(list);
				} catch (Throwable e) {
					ClientComposite.handleException(e);
				}
			}
		});
	}
	
	
	/**
	 * Builds one row per page child and one per network activity, all timed from page.getStart(),
	 * then replaces the model data.
	 */
	public void setModel(Page page) {
		if (table == null) {
			throw new IllegalStateException("Content not yet created");
		}
		
		List<ActivityPath> unfiltered = new ArrayList<ActivityPath>();
		for (Activity child : page.getChildren()) {
			// RENDERING children stay a single row even when sub-paths are listed.
			if (listSubPaths && child.getKind() != ActivityKind.RENDERING) {
				for (Activity path : child.getPaths()) {
					unfiltered.add(new ActivityPath(page.getStart(), path));
				}
			} else {
				unfiltered.add(new ActivityPath(page.getStart(), child));
			}
		}

		for (NetworkActivity activity : page.getNetworkActivity()) {
			// Each request's durations are computed before it becomes a row.
			activity.getRequest().calculateDurations();
			unfiltered.add(new ActivityPath(page.getStart(), activity));
		}
		
		// Set before model.setData, whose change listener makes the chart refresh.
		timechart.setPage(page);
		
		model.setData(unfiltered);
		List<ActivityPath> filtered = model.getFilteredData();
		// When every row is filtered out, nothing is selected.
		if (filtered.size() > 0) {
			table.setSelection(filtered.get(0));
		}

	}

	public void clear() {
		if (table == null) {
			throw new IllegalStateException("Content not yet created");
		}
		
		timechart.setPage(null);
		model.clearData();
	}

	@Override
	public void createContextMenus(MenuBuilder builder) {
		
		// Each action pairs a Runnable with a Function0 condition that the builder evaluates
		// against the current selection.
		builder.start();
		
		// Details opens only for exactly one selected row.
		builder.action(MessageConstants.MENU_ITEM_DETAILS, "lense.gif", new Runnable() {
			public void run() {
				List<ActivityPath> selection = table.getSelection();
				if (selection.size() == 1) {
					ActivityPath activity = selection.get(0);
					table.createDetailsContent(activity);
				}
			}
		}, new Function.Function0<Boolean>() {
			public Boolean eval() {
				return table.getSelectionCount() == 1;
			}
		});
		
		// Explicit analysis covers multi-row selections, which the selection listener does not
		// analyze.
		builder.action(MessageConstants.MENU_ITEM_ANALYZE_SELECTED, null, new Runnable() {
			public void run() {
				analyzeSelection(table.getSelection());
			}
		}, new Function.Function0<Boolean>() {
			public Boolean eval() {
				return table.getSelectionCount() > 1;
			}
		});

		builder.seperator();
		
		MenuBuilder drillDown = builder.menu(MessageConstants.MENU_ITEM_DRILLDOWN, null);
		
		// Collects the requests of NETWORK rows. The LinkedHashSet drops duplicates and keeps
		// selection order, and nothing happens if none were found.
		drillDown.action("Network", "network/webrequest.gif", new Runnable() {
			public void run() {
				Set<NetworkRequest> requests = new LinkedHashSet<NetworkRequest>();
				for (ActivityPath path : table.getSelection()) {
					if (path.getKind() == ActivityKind.NETWORK) {
						Activity activity = path.getActivity();
						requests.add(((NetworkActivity)activity).getRequest());
					}
				}
				if (requests.size() > 0) {
					javaScriptView.drillDownIntoNetwork(requests);
				}
			}
		}, new Function.Function0<Boolean>() {
			public Boolean eval() {
				for (ActivityPath path : table.getSelection()) {
					if (path.getKind() == ActivityKind.NETWORK) {
						return true;
					}
				}
				return false;
			}
		});
		
		drillDown.seperator();
		
		// The condition is always true. An empty selection does nothing, while a selection with no
		// network activity passes an empty list.
		drillDown.action(MessageConstants.MENU_ITEM_SERVERSIDE, "dynatrace.gif", new Runnable() {
			public void run() {
				List<ActivityPath> selection = table.getSelection();
				if (selection.size() > 0) {
					List<NetworkRequest> requests = new ArrayList<NetworkRequest>();
					for (ActivityPath path : selection) {
						Activity activity = path.getActivity();
						if (activity instanceof NetworkActivity) {
							NetworkRequest request = ((NetworkActivity)activity).getRequest();
							requests.add(request);
						}
					}
					ServerSideDrilldown.drillDown(requests);
				}
			}
		}, new Function.Function0<Boolean>() {
			public Boolean eval() {
				return true;
			}
		});
		
		builder.seperator();
		
		builder.action(MessageConstants.MENU_ITEM_FOCUS_ON_SELECTED_PATHS, null, new Runnable() {
			public void run() {
				List<ActivityPath> selection = table.getSelection();
				// Focus is set to a new list that copies the current selection.
				List<ActivityPath> focus = new ArrayList<ActivityPath>();
				for (ActivityPath activity : selection) {
					focus.add(activity);
				}
				model.setFocus(focus);
			}
		}, new Function.Function0<Boolean>() {
			public Boolean eval() {
				return table.getSelectionCount() > 0;
			}
		});
	
		builder.action(MessageConstants.MENU_ITEM_FOCUS_ON_PAGE, null, new Runnable() {
			public void run() {
				// Leaving focus shows all of the page's rows again; the action's condition
				// requires a focus to be set.
				model.clearFocus();
			}
		}, new Function.Function0<Boolean>() {
			public Boolean eval() {
				return model.hasFocus();
			}
		});
		
		builder.seperator();
		
		builder.action(CopyAction.instance());
		builder.action(new SearchAction(table.getSearchableTable()));
		// Attaches the finished menu to the table widget.
		builder.build(table.getTable());
	}

	
	public Control getControl() {
		return table.getControl();
	}

	/**
	 * Same effect as clear, but with no check that the content exists.
	 */
	public void reset() {
		timechart.setPage(null);
		model.clearData();
	}

	public void showTableFilterConfigDialog() {
		table.showFilterConfigDialog();
	}

	public boolean hasTableFilterRules() {
		return table.hasTableFilterRules();
	}

	public void addFilter(TableFilter<ActivityPath> filter) {
		model.addFilter(filter);
	}
	
	public TableModel<ActivityPath> getModel() {
		return model;
	}
	
	public void sortByExecutionTime() {
		// Sorts column 4 in descending order.
		table.sort(4, TableColumnComponent.SortDirection.Down);
	}
	
	/**
	 * Scans every row, including filtered-out ones, and keeps those whose activity tree contains
	 * any of the given activities, in model order.
	 */
	private Set<ActivityPath> getRootPathsForActivities(Set<Activity> activities) {
		Set<ActivityPath> paths = new LinkedHashSet<ActivityPath>();
		for (ActivityPath path : model.getUnfilteredData()) {
			if (path.getActivity().containsTreeAnyOf(activities)) {
				paths.add(path);
			}
		}
		return paths;
	}
	
	/**
	 * For each row, checks only the direct getPaths entries. A network entry matches by its
	 * request and any entry matches by membership in activities. Only the first match per row is
	 * recorded in both output sets, then the row is left.
	 */
	private void getRootPathsForSubPaths(List<ActivityPath> model, Set<Activity> activities, Set<NetworkRequest> requests, Set<ActivityPath> matchingPaths, Set<Activity> matchingActivities) {
		for (ActivityPath path : model) {
			for (Activity activity : path.getActivity().getPaths()) {
				if (activity instanceof NetworkActivity) {
					NetworkActivity na = (NetworkActivity)activity;
					if (requests.contains(na.getRequest())) {
						matchingActivities.add(activity);
						matchingPaths.add(path);
						break;
					}
				}
				if (activities.contains(activity)) {
					matchingActivities.add(activity);
					matchingPaths.add(path);
					break;
				}
			}
		}
	}

	/**
	 * Builds rows like setModel but always one per child, ignoring listSubPaths, then focuses the
	 * rows whose sub-paths match.
	 */
	public void findSubPaths(Page page, Set<Activity> activities, Set<NetworkRequest> requests) {
		if (table == null) {
			throw new IllegalStateException("Content not yet created");
		}
		
		List<ActivityPath> unfiltered = new ArrayList<ActivityPath>();
		for (Activity child : page.getChildren()) {
			unfiltered.add(new ActivityPath(page.getStart(), child));
		}
		
		for (NetworkActivity activity : page.getNetworkActivity()) {
			activity.getRequest().calculateDurations();
			unfiltered.add(new ActivityPath(page.getStart(), activity));
		}
		
		timechart.setPage(page);
		
		Set<ActivityPath> matchingPaths = new LinkedHashSet<ActivityPath>();
		Set<Activity> matchingActivities = new HashSet<Activity>();
		getRootPathsForSubPaths(unfiltered, activities, requests, matchingPaths, matchingActivities);
		
		// Replaces the data and the focus in one call.
		model.setDataAndFocus(unfiltered, new ArrayList<ActivityPath>(matchingPaths));
		
		// Selects the first matching row in page order and asks the JavaScriptView to find every
		// matched sub-activity.
		if (matchingPaths.size() > 0) {
			table.setSelection(matchingPaths.iterator().next());
			javaScriptView.find(matchingActivities);
		}
	}
	
	public void findActvities(Set<Activity> activities) {
		Set<ActivityPath> paths = getRootPathsForActivities(activities);
		// Focus is always replaced, with an empty list when nothing matches. Selection and find
		// happen only when exactly one row matches.
		model.setFocus(new ArrayList<ActivityPath>(paths));
		if (paths.size() == 1) {
			table.setSelection(paths.iterator().next());
			javaScriptView.find(activities);
		}
	}

	public void setSelectedActivities(Set<Activity> activities) {
		Set<ActivityPath> paths = getRootPathsForActivities(activities);
		// Uses the same matching as findActvities but leaves the focus unchanged.
		if (paths.size() == 1) {
			table.setSelection(paths.iterator().next());
			javaScriptView.find(activities);
		}
	}
	
	/**
	 * Searches in two passes over all rows: first rows whose statistics count requests, then
	 * NETWORK rows. The first hit is selected and sent to the JavaScriptView; with no hit nothing
	 * changes.
	 */
	public void find(NetworkRequest request) {
		
		List<ActivityPath> paths = model.getUnfilteredData();
		for (ActivityPath path : paths) {
			Activity.ActivityStats statistics = path.getStatistics();
			if (statistics.numRequests > 0) {
				Activity req = find(path.getActivity(), request);
				if (req != null) {
					table.setSelection(path);
					javaScriptView.find(req);
					return;
				}
			}
		}
		for (ActivityPath path : paths) {
			if (path.getKind() == ActivityKind.NETWORK) {
				Activity req = find(path.getActivity(), request);
				if (req != null) {
					table.setSelection(path);
					javaScriptView.find(req);
					return;
				}
			}
		}
	}
	
	private Activity find(Activity activity, NetworkRequest request) {
		// Depth-first search. It matches only objects of exactly class NetworkActivity, not
		// subclasses, and compares the request by identity.
		if (activity.getClass() == NetworkActivity.class) {
			NetworkActivity a = (NetworkActivity)activity;
			if (a.getRequest() == request) {
				return a;
			}
		}
		for (Activity child : activity.getChildren()) {
			Activity req = find(child, request);
			if (req != null) {
				return req;
			}
		}
		return null;
	}


	/**
	 * Captures the column configuration, sort, focus and selection.
	 */
	public PurePathViewState.ActivityViewState getState() {
		return new PurePathViewState.ActivityViewState(
				TableConfigState.getState(table.getConfiguration(), table.getSortIndex(), table.getSortDirection()),
				table.getModel().getFocus(),
				table.getSelection());
	}
	
	public void setState(PurePathViewState.ActivityViewState state) {

		// Applies the column configuration, re-sorts and reloads it before restoring focus, then
		// selection.
		state.tableState.setState(table.getConfiguration());
		table.sort(state.tableState.getColumnIndexToSort(), state.tableState.getSortDirection());
		table.reloadConfig();
		table.getModel().setFocus(state.focus);
		table.setSelection(state.selection);
	}
	
	
}
