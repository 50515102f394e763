/*
 * Shows a dashlet with a chart above a measure table, split by a vertical sash, and keeps both in
 * step with one data provider. createContent builds the widgets and wires their listeners. Later
 * data model changes go through dataModelChanged, which pushes the dataset into the chart and the
 * row data into the table, applying any active text filter. Chart and table share one
 * SelectionAware from the data provider. Context menus and keyboard shortcuts come from the same
 * menu-building method, and key bindings are rebuilt after every rechart so they match the current
 * selection. Zoom history is kept on a stack that pauses auto-refresh while it is non-empty, and
 * the class also handles deleting, copying and pasting chart source configurations and the
 * customization pages.
 */
package com.dynatrace.diagnostics.portlets.chart;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.chart.action.ChartMenus;
import com.dynatrace.diagnostics.portlets.chart.action.FetchDynamicAction;
import com.dynatrace.diagnostics.portlets.chart.action.SeriesVisibilityAction;
import com.dynatrace.diagnostics.portlets.chart.action.ShowThresholdsAction;
import com.dynatrace.diagnostics.portlets.chart.cache.ChartCacheProvider;
import com.dynatrace.diagnostics.portlets.chart.cache.DebugCacheMenu;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.customization.AxisSettingsComponent;
import com.dynatrace.diagnostics.portlets.chart.customization.ChartCustomizationPage;
import com.dynatrace.diagnostics.portlets.chart.customization.ChartTypeSettingsComponent;
import com.dynatrace.diagnostics.portlets.chart.customization.ColorSettingsComponent;
import com.dynatrace.diagnostics.portlets.chart.customization.LegendSettingsComponent;
import com.dynatrace.diagnostics.portlets.chart.customization.ResolutionSettingsComponent;
import com.dynatrace.diagnostics.portlets.chart.customization.SeriesSettingsComponent;
import com.dynatrace.diagnostics.portlets.chart.customization.SplitChartSettingsComponent;
import com.dynatrace.diagnostics.portlets.chart.customization.TableSettingsComponent;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableCellPaintListener;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableConfiguration;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableLabelProvider;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.portlets.chart.measuretable.TableCellClickListener;
import com.dynatrace.diagnostics.portlets.chart.measuretable.tree.MeasureTreeStructureBuilderFactory;
import com.dynatrace.diagnostics.portlets.chart.part.ChartContainer;
import com.dynatrace.diagnostics.portlets.chart.part.ChartContainerZoomListener;
import com.dynatrace.diagnostics.portlets.details.ChartSummaryDetailsProvider;
import com.dynatrace.diagnostics.portlets.dnd.ChartSourceConfigurationTransfer;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.core.Deletable;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardMode;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.SashSettingsConfig;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.PasteSupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomizeDashletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.events.DeleteEvent;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.DefaultAndFilter;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;

import java.beans.PropertyChangeEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Dashlet viewer showing a chart and a measure table.
 */
//CHECKSTYLE:OFF
public class ChartViewer extends AbstractPortletViewer<ChartPortletConfig, ChartPortletDataProvider> implements Deletable, PasteSupportingInterface {

	//CHECKSTYLE:ON

	private static final long MIN_ZOOM_TIMESPAN = 60 * 1000; // 1 minute

	/**
	 * Created in createContent; every later access that touches it checks for null and disposal
	 * first, because configuration and data callbacks can arrive before the widgets exist or after
	 * they are gone.
	 */
	private ChartContainer chartContainer;
	/**
	 * Created lazily by getChartContainerZoomListener so that key bindings, menu triggers and the
	 * chart all share one zoom stack.
	 */
	private InternalChartContainerZoomListener chartContainerZoomListener;
	/**
	 * Created lazily by getActionKeyBinder; the same binder listens for keys on both the chart and
	 * the table, and its bindings are cleared and rebuilt by updateActions.
	 */
	private ActionKeyBinder actionKeyBinder;

	/**
	 * The trigger fields below are created lazily by their getters and then reused, so menus built
	 * at different times receive the same Runnable instances.
	 */
	private Runnable triggerFullRefresh;
	private Runnable triggerFullRefreshAndClearZoomStack;
	private Runnable triggerUpdate;
	private Runnable chartUpdateRunner;
	/**
	 * Built in createContent; it is null until then, which is why the table update paths check it
	 * before use.
	 */
	protected TreeController<MeasureTableRow> treeController;
	/**
	 * Keeps the table selection and the shared SelectionAware in step; dataModelChanged detaches
	 * it while data is replaced.
	 */
	private AbstractChartAndTableSelectionHandler<MeasureTableRow> selectionHandler;
	/**
	 * Created in createContent before the first dataModelChanged call, which needs it to decide
	 * whether to filter the dataset.
	 */
	private ChartAndTableFilterProvider filterProvider;

	/**
	 * Switches between chart-only, table-only and combined layouts inside the sash; it needs both
	 * controls, so it is built after the chart and table exist.
	 */
	protected ChartDisplayModeManager chartDisplayModeManager;

	/**
	 * Registered on the chart configuration and on the color configuration; when either finishes
	 * restoring its state, the data is fetched again so the chart shows the restored settings.
	 */
	private final StatefulObjectChangeAdapter statefulObjectChangeListener = new StatefulObjectChangeAdapter() {
		public void restoreStateFinished(StatefulObjectInterface statefulObject) {
			getDataProvider().refresh();
		}
	};
	/**
	 * Registered on the measure table configuration so that a restored column setup is applied to
	 * the table widget.
	 */
	private final StatefulObjectChangeAdapter tableStatefulObjectChangeListener = new StatefulObjectChangeAdapter() {
		public void restoreStateFinished(StatefulObjectInterface statefulObject) {
			updateMeasureTable((MeasureTableConfiguration) statefulObject);
		}
	};

	/**
	 * Create an instance providing a Portlet reference and a Viewer Controller.
	 * 
	 * @param portlet
	 *            The Portlet
	 * @param controller
	 *            The Viewer Controller
	 */
	public ChartViewer(PortletInterface portlet, ViewerControllerInterface controller) {
		// Widgets are not created here; the framework is expected to call createContent before the
		// methods that use them.
		super(portlet, controller);
	}

