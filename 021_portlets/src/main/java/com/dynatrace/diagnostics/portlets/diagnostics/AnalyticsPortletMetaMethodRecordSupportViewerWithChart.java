package com.dynatrace.diagnostics.portlets.diagnostics;

import com.dynatrace.diagnostics.core.analytics.AbstractMetaMethodRecord;
import com.dynatrace.diagnostics.core.analytics.Difference;
import com.dynatrace.diagnostics.portlets.chart.AbstractChartAndTableSelectionHandler;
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
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.action.MenuManager;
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
 * Extends the {@link AnalyticsPortletMetaMethodRecordSupportViewer} with a chart, that shows the
 * selected attribute values of the selected rows.
 * 
 * @param <TDMT>
 *            the data model record type. This class supports only {@link AbstractMetaMethodRecord} record types.
 * @param <ADMC>
 *            the analytics data model config to use
 * @param <ADM>
 *            the analytics data model to use
 * @param <APDP>
 *            the analytics portlet data provider to use
 */
public class AnalyticsPortletMetaMethodRecordSupportViewerWithChart<TDMT extends AbstractMetaMethodRecord, ADMC extends AnalyticsDataModelConfig<TDMT>, ADM extends AnalyticsDataModel<TDMT>, APDP extends AnalyticsPortletMetaMethodRecordSupportDataProvider<TDMT, ADMC, ADM>>
		extends AnalyticsPortletMetaMethodRecordSupportViewer<TDMT, ADMC, ADM, APDP> {

	/** Initial sash weights of table and chart: 1:1 */
	private static final int SHOW_CHART[] = { 1, 1 };

	/** SelectionAware that transports chart selection events */
	private SelectionAware selectionAware;

	/** the chart container */
	private ChartContainer chart;

	/** Sashform to separate table and chart portions. */
	private SashForm sashForm;

	/**
	 * Redraws the chart once the chart configuration has finished restoring its state, so restored
	 * settings show at once. The listener is removed from the portlet's chart configuration in
	 * dispose().
	 */
	private StatefulObjectChangeListener chartConfigChangeListener = new StatefulObjectChangeAdapter() {
		@Override
		public void restoreStateFinished(StatefulObjectInterface statefulObject) {
			updateChart();
		}
	};

	/**
	 * Create the analytics portlet viewer.
	 * 
	 * @param portlet
	 *            the portlet that is shown
	 * @param controller
	 *            the controller of the viewer, that implements interface methods, that should depend on the current state.
	 */
	public AnalyticsPortletMetaMethodRecordSupportViewerWithChart(PortletInterface portlet, ViewerControllerInterface controller) {
		super(portlet, controller);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createContent(Composite parent) {

		// The sash has to exist before the table is built. The table becomes its first child (top)
		// and the chart its second, which matches the two entries in SHOW_CHART.
		sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		super.createContent(sashForm);

		ChartConfiguration config = createChartConfiguration();
		// createChartConfiguration() returns the portlet's own chart configuration, the same
		// object dispose() later detaches this listener from.
		config.addStatefulObjectChangeListener(chartConfigChangeListener);

		chart = new ChartContainer(config, sashForm, SWT.NONE);
		chart.setSelectionAware(getSelectionAware());
		chart.setBackground(parent.getBackground());

		// Clicking a column header changes the sort column, which sets both the charted value and
		// the chart title.
		getRenderer().addSelectionListenerToColumns(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateChart();
			}
		});
		getRenderer().addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateChart();
			}
		});

		// Keeps the table and chart selections in step in both directions. Records are matched to
		// chart series through getUUIDForRecord, so series ids must use the same rule.
		AbstractChartAndTableSelectionHandler<TDMT> selectionHandler = new AbstractChartAndTableSelectionHandler<TDMT>(getRenderer(),
				getSelectionAware(), getChartUpdateRunner()) {

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected UUID getUUIDForRecord(TDMT record) {
				return AnalyticsPortletMetaMethodRecordSupportViewerWithChart.this.getUUIDForRecord(record);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected List<TDMT> getData() {
				return getDataProvider().getDataModel().getData();
			}
		};

		getRenderer().addSelectionChangedListener(selectionHandler);
		getSelectionAware().addSelectionListener(selectionHandler);
		// Set last, after both children exist. SashForm.setWeights rejects an array whose length
		// differs from the number of children.
		sashForm.setWeights(SHOW_CHART);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createContextMenu(MenuManager menuManager) {
		super.createContextMenu(menuManager);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createContextMenus(ContextMenuFactory factory) {
		MenuManager chartMenuManager = factory.createContextMenu();
		// The chart gets its own menu, filled with a null context.
		this.fillContextMenu(chartMenuManager, null);
		getChart().setChartContextMenu(chartMenuManager);
	}

	/** @return the current chart configuration, by default its delegates to the chart configuration of the portlet config. */
	protected ChartConfiguration getChartConfiguration() {
		// The cast through Object lets this compile; a portlet config of any other type fails here
		// with ClassCastException.
		return ((AnalyticsPortletConfig<?, ?>) (Object) getPortletConfig()).getChartConfiguration();
	}

	@Override
	protected void dataModelChanged() {
		super.dataModelChanged();
		// Runs after super so the chart reads the already updated model.
		updateChart();
	}

	/**
	 * Creates the chart configuration used fro the analytics chart portion.
	 * 
	 * @return the chart configuration.
	 */
	protected ChartConfiguration createChartConfiguration() {
		final ChartConfiguration config = getChartConfiguration();
		// These settings are written into the shared portlet chart configuration, not into a copy.
		config.setZoomable(false);
		config.setShowTooltips(false);
		return config;
	}

	/**
	 * @return the runner that should be asynchronously executed if there was a change in the table, to recharge the data.
	 */
	protected Runnable getChartUpdateRunner() {
		return new Runnable() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void run() {
				updateChart();
			}

		};
	}

	/** @return the chart container */
	protected ChartContainer getChart() {
		return chart;
	}

	/** @return the maximum number of series that the chart shall display at once. */
	protected int getChartMaxItemCount() {
		return ChartConstants.PIE_CHART_MAX_SERIES_COUNT;
	}

	/**
	 * Creates an UUID for the given record.
	 * 
	 * @param record
	 *            the data model record.
	 * @return the unique ID
	 */
	protected UUID getUUIDForRecord(TDMT record) {
		// A name-based UUID from the first column's text, so the same row keeps the same id across
		// refreshes. Two rows with equal first-column text get the same id. A null first-column
		// value throws NullPointerException.
		Object column = getTableConfiguration().getValueForColumn(record, 0);
		return UUID.nameUUIDFromBytes(column.toString().getBytes());
	}

	/**
	 * @param record
	 *            the data model record.
	 * @return the name identifying the record.
	 */
	protected String getNameForRecord(TDMT record) {
		return getTableConfiguration().getValueForColumn(record, 0).toString();
	}

	/**
	 * @return the color for the given record.
	 */
	protected RgbColor getColorForRecord(TDMT record) {
		return ColorUtils.getColorForApi(getNameForRecord(record));
	}

	/** Updates the chart. */
	protected void updateChart() {
		// Listeners can fire before createContent or after disposal; in that case there is nothing
		// to draw into.
		if (chart == null || chart.isDisposed() || getRenderer().isDisposed()) {
			return;
		}

		APDP dataProvider = getDataProvider();
		final AnalyticsPortletConfig.DisplayMode displayMode = dataProvider.getAnalyticsPortletConfig().getDisplayMode();

		// show the chart headline based on the current column to sort
		TableColumnComponent columnToSort = getTableConfiguration().getColumnToSort();
		// The title follows the sort column; with no sort column the title is hidden.
		if (columnToSort != null) {
			String headerText = columnToSort.getHeaderText();
			getChartConfiguration().setTitle(headerText);
			getChartConfiguration().setShowTitle(true);
		} else {
			getChartConfiguration().setShowTitle(false);
		}

		// create the chart config and update the chart
		GenericChartDataset dataset = null;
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
		// Leaves dataset null, so the chart keeps its previous content.
		default:
			break;
		}

		// this check protects the code against the case model has been changed right now!
		if (dataset != null) {
			getChart().setDataset(dataset);
			getChart().rechart();
		}
	}

	/**
	 * Handles the update for the compare chart.
	 * 
	 * @return the compare chart dataset config
	 */
	private GenericChartDataset handleCompareUpdate() {
		/**
		 * we show the base chart dataset twice, right now: For the base dataset and for the compare dataset
		 */
		return handleBaseUpdate();
	}

	/**
	 * Handles the update for the diff chart.
	 * 
	 * @return the diff chart dataset config
	 */
	private GenericChartDataset handleDiffUpdate() {

		ChartType currentChartType = getChartConfiguration().getChartType();
		// Forced on every update, overwriting any chart type stored in the configuration.
		if (ChartTypes.DIFFING_CHART != currentChartType) {
			getChartConfiguration().setChartType(ChartTypes.DIFFING_CHART);
		}

		final TableConfiguration<TDMT> tableConfig = getTableConfiguration();
		final VirtualRendererInterface<TDMT> tableComponent = getRenderer();
		int sortColumn = tableConfig.getColumnIndexToSort();

		// first get the current record selection
		List<TDMT> records = tableComponent.getSelectedItems();
		AnalyticsPortletConfig.DisplayMode displayMode = getDataProvider().getAnalyticsPortletConfig().getDisplayMode();

		// if fewer than two records are selected show all records
		if (tableComponent.getSelectionCount() < 2) {
			// Uses the model of the current display mode, unlike handleBaseUpdate, which uses the
			// default model.
			records = getDataProvider().getDataModel(displayMode).getData();
		}

		// Keeps only the first getChartMaxItemCount() rows. They are copied because subList is
		// only a view of the model's list.
		if ((records.size() > getChartMaxItemCount())) {
			records = new ArrayList<TDMT>(records.subList(0, getChartMaxItemCount()));
		}

		List<GenericSeries> chartSeries = new ArrayList<GenericSeries>(records.size());
		// Each series gets its own x slot: 0, 1, 2, and so on, in record order.
		long x = 0;
		for (TDMT record : records) {
			Object value = tableConfig.getValueForColumn(record, sortColumn);
			double val = 0;
			// Values that are not a Difference, and NaN percentages, are charted as 0.
			if (value instanceof Difference) {
				val = ((Difference) value).getPercentage();
				if (Double.isNaN(val))
					val = 0;
			}

			GenericSeries series = new GenericSeries();
			series.setTitle(getNameForRecord(record));
			series.setId(getUUIDForRecord(record));
			series.setColor(getColorForRecord(record));
			series.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_PERCENT);
			List<GenericRecord> recordList = new ArrayList<GenericRecord>(1);
			GenericRecord gRecord = new GenericRecord();
			gRecord.setY(val);
			gRecord.setX(x++);
			recordList.add(gRecord);
			series.setRecords(recordList);
			chartSeries.add(series);
		}

		return new GenericChartDataset(chartSeries, getChartConfiguration());
	}

	/**
	 * Handles the update for the pie chart.
	 * 
	 * @return the pie chart dataset config
	 */
	private GenericChartDataset handleBaseUpdate() {

		// only set chart type, if we not do have a pie chart, yet
		ChartType currentChartType = getChartConfiguration().getChartType();
		// A user-chosen 3D pie is kept; every other type is reset to the plain pie.
		if (ChartTypes.PIE_CHART != currentChartType && ChartTypes.PIE_CHART_3D != currentChartType) {
			getChartConfiguration().setChartType(ChartTypes.PIE_CHART);
		}

		final TableConfiguration<TDMT> tableConfig = getTableConfiguration();
		final VirtualRendererInterface<TDMT> tableComponent = getRenderer();
		int sortColumn = tableConfig.getColumnIndexToSort();

		// first get the current record selection
		List<TDMT> records = tableComponent.getSelectedItems();

		// if fewer than two records are selected show all records
		if (tableComponent.getSelectionCount() < 2) {
			records = getDataProvider().getDataModel().getData();
		}

		if ((records.size() > getChartMaxItemCount())) {
			records = new ArrayList<TDMT>(records.subList(0, getChartMaxItemCount()));
		}

		// create chart data
		List<GenericSeries> chartSeries = new ArrayList<GenericSeries>(records.size());
		for (TDMT record : records) {
			Object value = tableConfig.getValueForColumn(record, sortColumn);
			double val = 0;
			// Non-numeric cells become zero-sized slices but still appear as series.
			if (value instanceof Number) {
				val = ((Number) value).doubleValue();
			}

			GenericSeries series = new GenericSeries();
			series.setTitle(getNameForRecord(record));
			series.setId(getUUIDForRecord(record));
			series.setColor(getColorForRecord(record));
			List<GenericRecord> recordList = new ArrayList<GenericRecord>(1);
			GenericRecord gRecord = new GenericRecord();
			gRecord.setY(val);
			recordList.add(gRecord);
			series.setRecords(recordList);
			chartSeries.add(series);
		}

		return new GenericChartDataset(chartSeries, getChartConfiguration());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getCustomizePageNames() {

		ArrayList<String> pages = new ArrayList<String>(Arrays.asList(super.getCustomizePageNames()));

		// This page name must match the check in createCustomizeControls.
		pages.add("Chart");

		return pages.toArray(new String[0]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Composite createCustomizeControls(String pageName, Composite parent, AnalyticsPortletConfig<TDMT, ADMC> configuration,
			ContextHelpAreaComponent contextHelp) {

		if (pageName.equals("Chart")) {
			Composite main = new Composite(parent, SWT.NONE);
			main.setLayout(GridLayoutFactory.fillDefaults().create());
			main.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

			ChartTypeSettingsComponent chartTypeComponent = new ChartTypeSettingsComponent(configuration.getChartConfiguration());
			// Only pie types are offered, matching what handleBaseUpdate allows to stay set.
			chartTypeComponent.setSupportedChartTypes(Arrays.asList(new ChartType[] { ChartTypes.PIE_CHART, ChartTypes.PIE_CHART_3D }));
			chartTypeComponent.setShowOrientationGroup(false);
			chartTypeComponent.createControl(main);

			LegendSettingsComponent legendComponent = new LegendSettingsComponent(configuration.getChartConfiguration());
			legendComponent.setShowNameLegendCompositionGroup(false);
			legendComponent.createControl(main);

			return main;
		}

		return super.createCustomizeControls(pageName, parent, configuration, contextHelp);
	}

	/**
	 * @return the selection aware object, we use SelectionAware to associate the table and the chart nicely.
	 */
	protected SelectionAware getSelectionAware() {

		// Created lazily on first use. The chart and the selection handler must share this one
		// instance for selections to pass between them.
		if (selectionAware == null) {
			selectionAware = new ChartSelectionAware();
		}
		return selectionAware;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// The chart is disposed before the superclass tears down the rest.
		if (chart != null) {
			chart.dispose();
		}
		super.dispose();
		((AnalyticsPortletConfig<?, ?>) (Object) getPortletConfig()).getChartConfiguration()
				.removeStatefulObjectChangeListener(chartConfigChangeListener);
	}

	@Override
	public void applyTheme(AbstractTheme theme) {
		super.applyTheme(theme);
		// applyTheme may run before createContent has created these widgets.
		if (chart != null) {
			theme.applyToRecursively(chart);
		}
		if (sashForm != null) {
			theme.applyToRecursively(sashForm);
		}
	}

}
