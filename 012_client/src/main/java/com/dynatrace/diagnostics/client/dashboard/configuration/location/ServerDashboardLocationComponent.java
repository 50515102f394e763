/*
 * Shows the dashboards stored on a server as a filterable virtual table in the dashboard open and
 * save-as dialogs. createContent builds the widgets and fills dashboardList with one placeholder
 * row. It wires a content provider that reads dashboardList, then starts
 * refreshAvailableDashboards. That method asks the communication manager to connect in the
 * background and registers an establishment listener. On success the listener fetches the
 * dashboard infos and swaps them into dashboardList; on cancel it shows a not-connected row.
 * Selection changes turn the selected rows into DashboardStorageEntry objects that point at this
 * server's location.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.location;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerEstablishmentHelper;
import com.dynatrace.diagnostics.client.communication.ConnectEvent;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.dashboard.DashboardStorageEntry;
import com.dynatrace.diagnostics.client.dashboard.configuration.DashboardFileOperationType;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartInfo;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.ServerReference;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterControl;
import com.dynatrace.diagnostics.sdk.ui.components.filter.Filterable;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableTableContentProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.FilterableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

/**
 * <p>
 * Widget component that displays the server tab in dashboard open and save as dialogs.
 * </p>
 * 
 */

public class ServerDashboardLocationComponent extends AbstractDashboardLocationComponent implements Filterable {
	

	/**
	 * Created in createContent; applyFilter, clearFilter and refreshDashboardsTable dereference it
	 * without a null check, so they rely on createContent having run first.
	 */
	private FilterableTableController<AbstractDashboardPartInfo> dashboardsTableController;

	// custom widget components
	private VirtualTableComponent<AbstractDashboardPartInfo> dashboardsTable;

	/**
	 * Its unfiltered data is whatever dashboardList holds when it is asked, so assigning a new
	 * list to that field and refreshing is enough to change the rows.
	 */
	private FilterableTableContentProvider<AbstractDashboardPartInfo> dashboardsTableFilter;

	// lightweight data model of the dashboardsTable
	private OpenDashboardTableConfiguration openDashboardTableConfiguration;

	/**
	 * True from the start of a fetch until the success or cancel callback clears it; while true,
	 * refreshAvailableDashboards returns at once, so at most one fetch is started at a time.
	 */
	private boolean isRefreshing = false;

	// entries currently shown in the dashboards table
	private List<AbstractDashboardPartInfo> dashboardList;

	/**
	 * Listener for the current refresh only; each new refresh and dispose remove it, so callbacks
	 * of an older refresh no longer reach this component.
	 */
	private CommunicationManagerEstablishmentHelper establishmentAdapter;

	/**
	 * The placeholder rows are shared by all instances, and the save-mode double-click compares
	 * against them by identity to tell them apart from real dashboards.
	 */
	private static final AbstractDashboardPartInfo reloadingInfo = createPlaceholderInfo("Reloading...",
			ImageManager.instance().getImageReference("connected.gif"));
	private static final AbstractDashboardPartInfo connectingInfo = createPlaceholderInfo("Connecting, Please wait...",
			ImageManager.instance().getImageReference("connected.gif"));
	private static final AbstractDashboardPartInfo notConnectedInfo = createPlaceholderInfo("Not connected",
			ImageManager.instance().getImageReference("disconnected.gif"));

	/**
	 * An anonymous subclass with only a name and an image, used for rows that are not real
	 * dashboards.
	 */
	private static AbstractDashboardPartInfo createPlaceholderInfo(String name, ImageReference imageReference) {
		AbstractDashboardPartInfo info = new AbstractDashboardPartInfo() {
		};
		info.setName(name);
		info.setImageReference(imageReference);
		return info;
	}

