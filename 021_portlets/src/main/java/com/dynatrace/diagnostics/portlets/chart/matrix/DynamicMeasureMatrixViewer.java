/*
 * Shows a dashboard portlet's measures as an SWT tree table whose rows a set of tree structure
 * builders group in different ways, and adds a context menu, text filtering, tooltips, copy/paste
 * and delete to it. The data provider owns the chart configuration, row data, table config and
 * measure selection; the viewer reads them through getDataProvider and calls refresh or setters
 * after each change. createContent must run before createContextMenu, dataModelChanged, setFocus
 * and applyTheme, because it creates the tree controller, label provider and filter those methods
 * use. A right-click first passes through InternalMeasureSelectionListener, which turns the
 * clicked column into selected measure ids; the menu, copy and delete then act on that selection.
 */
package com.dynatrace.diagnostics.portlets.chart.matrix;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.chart.ChartDataModel;
import com.dynatrace.diagnostics.portlets.chart.ChartPortletConfig;
import com.dynatrace.diagnostics.portlets.chart.ChartPortletDataProvider;
import com.dynatrace.diagnostics.portlets.chart.action.ChartMenus;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.customization.SeriesSettingsComponent;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.DMMTreeStructureBuilderFactory;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.DynamicMeasureMatrixCellPaintListener;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.DynamicMeasureMatrixLabelProvider;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.DynamicMeasureMatrixRow;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.DynamicMeasureMatrixTableConfig;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.DynamicMeasureMatrixTableConfig.ColumnMode;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.DynamicMeasureMatrixTableConfig.ColumnStyle;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKey;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableConfiguration;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.portlets.chart.part.ChartSelectionAware;
import com.dynatrace.diagnostics.portlets.dnd.ChartSourceConfigurationTransfer;
import com.dynatrace.diagnostics.sdk.core.Deletable;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LastValue;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.PasteSupportingInterface;
import com.dynatrace.diagnostics.sdk.events.DeleteEvent;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.DefaultAndFilter;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeViewerInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRendererInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.util.modern.MultiMap;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class DynamicMeasureMatrixViewer extends
		AbstractPortletViewer<ChartPortletConfig, DynamicMeasureMatrixPortletDataProvider> implements
		PasteSupportingInterface, Deletable {

	/**
	 * Name of the only customize page, also used as the plural noun in the multi-selection delete
	 * message.
	 */
	private static final String CUSTOMIZE_TITLE_MEASURES = "Measures";

	/**
	 * The three fields below are assigned only in createContent and stay null until it has run.
	 */
	private DynamicMeasureMatrixLabelProvider labelProvider;
	private TreeController treeController;
	private TableFilter filterProvider;

	public DynamicMeasureMatrixViewer(PortletInterface returnPortlet,
			ViewerControllerInterface viewerControllerInterface) {
		super(returnPortlet, viewerControllerInterface);
	}

	/**
	 * Any configuration property change triggers a full provider refresh; the event itself is not
	 * inspected.
	 */
	@Override
	protected void configChanged(PropertyChangeEvent evt) {
		DynamicMeasureMatrixPortletDataProvider dataProvider = getDataProvider();
		dataProvider.refresh();
	}

	
	@Override
	public void createContent(final Composite parent) {
		// F1 on the portlet runs the manual action chosen by the id of the portlet's configured
		// type.
		parent.addHelpListener(new HelpListener() {
			@Override
			public void helpRequested(HelpEvent e) {
				PortletsActivator.getActionService()
					.getShowManualAction(getPortlet().getConfig().getType().getId()).run();
			}
		});
		// This instance is fetched once and handed to the label provider and builder factory,
		// while the paint listener override below calls getTableConfig on every call, so painting
		// uses whatever the provider currently returns.
		DynamicMeasureMatrixTableConfig tableConfig = getTableConfig();
		labelProvider = new DynamicMeasureMatrixLabelProvider(tableConfig);
		DynamicMeasureMatrixCellPaintListener paintListener = new DynamicMeasureMatrixCellPaintListener(tableConfig,
				parent.getDisplay()) {
			@Override
			protected TableConfiguration<DynamicMeasureMatrixRow> getTableConfiguration() {
				return getTableConfig();
			}
		};

		DMMTreeStructureBuilderFactory structureBuilderFactory = new DMMTreeStructureBuilderFactory(tableConfig);
		// The by-agent-group builder is passed to the constructor and three more builders are
		// registered below; applyFilter later builds with whichever one
		// getActiveTreeStructureBuilder reports.
		treeController = new TreeController(tableConfig, true, structureBuilderFactory.createByAgentGroupBuilder(),
				labelProvider);
		treeController.addTreeStructureBuilder(structureBuilderFactory.createByHostBuilder());
		treeController.addTreeStructureBuilder(structureBuilderFactory.createByMetricBuilder());
		treeController.addTreeStructureBuilder(structureBuilderFactory.createByAgentBuilder());
		// The control must exist before getControl and getRenderer are used on the following
		// lines.
		treeController.createControl(parent, SWT.NONE);
		// SWT fires menu detection before the context menu opens, so the menu listeners see the
		// selection this listener computes.
		treeController.getControl().addMenuDetectListener(new InternalMeasureSelectionListener());

		treeController.getRenderer().addCellPaintListener(paintListener);
		// Every mouse press clears the viewer's row selection; measure selection is set through
		// the menu-detect listener instead.
		treeController.getControl().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				treeController.getViewer().setEmptySelection();
			}
		});
		// Registering the control with this provider is how filter text reaches applyFilter and
		// clearFilter.
		filterProvider = new TableFilter();
		registerFilterableControl(treeController.getControl(), filterProvider);
		// The tooltip gets a table config that forwards each call to the current table config, and
		// a details provider built on the data provider; the raw casts fit the generic parameters
		// SummaryTooltip expects.
		SummaryTooltip.setTooltip((VirtualRendererInterface) treeController.getRenderer(),
			 (TableConfiguration) new TooltipTableConfig(),
			(SummaryDetailsProvider) new DynamicMeasureMatrixTooltip(getDataProvider()));
	}

	/**
	 * Selection is held by the data provider, so menus, copy and delete all read the same state.
	 */
	public SelectionAware getSelectionAware() {
		DynamicMeasureMatrixPortletDataProvider dataProvider = getDataProvider();
		return dataProvider.getSelectionAware();
	}

	private DynamicMeasureMatrixTableConfig getTableConfig() {
		return getDataProvider().getTableConfig();
	}

	/**
	 * Both listeners are attached to the viewer's own menu: tableMenuListener adds the portlet
	 * entries, then defaultItemsListener appends the actions of the menuManager passed in. They
	 * are re-run each time the menu opens, so the items always reflect the current selection and
	 * settings.
	 */
	@Override
	public void createContextMenu(final MenuManager menuManager) {
		IMenuListener tableMenuListener = new IMenuListener() {

			@Override
			public void menuAboutToShow(IMenuManager manager) {

				// Handed to the timeframe, unit and aggregation menus so a choice there reloads
				// data through the provider.
				Runnable refreshTrigger = new Runnable() {
					@Override
					public void run() {
						getDataProvider().refresh();
					}
				};

				
				// Captured once per menu opening and shared by the resolution, unit, aggregation
				// and edit entries built below.
				ChartConfiguration firstConfig = getDataProvider().getDataModelConfig().getChartConfiguration();
				// The drill-down menu gets its own selection holding at most the first selected
				// id, so extra selected measures do not take part.
				ChartSelectionAware drillDownSelection = new ChartSelectionAware();
				if (getSelectionAware().hasSelection()) {
					drillDownSelection.select(getSelectionAware().getSelectedFirst());
				}
				MenuManager drillDownMenu = ChartMenus.createDrillDownMenu(drillDownSelection,getPortlet());
				manager.add(drillDownMenu);

				MenuManager timeframesMenu = ChartMenus.createTimeframesMenu(refreshTrigger,getDataProvider());
				manager.add(timeframesMenu);

				// The timeframe is compared by identity with the LastValue singleton; only other
				// timeframes get a resolution menu.
				if (LastValue.getInstance() != getDataProvider().getTimeframe()) {
					// Runs when a resolution is chosen: it reads firstConfig's resolution at that
					// moment, copies it into the provider's model config and refreshes.
					Runnable resolutionSyncer = new Runnable() {
						@Override
						public void run() {
							DynamicMeasureMatrixPortletDataProvider dataProvider = getDataProvider();
							dataProvider.getModelConfig().setResolution(firstConfig.getResolution());
                            dataProvider.refresh();
						}
					};
					MenuManager resolutionsMenu = ChartMenus.createResolutionsMenu(resolutionSyncer, firstConfig,getDataProvider());
					manager.add(resolutionsMenu);
				}
				
				manager.add(new Separator());
				// end of drill down, time frame and resolution handling
				if (getSelectionAware().hasSelection()) {
					MenuManager displayMenu = createDisplayMenu(getSelectionAware());
					manager.add(displayMenu);

					MenuManager unitMenu = ChartMenus.createUnitMenu(refreshTrigger, getSelectionAware(),firstConfig, false,
							getDataProvider().getTimeframe());
					// A unit menu holding a single item offers no real choice and is left out.
					if (unitMenu.getItems().length > 1) {
						manager.add(unitMenu);
					}
					
					MenuManager aggregationMenu = ChartMenus.createAggregationMenu(refreshTrigger, getSelectionAware(),
							firstConfig); 
					manager.add(aggregationMenu);
				}

				manager.add(new Separator());

				// Radio pair whose checked state mirrors the provider's current column mode; run
				// only sets the mode on the provider.
				MenuManager columnModeSubMenu = new MenuManager("Column Mode");
				AbstractAction measureMode = new AbstractAction("Measure", IAction.AS_RADIO_BUTTON) {
					@Override
					public void run() {
						getDataProvider().setColumnMode(ColumnMode.Measure);
					}
				};
				AbstractAction metricMode = new AbstractAction("Metric", IAction.AS_RADIO_BUTTON) {
					@Override
					public void run() {
						getDataProvider().setColumnMode(ColumnMode.Metric);
					}
				};

				measureMode.setChecked(ColumnMode.Measure == getDataProvider().getColumnMode());
				metricMode.setChecked(ColumnMode.Metric == getDataProvider().getColumnMode());

				columnModeSubMenu.add(measureMode);
				columnModeSubMenu.add(metricMode);

				manager.add(columnModeSubMenu);

				// Adds the controller's view-mode entries for the registered tree structure
				// builders.
				treeController.addViewModesToMenu(manager);

				// Hint: Expand/Collapse all
				manager.add(new AbstractAction("Expand All", ImageManager.instance().getImageReference("vtree/exp.gif")) {
					@Override
					public void run() {
						treeController.getViewer().expandAll();
					}
				});

				manager.add(new AbstractAction("Collapse All", ImageManager.instance().getImageReference("vtree/col.gif")) {
					@Override
					public void run() {
						treeController.getViewer().collapseAll();
					}
				});

				manager.add(new Separator());

				// The provider adds a series and is then refreshed so the new measure shows up in
				// the table.
				AbstractAction addMeasure = new AbstractAction("Add Measure...") {
					@Override
					public void run() {
						DynamicMeasureMatrixPortletDataProvider dataProvider = getDataProvider();
						dataProvider.addSeries();
						dataProvider.refresh();
					}
				};
				addMeasure.setImage("add.gif");

				manager.add(addMeasure);
				// Only the first selected measure decides isMonitor, and it stays false when no
				// chart source configuration matches that id.
				ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(firstConfig,
						getSelectionAware().getSelectedFirst());
				boolean isMonitor = false;
				if (sourceConfiguration != null) {
					MeasureChartSource chartSource = (MeasureChartSource) sourceConfiguration.getChartSource();
					isMonitor = MeasureType.MonitorMeasure == chartSource.getMeasureType();
				}
				// One selected measure gets direct entries with fixed texts; several get submenus
				// with one entry per id labelled by name and session; with none selected neither
				// is added.
				if (getSelectionAware().selectionSize() == 1) {
					if (isMonitor) {
						manager.add(new EditMonitorAction(getSelectionAware().getSelectedFirst()) {
							@Override
							public String getText() {
								return "Edit Monitor...";
							}
						});
					}
					// edit measure
					manager.add(new EditMeasureAction(getSelectionAware().getSelectedFirst()) {
						@Override
						public String getText() {
							return "Edit Measure...";
						}
					});
				} else if (getSelectionAware().selectionSize() > 1) {
					MenuManager monitorEditSubMenu = new MenuManager("Edit Monitor", ImageManager.instance()
							.getImageDescriptor("sensors_edit.gif"), "monitors");
					MenuManager measureEditSubMenu = new MenuManager("Edit Measure", ImageManager.instance()
							.getImageDescriptor("edit.gif"), "measures");
					manager.add(monitorEditSubMenu);
					manager.add(measureEditSubMenu);
					for (UUID selected : getSelectionAware().getSelection()) {
						measureEditSubMenu.add(new EditMeasureAction(selected));
						if (isMonitor) {
							monitorEditSubMenu.add(new EditMonitorAction(selected));
						}
					}
				}
				// The shared delete action is checked against this viewer as a Deletable, so its
				// enabled state follows getObjectToDelete and the delete permissions below.
				AbstractAction deleteAction = PortletsActivator.getActionService().getDeleteAction();
				deleteAction.checkEnabledState(DynamicMeasureMatrixViewer.this);
				manager.add(deleteAction);
			}
		};

		// Copies only ActionContributionItem entries from the passed menu manager, behind a
		// separator; submenus and other contribution items are skipped.
		IMenuListener defaultItemsListener = new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager theManager) {
				theManager.add(new Separator());
				IContributionItem[] items = menuManager.getItems();
				for (IContributionItem item : items) {
					if (item instanceof ActionContributionItem) {
						IAction action = ((ActionContributionItem) item).getAction();
						theManager.add(action);
					}
				}
			}
		};

		// The viewer must be registered with the table config's node state handler, which needs
		// the tree controller that createContent builds.
		getTableConfig().getTreeNodeStateHandler().addTreeNodeStateListener(
				(TreeNodeViewerInterface) treeController.getViewer());

		// The order of addMenuListener calls decides that portlet entries come before the copied
		// default actions.
		MenuManager treeControllerMenu = treeController.getViewer().createContextMenu();
		treeControllerMenu.addMenuListener(tableMenuListener);
		treeControllerMenu.addMenuListener(defaultItemsListener);

	}

	/**
	 * Filters in two stages: the provider narrows the measure rows by its own rules, then matrix
	 * rows are matched against the filter text on their visible column labels.
	 */
	private final class TableFilter implements FilterProvider {

		/**
		 * Holds only the current filter term; each apply clears it before adding the new one.
		 */
		private final DefaultAndFilter andFilter = new DefaultAndFilter();;

		@Override
		public boolean hasFilter() {
			String filter = getDataProvider().getCurrentFilter();
			return filter != null && filter.length() > 0;
		}

		@Override
		public boolean isFilterable() {
			return true;
		}

		@Override
		public void clearFilter() {
			// Resets the filter terms and shows all row data again.
			andFilter.clear();
			DynamicMeasureMatrixPortletDataProvider dataProvider = getDataProvider();
			// Clears the provider's filter first so getRowData returns the unfiltered rows fed to
			// the tree.
			dataProvider.clearFilter();
			treeController.setSourceModel(dataProvider.getDataModel().getRowData());
		}

		@Override
		public void applyFilter(String filter) {
		      // andFilter holds only the current filter string.
		      andFilter.clear();
		      andFilter.addFilter(filter);
		      
	          DynamicMeasureMatrixPortletDataProvider dataProvider = getDataProvider();
		      dataProvider.applyFilter(filter);

			List<MeasureTableRow> rowData = dataProvider.getDataModel().getRowData();			

			// Keyed by parent configuration id, which column keys store as PCIDs; if two rows
			// share an id, the later one wins.
			Map<UUID, MeasureTableRow> idToMTR = new HashMap<>(rowData.size());
			
			for (MeasureTableRow row : rowData) {
				idToMTR.put(row.getParentConfigurationId(), row);
			}
			
			
			VirtualTreeNodeFactory treeNodeFactory = new VirtualTreeNodeFactory();
			TreeNodeInterface root = treeNodeFactory.createRoot();
			TreeStructureBuilder activeTreeStructureBuilder = treeController.getActiveTreeStructureBuilder();
			// The same row list is passed as both data arguments; the nodes go into a private
			// root, not into the displayed tree.
			activeTreeStructureBuilder.build(rowData, rowData, root, treeNodeFactory);
			
			List<TreeNodeInterface> subPath = root.getSubPath();
						
			MultiMap<DynamicMeasureMatrixRow, MeasureTableRow> measureRowsByMatrixRow = MultiMap.createDefaultHashSetMultiMap();
			
			for (TreeNodeInterface treeNodeInterface : subPath) {
				// Each node's data is cast to DynamicMeasureMatrixRow, so this relies on the
				// active builder producing only that type.
				DynamicMeasureMatrixRow dmmRow = (DynamicMeasureMatrixRow) treeNodeInterface.getData();
				Set<ColumnKey> keys = dmmRow.getColumnKeys();
				
				for (ColumnKey columnKey : keys) {
					List<UUID> ids = columnKey.getPCIDs();
					
					for (UUID uuid : ids) {
						MeasureTableRow measureTableRow = idToMTR.get(uuid);
						
						// Ids with no row in the filtered data are skipped, so a key can
						// contribute fewer rows than it has ids.
						if(null != measureTableRow) {
							measureRowsByMatrixRow.put(dmmRow, measureTableRow);
						}
					}
				}				
			}
			
			// A set, so a measure row reached through several matrix rows is added once.
			Set<MeasureTableRow> input = new HashSet<>();
			
			Set<Entry<DynamicMeasureMatrixRow, Collection<MeasureTableRow>>> entrySet = measureRowsByMatrixRow.entrySet();
			for (Entry<DynamicMeasureMatrixRow, Collection<MeasureTableRow>> entry : entrySet) {
				List<String> labels = getTableConfig().getLabelsOfVisibleColumns(entry.getKey());
				
				// The whole matrix row passes or fails on its visible column labels; its measure
				// rows are kept or dropped together.
				if(andFilter.accepts(labels)) {	
					input.addAll(entry.getValue());
				}
			}
			
			// The controller regroups the surviving measure rows with its active builder.
			treeController.setSourceModel(input);
		}


		@Override
		public boolean hasEqualFilter(String filter) {
			return getDataProvider().hasEqualFilter(filter);
		}

		@Override
		public String getCurrentFilter() {
			return getDataProvider().getCurrentFilter();
		}

		@Override
		public void forceFilter() {
			applyFilter(getCurrentFilter());
		}
	}
	
	/**
	 * Menu action opening the monitor editor for one measure; SystemSecureAction receives both
	 * write permissions and the session reference from getselectedSessionReference.
	 */
	private class EditMonitorAction extends SystemSecureAction {
		private MeasureChartSource measureSource;

		public EditMonitorAction(UUID selected) {
			super(getDataProvider(), new Permission[] { Permission.WriteApplicationConfig,
					Permission.WriteMonitorConfig }, getselectedSessionReference());

			ChartConfiguration chartConfiguration = getDataProvider().getDataModelConfig().getChartConfiguration();
			// If the id has no source configuration, text and enabled state are not set and
			// measureSource stays null.
			ChartSourceConfiguration sourceConfiguration = chartConfiguration.getById(selected);
			if (sourceConfiguration != null) {
				measureSource = (MeasureChartSource) sourceConfiguration.getChartSource();
				DisplaySourceInfo sourceInfo = measureSource.getDisplayAgentInfo();
				// The label reads "<monitor details> [<unique session id>]".
				String monitor = sourceInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.MonitorDetails);
				String systemProfile = measureSource.getSessionReference().getUniqueSessionId();
				StringBuilder sb = new StringBuilder();
				sb.append(monitor);
				sb.append(" [");
				sb.append(systemProfile);
				sb.append("]");
				setText(sb.toString());
				setEnabled(true);
			}
			setImage("sensors_edit.gif");
		}

		@Override
		public void runWithEvent(Event event) {
			// Passes the source resolved in the constructor to the provider's monitor editor.
			getDataProvider().editMonitor(measureSource);
		}
	}

	/**
	 * Menu action opening the measure editor for one measure; it needs only the application config
	 * write permission.
	 */
	private class EditMeasureAction extends SystemSecureAction {
		private MeasureChartSource measureSource;

		public EditMeasureAction(UUID selected) {
			super(getDataProvider(), new Permission[] { Permission.WriteApplicationConfig }, getselectedSessionReference());

			ChartConfiguration chartConfiguration = getDataProvider().getDataModelConfig().getChartConfiguration();
			// Looked up through DatasetUtils; with no match the action keeps a null source and no
			// text.
			ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(chartConfiguration,
					selected);
			if (sourceConfiguration != null) {
				measureSource = (MeasureChartSource) sourceConfiguration.getChartSource();
				String systemProfile = measureSource.getSessionReference().getUniqueSessionId();
				StringBuilder sb = new StringBuilder();
				// The label reads "<measure name> [<unique session id>]".
				sb.append(measureSource.getName());
				sb.append(" [");
				sb.append(systemProfile);
				sb.append("]");
				setText(sb.toString());
				setEnabled(true);
			}
			setImage("edit.gif");
		}

		@Override
		public void runWithEvent(Event event) {
			getDataProvider().editMeasure(measureSource);
		}
	}

	

	/**
	 * Builds four radio entries for the column style of the first selected measure. With nothing
	 * selected, TEXT is shown checked and all entries are disabled. Each entry stores the style on
	 * the provider and calls dataModelChanged directly, without a provider refresh.
	 */
	private MenuManager createDisplayMenu(SelectionAware selectionAware) {
		MenuManager displayMenu = new MenuManager("Visualization");
		// Final so the anonymous actions below can capture the id they apply to.
		final UUID selectedFirst = selectionAware.getSelectedFirst();
		boolean enabled = selectedFirst != null;
		ColumnStyle columnStyle = ColumnStyle.TEXT;
		if (selectedFirst != null) {
			columnStyle = getDataProvider().getColumnStyle(selectedFirst);
		}

		AbstractAction showValue = new AbstractAction("Value", IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				getDataProvider().setColumnStyle(selectedFirst, ColumnStyle.TEXT);
				dataModelChanged();
			}
		};

		showValue.setChecked(ColumnStyle.TEXT == columnStyle);
		showValue.setEnabled(enabled);
		displayMenu.add(showValue);
		AbstractAction showThresholdViolation = new AbstractAction("Threshold Violation", IAction.AS_RADIO_BUTTON) {

			@Override
			public void run() {
				getDataProvider().setColumnStyle(selectedFirst, ColumnStyle.ICON);
				dataModelChanged();
			}
		};
		showThresholdViolation.setChecked(ColumnStyle.ICON == columnStyle);
		showThresholdViolation.setEnabled(enabled);
		displayMenu.add(showThresholdViolation);

		AbstractAction showValueAndThresholdViolation = new AbstractAction("Value + Threshold Violation", IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				getDataProvider().setColumnStyle(selectedFirst, ColumnStyle.ICON_TEXT);
				dataModelChanged();
			}
		};
		showValueAndThresholdViolation.setChecked(ColumnStyle.ICON_TEXT == columnStyle);
		showValueAndThresholdViolation.setEnabled(enabled);
		displayMenu.add(showValueAndThresholdViolation);

		AbstractAction showBar = new AbstractAction("Bar", IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				getDataProvider().setColumnStyle(selectedFirst, ColumnStyle.BAR);
				dataModelChanged();
			}
		};
		showBar.setChecked(ColumnStyle.BAR == columnStyle);
		showBar.setEnabled(enabled);
		displayMenu.add(showBar);
		return displayMenu;
	}

	@Override
	public Composite createCustomizeControls(String pageName, Composite parent, ChartPortletConfig configuration,
			ContextHelpAreaComponent contextHelp) {
		// Only the Measures page gets controls; any other page name returns null.
		if (CUSTOMIZE_TITLE_MEASURES.equals(pageName)) {
			// Series settings without auto unit, dynamic series, scale configuration or ordering,
			// and with three measure table columns hidden by index.
			SeriesSettingsComponent component = new SeriesSettingsComponent(getDataProvider(), (configuration
					.getDataModelConfig()).getChartConfiguration());
			component.setSupportsAutoUnit(false);
			component.setShowDynamic(false);
			component.setAllowScaleConfiguration(false);
			component.setAllowSeriesOrdering(false);
			// hide columns not needed here
			MeasureTableConfiguration tableConfig = component.getMeasureTableConfig();
			tableConfig.setTableColumnHiddenState(15, true);
			tableConfig.setTableColumnHiddenState(3, true);
			tableConfig.setTableColumnHiddenState(13, true);
			return component.createControl(parent);
		}
		return null;
	}

	/**
	 * Session reference of the first selected measure; null when nothing is selected or the id has
	 * no source configuration.
	 */
	private SessionReference getselectedSessionReference() {
		ChartConfiguration chartConfiguration = getDataProvider().getDataModelConfig().getChartConfiguration();
		UUID selectedFirst = getDataProvider().getSelectionAware().getSelectedFirst();
		if (selectedFirst != null) {
			ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(chartConfiguration,
					selectedFirst);
			if (sourceConfiguration != null) {
				return sourceConfiguration.getChartSource().getSessionReference();
			}
		}
		return null;
	}

	@Override
	public String[] getCustomizePageNames() {
		return new String[] { CUSTOMIZE_TITLE_MEASURES };
	}

	/**
	 * The label provider and viewer are synced with the current table config before rows are set,
	 * so new rows render with the new columns. An active filter is re-applied instead of loading
	 * the plain rows, so new data does not drop the user's filter.
	 */
	@Override
	protected void dataModelChanged() {
		labelProvider.updateTableConfig(getTableConfig());
		TreeComponentInterface tci = treeController.getViewer();
		tci.syncWithTableConfiguration(getTableConfig());
		if (filterProvider.hasFilter()) {
			filterProvider.forceFilter();
		} else {
			treeController.setSourceModel(getDataProvider().getDataModel().getRowData());
		}
	}

	@Override
	public void setFocus() {
		// The guard skips a control that was never created or is already disposed.
		Control control = treeController.getControl();
		if (control != null && !control.isDisposed()) {
			control.setFocus();
		}
	}

	/**
	 * Clears the measure selection on every menu detection, so a right-click outside a table, or
	 * on no measure column, leaves the menu with an empty selection.
	 */
	private final class InternalMeasureSelectionListener implements MenuDetectListener {
		@Override
		public void menuDetected(MenuDetectEvent event) {
			getSelectionAware().clearSelection();
			if (!(event.widget instanceof Table)) {
				return;
			}

			Table table = (Table) event.widget;

			// Determine the column
			int selectedCol = -1;

			int columnCount = table.getColumnCount();
			Rectangle clientArea = table.getClientArea();
			// Menu-detect coordinates are in display space and are converted to the table's
			// coordinates before comparing with item bounds.
			Point pt = new Point(event.x, event.y);
			pt = table.toControl(pt);

			// Scans rows from the first visible one. In each row, columns are tested left to
			// right; the scan stops at the first column hit beyond column 0, or at a row where no
			// tested column intersects the client area. Example: with columns spanning 0–100,
			// 100–200 and 200–300, x=250 gives column 2 in the first row.
			int row = table.getTopIndex();

			while (row < table.getItemCount()) {
				boolean visible = false;
				TableItem item = table.getItem(row);
				for (int col = 0; col < columnCount; col++) {
					Rectangle rect = item.getBounds(col);
					// Strict comparisons mean a point exactly on a column border matches no
					// column.
					if (pt.x > rect.x && pt.x < rect.x + rect.width) {
						selectedCol = col;
						break;
					}
					if (!visible && rect.intersects(clientArea)) {
						visible = true;
					}
				}
				if (!visible || selectedCol > 0) {
					break;
				}
				row++;
			}

			if (selectedCol > 0) {
				DynamicMeasureMatrixTableConfig tableConfig = getTableConfig();

				// The index must also exist in the table config, and a column without a measure
				// source selects nothing.
				if (tableConfig.getColumnCount() > selectedCol) {
					MeasureChartSource chartSource = tableConfig.getSourceForIndex(selectedCol);
					if (chartSource != null) {
						ColumnKey key = getTableConfig().getColumnKeyForIndex(selectedCol);
						// One column can stand for several measure configurations, so all of its
						// PCIDs become selected.
						List<UUID> list = key.getPCIDs();

						for (UUID uuid : list) {
							getSelectionAware().select(uuid);
						}
					}
				}
			}
		}
	}

	/**
	 * Table configuration to be used in tooltips
	 */
	private final class TooltipTableConfig extends TableConfiguration<DynamicMeasureMatrixRow> {
		/**
		 * Each method forwards to getTableConfig at call time, so tooltips follow the current
		 * columns.
		 */
		@Override
		public int compare(DynamicMeasureMatrixRow e1, DynamicMeasureMatrixRow e2, int columnIndex) {
			return getTableConfig().compare(e1, e2, columnIndex);
		}

		@Override
		public Object getValueForColumn(DynamicMeasureMatrixRow obj, int columnIndex) {
			return getTableConfig().getValueForColumn(obj, columnIndex);
		}

		@Override
		public TableColumnComponent getColumnAt(int columnIndex) {
			return getTableConfig().getColumnAt(columnIndex);
		}

		@Override
		public int getColumnCount() {
			return getTableConfig().getColumnCount();
		}

		@Override
		public List<TableColumnGroup> getColumnGroups() {
			return getTableConfig().getColumnGroups();
		}

		@Override
		public List<TableColumnComponent> getColumns() {
			return getTableConfig().getColumns();
		}

		@Override
		public TableColumnGroup findColumnGroup(TableColumnComponent tableColumnComponent) {
			return getTableConfig().findColumnGroup(tableColumnComponent);
		}

	}

	@Override
	public boolean isCopyOptionEnabled() {
		return getSelectionAware().hasSelection();
	}

	@Override
	public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
		DynamicMeasureMatrixPortletDataProvider dataProvider = getDataProvider();
		List<ChartSourceConfiguration> pastables = dataProvider.providePastables(getSelectionAware());
		if (pastables == null || pastables.isEmpty()) {
			return;
		}
		clipboardFeeder.sendToClipboard(pastables, ChartSourceConfigurationTransfer.getInstance());
	}

	@Override
	public Transfer[] getSupportedCopyTransfers() {
		return new Transfer[] { ChartSourceConfigurationTransfer.getInstance() };
	}

	@Override
	public Transfer[] getSupportedPasteTransfers() {
		return new Transfer[] { ChartSourceConfigurationTransfer.getInstance() };
	}

	@Override
	public boolean isPasteOptionEnabled() {
		// Paste is always offered; paste itself ignores empty clipboard content.
		return true;
	}

	@Override
	public void paste(ClipboardAccessor clipboardAccessor) {
		Collection<ChartSourceConfiguration> pastedConfigurations = clipboardAccessor.receive(
				ChartSourceConfiguration.class, ChartSourceConfigurationTransfer.getInstance());
		if (pastedConfigurations == null || pastedConfigurations.isEmpty()) {
			return;
		}
		getDataProvider().paste(pastedConfigurations);
	}

	/**
	 * The argument is ignored: every id in the current selection is removed from the provider.
	 */
	@Override
	public void delete(Object objectToDelete) {
		List<UUID> selection = getSelectionAware().getSelection();
		for (UUID uuid : selection) {
			getDataProvider().deleteSourceConfiguration(uuid);
		}
	}

	@Override
	public Permission[] getDeletePermissions(Object objectToDelete) {
		return new Permission[] { Permission.WriteChartConfig };
	}

	@Override
	public String getDeleteMessage(Object objectToDelete) {
		int selectionSize = getSelectionAware().selectionSize();
		ChartConfiguration firstConfig = getDataProvider().getDataModelConfig().getChartConfiguration();
		StringBuilder msg = new StringBuilder();
		if (selectionSize == 1) {
			ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(firstConfig,
					getSelectionAware().getSelectedFirst());
			msg.append("'");
			msg.append(sourceConfiguration.getChartSource().getName());
			msg.append("'");
		} else {
			msg.append(selectionSize);
			msg.append(" ");
			msg.append(CUSTOMIZE_TITLE_MEASURES);
		}
		msg.append(" ");
		msg.append("from");
		msg.append(" ");
		msg.append(getPortlet().getName());
		return msg.toString();
	}

	@Override
	public Object getObjectToDelete(DeleteEvent deleteEvent) {
		return getSelectionAware().hasSelection() ? Boolean.TRUE : null;
	}

	@Override
	public void applyTheme(AbstractTheme theme) {
		theme.applyTo(treeController.getControl());
	}

}
