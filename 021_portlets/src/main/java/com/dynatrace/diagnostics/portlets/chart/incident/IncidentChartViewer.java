/*
 * Shows incidents in a vertical split, with a chart above and an incident tree table below, both
 * fed from the data provider's data model. createContent builds the chart, the tree, the shared
 * key binder and selection, and the display mode manager, then fills both views through
 * dataModelChanged. applyTheme, createContextMenus, extendToolbar and dataModelChanged use the
 * fields set there, so createContent must run first. The chart menu and the tree menu are built by
 * addActions, and checkActionState sets which actions are enabled, from the tree selection and the
 * first chart selection, each time either menu opens. For deletion, getObjectToDelete collects the
 * configurations of the selected rows, and delete hands them to the provider's removeRules.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsDrillDownMenu;
import com.dynatrace.diagnostics.portlets.chart.AbstractChartAndTableSelectionHandler;
import com.dynatrace.diagnostics.portlets.chart.ActionKeyBinder;
import com.dynatrace.diagnostics.portlets.chart.ChartDisplayModeManager;
import com.dynatrace.diagnostics.portlets.chart.TreeNodeStateHandler;
import com.dynatrace.diagnostics.portlets.chart.cache.DebugCacheMenu;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.portlets.chart.part.ChartContainer;
import com.dynatrace.diagnostics.portlets.chart.part.ChartSelectionAware;
import com.dynatrace.diagnostics.sdk.core.Deletable;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.SashSettingsConfig;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.events.DeleteEvent;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.BlockingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultIncidentRuleChartSource;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * Displays incidents in a chart and a table.
 */