	public void createContent(Composite parent) {
		// Pressing the help key on the dashlet opens the manual for this portlet's configured
		// type.
		parent.addHelpListener(new HelpListener() {
			@Override
			public void helpRequested(HelpEvent e) {
				PortletsActivator.getActionService().getShowManualAction(getPortlet().getConfig().getType().getId()).run();
			}
		});

		final SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The chart is added first and the table second, so in the vertical sash the chart is
		// above the table.
		chartContainer = new ChartContainer(getChartConfiguration(), sashForm, 0);
		UUID portletId = getPortlet().getId();
		// The portlet id is stored on the widget under the key "chartId", which lets code that
		// holds only the widget find out which dashlet it belongs to.
		chartContainer.setData("chartId", portletId);
		chartContainer.setSelectionAware(getSelectionAware());
		chartContainer.addZoomListener(getChartContainerZoomListener());
		chartContainer.addKeyListener(getActionKeyBinder());
		chartContainer.setColorsConfig(getPortletConfig().getColorConfig());

		// The hierarchical-measure builder passed here is the initial tree layout; the builders
		// added below are further layouts that addViewModesToMenu later offers as view modes.
		treeController = new TreeController<MeasureTableRow>(getMeasureTableConfig(), true,
				MeasureTreeStructureBuilderFactory.createHierarchicalMeasure(),
				new MeasureTableLabelProvider(getMeasureTableConfig()));
		treeController.addTreeStructureBuilder(MeasureTreeStructureBuilderFactory.createHierarchicalRecord());
		treeController.addTreeStructureBuilder(MeasureTreeStructureBuilderFactory.createFlat());
		treeController.addTreeStructureBuilder(MeasureTreeStructureBuilderFactory.createByAgent());
		treeController.addTreeStructureBuilder(MeasureTreeStructureBuilderFactory.createByAgentGroup());
		treeController.addTreeStructureBuilder(MeasureTreeStructureBuilderFactory.createByHost());
		treeController.addTreeStructureBuilder(MeasureTreeStructureBuilderFactory.createByMetric());
		treeController.createControl(sashForm, SWT.BORDER);
		treeController.getRenderer().addCellPaintListener(new MeasureTableCellPaintListener());
		treeController.getControl().addKeyListener(getActionKeyBinder());
		filterProvider = new ChartAndTableFilterProvider();
		// Typing a filter in the table is routed to filterProvider, which filters both the table
		// and the chart series.
		registerFilterableControl(treeController.getControl(), filterProvider);
		getMeasureTableConfig().addStatefulObjectChangeListener(tableStatefulObjectChangeListener);
		treeController.getControl().addMouseListener(new TableCellClickListener<MeasureTableRow>(treeController.getRenderer()) {
			@Override
			public void mouseClicked(MouseEvent event, int col, Collection<MeasureTableRow> selectedObjects) {
				// A click that leaves nothing selected clears both the table renderer and the
				// shared selection, so the chart highlights disappear as well.
				if (selectedObjects.isEmpty()) {
					treeController.getRenderer().setEmptySelection();
					getSelectionAware().clearSelection();
				} else if (13 == col) {
					MeasureTableRow mtr = selectedObjects.iterator().next();

					// The new state comes from the first selected row and is applied to every row,
					// so a mixed selection becomes uniform; for example, if the first row has
					// threshold fetching on, all rows that are not skipped turn it off.
					final boolean newState = !mtr.isThresholdFetchingEnabled();
					boolean needsRefresh = false;

					// dynamically added dynamic measures are skipped
					for (MeasureTableRow measureTableRow : selectedObjects) {
						if (measureTableRow.isDynamicallyAdded() && measureTableRow.isDynamicMeasure()) {
							continue;
						}

						// The cast requires each row that is not skipped to be backed by an
						// UmiChartSource; any other source type would cause a ClassCastException.
						UmiChartSource umiSource = (UmiChartSource) measureTableRow.getChartSourceConfiguration()
								.getChartSource();

						umiSource.setFetchThreshold(newState);
						needsRefresh = true;
					}

					// A refresh happens only if at least one row was changed, so a selection made
					// up only of skipped rows does nothing.
					if (needsRefresh) {
						getDataProvider().refresh();
					}
				}
			}
		});

		SashSettingsConfig sashConfig = getPortletConfig().getSashConfig();
		chartDisplayModeManager = new ChartDisplayModeManager(sashForm, chartContainer, treeController.getControl(),
				sashConfig, getActionKeyBinder());

		// Remembers the last selection it saw and reruns the chart update only when the shared
		// selection differs from it, so repeated events with an unchanged selection do not cause
		// needless recharts.
		Runnable selectionChangedRunnable = new Runnable() {

			private List<UUID> selection = Collections.emptyList();

			@Override
			public void run() {
				// The comparison uses List.equals, so the same ids in a different order count as a
				// change.
				if (!selection.equals(chartContainer.getSelectionAware().getSelection())) {
					selection = chartContainer.getSelectionAware().getSelection();
					getChartUpdateRunner().run();
				}
			}
		};
		// Rows are matched to chart series by their parent configuration id, which is the id that
		// SelectionAware stores.
		selectionHandler = new AbstractChartAndTableSelectionHandler<MeasureTableRow>(treeController.getRenderer(),
				getSelectionAware(), selectionChangedRunnable) {

			@Override
			protected List<MeasureTableRow> getData() {
				return getDataProvider().getDataModel().getRowData();
			}

			@Override
			protected UUID getUUIDForRecord(MeasureTableRow record) {
				return record.getParentConfigurationId();
			}
		};
		treeController.getRenderer().addSelectionChangedListener(selectionHandler);

		SummaryTooltip.setTooltip(treeController.getRenderer(),
				(TableConfiguration) getMeasureTableConfig(), new ChartSummaryDetailsProvider());

		// These listeners are registered only after the widgets exist, because a state restore
		// triggers a refresh whose result must be drawn.
		getChartConfiguration().addStatefulObjectChangeListener(statefulObjectChangeListener);
		getPortletConfig().getColorConfig().addStatefulObjectChangeListener(statefulObjectChangeListener);
		// This first call draws whatever data the provider already holds, so the dashlet is not
		// blank until the next refresh.
		dataModelChanged(); // paints chart & table
	}