	/**
	 * Creates a new {@link ServerDashboardLocationComponent}.
	 * 
	 * @param configDialog
	 *            the parent dialog
	 * @param communicationManager
	 *            the server communication manager
	 * @param location
	 *            the dashboard location
	 * @param operationType
	 *            the dashboard file operation type
	 */
	protected ServerDashboardLocationComponent(DashboardLocationDialog configDialog,
			ServerCommunicationManager communicationManager, DashboardLocation location, DashboardFileOperationType operationType) {
		super(configDialog, communicationManager, location, operationType);
	}

	/**
	 * Narrows the inherited field to the server manager type that the constructor receives.
	 */
	private ServerCommunicationManager getServerCommunicationManager() {
		return (ServerCommunicationManager) communicationManager;
	}

	/**
	 * Applies a search string.
	 * 
	 * @param filter
	 *            the search string
	 */
	@Override
	public void applyFilter(String filter) {
		// Deselecting after the refresh drops a selection that would otherwise refer to rows
		// rearranged by the new filter.
		dashboardsTableController.applyFilter(filter);
		refreshDashboardsTable();
		if (dashboardsTable != null && !dashboardsTable.isDisposed())
			dashboardsTable.deselectAllItems();
	}

	/**
	 * Clears all filters.
	 */
	@Override
	public void clearFilter() {
		// Same order as applyFilter: reset the filter, rebuild the rows, then clear the selection.
		dashboardsTableController.clearFilter();
		refreshDashboardsTable();
		if (dashboardsTable != null && !dashboardsTable.isDisposed())
			dashboardsTable.deselectAllItems();
	}

	/** {@inheritDoc} */
	public boolean isFilterable() {
		return true;
	}

	/**
	 * Creates the content for the tab.
	 * 
	 * @param parent
	 *            the Composite to create the content in
	 * @param contextHelp
	 *            the {@link ContextHelpAreaComponent}
	 * @return the newly created Composite
	 */
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		Composite content = super.createContent(parent, contextHelp);

		// buffered boolean check
		final boolean isSaveMode = operationType == DashboardFileOperationType.Save;
		// Save and Open are tested separately; any other operation type gets the multi-select hint
		// and ignores double-clicks.
		final boolean isOpenMode = operationType == DashboardFileOperationType.Open;

