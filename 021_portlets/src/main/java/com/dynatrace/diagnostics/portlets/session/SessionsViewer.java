/*
 * Shows stored sessions as rows of a virtual table fed by the sessions data provider, with a
 * context menu of permission-guarded session actions, clipboard copy and deletion support.
 * createContent builds the table, registers a listener on the table configuration and triggers a
 * model refresh. The later calls depend on it: createContextMenu, the copy and delete callbacks,
 * dispose and the label provider all go through the table or that same configuration. The menu
 * listeners read the action fields only when the menu is about to show, so they see the secured
 * wrappers assigned after registration. dispose unregisters the configuration listener that
 * createContent added.
 */
package com.dynatrace.diagnostics.portlets.session;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsDrillDownMenu;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsPortletContentProvider;
import com.dynatrace.diagnostics.portlets.dnd.XMLSpreadsheetTransfer;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.core.Customizeable;
import com.dynatrace.diagnostics.sdk.core.Deletable;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopySupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.XMLSpreadSheetHelper;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsPortletViewer;
import com.dynatrace.diagnostics.sdk.events.DeleteEvent;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeListener;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableImage;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.Formatter;
import com.dynatrace.diagnostics.sdk.ui.utils.SecurityUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Viewer for the sessions portlet; it also serves as the delete and copy target for the shared
 * delete and copy actions.
 */
public class SessionsViewer extends DiagnosticsPortletViewer<SessionsPortletConfig, SessionsDataProvider> implements Deletable, CopySupportingInterface {

	/**
	 * Name of the only customize page; getCustomizePageNames and createCustomizeControls match on
	 * this string.
	 */
	public static final String CUSTOMIZE_TITLE_TABLES = "Columns";

	/**
	 * Stays null until createContent runs; several methods check for null before touching it.
	 */
	private VirtualTableComponent<PurePathSessionInfo> table = null;

	private AbstractAction exportAction;

	private AbstractAction reAnalyzeSessionAction;

	/**
	 * Rebuilt on every menu show for the current first selected row, and swapped into the menu by
	 * its id.
	 */
	protected AbstractAction detailsAction;

	private AbstractAction renameSessionAction;

	private AbstractAction openSessionAction;

	private AbstractAction deleteAction;

	/**
	 * The viewer handed to the summary details provider when the details action is rebuilt; by
	 * default this viewer itself.
	 */
	private AbstractPortletViewer<?, ?> summaryContentProviderViewer = this;

