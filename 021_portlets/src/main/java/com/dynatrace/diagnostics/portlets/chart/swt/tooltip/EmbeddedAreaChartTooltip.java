/*
 * Builds hover tooltips for traffic-light and meter charts from the first entity under the
 * pointer. When the dataset has several series, each series gets one Name/Source/Value/Threshold
 * row. With one series it shows name, source, value and aggregation rows, may add a small area or
 * line chart of the series over time, and ends with a threshold section. mouseMove keeps the last
 * hovered entity in chartEntity: moving within one entity only repositions the tooltip, while
 * entering a different entity rebuilds it.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.tooltip;

import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware;
import com.dynatrace.diagnostics.portlets.chart.core.TrafficLightEntity;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.SourceKey;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Last10Sec;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LastValue;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartOrientation;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;

import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;

/**
 * Renders a tooltipComponent for traffic light charts and meter charts
 */

public class EmbeddedAreaChartTooltip extends AbstractChartTooltip {

	private static final Logger log = Logger.getLogger(EmbeddedAreaChartTooltip.class.getName());

	private static final int DELAY = 500;
	/**
	 * Entity hovered last, or null once the pointer is over no entity. mouseMove compares it with
	 * equals.
	 */
	private Object chartEntity;

	public EmbeddedAreaChartTooltip() {
		setDelay(DELAY);
	}