public class IncidentChartViewer extends AbstractPortletViewer<IncidentChartPortletConfig, IncidentChartDataProvider>
	implements Deletable {

	/**
	 * Holds the permissions necessary to edit an incident rule.
	 */
	private static final Permission[] EDIT_RULE_PERMISSIONS = new Permission[] {
		Permission.WriteApplicationConfig,
		Permission.WriteIncidentConfig
	};

	/**
	 * Holds the chart containing all data.
	 */
	private ChartContainer chartContainer;
	/**
	 * Handles the look of this component.
	 */
	private ChartDisplayModeManager chartDisplayModeManager;
	/**
	 * Binds action.
	 */
	private ActionKeyBinder actionKeyBinder;
	/**
	 * Holds the table with all sub charts.
	 */
	private TreeController<IncidentTableRow> tree;
	/**
	 * Holds the current selection for the charts.
	 */
	private SelectionAware selectionAware;
	
	/**
	 * Exports the session.
	 */
	private final AbstractAction exportSessionAction = new ExportSessionAction();
	/**
	 * Edits a rule.
	 */
	private final AbstractAction editRule = new EditRuleAction();
	/**
	 * Listener for table config changes.
	 */
	private final StatefulObjectChangeAdapter tableConfigChangeListener = new StatefulObjectChangeAdapter() {
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void restoreStateFinished(StatefulObjectInterface statefulObject) {
			// column config has changed, inform renderer
			tree.getRenderer().updateTableConfiguration((IncidentChartTableConfiguration)statefulObject);
		}
		
	};
	/**
	 * Add Rule action.
	 */
	private final AbstractAction addRule = new AbstractAction("Add Incident Rule...",
			ImageManager.instance().getImageReference("add.gif")) {
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			// Only delegates to the data provider, which owns the dialog and the rule creation.
			getDataProvider().addIncidentRule();			
		}
		
	};

	/**
	 * Open in Chart action.
	 */
	private final AbstractAction openInChartAction = new AbstractAction("Show Measures in Chart",
			ImageManager.instance().getImageReference("chart.gif")) {
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void runWithEvent(Event event) {
			// Gathers the incidents of every selected row; rows whose incident list is null or
			// empty add nothing.
			Collection<IncidentTableRow> selectedObjects = tree.getSelectedObjects();
			List<IncidentRecord> selectedItems = new ArrayList<IncidentRecord>();
			for (IncidentTableRow current : selectedObjects) {
				if (current.getIncidents() != null && !current.getIncidents().isEmpty()) {
					selectedItems.addAll(current.getIncidents());
				}
			}
			// With no incidents selected the action does nothing, so the provider is never asked
			// to chart an empty list.
			if (!selectedItems.isEmpty()) {
				// Holding Shift sets the SWT.SHIFT bit in stateMask, which asks the provider to
				// open the measures in a new component instead of reusing one.
				boolean newComponent = (event.stateMask & SWT.SHIFT) != 0;
				getDataProvider().openInChart(selectedItems, newComponent);
			}
		}
		
	};

	/**
	 * Creates a new instance.
	 * 
	 * @param portlet The portlet the viewer is associated with
	 * @param viewerController The controller of work, that can be done by the viewer and holds its data
	 */
	public IncidentChartViewer(PortletInterface portlet, ViewerControllerInterface viewerController) {
		super(portlet, viewerController);
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void applyTheme(AbstractTheme theme) {
		// chartDisplayModeManager is only created in createContent, so a theme can only be applied
		// after the content exists.
		chartDisplayModeManager.applyTheme(theme);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configChanged(PropertyChangeEvent event) {
		// not needed
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createContent(final Composite parent) {
		parent.addHelpListener(new HelpListener() {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void helpRequested(HelpEvent evt) {
				// F1 on the portlet opens the manual page keyed by the portlet type id.
				PortletsActivator.getActionService().getShowManualAction(getPortlet().getConfig().getType().getId()).run();
			}
		});
		
		// A vertical SashForm stacks its children in the order they are created, so the chart ends
		// up above the tree.
		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		IncidentChartDataProvider dataProvider = getDataProvider();
		IncidentChartDataModelConfig dataModelConfig = dataProvider.getDataModelConfig();
		ChartConfiguration chartConfiguration = dataModelConfig.getChartConfiguration();
		
		// The chart and the tree share one key binder and one selection object, so key bindings
		// and selection state are the same in both views.
		chartContainer = new ChartContainer(chartConfiguration, sashForm, SWT.NONE);
		chartContainer.addKeyListener(getActionKeyBinder());
		chartContainer.setSelectionAware(getSelectionAware());

		IncidentChartTableConfiguration tableConfig = getDataProvider().getDataModelConfig().getTableConfiguration();
		// The listener pushes column changes to the tree renderer once a restore finishes; dispose
		// removes it again so the configuration does not keep this viewer alive.
		tableConfig.addStatefulObjectChangeListener(tableConfigChangeListener);
		// Flat is default
		tree = new TreeController<IncidentTableRow>(tableConfig, false,
				new FlatIncidentTreeStructureBuilder(), new IncidentTableLabelProvider(tableConfig));
		// Registers further structure builders next to the flat builder given to the constructor;
		// extendToolbar puts the tree's view mode control on the toolbar.
		tree.addTreeStructureBuilder(new HierarchicalIncidentTreeStructureBuilder());
		tree.addTreeStructureBuilder(new SeverityIncidentTreeStructureBuilder());
		tree.addTreeStructureBuilder(new IncidentStateTreeStructureBuilder());
		tree.createControl(sashForm, SWT.BORDER);
		tree.getControl().addKeyListener(getActionKeyBinder());

		// Hands the tree control and the data model to the superclass filtering support.
		registerFilterableControl(tree.getControl(), getDataProvider().getDataModel());

		// The tree viewer listens to the configuration's node state handler, which
		// dataModelChanged later uses to reapply expansion state.
		tableConfig.getTreeNodeStateHandler().addTreeNodeStateListener(tree.getViewer());

		// The summary provider needs the viewer before it is attached as the tooltip source for
		// the tree renderer.
		final SummaryDetailsProvider summaryContentProvider = new IncidentChartSummaryComponent();
		summaryContentProvider.setViewer(this);
		SummaryTooltip.setTooltip(tree.getRenderer(), tableConfig, summaryContentProvider);
		
		SashSettingsConfig sashConfig = getPortletConfig().getSashConfig();
		// Manages the sash between the chart and the tree, and supplies the toggle action and
		// display mode submenu used later by extendToolbar and addActions.
		chartDisplayModeManager = new ChartDisplayModeManager(sashForm, chartContainer, tree.getControl(), sashConfig,
				getActionKeyBinder());
		
		// Handed to the selection handler, which runs it to redraw the chart after a selection
		// change.
		final Runnable updateChart = new Runnable() {

			@Override
			public void run() {
				chartContainer.rechart();
			}
		};

		final AbstractChartAndTableSelectionHandler<IncidentTableRow> selectionHandler = 
			new AbstractChartAndTableSelectionHandler<IncidentTableRow>(tree.getRenderer(), getSelectionAware(), updateChart) {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			protected List<IncidentTableRow> getData() {
				// Builds the rows that the chart side of the handler works with, keeping a single
				// row per rule reference.
				TreeComponentInterface<IncidentTableRow> treeComponent = tree.getRenderer();
				TreeNodeInterface input = treeComponent.getInput();
				// A tree that has no input yet yields an empty list instead of a null.
				if (input != null) {
					List<TreeNodeInterface> subPath = input.getSubPath();
					Map<RuleConfigReference, IncidentTableRow> filteredData = new HashMap<RuleConfigReference, IncidentTableRow>();
					for (TreeNodeInterface treeNodeInterface : subPath) {
						IncidentTableRow currentData = (IncidentTableRow)treeNodeInterface.getData();
						IncidentTableRow containedRow = filteredData.get(currentData.getRuleReference());
						// A pending row always replaces the row kept so far, and otherwise the
						// later end time wins. For example, rows of one rule ending at 100 and
						// then 200 keep the 200 row, and a following row ending at 150 does not
						// replace it.
						if (containedRow == null || currentData.isPending() || currentData.getEndTime() > containedRow.getEndTime()) {
							filteredData.put(currentData.getRuleReference(), currentData);
						}
					}
					// The result comes from HashMap values, so its order is not the tree order.
					return new ArrayList<IncidentTableRow>(filteredData.values());
				}
				return Collections.emptyList();
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			protected UUID getUUIDForRecord(IncidentTableRow record) {
				// Rows without a chart source configuration map to a null UUID.
				ChartSourceConfiguration config = record.getConfig();
				if (config != null) {
					return config.getUuid();
				}
				return null;
			}			
		};
		// The handler is registered with both the chart selection and the tree renderer, so a
		// change on either side reaches it.
		getSelectionAware().addSelectionListener(selectionHandler);
		tree.getRenderer().addSelectionChangedListener(selectionHandler);
		// The first fill happens only here, after chartContainer and tree exist, because
		// dataModelChanged dereferences both.
		dataModelChanged();
	}
	

	/**
	 * Lazy get for action key binding.
	 *
	 * @return the action key binder
	 */
	private ActionKeyBinder getActionKeyBinder() {
		// Created lazily so that the chart, the tree and the display mode manager all receive the
		// same binder, whichever asks first.
		if (actionKeyBinder == null) {
			actionKeyBinder = new ActionKeyBinder();
		}
		return actionKeyBinder;
	}

	/**
	 * Lazy get for selection.
	 *
	 * @return the selection aware
	 */
	private SelectionAware getSelectionAware() {
		// Created lazily so that the chart, the selection handler, checkActionState and
		// EditRuleAction all read one shared selection instance.
		if (selectionAware == null) {
			selectionAware = new ChartSelectionAware();
		}
		return selectionAware;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createContextMenus(ContextMenuFactory factory) {
		// The chart menu gets the viewer actions without the tree's default table actions.
		MenuManager menuManager = factory.createContextMenu();
		addActions(menuManager, false);
		chartContainer.setChartContextMenu(menuManager);
		
		MenuManager treeMenu = factory.createContextMenu();
		// The tree menu passes true so the tree viewer's default context actions are included as
		// well.
		addActions(treeMenu, true);
		tree.getControl().setMenu(treeMenu.createContextMenu(tree.getControl()));
	}

	/**
	 * Adds all actions of this component to the supplied menu.
	 * 
	 * @param menuManager The menuManager to add the actions to
	 * @param addTableActions If <code>true</code> the table actions will be added as well
	 */
	private void addActions(IMenuManager menuManager, boolean addTableActions) {
		// Each call creates new submenus but adds the same action instances, so enabling an action
		// in checkActionState affects both menus.
		menuManager.add(detailsAction);
		menuManager.add(new Separator());
		menuManager.add(new TimeframesMenu());
		menuManager.add(chartDisplayModeManager.createContextMenu());
		menuManager.add(new Separator());
		menuManager.add(new DrillDownMenu());
		menuManager.add(new SessionDrillDownMenu());
		menuManager.add(new Separator());
		menuManager.add(openInChartAction);
		menuManager.add(new Separator());
		if (addTableActions) {
			// Table actions are inserted only for the tree menu, between separators.
			tree.getViewer().addDefaultContextActions(menuManager);
		}
		menuManager.add(new Separator());
		menuManager.add(addRule);
		menuManager.add(editRule);
		menuManager.add(exportSessionAction);
		// The delete action comes from the shared action service; checkActionState asks it to
		// check its enabled state against this viewer as a Deletable.
		AbstractAction deleteAction = PortletsActivator.getActionService().getDeleteAction();
		menuManager.add(deleteAction);
		
		// Enabled states are recomputed just before the menu is shown, because the selections can
		// change at any time between openings.
		IMenuListener menuListener = new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				checkActionState();
			}
		};
		menuManager.addMenuListener(menuListener);
		// Lets the debug cache helper add its entries for this data provider.
		DebugCacheMenu.addDebugCacheAction(menuManager, getDataProvider());
	}

	/**
	 * Checks and sets the current action state.
	 */
	private void checkActionState() {
		boolean enableEdit = false;
		boolean enableExportSession = false;
		boolean selectionHasIncidents = false;
		boolean enableDetails = false;
		
		Collection<IncidentTableRow> selectedObjects = tree.getSelectedObjects();
		// With an empty selection, openInChart and details stay disabled.
		if (!selectedObjects.isEmpty()) {
			//determine if source exists
			final IncidentTableRow first = selectedObjects.iterator().next();
			enableDetails = first.getConfig() != null;
			for (final IncidentTableRow current : selectedObjects) {
				// The loop stops at the first row with incidents, since one such row is enough to
				// enable openInChart.
				if (current.hasIncidents()) {
					selectionHasIncidents = true;
					break;
				}
			}
		}
		
		// export is only possible for a single incident with a recorded session
		if (selectedObjects.size() == 1) {
			IncidentTableRow incidentTableRow = selectedObjects.iterator().next();
			if (incidentTableRow.hasIncidents() && incidentTableRow.isIncidentRecord()) {
				// Only the first incident of the row is checked for a recorded session.
				IncidentRecord incidentRecord = incidentTableRow.getIncidents().get(0);
				if (incidentRecord.getRecordedSessionReference() != null) {
					enableExportSession = true;
				}
			}
		}
		// edit depends on the first chart selection, not on the table selection
		ChartConfiguration chartConfiguration = getDataProvider().getDataModelConfig().getChartConfiguration();
		// Looks up the chart source configuration for the first chart selection; a null result
		// keeps edit disabled.
		ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(chartConfiguration, 
				getSelectionAware().getSelectedFirst());
		if (sourceConfiguration != null) {
			// Edit needs both write permissions in EDIT_RULE_PERMISSIONS, checked against the
			// session of the selected rule source.
			enableEdit = getDataProvider().hasSystemPermission(sourceConfiguration.getChartSource().getSessionReference(), 
					EDIT_RULE_PERMISSIONS);
		}
		
		editRule.setEnabled(enableEdit);
		exportSessionAction.setEnabled(enableExportSession);
		openInChartAction.setEnabled(selectionHasIncidents);
		detailsAction.setEnabled(!selectedObjects.isEmpty()); //enabled even for invalidated records
		AbstractAction deleteAction = PortletsActivator.getActionService().getDeleteAction();
		// The shared delete action decides its own state from this viewer.
		deleteAction.checkEnabledState(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void extendToolbar(IToolBarManager toolBar) {
		// The toolbar shows the table visibility toggle and then the tree's view mode control.
		toolBar.add(chartDisplayModeManager.getToggleTableVisibilityAction());
		toolBar.add(new Separator());
		tree.addViewModeToToolbar(toolBar);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void dataModelChanged() {
		// A null dataset leaves the chart showing its previous content.
		ChartSeriesDataset data = getDataProvider().getDataModel().getDataset();
		if (data != null) {
			chartContainer.setDataset(data);
			chartContainer.rechart();
		}

		// The selection is read before the source model is replaced, so it can be restored on the
		// rebuilt tree.
		final Collection<IncidentTableRow> selectedObjects = tree.getSelectedObjects();
		tree.setSourceModel(getDataProvider().getDataModel().getData());

		IncidentChartTableConfiguration tableConfiguration = getDataProvider().getDataModelConfig().getTableConfiguration();
		TreeNodeStateHandler treeNodeStateHandler = tableConfiguration.getTreeNodeStateHandler();
		// Reapplies the stored expansion state to the newly built tree input.
		treeNodeStateHandler.applyExpansionState(tree.getViewer().getInput());
		
		// Restores the selection only when something was selected before the update.
		if (!selectedObjects.isEmpty()) {
			tree.setSelectedObjects(selectedObjects);
		}
		// Refreshes the tree once, after the model, the expansion state and the selection are all
		// set.
		tree.refresh();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setFocus() {
		Control control = tree.getControl();
		// Focus is skipped when the control was never created or has already been disposed.
		if (control != null && !control.isDisposed()) {
			control.setFocus();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getCustomizePageNames() {
		// The single page name must match the string checked in createCustomizeControls.
		return new String[] {"Columns"};
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Composite createCustomizeControls(String pageName, Composite parent,
			IncidentChartPortletConfig configuration,
			ContextHelpAreaComponent contextHelp) {
		// Any other page name yields null and creates no controls.
		if ("Columns".equals(pageName)) {
			IncidentChartTableConfiguration tableConfiguration =
				configuration.getDataModelConfig().getTableConfiguration();
			TableConfigurationComponent component = new TableConfigurationComponent(tableConfiguration, contextHelp);
			return component.createControl(parent);
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// Removes the listener that createContent added to the table configuration.
		super.dispose();
		
		IncidentChartTableConfiguration tableConfig = getDataProvider().getDataModelConfig().getTableConfiguration();
		tableConfig.removeStatefulObjectChangeListener(tableConfigChangeListener);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void delete(Object objectToDelete) {
		// Expects the collection built by getObjectToDelete; any other object is ignored. The
		// collection is copied before it is passed to removeRules.
		if (objectToDelete instanceof Collection<?>) {
			Collection<ChartSourceConfiguration> list = (Collection<ChartSourceConfiguration>) objectToDelete;
			getDataProvider().removeRules(new ArrayList<ChartSourceConfiguration>(list));
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDeleteMessage(Object objectToDelete) {
		// For example, one configuration gives "1 Incident Rule from Chart" and three give "3
		// Incident Rules from Chart".
		if (objectToDelete instanceof Collection<?>) {
			Collection<ChartSourceConfiguration> list = (Collection<ChartSourceConfiguration>) objectToDelete;
			final StringBuilder sb = new StringBuilder();
			sb.append(list.size());
			sb.append(" ");
			if (list.size() == 1) {
				sb.append("Incident Rule");
			} else {
				sb.append("Incident Rules");
			}
			sb.append(" "); // $NON-NLS-1$
			sb.append("from Chart");
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getObjectToDelete(DeleteEvent deleteEvent) {
		Collection<IncidentTableRow> selectedObjects =  tree.getSelectedObjects();
		// A set keeps one entry when several selected rows share a configuration, and rows without
		// a configuration are skipped.
		final Set<ChartSourceConfiguration> configs = new HashSet<ChartSourceConfiguration>();
		for (IncidentTableRow incidentTableRow : selectedObjects) {
			if (incidentTableRow.getConfig() != null) {
				configs.add(incidentTableRow.getConfig());
			}
		}
		// Returns null when no selected row has a configuration, instead of an empty set.
		return configs.isEmpty() ? null : configs;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Permission[] getDeletePermissions(Object objectToDelete) {
		// Deleting rules from the chart requires chart write permission, whatever the object is.
		return new Permission[] { Permission.WriteChartConfig };
	}
	
	/**
	 * Exports the recorded session of a selected incident record; the superclass is given the data
	 * provider and the export permission.
	 */
	private class ExportSessionAction extends SystemSecureAction {

		private ExportSessionAction() {
			super(IncidentChartViewer.this.getDataProvider(), new Permission[] {Permission.ExportApplicationSession});
			setText("Export Incident Session...");
			setToolTipText("Export entire session to a local session file");
			setImage("export_se.gif");
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void privateRun() {
			// Does nothing when no selected row has a recorded session.
			final SessionReference selectedSessionReference = getSelectedSessionReference();
			if (selectedSessionReference != null) {
				IncidentChartViewer.this.getDataProvider().exportSession(selectedSessionReference);
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected SessionReference[] getSessionReferences() {
			// Returns the selected recorded session as a one-element array, or the shared empty
			// array when none exists.
			SessionReference[] sessionReferences;
			final SessionReference selectedSessionReference = getSelectedSessionReference();
			if (selectedSessionReference == null) {
				sessionReferences = NO_SESSION_REFERENCES;
			} else {
				sessionReferences = new SessionReference[] { selectedSessionReference };
			}
			return sessionReferences;
		}
		
		private final SessionReference[] NO_SESSION_REFERENCES = new SessionReference[0];

		/**
		 * Walks all selected rows, so with several matches the last row in iteration order wins.
		 * For example, rows with sessions S1 and then S2 return S2.
		 */
		private SessionReference getSelectedSessionReference() {
			SessionReference selectedSessionReference = null;
			// tree is null until createContent has run, and the method then returns null.
			if (tree != null) {
				Collection<IncidentTableRow> incidentTableRows =  tree.getSelectedObjects();
				for (IncidentTableRow incidentTableRow : incidentTableRows) {
					if (incidentTableRow.isIncidentRecord()) {
						// Only the first incident of an incident record row is used.
						IncidentRecord incidentRecord = incidentTableRow.getIncidents().get(0);
						if (incidentRecord != null) {
							final SessionReference recordedSessionReference = incidentRecord.getRecordedSessionReference();
							if (recordedSessionReference != null) {
								selectedSessionReference = recordedSessionReference;
							}
						}
					}
				}
			}
			return selectedSessionReference;
		}
	}
		
	/**
	 * The Class EditRuleAction.
	 */
	private class EditRuleAction extends SystemSecureAction {

		/**
		 * Creates a new instance.
		 */
		public EditRuleAction() {
			// Runs during field initialisation, while tree is still null, so getSelection is empty
			// and the superclass receives an empty session array.
			super(IncidentChartViewer.this.getDataProvider(), EDIT_RULE_PERMISSIONS, getSelectedSessionReferences().toArray(new SessionReference[0]));
			setText("Edit Incident Rule...");
			setImage("edit.gif");
		}
				
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void runWithEvent(Event event) {
			// Uses the first chart selection, the same one that checkActionState uses to enable
			// this action.
			ChartConfiguration chartConfiguration = IncidentChartViewer.this.getDataProvider().getDataModelConfig().getChartConfiguration();
			ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(chartConfiguration, 
					getSelectionAware().getSelectedFirst());
			if (sourceConfiguration != null) {
				// Casts the source to DefaultIncidentRuleChartSource to read its session and rule
				// key id, which editIncident receives.
				DefaultIncidentRuleChartSource source = (DefaultIncidentRuleChartSource)sourceConfiguration.getChartSource();
				SessionReference sessionReference = source.getSessionReference();
				String keyId = source.getRuleConfigReference().getKeyId();
				IncidentChartViewer.this.getDataProvider().editIncident(sessionReference, keyId);
			}			
		}
	}

	/**
	 * The Class TimeframesMenu.
	 */
	private class TimeframesMenu extends MenuManager {
		/**
		 * Lists the predefined timeframes as menu entries; choosing one sets it on the provider.
		 */
		public TimeframesMenu() {
			super("Timeframe");
			// A LinkedHashSet keeps the predefined order and drops repeated timeframes.
			Set<LocationIndependentTimeframe> timeframes = new LinkedHashSet<LocationIndependentTimeframe>(java.util.Arrays.asList(Timeframes.PREDEFINED_TIMEFRAMES));
			final List<Action> actions = new ArrayList<Action>(timeframes.size());
			for (final LocationIndependentTimeframe tf : timeframes) {
				AbstractAction action = new AbstractAction(tf.getName(), 32) {
					@Override
					public void run() {
						// The provider is refreshed right after the timeframe changes, so the data
						// is reloaded for the new range.
						getDataProvider().setTimeframe(tf);					
						getDataProvider().refresh();
					}
				};
				add(action);
				actions.add(action);
			}
			// Before each showing, checks the entry whose text equals the current timeframe's name
			// and unchecks the rest.
			addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					LocationIndependentTimeframe tf = getDataProvider().getTimeframe();
					for (Action action : actions) {
						action.setChecked(tf.getName().equals(action.getText()));
					}
				}
			});
		}
	}

	/**
	 * The Class DrillDownMenu.
	 */
	final class DrillDownMenu extends AnalyticsDrillDownMenu {

		/**
		 * Instantiates a new incident drill down menu.
		 */
		public DrillDownMenu() {
			// Drills down on the incidents selected in the tree, using the time frame the data
			// provider computes for them.
			super(IncidentChartViewer.this.getDataProvider());
		}

		/**
		 * {@inheritDoc}
		 * @see com.dynatrace.diagnostics.portlets.analytics.AnalyticsDrillDownMenu#getSelectedRecords()
		 */
		@Override
		protected Collection<?> getSelectedRecords() {
			return IncidentChartViewer.this.getSelection();
		}

		/**
		 * {@inheritDoc}
		 * @see com.dynatrace.diagnostics.portlets.analytics.AnalyticsDrillDownMenu#getTimeFrameBySelection(java.util.Collection)
		 */
		@Override
		protected LocationIndependentTimeframe getTimeFrameBySelection(Collection<?> selectedRecords) {
			return IncidentChartViewer.this.getTimeFrame(selectedRecords);
		}

		/**
		 * {@inheritDoc}
		 * @see com.dynatrace.diagnostics.portlets.analytics.AnalyticsDrillDownMenu#getDataProviderSessionReference()
		 */
		@Override
		protected SessionReference getDataProviderSessionReference() {
			// getSelectedSessionReferences returns a HashSet, so with several sessions the one
			// returned is not fixed.
			Set<SessionReference> sessionReferences = getSelectedSessionReferences();
			if (!sessionReferences.isEmpty()) {
				//TODO: find a way to show multiple sessions in one table - or show none?
				return sessionReferences.iterator().next();
			}
			// Falls back to the portlet's own session when no incident is selected.
			return IncidentChartViewer.this.getPortletConfig().getSessionReference();
		}
	}

	/**
	 * Drills down into the recorded session of the first incident of the first selected row, over
	 * that session's time span when it is stored.
	 */
	final class SessionDrillDownMenu extends AnalyticsDrillDownMenu {

		/**
		 * Instantiates a new session drill down menu.
		 */
		SessionDrillDownMenu() {
			super(IncidentChartViewer.this.getDataProvider(), "Drill Down to Session");
		}

		/**
		 * {@inheritDoc}
		 * @see com.dynatrace.diagnostics.portlets.analytics.AnalyticsDrillDownMenu#getSelectedRecords()
		 */
		@Override
		protected Collection<?> getSelectedRecords() {
			// Without a recorded session the menu gets no records, so there is nothing to drill
			// down into.
			if (getDataProviderSessionReference() == null) {
				return Collections.emptyList();	
			}
			return IncidentChartViewer.this.getSelection();
		}

		/**
		 * {@inheritDoc}
		 * @see com.dynatrace.diagnostics.portlets.analytics.AnalyticsDrillDownMenu#getTimeFrameBySelection(java.util.Collection)
		 */
		@Override
		protected LocationIndependentTimeframe getTimeFrameBySelection(Collection<?> selectedRecords) {
			// A null or non-stored session falls back to the provider's current timeframe.
			if (!(getDataProviderSessionReference() instanceof StoredSessionReference)) {
				return IncidentChartViewer.this.getDataProvider().getTimeframe();
			}
			StoredSessionReference sessionReference = (StoredSessionReference)getDataProviderSessionReference();
			StoredSessionMetaData sessionMetaData = null;
			long start = -1;
			long end = -1;
			if (sessionReference != null) {
				BlockingSessionMetaDataReceiver sessionMetaDataReceiver =
						new BlockingSessionMetaDataReceiver();
				// The blocking receiver makes the metadata request finish before the result is
				// read.
				sessionReference.receiveSessionMetaData(sessionMetaDataReceiver);
				sessionMetaData = sessionMetaDataReceiver.getReceivedSessionMetaData();
				// Metadata with a missing or non-positive begin or end leaves start and end at -1.
				if (sessionMetaData != null &&
						sessionMetaData.getBeginTimestamp() > 0 &&
						sessionMetaData.getEndTimestamp() > 0) {
					start = sessionMetaData.getBeginTimestamp();
					end = sessionMetaData.getEndTimestamp();
					// widen short sessions to at least five minutes around their center
					if (end - start < 300000) {
						// For example, a session from 1,000,000 to 1,060,000 lasts 60,000 ms, so
						// diff is 240,000 and each side moves by 120,000, giving 880,000 to
						// 1,180,000. An odd diff loses its last millisecond to the shift.
						long diff = 300000 - (end - start);
						start -= (diff >> 1);
						end += (diff >> 1);
					}					
				}
			}
			// Without usable metadata the time frame is derived from the selected incidents
			// instead.
			if (start != -1 && end != -1) {
				return new CustomTimeframe(start, end);
			} else {
				return IncidentChartViewer.this.getTimeFrame(selectedRecords);
			}
		}

		/**
		 * {@inheritDoc}
		 * @see com.dynatrace.diagnostics.portlets.analytics.AnalyticsDrillDownMenu#getDataProviderSessionReference()
		 */
		@Override
		protected SessionReference getDataProviderSessionReference() {
			// Only the first selected row and its first incident are considered; the result is
			// null when either is missing.
			Collection<IncidentTableRow> selectedObjects =  tree.getSelectedObjects();
			if (!selectedObjects.isEmpty()) {
				IncidentTableRow next = selectedObjects.iterator().next();
				List<IncidentRecord> incidents = next.getIncidents();
				if (!incidents.isEmpty()) {
					IncidentRecord incidentRecord = incidents.iterator().next();
					//TODO: if session is not resolvable - maybe call plain super.getDataProviderSessionReference?
					return incidentRecord.getRecordedSessionReference();
				}
			}
			return null;
		}
	}

	/**
	 * Gets the selection.
	 *
	 * @return selection
	 */
	protected List<?> getSelection() {
		// Before createContent the tree is null, and the selection is empty.
		if (tree == null) {
			return Collections.emptyList();
		}
		final Collection<IncidentTableRow> selectedObjects =  tree.getSelectedObjects();
		// A set counts an incident only once when several selected rows hold it, so the returned
		// order is not fixed.
		Set<IncidentRecord> list = new HashSet<IncidentRecord>();
		for (IncidentTableRow incidentTableRow : selectedObjects) {
			list.addAll(incidentTableRow.getIncidents());
		}
		return new ArrayList<IncidentRecord>(list);
	}

	/**
	 * Delegates to the provider's static computation over the selected incident records.
	 */
	protected LocationIndependentTimeframe getTimeFrame(Collection<?> selectedRecords) {
		Collection<IncidentRecord> incidentRecords = castRecords(selectedRecords);
		return IncidentChartDataProvider.getTimeFrameForIncidentRecords(incidentRecords);
	}

	/**
	 * Collects the session of each selected incident's key, not its recorded session as the export
	 * action does.
	 */
	private Set<SessionReference> getSelectedSessionReferences() {
		final Collection<IncidentRecord> selection = castRecords(getSelection());
		final Set<SessionReference> sessionReferences = new HashSet<SessionReference>();
		for (IncidentRecord incidentRecord : selection) {
			sessionReferences.add(incidentRecord.getKey().getSessionReference());
		}
		return sessionReferences;
	}

	/**
	 * The cast to T is unchecked, so a wrong element type only fails where a caller uses the
	 * element.
	 */
	private static <T> Collection<T> castRecords(Collection<?> selectedRecords) {
		final Collection<T> incidentRecords = new ArrayList<T>(selectedRecords.size());
		for (Object object : selectedRecords) {
			incidentRecords.add((T)object);
		}
		return incidentRecords;
	}

	/**
	 * The wrapper is built from a details action created without a node; run creates a new details
	 * action for the node selected at that moment.
	 */
	private final AbstractAction detailsAction = new AbstractAction(
			PortletsActivator.getActionService().createDetailsAction(new IncidentChartSummaryComponent(), null, null)) {
		
		@Override
		public void run() {
			TreeNodeInterface selectedNode = tree.getViewer().getSelectedNode();
			AbstractAction action = 
				PortletsActivator.getActionService().createDetailsAction(new IncidentChartSummaryComponent(), selectedNode, null);
			action.run();
		}
		
	};
}
