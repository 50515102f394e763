/*
 * Builds the hover tooltip for diffing charts. createTooltip keeps only the category-item entities
 * under the pointer and writes a two-column Name/Value table for each one, showing each value
 * scaled by 100 as a percentage. The mouse handlers drive the inherited show and hide. mouseMove
 * uses lastEntity, so a tooltip is shown only while consecutive move events land on the same
 * category item.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.tooltip;

import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.SourceKey;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;

public class DiffingChartTooltip extends AbstractChartTooltip {

	private static final Logger log = Logger.getLogger(DiffingChartTooltip.class.getName());

	private ChartEntity lastEntity;

	@Override
	protected boolean createTooltip(Composite main, List<ChartEntity> entities) {
		List<ChartEntity> entityList = new ArrayList<ChartEntity>(entities);
		List<CategoryItemEntity> filtered = filter(entityList);

		// With no category items under the pointer, no content is built and false is returned.
		if (filtered.isEmpty()) {
			return false;
		}

		// Any failure while building rows is logged and turns into false. This includes a dataset
		// that is not a ChartSeriesDataset or a column key that is not a SourceKey.
		try {
			SummaryDetailsProvider<?> summaryComponent = getSummaryComponent();
			Composite table = summaryComponent.createTable(main, 2);
			for (CategoryItemEntity catEntity : filtered) {
				ChartSeriesDataset csDataset = (ChartSeriesDataset) catEntity.getDataset();
				SourceKey key = (SourceKey) catEntity.getColumnKey();
				summaryComponent.createTableRowHeaderCell(table, "Name");
				summaryComponent.createTableDataCell(table, key.getName());

				summaryComponent.createTableRowHeaderCell(table, "Value");
				// The stored value is a fraction, so 0.25 becomes 25.0 before formatting. A null
				// value throws inside the try and drops the tooltip.
				Number value = csDataset.getValue(catEntity.getRowKey(), catEntity.getColumnKey());
				// Format value to a percentage value
				summaryComponent.createTableDataCell(table, csDataset.formatValue(key, value.doubleValue() * 100));

			}
		} catch (Exception e) {
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, e.toString(), e);
			}
			return false;
		}

		return true;
	}

	private List<CategoryItemEntity> filter(List<ChartEntity> entityList) {
		List<CategoryItemEntity> filtered = new ArrayList<CategoryItemEntity>();

		for (ChartEntity chartEntity : entityList) {
			if (chartEntity instanceof CategoryItemEntity) {
				CategoryItemEntity xyEntity = (CategoryItemEntity) chartEntity;
				filtered.add(xyEntity);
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
			hide();
			return;
		}

		// The first move onto a new entity only hides the tooltip and records the entity. The
		// tooltip is shown on a later move over that same entity, and only if it is a category
		// item.
		if (!chartEntity.equals(lastEntity)) {
			hide();
		} else if (chartEntity instanceof CategoryItemEntity) {
			show(chartMouseEvent, chartMouseEvent.getTrigger().getX(), chartMouseEvent.getTrigger().getY());
		}

		lastEntity = chartEntity;
	}

	@Override
	public List<ChartType> getSupportedChartTypes() {
		return Arrays.asList(ChartTypes.DIFFING_CHART);
	}
}
