/*
 * Places a chart beneath the analytics table in a vertical sash and keeps the chart in step with
 * the table. Clicks on column headers, table selection changes, data model changes and a finished
 * restore of the chart configuration all lead to updateChart. updateChart reads the display mode
 * and builds one single-point series per record, using the selected rows when at least two are
 * selected and otherwise the whole data model, capped at getChartMaxItemCount. Base and Compare
 * modes chart the sort column's numeric values as a pie. Difference mode switches to a diffing
 * chart of percentage differences. updateChart does nothing until createContent has built the
 * chart, and dispose detaches the configuration listener.
 */
package com.dynatrace.diagnostics.portlets.analytics;

import com.dynatrace.diagnostics.core.analytics.Difference;
import com.dynatrace.diagnostics.portlets.chart.AbstractChartAndTableSelectionHandler;
import com.dynatrace.diagnostics.portlets.chart.ActionKeyBinder;
import com.dynatrace.diagnostics.portlets.chart.ChartDisplayModeManager;
import com.dynatrace.diagnostics.portlets.chart.core.ChartConstants;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.customization.ChartTypeSettingsComponent;
import com.dynatrace.diagnostics.portlets.chart.customization.LegendSettingsComponent;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericChartDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericRecord;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries;
import com.dynatrace.diagnostics.portlets.chart.part.ChartContainer;
import com.dynatrace.diagnostics.portlets.chart.part.ChartSelectionAware;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.SashSettingsConfig;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeListener;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRendererInterface;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletDataProvider;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * The type parameters tie the row type TDMT shared by the table and data model to the config,
 * model and provider types the base viewer works with.
 */
