/*
 * Builds a network analysis view for one page: an address bar with a view-mode dropdown, a filter
 * bar, and a vertical split with the request list on top and, below it, a horizontal split of the
 * header and response panels. The constructor creates the shared network filter and the three
 * child views before any widget exists. createContent must run before setSession, setModel,
 * refreshModel, the show methods or showDetails, because those use the address bar, filter bar and
 * sashes it creates. Pages from callers pass through the address bar's selectPage before they
 * reach the list view.
 */
package com.dynatrace.diagnostics.browser.client.views.network;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.FilterBar;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableFilter;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableFilterChangeListener;
import com.dynatrace.diagnostics.browser.client.views.AddressBar;
import com.dynatrace.diagnostics.browser.client.views.AnalysisData;
import com.dynatrace.diagnostics.browser.client.views.AnalysisView;
import com.dynatrace.diagnostics.browser.client.views.DropdownToolItem;
import com.dynatrace.diagnostics.browser.client.views.ViewWithModel;
import com.dynatrace.diagnostics.browser.client.views.state.AnalysisViewState;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.Session;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class NetworkView extends AnalysisView implements ViewWithModel<Page> {

	private AddressBar addressBar;

	private FilterBar filterBar;
	/**
	 * One filter instance shared by the list view (added in createContent), the filter bar
	 * (registered in initFilters) and the filter bar's menu items, which read and write its flags.
	 */
	private final NetworkListView.NetworkFilter networkFilter;

	private NetworkListView listView;
	private NetworkHeaderView headerView;
	private NetworkResponseView responseView;

	private SashForm verticalSash;
	private SashForm detailsSash;

	public NetworkView(AnalysisData data, ClientComposite client, Set<String> capturedMimeTypes) {
		super(data, client);

		networkFilter = new NetworkListView.NetworkFilter();
		// filterBar is only assigned in createContent, so this listener relies on filter changes
		// happening after that call.
		TableFilterChangeListener<NetworkActivity> listener = new TableFilterChangeListener<NetworkActivity>() {
			@Override
			public void filterChanged(TableFilter<NetworkActivity> filter) {
				filterBar.checkFilterState();
			}
		};
		networkFilter.addChangeListener(listener);

		listView = new NetworkListView(this);
		headerView = new NetworkHeaderView(this);
		responseView = new NetworkResponseView(this);
	}

	@Override
	public void createContent(final Display display, final Shell shell, Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		composite.setLayout(gridLayout);

		// The anonymous subclass supplies the view-config toolbar that holds the dropdown for
		// toggling the three panels. The agent type comes from the session held by the analysis
		// data.
		addressBar = new AddressBar(this, /* addAgentLevels */true, analysisData.getSession().getAgentType()) {
			@Override
			protected void createViewConfigBar(Composite parent) {
				ToolBar toolbar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
				createViewsMenu(toolbar);
			}

			private void createViewsMenu(ToolBar toolbar) {
				ToolItem viewMode = new ToolItem(toolbar, SWT.DROP_DOWN);
				viewMode.setToolTipText(MessageConstants.TOOLTIP_VIEWMODE);
				viewMode.setImage(ImageManager.getImage("viewmode.gif"));
				DropdownToolItem dropDown = new DropdownToolItem(viewMode);
				// Each handler passes the item's current selection to its show method, so toggling
				// an item hides or shows the matching panel.
				final MenuItem buttonRequests = dropDown.add("Network Requests", true);
				buttonRequests.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						showNetworkRequests(buttonRequests.getSelection());
					}
				});
				final MenuItem buttonHeaders = dropDown.add("Request Headers", true);
				buttonHeaders.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						showNetworkHeaders(buttonHeaders.getSelection());
					}
				});
				final MenuItem buttonResponse = dropDown.add("Request Response", true);
				buttonResponse.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						showNetworkResponse(buttonResponse.getSelection());
					}
				});
			}
		};
		addressBar.createContent(display, shell, composite);

		// The composite's GridLayout has the default single column, so creation order stacks
		// address bar, filter bar and sash from top to bottom.
		filterBar = new NetworkViewFilterBar();
		filterBar.createContent(shell, composite);

		// This sash grabs all space left below the two bars. Its first child is the list view and
		// its second is the details sash, so that order is the order the weights below apply to.
		verticalSash = new SashForm(composite, SWT.SMOOTH | SWT.VERTICAL);
		verticalSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		listView.createContent(display, shell, verticalSash);

		detailsSash = new SashForm(verticalSash, SWT.SMOOTH | SWT.HORIZONTAL);
		headerView.createContent(display, shell, detailsSash);
		responseView.createContent(display, shell, detailsSash);

		// SashForm requires one weight per child, so each array has two entries; adding a panel to
		// either sash needs another weight.
		verticalSash.setWeights(new int[] { 50, 50 });
		detailsSash.setWeights(new int[] { 50, 50 });

		// The filter is attached to the list view only once the list exists, then initFilters
		// registers the same instance with the filter bar.
		listView.addFilter(networkFilter);
		filterBar.initFilters();
	}

	/**
	 * SashForm lays out only its visible children, so re-laying the sash after a visibility change
	 * lets the remaining panes take the freed space.
	 */
	private void showNetworkRequests(boolean show) {
		listView.getControl().setVisible(show);
		verticalSash.layout(false);
	}

	/**
	 * Both sashes are re-laid out: the details sash to resize its remaining panel, and the
	 * vertical sash in case the details area now has nothing visible.
	 */
	private void showNetworkHeaders(boolean show) {
		headerView.getControl().setVisible(show);
		detailsSash.layout(false);
		verticalSash.layout(false);
	}

	private void showNetworkResponse(boolean show) {
		responseView.getControl().setVisible(show);
		detailsSash.layout(false);
		verticalSash.layout(false);
	}

	@Override
	public void createContextMenus(MenuBuilder menuBuilder) {
		listView.createContextMenus(menuBuilder);
		headerView.createContextMenus(menuBuilder);
		responseView.createContextMenus(menuBuilder);
	}

	@Override
	public void setSession(Session session) {
		addressBar.setSession(session);
		filterBar.checkFilterState();
	}

	@Override
	public void setModel(Page page) {
		page = addressBar.selectPage(page);
		listView.setModel(page);
	}

	@Override
	public void refreshModel() {
		// TODO: instead of calling listView.setModel, maybe implement a
		// proper update method for list view
		Page page = addressBar.selectPage(addressBar.getCurrentPage());
		listView.setModel(page);
	}

	public void sortByDNS() {
		listView.sortByDNS();
	}

	public void sortByConnect() {
		listView.sortByConnect();
	}

	public void sortByResponse() {
		listView.sortByResponse();
	}

	public void sortByTransfer() {
		listView.sortByTransfer();
	}

	@Override
	public AnalysisViewState getState() {
		return null;
	}

	@Override
	public void setState(AnalysisViewState state) {
	}

	/**
	 * An inner class, so its menu handlers can reach the enclosing view's networkFilter and
	 * listView. The menu is three groups split by separators: network flags, the MIME type
	 * submenu, and the custom table filter.
	 */
	private class NetworkViewFilterBar extends FilterBar {
		@Override
		protected void createMenu(Menu menu) {
			createNetworkMenu(menu);
			new MenuItem(menu, SWT.SEPARATOR);
			createMimeTypeSubMenu(menu);
			new MenuItem(menu, SWT.SEPARATOR);
			createUserDefinedMenu(menu);
		}

		@Override
		public void initFilters() {
			addFilter(networkFilter);
		}

		private void createNetworkMenu(Menu menuFilter) {
			// Each check item starts from the filter's current flag and writes its new selection
			// straight back to the filter.
			final MenuItem menuFilterNetworkCached = new MenuItem(menuFilter, SWT.CHECK);
			menuFilterNetworkCached.setText(MessageConstants.MENU_ITEM_NETWORK_CACHED);
			menuFilterNetworkCached.setSelection(networkFilter.isShowNetworkCached());
			menuFilterNetworkCached.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					networkFilter.setShowNetworkCached(menuFilterNetworkCached.getSelection());
				}
			});
			final MenuItem menuFilterNetwork = new MenuItem(menuFilter, SWT.CHECK);
			menuFilterNetwork.setText(MessageConstants.MENU_ITEM_NETWORK);
			menuFilterNetwork.setSelection(networkFilter.isShowNetwork());
			menuFilterNetwork.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					networkFilter.setShowNetwork(menuFilterNetwork.getSelection());
				}
			});
		}

		private void createUserDefinedMenu(Menu menuFilter) {
			final MenuItem menuFilterConfig = new MenuItem(menuFilter, SWT.CHECK);
			menuFilterConfig.setText("Custom table filter");
			// The check shows whether the list's table has filter rules. After the dialog closes
			// the check is set from the real rule state rather than left as the click toggled it,
			// so closing the dialog without adding rules leaves it unchecked.
			menuFilterConfig.setSelection(listView.hasTableFilterRules());
			menuFilterConfig.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					listView.getTable().showFilterConfigDialog();
					menuFilterConfig.setSelection(listView.hasTableFilterRules());
					checkFilterState();
				}
			});
		}

		/**
		 * The submenu items are built from the MIME types the filter holds at the moment this
		 * runs. Show All and Hide All switch every type at once through setShowMimeTypes.
		 */
		private void createMimeTypeSubMenu(Menu parent) {
			final MenuItem menuFilterMimeTypes = new MenuItem(parent, SWT.CASCADE);
			menuFilterMimeTypes.setText("MIME Types");
			final Menu menu = new Menu(parent);
			menuFilterMimeTypes.setMenu(menu);
			Set<String> mimeTypes = networkFilter.getMimeTypes();

			MenuItem showAll = new MenuItem(menu, SWT.PUSH);
			showAll.setText(MessageConstants.MENU_ITEM_SHOW_ALL);
			showAll.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					networkFilter.setShowMimeTypes(true);
				}
			});
			MenuItem hideAll = new MenuItem(menu, SWT.PUSH);
			hideAll.setText(MessageConstants.MENU_ITEM_HIDE_ALL);
			hideAll.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					networkFilter.setShowMimeTypes(false);
				}
			});
			new MenuItem(menu, SWT.SEPARATOR);

			// mimeType and item are final so each listener captures its own type and menu item.
			for (final String mimeType : mimeTypes) {
				final MenuItem item = new MenuItem(menu, SWT.CHECK);
				item.setText(mimeType);
				item.setSelection(networkFilter.isShowMimeType(mimeType));
				item.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						networkFilter.setShowMimeType(mimeType, item.getSelection());
					}
				});
			}
		}
	}

	public void showDetails(NetworkActivity activity) {
		// Only visible panels get the activity; a hidden panel keeps whatever it showed before,
		// and showing it again does not reload it.
		if (headerView.getControl().isVisible()) {
			headerView.setModel(activity);
		}
		if (responseView.getControl().isVisible()) {
			responseView.setModel(activity);
		}
	}

	public void drillDownIntoPurePath(NetworkRequest r) {
		// The drill-down uses the address bar's current page together with the given request.
		client.drillDownIntoPurePaths(analysisData, addressBar.getCurrentPage(), r);
	}

	public void setFocus(List<NetworkRequest> requests) {
		listView.setFocus(requests);
	}

	public NetworkListView.NetworkFilter getNetworkFilter() {
		return networkFilter;
	}

	public void showNetworkRequests(Page page, Set<NetworkRequest> requests) {
		// Like setModel, the page is first resolved through the address bar, and the list then
		// shows the given requests on that page.
		page = addressBar.selectPage(page);

		listView.showNetworkRequests(page, requests);
	}

}
