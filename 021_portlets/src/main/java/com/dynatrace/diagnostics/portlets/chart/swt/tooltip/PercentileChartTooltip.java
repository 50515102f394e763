/*
 * Builds hover tooltips for percentile charts, where each item's x value is a percentile.
 * createTooltip keeps one item per series under the pointer. For each item it shows name, source,
 * the percentile as an integer and the item's value, plus a color row when several series are
 * listed. mouseMove remembers the last entity and the last value, so the tooltip is rebuilt only
 * when the hovered value changes or the pointer reaches a different entity.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.tooltip;

import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.SourceKey;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;

public class PercentileChartTooltip extends AbstractChartTooltip {

	/**
	 * Value shown most recently. It is reset to null whenever the hovered entity changes or
	 * disappears, so the next value is shown again.
	 */
	private Number lastValue;
	private ChartEntity lastEntity;

	@Override
	protected boolean createTooltip(Composite main, List<ChartEntity> entities) {
		List<XYItemEntity> filtered = filter(entities);

		if (filtered.isEmpty()) {
			return false;
		}

		SummaryDetailsProvider<?> summaryComponent = getSummaryComponent();
		Composite table = summaryComponent.createTable(main, 2);

		int cnt = filtered.size();
		for (XYItemEntity xyItemEntity : filtered) {
			int seriesIndex = xyItemEntity.getSeriesIndex();
			int itemIndex = xyItemEntity.getItem();
			// Values are read from the chart's own dataset by series and item index, not from the
			// entity's dataset.
			ChartSeriesDataset dataset = getChart().getDataset();
			Number percentile = dataset.getX(seriesIndex, itemIndex);
			List<ChartSourceConfiguration> chartSourceConfigurations = dataset.getConfig().getChartSourceConfigurations().getOrderedByPosition();
			// A series whose index has no configured source position is skipped, but cnt still
			// counts it.
			if (chartSourceConfigurations.size() <= seriesIndex) {
				continue;
			}

			SourceKey key = dataset.getSourceKey(seriesIndex);
			// Spacers and the color row appear only when more than one series is listed.
			if (cnt > 1) {
				TooltipPartFactory.createSpace(table, 2);
			}

			TooltipPartFactory.addNameRow(table, key, summaryComponent);
			TooltipPartFactory.addSourceRow(table, key, summaryComponent);
			summaryComponent.createTableRowHeaderCell(table, "Percentile");
			// intValue truncates, so a percentile of 95.7 shows as 95.
			summaryComponent.createTableDataCell(table, ClientConstants.FORMAT_INTERNAL_INTEGER.format(percentile.intValue()));
			TooltipPartFactory.addSingleValueRow(table, dataset, seriesIndex, itemIndex, summaryComponent);

			if (cnt > 1) {
				TooltipPartFactory.addColorRow(table, key, summaryComponent);
			}
		}
		return true;
	}

	private List<XYItemEntity> filter(List<ChartEntity> entityList) {
		Set<Integer> idx = new HashSet<Integer>();
		List<XYItemEntity> filtered = new ArrayList<XYItemEntity>();

		for (ChartEntity chartEntity : entityList) {
			if (chartEntity instanceof XYItemEntity) {
				XYItemEntity xyEntity = (XYItemEntity) chartEntity;
				int seriesIndex = xyEntity.getSeriesIndex();
				// HashSet.add returns false for a repeated series, so only the first entity of
				// each series is kept. Entities for series 0, 0 and 1 keep two entries.
				if (idx.add(seriesIndex)) {
					filtered.add(xyEntity);
				}
			}
		}
		return filtered;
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
		ChartEntity chartEntity = chartMouseEvent.getEntity();
		if (chartEntity == null) {
			lastValue = null;
			hide();
			return;
		}

		if (!chartEntity.equals(lastEntity)) {
			hide();
			lastValue = null;
		}

		if (chartEntity instanceof XYItemEntity) {
			XYItemEntity xyItemEntity = (XYItemEntity) chartEntity;
			int seriesIndex = xyItemEntity.getSeriesIndex();
			int itemIndex = xyItemEntity.getItem();
			Number y = getChart().getDataset().getValue(seriesIndex, itemIndex);
			// An equal y on consecutive moves does not rebuild the tooltip, and a null y shows
			// nothing.
			if (y != null && !y.equals(lastValue)) {
				lastValue = y;
				show(chartMouseEvent, chartMouseEvent.getTrigger().getX(), chartMouseEvent.getTrigger().getY());
			}
		}

		// lastEntity is updated for every non-null entity, including ones that are not XY items.
		lastEntity = chartEntity;
	}

	@Override
	public List<ChartType> getSupportedChartTypes() {
		return Arrays.asList(ChartTypes.PERCENTILE_CHART);
	}
}