	/**
	 * Re-applies a restored table configuration to the table so column changes show without
	 * rebuilding the viewer.
	 */
	private StatefulObjectChangeListener tableConfigChangeListener = new StatefulObjectChangeAdapter() {

		@Override
		public void restoreStateFinished(StatefulObjectInterface statefulObject) {
			@SuppressWarnings("unchecked") final TableConfiguration<PurePathSessionInfo> tableConfiguration = (TableConfiguration<PurePathSessionInfo>) statefulObject;
			// SWT widgets may only be touched on their display thread, so the update is queued
			// there with asyncExec rather than run on the notifying thread.
			table.getTable().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					table.updateTableConfiguration(tableConfiguration);
				}
			});
		}
	};

	public SessionsViewer(PortletInterface portlet, ViewerControllerInterface controller) {
		super(portlet, controller);
	}

	@Override
	public void createContent(Composite parent) {

		parent.addHelpListener(new HelpListener() {

			@Override
			public void helpRequested(HelpEvent e) {
				// F1 help opens the manual entry looked up by this portlet's type id.
				PortletsActivator.getActionService().getShowManualAction(getPortlet().getConfig().getType().getId()).run();
			}
		});

		TableConfiguration<PurePathSessionInfo> tableConfiguration = getTableConfiguration();
		// The listener must be registered before the table exists; dispose removes it from the
		// same configuration object.
		tableConfiguration.addStatefulObjectChangeListener(tableConfigChangeListener);

		// MULTI lets several rows be selected, which the multi-row delete and copy rely on;
		// FULL_SELECTION highlights whole rows.
		table = new VirtualTableComponent<PurePathSessionInfo>(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		// The virtual table asks this content provider for rows on demand, so only the item count
		// is set explicitly (see dataModelChanged).
		table.setContentProvider(new AnalyticsPortletContentProvider((AbstractDataProvider<?, ?>) getDataProvider()));
		table.setLabelProvider(getTableLabelProvider());
		// Columns come from the shared table configuration, which the label provider also reads by
		// column index.
		table.createTable(tableConfiguration);
		table.enableSorting(getDataProvider().getDataModelSorter());
		table.setCustomizeListener(new Customizeable() {

			@Override
			public void customize() {

			}
		});

		SummaryDetailsProvider<PurePathSessionInfo> detailsProvider = getSummaryContentProvider();
		detailsProvider.setViewer(this);
		// Row tooltips use the same details provider and column configuration as the details
		// action.
		SummaryTooltip.setTooltip(table, tableConfiguration, detailsProvider);

		// aggiungo un selection provider alla mia tabella
		setSelectionProvider(table.getTableViewer());
		// Sets the initial item count from the current model before the refresh is requested.
		dataModelChanged();
		getDataProvider().refreshSessionsModel();
	}

	/**
	 * Protected hook so subclasses can supply a different label provider.
	 */
	protected IBaseLabelProvider getTableLabelProvider() {
		return new SessionLabelProvider();
	}

	/**
	 * Returns null, not an empty list, when nothing is selected, so callers must check for null;
	 * otherwise it returns the selected rows in selection order.
	 */
	protected List<PurePathSessionInfo> getSelection() {
		StructuredSelection selection = (StructuredSelection) table.getTableViewer().getSelection();

		if (selection == null || selection.size() < 1)
			return null;

		List<PurePathSessionInfo> selectedItems = new ArrayList<PurePathSessionInfo>(selection.size());

		for (Object object : selection.toArray()) {

			selectedItems.add((PurePathSessionInfo) object);
		}
		return selectedItems;
	}

	@Override
	public void createContextMenu(final MenuManager menuManager) {
		// if table is created at least
		if (table != null) {
			menuManager.add(new Separator());

			// Placeholder details action for the first selected row; menuAboutToShow replaces it
			// each time the menu opens.
			detailsAction = PortletsActivator.getActionService().createDetailsAction(getSummaryContentProvider(), table.getSelectedFirstItem(),
					getTableConfiguration());
			menuManager.addMenuListener(new IMenuListener() {

				@Override
				public void menuAboutToShow(IMenuManager manager) {

					// The old action's id is needed to find and replace its contribution item in
					// the menu.
					AbstractAction oldDetailsAction = detailsAction;

					SummaryDetailsProvider<PurePathSessionInfo> detailsProvider = getSummaryContentProvider();
					detailsProvider.setViewer(summaryContentProviderViewer);

					detailsAction = PortletsActivator.getActionService().createDetailsAction(detailsProvider, table.getSelectedFirstItem(),
							getTableConfiguration());
					// replaceItem swaps the contribution in place, keeping the menu position of
					// the details entry.
					menuManager.replaceItem(oldDetailsAction.getId(), new ActionContributionItem(detailsAction));

					// Enablement is recomputed on each show: single-row actions need exactly one
					// selected row, while delete and details check their own state.
					detailsAction.checkEnabledState(table.getSelectedFirstItem());
					exportAction.setEnabled(table.getSelectionCount() == 1);
					openSessionAction.setEnabled(table.getSelectionCount() == 1);
					deleteAction.checkEnabledState();
					reAnalyzeSessionAction.setEnabled(table.getSelectionCount() == 1);
					renameSessionAction.setEnabled(table.getSelectionCount() == 1);
				}
			});
			menuManager.add(detailsAction);
			menuManager.add(new Separator());
		}

		// Drill-down menu whose path identifiers, records, timeframe and session reference all
		// come from the current table selection.
		final AnalyticsDrillDownMenu drillDownMenu = new AnalyticsDrillDownMenu((AbstractDataProvider<?, ?>) getDataProvider()) {

			@Override
			protected Collection<ExtendedPathIdentifier> getPathIdentifiers() {
				return getSelectedPathIdentifiers();
			}

			@Override
			protected LocationIndependentTimeframe getTimeFrameBySelection(Collection<?> selectedRecords) {
				if (selectedRecords == null || selectedRecords.size() == 0)
					return Timeframes.getDefaultTimeframe();
				PurePathSessionInfo sessionInfo = (PurePathSessionInfo) selectedRecords.iterator().next();
				long start = -1;
				long end = -1;
				if (sessionInfo != null) {
					start = sessionInfo.getDataStartTime();
					end = sessionInfo.getDataEndTime();
					// Data start and end times win over session timestamps; a negative value falls
					// back to the timestamp, e.g. data start -1, begin 1000, data end 5000 gives a
					// timeframe of 1000 to 5000.
					if (start < 0) {
						start = sessionInfo.getBeginTimestamp();
					}
					if (end < 0) {
						end = sessionInfo.getEndTimestamp();
					}
				}
				// If either bound is still negative after the fallback, the default timeframe is
				// used instead of a partial range.
				if (start > -1 && end > -1)
					return new CustomTimeframe(start, end);
				else {
					return Timeframes.getDefaultTimeframe();
				}
			}

			@Override
			protected Collection<?> getSelectedRecords() {
				return getSelection();
			}

			@Override
			protected SessionReference getDataProviderSessionReference() {
				// Prefers the first selected session's own reference and falls back to the data
				// provider's reference when there is no selection or that reference is null.
				if ( getSelection() != null && getSelection().size() != 0) {
					SessionReference sessionReference = getSelection().iterator().next().getSessionReference();
					if (sessionReference != null)
						return sessionReference;
					else
						return super.getDataProviderSessionReference();
				} else {
					return super.getDataProviderSessionReference();
				}
			}
		};

		renameSessionAction = new AbstractAction("Rename...") {

			@Override
			public void run() {
				// Acts only on the first selected row; enablement restricts it to single selection
				// when the menu shows.
				if (table.getSelectedFirstItem() != null) {
					StoredSessionReference reference = table.getSelectedFirstItem().getSessionReference();
					// The selected row is cast to stored session metadata and attached to the
					// reference before the provider renames it.
					reference.setSessionMetaData((StoredSessionMetaData) table.getSelectedFirstItem());
					getDataProvider().renameSession(reference);
				}

			}
		};
		renameSessionAction.setToolTipText("Rename Session");
		// The field is reassigned to the wrapper returned by makeSecure, so the menu and the
		// enablement listener use the permission-guarded action.
		renameSessionAction = SecurityUtils.makeSecure(renameSessionAction, getDataProvider(), new Permission[] { Permission.RenameSession });

		reAnalyzeSessionAction = new AbstractAction("Process Configuration Changes...") {

			@Override
			public void run() {
				// Reanalyzes only the first selected session.
				if (table.getSelectedFirstItem() != null) {
					SessionReference reference = table.getSelectedFirstItem().getSessionReference();
					getDataProvider().reAnalyzeSession(reference);
				}

			}
		};
		reAnalyzeSessionAction.setToolTipText("Reanalyze stored session for configuration changes");
		reAnalyzeSessionAction.setImage("store.gif");
		reAnalyzeSessionAction.setDisabledImage("store_d.gif");

		reAnalyzeSessionAction = SecurityUtils.makeSecure(reAnalyzeSessionAction, getDataProvider(), new Permission[] { Permission.AnalyzeSystem });

		exportAction = new AbstractAction("Export Session...") {

			public void run() {
			}
		};
		exportAction.setImage("export_se.gif");
		exportAction = SecurityUtils.makeSecure(exportAction, getDataProvider(), new Permission[] { Permission.ExportStoredSession });

		// The shared delete action works through this viewer's Deletable methods
		// (getObjectToDelete, getDeleteMessage, delete).
		deleteAction = PortletsActivator.getActionService().getDeleteAction();
		deleteAction = SecurityUtils.makeSecure(deleteAction, getDataProvider(), new Permission[] { Permission.DeleteStoredSession });

		openSessionAction = new AbstractAction("Open Session") {

			public void run() {
			}
		};
		openSessionAction.setImage("rule.gif");
		openSessionAction = SecurityUtils.makeSecure(openSessionAction, getDataProvider(), new Permission[] { Permission.ReadStoredSession });

		menuManager.add(openSessionAction);
		menuManager.add(new Separator());

		menuManager.add(drillDownMenu);

		menuManager.add(new Separator());

		menuManager.add(exportAction);
		menuManager.add(new Separator());

		menuManager.add(renameSessionAction);

		// The reanalyze entry is only offered in debug mode, though the action and its enablement
		// are always set up.
		if (ClientUtils.isDebugMode())
			menuManager.add(reAnalyzeSessionAction);
		menuManager.add(new Separator());

		menuManager.add(deleteAction);

		menuManager.add(new Separator());
		// Subclasses can add entries here; copy entries always follow.
		addViewerContextMenus(menuManager);
		addExcelExportContextMenu(menuManager);

		// creo un menu per la table
		if (table != null) {
			Control control = getControl();
			// The context menu is attached to the table control returned by getControl, which
			// subclasses may override.
			control.setMenu(menuManager.createContextMenu(control));
		}

		// Marks the item at index 2 of the built SWT menu as default; adding or reordering entries
		// above changes which entry that is.
		makeMenuEntryDefault(menuManager, 2);

		// This dereferences table unconditionally, so createContent must have run first.
		table.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Double-click opens a session only when exactly one row is selected, using the
				// secured action's enabled state.
				openSessionAction.setEnabled(table.getSelectionCount() == 1);
				if (openSessionAction.isEnabled())
					openSessionAction.run();

			}
		});
	}

	/**
	 * Protected so subclasses can attach the context menu to a different control.
	 */
	protected Control getControl() {
		return table.getTable();
	}

	public void addViewerContextMenus(MenuManager menuManager) {
	}

	/**
	 * Adds the shared copy action between separators and re-checks its enablement against this
	 * viewer each time the menu opens.
	 */
	public void addExcelExportContextMenu(final MenuManager menuManager) {
		menuManager.add(new Separator());
		final AbstractAction copyAction = PortletsActivator.getActionService().getCopyAction();
		menuManager.add(copyAction);
		menuManager.add(new Separator());
		menuManager.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(IMenuManager manager) {
				copyAction.checkEnabledState(SessionsViewer.this);
			}
		});
	}

	/**
	 * this method is called by the copyAction, determine if the CopyAction should be enabled or not
	 */
	@Override
	public boolean isCopyOptionEnabled() {
		// False before the table exists or with no rows selected.
		return table != null && table.getSelectionCount() > 0;
	}

	@Override
	public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {

		TextTransfer textTransfer = TextTransfer.getInstance();
		// The data array and the transfer array are paired by index: plain text goes with
		// TextTransfer, the XML spreadsheet with XMLSpreadsheetTransfer.
		clipboardFeeder.sendToClipboard(new String[] { table.getCopyData(), XMLSpreadSheetHelper.createXMLSpreadSheet(table) }, new Transfer[] {textTransfer, XMLSpreadsheetTransfer.getInstance()});
	}
	
	@Override
	public Transfer[] getSupportedCopyTransfers() {
		// Only the text transfer is reported here, though provideCopyDataSet also sends the
		// spreadsheet format.
		return new Transfer[] {TextTransfer.getInstance()};
	}
	
	@Override
	public String[] getCustomizePageNames() {
		return new String[] { CUSTOMIZE_TITLE_TABLES };
	}

	@Override
	public Composite createCustomizeControls(String pageName, Composite parent, SessionsPortletConfig configuration, ContextHelpAreaComponent contextHelp) {

		// Returns null for any page name other than the single columns page.
		if (pageName.equals(CUSTOMIZE_TITLE_TABLES)) {
			// Edits the table configuration of the configuration passed in, not the one held by
			// the data provider.
			TableConfiguration<PurePathSessionInfo> tableConfiguration = configuration.getDataModelConfig().getTableConfiguration();
			TableConfigurationComponent tableConfigurationComponent = new TableConfigurationComponent(tableConfiguration, contextHelp);
			return tableConfigurationComponent.createControl(parent);
		}

		return null;

	}

	@Override
	protected void dataModelChanged() {
		// A virtual table only needs the row count; rows are fetched lazily from the content
		// provider.
		table.setItemCount(getDataProvider().getDataModel().size());
		// only update the status line while the table is visible
		if (table.isVisible() && !table.isDisposed()) {
			ClientUtils.setStatusLineMessageRowCount(table.getTable().getItemCount(), table.getTable().getSelectionCount());
		}
	}

	@Override
	public void delete(Object objectToDelete) {
		getDataProvider().delete(objectToDelete);
	}

	@Override
	public String getDeleteMessage(Object objectToDelete) {
		// A null object yields a null message; otherwise the object is expected to be the list
		// built by getObjectToDelete.
		if (objectToDelete != null) {
			@SuppressWarnings("unchecked")
			ArrayList<PurePathSessionInfo> sessionsToDelete = (ArrayList<PurePathSessionInfo>) objectToDelete;

			// One session is named in quotes; more become a count, e.g. three rows give "3
			// Sessions".
			if (sessionsToDelete.size() == 1)
				return "'" + sessionsToDelete.get(0).getName() + "'";
			else
				return sessionsToDelete.size() + " " + "Sessions";
		} else
			return null;
	}

	@Override
	public Object getObjectToDelete(DeleteEvent deleteEvent) {
		// The selected rows themselves become the object handed to getDeleteMessage and delete.
		List<PurePathSessionInfo> selectedRecords = table.getSelectedItems();
		return selectedRecords;
	}

	@Override
	public Permission[] getDeletePermissions(Object objectToDelete) {
		// No extra permissions are requested here; the delete menu action is guarded by the delete
		// stored session permission.
		return null;
	}

	@Override
	public void applyTheme(final AbstractTheme theme) {
		// Themes may arrive before the table is created, in which case nothing is applied.
		if (table != null) {
			theme.applyTo(table.getTable());
		}
	}

	@Override
	public void dispose() {
		// The listener is removed after super.dispose using the configuration looked up again from
		// the data provider.
		super.dispose();
		getTableConfiguration().removeStatefulObjectChangeListener(tableConfigChangeListener);
	}

	/**
	 * Read from the data provider on each call rather than cached, so callers always see the
	 * provider's current configuration.
	 */
	protected TableConfiguration<PurePathSessionInfo> getTableConfiguration() {
		return getDataProvider().getDataModelConfig().getTableConfiguration();
	}

	@Override
	protected void configChanged(PropertyChangeEvent event) {
	}

	public void setFocus() {
		// Ignores focus requests before creation or after disposal.
		if (table != null && !table.isDisposed()) {
			table.setFocus();
		}
	}

	/**
	 * Label provider for the sessions table
	 * 
	 */
	class SessionLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		@Override
		public String getColumnText(Object obj, int index) {
			// Column 0 holds the row image (see getColumnImage), so it gets no text.
			if (index == 0)
				return "";
			
			TableConfiguration<PurePathSessionInfo> tableConfiguration = getTableConfiguration();
			TableColumnComponent column = tableConfiguration.getColumnAt(index);
			Formatter formatter = column.getFormatter();
			// The raw value is formatted by the column's formatter if present, else shown with
			// toString, and a missing value shows as "-".
			Object value = tableConfiguration.getValueForColumnUntyped(obj, index);
			if (formatter != null)
				return formatter.format(value);
			else if (value != null)
				return value.toString(); 
			else		
				return "-";
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			// Only column 0 has an image; its configured value must be a TableImage.
			if(columnIndex == 0) {
				PurePathSessionInfo session = (PurePathSessionInfo) element;
				TableImage tableImage = (TableImage) getTableConfiguration().getValueForColumn(session, columnIndex);
				return tableImage.getImage();
			}
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
		 */
		@Override
		public Image getImage(Object obj) {
			return null;
		}

		@Override
		public Color getBackground(Object element, int columnIndex) {
			return null;
		}

		@Override
		public Color getForeground(Object element, int columnIndex) {
			return null;
		}
	}

	/**
	 * A negative position disables the default entry.
	 */
	private void makeMenuEntryDefault(final MenuManager menuManager, final int pos) {
		if (pos < 0)
			return;
		
		// updateAll(true) forces the SWT menu items to be built so they can be counted and
		// indexed.
		menuManager.updateAll(true);

		final Menu menu = menuManager.getMenu();
		// Positions past the end are ignored rather than raising an error.
		if (menu.getItemCount() > pos) {
			menu.setDefaultItem(menu.getItem(pos));
		}
		
		// A second update refreshes the menu after the default item is set.
		menuManager.updateAll(true);
	}
}
