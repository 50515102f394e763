/*
 * Builds the detail tooltip for a cell of the dynamic measure matrix: a two-column text table with
 * measure, source and value, followed for agent and agent-group rows by aggregation, a chart and
 * threshold information. Both details entry points funnel into the Object-typed
 * createTooltipContent, which checks that the column group holds exactly one data column and that
 * the record is a matrix row. The column key for that column selects the series and chart source
 * configuration from the row. The data provider supplies the table configuration, the selection,
 * the timeframe and the server time stamp that feed a ChartSeriesDataset.
 */
package com.dynatrace.diagnostics.portlets.chart.matrix;

import com.dynatrace.diagnostics.portlets.chart.ChartDataModel;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.DynamicMeasureMatrixRow;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.DynamicMeasureMatrixTableConfig;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKey;
import com.dynatrace.diagnostics.portlets.chart.swt.tooltip.TooltipPartFactory;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LastValue;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.Scales;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartOrientation;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.LegendPosition;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;

public class DynamicMeasureMatrixTooltip  extends SummaryDetailsProvider<DynamicMeasureMatrixRow> {

	/**
	 * Supplies the table configuration, the current selection, the timeframe and the data model
	 * for every tooltip this instance builds.
	 */
	private DynamicMeasureMatrixPortletDataProvider dataProvider;
	/**
	 * Cached from the data provider at construction; the methods below use this field, not the
	 * table configuration passed to the overridden methods.
	 */
	private DynamicMeasureMatrixTableConfig tableConfig;

	public DynamicMeasureMatrixTooltip(DynamicMeasureMatrixPortletDataProvider dataProvider) {
		this.dataProvider = dataProvider;
		this.tableConfig = dataProvider.getTableConfig();
	}

	@Override
	public boolean createDetailsContent(Composite parent, DynamicMeasureMatrixRow record, TableConfiguration<DynamicMeasureMatrixRow> tableConfig) {
		// Widening to Object lets both overloads share one implementation; the passed table
		// configuration is not consulted.
		return createDetailsContent(parent, (Object)record);
	}

