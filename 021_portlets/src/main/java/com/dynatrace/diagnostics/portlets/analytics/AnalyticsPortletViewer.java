/*
 * Shows an analytics data provider's data model in a virtual table and builds the context menu and
 * customize pages around that table. createContent registers listeners on the table configuration,
 * builds the table with content, label and sort support, connects selection and tooltips, and then
 * calls dataModelChanged to size the table. Selection moves in both directions: a selection the
 * user makes goes to the data provider through itemSelectionChanged, and reselectItemsOnRefresh
 * copies the model's selection back into the table after a refresh or a sort. fillContextMenu
 * adds, in order, the details entry, navigation, the comparison mode, export, store (only for live
 * sessions), analyzer options and copy. Several methods read renderer without a null check, so
 * they need createContent to have run first.
 */
package com.dynatrace.diagnostics.portlets.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.dnd.XMLSpreadsheetTransfer;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.core.Customizeable;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.XMLSpreadSheetHelper;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.internal.HumanInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.Portlet;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.ReAnalyzeSessionRequest;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeListener;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.AnalyzerAction;
import com.dynatrace.diagnostics.sdk.ui.components.AnalyzerParameterComponent;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.SortNotificationListener;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRendererInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletDataProvider;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Portlet viewer that renders analytics data in a virtual table.
 * Provides the context menu actions that work on the selected rows and
 * delegates selection changes to the data provider.
 */
