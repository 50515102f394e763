/*
 * Draws horizontal bar or stacked bar charts with JFreeChart inside an SWT wrapper. Category
 * clicks and double-clicks go to the inherited listeners, and a tooltip shows the name and value
 * of the item. createChart builds the chart once with an empty dataset. Each updateChart call
 * builds a new category dataset and records one paint per series from the color map. redrawChart
 * then swaps that dataset into the plot, and configureChart reapplies the background, the series
 * paints and the legend styling. The colors array is the state shared between the update methods
 * and configureChart.
 */
package com.dynatrace.diagnostics.browser.client.sdk.charts;

import com.dynatrace.diagnostics.portlets.chart.core.ChartStyle;
import com.dynatrace.diagnostics.portlets.chart.swt.wrapper.GenericJFreeChartWrapper;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

@SuppressWarnings("deprecation")
public class JFreeChartPainter extends AbstractChartPainter {

	private ChartType chartType;
	private JFreeChart chart;
	/**
	 * Paints indexed by series position; configureChart applies them as the renderer's series
	 * paints.
	 */
	private Paint[] colors;
	private GenericJFreeChartWrapper chartWrapper;

	@Override
	public void createChart(Composite parent, ChartType type) {
		chartType = type;
		// The private createChart switches on the chartType field rather than its parameter, so
		// the field must be set on the line above first.
		chart = createChart(type, new DefaultCategoryDataset());
		chartWrapper = new GenericJFreeChartWrapper(parent, SWT.NONE, chart);
		chartWrapper.getComposite().setDomainZoomable(false);
		chartWrapper.getComposite().setRangeZoomable(false);
		chartWrapper.addChartListener(new GenericJFreeChartWrapper.ChartMouseListenerAdapter() {

			@Override
			protected boolean handleCategoryDoubleClick(JFreeChart jFreeChart, CategoryItemEntity entity) {
				JFreeChartPainter.this.fireDoubleClicked(entity.getRowKey().toString(), entity.getColumnKey().toString());
				return true;
			}

			@Override
			protected boolean handleCategoryClick(JFreeChart jFreeChart, CategoryItemEntity entity) {
				JFreeChartPainter.this.fireClicked(entity.getRowKey().toString(), entity.getColumnKey().toString());
				return true;
			}

		});
		chartWrapper.addChartListener(new GenericJFreeChartWrapper.Tooltip(1500) {
			@Override
			protected boolean addTooltip(CategoryItemEntity entity, Composite rootComposite, SummaryDetailsProvider<?> details) {
				Composite tableComp = details.createTable(rootComposite, 2);
				details.createTableRowHeaderCell(tableComp, "Name");
				details.createTableDataCell(tableComp, entity.getRowKey().toString());
				details.createTableRowHeaderCell(tableComp, "Value");
				// The value cell reads the number from the entity's dataset using its row and
				// column keys.
				details.createTableDataCell(tableComp, entity.getDataset().getValue(entity.getRowKey(), entity.getColumnKey()).toString());
				return true;
			}

		});
	}

	@Override
	public void updateChart(double vals[], String[] labels, Map<String, RgbColor> colors, int others) {
		DefaultCategoryDataset set = new DefaultCategoryDataset();
		this.colors = new Paint[vals.length];
		for (int i = 0; i < vals.length; i++) {
			// Values are divided by 1000 to match the time [s] axis; for example, 2500 becomes
			// 2.5. All values go into a single empty-named column, so each label is its own
			// series.
			set.addValue(vals[i] / 1000, labels[i], "");
			// A label missing from the color map makes get return null, and the getRGB call then
			// throws.
			this.colors[i] = new Color(colors.get(labels[i]).getRGB());
		}

		redrawChart(set);
	}

	@Override
	public void updateChart(double[][] vals, String[] labels, List<List<String>> columnNames, Map<String, RgbColor> colors, int others) {
		DefaultCategoryDataset set = new DefaultCategoryDataset();
		for (int j = 0; j < vals.length; j++) {
			// The paints are rebuilt for each row, so after the loop they hold the column colors
			// of the last row, indexed by column position.
			this.colors = new Paint[vals[j].length];
			for (int i = 0; i < vals[j].length; i++) {
				// These values are not scaled; each column name is a series and each row label is
				// a category.
				set.addValue(vals[j][i], columnNames.get(j).get(i), labels[j]);
				this.colors[i] = new Color(colors.get(columnNames.get(j).get(i)).getRGB());
			}
		}
		redrawChart(set);
	}

	private JFreeChart createChart(ChartType chartType, CategoryDataset set) {
		// PIECHART gets no chart, so this method returns null for it.
		switch (this.chartType) {
		case BAR:
			return ChartFactory.createBarChart(null, null, "time [s]", set, PlotOrientation.HORIZONTAL, false, true, false);
		case STACKED_BAR:
			return ChartFactory.createStackedBarChart(null, null, null, set, PlotOrientation.HORIZONTAL, true, false, false);
		case PIECHART:
			break;
		}
		return null;
	}

	private void redrawChart(CategoryDataset set) {
		// The dataset is replaced on the existing plot, so the chart and wrapper are kept;
		// configureChart then reapplies the paints for the new series.
		chart.getCategoryPlot().setDataset(set);
		configureChart();
	}

	@Override
	public Composite getComposite() {
		return chartWrapper.getComposite();
	}

	@Override
	public void reset() {
		// nothing to be done

	}

	@Override
	public void setContextMenu(MenuManager contextManager) {
		// The context menu is built from the manager for the wrapper's composite.
		getComposite().setMenu(contextManager.createContextMenu(getComposite()));
	}

	@Override
	public void setUnit(String s) {
	}

	private void configureChart() {
		chart.getCategoryPlot().setBackgroundPaint(Color.WHITE);
		chart.setBackgroundPaint(Color.WHITE);
		// colors stays null until the first update, so styling before then skips the series
		// paints.
		if (colors != null) {
			CategoryItemRenderer renderer = chart.getCategoryPlot().getRenderer();
			for (int i = 0; i < colors.length; i++) {
				renderer.setSeriesPaint(i, colors[i]);
			}
		}
		// Only the stacked bar chart is created with a legend, so bar charts skip this branch.
		if (chart.getLegend() != null) {
			chart.getLegend().setFrame(BlockBorder.NONE);
			chart.getLegend().setItemFont(ChartStyle.LEGEND_FONT);
		}
	}

}