	public boolean createDetailsContent(Composite parent, Object record) {
		// The first selected id is mapped to a column index, so with no selection nothing is shown
		// and false is returned.
		UUID first = dataProvider.getSelectionAware().getSelectedFirst();
		if (first != null) {
			// A negative index means the id has no column; the count check below keeps getColumnAt
			// from being called with an index past the end.
			int idx = tableConfig.getIndexForParentConfiguratonId(first);
			if (idx >= 0) {
				if (tableConfig.getColumnCount() > idx) {
					TableColumnComponent column = tableConfig.getColumnAt(idx);
					List<TableColumnGroup> columnGroups = tableConfig.getColumnGroups();
					// The first group containing the column is used; if no group contains it the
					// loop ends and false is returned.
					for (TableColumnGroup tableColumnGroup : columnGroups) {
						if (tableColumnGroup.contains(column)) {
							return createTooltipContent(parent, record, tableColumnGroup);
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean createTooltipContent(Composite parent,
			DynamicMeasureMatrixRow record,
			TableConfiguration<DynamicMeasureMatrixRow> tableConfig, TableColumnGroup columnGroup) {
		return createTooltipContent(parent, (Object)record, columnGroup);
	}

	public boolean createTooltipContent(Composite parent,
			Object recordObj,
			TableColumnGroup columnGroup) {
		List<TableColumnComponent> columns = columnGroup.getColumns();
		// Only groups made of exactly one column are handled, because a single column index drives
		// the value, key and data lookups below.
		if (columns.size() != 1) {
			return false;
		}
		final TableColumnComponent column = columns.get(0);
		int col = column.getIndex();
		// Indexes of zero or below are rejected, so column 0 never gets this tooltip.
		if (col <= 0) {
			return false;
		}

		if (!(recordObj instanceof DynamicMeasureMatrixRow)) {
			return false;
		}
		final DynamicMeasureMatrixRow row = (DynamicMeasureMatrixRow)recordObj;

		// Two columns per line: a header cell followed by its data cell, for Measure, Source,
		// Value and later Aggregation.
		Composite table = createTable(parent, 2);
		createHeadline(table, "Dynamic Measure Details", 2);

		createTableRowHeaderCell(table, "Measure");
		createTableDataCell(table, column.getHeaderText());

		createTableRowHeaderCell(table, "Source");
		createTableDataCell(table, row.getName());

		createTableRowHeaderCell(table, "Value");
		// The untyped formatter takes the record as Object, so no cast is needed to get the cell's
		// display text.
		final String valueText = tableConfig.getFormattedValueForColumnUntyped(recordObj, col);
		createTableDataCell(table, valueText);

		ColumnKey key = tableConfig.getColumnKeyForIndex(col);
		// Without a column key only the text part is shown, and the tooltip still counts as
		// created.
		if (key == null) {
			return true;
		}

		if (!row.hasData(key)) {
			return false;
		}

		LocationIndependentTimeframe timeframe = dataProvider.getTimeframe();

		// Charts are suppressed for the last-10-seconds timeframe (compared with equals) and for
		// the LastValue singleton (compared by identity).
		boolean showChart = !Timeframes.LAST_10_SEC.equals(timeframe) && LastValue.getInstance() != timeframe;
		
		// An agent-group row reaches this branch only when charts are allowed; otherwise it falls
		// through to the agent check and, unless it is also an agent row, keeps just the text
		// table.
		if (showChart && row.isAgentGroupType()) {
			ChartConfiguration chartConfiguration = new ChartConfiguration();
			chartConfiguration.setShowLegend(false);
			chartConfiguration.setShowTitle(false);
			chartConfiguration.setShowXAxis(true);
			chartConfiguration.setShowYAxis(true);
			chartConfiguration.setShowYAxisTitle(true);
			chartConfiguration.setShowTooltips(false);
			chartConfiguration.setSplitCharts(false);
			chartConfiguration.setZoomable(false);
			// The legend sits at the bottom and labels each child series by agent and host but not
			// by measure.
			chartConfiguration.setShowLegend(true);
			chartConfiguration.setLegendPosition(LegendPosition.Bottom);
			chartConfiguration.setOrientation(ChartOrientation.Horizontal);
			chartConfiguration.getLegendComposition().setMeasure(false);
			chartConfiguration.getLegendComposition().setAgent(true);
			chartConfiguration.getLegendComposition().setHost(true);

			List<ChartSeries<Double>> chartSeriesList = new ArrayList<ChartSeries<Double>>();
			List<DynamicMeasureMatrixRow> childrenRows = row.getChildrenRows();
			// Stays AVG when no child contributes; otherwise it ends as the aggregation of the
			// last child series added, e.g. children with AVG then MAX report MAX.
			AggregationType aggregationType = AggregationTypes.AVG;
			for (DynamicMeasureMatrixRow dynamicMeasureMatrixRow : childrenRows) {
				ChartSeries<Double> data = dynamicMeasureMatrixRow.getData(key);
				ChartSourceConfiguration sourceConfiguration = dynamicMeasureMatrixRow.getChartSourceConfiguration(key);
				// Children without a series or configuration for this key are skipped rather than
				// breaking the chart.
				if (data == null || sourceConfiguration == null) {
					continue;
				}
				// Each source configuration is switched to a fixed power-0 scale with autoscaling
				// off before it is added to the chart configuration.
				sourceConfiguration.setAutoscale(false);
				sourceConfiguration.setScale(Scales.getScaleForPower(0)); // TODO autoscale?
				chartConfiguration.getChartSourceConfigurations().add(sourceConfiguration);
				// The cast assumes every child's chart source is a MeasureChartSource.
				MeasureChartSource measureSource = (MeasureChartSource)sourceConfiguration.getChartSource();
				aggregationType = measureSource.getAggregationType(); 
				chartSeriesList.add(data);
			}
			ChartType chartType = getAgentGroupChartTypeForAggregation(aggregationType);
			chartConfiguration.setChartType(chartType);
			createTableRowHeaderCell(table, "Aggregation");
			createTableDataCell(table, aggregationType.getName());
			// The server time stamp from the current data model and the timeframe are passed to
			// the dataset together.
			long serverTimeStamp = dataProvider.getDataModel().getData().getServerTimeStamp();
			ChartSeriesDataset dataset = new ChartSeriesDataset(
						chartSeriesList, chartConfiguration, dataProvider.getTimeframe(), serverTimeStamp
				);

			// A separate one-column table holds the chart, at least 500 by 200 and grabbing spare
			// space in both directions.
			Composite chartTable = createTable(parent, 1);

			chartTable.setLayoutData(GridDataFactory.fillDefaults().minSize(500, 200).grab(true, true).create());

			TooltipPartFactory.addChart(chartTable, dataset);
			TooltipPartFactory.createSpace(parent, 2);
			
			// The threshold part is built from the same dataset as the chart.
			TooltipPartFactory.addThresholdPart(parent, this, dataset);
		} else if (row.isAgentType()) {
			ChartSeries<Double> chartSeries = row.getData(key);
			ChartSourceConfiguration sourceConfiguration = row.getChartSourceConfiguration(key);
			// A missing series or configuration leaves only the text table, still reported as
			// created.
			if (chartSeries == null || sourceConfiguration == null) {
				return true;
			}
			sourceConfiguration.setAutoscale(false);
			sourceConfiguration.setScale(Scales.getScaleForPower(0)); // TODO autoscale?
			createTableRowHeaderCell(table, "Aggregation");
			// Here the aggregation comes from the series' own source, whereas the group branch
			// reads it from each configuration's chart source.
			MeasureChartSource source = (MeasureChartSource)chartSeries.getSource();
			AggregationType aggregationType = source.getAggregationType();
			createTableDataCell(table, aggregationType.getName());

			ChartConfiguration chartConfiguration = new ChartConfiguration();
			chartConfiguration.setChartType(ChartTypes.LINE_CHART);
			chartConfiguration.setShowLegend(false);
			chartConfiguration.setShowTitle(false);
			chartConfiguration.setShowXAxis(true);
			chartConfiguration.setShowYAxis(true);
			chartConfiguration.setShowYAxisTitle(true);
			chartConfiguration.setShowTooltips(false);
			chartConfiguration.setSplitCharts(false);
			chartConfiguration.setZoomable(false);
			chartConfiguration.setOrientation(ChartOrientation.Horizontal);
			chartConfiguration.getChartSourceConfigurations().add(sourceConfiguration);
			// A one-element list, since an agent row charts a single series as a line chart.
			List<ChartSeries<Double>> chartSeriesList = Arrays.asList(chartSeries);
			long serverTimeStamp = dataProvider.getDataModel().getData().getServerTimeStamp();
			ChartSeriesDataset dataset = new ChartSeriesDataset(
						chartSeriesList, chartConfiguration, dataProvider.getTimeframe(), serverTimeStamp
				);

			// The dataset is built even when no chart is drawn, because the threshold part below
			// always needs it.
			if (showChart) {
				Composite chartTable = createTable(parent, 1);
				chartTable.setLayoutData(GridDataFactory.fillDefaults().minSize(500, 200).grab(true, true).create());
				TooltipPartFactory.addChart(chartTable, dataset);
			}

			// The row's threshold state for this key drives the severity text shown ahead of the
			// threshold details.
			ThresholdStateAware.ThresholdState thresholdState = row.getThresholdState(key);
			TooltipPartFactory.createSpace(parent, 2);
			TooltipPartFactory.addSeverityString(parent, this, thresholdState);
			TooltipPartFactory.addThresholdPart(parent, this, dataset);
		}
		return true;
	}

	/** Agent groups are always charted as line charts, whatever the aggregation. */
	private ChartType getAgentGroupChartTypeForAggregation(AggregationType aggregationType) {
		return ChartTypes.LINE_CHART;
	}
}