	/**
	 * The table update is posted asynchronously to the UI thread, so by the time it runs the tree
	 * may already be disposed; the check inside guards against that.
	 */
	private void updateMeasureTable(final MeasureTableConfiguration tableConfig) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (treeController != null && !treeController.isDisposed()) {
					treeController.getViewer().updateTableConfiguration(tableConfig);
				}
			}
		});
	}

	protected TreeController<MeasureTableRow> getMeasureTable() {
		return treeController;
	}

	/**
	 * The configuration is looked up through the data provider each time, so after the data model
	 * configuration is replaced callers get the current one instead of a stale copy.
	 */
	private MeasureTableConfiguration getMeasureTableConfig() {
		return getDataProvider().getDataModelConfig().getMeasureTableConfiguration();
	}

	/**
	 * Collects every accelerator action by building the same context menu entries as a right-click
	 * (with copy, paste and delete left out) into a menu that is never shown, then registers their
	 * keys. Because the selection part of the menu depends on the current selection, the bindings
	 * are only valid until the selection changes, which is why updateActions rebuilds them.
	 */
	private void registerKeyBindings(final ActionKeyBinder actionKeyBinder) {
		ChartConfiguration config = getDataProvider().getDataModelConfig()
				.getChartConfiguration();
		MenuManager dummy = new MenuManager();
		createInternalMenu(dummy, false, false, true);
		// The layout and legend submenus are added to the throwaway menu only so that the
		// recursive walk in registerAcceleratorActions reaches their accelerator actions.
		MenuManager layoutMenu = ChartMenus.createLayoutMenu(getUpdateTrigger(), config);
		dummy.add(layoutMenu);
		MenuManager legendMenu = ChartMenus.createLegendMenu(getUpdateTrigger(), config);
		dummy.add(legendMenu);
		legendMenu.dispose();
		layoutMenu.dispose();

		registerAcceleratorActions(dummy, actionKeyBinder);
		dummy.dispose();
		dummy = null;

		// The table visibility toggle lives in the display mode manager rather than in a menu
		// built here, so it is bound separately.
		actionKeyBinder.registerAction(chartDisplayModeManager.getToggleTableVisibilityAction(), SWT.MOD1 | SWT.SHIFT | '#');

		//17039361 == CTRL + Arrow up
		actionKeyBinder.registerAction(new Action() {
			@Override
			public void run() {
				// Both drawing-order actions do nothing without a table selection, and they pass
				// the configurations of all selected rows to the data provider together; the
				// boolean chooses the direction.
				List<MeasureTableRow> selectedItems = treeController.getRenderer().getSelectedItems();
				if (selectedItems.isEmpty()) {
					return;
				}

				List<ChartSourceConfiguration> selectedSources = new ArrayList<ChartSourceConfiguration>(
						selectedItems.size());
				for (MeasureTableRow measureTableRow : selectedItems) {
					selectedSources.add(measureTableRow.getChartSourceConfiguration());
				}

				getDataProvider().moveDrawingOrder(selectedSources, true);
			}
		}, 17039361);

		//17039362 == CTRL + Arrow down
		actionKeyBinder.registerAction(new Action() {
			@Override
			public void run() {
				List<MeasureTableRow> selectedItems = treeController.getRenderer().getSelectedItems();
				if (selectedItems.isEmpty()) {
					return;
				}

				List<ChartSourceConfiguration> selectedSources = new ArrayList<ChartSourceConfiguration>(
						selectedItems.size());
				for (MeasureTableRow measureTableRow : selectedItems) {
					selectedSources.add(measureTableRow.getChartSourceConfiguration());
				}

				getDataProvider().moveDrawingOrder(selectedSources, false);
			}
		}, 17039362);

		actionKeyBinder.registerAction(new Action() {
			@Override
			public void run() {
				// Narrows the visible range by a quarter of its length at each end; see zoom.
				zoom(1 / 4f);
			}
		}, SWT.MOD1 | SWT.SHIFT | '+');

		actionKeyBinder.registerAction(new Action() {
			@Override
			public void run() {
				// A negative factor widens the range, here by half its length at each end, so the
				// span doubles.
				zoom(-1 / 2f);
			}
		}, SWT.MOD1 | SWT.SHIFT | '-');

		actionKeyBinder.registerAction(new Action() {
			@Override
			public void run() {
				// Steps back to the timeframe that was active before the last zoom, as long as
				// zoom history exists.
				getChartContainerZoomListener().popTimeframe();
			}
		}, SWT.MOD1 | Action.findKeyCode("BACKSPACE"));

		actionKeyBinder.registerAction(new Action() {
			@Override
			public void run() {
				// Sets every sub-chart to weight 1 so that split charts get equal heights; nothing
				// happens when no weights are configured.
				int[] weights = getChartConfiguration().getSubChartWeights();
				if (weights != null) {
					Arrays.fill(weights, 1);
					chartUpdateRunner.run();
				}
			}
		}, SWT.MOD1 | SWT.ALT | 'r');
	}

	/**
	 * Moves both ends of the current timeframe inward by duration times factor, measured against
	 * the dataset's server timestamp. For example, with start 0, end 60 minutes and factor 1/4,
	 * the new range is 15 to 45 minutes (30 minutes); with factor -1/2 it becomes -30 to 90 (120
	 * minutes). The new timeframe is applied and refreshed only if it is longer than
	 * MIN_ZOOM_TIMESPAN, so zooming in stops at one minute, and unlike mouse zoom this path pushes
	 * nothing onto the zoom stack.
	 */
	private void zoom(float factor) {
		ChartSeriesDataset dataset = chartContainer.getDataset();
		LocationIndependentTimeframe timeframe = dataset.getTimeframe();
		long timeStamp = dataset.getServerTimeStamp();
		long startTime = timeframe.getStartTime(timeStamp);
		long endTime = timeframe.getEndTime(timeStamp);
		long duration = timeframe.getDuration(timeStamp);
		long newStartTime = (long) (startTime + (duration * factor));
		long newEndTime = (long) (endTime + (duration * factor * -1f));
		LocationIndependentTimeframe custom = Timeframes.createCustom(newStartTime, newEndTime);
		if (custom.getDuration(timeStamp) > MIN_ZOOM_TIMESPAN) {
			getDataProvider().setTimeframe(custom);
			getDataProvider().refresh();
		}
	}

	/**
	 * A full refresh fetches the data again from the provider; it is used by menu entries whose
	 * changes affect what data is fetched.
	 */
	protected Runnable getFullRefreshTrigger() {
		if (triggerFullRefresh == null) {
			triggerFullRefresh = new Runnable() {
				public void run() {
					getDataProvider().refresh();
				}
			};
		}
		return triggerFullRefresh;
	}

	/**
	 * Used by the timeframes menu, so choosing a new timeframe discards the zoom history and turns
	 * auto-refresh back on.
	 */
	protected Runnable getClearZoomStackTrigger() {
		if (triggerFullRefreshAndClearZoomStack == null) {
			triggerFullRefreshAndClearZoomStack = new Runnable() {
				public void run() {
					getChartContainerZoomListener().clearZoomStack();
				};
			};
		}
		return triggerFullRefreshAndClearZoomStack;
	}

	/**
	 * reInit rebuilds the view from the current configuration and is used for changes such as
	 * scaling and colors, which are presented as needing no new data.
	 */
	protected Runnable getUpdateTrigger() {
		if (triggerUpdate == null) {
			triggerUpdate = new Runnable() {
				public void run() {
					getDataProvider().reInit();
				}
			};
		}
		return triggerUpdate;
	}

	@Override
	public void createContextMenus(ContextMenuFactory factory) {
		// The chart menu is emptied on every show and rebuilt by InternalMenuManager, so its
		// entries always match the selection at the moment of the right-click.
		MenuManager chartMenuManager = factory.createContextMenu();
		chartMenuManager.setRemoveAllWhenShown(true);
		chartMenuManager.addMenuListener(new InternalMenuManager(false, true));
		getChartContainer().setChartContextMenu(chartMenuManager);

		MenuManager treeControllerMenuManager = factory.createContextMenu();
		treeControllerMenuManager.addMenuListener(new InternalMenuManager(true, true));
		treeController.getViewer().createContextMenu(treeControllerMenuManager);
		// Both debug cache entries cast the data provider to ChartCacheProvider, so any data
		// provider used with this viewer must implement that interface.
		DebugCacheMenu.addDebugCacheAction(treeControllerMenuManager, (ChartCacheProvider) getDataProvider());

		DebugCacheMenu.addDebugCacheAction(chartMenuManager, (ChartCacheProvider) getDataProvider());
	}

	/**
	 * Applies the table's text filter to the chart as well, so the chart shows only the series
	 * whose rows pass the filter.
	 */
	private final class ChartAndTableFilterProvider implements FilterProvider {

		@Override
		public boolean hasFilter() {
			String filter = getDataProvider().getCurrentFilter();
			// Both null and an empty string count as having no filter.
			return filter != null && filter.length() > 0;
		}

		@Override
		public boolean isFilterable() {
			return true;
		}

		@Override
		public void clearFilter() {
			// Clearing restores the chart to the provider's unfiltered dataset rather than
			// rebuilding one.
			treeController.clearFilter();
			getDataProvider().clearFilter();
			ChartSeriesDataset dataset = getDataProvider().getDataModel().getData();
			chartContainer.setDataset(dataset);
			chartContainer.rechart();
		}

		@Override
		public void applyFilter(String filter) {
			// The provider records the filter first so that getCurrentFilter and hasFilter report
			// it during the later steps and during any dataModelChanged call that follows.
			getDataProvider().applyFilter(filter);
			treeController.applyFilter(filter);
			ChartSeriesDataset dataset = createFilteredDataset(filter);
			chartContainer.setDataset(dataset);
			chartContainer.rechart();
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

		/**
		 * Builds a dataset holding only the series whose table row exists, is marked visible and
		 * whose visible column labels all pass the filter. For example, if three series map to
		 * rows A, B and C, B is hidden and only C's labels match the filter, the result holds just
		 * C's series.
		 */
		private ChartSeriesDataset createFilteredDataset(String filter) {
			MeasureTableConfiguration tableConfig = getMeasureTableConfig();

			ChartSeriesDataset oldDataset = getDataProvider().getDataModel().getData();
			List<ChartSeries<Double>> chartInput = oldDataset.getDoubleChartSeries();

			List<MeasureTableRow> tableInput = getDataProvider().getDataModel().getRowData();
			// Rows are indexed by parent configuration id so each series can find its row; if two
			// rows share an id, the later row replaces the earlier one in the map.
			Map<UUID, MeasureTableRow> map = new HashMap<UUID, MeasureTableRow>(tableInput.size());
			for (MeasureTableRow row : tableInput) {
				map.put(row.getParentConfigurationId(), row);
			}

			List<ChartSeries<Double>> filteredChartInput = new ArrayList<ChartSeries<Double>>();
			ChartConfiguration chartConfig = oldDataset.getConfig();
			// The old dataset's configuration object is reused: its source list is cleared and
			// refilled below, so afterwards it lists only the sources of the accepted series, in
			// series order.
			chartConfig.getChartSourceConfigurations().clear();
			DefaultAndFilter andFilter = new DefaultAndFilter();
			andFilter.addFilter(filter);

			for (ChartSeries<Double> series : chartInput) {
				MeasureTableRow row = map.get(series.getSource().getParentConfigurationId());
				if (row != null && row.isSeriesVisible()) {
					List<String> labels = tableConfig.getLabelsOfVisibleColumns(row);
					if (andFilter.accepts(labels)) {
						filteredChartInput.add(series);
						chartConfig.getChartSourceConfigurations().add(row.getChartSourceConfiguration());
					}
				}

			}

			// The original timeframe and server timestamp are kept, so the filtered chart covers
			// the same time axis as the unfiltered one.
			return new ChartSeriesDataset(filteredChartInput, chartConfig, oldDataset.getTimeframe(),
					oldDataset.getServerTimeStamp());
		}
	}

	/**
	 * Menu listener that rebuilds a context menu each time it opens, with copy, paste and delete
	 * allowed; the table flag adds the tree view-mode and expand and collapse entries.
	 */
	private final class InternalMenuManager implements IMenuListener {

		private boolean table;
		private boolean allowSelectionMenu;

		public InternalMenuManager(boolean table, boolean allowSelectionMenu) {
			this.table = table;
			this.allowSelectionMenu = allowSelectionMenu;
		}

		public void menuAboutToShow(IMenuManager manager) {
			createInternalMenu(manager, table, true, allowSelectionMenu);
		}
	}

	/**
	 * Builds either the selection menu or the general menu, depending on whether something is
	 * selected and selection entries are allowed, and then adds table entries when requested.
	 * registerKeyBindings also calls this method, with the table entries and copy, paste and
	 * delete left out, so any accelerator set here becomes a keyboard shortcut.
	 */
	protected void createInternalMenu(IMenuManager manager, boolean table, boolean allowCopyPasteDelete,
			boolean allowSelectionMenu) {
		SelectionAware selectionAware = getSelectionAware();
		Runnable triggerFullRefreshAndClearZoomStack = getClearZoomStackTrigger();
		Runnable triggerUpdate = getUpdateTrigger();
		Runnable triggerFullRefresh = getFullRefreshTrigger();
		ChartConfiguration firstConfig = getDataProvider().getDataModelConfig()
				.getChartConfiguration();

		// If selection entries are not allowed, the general menu is shown even when something is
		// selected.
		boolean hasSelection = selectionAware.hasSelection() && allowSelectionMenu;
		if (hasSelection) {
			LocationIndependentTimeframe timeframe = getDataProvider().getTimeframe();

			boolean isDynamicallyFetched = DatasetUtils.selectionContainsDynamicallyFetchedMeasure(selectionAware,
					firstConfig);
			boolean selectionContainsDynamicMeasure = getDataProvider().selectionContainsDynamicMeasure();

			AbstractAction detailsAction = getDetailsAction();
			detailsAction.setEnabled(selectionAware.hasSelection());
			manager.add(detailsAction);
			manager.add(new Separator());
			{
				MenuManager drillDownMenu = ChartMenus.createDrillDownMenu(selectionAware, getPortlet());
				manager.add(drillDownMenu);
			}
			{
				SeriesVisibilityAction seriesVisibility = new SeriesVisibilityAction(firstConfig, selectionAware,
						triggerFullRefresh);
				seriesVisibility.setEnabled(selectionAware.hasSelection());
				seriesVisibility.setAccelerator(Action.findKeyCode("SPACE"));
				manager.add(seriesVisibility);
			}
			// The thresholds entry is left out when the selection contains a dynamic measure.
			if (!selectionContainsDynamicMeasure) {
				ShowThresholdsAction showThreshold = new ShowThresholdsAction(firstConfig, selectionAware,
						triggerFullRefresh);
				showThreshold.setText(showThreshold.getText() + '@'
						+ Action.convertAccelerator(SWT.MOD1 | SWT.SHIFT | 'T'));
				showThreshold.setAccelerator(SWT.MOD1 | SWT.SHIFT | 't');
				showThreshold.setEnabled(true);
				manager.add(showThreshold);
			}

			if (!isDynamicallyFetched) {
				FetchDynamicAction fetchDynamic = new FetchDynamicAction(firstConfig, selectionAware,
						triggerFullRefresh);
				fetchDynamic.setText(fetchDynamic.getText() + '@'
						+ Action.convertAccelerator(SWT.MOD1 | SWT.SHIFT | 'D'));
				fetchDynamic.setAccelerator(SWT.MOD1 | SWT.SHIFT | 'd');
				// The fetch-dynamic entry is added only if the action itself reports being enabled
				// for this selection.
				if (fetchDynamic.isEnabled()) {
					manager.add(fetchDynamic);
				}
			}

			manager.add(new Separator());

			// Aggregation choices are not offered for percentile charts or for dynamically fetched
			// measures.
			if (!ChartTypes.PERCENTILE_CHART.equals(firstConfig.getChartType()) && !isDynamicallyFetched) {
				MenuManager aggregationMenu = ChartMenus.createAggregationMenu(triggerFullRefresh, selectionAware,
						firstConfig);
				manager.add(aggregationMenu);
			}
			{
				MenuManager scalingMenu = ChartMenus.createScalingMenu(triggerUpdate, selectionAware, firstConfig);
				ChartMenus.addMenu(manager, scalingMenu, selectionAware);
			}
			boolean selectionHasCompatibleUnits = DatasetUtils.selectionHasCompatibleUnits(selectionAware, firstConfig);

			// A unit menu is offered only when all selected measures have compatible units, so one
			// unit can apply to all of them.
			if (selectionHasCompatibleUnits) {
				MenuManager unitMenu = ChartMenus.createUnitMenu(triggerFullRefresh, selectionAware, firstConfig, true,
						timeframe);
				manager.add(unitMenu);
			}
			IMenuManager colorsMenu = ChartMenus.createColorsMenu(triggerUpdate, firstConfig, selectionAware);
			manager.add(colorsMenu);

			manager.add(new Separator());

			if (allowCopyPasteDelete) {
				manager.add(getCopyAction());
			}

			boolean singleSelection = selectionAware.selectionSize() == 1;
			// Edit entries require exactly one selected series whose configuration is still
			// present in the chart configuration.
			if (singleSelection) {
				ChartSourceConfiguration configuration = firstConfig.getById(selectionAware.getSelectedFirst());
				if (configuration != null) {
					// The chart source is cast to MeasureChartSource, so a single selected source
					// of another type would cause a ClassCastException when this menu is built.
					final MeasureChartSource chartSource = (MeasureChartSource) configuration.getChartSource();
					final SessionReference sessionReference = chartSource.getSessionReference();

					// Editing is offered only when the source is in the ok state and does not come
					// from a stored session.
					boolean allowEdit = ChartSource.ChartSourceState.ok == chartSource.getState()
							&& !SessionType.stored.equals(chartSource.getSessionReference().getType());

					if (allowEdit) {
						boolean isMonitor = MeasureType.MonitorMeasure == chartSource.getMeasureType();
						boolean isTransaction = MeasureType.TransactionMeasure == chartSource
								.getMeasureType();

						if (isMonitor) {
							// Editing a monitor needs both the application and the monitor write
							// permission; SystemSecureAction checks them against the session the
							// measure comes from.
							AbstractAction editMonitorAction = new SystemSecureAction(getDataProvider(),
									new Permission[] { Permission.WriteApplicationConfig,
											Permission.WriteMonitorConfig }) {

								@Override
								public void privateRun() {
									getDataProvider().editSelectedMonitor();
								}

								@Override
								protected SessionReference[] getSessionReferences() {
									return new SessionReference[] { sessionReference };
								}

							};
							editMonitorAction.setText("Edit Monitor...");
							editMonitorAction.setImage("sensors_edit.gif");
							editMonitorAction.setEnabled(singleSelection);
							manager.add(editMonitorAction);
						}

						if (isTransaction) {
							AbstractAction editTransactionAction = new SystemSecureAction(getDataProvider(),
									new Permission[] { Permission.WriteApplicationConfig,
											Permission.WriteTransactionConfig }) {

								@Override
								public void privateRun() {
									getDataProvider().editSelectedTransaction();
								}

								@Override
								protected SessionReference[] getSessionReferences() {
									return new SessionReference[] { sessionReference };
								}

							};
							editTransactionAction.setText("Edit Business Transaction...");
							editTransactionAction.setImage("transactions.gif");
							editTransactionAction.setEnabled(singleSelection);
							manager.add(editTransactionAction);
						}

						// The generic measure edit entry is added for every editable source, in
						// addition to any monitor or transaction entry.
						AbstractAction editMeasureAction = new SystemSecureAction(getDataProvider(),
								new Permission[] { Permission.WriteApplicationConfig }) {

							@Override
							public void privateRun() {
								getDataProvider().editSelectedMeasure();
							}

							@Override
							protected SessionReference[] getSessionReferences() {
								return new SessionReference[] { sessionReference };
							}

						};
						editMeasureAction.setText("Edit Measure...@" + Action.convertAccelerator(SWT.MOD1 | 'E'));
						editMeasureAction.setImage("edit.gif");
						editMeasureAction.setAccelerator(SWT.MOD1 | 'e');
						editMeasureAction.setEnabled(singleSelection);
						manager.add(editMeasureAction);
					}
				}
			}

			if (allowCopyPasteDelete) {
				manager.add(getDeleteAction());
			}
		}

		if (!hasSelection) {
			addDashboardLinkMenu((MenuManager) manager);
			manager.add(new Separator());
			final ChartType oldChartType = firstConfig.getChartType();
			// The chart-type menu callback compares the type from when the menu was built with the
			// newly chosen type. If neither is a bar, stacked or percentile type, a
			// re-initialisation is enough; otherwise the data is fetched again. For example,
			// switching to a bar type from a type that is none of these takes the full-refresh
			// path.
			MenuManager typesMenu = ChartMenus.createChartMenu(firstConfig, new Runnable() {

				private boolean needsDataUpdate(ChartType type) {
					return ChartTypes.isBar(type) || ChartTypes.isStacked(type)
							|| ChartTypes.PERCENTILE_CHART.equals(type);
				}

				@Override
				public void run() {
					final ChartType newChartType = firstConfig.getChartType();
					if (!needsDataUpdate(oldChartType) && !needsDataUpdate(newChartType)) {
						getUpdateTrigger().run();
					} else {
						getFullRefreshTrigger().run();
					}
				}
			}, Collections.<ChartType> emptyList());
			manager.add(typesMenu);
			MenuManager timeframesMenu = ChartMenus.createTimeframesMenu(triggerFullRefreshAndClearZoomStack,
					getDataProvider());
			manager.add(timeframesMenu);
			MenuManager resolutionsMenu = ChartMenus.createResolutionsMenu(triggerFullRefresh, firstConfig,
					getDataProvider());
			manager.add(resolutionsMenu);
			MenuManager layoutMenu = ChartMenus.createLayoutMenu(triggerFullRefresh, firstConfig);
			manager.add(layoutMenu);
			IMenuManager groupingMenu = ChartMenus.createSplitterMenu(triggerFullRefresh, firstConfig);
			manager.add(groupingMenu);

			manager.add(new Separator());
			IMenuManager displayModeMenu = chartDisplayModeManager.createContextMenu();
			manager.add(displayModeMenu);
		}

		// Table entries come after the selection or general entries, with a separator only when
		// the selection entries came before them.
		if (table) {
			if (hasSelection) {
				manager.add(new Separator());
			}
			treeController.addViewModesToMenu(manager);

			manager.add(new Separator());
			manager.add(new AbstractAction("Expand All", ImageManager.instance().getImageReference(
					"vtree/exp.gif")) {

				@Override
				public void run() {
					treeController.getViewer().expandAll();
				}
			});
			manager.add(new AbstractAction("Collapse All", ImageManager.instance().getImageReference(
					"vtree/col.gif")) {

				@Override
				public void run() {
					treeController.getViewer().collapseAll();
				}
			});
		}

		if (!hasSelection) {
			manager.add(new Separator());
			if (allowCopyPasteDelete) {
				manager.add(getPasteAction());
			}
			AbstractAction action = new AbstractAction() {

				@Override
				public void run() {
					getDataProvider().addSeries();
				}
			};
			action.setText("Add Series...");
			action.setImage("add.gif");
			// The accelerator is set on the action but not appended to its text, so no shortcut
			// hint appears in the menu label.
			action.setAccelerator(SWT.MOD1 | SWT.INSERT); //17039369 == CTRL + INSERT
			manager.add(action);

			// Configure Series is offered only if at least one series is not dynamic; with no
			// series at all the entry is left out.
			boolean allowConfigure = false;
			for (ChartSourceConfiguration sourceConfig : firstConfig.getChartSourceConfigurations()) {
				if (!sourceConfig.isDynamic()) {
					allowConfigure = true;
				}
			}
			if (allowConfigure) {
				AbstractAction configureSeriesAction = new AbstractAction() {

					@Override
					public void run() {
						// Opens the customization dialog for this dashlet with the "Series" page
						// preselected, matching one of the names in getCustomizePageNames.
						CustomizeDashletRequest customize = new CustomizeDashletRequest(getPortlet().getId(),
								InteractiveRequestResponseIdentifier.CustomizeDashlet, getPortletConfig(),
								ChartViewer.this);
						customize.setPreselectedSetting("Series");
						getDataProvider().postRequest(customize, "Customize Dashlet");
					}
				};
				configureSeriesAction.setText("Configure Series...@"
						+ Action.convertAccelerator(SWT.MOD1 | SWT.SHIFT | 'C'));
				configureSeriesAction.setAccelerator(SWT.MOD1 | SWT.SHIFT | 'c');
				configureSeriesAction.setImage("configure.gif");
				manager.add(configureSeriesAction);
			}
		}
	}

	/**
	 * Walks the menu tree depth-first and registers every action whose accelerator is greater than
	 * zero; submenus are entered through their IMenuManager, so actions at any depth are found.
	 */
	private void registerAcceleratorActions(IMenuManager menuManager, ActionKeyBinder keyBinder) {
		IContributionItem[] items = menuManager.getItems();
		for (IContributionItem item : items) {
			if (item instanceof ActionContributionItem) {
				ActionContributionItem actionItem = (ActionContributionItem) item;
				IAction theAction = actionItem.getAction();
				if (theAction.getAccelerator() > 0) {
					keyBinder.registerAction(theAction);
				}
			}
			if (item instanceof IMenuManager) {
				registerAcceleratorActions((IMenuManager) item, keyBinder);
			}
		}
	}

	public ISelectionProvider getSelectionProvider() {
		return null;
	}

	public void setFocus() {
		if (chartContainer != null && !chartContainer.isDisposed()) {
			chartContainer.setFocus();
		}
	}

	protected void configChanged(PropertyChangeEvent event) {
	}

	/**
	 * Pushes the provider's current data into chart and table. It does nothing before
	 * createContent, after disposal or while the provider has no dataset, and it applies the
	 * active text filter so a refresh does not undo filtering.
	 */
	protected void dataModelChanged() {
		ChartDataModel dataModel = getDataProvider().getDataModel();
		ChartSeriesDataset dataset = dataModel.getData();
		if (chartContainer != null && !chartContainer.isDisposed()) {
			if (dataset != null) {
				if (filterProvider.hasFilter()) {
					dataset = filterProvider.createFilteredDataset(filterProvider.getCurrentFilter());
				}
				// The selection handler is detached while the dataset and table model are
				// replaced, so selection events raised by that update are not fed back into the
				// shared selection; it is attached again once both are updated.
				getSelectionAware().removeSelectionListener(selectionHandler);
				treeController.getViewer().removeSelectionChangedListener(selectionHandler);

				chartContainer.setDataset(dataset);
				updateMeasureTable();
				updateChart();

				getSelectionAware().addSelectionListener(selectionHandler);
				treeController.getViewer().addSelectionChangedListener(selectionHandler);
			}
		}
	}

	/**
	 * Lazily created so that createContent and registerKeyBindings, whichever runs first, share
	 * one binder.
	 */
	private ActionKeyBinder getActionKeyBinder() {
		if (actionKeyBinder == null) {
			actionKeyBinder = new ActionKeyBinder();
		}
		return actionKeyBinder;
	}

	protected ChartContainer getChartContainer() {
		return chartContainer;
	}

	/**
	 * Makes the table columns match the table configuration, replaces its rows with the provider's
	 * current row data, and updates the status line row and selection counts only while the table
	 * is visible.
	 */
	private void updateMeasureTable() {
		if (treeController != null && !treeController.isDisposed()) {
			// CHECKSTYLE:OFF
			TreeComponentInterface<MeasureTableRow> treeComponent = treeController
					.getRenderer();
			// CHECKSTYLE:ON

			treeComponent.syncWithTableConfiguration(getMeasureTableConfig());

			List<MeasureTableRow> data = getDataProvider().getDataModel().getRowData();
			treeController.setSourceModel(data);
			if (treeController.getRenderer().isVisible() && !treeController.getRenderer().isDisposed()) {
				int sumOfItems = treeController.getViewer().getItemCount();
				int sumOfSelections = treeController.getViewer().getSelectionCount();
				ClientUtils.setStatusLineMessageRowCount(sumOfItems, sumOfSelections);
			}
		}
	}

	private ChartConfiguration getChartConfiguration() {
		return getDataProvider().getDataModelConfig().getChartConfiguration();
	}

	private void updateChart() {
		Runnable chartUpdateRunner = getChartUpdateRunner();
		chartUpdateRunner.run();
	}

	/**
	 * One Runnable is created and reused by dataModelChanged, the selection callback and the
	 * weight-reset shortcut; each run recharts and then rebuilds the key bindings, because the
	 * selection-dependent menu entries may have changed.
	 */
	protected Runnable getChartUpdateRunner() {
		if (chartUpdateRunner == null) {
			chartUpdateRunner = new Runnable() {

				public void run() {
					if (chartContainer != null && !chartContainer.isDisposed()) {
						chartContainer.rechart();
						updateActions();
					}
				}
			};
		}
		return chartUpdateRunner;
	}

	/**
	 * Bindings are cleared first so that actions from an earlier selection do not keep their keys.
	 */
	private void updateActions() {
		getActionKeyBinder().clearActionBindings();
		registerKeyBindings(getActionKeyBinder());
	}

	public void dispose() {
		// The listeners registered in createContent are removed so that the configurations, which
		// outlive the viewer, no longer call back into it.
		super.dispose();
		getSelectionAware().removeSelectionListener(selectionHandler);
		getChartConfiguration().removeStatefulObjectChangeListener(statefulObjectChangeListener);
		getPortletConfig().getColorConfig().removeStatefulObjectChangeListener(statefulObjectChangeListener);
		getMeasureTableConfig().removeStatefulObjectChangeListener(tableStatefulObjectChangeListener);
	}

	/**
	 * These names must match the branches in createCustomizeControls; a name without a branch
	 * produces no page content.
	 */
	public String[] getCustomizePageNames() {
		return new String[] { "Columns", "Colors", "Series", "Axis", "Legend", "Chart Type", "Resolution",
				"Split Chart" };
	}

	public String getCustomizePageHintText(String pageName) {
		String hintText = super.getCustomizePageHintText(pageName);
		// Only when the superclass supplies no hint of its own is a page-specific hint used: fixed
		// text for "Columns", otherwise the text from ChartCustomizationPage.
		if ("".equals(hintText)) {
			if ("Columns".equals(pageName)) {
				hintText = "Use Dashlets with pre-configured columns to define Dashboards for specific use cases.";
			} else {
				hintText = ChartCustomizationPage.getHintTextFor(pageName);
			}
		}
		return hintText;
	}

	/**
	 * Builds the page for one customization name from the configuration being edited, not from the
	 * live one; pages other than "Columns" and "Colors" work on that configuration's chart
	 * configuration. An unknown name returns null.
	 */
	public Composite createCustomizeControls(String pageName, Composite parent, ChartPortletConfig configuration,
			ContextHelpAreaComponent contextHelp) {

		if (pageName.equals("Columns")) {
			TableSettingsComponent tableConfigurationComponent = new TableSettingsComponent(configuration, contextHelp);

			return tableConfigurationComponent.createControl(parent);
		} else if ("Colors".equals(pageName)) {
			ColorSettingsComponent component = new ColorSettingsComponent(configuration.getColorConfig());
			return component.createControl(parent);
		} else {
			ChartConfiguration chartConfiguration = configuration.getDataModelConfig()
					.getChartConfiguration();

			if ("Series".equals(pageName)) {
				SeriesSettingsComponent component = new SeriesSettingsComponent(
						getDataProvider(), chartConfiguration);

				return component.createControl(parent);
			} else if ("Axis".equals(pageName)) {
				AxisSettingsComponent component = new AxisSettingsComponent(chartConfiguration);

				return component.createControl(parent);
			} else if ("Legend".equals(pageName)) {
				LegendSettingsComponent component = new LegendSettingsComponent(chartConfiguration);

				return component.createControl(parent);
			} else if ("Chart Type".equals(pageName)) {
				ChartTypeSettingsComponent component = new ChartTypeSettingsComponent(chartConfiguration);

				return component.createControl(parent);
			} else if ("Resolution".equals(pageName)) {
				ResolutionSettingsComponent component = new ResolutionSettingsComponent(configuration);

				return component.createControl(parent);
			} else if ("Split Chart".equals(pageName)) {
				SplitChartSettingsComponent splitChartSettingsComponent = new SplitChartSettingsComponent(
						chartConfiguration);
				return splitChartSettingsComponent.createContent(parent);

			}
		}

		return null;
	}

	public void extendToolbar(IToolBarManager toolBar) {
		// Relies on createContent having run, since the display mode manager is created there.
		toolBar.add(chartDisplayModeManager.getToggleTableVisibilityAction());
	}

	public void dashboardModeChanged(DashboardMode newMode) {
	}

	/**
	 * Selection lives in the data provider, so chart, table, menus and delete or copy support all
	 * see the same selection.
	 */
	private SelectionAware getSelectionAware() {
		return getDataProvider().getSelectionAware();
	}

	private InternalChartContainerZoomListener getChartContainerZoomListener() {
		if (chartContainerZoomListener == null) {
			chartContainerZoomListener = new InternalChartContainerZoomListener();
			chartContainerZoomListener.setMinZoomTimespan(MIN_ZOOM_TIMESPAN);
		}
		return chartContainerZoomListener;
	}

	/**
	 * Keeps a stack of timeframes from before each zoom so they can be restored one step at a
	 * time; auto-refresh stays suppressed while the stack holds anything, so a refresh cannot move
	 * the zoomed view.
	 */
	private class InternalChartContainerZoomListener implements ChartContainerZoomListener {
		private long minZoomTimespan = MIN_ZOOM_TIMESPAN;
		private Deque<LocationIndependentTimeframe> zoomStack = new ArrayDeque<LocationIndependentTimeframe>();

		public void setMinZoomTimespan(long minZoomTimespan) {
			this.minZoomTimespan = minZoomTimespan;
		}

		public void clearZoomStack() {
			zoomStack.clear();
			getPortlet().setSuppressAutoRefresh(false);
		}

		/**
		 * Steps back one zoom level and does nothing on an empty stack. Auto-refresh suppression
		 * is lifted once the stack becomes empty.
		 */
		public void popTimeframe() {
			if (!zoomStack.isEmpty()) {
				LocationIndependentTimeframe timeframe = zoomStack.pop();
				getDataProvider().setTimeframe(timeframe);
				if (zoomStack.isEmpty()) {
					getPortlet().setSuppressAutoRefresh(false);
				}
			}
		}

		@Override
		public void onZoom(LocationIndependentTimeframe timeframe) {
			// Suppression starts with the first zoom only; deeper zooms leave it as it is.
			if (zoomStack.isEmpty()) {
				getPortlet().setSuppressAutoRefresh(true);
			}
			zoomStack.push(getDataProvider().getTimeframe());
			// A selection shorter than the minimum is widened around its centre. For example, with
			// a 60000 ms minimum and a 20000 ms selection, diff is 40000 and each end moves 20000
			// ms outward, giving 60000 ms; an odd diff loses 1 ms to integer division.
			long diff = minZoomTimespan - timeframe.getDuration();
			LocationIndependentTimeframe zoomTimeframe = timeframe;
			if (diff > 0) {
				long endTime = timeframe.getEndTime();
				long startTime = timeframe.getStartTime();
				CustomTimeframe custom = new CustomTimeframe();
				final long diffHalf = diff / 2;
				custom.setStartTime(startTime - diffHalf);
				custom.setEndTime(endTime + diffHalf);
				zoomTimeframe = custom;
			}
			// A timeframe is applied only if its start is before its end.
			if (zoomTimeframe.getStartTime() < zoomTimeframe.getEndTime()) {
				getDataProvider().setTimeframe(zoomTimeframe);
			}
		}

		@Override
		public void onZoomReset(long timestamp) {
			// resets to the timeframe state before the last zoom action
			if (!zoomStack.isEmpty()) {
				// Delegates to popTimeframe so that auto-refresh is turned back on once the last
				// zoom level is undone.
				popTimeframe();
				return;
			}

			// no zoom state on the stack: use an offset of twice the current duration
			LocationIndependentTimeframe timeframe = getDataProvider().getTimeframe();
			long duration = timeframe.getDuration(timestamp) * 2;
			getDataProvider().setOffsetTimeframe(duration);
		}
	}

	@Override
	public void delete(Object objectToDelete) {
		// Deletes the selected series through the provider and then clears the selection, so the
		// chart and table no longer point at removed ids; without a selection nothing happens.
		if (getSelectionAware().hasSelection()) {
			getDataProvider().removeSelection();
			getSelectionAware().clearSelection();
		}
	}

	@Override
	public Object getObjectToDelete(DeleteEvent deleteEvent) {
		if (getSelectionAware().hasSelection()) {
			// The returned value only marks that something can be deleted; delete works from the
			// current selection rather than from this object, and null means there is nothing to
			// delete.
			return Boolean.valueOf(true);
		}
		return null;
	}

	@Override
	public String getDeleteMessage(Object objectToDelete) {
		int selectionSize = getSelectionAware().selectionSize();
		ChartConfiguration firstConfig = getDataProvider().getDataModelConfig()
				.getChartConfiguration();

		boolean selectionContainsDynamicMeasure = getDataProvider().selectionContainsDynamicMeasure();

		StringBuilder msg = new StringBuilder();
		// The first selected id is looked up even for multiple selections, but its name is used
		// only when exactly one series is selected and its configuration exists.
		ChartSourceConfiguration sourceConfiguration = firstConfig.getById(getSelectionAware().getSelectedFirst());

		// For example, a single series "CPU" in dashlet "Host" gives "'CPU' from Host", while
		// three selected series give "3 Measures from Host"; a dynamic-measure notice, when
		// needed, is placed before " from".
		if (selectionSize == 1 && sourceConfiguration != null) {
			msg.append("'");
			ChartSource chartSource = sourceConfiguration.getChartSource();
			if (chartSource != null) {
				msg.append(chartSource.getName());
			}
			msg.append("'");
		} else {
			msg.append(selectionSize);
			msg.append(" ");
			msg.append("Measures");
		}

		if (selectionContainsDynamicMeasure) {
			msg.append("\n");
			msg.append("\n");
			msg.append("Important");
			msg.append(": ");
			msg.append("Your selection contains dynamically added series. These series can not be deleted. Would you like to delete the parent series instead");
		}
		msg.append(" ");
		msg.append("from");
		msg.append(" ");
		msg.append(getPortlet().getName());
		return msg.toString();
	}

	@Override
	public Permission[] getDeletePermissions(Object objectToDelete) {
		return new Permission[] { Permission.WriteChartConfig };
	}

	@Override
	public boolean isCopyOptionEnabled() {
		return getSelectionAware().hasSelection();
	}

	@Override
	public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
		// Nothing is placed on the clipboard when the provider returns null or an empty list.
		List<ChartSourceConfiguration> pastables = getDataProvider().providePastables(getSelectionAware());
		if (pastables == null) {
			return;
		}
		if (pastables.isEmpty()) {
			return;
		}

		// The same transfer type is the only one offered for both copy and paste, so
		// configurations copied here can be pasted into another chart dashlet.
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
		// Paste is always offered; what the clipboard actually holds is handled by the provider's
		// paste.
		return true;
	}

	@Override
	public void paste(ClipboardAccessor clipboardAccessor) {
		// CHECKSTYLE:OFF
		Collection<ChartSourceConfiguration> possiblePasteData = clipboardAccessor.receive(ChartSourceConfiguration.class,
				ChartSourceConfigurationTransfer.getInstance());
		// CHECKSTYLE:ON

		getDataProvider().paste(possiblePasteData);
	}

	protected AbstractAction getDetailsAction() {
		// The details action is built for the currently selected tree node and enables itself only
		// if that node supports details.
		TreeNodeInterface selectedNode = treeController.getViewer().getSelectedNode();
		AbstractAction detailsAction = PortletsActivator.getActionService().createDetailsAction(
				new ChartSummaryDetailsProvider(), selectedNode, treeController.getTableConfiguration());
		detailsAction.checkEnabledState(selectedNode);
		return detailsAction;
	}

	protected AbstractAction getCopyAction() {
		AbstractAction copyAction = PortletsActivator.getActionService().getCopyAction();
		// Each shared action from the action service checks this viewer's copy, paste or delete
		// support to set its enabled state when the menu is built.
		copyAction.checkEnabledState(this);
		return copyAction;
	}

	protected AbstractAction getPasteAction() {
		AbstractAction pasteAction = PortletsActivator.getActionService().getPasteAction();
		pasteAction.checkEnabledState(this);
		return pasteAction;
	}

	protected AbstractAction getDeleteAction() {
		AbstractAction deleteAction = PortletsActivator.getActionService().getDeleteAction();
		deleteAction.checkEnabledState(this);
		return deleteAction;
	}

	@Override
	public void applyTheme(AbstractTheme theme) {
		// Only the display mode manager takes part in theming; requires createContent to have run.
		chartDisplayModeManager.applyTheme(theme);
	}
}
