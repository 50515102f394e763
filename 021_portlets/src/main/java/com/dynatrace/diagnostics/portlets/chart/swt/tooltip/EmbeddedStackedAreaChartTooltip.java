/*
 * Builds hover tooltips for pie and 3D pie charts, using the first entity under the pointer when
 * it is a pie section. The tooltip lists name, source, the section value with its share of the
 * total over all keys, aggregation and color. For timeframes other than Last10Sec and LastValue it
 * adds a stacked area chart of the series, unless the dataset is a GenericChartDataset. mouseMove
 * tracks the hovered entity in chartEntity: a new section rebuilds the tooltip, while staying on
 * one only repositions it.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.tooltip;

import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.SourceKey;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericChartDataset;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Last10Sec;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LastValue;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartOrientation;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.PieSectionEntity;

/**
 * Renders a tooltipComponent for pie charts
 */

public class EmbeddedStackedAreaChartTooltip extends AbstractChartTooltip {

	private static final Logger log = Logger.getLogger(EmbeddedStackedAreaChartTooltip.class.getName());

	private static final int DELAY = 500;
	private Object chartEntity;

	public EmbeddedStackedAreaChartTooltip() {
		setDelay(DELAY);
	}

	@Override
	protected boolean createTooltip(Composite main, List<ChartEntity> entities) {
		if (entities.isEmpty()) {
			return false;
		}

		SummaryDetailsProvider<?> summaryComponent = getSummaryComponent();
		ChartEntity entity = entities.get(0);

		ChartSeriesDataset dataset = null;
		SourceKey key = null;
		// Only pie sections supply a dataset and a SourceKey section key. Any other entity leaves
		// both null, and no tooltip is built.
		if (entity instanceof PieSectionEntity) {
			PieSectionEntity pEntity = (PieSectionEntity) entity;
			dataset = (ChartSeriesDataset) pEntity.getDataset();
			key = (SourceKey) pEntity.getSectionKey();
		}

		if (dataset == null || dataset.getKeys().isEmpty() || key == null) {
			return false;
		}

		try {
			Composite table = summaryComponent.createTable(main, 2);
			TooltipPartFactory.addNameRow(table, key, summaryComponent);
			TooltipPartFactory.addSourceRow(table, key, summaryComponent);

			// add value row
			summaryComponent.createTableRowHeaderCell(table, "Value");

			// The total adds the value at every index below the key count and skips null values.
			int size = dataset.getKeys().size();
			double sum = 0;
			double value = dataset.getValue(key).doubleValue();
			for (int i = 0; i < size; i++) {
				Number val = dataset.getValue(i);
				if (val != null) {

					sum += val.doubleValue();
				}
			}

			String valStr = "-";
			// The share is value divided by sum, so a value of 25 out of 100 gives 0.25, shown as
			// a percentage after the formatted value. A zero or negative value or sum shows "-".
			// So does a share above 1, such as a value of 30 next to another key at -10, which
			// gives 1.5.
			if (value > 0 && sum > 0) {
				double relative = 1 / (sum / value);
				if (relative <= 1) {

					StringBuilder sb = new StringBuilder(dataset.formatValue(key, value));
					sb.append(" ");
					sb.append("(");
					sb.append(ClientConstants.FORMAT_INTERNAL_PERCENTAGE_WITHOUT_WHITESPACES.format(relative));
					sb.append(")");

					valStr = sb.toString();
				}
			}
			summaryComponent.createTableDataCell(table, valStr);

			TooltipPartFactory.addAggregationRow(table, key, summaryComponent);
			TooltipPartFactory.addColorRow(table, key, summaryComponent);

			LocationIndependentTimeframe.TimeframeType timeframeType = dataset.getTimeframe().getTimeframeType();
			boolean addChart = (Last10Sec.getInstance().getTimeframeType() != timeframeType
					&& LastValue.getInstance().getTimeframeType() != timeframeType) && !(dataset instanceof GenericChartDataset);
			if (addChart) {
				ChartConfiguration chartConfiguration = new ChartConfiguration();
				// The configuration is copied through saveState and restoreState, so the type and
				// display changes below go to a new ChartConfiguration, not to
				// dataset.getConfig().
				chartConfiguration.restoreState(dataset.getConfig().saveState());
				chartConfiguration.setChartType(ChartTypes.STACKED_AREA_CHART);

				chartConfiguration.setShowLegend(false);
				chartConfiguration.setShowTitle(false);
				chartConfiguration.setShowXAxis(true);
				chartConfiguration.setShowYAxis(true);
				chartConfiguration.setShowYAxisTitle(true);
				chartConfiguration.setShowTooltips(false);
				chartConfiguration.setSplitCharts(false);
				chartConfiguration.setZoomable(false);
				chartConfiguration.setOrientation(ChartOrientation.Horizontal);

				// The stacked area chart gets a new dataset built from the same double series,
				// timeframe and server timestamp, combined with the altered configuration.
				ChartSeriesDataset copy = new ChartSeriesDataset(dataset.getDoubleChartSeries(), chartConfiguration,
						dataset.getTimeframe(), dataset.getServerTimeStamp());

				TooltipPartFactory.addChart(main, copy);
			}

		} catch (Exception e) {
			// Any exception while building parts is logged at WARNING, and false drops the
			// tooltip.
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
		// Movement is ignored while a SummaryTooltip holds global focus.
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
			// A new entity replaces chartEntity and triggers show. For the same entity, a hidden
			// tooltip is shown again and then moved to the pointer.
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
		return Arrays.asList(ChartTypes.PIE_CHART, ChartTypes.PIE_CHART_3D);
	}

}