		// Only save mode creates the name field, so the later uses of getNameText are all guarded
		// by isSaveMode.
		if (isSaveMode) {
			Composite composite = new Composite(content, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			createNameTextfield(composite, contextHelp);
		}

		// create a new Composite inside the tab that contains the
		// dashboard list (also used in the save mode)
		Composite dashboardsComposite = new Composite(content, SWT.NONE);
		dashboardsComposite.setLayout(new GridLayout());
		dashboardsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// create the header material surrounding the list of dashboards
		Composite headerComposite = UiUtils.createComposite(dashboardsComposite, SWT.NONE, 2, 0, 0, 0, 8, GridData.FILL_HORIZONTAL);
		Label dashboardsLabel = new Label(headerComposite, SWT.NONE);
		
		// Label with server reference
		dashboardsLabel.setText("Available Dashboards on "
				+ communicationManager.getSourceReference().getPresentableString() + ":");

		// table style and context specific help message
		int style = SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;

		final String hintMessage;
		
		// Save mode allows a single row, since only one name can be copied; otherwise several
		// dashboards may be selected and opened together.
		if (isSaveMode) {
			style |= SWT.SINGLE;
	
			hintMessage = "Double-click a existing dashboard to assume file name.";
		} else {
			style |= SWT.MULTI;
			hintMessage = "Select dashboards and press OK to open.";
		}

		dashboardsLabel.addFocusListener(contextHelp.getInstanceOfContextHelpListener(hintMessage));

		// create the filter control
		FilterControl filterControl = new FilterControl(true);
		// Registering this component lets the filter control reach applyFilter and clearFilter
		// when the filter text changes.
		filterControl.createControl(headerComposite);
		filterControl.addFilterable(this);

		// fill the list with temporary data and create the table
		updateDashboardList();

		// The configuration is shared by the content provider and the table, which both render
		// rows through it.
		openDashboardTableConfiguration = new OpenDashboardTableConfiguration();

		// getUnfilteredData reads the field at call time rather than capturing the current list,
		// so later reassignments are picked up.
		dashboardsTableFilter = new FilterableTableContentProvider<AbstractDashboardPartInfo>(openDashboardTableConfiguration) {

			@Override
			public List<AbstractDashboardPartInfo> getUnfilteredData() {
				return dashboardList;
			}

		};
		dashboardsTableController = new FilterableTableController<AbstractDashboardPartInfo>(dashboardsTableFilter);

		dashboardsTable = new VirtualTableComponent<AbstractDashboardPartInfo>(dashboardsComposite, style);

		// The table is created from the configuration before the controller is attached, and the
		// layout data is set afterwards.
		dashboardsTable.createTable(openDashboardTableConfiguration);
		dashboardsTable.setVirtualTableController(dashboardsTableController);
		dashboardsTable.getTable().addFocusListener(contextHelp.getInstanceOfContextHelpListener(hintMessage));
		dashboardsTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));

		// At this point the table shows only the placeholder row set by updateDashboardList.
		refreshDashboardsTable();

		// create double click listener
		dashboardsTable.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				if (isSaveMode) {
					// in save mode, a double click on a existing dashboard copies the name

					// extract selection
					ISelection selection = event.getSelection();
					// Placeholder rows pass through this cast too; only a null element and the
					// reloading and connecting rows are filtered out below.
					IStructuredSelection structuredSelection = (IStructuredSelection) selection;
					Object element = structuredSelection.getFirstElement();

					// check if something existing has been selected
					if (element == null || element == reloadingInfo || element == connectingInfo) {
						return;
					}

					// copy the name into the selection text widget
					AbstractDashboardPartInfo info = (AbstractDashboardPartInfo) element;
					// Copies the plain name, so an existing dashboard can be overwritten by saving
					// under the same name.
					getNameText().setText(info.getName());
				} else {
					// In neither save nor open mode the double-click does nothing.
					if (isOpenMode) {
						// in open mode, a double click is the same as pressing the OK button
						getConfigurationDialog().close();
					}
				}
			}
		});

		Table table = dashboardsTable.getTable();

		// create the button bar to the right of the dashboard list
		createButtonBar(content, table);

		// add the selection listener for the dashboard list; through the viewer it also hears the
		// filter's deselection
		dashboardsTable.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Rebuilds the storage entries from the whole current selection on every change,
				// including the deselection caused by filtering.
				ServerDashboardLocationComponent.this.selectionChanged(getCurrentSelectedDashboardStorageEntries());
			}
		});

		// Save mode starts in the name field; otherwise focus goes to the label so that its
		// context help is shown.
		if (isSaveMode) {
			focusControl = getNameText();
		} else {
			focusControl = dashboardsLabel;
		}

		// Called last because it disables and resizes dashboardsTable, which must exist by now.
		refreshAvailableDashboards();

		return content;
	}

	// Refreshes the dashboard table
	private void refreshDashboardsTable() {
		// Called after every change to dashboardList or to the filter so that the table rows match
		// them.
		dashboardsTableController.doAll(dashboardsTable);
	}

	// Update dashboard list with temporary data: reloading or connecting info for instance
	private void updateDashboardList() {
		// A fresh list replaces the old one instead of clearing it. For example, when already
		// connected the table shows a single "Reloading..." row.
		dashboardList = new ArrayList<>();

		if (communicationManager.isConnected()) {
			dashboardList.add(reloadingInfo);
		} else {
			dashboardList.add(connectingInfo);
		}
	}

	// Updates the dashboard list with the current available dashboards
	private void refreshAvailableDashboards() {
		// A second call while a fetch is running is ignored instead of queued.
		if (isRefreshing) {
			return;
		}

		isRefreshing = true;
		// The table stays disabled until dashboard infos arrive; only the success callback enables
		// it again.
		dashboardsTable.getTable().setEnabled(false);
		
		// Update the dashboard list with temporary data
		updateDashboardList();
		// The virtual table is told the new row count before the rows are refreshed.
		dashboardsTable.setItemCount(dashboardList.size());
		refreshDashboardsTable();

		// Removing the previous listener stops an earlier refresh from overwriting dashboardList
		// with stale results.
		CommunicationManagerEstablishmentHelper oldAdapter = establishmentAdapter;
		
		if (oldAdapter != null) {
			oldAdapter.removeListener();
		}

		// Synchronize communication manager establishment with ServerDashboard refreshing
		establishmentAdapter = new CommunicationManagerEstablishmentHelper(communicationManager) {
			/** {@inheritDoc} */
			@Override
			public void notifyEstablishmentSuccessful(ConnectEvent connectEvent, Session session) {
				// The superclass handling runs first, then the list of dashboards is requested.
				super.notifyEstablishmentSuccessful(connectEvent, session);
				// The request runs asynchronously, and its result is handled in
				// handleReturnValueInUI.
				ServerDashboardLocationComponent.this.communicationManager.getAvailableDashboardInfos(new UiSynchedCallListener<List<AbstractDashboardPartInfo>>() {
					/** {@inheritDoc} */
					@Override
					protected void handleReturnValueInUI(List<AbstractDashboardPartInfo> returnValue) {
						// A null result leaves an empty list, so the table ends up with no rows
						// and enabled.
						dashboardList = new ArrayList<>();

						if (returnValue != null) {
							dashboardList.addAll(returnValue);
						}

						// Sorts by name with String.compareTo, which is case-sensitive: "Zeta"
						// sorts before "alpha". A row with a null name would throw here.
						Collections.sort(dashboardList, new Comparator<AbstractDashboardPartInfo>() {
							public int compare(AbstractDashboardPartInfo o1, AbstractDashboardPartInfo o2) {
								return o1.getName().compareTo(o2.getName());
							}
						});

						Table table = dashboardsTable.getTable();

						// The dialog may have closed before the reply arrives; the widgets are
						// then skipped, but isRefreshing is still cleared.
						if (!table.isDisposed()) {
							dashboardsTable.setItemCount(dashboardList.size());
							refreshDashboardsTable();
							table.setEnabled(true);
						}

						isRefreshing = false;
					}

					/** {@inheritDoc} */
					@Override
					public boolean showInDialog() {
						return false;
					}
				});
			}

			/** {@inheritDoc} */
			@Override
			public void notifyAlreadyEstablished(ConnectEvent connectEvent, Session session) {
				// An existing connection takes the same fetch path as a new one.
				notifyEstablishmentSuccessful(connectEvent, session);
			}

			/** {@inheritDoc} */
			@Override
			public void notifyEstablishmentCanceled(ConnectEvent connectEvent) {
				super.notifyEstablishmentCanceled(connectEvent);
				// The list and the table are updated in the display thread, and the flag is
				// cleared there as well.
				Client.runInDisplayThread(new Runnable() {
					public void run() {
						// After a cancel the table shows only the "Not connected" row.
						dashboardList = new ArrayList<>(1);
						dashboardList.add(notConnectedInfo);

						Table table = dashboardsTable.getTable();

						if (!table.isDisposed()) {
							dashboardsTable.setItemCount(dashboardList.size());
							refreshDashboardsTable();
						}

						isRefreshing = false;
					}
				}, true);
			}
		};

		// A background connect request; its outcome reaches the listener above, either as a new
		// connection, an existing one or a cancel.
		communicationManager.connect(new ConnectEvent(ConnectEvent.ConnectEventTrigger.Background));
	}

	@Override
	public void dispose() {
		// Detaching the listener first keeps later connection callbacks from running against this
		// component after it is disposed.
		if (establishmentAdapter != null) {
			establishmentAdapter.removeListener();
		}
		super.dispose();
	}

	@Override
	protected boolean isDisposed() {
		// make sure that all is disposed well
		if (dashboardsTable == null)
			return true;

		// A missing or disposed table counts as disposed even if the component itself still
		// exists.
		Table table = dashboardsTable.getTable();
		if (table == null || table.isDisposed())
			return true;

		return false;
	}

	@Override
	protected List<DashboardStorageEntry> getCurrentSelectedDashboardStorageEntries() {
		List<DashboardStorageEntry> entries = new ArrayList<>();

		// Each selected row, placeholders included, becomes one entry with the row's plain name.
		IStructuredSelection selection = dashboardsTable.getSelection();

		Object[] array = selection.toArray();
		for (Object object : array) {
			AbstractDashboardPartInfo info = (AbstractDashboardPartInfo) object;
			String name = info.getName();
			// All entries get a location built from the same server reference, so every entry
			// points at this server.
			DashboardLocation location = DashboardLocation.createFromServerReference(getServerCommunicationManager()
					.getServerReference());
			DashboardStorageEntry entry = new DashboardStorageEntry(name, location, false);
			entries.add(entry);
		}

		return entries;
	}

	// lightweight data model of the dashboardsTable below
	private class OpenDashboardTableConfiguration extends TableConfiguration<AbstractDashboardPartInfo> {
		// column indexes
		public static final int COLUMN_DASHBOARD = 0;

		/** {@inheritDoc} */
		protected void initializeTable() {
			// One column, named "Dashboard", at index 0.
			setTableParameters("Dashboard", COLUMN_DASHBOARD);
		}

		/** {@inheritDoc} */
		protected void styleTableColumnComponents() {
			// The single column shows a descending sort indicator.
			getColumnAt(COLUMN_DASHBOARD).setSortDirection(TableColumnComponent.SortDirection.Down);
		}

		/** {@inheritDoc} */
		@Override
		protected void initializeColumns() {
			// A fixed initial width of 380 and no value formatting.
			setColumn("Dashboard", 380, TableColumnComponent.ColumnFormat.None);
		}

		/** {@inheritDoc} */
		@Override
		public Object getValueForColumn(AbstractDashboardPartInfo record, int columnIndex) {
			// Shows the name with an open marker if the dialog reports it open at this server. For
			// example, an open dashboard "Sales" is shown as "Sales [Open]".
			String name = record.getName();
			// Passing null always yields the location built from the server reference, as
			// createDashboardLocation shows.
			DashboardLocation dashboardLocation = createDashboardLocation(null);
			boolean isOpened = getDashboardLocationDialog().isDashboardOpened(name, dashboardLocation);
			if (isOpened) {
				name += " [" + "Open" + "]";
			}
			return name;
		}

		/** {@inheritDoc} */
		@Override
		public ImageReference getImageReferenceForColumn(AbstractDashboardPartInfo obj, int columnIndex) {
			// Placeholder rows supply their connected or disconnected image here.
			return obj.getImageReference();
		}
	}

	@Override
	protected DashboardLocation createDashboardLocation(DashboardLocation location) {
		// An online location is copied; a null location or any other type is replaced by one built
		// from this server's reference.
		if (location != null && location.getType() == DashboardLocation.DashboardLocationType.online) {
			return DashboardLocation.createFromLocation(location);
		}
		
		ServerCommunicationManager serverCommunicationManager = (ServerCommunicationManager) communicationManager;
		ServerReference serverReference = serverCommunicationManager.getServerReference();
		return DashboardLocation.createFromServerReference(serverReference);
	}

	@Override
	protected void refresh() {
		// Starts a new fetch unless one is still running.
		refreshAvailableDashboards();
	}
}
