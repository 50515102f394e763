/*
 * Lists a page's network activities in a table with a time-chart column, and offers filtering,
 * sorting, focusing and drill-down. A single selected row is passed to the owning NetworkView for
 * details. createContent must run first: it builds the table, model, chart renderer and listeners,
 * and clear and setModel throw IllegalStateException without it. setModel and showNetworkRequests
 * compute each request's durations before passing the rows to the chart and the model; each model
 * change makes the chart redraw from the filtered rows. NetworkFilter hides rows by content-type
 * group and by whether a request came from the cache.
 */
package com.dynatrace.diagnostics.browser.client.views.network;

import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.ServerSideDrilldown;
import com.dynatrace.diagnostics.browser.client.actions.SearchAction;
import com.dynatrace.diagnostics.browser.client.details.ActivityDetailsProvider;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableFilter;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableModel;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableModelChangeListener;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableView;
import com.dynatrace.diagnostics.browser.client.views.AnalysisViewPart;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.util.Function;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class NetworkListView extends AnalysisViewPart {
	private TableView<NetworkActivity> table;
	private TableModel<NetworkActivity> model;
	/**
	 * Draws into table column 8 from the model's filtered rows; created in createContent.
	 */
	private NetworkActivityTimeChartRenderer timechart;

	private final NetworkView networkView;

	public NetworkListView(NetworkView networkView) {
		super(networkView);
		this.networkView = networkView;
	}

	public void createContent(Display display, Shell shell, Composite parent) {
		table = new TableView<NetworkActivity>(parent, SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.MULTI | SWT.FULL_SELECTION,
				new NetworkRequestsTableConfig());

		model = table.getModel();

		table.getTable().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With several rows selected, the details view keeps its current content.
				if (table.getSelectionCount() == 1) {
					networkView.showDetails(table.getSelection().get(0));
				}
			}
		});
		
		// timechart is assigned further down, so this callback relies on the model not firing
		// before createContent finishes.
		model.addChangeListener(new TableModelChangeListener<NetworkActivity>() {
			public void modelChanged(TableModel<NetworkActivity> model) {
				timechart.modelChanged();
			}
		});

		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;

		table.getControl().setLayoutData(gridData);

		// The chart reads filtered data, so its bars match the rows the table actually shows.
		timechart = new NetworkActivityTimeChartRenderer(
				table.getTable(),
				8) {
			@Override
			protected List<NetworkActivity> getData() {
				return model.getFilteredData();
			}
		};

		table.setSummaryTooltipProvider(new ActivityDetailsProvider()); 
	}

	public void clear() {
		if (table == null)
			throw new IllegalStateException("Content not yet created");

		timechart.setPage(null);
		model.clearData();
	}

	public void setModel(Page page) {
		if (table == null)
			throw new IllegalStateException("Content not yet created");

		// A null page leaves the current rows in place; clear or reset empties the table.
		if (page != null) {
			// The rows go into a new list, so the model does not hold the page's own list.
			List<NetworkActivity> requests = new ArrayList<NetworkActivity>(
					page.getNetworkActivity());

			for (NetworkActivity activity : requests) {
				// Durations are computed before the chart and model receive the rows.
				activity.getRequest().calculateDurations();
			}

			timechart.setPage(page);
			model.setData(requests);
		}
	}

	public void createContextMenus(MenuBuilder builder) {
		builder.start();

		// Enabled only for exactly one selected row; run checks the selection again because it may
		// have changed.
		builder.action(MessageConstants.MENU_ITEM_DETAILS, "lense.gif", new Runnable() {
			public void run() {
				List<NetworkActivity> selection = table.getSelection();
				if (selection.size() == 1)
					table.createDetailsContent(selection.get(0));
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				return table.getSelectionCount() == 1;
			}
		});
		builder.seperator();

		MenuBuilder drillDown = builder.menu(MessageConstants.MENU_ITEM_DRILLDOWN, null);

		// PurePath
		drillDown.action(MessageConstants.MENU_ITEM_PUREPATHS, "path.gif", new Runnable() {
			public void run() {
				List<NetworkActivity> selection = table.getSelection();
				if (selection.size() == 1) {
					NetworkActivity activity = selection.get(0);
					networkView.drillDownIntoPurePath(activity.getRequest());
				}
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				return table.getSelectionCount() == 1;
			}
		});
		drillDown.seperator();

		// ServerSide
		drillDown.action(MessageConstants.MENU_ITEM_SERVERSIDE, "dynatrace.gif", new Runnable() {
			public void run() {
				List<NetworkActivity> selection = table.getSelection();
				// Always enabled, so run does nothing for an empty selection; all selected
				// requests go to one drill-down call.
				if (selection.size() > 0) {
					List<NetworkRequest> requests = new ArrayList<NetworkRequest>();
					for (NetworkActivity activity : selection) {
						requests.add(activity.getRequest());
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

		builder.action(MessageConstants.MENU_ITEM_FOCUS_ON_SELECTED_REQUESTS, null,
				new Runnable() {
					public void run() {
						List<NetworkActivity> selection = table.getSelection();

						// The focus gets its own list instead of the selection list.
						List<NetworkActivity> focus = new ArrayList<NetworkActivity>();
						for (NetworkActivity activity : selection) {
							focus.add(activity);
						}

						model.setFocus(focus);

					}
				}, new Function.Function0<Boolean>() {
					@Override
					public Boolean eval() {
						return table.getSelectionCount() > 0;
					}
				});
		// Clearing the focus brings back all rows of the page; enabled only while a focus is set.
		builder.action(MessageConstants.MENU_ITEM_FOCUS_ON_PAGE, null, new Runnable() {
			public void run() {
				model.clearFocus();
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				return model.hasFocus();
			}
		});

		builder.seperator();
		builder.action(CopyAction.instance());
		builder.action("Copy URL(s) to clipboard", null, new Runnable() {
			public void run() {
				// A Clipboard is created for each run and disposed at the end. URLs are joined
				// with CRLF, null URLs are skipped, and the separator goes only between entries.
				// Example: three rows with the middle URL null give "u1\r\nu3". The clipboard is
				// left untouched when no URL was found.
				Clipboard clipboard = new Clipboard(Display.getCurrent());
				StringBuilder sb = new StringBuilder();
				String sep = "";
				for (NetworkActivity request : table.getSelection()) {
					if (request.getRequest().url != null) {
						sb.append(sep);
						sep = "\r\n";
						sb.append(request.getRequest().url);
					}
				}
				if (sb.length() > 0) {
					clipboard.setContents(new Object[] { sb.toString() },
							new Transfer[] { TextTransfer.getInstance() });
				}
				clipboard.dispose();
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				return table.getSelectionCount() > 0;
			}
		});
		builder.action(new SearchAction(table.getSearchableTable()));

		builder.build(table.getTable());
	}

	/**
	 * Same as clear, but without the check that the content exists.
	 */
	public void reset() {
		timechart.setPage(null);
		model.clearData();
	}

	/**
	 * A row passes only if its content-type group is shown and the cache settings allow it;
	 * everything is shown at first.
	 */
	public static class NetworkFilter extends
			TableFilter<NetworkActivity> {
		private boolean isShowNetworkCached = true;
		private boolean isShowNetwork = true;

		/**
		 * LinkedHashMap keeps insertion order, so getMimeTypes lists the groups in enum order
		 * followed by "-".
		 */
		private final Map<String, Boolean> isShowMimeMap = new LinkedHashMap<String, Boolean>();

		public NetworkFilter() {
			super("Network");

			// show all by default
			for (NetworkRequest.ContentTypeGroup group : NetworkRequest.ContentTypeGroup.values()) {
				isShowMimeMap.put(group.toString(), true);
			}

			// "-" is the key for requests whose content type maps to no group.
			isShowMimeMap.put("-", true);
		}

		public Set<String> getMimeTypes() {
			return isShowMimeMap.keySet();
		}

		private boolean matchesMimeType(NetworkActivity activity) {
			String group = NetworkRequest.ContentTypeGroup.getGroupName(activity.getRequest()
					.getContentType());

			if (group == null)
				group = "-";

			// A group that is not a key in the map is hidden.
			if (isShowMimeMap.containsKey(group))
				return isShowMimeMap.get(group);

			return false;
		}

		/**
		 * An unknown type is added as a new key; fireChanged tells listeners to apply the filter
		 * again.
		 */
		public void setShowMimeType(String type, boolean value) {
			isShowMimeMap.put(type, value);
			fireChanged();
		}

		public void setShowMimeTypes(boolean value) {
			// Putting existing keys does not change the map's structure, so iterating keySet while
			// doing so is allowed.
			for (String type : isShowMimeMap.keySet()) {
				isShowMimeMap.put(type, value);
			}
			fireChanged();
		}

		public boolean isShowMimeType(String type) {
			Boolean res = isShowMimeMap.get(type);
			// A type that is not in the map reports false.
			return res == null ? false : res;
		}

		private boolean isShowingAllMimeTypes() {
			for (Boolean value : isShowMimeMap.values()) {
				if (value == false)
					return false;
			}

			return true;
		}

		@Override
		public boolean matches(NetworkActivity activity) {
			// Both flags true shows all rows. Turning off cached shows only requests not from the
			// cache, turning off network shows only cached ones, and turning off both shows none.
			return matchesMimeType(activity)
					&& (isShowNetworkCached() || !activity.getRequest().isFromCache())
					&& (isShowNetwork() || activity.getRequest().isFromCache());
		}

		public boolean isFiltering() {
			// True as soon as any setting hides something, including a single content-type group
			// switched off.
			return !isShowNetworkCached || !isShowNetwork || !isShowingAllMimeTypes();
		}

		public void setShowNetworkCached(boolean isShowNetworkCached) {
			this.isShowNetworkCached = isShowNetworkCached;

			fireChanged();
		}

		public boolean isShowNetworkCached() {
			return isShowNetworkCached;
		}

		public void setShowNetwork(boolean isShowNetwork) {
			this.isShowNetwork = isShowNetwork;

			fireChanged();
		}

		public boolean isShowNetwork() {
			return isShowNetwork;
		}
	}

	public void sortByDNS() {
		// Columns 13 to 16 are sorted in the Down direction; these indices must match the column
		// order of NetworkRequestsTableConfig.
		table.sort(13, TableColumnComponent.SortDirection.Down);
	}

	public void sortByConnect() {
		table.sort(14, TableColumnComponent.SortDirection.Down);
	}

	public void sortByResponse() {
		table.sort(15, TableColumnComponent.SortDirection.Down);
	}

	public void sortByTransfer() {
		table.sort(16, TableColumnComponent.SortDirection.Down);
	}

	
	public TableView<NetworkActivity> getTable() {
		return table;
	}

	public boolean hasTableFilterRules() {
		return model.hasTableFilterRules();
	}

	public void addFilter(TableFilter<NetworkActivity> filter) {
		model.addFilter(filter);
	}

	public Control getControl() {
		return table.getControl();
	}

	/**
	 * Sets the focus.
	 * 
	 * @param requests the requests currently in focus
	 */
	public void setFocus(List<NetworkRequest> requests) {
		// A set gives fast lookup, matching by the equals and hashCode of NetworkRequest. Rows
		// come from unfiltered data, so rows hidden by a filter can still be put into the focus.
		Set<NetworkRequest> set = new HashSet<NetworkRequest>(requests);

		List<NetworkActivity> focus = new ArrayList<NetworkActivity>();
		for (NetworkActivity activity : model.getUnfilteredData()) {
			if (set.contains(activity.getRequest()))
				focus.add(activity);
		}

		model.setFocus(focus);
	}

	/**
	 * Replaces the rows with the page's activities and focuses those whose request is in the given
	 * set. Example: if none match, the focus is empty and the selection and details stay as they
	 * were.
	 */
	public void showNetworkRequests(Page page, Set<NetworkRequest> requests) {
		final List<NetworkActivity> activities = new ArrayList<NetworkActivity>(
				page.getNetworkActivity());

		for (NetworkActivity activity : activities) {
			activity.getRequest().calculateDurations();
		}

		timechart.setPage(page);
		
		final List<NetworkActivity> focus = new ArrayList<NetworkActivity>();
		for (NetworkActivity activity : activities) {
			if (requests.contains(activity.getRequest()))
				focus.add(activity);
		}

		// Data and focus are set in one call instead of two separate model updates.
		model.setDataAndFocus(activities, focus);
		
		// Only the first focused row is selected and has its details shown.
		if (focus.size() > 0) {
			NetworkActivity activity = focus.get(0);
			table.setSelection(activity);
			networkView.showDetails(activity);
		}
	}
}
