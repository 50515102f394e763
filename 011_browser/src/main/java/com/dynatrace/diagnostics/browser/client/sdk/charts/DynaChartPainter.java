/*
 * Shows values as a pie chart in a ChartContainer built from a ChartConfiguration. createChart
 * must run first, because the update, reset and menu methods all use the container and
 * configuration it creates. Each value becomes a series with one record, and the series id is a
 * name-based UUID of its label. The selection listener turns a selected UUID back into a label by
 * recomputing those UUIDs for the labels from the last one-dimensional update. Double-clicks are
 * forwarded using the series source name.
 */
package com.dynatrace.diagnostics.browser.client.sdk.charts;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionChangedListener;
import com.dynatrace.diagnostics.portlets.chart.dataset.SourceKey;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericChartDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericRecord;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries;
import com.dynatrace.diagnostics.portlets.chart.part.ChartContainer;
import com.dynatrace.diagnostics.portlets.chart.part.ChartDoubleClickListener;
import com.dynatrace.diagnostics.portlets.chart.part.ChartSelectionAware;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Composite;

public class DynaChartPainter extends AbstractChartPainter implements ChartDoubleClickListener {

	private ChartConfiguration chartConfig;
	private ChartContainer chartContainer;
	private SelectionAware selection;
	private String unit;
	/**
	 * Labels from the last one-dimensional update; the selection listener searches them to turn a
	 * selected UUID back into a name.
	 */
	private String[] columnNames;

	@Override
	public void createChart(Composite parent, ChartType type) {
		chartConfig = createChartConfiguration();
		chartContainer = new ChartContainer(chartConfig, parent, 0);
		chartContainer.addChartDoubleClickListener(this);
		selection = new ChartSelectionAware();
		selection.addSelectionListener(new SelectionChangedListener() {
			@Override
			public void selectionChanged(UUID[] sources) {
				String name = null;
				// Only the first selected source is used; with no sources, or with no matching
				// label, listeners receive a null row.
				if (sources.length > 0) {
					// The others slice is checked first, using the UUID of its constant name.
					if (UUID.nameUUIDFromBytes(MessageConstants.CHART_OTHERS.getBytes()).equals(sources[0])) {
						name = MessageConstants.CHART_OTHERS;
					} else {
						for (int i = 0; i < columnNames.length; i++) {
							if (UUID.nameUUIDFromBytes(columnNames[i].getBytes()).equals(sources[0])) {
								name = columnNames[i];
								break;
							}
						}
					}
				}
				// The category argument is always null for this painter.
				fireClicked(name, null);
			}
		});
		chartContainer.setSelectionAware(selection);

		chartContainer.rechart();
		// The unit becomes ms after creation, replacing any value set by an earlier setUnit call.
		unit="ms";
	}

	@Override
	public void updateChart(double[] vals, String[] labels, Map<String, RgbColor> colors, int others) {
		// Stored before the series are built so that the selection listener matches against these
		// labels.
		columnNames = labels;
		List<GenericSeries> data = new ArrayList<>();
		for (int i = 0; i < vals.length; i++) {
			GenericSeries s = createSeries(vals[i]);
			s.setTitle(labels[i]);
			s.setColor(colors.get(labels[i]));
			// The id comes from the label bytes, so equal labels give equal ids; the selection
			// listener relies on recomputing the same UUID.
			s.setId(UUID.nameUUIDFromBytes(labels[i].getBytes()));
			data.add(s);
		}

		GenericChartDataset dataSet = new GenericChartDataset(data, chartConfig) {
			@Override
			public String formatValue(SourceKey key, double d) {
				key.getChartSourceConfiguration();
				if (unit != null) {
					// Values are rounded to whole numbers; for example, 12.6 with unit ms is shown
					// as 13 ms.
					return Long.toString(Math.round(d)) + " " + unit;
				} else {
					return Long.toString(Math.round(d));
				}
			}
		};
		chartContainer.setDataset(dataSet);
		chartContainer.rechart();
	}

	@Override
	public void updateChart(double[][] vals, String[] labels, List<List<String>> columnNames, Map<String, RgbColor> colors, int others) {
		// Only the first row of values and the first list of column names are drawn; the row
		// labels and all other rows are ignored.
		updateChart(vals[0], columnNames.get(0).toArray(new String[0]), colors, others);
	}

	private GenericSeries createSeries(double d) {
		GenericSeries series = new GenericSeries();
		// Every series is tagged with the millisecond unit, whatever unit the value labels use.
		series.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_MS);
		GenericRecord record = new GenericRecord();
		record.setY(d);
		List<GenericRecord> entries = new ArrayList<GenericRecord>();
		entries.add(record);
		series.setRecords(entries);
		return series;
	}

	/**
	 * Protected so that a subclass can supply a different configuration; createChart calls it
	 * once.
	 */
	protected ChartConfiguration createChartConfiguration() {
		ChartConfiguration configuration = new ChartConfiguration();
		configuration.setChartType(ChartTypes.PIE_CHART);
		configuration.setShowLegend(true);
		configuration.setValueStyle(2);
		configuration.setShowValues(true);
		return configuration;
	}

	@Override
	public Composite getComposite() {
		return chartContainer;
	}

	@Override
	public void reset() {
		// Clears the chart by installing an empty dataset and recharting.
		chartContainer.setDataset(new GenericChartDataset(new ArrayList<GenericSeries>(), chartConfig));
		chartContainer.rechart();
	}

	@Override
	public void setContextMenu(MenuManager contextManager) {
		chartContainer.setChartContextMenu(contextManager);
	}

	@Override
	public void setUnit(String s) {
		this.unit = s;
	}

	@Override
	public void doubleClicked(ChartSeries series) {
		// The series source name is passed as the row, with a null category.
		fireDoubleClicked(series.getSource().getName(), null);
	}

}
