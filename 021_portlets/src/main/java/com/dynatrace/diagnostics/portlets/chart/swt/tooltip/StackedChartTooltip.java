/*
 * Shows a hover tooltip for line charts that lists the name, source, value, a sum when there are
 * several series, and the timestamp of one data point, with each row added by TooltipPartFactory.
 * mouseMove shares lastEntity and lastValue across calls. The first move onto a new entity only
 * hides the tooltip. A later move over the same entity shows it once a non-null formatted value
 * differs from the last one shown.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.tooltip;

import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.SourceKey;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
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

public class StackedChartTooltip extends AbstractChartTooltip {
	
	private static final int DELAY = 500;
	private String lastValue;
	private ChartEntity lastEntity;

	public StackedChartTooltip() {
		super.setDelay(DELAY); // configure Creation delay in superclass
	}

	@Override
	protected boolean createTooltip(Composite main, List<ChartEntity> entities) {
		List<ChartEntity> entityList = new ArrayList<ChartEntity>(entities);
		List<XYItemEntity> filtered = filter(entityList);
		if (filtered.isEmpty()) {
			return false;
		}
	
		SummaryDetailsProvider<?> summaryComponent = getSummaryComponent();
		Composite table = summaryComponent.createTable(main, 2);		
		
		ChartSeriesDataset dataset = getChart().getDataset();
		
		if (!filtered.isEmpty()) {
			// Only the first entry in filter order is shown; for entities of series 2, 0, 2 the
			// filter yields [2, 0] and series 2 is displayed.
			XYItemEntity xyItemEntity = filtered.get(0);

			int seriesIndex = xyItemEntity.getSeriesIndex();
			int itemIndex = xyItemEntity.getItem();

			//name
			SourceKey key = dataset.getSourceKey(seriesIndex);
			TooltipPartFactory.addNameRow(table, key, summaryComponent);
			//source
			TooltipPartFactory.addSourceRow(table, key, summaryComponent);
			// value
			TooltipPartFactory.addSingleValueRow(table, dataset, seriesIndex, itemIndex, summaryComponent);
			// stacked sum
			if(dataset.getSeriesCount() > 1){
				// The sum row appears only when the dataset has more than one series.
				TooltipPartFactory.addSumValueRow(table, dataset, seriesIndex, itemIndex, summaryComponent);
			}
			// time
			TooltipPartFactory.addTimestampRow(table, dataset, seriesIndex, itemIndex, summaryComponent);
			return true;
		}else {
			return false;
		}
	}

	// only take the first entry of each series
	private List<XYItemEntity> filter(List<ChartEntity> entityList) {
		Set<Integer> idx = new HashSet<Integer>();
		List<XYItemEntity> filtered = new ArrayList<XYItemEntity>();
		for (ChartEntity chartEntity : entityList) {
			if (chartEntity instanceof XYItemEntity) {
				XYItemEntity xyEntity = (XYItemEntity)chartEntity;
				int seriesIndex = xyEntity.getSeriesIndex();
				// Set.add returns false for a series index already seen, so later entities of that
				// series are dropped; entities that are not XYItemEntity are skipped entirely.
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
		// Returning here leaves lastEntity unchanged, but lastValue is now null, so moving back
		// onto that entity passes the value check and shows the tooltip again.
		if (chartEntity == null) {
			lastValue = null;
			hide();
			return;
		}
		if (!chartEntity.equals(lastEntity)) {
			hide();
			lastValue = null;
		}
		else if (chartEntity instanceof XYItemEntity) {
			XYItemEntity xyItemEntity = (XYItemEntity)chartEntity;
			int seriesIndex = xyItemEntity.getSeriesIndex();
			int itemIndex = xyItemEntity.getItem();

			String y = getChart().getDataset().getFormattedValue(seriesIndex, itemIndex);
			// A null formatted value never triggers show, and an unchanged value avoids rebuilding
			// the tooltip on every pixel of movement.
			if (y != null && !y.equals(lastValue)) {
				lastValue = y;
				show(chartMouseEvent, chartMouseEvent.getTrigger().getX(), chartMouseEvent.getTrigger().getY());
			}
		}
		// This is reached after both branches, so the entity just hidden becomes the reference for
		// the next move.
		lastEntity = chartEntity;
	}

	@Override
	public List<ChartType> getSupportedChartTypes() {
		return Arrays.asList(new ChartType[] {
				ChartTypes.LINE_CHART,
		});
	}
}