public class AnalyticsPortletViewerWithChart<TDMT, ADMC extends AnalyticsDataModelConfig<TDMT>, ADM extends AnalyticsDataModel<TDMT>, APDP extends AnalyticsPortletDataProvider<TDMT, ADMC, ADM>>
		extends AnalyticsPortletViewer<TDMT, ADMC, ADM, APDP> {

	/**
	 * Created lazily by getSelectionAware, so the chart and the selection handler share one
	 * instance.
	 */
	private SelectionAware selectionAware;
	private ChartContainer chart;
	/**
	 * Created lazily by getActionKeyBinder; createContent uses this field directly only after that
	 * getter has run.
	 */
	private ActionKeyBinder actionKeyBinder;
	/**
	 * Null until createContent runs; addViewerContextMenus and extendToolbar use it without a null
	 * check, so they must only be called after createContent.
	 */
	protected ChartDisplayModeManager chartDisplayModeManager;
	
	/**
	 * Rebuilds the chart once the chart configuration finishes restoring saved state, so restored
	 * settings show at once; registered in createContent and removed in dispose.
	 */
	private StatefulObjectChangeListener chartConfigChangeListener = new StatefulObjectChangeAdapter() {
		@Override
		public void restoreStateFinished(StatefulObjectInterface statefulObject) {
			updateChart();
		};
	};

	/**
	 * @param portlet
	 * @param controller
	 */
	public AnalyticsPortletViewerWithChart(PortletInterface portlet, ViewerControllerInterface controller) {
		super(portlet, controller);
	}

	@Override
	public void createContent(Composite parent) {
		// The table is created into the sash first and the chart second, so the table sits above
		// the chart.
		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The table renderer must exist before the listeners below are attached to it.
		super.createContent(sashForm);

		ChartConfiguration config = createChartConfiguration();
		config.addStatefulObjectChangeListener(chartConfigChangeListener);
		chart = new ChartContainer(config, sashForm, 0);

		// The selection handler below gets the same SelectionAware instance, linking chart
		// selection to table selection.
		chart.setSelectionAware(getSelectionAware());

		chart.setBackground(parent.getBackground());

		// Clicking a column header changes the sort column, which updateChart uses as both chart
		// title and value source.
		getRenderer().addSelectionListenerToColumns(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateChart();
			};
		});

		getRenderer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateChart();
			}
		});

		// Syncs selection between table and chart in both directions, matching records to series
		// through this viewer's getUUIDForRecord so ids agree with those set in the datasets.
		AbstractChartAndTableSelectionHandler<TDMT> selectionHandler = new AbstractChartAndTableSelectionHandler<TDMT>(
				getRenderer(), getSelectionAware(), getChartUpdateRunner()) {

			@Override
			protected UUID getUUIDForRecord(TDMT record) {
				return AnalyticsPortletViewerWithChart.this.getUUIDForRecord(record);
			}

			@Override
			protected List<TDMT> getData() {
				return getDataProvider().getDataModel().getData();
			}
		};

		getRenderer().addSelectionChangedListener(selectionHandler);
		getSelectionAware().addSelectionListener(selectionHandler);

		SashSettingsConfig sashConfig = getPortletConfig().getSashConfig();

		// getActionKeyBinder is called here, which creates actionKeyBinder before the next line
		// uses the field.
		chartDisplayModeManager = new ChartDisplayModeManager(sashForm, chart, getRenderer().getTable(), sashConfig, getActionKeyBinder());
		// Binds the "#" key to toggling table visibility.
		actionKeyBinder.registerAction(chartDisplayModeManager.getToggleTableVisibilityAction(), Action.findKeyCode("#"));
	}

	private ActionKeyBinder getActionKeyBinder() {
		if (actionKeyBinder == null) {
			actionKeyBinder = new ActionKeyBinder();
		}
		return actionKeyBinder;
	}

	@Override
	public void createContextMenu(MenuManager menuManager) {
		super.createContextMenu(menuManager);
	}

	@Override
	public void createContextMenus(ContextMenuFactory factory) {
		MenuManager chartMenuManager = factory.createContextMenu();
		// The chart gets its own context menu from the factory, filled by the three-argument
		// createContextMenu with the chart as its last argument.
		createContextMenu(chartMenuManager, null, getChart());
		getChart().setChartContextMenu(chartMenuManager);
	}

	@Override
	public void addViewerContextMenus(MenuManager menuManager, Object context) {
		// The display-mode submenu comes first, followed by a separator.
		IMenuManager displayModeMenu = chartDisplayModeManager.createContextMenu();
		menuManager.add(displayModeMenu);
		menuManager.add(new Separator());
	}

	@Override
	public void extendToolbar(IToolBarManager toolBar) {
		toolBar.add(chartDisplayModeManager.getToggleTableVisibilityAction());
	}

	protected ChartConfiguration getChartConfiguration() {
		return getPortletConfig().getChartConfiguration();
	}

	@Override
	protected void dataModelChanged() {
		// The base class updates first, so the table holds the new data before the chart reads it.
		super.dataModelChanged();
		updateChart();
	}

	/**
	 * Zooming and tooltips are turned off on the configuration before the chart is built from it.
	 */
	protected ChartConfiguration createChartConfiguration() {
		ChartConfiguration config = getChartConfiguration();
		config.setZoomable(false);
		config.setShowTooltips(false);
		return config;
	}

	@Override
	public String[] getCustomizePageNames() {
		// "Chart" is appended after the base viewer's pages; createCustomizeControls matches on
		// this exact string.
		ArrayList<String> pages = new ArrayList<String>(Arrays.asList(super.getCustomizePageNames()));
		pages.add("Chart");
		return pages.toArray(new String[0]);
	}

	@Override
	public Composite createCustomizeControls(String pageName, Composite parent,
			AnalyticsPortletConfig<TDMT, ADMC> configuration, ContextHelpAreaComponent contextHelp) {
		if (pageName.equals("Chart")) {
			Composite main = new Composite(parent, SWT.NONE);
			main.setLayout(GridLayoutFactory.fillDefaults().create());
			main.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
			ChartTypeSettingsComponent chartTypeComponent = new ChartTypeSettingsComponent(
					configuration.getChartConfiguration());
			// Only the two pie types are offered, the same two handleBaseUpdate leaves unchanged.
			chartTypeComponent.setSupportedChartTypes(Arrays.asList(ChartTypes.PIE_CHART, ChartTypes.PIE_CHART_3D));
			chartTypeComponent.setShowOrientationGroup(false);
			chartTypeComponent.createControl(main);
			LegendSettingsComponent legendComponent = new LegendSettingsComponent(configuration.getChartConfiguration());
			legendComponent.setShowNameLegendCompositionGroup(false);
			legendComponent.createControl(main);
			return main;
		}

		return super.createCustomizeControls(pageName, parent, configuration, contextHelp);
	}

	protected Runnable getChartUpdateRunner() {
		// A new Runnable is returned on every call; each one just calls updateChart.
		return new Runnable() {
			public void run() {
				updateChart();
			};
		};
	}

	protected ChartContainer getChart() {
		return chart;
	}

	protected int getChartMaxItemCount() {
		// Both modes use this cap; subclasses can override it to allow more or fewer series.
		return ChartConstants.PIE_CHART_MAX_SERIES_COUNT;
	}

	protected UUID getUUIDForRecord(TDMT record) {
		// A name-based UUID from the first column's text, so equal text always gives the same id;
		// two records with the same first-column value get the same id. A null first-column value
		// throws here.
		Object column = getTableConfiguration().getValueForColumn(record, 0);
		return UUID.nameUUIDFromBytes(column.toString().getBytes());
	}

	protected String getNameForRecord(TDMT record) {
		TableConfiguration<TDMT> tableConfig = getTableConfiguration();
		return tableConfig.getValueForColumn(record, 0).toString();
	}

	protected RgbColor getColorForRecord(TDMT record) {
		// The color depends only on the record's name, so a record keeps its color across updates.
		return ColorUtils.getColorForApi(getNameForRecord(record));
	}

	protected void updateChart() {
		// Listeners can fire during or after disposal, and there is no chart before createContent.
		if (chart == null || chart.isDisposed() || getRenderer().isDisposed()) {
			return; // viewer/part already disposed
		}

		final AnalyticsPortletConfig.DisplayMode displayMode;
		final APDP dataProvider = getDataProvider();

		displayMode = dataProvider.getAnalyticsPortletConfig().getDisplayMode();

		// set chart title to the table column name that is used as data source for the chart
		TableColumnComponent columnToSort = getTableConfiguration().getColumnToSort();
		// The chart title follows the sort column's header; with no sort column the title is
		// hidden.
		if (columnToSort != null) {
			String headerText = columnToSort.getHeaderText();
			getChartConfiguration().setTitle(headerText); // set as chart title
			getChartConfiguration().setShowTitle(true);
		} else {
			getChartConfiguration().setShowTitle(false);
		}

		GenericChartDataset dataset = null;
		// A mode without a case here leaves dataset null, so the chart keeps showing its previous
		// data.
		switch (displayMode) {
		case Base:
			dataset = handleBaseUpdate();
			break;
		case Compare:
			dataset = handleCompareUpdate();
			break;
		case Difference:
			dataset = handleDiffUpdate();
			break;
		}

		if (dataset != null) {
			getChart().setDataset(dataset);
			// The chart is redrawn after each new dataset is set.
			getChart().rechart();
		}
	}

	/**
	 * updates data on the chart in Compare view mode.
	 */
	private GenericChartDataset handleCompareUpdate() {
		return handleBaseUpdate();// when in compare mode, we use same method as in Base mode
	}

	/**
	 * updates data on the chart in Difference view mode.
	 */
	private GenericChartDataset handleDiffUpdate() {
		GenericChartDataset dataset;

		ChartType currentChartType = getChartConfiguration().getChartType();
		// The chart type is switched and the legend hidden only when the type is not already the
		// diffing chart.
		if (ChartTypes.DIFFING_CHART != currentChartType) {
			getChartConfiguration().setChartType(ChartTypes.DIFFING_CHART);
			getChartConfiguration().setShowLegend(false);
		}

		TableConfiguration<TDMT> tableConfig = getTableConfiguration();
		VirtualRendererInterface<TDMT> tableComponent = getRenderer();
		int sortColumn = tableConfig.getColumnIndexToSort();

		// take all selected items from table
		List<TDMT> items;
		// Selected rows are used only when two or more are selected; with zero or one selected,
		// every row of the current mode's data model is charted.
		items = tableComponent.getSelectedItems();

		AnalyticsPortletConfig.DisplayMode displayMode = getDataProvider().getAnalyticsPortletConfig().getDisplayMode();

		if (tableComponent.getSelectionCount() < 2) {
			// take all the items in data model
			items = getDataProvider().getDataModel(displayMode).getData();
		}

		// check max number of items required to be displayed
		if (items.size() > getChartMaxItemCount()) {
			// The capped list is copied so it no longer views the model's list; e.g. with a cap of
			// 10 and 25 rows, only the first 10 are charted.
			items = new ArrayList<TDMT>(items.subList(0, getChartMaxItemCount()));
		}

		List<GenericSeries> chartSeries = new ArrayList<GenericSeries>(items.size());
		// X counts 0, 1, 2… across series, so each record gets its own position on the diffing
		// chart.
		long x = 0;
		for (TDMT record : items) {
			Object assumedName = getNameForRecord(record);
			Object value = tableConfig.getValueForColumn(record, sortColumn);
			double val = 0;
			// Values that are not a Difference, and NaN percentages, are plotted as 0.
			if (value instanceof Difference) {
				val = ((Difference) value).getPercentage();
				if (Double.isNaN(val)) {
					val = 0;
				}
			}

			GenericSeries series = new GenericSeries();
			series.setTitle(assumedName.toString());
			series.setId(getUUIDForRecord(record));
			series.setColor(getColorForRecord(record));
			series.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_PERCENT);// hard coded : Diff mode always uses percentage
																	  // % on chart Y axis

			List<GenericRecord> recordList = new ArrayList<GenericRecord>(1);
			GenericRecord gRecord = new GenericRecord();
			gRecord.setY(val);
			gRecord.setX(x++);
			recordList.add(gRecord);

			series.setRecords(recordList);
			chartSeries.add(series);
		}

		dataset = new GenericChartDataset(chartSeries, getChartConfiguration());
		return dataset;
	}

	/**
	 * updates data on the chart in Base view mode.
	 */
	private GenericChartDataset handleBaseUpdate() {
		GenericChartDataset dataset;
		ChartType currentChartType = getChartConfiguration().getChartType();

		// A user's choice of 3D pie is kept; any other type, such as the diffing chart left by
		// Difference mode, reverts to a flat pie.
		if (ChartTypes.PIE_CHART != currentChartType && ChartTypes.PIE_CHART_3D != currentChartType) {
			getChartConfiguration().setChartType(ChartTypes.PIE_CHART);
		}

		TableConfiguration<TDMT> tableConfig = getTableConfiguration();
		VirtualRendererInterface<TDMT> tableComponent = getRenderer();
		int sortColumn = tableConfig.getColumnIndexToSort();

		List<TDMT> items;
		items = tableComponent.getSelectedItems();

		// Unlike Difference mode, this reads the data model without passing the display mode.
		if (tableComponent.getSelectionCount() < 2) {
			// take all the items in data model
			items = getDataProvider().getDataModel().getData();
		}

		// check max number of items required to be displayed
		if (items.size() > getChartMaxItemCount()) {
			items = new ArrayList<TDMT>(items.subList(0, getChartMaxItemCount()));
		}

		List<GenericSeries> chartSeries = new ArrayList<GenericSeries>(items.size());
		for (TDMT record : items) {
			Object assumedName = getNameForRecord(record);
			Object value = tableConfig.getValueForColumn(record, sortColumn);
			double val = 0;
			// Non-numeric cell values, such as text, are plotted as 0.
			if (value instanceof Number) {
				val = ((Number) value).doubleValue();
			}

			GenericSeries series = new GenericSeries();
			series.setTitle(assumedName.toString());
			series.setId(getUUIDForRecord(record));
			series.setColor(getColorForRecord(record));

			List<GenericRecord> recordList = new ArrayList<GenericRecord>(1);
			GenericRecord gRecord = new GenericRecord();
			// No X value is set here, unlike Difference mode.
			gRecord.setY(val);
			recordList.add(gRecord);

			series.setRecords(recordList);
			chartSeries.add(series);
		}

		dataset = new GenericChartDataset(chartSeries, getChartConfiguration());
		return dataset;
	}

	protected SelectionAware getSelectionAware() {
		if (selectionAware == null) {
			selectionAware = new ChartSelectionAware();
		}
		return selectionAware;
	}

	@Override
	public void dispose() {
		// The chart is disposed before the base viewer, and the configuration listener is removed
		// last.
		if (chart != null) {
			chart.dispose();
		}
		super.dispose();
		getPortletConfig().getChartConfiguration().removeStatefulObjectChangeListener(chartConfigChangeListener);
	}

	@Override
	public void applyTheme(AbstractTheme theme) {
		super.applyTheme(theme);
		if (chart != null) {
			// The theme is applied to the chart and all its children.
			theme.applyToRecursively(chart);
		}
		if (chartDisplayModeManager != null) {
			chartDisplayModeManager.applyTheme(theme);
		}
	}
}