	@Override
	protected boolean createTooltip(Composite main, List<ChartEntity> entities) {
		if (entities.isEmpty()) {
			return false;
		}

		SummaryDetailsProvider<?> summaryComponent = getSummaryComponent();
		// Only the first entity is used. Traffic-light entities and category items each carry the
		// dataset; any other entity kind leaves it null, and no tooltip is built.
		ChartEntity entity = entities.get(0);

		ChartSeriesDataset dataset = null;
		if (entity instanceof TrafficLightEntity) {
			TrafficLightEntity tlEntity = (TrafficLightEntity) entity;
			dataset = tlEntity.getDataset();
		} else if (entity instanceof CategoryItemEntity) {
			CategoryItemEntity cEntity = (CategoryItemEntity) entity;
			dataset = (ChartSeriesDataset) cEntity.getDataset();
		}

		if (dataset == null || dataset.getKeys().isEmpty()) {
			return false;
		}

		try {
			int size = dataset.getChartSeries().size();

			// The layout depends on the number of chart series. Two series give a four-column
			// table with two data rows, while one or zero series take the single-source layout
			// below.
			if (size > 1) {
				Composite table = summaryComponent.createTable(main, 4);
				summaryComponent.createTableSubHeaderCell(table, "Name");
				summaryComponent.createTableSubHeaderCell(table, "Source");
				summaryComponent.createTableSubHeaderCell(table, "Value");
				summaryComponent.createTableSubHeaderCell(table, "Threshold");

				for (int i = 0; i < size; i++) {

					if (i > 0) {
						// Spacers go into main, not into table, and are added before every series
						// after the first.
						TooltipPartFactory.createSpace(main, 2);
					}

					SourceKey sourceKey = dataset.getSourceKey(i);
					String name = sourceKey.getName();
					String agentInfo = sourceKey.getAgentInfo();
					ThresholdStateAware.ThresholdState thresholdState = dataset.getThresholdState(i);
					double value = dataset.getValue(sourceKey).doubleValue();
					String formattedValue = dataset.formatValue(sourceKey, value);

					summaryComponent.createTableDataCell(table, name);
					summaryComponent.createTableDataCell(table, agentInfo);
					summaryComponent.createTableDataCellWithAlign(table, formattedValue,
							TableColumnComponent.ColumnAlign.Right);
					summaryComponent.createTableDataCell(table, thresholdState.toString());
				}
			} else {
				SourceKey sourceKey = dataset.getSourceKey(0);
				// Without a source key at index 0, no table is built and false is returned.
				if (sourceKey == null) {
					return false;
				}

				Composite table = summaryComponent.createTable(main, 2);
				TooltipPartFactory.addNameRow(table, sourceKey, summaryComponent);
				TooltipPartFactory.addSourceRow(table, sourceKey, summaryComponent);
				TooltipPartFactory.addValueRow(table, dataset, sourceKey, summaryComponent);
				TooltipPartFactory.addAggregationRow(table, sourceKey, summaryComponent);

				LocationIndependentTimeframe.TimeframeType timeframeType = dataset.getTimeframe().getTimeframeType();
				// The mini chart is left out when the timeframe type matches Last10Sec or
				// LastValue.
				boolean addChart = Last10Sec.getInstance().getTimeframeType() != timeframeType
						&& LastValue.getInstance().getTimeframeType() != timeframeType;
				if (addChart) {
					TooltipPartFactory.createSpace(main, 2);
					ChartType type = ChartTypes.AREA_CHART;

					@SuppressWarnings("rawtypes")
					ChartSeries chartSeries = dataset.getChartSeries().get(0);
					// A series with fewer than two records, for example a single point, is drawn
					// as a line chart instead of an area chart. A null series keeps the area type.
					if (chartSeries != null && chartSeries.getRecords().getAll().size() < 2) {
						type = ChartTypes.LINE_CHART;
					}

					// All tooltip settings are applied to the clone: legend, title, tooltips,
					// splitting and zoom are turned off, and both axes and the y-axis title are
					// shown.
					ChartConfiguration chartConfiguration = dataset.getConfig().clone();
					chartConfiguration.setChartType(type);
					chartConfiguration.setShowLegend(false);
					chartConfiguration.setShowTitle(false);
					chartConfiguration.setShowXAxis(true);
					chartConfiguration.setShowYAxis(true);
					chartConfiguration.setShowYAxisTitle(true);
					chartConfiguration.setShowTooltips(false);
					chartConfiguration.setSplitCharts(false);
					chartConfiguration.setZoomable(false);
					chartConfiguration.setOrientation(ChartOrientation.Horizontal);

					// The embedded chart gets a new dataset built from the same double series,
					// timeframe and server timestamp, combined with the altered configuration.
					ChartSeriesDataset copy = new ChartSeriesDataset(dataset.getDoubleChartSeries(),
							chartConfiguration, dataset.getTimeframe(), dataset.getServerTimeStamp());

					TooltipPartFactory.addChart(main, copy);
				}

				TooltipPartFactory.createSpace(main, 2);
				TooltipPartFactory.addThresholdPart(main, summaryComponent, dataset);

			}
		} catch (Exception e) {
			// Any exception while building parts is logged at WARNING, and the tooltip is dropped
			// by returning false.
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, e.toString(), e);
			}
			return false;
		}

		return true;
	}

	@Override
	public void mouseEnter(ChartMouseEvent chartMouseEvent) {
		show(chartMouseEvent, chartMouseEvent.getTrigger().getX(), chartMouseEvent.getTrigger().getY());
	}

	@Override
	public void mouseExit(ChartMouseEvent chartMouseEvent) {
		hide();
	}

	@Override
	public void mouseMove(ChartMouseEvent chartMouseEvent) {
		// While a SummaryTooltip holds global focus, pointer movement is ignored and the current
		// tooltip stays in place.
		if (SummaryTooltip.isGlobalFocus()) {
			return;
		}

		MouseEvent trigger = chartMouseEvent.getTrigger();
		int triggerX = trigger.getX();
		int triggerY = trigger.getY();

		ChartEntity entity = chartMouseEvent.getEntity();
		if (entity == null) {
			hide();
			chartEntity = null;
		} else {
			// A new entity replaces chartEntity and triggers show. For the same entity, the
			// tooltip is shown again only if it was hidden, and is then moved to the pointer.
			if (chartEntity == null || !entity.equals(chartEntity)) {
				chartEntity = entity;
				show(chartMouseEvent, triggerX, triggerY);
			} else {
				if (entity.equals(chartEntity)) {
					if (!getSummaryTooltip().isVisible()) {
						show(chartMouseEvent, triggerX, triggerY);
					}
					moveTooltip(triggerX, triggerY);
				}
			}
		}
	}

	@Override
	public List<ChartType> getSupportedChartTypes() {
		return Arrays.asList(ChartTypes.TRAFFIC_LIGHT_CHART, ChartTypes.METER_CHART);
	}

}