public class AnalyticsPortletViewer<TDMT, ADMC extends AnalyticsDataModelConfig<TDMT>, ADM extends AnalyticsDataModel<TDMT>, APDP extends AnalyticsPortletDataProvider<TDMT, ADMC, ADM>> extends
		DiagnosticsPortletViewer<AnalyticsPortletConfig<TDMT, ADMC>, APDP> {
	/**
	 * Names of the customize pages. getCustomizePageNames returns them, and
	 * createCustomizeControls, getCustomizePageTitle and getCustomizePageHintText match them with
	 * equals, so every method sees the same page name.
	 */
	public final static String CUSTOMIZE_TITLE_TABLES = "Columns";
	public final static String CUSTOMIZE_TITLE_ANALYSIS = "Analysis";

	/**
	 * Assigned only in createContent and null until then. getSelection, setFocus, applyTheme,
	 * fillContextMenu and dataModelChanged check it for null; getControl, isCopyOptionEnabled,
	 * provideCopyDataSet, reselectItemsOnRefresh and dispose use it directly.
	 */
	protected VirtualRendererInterface<TDMT> renderer;
	/**
	 * Rebuilt each time the context menu is about to show; the id of the current value is used to
	 * find the menu item to replace.
	 */
	protected AbstractAction detailsAction;

	/** viewer handed to the summary content provider of the details action */
	private AbstractPortletViewer<?, ?> summaryContentProviderViewer = this;

	/**
	 * Once the superclass has set up the viewer, any last error from the data provider is shown in
	 * an information dialog, but only when ClientUtils.isRunning() reports true.
	 */
	public AnalyticsPortletViewer(PortletInterface portlet, ViewerControllerInterface controller) {
		super(portlet, controller);
		Object error = getDataProvider().getLastError();
		if ((error != null) && ClientUtils.isRunning()) {
			MessageDialog.openInformation(ClientUtils.getClientShell(), "Error", error.toString());
		}
	}

	/**
	 * Kept as a field so that dispose can remove the same instance from the table configuration.
	 */
	protected StatefulObjectChangeListener tableConfigChangeListener = new StatefulObjectChangeAdapter() {
		/** Registered at the current table configuration, so we know when its state was restored
		 * and can update the table.
		 */		
		public void restoreStateFinished(StatefulObjectInterface statefulObject) {
			updateTable();
		}
	};
	
	/** This listener only notifies the table about a configuration change.
	 */
	private TableConfiguration.TableConfigurationListener tableConfigListener = new TableConfiguration.TableConfigurationListener() {		
		// A bulk change reaches the table through the same asynchronous path as a restored state.
		@Override
		public void handleBulkChange() {
			updateTable();
		}
	};
	
	/**
	 * update the table with the changed table configuration
	 */
	private void updateTable() {
		// The configuration is read now on the calling thread and applied later on the table's
		// display thread through asyncExec, which returns at once. The renderer must already exist
		// to reach its display.
		final TableConfiguration<TDMT> tableConfiguration = getTableConfiguration();
		renderer.getControl().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				updateTableConfiguration(tableConfiguration);
			}
		});
	}

	/**
	 * Reads the table configuration again from the provider's data model config on each call;
	 * createContent and dispose both use it to add and remove listeners.
	 */
	protected TableConfiguration<TDMT> getTableConfiguration() {
		return getDataProvider().getDataModelConfig().getTableConfiguration();
	}
	
	protected VirtualRendererInterface<TDMT> getRenderer() {
		return renderer;
	}
	
	protected Control getControl() {
		return renderer.getControl();
	}
	
	/**
	 * Empty hook that subclasses can override.
	 */
	protected void configChanged(PropertyChangeEvent event) {
	}

	protected void updateTableConfiguration(TableConfiguration<TDMT> tableConfiguration) {
		renderer.updateTableConfiguration(tableConfiguration);
	}
	
	public void createContent(Composite parent) {
		// A help request on the parent runs the manual action for this portlet's type id.
		parent.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent e) {
				PortletsActivator.getActionService().getShowManualAction(getPortlet().getConfig().getType().getId()).run();
			}
		});
		// Listeners are registered before the table is built, so a later restore or bulk change
		// leads to updateTable.
		final TableConfiguration<TDMT> tableConfiguration = getTableConfiguration();
		tableConfiguration.addStatefulObjectChangeListener(tableConfigChangeListener);
		tableConfiguration.addTableConfigurationListener(tableConfigListener);		

		// Full-row, multi-row selection with both scrollbars, so getSelection can return several
		// items.
		VirtualTableComponent<TDMT> virtualTableComponent = new VirtualTableComponent<TDMT>(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		this.renderer = virtualTableComponent;
		virtualTableComponent.setContentProvider(new AnalyticsPortletContentProvider((AbstractDataProvider) getDataProvider()));
		virtualTableComponent.setLabelProvider(getTableLabelProvider());
		// The table configuration passed here sets up the columns; later changes reach the table
		// through updateTableConfiguration.
		virtualTableComponent.createTable(tableConfiguration);
		virtualTableComponent.enableSorting(getDataProvider().getDataModelSorter());
		// The selection listener passes user selection to the data provider; the sort listener
		// puts the model's selection back after each sort.
		virtualTableComponent.addSelectionChangedListener(this.selectionChangeListener);
		virtualTableComponent.addSortNotificationListener(this.sortNotificationListener);
		// Registers a customize listener whose customize method does nothing.
		virtualTableComponent.setCustomizeListener(new Customizeable() {
			@Override
			public void customize() {
			}
		});
		
		registerFilterableControl();

		// The details provider gets this viewer before the tooltip is attached, so tooltips
		// resolve details against this table.
		SummaryDetailsProvider<TDMT> detailsProvider = getSummaryContentProvider();
		detailsProvider.setViewer(this);
		SummaryTooltip.setTooltip(this.renderer, tableConfiguration, detailsProvider);
		// Exposes the table's selection as this viewer's selection provider.
		setSelectionProvider(renderer.getSelectionProvider());
		// Sets the initial row count; dataModelChanged does nothing unless the table exists, is
		// not disposed and is visible.
		dataModelChanged();
	}

	protected void registerFilterableControl() {
		registerFilterableControl(getControl(), (FilterProvider) getDataProvider());
	}

	protected IBaseLabelProvider getTableLabelProvider() {
		return new AnalyticsPortletLabelProvider(getDataProvider());
	}
	
	/**
	 * Returns an empty list before createContent has made the table, so callers such as
	 * itemSelectionChanged and the drill-down menu get no items instead of a failure.
	 */
	protected List<TDMT> getSelection() {
		if (this.renderer == null) {
			return Collections.emptyList();
		} else {
			return this.renderer.getSelectedItems();
		}
	}
	
	/**
	 * Cast to specific type with extra information
	 */
	@Override
	public SummaryDetailsProvider<TDMT> getSummaryContentProvider() {
		// Unchecked cast of the superclass's provider to the typed details provider.
		return (SummaryDetailsProvider<TDMT>) super.getSummaryContentProvider();
	}
	
	protected void createNavigationContextActions(MenuManager menuManager) {
		// The drill-down menu's callbacks call back into this viewer, so path identifiers,
		// timeframe and records come from the table selection at the moment the menu asks for
		// them.
		AnalyticsDrillDownMenu drillDownMenu = new AnalyticsDrillDownMenu((AbstractDataProvider) getDataProvider()) {
			@Override
			protected Collection<ExtendedPathIdentifier> getPathIdentifiers() {
				return getSelectedPathIdentifiers();
			}
			
			@Override
			protected LocationIndependentTimeframe getTimeFrameBySelection(Collection<?> selectedRecords) {
				return getTimeFrame(selectedRecords);
			}
			
			@Override
			protected Collection<?> getSelectedRecords() {
				return getSelection();
			}
		};
		menuManager.add(drillDownMenu);

		addDashboardLinkMenu(menuManager);

	}
	
	protected void createViewModeContextActions(MenuManager menuManager) {
		// Only portlet types that report isComparable get the Comparison submenu.
		AnalyticsPortletConfig<TDMT, ADMC> portletConfig = getPortletConfig();
		if (portletConfig.getType().isComparable()) {
			// Each radio action changes the display mode only when it ends up checked, so an event
			// for the item being unchecked changes nothing.
			final AbstractAction baseAction = new AbstractAction("Base", AbstractAction.AS_RADIO_BUTTON) {
				@Override
				public void run() {
					if (isChecked()) {
						getPortletConfig().setDisplayMode(AnalyticsPortletConfig.DisplayMode.Base);
					}
				}
			};

			final AbstractAction compareAction = new AbstractAction("Compare", AbstractAction.AS_RADIO_BUTTON) {
				@Override
				public void run() {
					if (isChecked()) {
						getPortletConfig().setDisplayMode(AnalyticsPortletConfig.DisplayMode.Compare);
					}
				}
			};

			final AbstractAction differenceAction = new AbstractAction("Difference", AbstractAction.AS_RADIO_BUTTON) {
				@Override
				public void run() {
					if (isChecked()) {
						getPortletConfig().setDisplayMode(AnalyticsPortletConfig.DisplayMode.Difference);
					}
				}
			};

			MenuManager displayModeMenu = new MenuManager("Comparison");
			// Check states and enablement are recomputed from the current config each time the
			// submenu opens. Example: mode Compare with no comparison data gives Compare checked
			// but disabled, Difference disabled and Base enabled.
			displayModeMenu.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager arg0) {
					AnalyticsPortletConfig<TDMT, ADMC> config = getPortletConfig();
					baseAction.setChecked(config.getDisplayMode() == AnalyticsPortletConfig.DisplayMode.Base);
					compareAction.setChecked(config.getDisplayMode() == AnalyticsPortletConfig.DisplayMode.Compare);
					differenceAction.setChecked(config.getDisplayMode() == AnalyticsPortletConfig.DisplayMode.Difference);
					compareAction.setEnabled(config.hasComparisonData());
					differenceAction.setEnabled(config.hasComparisonData());
				}
			});
			displayModeMenu.add(baseAction);
			displayModeMenu.add(compareAction);
			displayModeMenu.add(differenceAction);

			menuManager.add(displayModeMenu);
		}
	}

	/**
	 * Passes a null control, so the menu is attached to the table control when the table exists.
	 */
	protected void createContextMenu(MenuManager menuManager, Object selection) {
		this.createContextMenu(menuManager, selection, null);
	}

	protected void fillContextMenu(final MenuManager menuManager, Object selection) {
		if (renderer != null) {
			menuManager.add(new Separator());
			// First details action, built for the first selected item at fill time; the menu
			// listener below replaces it on each show.
			detailsAction = PortletsActivator.getActionService().createDetailsAction(getSummaryContentProvider(),
					renderer.getSelectedFirstItem(),
					getTableConfiguration());
			menuManager.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager arg0) {

					// A details action is tied to the item selected when it was created, so it is
					// rebuilt on every show. replaceItem swaps it in place using the old action's
					// id, and its enabled state is then checked against the current first selected
					// item.
					AbstractAction oldDetailsAction = detailsAction;
					SummaryDetailsProvider<TDMT> summaryContentProvider = getSummaryContentProvider();
					// The summary provider's viewer is reset to this viewer before each rebuild,
					// since createContent and other code may set it too.
					summaryContentProvider.setViewer(summaryContentProviderViewer); 
					detailsAction = PortletsActivator.getActionService().createDetailsAction(summaryContentProvider,
							renderer.getSelectedFirstItem(),
							getTableConfiguration());
					menuManager.replaceItem(oldDetailsAction.getId(), new ActionContributionItem(detailsAction));
					detailsAction.checkEnabledState(renderer.getSelectedFirstItem());
				}
			});

			menuManager.add(detailsAction);
			menuManager.add(new Separator());
		}
		// Navigation, comparison and export entries come after the details block whether or not a
		// table exists.
		createNavigationContextActions(menuManager);

		createViewModeContextActions(menuManager);

		AbstractAction action = createExportAction(menuManager);

		menuManager.add(action);

		// The store entry is offered only for live sessions. Subclasses may return null from
		// createStorePurePathsAction to leave it out.
		if (getDataProvider().isWorkingOnLiveSession()) {
			AbstractAction storeAction = createStorePurePathsAction(menuManager);
			if (storeAction != null) {
				menuManager.add(storeAction);
			}

		}
		menuManager.add(new Separator());
		addViewerContextMenus(menuManager, selection);
		addExcelExportContextMenu(menuManager);
	}

	/**
	 * With an explicit control the menu is attached to it; otherwise it goes to the table control,
	 * and with neither the menu is filled but attached nowhere.
	 */
	protected void createContextMenu(MenuManager menuManager, Object selection, Control control) {
		fillContextMenu(menuManager, selection);

		if (control != null) {
			control.setMenu(menuManager.createContextMenu(control));
		} else if (renderer != null) {
			control = getControl();
			Menu contextMenu = menuManager.createContextMenu(control);
			control.setMenu(contextMenu);
		}
	}

	protected AbstractAction createExportAction(MenuManager menuManager) {
		// Runs through SystemSecureAction with the ExportApplicationSession permission and the
		// provider's session reference. It exports the selected path identifiers with false as the
		// second argument, while the store action passes true.
		final AbstractAction action = new SystemSecureAction(getDataProvider(), new Permission[] { Permission.ExportApplicationSession }) {
			@Override
			public void privateRun() {
				Collection<ExtendedPathIdentifier> extendedPathIdentifiers = getSelectedPathIdentifiers();
				AnalyticsPortletDataProvider<TDMT, ADMC, ADM> dataProvider = AnalyticsPortletViewer.this.getDataProvider();
				dataProvider.exportPurePaths(extendedPathIdentifiers, false);
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				return new SessionReference[] { AnalyticsPortletViewer.this.getDataProvider().getSessionReference() };
			}
		};

		action.setText("Export...");
		action.setToolTipText("Export PurePaths to a local session file");
		action.setImage("export_se.gif");
		return action;
	}

	protected AbstractAction createStorePurePathsAction(MenuManager menuManager) {
		// Same as the export action, but with the StoreApplicationSession permission and true as
		// the second argument to the export call.
		final AbstractAction action = new SystemSecureAction(getDataProvider(), new Permission[] { Permission.StoreApplicationSession }) {
			@Override
			public void privateRun() {
				Collection<ExtendedPathIdentifier> extendedPathIdentifiers = getSelectedPathIdentifiers();
				AnalyticsPortletDataProvider<TDMT, ADMC, ADM> dataProvider = AnalyticsPortletViewer.this.getDataProvider();
				dataProvider.exportPurePaths(extendedPathIdentifiers, true);
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				return new SessionReference[] { AnalyticsPortletViewer.this.getDataProvider().getSessionReference() };
			}
		};

		// In SWT menu text the ampersand marks the next letter, here O, as the mnemonic.
		action.setText("St&ore Session...");
		action.setToolTipText("Store recent PurePaths to dynaTrace Session");
		action.setImage("store.gif");
		// Added to the whole context menu: each time it shows, the store entry is enabled only
		// when the selection gives at least one path identifier, and a null or empty result
		// disables it.
		menuManager.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(IMenuManager manager) {
				Collection<ExtendedPathIdentifier> extendedPathIdentifiers = getSelectedPathIdentifiers();
				action.setEnabled(extendedPathIdentifiers != null && !extendedPathIdentifiers.isEmpty());
			}
		});
		return action;
	}

	/**
	 * Public entry point with no selection; the menu goes to the table control.
	 */
	public void createContextMenu(MenuManager menuManager) {
		createContextMenu(menuManager, null);
	}

	public void addViewerContextMenus(MenuManager menuManager) {
		addViewerContextMenus(menuManager, null);
	}

	public void addViewerContextMenus(MenuManager menuManager, Object selection) {
		menuManager.add(new Separator());

		// Each user option becomes a submenu named after it, with one AnalyzerAction per value.
		// For example, an option with two values gives a submenu with two entries. With null
		// parameters or no options, only the two separators are added.
		AnalyzerParameters analyzerParameters = getPortletConfig().getAnalyzerParameters();
		if ((analyzerParameters != null) && !analyzerParameters.getAvailableUserOptions().isEmpty()) {
			Set<Map.Entry<String, String[]>> optionEntries = analyzerParameters.getAvailableUserOptions().entrySet();
			for (Map.Entry<String, String[]> optionEntry : optionEntries) {
				String optionName = optionEntry.getKey();
				String[] values = optionEntry.getValue();
				MenuManager subMenu = new MenuManager(optionName);
				for (int i = 0; i < values.length; i++) {
					subMenu.add(new AnalyzerAction(optionName, values[i]));
				}
				menuManager.add(subMenu);
				// Each time the submenu opens, every AnalyzerAction item updates its selection
				// state from the portlet's current analyzer parameters, not from the ones read
				// when the menu was built.
				subMenu.addMenuListener(new IMenuListener() {
					@Override
					public void menuAboutToShow(IMenuManager manager) {
						IContributionItem[] items = manager.getItems();
						for (int i = 0; i < items.length; i++) {
							if (items[i] instanceof ActionContributionItem) {
								IAction action = ((ActionContributionItem) items[i]).getAction();
								if (action instanceof AnalyzerAction) {
									((AnalyzerAction) action).checkSelectionState(getPortletConfig().getAnalyzerParameters());
								}
							}
						}
					}
				});
			}
		}
		menuManager.add(new Separator());
	}

	/**
	 * Adds the copy entries to the context menu, using the shared copy action.
	 * 
	 * @param menuManager the menu manager for the context menu
	 */
	public void addExcelExportContextMenu(MenuManager menuManager) {
		// Uses the shared copy action from the activator's action service.
		addExcelExportContextMenu(menuManager, PortletsActivator.getActionService().getCopyAction());
	}

	@Override
	public boolean isCopyOptionEnabled() {
		// True only when there is a table, at least one row is selected and the renderer provides
		// copy data; a null table gives false before any selection call.
		return (renderer.getTable() != null) && (renderer.getTable().getSelectionCount() > 0) && (renderer.getCopyData() != null);
	}

	@Override
	public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
		// Sends plain text and an XML spreadsheet together, paired by array index. When the
		// renderer has no copy data, an information dialog is shown and the clipboard is left
		// unchanged.
		Transfer xlsTransfer;
		TextTransfer textTransfer = TextTransfer.getInstance();
		String copyData = renderer.getCopyData();
		if (copyData != null) {
			xlsTransfer = XMLSpreadsheetTransfer.getInstance();
			clipboardFeeder.sendToClipboard(new String[] { renderer.getCopyData(), XMLSpreadSheetHelper.createXMLSpreadSheet(renderer) }, new Transfer[] {
					textTransfer, xlsTransfer });
		} else {
			MessageDialog.openInformation(getControl().getParent().getShell(), "Copy", "Copy of Tree data is not supported");
		}
	}

	/**
	 * Null analyzer parameters or no user options give only Columns; otherwise the result is
	 * Columns then Analysis.
	 */
	public String[] getCustomizePageNames() {
		AnalyticsPortletConfig<TDMT, ADMC> portletConfig = getPortletConfig();
		AnalyzerParameters analyzerParameters = portletConfig.getAnalyzerParameters();
		if (analyzerParameters == null || analyzerParameters.getAvailableUserOptions().isEmpty()) {
			return new String[] {CUSTOMIZE_TITLE_TABLES};
		} else {
			return new String[] {CUSTOMIZE_TITLE_TABLES, CUSTOMIZE_TITLE_ANALYSIS};
		}
	}

	@Override
	public Composite createCustomizeControls(String pageName, Composite parent,
			AnalyticsPortletConfig<TDMT, ADMC> configuration, ContextHelpAreaComponent contextHelp) {
		// Builds its controls from the configuration passed in, not from this viewer's portlet
		// config. An unknown page name returns null.
		if (pageName.equals(CUSTOMIZE_TITLE_TABLES)) {
			TableConfiguration<TDMT> tableConfiguration = configuration.getDataModelConfig().getTableConfiguration();
			TableConfigurationComponent tableConfigurationComponent = new TableConfigurationComponent(tableConfiguration, contextHelp);
			return tableConfigurationComponent.createControl(parent);
		} else if (pageName.equals(CUSTOMIZE_TITLE_ANALYSIS)) {
			AnalyzerParameterComponent analyzerComponent = new AnalyzerParameterComponent(configuration.getAnalyzerParameters());
			return analyzerComponent.createControl(parent);
		}

		return null;
	}

	@Override
	public String getCustomizePageHintText(String pageName) {
		// Only the Columns page has its own hint; every other page uses the superclass text.
		if (CUSTOMIZE_TITLE_TABLES.equals(pageName)) {
			return "Use Dashlets with pre-configured columns to define Dashboards for specific use cases.";
		}
		return super.getCustomizePageHintText(pageName);
	}
	
	@Override
	public String getCustomizePageTitle(String pageName) {
		if (CUSTOMIZE_TITLE_TABLES.equals(pageName)) {
			return "Configure the visibility of single columns";
		}
		return super.getCustomizePageTitle(pageName);
	}

	/**
	 * Does nothing unless the table exists, is not disposed and is visible, so the row count and
	 * the reanalysis prompt wait for a later call.
	 */
	protected void dataModelChanged() {
		if ((renderer != null) && (!renderer.isDisposed()) && renderer.isVisible()) {
			renderer.setItemCount(getDataProvider().getDataModel().size(), true);

			// Checking and clearing the reanalysis flag happen together under the data model's
			// lock. The flag is cleared before the warning is shown, so a cancelled prompt does
			// not come back until the flag is set again.
			synchronized (getDataProvider().getDataModel()) {
				if (getDataProvider().getDataModel().isReanalysisRequired()) {
					getDataProvider().getDataModel().setReanalysisRequired(false);
					// A suppressible warning keyed ReanalyzeSession; only an Ok answer posts a
					// reanalysis request carrying the portlet id and session reference.
					HumanInterface.InteractionResult response = controller.showSuppressibleWarning(
							"This session has to be reanalyzed before any data can be displayed. Are you sure?", "ReanalyzeSession", true);
					if (response == HumanInterface.InteractionResult.Ok) {
						InteractiveSessionBasedRequest request = new ReAnalyzeSessionRequest(getPortletConfig().getId(), true);
						request.setSessionReference(getPortletConfig().getSessionReference());
						((Portlet) getPortlet()).postRequest(request);
					}
				}
			}
			
			AnalyticsPortletConfig<TDMT, ADMC> portletConfig = getPortletConfig();
			// When the config asks for it, the model's selection is copied back into the refreshed
			// table.
			if (portletConfig.reselectItemsOnRefresh()) {
				reselectItemsOnRefresh();
			}
		}
	}

	/**
	 * A field so that reselectItemsOnRefresh can remove and re-add the same instance.
	 */
	private ISelectionChangedListener selectionChangeListener = new ISelectionChangedListener() {
		@Override
		public void selectionChanged(SelectionChangedEvent e) {
			itemSelectionChanged(e);
		}
	};

	/**
	 * Update the selection state of the currently displayed items <p>
	 * Transfer the selection state of the dataModel into the table. 
	 */
	protected void reselectItemsOnRefresh() {
		// The listener is removed around setSelectedItems so that any selection event it raises
		// does not reach itemSelectionChanged and write the table's selection back to the data
		// provider.
		List<TDMT> selectedItems = getDataProvider().getDataModel().getSelectedItems();
		this.renderer.removeSelectionChangedListener(this.selectionChangeListener);
		this.renderer.setSelectedItems(selectedItems);
		this.renderer.addSelectionChangedListener(this.selectionChangeListener);
	}
	
	protected void itemSelectionChanged(SelectionChangedEvent e) {
		// Passes the table's current selection, or an empty list before createContent, to the data
		// provider.
		List<TDMT> selectedItems = getSelection();
		getDataProvider().setSelectedItems(selectedItems);
	}

	/**
	 * Listen for sort notification to also update the selection.
	 */
	private SortNotificationListener sortNotificationListener = new SortNotificationListener() {
		@Override
		public void preSortEvent() {
		}

		@Override
		public void postSortEvent() {
			reselectItemsOnRefresh();
		}
	};
	
	@Override
	public void dispose() {
		// Removes both configuration listeners so they no longer call updateTable on this viewer;
		// the renderer must exist when the sort listener is removed.
		super.dispose();
		getTableConfiguration().removeStatefulObjectChangeListener(tableConfigChangeListener);
		getTableConfiguration().removeTableConfigurationListener(tableConfigListener);

		this.renderer.removeSortNotificationListener(sortNotificationListener);
	}

	public void setFocus() {
		// Moves focus only to a table that exists and is not disposed.
		if ((renderer != null) && (!renderer.isDisposed())) {
			renderer.setFocus();
		}
	}

	public void applyTheme(AbstractTheme newTheme) {
		if (renderer != null) {
			// Applies the theme to the table only after createContent has run.
			newTheme.applyTo(renderer.getTable());
		}
	}

	@Override
	public Transfer[] getSupportedCopyTransfers() {
		// Lists only plain text, although provideCopyDataSet also sends an XML spreadsheet.
		return new Transfer[] { TextTransfer.getInstance() };
	}

}
